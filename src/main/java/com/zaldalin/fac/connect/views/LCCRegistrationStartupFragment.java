/*
 * A startup registration form that checks both fields are non-empty and then calls the
 * RegistrationManager with this fragment as the callback and the host's RegistrationListener,
 * passing null for the preset password. Each outcome callback dismisses the shared progress
 * dialog; failures show an alert and only success is forwarded to the listener. A global layout
 * listener treats a large gap between the root height and the form height as the soft keyboard. It
 * scrolls the form down and refocuses the last touched box, which onTouch and the username's NEXT
 * action record. The instance is retained across activity re-creation, so context and listener are
 * rebound in onCreateView and onAttach.
 */
package com.zaldalin.fac.connect.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaldalin.Analytics;
import com.zaldalin.fac.BaseActivity;
import com.zaldalin.fac.BaseFragment;
import com.zaldalin.fac.entitlement.Entitlement;
import com.zaldalin.fac.providers.AppConfigProvider;
import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.providers.AppDataStore;
import com.zaldalin.fac.providers.ServiceLocator;
import com.zaldalin.fac.registration.RegistrationCallback;
import com.zaldalin.fac.registration.RegistrationListener;
import com.zaldalin.fac.registration.RegistrationManager;
import com.zaldalin.fac.utils.ProgressDialogHelper;
import com.zaldalin.fac.utils.keyboard.KeyboardUtils;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.shaw.wififinder.R;

import java.util.List;

import timber.log.Timber;

public class LCCRegistrationStartupFragment extends BaseFragment implements
		View.OnClickListener, View.OnTouchListener, RegistrationCallback {

	View usernameClearButton;

	View passwordClearButton;

	EditText usernameBox;

	EditText passwordBox;

	TextView forgotPasswordLink;

	/**
	 * Assigned in onCreateView from getActivity(). It is cast to BaseActivity for progress and
	 * keyboard calls, so the host must be one.
	 */
	Context context;

	Button registerButton;

	ScrollView scrollView;

	/**
	 * Set on touch-down or by the username's NEXT action, restored after a keyboard-open scroll
	 * and cleared once a registration is sent.
	 */
	EditText lastTouchedField;

	private Analytics tracker;
	/**
	 * Set in onAttach and nulled in onDetach.
	 */
	private RegistrationListener listener;
	private final RegistrationManager registrationManager;

	/**
	 * No-argument form for framework re-creation; it pulls collaborators from the global
	 * providers.
	 */
	public LCCRegistrationStartupFragment() {
		this(AppConfigProvider.getAnalytics(), ServiceLocator.getRegistrationManager());
	}

	@SuppressLint("ValidFragment")
	public LCCRegistrationStartupFragment(Analytics tracker, RegistrationManager registrationManager) {
		this.tracker = tracker;
		this.registrationManager = registrationManager;
	}

	public static LCCRegistrationStartupFragment newInstance() {
		LCCRegistrationStartupFragment fragment = new LCCRegistrationStartupFragment();

		return fragment;
	}

	/**
	 * Text is not trimmed, so a single space counts as non-empty. Either empty field shows the
	 * incorrect-password alert instead of registering, and the keyboard is hidden in both cases.
	 */
	private void startRegistration() {

		String username = usernameBox.getText().toString();
		String password = passwordBox.getText().toString();

		if (!username.isEmpty() && !password.isEmpty()){
			Timber.d("Start Registration process");
			// The host listener fills the third argument, and null means no preset password.
			registrationManager.register(context, LCCRegistrationStartupFragment.this,
					listener, username, password, null);
			lastTouchedField = null;
			ProgressDialogHelper.getInstance().showProgress(AppContext.getAppContext().getString(R.string.registering), (BaseActivity) context);
		} else {
			getBaseActivity().showAlertDialog(context.getString(R.string.incorrect_password));
		}

		KeyboardUtils.hideKeyboard((BaseActivity) context);
	}

	@Override
	public void onRegistrationFinished(boolean success) {
		ProgressDialogHelper.getInstance().dismiss();
		if (success && listener != null) {
			listener.onRegistrationComplete();

		}
	}

	@Override
	public void onEntitlementsReceived(String rawJson) {
		ProgressDialogHelper.getInstance().dismiss();

		List<Entitlement> data = AppDataStore.getEntitlementJsonParser().parse(rawJson);
		AppDataStore.getEntitlementManager().updateEntitlements(data);
	}

	@Override
	public void onRegistrationFailed() {
		ProgressDialogHelper.getInstance().dismiss();
		// Show Alert Dialogue that registration has failed
		getBaseActivity().showAlertDialog(context.getString(R.string.registration_failed));
	}

	@Override
	public void onMaxDevicesRegistered() {
		ProgressDialogHelper.getInstance().dismiss();

		getBaseActivity().showAlertDialog(context.getString(R.string.max_devices_registered));
	}

	@Override
	public void onInvalidCredentials() {
		// The same incorrect-password message is used for an empty field, invalid credentials and
		// account-action-required.
		ProgressDialogHelper.getInstance().dismiss();
		getBaseActivity().showAlertDialog(context.getString(R.string.incorrect_password));
	}

	@Override
	public void onNoInternetConnection() {
		ProgressDialogHelper.getInstance().dismiss();
		getBaseActivity().showAlertDialog(context
				.getString(R.string.error_message_no_internet_connection_available));
	}

	@Override
	public void onAccountActionRequired() {
		ProgressDialogHelper.getInstance().dismiss();
		getBaseActivity().showAlertDialog(context.getString(R.string.incorrect_password));
	}

	@Override
	public void onNewRegistrationUrlRequired() {
		// Only dismisses progress and shows no message.
		ProgressDialogHelper.getInstance().dismiss();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement RegistrationListener. The listener is nulled in
			// onDetach, so a success that arrives after detach is not reported to the host.
			listener = (RegistrationListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentSubmitListener");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == passwordClearButton.getId()) {
			passwordBox.requestFocus();
			passwordBox.setText("");
			passwordBox.setHint(R.string.password);
		} else if (v.getId() == usernameClearButton.getId()) {
			usernameBox.requestFocus();
			usernameBox.setText("");
			usernameBox.setHint(R.string.username);
		} else if (v.getId() == registerButton.getId()) {
			Timber.d("RegisterButton pressed");
			startRegistration();
		} else if (v.getId() == forgotPasswordLink.getId()) {
			Timber.d("Forgotten the password");
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRetainInstance(true);
		Timber.d("onCreate called");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Timber.d("onCreateView called");
		View view = null;
		context = getActivity();

		view = inflater.inflate(R.layout.registration_startup_fragment,
				container, false);

		// Setting up Edit Text boxes
		passwordBox = (EditText) view.findViewById(R.id.password_text_box);
		passwordBox.setHint(R.string.password);
		passwordClearButton = view.findViewById(R.id.password_clear_text);
		forgotPasswordLink = (TextView) view.findViewById(R.id.forgot_password);

		usernameBox = (EditText) view.findViewById(R.id.username_text_box);
		usernameBox.setHint(R.string.username);
		usernameClearButton = view.findViewById(R.id.username_clear_text);

		registerButton = (Button) view.findViewById(R.id.register_button);
		scrollView = (ScrollView) view.findViewById(R.id.reg_scrollView);

		usernameBox.setOnClickListener(this);
		passwordBox.setOnClickListener(this);
		passwordClearButton.setOnClickListener(this);
		usernameClearButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		forgotPasswordLink.setOnClickListener(this);
		usernameBox.setOnTouchListener(this);
		passwordBox.setOnTouchListener(this);

		usernameBox.addTextChangedListener(new UsernameWatcher());
		passwordBox.addTextChangedListener(new PasswordWatcher());
		// Recording the password box here means the keyboard-driven scroll refocuses it instead of
		// the username box.
		usernameBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					lastTouchedField = passwordBox;
					passwordBox.requestFocus();
				}
				return false;
			}
		});

		passwordBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					startRegistration();
				}
				return false;
			}
		});

		// The password box is emptied every time it gains focus, including through the clear
		// button and the NEXT action.
		passwordBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					passwordBox.setText("");
                }
			}
		});

		// Scrolls the form when the soft keyboard shows or hides, and
		// returns focus to the last touched text box.

		final View registrationFragment = view
				.findViewById(R.id.registration_fragment);
		// Runs on every layout pass. Example: root height 1920 and form height 1100 give a
		// difference of 820, above 100, so the form scrolls down after 200 ms. A difference of 100
		// or less scrolls back to the top.
		registrationFragment.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						int heightDiff = registrationFragment.getRootView()
								.getHeight() - registrationFragment.getHeight();
						if (heightDiff > 100) {
							scrollView.postDelayed(new Runnable() {
								@Override
								public void run() {
									scrollView.smoothScrollTo(0,
											scrollView.getBottom());
									// Set the focus back
									if (lastTouchedField != null) {
										lastTouchedField.requestFocus();
									}

								}
							}, 200);

						} else {
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.smoothScrollTo(0, scrollView.getTop());
								}
							});

						}
					}
				});

		// ----------------
		tracker.getTracker().trackScreen("Startup Registration");
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		listener = null;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Remembers the text box that was touched last
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			EditText box = null;
			if (v.getId() == passwordBox.getId()
					|| v.getId() == usernameBox.getId()) {
				Timber.d("storing last editText on touch");
				box = (EditText) v;
			}
			lastTouchedField = box;
		}

		return false;
	}

	/**
	 * Both watchers only toggle their clear button's visibility; they track no credential state.
	 */
	class PasswordWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			if (StringUtils.isEmpty(s.toString())) {
				passwordClearButton.setVisibility(View.INVISIBLE);
			} else {
				passwordClearButton.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {	}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) { }

	}

	class UsernameWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

			if (StringUtils.isEmpty(s.toString())) {
				usernameClearButton.setVisibility(View.INVISIBLE);
			} else {
				usernameClearButton.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) { }

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) { }

	}

}
