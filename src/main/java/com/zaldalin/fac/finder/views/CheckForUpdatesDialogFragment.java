/*
 * Shows a non-cancellable dialog about pending data updates. The arguments give the update count
 * and size. When the count is above zero the user chooses install now or not now, and the hosting
 * context receives true or false if it implements UpdateChoiceCallback; otherwise only a no-update
 * message with OK is shown. The callback is taken in onAttach and dropped in onDetach, so a choice
 * made while detached reaches no one.
 */
package com.zaldalin.fac.finder.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.shaw.wififinder.R;

import timber.log.Timber;

public class CheckForUpdatesDialogFragment extends DialogFragment {

    private int uploadCount = 0;
    private String uploadSize;
    private UpdateChoiceCallback callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the callback is only logged. The dialog still shows,
            // but choices are not reported.
            callback = (UpdateChoiceCallback) context;
        } catch (ClassCastException cce) {
            Timber.e("Data Update callback not implemented");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // A missing count key gives 0, so the dialog falls back to the no-update message; a
            // missing size gives an empty string in the message.
            uploadCount = args.getInt("arg_upload_count");
            uploadSize = args.getString("arg_upload_size", "");
        } else {
            Timber.e("Expects arguments for constructing the dialog");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder =  new AlertDialog.Builder(getActivity());
        // Set on the fragment rather than the builder, so back presses and outside taps do not
        // dismiss the dialog.
        setCancelable(false);
        if (uploadCount > 0) {
            builder.setTitle(getString(R.string.settings_check_data_updates));
            builder.setMessage(
                    getString(R.string.data_update_message, uploadSize));
            builder.setPositiveButton(getString(R.string.install_now), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();

                    if (callback != null) {
                        callback.onUpdateChoice(true);
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.not_now), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();

                    if (callback != null) {
                        callback.onUpdateChoice(false);
                    }
                }
            });
        } else {
            // The OK button only closes the dialog; it never calls the callback.
            builder.setMessage(getString(R.string.settings_no_update_required));
            builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a host it has left, and so button taps
        // after this point are not reported.
        callback = null;
    }

    public interface UpdateChoiceCallback {
        void onUpdateChoice(boolean update);
    }
}
