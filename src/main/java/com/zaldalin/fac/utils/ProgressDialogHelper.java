/*
 * Keeps one process-wide progress dialog with a spinning wheel and a message line. showProgress
 * and updateProgressMessage move onto the activity's UI thread before touching the dialog.
 * showProgress either builds and shows a new dialog or only changes the text of the one already
 * showing. dismiss cancels the dialog and stops the wheel, so the next show starts fresh.
 */
package com.zaldalin.fac.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.TextView;

import com.zaldalin.fac.BaseActivity;
import com.zaldalin.thirdparty.progresswheel.ProgressWheel;
import com.shaw.wififinder.R;

public class ProgressDialogHelper {
    private static ProgressDialogHelper instance;

    private ProgressDialog dialog;
    private ProgressWheel spinner;

    private ProgressDialogHelper() { }

    public static ProgressDialogHelper getInstance() {
        // Double-checked creation: the outer check skips locking once the instance exists.
        if (instance == null) {
            synchronized (ProgressDialogHelper.class) {
                if (instance == null) {
                    instance = new ProgressDialogHelper();
                }
            }
        }

        return instance;
    }

    /**
     * If a dialog is already showing only its message changes, so repeated calls reuse one dialog.
     */
    private void showOrUpdate(String msgText, BaseActivity activity) {
        if (dialog != null && dialog.isShowing()) {
            TextView msgView = (TextView) dialog.findViewById(R.id.txtProgressMessage);
            msgView.setText(msgText);
        } else {
            dialog = new ProgressDialog(activity,
                    AlertDialog.THEME_HOLO_LIGHT);

            dialog.setIndeterminate(true);
            // Not cancelable, so the back key and outside taps leave it open and only dismiss
            // removes it.
            dialog.setCancelable(false);
            // The dialog is shown before setContentView installs the custom layout, and the wheel
            // and message views can only be found after that layout is set.
            dialog.show();
            dialog.setContentView(R.layout.progress_wheel_dialog);

            spinner = new ProgressWheel(activity, null /*attrs*/);
            spinner = (ProgressWheel) dialog.findViewById(R.id.pw_spinner);

            if (!spinner.isSpinning()) {
                spinner.startSpinning();
            }

            if (dialog != null) {
                TextView msgView = (TextView) dialog.findViewById(R.id.txtProgressMessage);
                msgView.setText(msgText);
            }
        }
    }

    private void updateMessage(String msg) {
        // No-op when no dialog exists, so a message sent before showProgress is dropped.
        if (dialog != null) {
            TextView msgView = (TextView) dialog.findViewById(R.id.txtProgressMessage);
            msgView.setText(msg);
        }
    }

    public void dismiss() {
        // A dialog that is not showing is cleared as well, so the next show call creates a new one.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.cancel();
            }
            dialog = null;
        }

        if (spinner != null) {
            spinner.stopSpinning();
            spinner = null;
        }
    }

    public void showProgress(final String msg, final BaseActivity activity) {
        activity.runOnUiThread(() -> showOrUpdate(msg, activity));
    }

    public void updateProgressMessage(final String msg, Activity activity) {
        activity.runOnUiThread(() -> updateMessage(msg));
    }
}
