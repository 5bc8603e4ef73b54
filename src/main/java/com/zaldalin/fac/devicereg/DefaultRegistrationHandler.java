/*
 * Drives device registration: needsRegistration reads the customer-registered flag from the shared
 * settings, startRegistration opens the registration web form in a browser when the network is up
 * or else shows a no-connection alert, and showResultDialog reports the outcome. A reported
 * success sets and saves that flag, so needsRegistration returns false from then on; opening the
 * browser alone changes nothing. setCancelListener makes sure the registration choice fragment is
 * on screen and wires the given cancel listener into it.
 */
package com.zaldalin.fac.devicereg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zaldalin.fac.BaseActivity;
import com.zaldalin.fac.SideMenuContainerActivity;
import com.zaldalin.fac.di.PlatformHelperHolder;
import com.zaldalin.fac.di.SettingsHolder;
import com.zaldalin.fac.registration.views.RegistrationChoiceFragment;
import com.zaldalin.fac.settings.SettingsManager;
import com.zaldalin.fac.utils.network.ConnectivityMonitor;
import com.shaw.wififinder.R;

public class DefaultRegistrationHandler extends RegistrationHandler {

    BaseActivity activity;
    private final ConnectivityMonitor networkStatus;
    private SettingsManager settings;

    /**
     * Takes the settings and the connectivity monitor from the app-wide holders, with the platform
     * helper serving as the connectivity monitor; the other constructor lets both be passed in
     * directly.
     */
    public DefaultRegistrationHandler(BaseActivity activity) {
        this(activity, SettingsHolder.getSettings(), PlatformHelperHolder.getPlatformHelper());
    }

    public DefaultRegistrationHandler(BaseActivity activity, SettingsManager settings, ConnectivityMonitor networkStatus) {
        this.activity = activity;
        this.settings = settings;
        this.networkStatus = networkStatus;
    }

    @Override
    public void setCancelListener(SideMenuContainerActivity.CancelListener listener) {
        // The same tag is used to look up and to show the fragment, so a choice dialog already in
        // the fragment manager is reused rather than shown a second time.
        RegistrationChoiceFragment refreshAlert = (RegistrationChoiceFragment) activity.getSupportFragmentManager().findFragmentByTag("RegistrationChoiceFragment");
        if (refreshAlert == null) {
            refreshAlert = new RegistrationChoiceFragment();
            refreshAlert.setOnCancelledListener(listener);
            refreshAlert.show(activity.getSupportFragmentManager(), "RegistrationChoiceFragment");
        }

        // Runs whether or not the fragment was just created, so a reused fragment also reports to
        // the newest listener.
        refreshAlert.setOnCancelledListener(listener);
    }

    @Override
    public void showResultDialog(String result) {
        AlertDialog.Builder builder;
        DialogInterface.OnClickListener okListener;

        // Only "success", compared ignoring case, counts as registered; "SUCCESS" passes, while
        // any other text shows the not-registered message and leaves the saved flag as it was.
        if (result.equalsIgnoreCase("success")) {
            settings.setCustomerRegistered(true);
            // Persists the flag so it outlives this handler and the activity.
            settings.save(activity);
            builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.device_registered_text);
            builder.setCancelable(true);
            okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            };

        } else {
            builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.device_not_registered_text);
            builder.setCancelable(true);
            okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            };
        }

        // Both outcomes share one OK button whose listener just cancels the dialog.
        builder.setPositiveButton(android.R.string.ok, okListener).create().show();
    }

    @Override
    public boolean needsRegistration() {
        return !settings.isCustomerRegistered();
    }

    @Override
    public void startRegistration() {

        // Without a connection the browser is not launched; the user gets a cancellable alert
        // instead and can start again later.
        if (networkStatus.isConnected()) {

            // The device is marked registered only once a successful result is reported, not when
            // the browser is opened.

            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse("http://www.wifi-provider.example/internet/wifi/registerdevices/newform"));
            activity.startActivity(browserIntent);

        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

            alertDialogBuilder.setMessage(R.string.error_message_no_internet_connection_available);
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            }).create().show();
        }
    }
}
