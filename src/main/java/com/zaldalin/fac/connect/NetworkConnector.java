package com.zaldalin.fac.connect;

import android.app.Activity;
import android.widget.Toast;

import com.shaw.wififinder.R;

/**
 * Tells the user when a connect or disconnect failed; a failure is shown once until it is cleared.
 */
public class NetworkConnector {
    private boolean failureShown = false;

    public void clearFailure() {
        failureShown = false;
    }

    public void showConnectFailure(Activity activity) {
        show(activity, R.string.connect_failed);
    }

    public void showDisconnectFailure(Activity activity) {
        show(activity, R.string.disconnect_failed);
    }

    private void show(final Activity activity, final int message) {
        if (activity == null || failureShown) {
            return;
        }
        // Set before posting, so a second failure that arrives before the toast shows is also
        // dropped.
        failureShown = true;
        // The toast is made on the UI thread, whatever thread reported the failure.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
