/*
 * A login-style form that collects a username and password, passes them to the RegistrationManager
 * with this fragment as the callback, and reacts to each outcome callback by hiding progress and
 * updating the form. Credentials can be preset through setPresetCredentials before onResume.
 * onResume then shows the preset username and a masked password and starts one automatic
 * registration. The username and password fields mirror the box text through the two watchers,
 * while updatingFields stops the watchers from reacting to text set by code.
 * registrationInProgress blocks a second submission until an outcome callback other than
 * onEntitlementsReceived clears it.
 */
package com.zaldalin.fac.connect.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldalin.Analytics;
import com.zaldalin.fac.BaseActivity;
import com.zaldalin.fac.animation.FailureAnimator;
import com.zaldalin.fac.entitlement.Entitlement;
import com.zaldalin.fac.entitlement.EntitlementManager;
import com.zaldalin.fac.entitlement.ui.EntitlementActivity;
import com.zaldalin.fac.providers.AppConfigProvider;
import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.providers.AppDataStore;
import com.zaldalin.fac.providers.ServiceLocator;
import com.zaldalin.fac.registration.RegistrationCallback;
import com.zaldalin.fac.registration.RegistrationFlow;
import com.zaldalin.fac.registration.RegistrationManager;
import com.zaldalin.fac.utils.keyboard.KeyboardUtils;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.shaw.wififinder.R;

import java.util.List;

import timber.log.Timber;

public class LCCRegistrationFragment extends BaseConnectFragment implements View.OnClickListener, TextView.OnEditorActionListener, RegistrationCallback {
	RelativeLayout usernameLayout;
	View usernameClearButton;
	EditText usernameBox;
	
	RelativeLayout passwordLayout;
	View passwordClearButton;
	EditText passwordBox;
	
	TextView registerButton;
	String username;
	String password;
	
	boolean usernameFocused;
	/**
	 * Set by startRegistration and cleared by each outcome callback except onEntitlementsReceived.
	 * While it is true, startRegistration returns at once and onResume's delayed keyboard is not
	 * shown.
	 */
	boolean registrationInProgress = false;

    boolean failureAnimated = false;
    /**
     * Filled only by setPresetCredentials and dropped whenever the user edits or clears a field or
     * a failure outcome arrives. presetPassword also goes to register and to the max-devices
     * dialog as an extra argument.
     */
    private String presetUsername = null;
	private String presetPassword = null;
	
	/**
	 * Shown in the password box in place of the preset password. Trace: onResume writes it into
	 * the box, startRegistration reads the box back, so register receives this mask as the
	 * password alongside the real presetPassword.
	 */
	private String maskedPassword = "********";

	/**
	 * True only while setFieldValue writes to a box. TextWatcher callbacks run synchronously
	 * inside setText, so the watchers see this flag and do not clear presets or overwrite
	 * username/password.
	 */
	private boolean updatingFields = false;
	
	/**
	 * One-shot flag. It is armed by setPresetCredentials and consumed by the first onResume that
	 * finds both presets non-empty.
	 */
	private boolean autoRegister = false;
	
	private Analytics tracker;	
	private final RegistrationManager registrationManager;
    private EntitlementManager entitlementManager;

    /**
     * No-argument form required for framework re-creation; it pulls both collaborators from the
     * global providers.
     */
    public LCCRegistrationFragment() {
		this(AppConfigProvider.getAnalytics(), ServiceLocator.getRegistrationManager());
	}
	
	@SuppressLint("ValidFragment")
	public LCCRegistrationFragment(Analytics tracker, RegistrationManager registrationManager) {
		this(tracker, registrationManager, AppDataStore.getEntitlementManager());
	}

    /**
     * The other two constructors delegate here, so all three collaborators are assigned in one
     * place.
     */
    @SuppressLint("ValidFragment")
    public LCCRegistrationFragment(Analytics tracker, RegistrationManager registrationManager, EntitlementManager entitlementManager) {
        this.tracker = tracker;
        this.registrationManager = registrationManager;
        this.entitlementManager = entitlementManager;
    }

    /**
     * An empty value blanks the box and hides its clear button; otherwise the box gets the text
     * and the button is shown. A null clearButton is tolerated.
     */
    private void setFieldValue(String value, View clearButton, EditText box) {
        updatingFields = true;
		if (StringUtils.isEmpty(value)) {
			if(clearButton != null) {
				clearButton.setVisibility(View.INVISIBLE);
			}
			box.setText("");
		} else {
			box.setText(value);
			if(clearButton != null) {
				clearButton.setVisibility(View.VISIBLE);
			}			
		}
        updatingFields = false;
	}
	
	/**
	 * Besides blanking the username, this drops any presets and re-runs setupFields, which
	 * rewrites both boxes from the username and password fields.
	 */
	private void clearUsername() {
		username = "";
		clearPresetCredentials();
		setupFields();
	}
	
	private void clearPassword() {
		password = "";
		clearPresetCredentials();		
		setupFields();
	}
	
	/**
	 * Called from onResume and from the clear helpers. It adds the watchers and listeners and then
	 * writes the current username and password fields into the boxes.
	 */
	private void setupFields() {
		usernameBox.addTextChangedListener(new UsernameWatcher());
		usernameBox.setHint(R.string.username);
		usernameBox.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		usernameBox.setOnEditorActionListener(this);
		passwordBox.addTextChangedListener(new PasswordWatcher());
		passwordBox.setHint(R.string.password);
		passwordBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
		passwordBox.setOnEditorActionListener(this);
		// Whenever the password box gains focus, the password and presets are wiped, so a masked
		// preset can only be replaced, never edited. usernameFocused records which box onResume
		// should open the keyboard for.
		passwordBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {					
					clearPassword();
					usernameFocused = false;
				} else {
					usernameFocused = true;
				}
			}
		});
		
		passwordClearButton.setOnClickListener(this);
		usernameClearButton.setOnClickListener(this);
		
		setFieldValue(username, usernameClearButton, usernameBox);
		setFieldValue(password, passwordClearButton, passwordBox);
		
		registerButton.setText(R.string.register);
		registerButton.setOnClickListener(this);
	}

	private void hideKeyboard() {
		KeyboardUtils.hideKeyboard(getActivity());
	}

    private void clearPresetCredentials() {
        presetUsername = null;
        presetPassword = null;
    }
	
	private void resetCredentials() {
		username = null;
		password = null;
		clearPresetCredentials();
	}
	
	/**
	 * Takes effect only at the next onResume, and only if both values are non-empty there.
	 */
	public void setPresetCredentials(String username, String password) {
		Timber.d("setupRegistrationBundle");
		presetUsername = username;
		presetPassword = password;
		autoRegister = true;
	}
	
	// --------------------------------------
	// RegistrationCallback
	
	@Override
	public void onRegistrationFinished(boolean success) {
		getConnectContainer().hideProgress(true);
		registrationInProgress = false;
        if (success) {
            // new Handler() binds to the calling thread's looper, so this callback must arrive on
            // a looper thread such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    usernameBox.setText("");
                    passwordBox.setText("");
                }
            }, 1000);
            resetCredentials();
            if (entitlementManager.requiresUserInteraction()) {
                startActivity(EntitlementActivity.getIntent(getActivity(), false, true));
            }
        }
	}

    @Override
    public void onEntitlementsReceived(String response) {
        getConnectContainer().hideProgress(true);
        List<Entitlement> ents = AppDataStore.getEntitlementJsonParser().parse(response);
        entitlementManager.updateEntitlements(ents);
    }

    @Override
	public void onRegistrationFailed() {
		getConnectContainer().hideProgress(true);
		registrationInProgress = false;
		getBaseActivity().showAlertDialog(getActivity().getString(R.string.registration_failed));
		clearFields();
	}

	@Override
	public void onMaxDevicesRegistered() {
		getConnectContainer().hideProgress(true);
		registrationInProgress = false;
		getConnectContainer().showMaxDevicesDialog(username, password, presetPassword);
	}
	
	@Override
	public void onInvalidCredentials() {
		getConnectContainer().hideProgress(true);
		registrationInProgress = false;
		
		// Show error animation for the fields
		if (!StringUtils.isEmpty(presetPassword)) {
			password = "";
			setFieldValue(password, passwordClearButton, passwordBox);
		}
		clearPresetCredentials();
		
		new Handler().postDelayed(new Runnable() {
			public void run() {						
				try {
					usernameBox.setTextColor(Color.RED);
					new FailureAnimator(usernameLayout).start();
					
					passwordBox.setTextColor(Color.RED);
					new FailureAnimator(passwordLayout).start();  				
					
					failureAnimated = true;
				} catch(Exception e) {
					Timber.e("Failed to animate registration failure");
				}
			}
		}, 200);
	}

	@Override
	public void onNoInternetConnection() {
		getConnectContainer().hideProgress(true);
		registrationInProgress = false;
		getBaseActivity().showAlertDialog(getActivity().getString(R.string.internet_conenction_unavailable));
	}

	@Override
	public void onAccountActionRequired() {
		getConnectContainer().hideProgress(true);
		registrationInProgress = false;

		clearFields();
		RegistrationFlow.start((BaseActivity) getActivity(), this);
	}

	@Override
	public void onNewRegistrationUrlRequired() {
		getConnectContainer().hideProgress(true);
		registrationInProgress = false;
		
		clearPresetCredentials();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(false);
		builder.setTitle(R.string.new_registration_url_required_error_title);
		builder.setMessage(R.string.new_registration_url_required_error_text);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clearPassword();
			}
		});
		
		builder.create().show();
	}
	
	// --------------------------------------
	
	public void clearFields() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				usernameBox.setText("");
				passwordBox.setText("");
			}
		});
		
		resetCredentials();
	}

    /**
     * Returns false so the back press is not consumed.
     */
    public boolean onBackKeyPressed() {
        clearFields();
        return false;
    }
	
	//--------------------------------------
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.password_clear_text:
			clearPassword();
			break;
			
		case R.id.username_clear_text:
			clearUsername();
			break;
			
		case R.id.register_text:
			startRegistration();
			break;
		}

	}

    /**
     * The box text becomes the submitted credentials. Clearing the password box's focus fires its
     * focus listener with hasFocus false, which sets usernameFocused back to true. The progress
     * indicator is shown after register returns.
     */
    public void startRegistration() {
        if (registrationInProgress) {
            return;
        }

        registrationInProgress = true;

        hideKeyboard();

        username = usernameBox.getText().toString();
        password = passwordBox.getText().toString();
        usernameBox.clearFocus();
        passwordBox.clearFocus();
        Timber.d("Hit the LCCRegistrationManager with the values");
        registrationManager.register(getActivity(), this, getConnectContainer(), username, password, presetPassword);
        getConnectContainer().showProgress(AppContext.getAppContext().getString(R.string.registering));
    }

	// --------------------------------------
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.lcc_registration_fragment_layout, null);

        Toolbar toolbar = (Toolbar) layout.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ActionBar ab = ((AppCompatActivity)getActivity()).getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_menu);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.side_menu_child_connect);
		usernameLayout = (RelativeLayout) layout.findViewById(R.id.username);
		passwordLayout = (RelativeLayout) layout.findViewById(R.id.password);
		
		passwordBox = (EditText) layout.findViewById(R.id.password_text_box);
		passwordBox.setTypeface(Typeface.DEFAULT);
		// PasswordTransformationMethod masks the typed characters.
		passwordBox.setTransformationMethod(new PasswordTransformationMethod());
		passwordClearButton = layout.findViewById(R.id.password_clear_text);
		
		usernameBox = (EditText) layout.findViewById(R.id.username_text_box);
		usernameClearButton = layout.findViewById(R.id.username_clear_text);
		
		registerButton = (TextView) layout.findViewById(R.id.register_text);
		
		usernameBox.requestFocus();
		usernameFocused = true;

		tracker.getTracker().trackScreen("LCC Registration");
		return layout;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_NEXT) {
			passwordBox.requestFocus();
		} if (actionId == EditorInfo.IME_ACTION_DONE) {
            this.startRegistration();
			registerButton.requestFocus();
		}
		return false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		username = usernameBox.getText().toString();
		password = passwordBox.getText().toString();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		setupFields();
		
		// Streamline the registration process
		if (StringUtils.isEmpty(presetUsername) || StringUtils.isEmpty(presetPassword)) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!registrationInProgress) {
						if (usernameFocused) {
							KeyboardUtils.showKeyboard(getActivity(), usernameBox);
						} else {
							KeyboardUtils.showKeyboard(getActivity(), passwordBox);
						}
					}
				}

			}, 150);

		} else {
			username = presetUsername;
			password = maskedPassword;				
			
			Timber.d("Fill in the EditText boxes");
			setFieldValue(username, usernameClearButton, usernameBox);
			setFieldValue(password, passwordClearButton, passwordBox);
			
			if (autoRegister) {
				autoRegister = false;
				startRegistration();
			}
			
						
		}
	}
	
	// --------------------------------------
		
	abstract class FieldWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	}
	
	class UsernameWatcher extends FieldWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			if(updatingFields) {
				return;
			}
			if (StringUtils.isEmpty(s.toString())) {
				usernameClearButton.setVisibility(View.INVISIBLE);
			} else {
				usernameClearButton.setVisibility(View.VISIBLE);
				usernameBox.setTextColor(Color.BLACK);
				passwordBox.setTextColor(Color.BLACK);
			}
			
			username = s.toString();
			if (!StringUtils.isEmpty(presetUsername)) {
				clearPresetCredentials();
			}
		}
		
	}
	
	class PasswordWatcher extends FieldWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			if(updatingFields) {
				return;
			}			
			if (StringUtils.isEmpty(s.toString())) {
				passwordClearButton.setVisibility(View.INVISIBLE);
			} else {
				passwordClearButton.setVisibility(View.VISIBLE);
				passwordBox.setTextColor(Color.BLACK);
				usernameBox.setTextColor(Color.BLACK);
			}
			
			password = s.toString();
			if (!StringUtils.isEmpty(presetPassword)) {
				clearPresetCredentials();
			}
		}
		
	}
}
