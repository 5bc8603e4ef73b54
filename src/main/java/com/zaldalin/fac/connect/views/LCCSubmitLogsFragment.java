/*
 * Collects a connection-log report from the user and sends it through the ConnectionAssist log
 * submitter. The report holds an email, a location, a description, a problem type and two opt-in
 * switches. onCreateView wires every view to this fragment as listener, then asks the submitter
 * whether the device is still authorised; a negative answer wipes local registration data and
 * closes the screen. Submit clicks and the keyboard Send action both go through validateAndSubmit,
 * which gates sendLogs, and the submitting flag keeps one request in flight until its callback
 * resets it. Closing depends on isXlarge(): on true the dialog is dismissed, otherwise the host
 * activity is finished or backed out of.
 */
package com.zaldalin.fac.connect.views;

import com.zaldalin.fac.di.PlatformHelperHolder;
import com.zaldalin.fac.di.SettingsHolder;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.zaldalin.connectionassist.ConnectionAssist;
import com.zaldalin.connectionassist.ConnectionAssistCallback;
import com.zaldalin.connectionassist.LogSubmitCallback;
import com.zaldalin.fac.providers.AppConfigProvider;
import com.zaldalin.fac.providers.AppDataStore;
import com.zaldalin.fac.providers.AppPreferences;
import com.zaldalin.fac.providers.ConnectionAssistProvider;
import com.zaldalin.fac.di.CoreServiceHolder;
import com.zaldalin.fac.di.UiFactories;
import com.zaldalin.fac.utils.profile.AnalyticsTracker;
import com.zaldalin.fac.utils.keyboard.KeyboardUtils;
import com.zaldalin.fac.utils.location.LocationTracker;
import com.zaldalin.fac.utils.localstorage.LocalStorage;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.shaw.wififinder.R;
import timber.log.Timber;

public class LCCSubmitLogsFragment extends BaseConnectDialogFragment
        implements View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Set to the spinner's first entry when the view is built, replaced on each selection and
     * nulled when nothing is selected; a null or empty value leaves the problem line out of the
     * report.
     */
    String selectedProblem = null;
    EditText locationField;
    EditText emailField;
    EditText descriptionField;
    /**
     * Starting values used until a switch reports a change through onCheckedChanged.
     */
    boolean sendDeviceInfo = true;
    boolean sendLocation = false;
    /**
     * True from the moment a request is sent until its callback runs finishSubmit, so repeated
     * taps do not send duplicate reports.
     */
    boolean submitting;
    Button submitButton;
    Switch sendLocationSwitch;
    Button cancelButton;
    Spinner problemSpinner;
    Switch deviceInfoSwitch;

    private final AnalyticsTracker analytics;
    private final ConnectionAssist logSubmitter;
    private final LocationTracker locationProvider;

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Pulls its collaborators from the app's holders; the core service also serves as the location
     * source.
     */
    public LCCSubmitLogsFragment() {
        this(CoreServiceHolder.getCoreService(), AppConfigProvider.getAnalytics().getTracker(),
                ConnectionAssistProvider.getConnectionAssist());
    }

    /**
     * Lint's ValidFragment check is suppressed because this constructor takes arguments, while the
     * system recreates fragments through the no-argument one.
     */
    @SuppressLint("ValidFragment")
    public LCCSubmitLogsFragment(final LocationTracker locationProvider, final AnalyticsTracker analytics,
                                 final ConnectionAssist logSubmitter) {
        this.locationProvider = locationProvider;
        this.analytics = analytics;
        this.logSubmitter = logSubmitter;
    }

    private void checkAuthorisation() {
        // Only a false result acts; errors are just logged, which leaves the user on the form.
        logSubmitter.requestAuthStatus(new ConnectionAssistCallback() {
            @Override
            public void onResult(final boolean b) {
                if (!b) {
                    // Registration data is cleared before the alert, so it is gone even when no
                    // activity is attached to show the alert.
                    clearRegistration();
                    if (mBaseActivity != null) {
                        mBaseActivity.showAlertDialog(getString(R.string.device_was_deauthorised_from_server),
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(final DialogInterface dialog) {
                                        // When isXlarge() is true, the dialog is closed and the
                                        // activity is told of the deregistration; otherwise the
                                        // whole activity finishes, but only while the fragment is
                                        // still attached.
                                        if (isXlarge()) {
                                            dismiss();
                                            mBaseActivity.onDeviceDeregistration();
                                        } else {
                                            if (isAdded()) {
                                                mBaseActivity.finish();
                                            }
                                        }
                                    }
                                });
                    }
                }
            }

            @Override
            public void onError(final int errorCode, final String errorMsg) {
                Timber.d("Error getting auth Status: %s", errorMsg);
            }
        });
    }

    private void clearRegistration() {
        // Writing a null value removes the stored username key from the shared preferences.
        SettingsHolder.getSharedPreferences().edit().putString("registered_username", null).apply();
        LocalStorage.clear();
        AppDataStore.getEntitlementManager().clearAllData();
    }

    /**
     * Checks run in a fixed order and only the first failure is reported: an empty or malformed
     * email wins over a missing location, which wins over a missing description.
     */
    private void validateAndSubmit() {
        if (!hasValidEmail()) {
            mBaseActivity.showAlertDialog(getActivity().getString(R.string.logs_enter_a_valid_email));
        } else if (!hasLocation()) {
            mBaseActivity.showAlertDialog(getActivity().getString(R.string.logs_enter_a_location));
        } else if (!hasDescription()) {
            mBaseActivity.showAlertDialog(getActivity().getString(R.string.logs_enter_a_description));
        } else {
            sendLogs();
        }
    }

    private void sendLogs() {
        final String description = descriptionField.getText().toString();
        final String location = locationField.getText().toString();
        final String email = emailField.getText().toString();

        // Drops the call while an earlier submission is still outstanding.
        if (submitting) {
            return;
        }

        // Without connectivity nothing is sent and the flag stays false, so the user can try
        // again.
        if (PlatformHelperHolder.getPlatformHelper().isConnected()) {
            submitting = true;
            mBaseActivity.showIndeterminateProgress(getString(R.string.submitting_logs));
            String longitude = "";
            String latitude = "";
            // Coordinates go out as empty strings unless the location switch is on; then the
            // passive location's latitude and longitude are formatted with Double.toString.
            if (sendLocation) {
                final Location currentLocation = locationProvider.getPassiveLocation();
                latitude = Double.toString(currentLocation.getLatitude());
                longitude = Double.toString(currentLocation.getLongitude());
            }
            // The message body is the problem type, then the free text, then an optional device
            // report; each of the first two ends with the platform line separator. For example,
            // problem "No signal" and text "drops" give "No signal\ndrops\n" followed by the
            // report.
            final StringBuilder problemTypeDescription = new StringBuilder();
            if (!StringUtils.isNullOrEmpty(selectedProblem)) {
                problemTypeDescription.append(selectedProblem);
                problemTypeDescription.append(System.getProperty("line.separator"));
            }
            problemTypeDescription.append(description);
            problemTypeDescription.append(System.getProperty("line.separator"));
            if (sendDeviceInfo) {
                problemTypeDescription.append(UiFactories.createDefaultUiFactory().createDeviceReport().buildReport());
            }
            logSubmitter.submitLogs(
                    problemTypeDescription.toString(),
                    email,
                    location,
                    latitude,
                    longitude,
                    new LogSubmitCallback() {

                        // Used by both callback paths. It clears the in-flight flag at once, then
                        // posts the progress and result UI through runOnUiThread, so views are
                        // touched on the UI thread whichever thread delivers the callback.
                        private void finishSubmit(final boolean success) {
                            submitting = false;
                            if (mBaseActivity != null) {
                                mBaseActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mBaseActivity.hideIndeterminateProgress();
                                        if (success) {
                                            // Analytics are recorded only for a successful
                                            // submission.
                                            analytics.trackLogsSubmitted();
                                            showSubmitSuccess();
                                        } else {
                                            mBaseActivity.showAlertDialog(getString(R.string.failed_to_send_connection_logs));
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(final int errorCode, final String errorMsg) {
                            // Any error is shown to the user as a failed submission.
                            finishSubmit(false);
                        }

                        @Override
                        public void onResult(final boolean success) {
                            finishSubmit(success);
                        }
                    });
        } else if (mBaseActivity != null) {
            mBaseActivity.showAlertDialog(getString(R.string.error_message_no_internet_connection_available));
        }
    }

    /**
     * Empties the text fields, then shows a confirmation that cannot be cancelled; its OK button
     * closes the screen the same way the cancel paths do.
     */
    private void showSubmitSuccess() {
        emailField.setText("");
        locationField.setText("");
        descriptionField.setText("");

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(R.string.logs_have_been_successfully_submitted_to_our_servers_);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
                // The activity may be gone by the time OK is tapped, and in that case nothing is
                // closed.
                if (getActivity() != null) {
                    if (isXlarge()) {
                        dismiss();
                    } else {
                        getActivity().finish();
                    }
                }
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    private boolean hasDescription() {
        return (!StringUtils.isNullOrEmpty(descriptionField.getText().toString()));
    }

    private boolean hasLocation() {
        return (!StringUtils.isNullOrEmpty(locationField.getText().toString()));
    }

    /**
     * An empty value is rejected before pattern matching, so isValidEmail is only reached with
     * text.
     */
    private boolean hasValidEmail() {
        final String userName = emailField.getText().toString();

        // Valid Email?
        if (StringUtils.isNullOrEmpty(userName)) {
            return false;
        }
        if (!isValidEmail(userName)) {
            return false;
        }
        return true;
    }

    /**
     * The two switches are told apart by view id; any other button is ignored.
     */
    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
        if (deviceInfoSwitch.getId() == compoundButton.getId()) {
            Timber.d("Device Info Switch is now set to: %s", Boolean.toString(b));
            sendDeviceInfo = b;
        } else if (sendLocationSwitch.getId() == compoundButton.getId()) {
            sendLocation = b;
            Timber.d("Send Location Switch now set to: %s", Boolean.toString(b));
        }
    }

    @Override
    public void onClick(final View view) {
        // The keyboard is hidden on every click, before the clicked view is identified.
        KeyboardUtils.hideKeyboard(this.getActivity());
        if (view.getId() == submitButton.getId()) {
            validateAndSubmit();
        } else if (view.getId() == cancelButton.getId()) {
            // When isXlarge() is false, Cancel behaves like the back key rather than finishing the
            // activity directly.
            if (isXlarge()) {
                dismiss();
            } else {
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.lcc_submit_logs_form, null);
        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.submit_logs);
        toolbar.setNavigationIcon(R.drawable.ab_back_arrow);
        toolbar.setNavigationContentDescription(R.string.back_button);
        // The toolbar back arrow dismisses when isXlarge() is true; otherwise it finishes the
        // activity, but only if the fragment is still attached.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (isXlarge()) {
                    dismiss();
                } else if (isAdded()) {
                    getActivity().finish();
                }
            }
        });

        problemSpinner = (Spinner) view.findViewById(R.id.problem_spinner);
        // Spinner entries come from a string-array resource, and each item is read back as a
        // String.
        final ArrayAdapter<CharSequence> problemTypeAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.connection_log_problem_type, android.R.layout.simple_spinner_item);
        problemTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        problemSpinner.setAdapter(problemTypeAdapter);
        problemSpinner.setOnItemSelectedListener(this);

        deviceInfoSwitch = (Switch) view.findViewById(R.id.deviceInfoSwitch);
        deviceInfoSwitch.setOnCheckedChangeListener(this);
        sendLocationSwitch = (Switch) view.findViewById(R.id.sendLocationSwitch);
        sendLocationSwitch.setOnCheckedChangeListener(this);

        emailField = (EditText) view.findViewById(R.id.submit_logs_email);
        locationField = (EditText) view.findViewById(R.id.submit_logs_location);
        descriptionField = (EditText) view.findViewById(R.id.submit_logs_description);
        descriptionField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent keyEvent) {
                // Only the Send action submits; returning false leaves the event unconsumed, so
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    validateAndSubmit();
                }
                return false;
            }
        });

        submitButton = (Button) view.findViewById(R.id.submit_logs);
        submitButton.setOnClickListener(this);
        cancelButton = (Button) view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this);
        // Seeds the problem type so it has a value even before the spinner reports a selection.
        selectedProblem = (String) problemTypeAdapter.getItem(0);
        analytics.trackScreen("Submit Logs");

        // Starts only after every field and listener is bound; its callback may arrive later and
        // close the screen.
        checkAuthorisation();

        return view;
    }

    @Override
    public void onItemSelected(final AdapterView<?> adapterView, final View view, final int i, final long l) {
        // Position i indexes the adapter built in onCreateView.
        selectedProblem = (String) adapterView.getItemAtPosition(i);
    }

    @Override
    public void onNothingSelected(final AdapterView<?> adapterView) {
        selectedProblem = null;
    }
}
