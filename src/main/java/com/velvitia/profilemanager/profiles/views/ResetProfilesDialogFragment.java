/*
 * Asks the user to confirm a profile reset and, on confirmation, calls the hosting activity, which
 * must implement OnResetProfilesListener. The listener is held from onAttach until onDetach, and
 * the confirm handler skips the call while it is null.
 */
package com.velvitia.profilemanager.profiles.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.shaw.wififinder.R;

import org.jetbrains.annotations.NotNull;

public class ResetProfilesDialogFragment extends DialogFragment {

    public interface OnResetProfilesListener {

        void onProfilesReset();
    }

    private ResetProfilesDialogFragment.OnResetProfilesListener listener;

    private void onResetConfirmed(DialogInterface dialog, int button) {

        if (listener != null) {
            listener.onProfilesReset();
        }
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement the interface fails at attach with a message naming
            // the host.
            listener = (ResetProfilesDialogFragment.OnResetProfilesListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnResetProfilesListener");
        }
    }

    @NotNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.profile_reset_prompt_title));
        builder.setMessage(getString(R.string.profile_reset_prompt));

        builder.setPositiveButton(getString(R.string.profile_reset_button), (dialog, button) -> onResetConfirmed(dialog, button));
        // A null listener on the cancel button lets the dialog simply close without calling the
        // host.
        builder.setNegativeButton(getString(android.R.string.cancel), null);

        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }
}
