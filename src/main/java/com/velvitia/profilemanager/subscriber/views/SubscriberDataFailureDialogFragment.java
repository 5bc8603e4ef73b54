/*
 * Shows a failure dialog built from its arguments and reports the sign-out decision when the
 * dialog goes away. onAttach binds the host as listener, and onCreate reads the title, message and
 * sign-out flag from the arguments. onDismiss passes that flag back, and onDetach drops the host
 * so no call reaches a detached activity.
 */
package com.velvitia.profilemanager.subscriber.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import org.jetbrains.annotations.NotNull;

/**
 * Tells the user that subscriber data could not be retrieved; the host activity must implement
 * FailureDialogListener and is told on dismissal whether the user is to be signed out.
 */
public class SubscriberDataFailureDialogFragment extends DialogFragment {
    protected FailureDialogListener listener;

    private String title;
    private String message;
    private boolean shouldSignOut;

    public interface FailureDialogListener {
        void onSubscriberDataFailureDialogDismissed(boolean shouldSignOut);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);

        try {
            listener = (FailureDialogListener) context;
        } catch (ClassCastException e) {
            // Rethrows with a message naming the host, so a host without the interface fails at
            // attach time with a clear cause.
            throw new ClassCastException(context.toString()
                    + " must implement FailureDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments, title and message stay null and shouldSignOut stays false.
        if (args != null) {
            title = args.getString("arg_failure_title");
            message = args.getString("arg_failure_message");
            shouldSignOut = args.getBoolean("arg_failure_should_sign_out", false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The OK button has no handler of its own; tapping it just dismisses the dialog, which
        // leads to onDismiss.
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }

    @Override
    public void onDismiss(@NotNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onSubscriberDataFailureDialogDismissed(shouldSignOut);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
