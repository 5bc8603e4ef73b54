/*
 * Builds an alert saying entitlements are not configured. Its update button opens
 * EntitlementActivity without force, if the fragment still has an activity. The not-now button is
 * offered only while the manager reports that no entitlements have been added. When entitlements
 * exist, only the update button remains.
 */
package com.zaldalin.fac.entitlement.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

import com.zaldalin.fac.providers.AppDataStore;
import com.zaldalin.fac.entitlement.EntitlementManager;
import com.shaw.wififinder.R;

public class EntitlementUpdateDialogFragment extends DialogFragment {

    private EntitlementManager mEntitlementManager;

    public EntitlementUpdateDialogFragment() {
        this(AppDataStore.getEntitlementManager());
    }

    /**
     * Lets a caller inject the manager. When the framework recreates the fragment it uses the
     * no-argument constructor, so the AppDataStore manager is used after a restore.
     */
    @SuppressLint("ValidFragment")
    public EntitlementUpdateDialogFragment(EntitlementManager entitlementManager) {
        mEntitlementManager = entitlementManager;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.entitlements_not_configured_title)
                .setMessage(R.string.entitlements_not_configured_message)
                .setPositiveButton(R.string.entitlements_not_configured_update_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The click can arrive after the fragment is detached, when getActivity
                        // returns null and there is no context to start from.
                        if (getActivity() != null) {
                            startActivity(EntitlementActivity.getIntent(getActivity(), false));
                        }
                    }
                });
        if (!mEntitlementManager.entitlementsAdded()) {
            builder.setNegativeButton(R.string.entitlements_not_configured_not_now_button, null);
        }
        return builder.create();
    }

}
