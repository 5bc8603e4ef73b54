package com.zaldalin.fac.entitlement.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.shaw.wififinder.R;

/**
 * Tells the user that some entitlements could not be set up and can be retried later.
 */
public class EntitlementUpdateFailureDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Fixed texts. OK only closes the dialog; no listener is called and no result is sent.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.entitlement_update_failed_title)
                .setMessage(R.string.entitlement_update_failed_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
