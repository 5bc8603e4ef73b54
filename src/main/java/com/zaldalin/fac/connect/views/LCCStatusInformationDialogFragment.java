/*
 * Shows an OK-only alert whose title and message come from the arg_title and arg_message
 * arguments.
 */
package com.zaldalin.fac.connect.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Explains the current network type: title and message come in the arguments.
 */
public class LCCStatusInformationDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set before the dialog is created.
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("arg_title"))
                .setMessage(args.getString("arg_message"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
