/*
 * Shows a sign-in error alert whose message comes from the ARG_FAILURE_MESSAGE argument, falling
 * back to a generic string when none is given. The host context is captured as a DismissListener
 * on attach and released on detach, and onDismiss forwards each dismissal to it before handing
 * over to the framework.
 */
package com.zaldalin.fac.oauth.views;

import timber.log.Timber;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.shaw.wififinder.R;

import org.jetbrains.annotations.NotNull;

public class OAuthFailureDialogFragment extends DialogFragment {

    public static final String ARG_FAILURE_MESSAGE = "arg_failure_message";

    public interface DismissListener {
        void onDismissed();
    }

    private String failureMessage;
    private DismissListener dismissListener;

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        try {
            // A host that doesn't implement DismissListener is only logged, not rejected; the
            // field stays null and onDismiss then skips the callback.
            dismissListener = (DismissListener) context;
        } catch (ClassCastException e) {
            Timber.e("Dialog dismissed callback not implemented");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if(args != null) {
            failureMessage = args.getString(ARG_FAILURE_MESSAGE);
        } else {
            Timber.e("Expects arguments for constructing the dialog");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setTitle(getString(R.string.sign_in_error_title));
        // A missing argument bundle or key leaves failureMessage null, so the generic default text
        // is shown instead.
        builder.setMessage(failureMessage == null ? getString(R.string.sign_in_generic_error_default)
                : failureMessage);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a dismissal arriving after detach can't call back into a host that is gone.
        dismissListener = null;
    }

    @Override
    public void onDismiss(@NotNull DialogInterface dialog) {
        if(dismissListener != null) {
            // The OK button has no click listener of its own, so pressing it dismisses the dialog
            // and the dismissal arrives here.
            dismissListener.onDismissed();
        }

        super.onDismiss(dialog);
    }
}
