/*
 * Asks the user to confirm signing out and, on confirmation, calls onSignOut on the hosting
 * activity, which must implement OnSignOutListener. Cancel closes the dialog without calling the
 * host.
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

public class SignOutDialogFragment extends DialogFragment {

    public interface OnSignOutListener {

        void onSignOut();
    }

    private SignOutDialogFragment.OnSignOutListener listener;

    private void onSignOutConfirmed(DialogInterface dialog, int button) {

        if (listener != null) {
            listener.onSignOut();
        }
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);

        try {
            // Casting at attach makes a host without the interface fail at once, with a message
            // naming it.
            listener = (OnSignOutListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnSignOutListener");
        }
    }

    @NotNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.sign_out_prompt_title));
        builder.setMessage(getString(R.string.sign_out_prompt));

        builder.setPositiveButton(getString(R.string.sign_out_button), (dialog, button) -> onSignOutConfirmed(dialog, button));
        builder.setNegativeButton(getString(android.R.string.cancel), null);

        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared on detach; onSignOutConfirmed checks for null, so a late click does nothing.
        listener = null;
    }
}
