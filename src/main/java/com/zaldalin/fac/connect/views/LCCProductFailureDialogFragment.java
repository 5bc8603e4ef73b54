/*
 * Alert whose message depends on the product_expiry argument. OK sends RESULT_OK with the target
 * request code to the target fragment's onActivityResult.
 */
package com.zaldalin.fac.connect.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.shaw.wififinder.R;

/**
 * Tells the user that the product has expired or could not be read; OK reports back to the target
 * fragment.
 */
public class LCCProductFailureDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments or a missing flag mean the retrieval-failure message.
        boolean expiry = getArguments() != null && getArguments().getBoolean("product_expiry", false);
        return new AlertDialog.Builder(getActivity())
                .setMessage(expiry ? R.string.lcc_product_expired : R.string.lcc_product_information_retrieval_failure)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no target fragment, OK only closes the dialog.
                        if (getTargetFragment() != null) {
                            // No result intent is sent, so the receiver can rely only on the
                            // request code and RESULT_OK.
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                        }
                    }
                })
                .create();
    }
}
