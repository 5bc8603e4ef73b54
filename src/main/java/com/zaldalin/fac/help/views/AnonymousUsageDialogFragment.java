/*
 * Shows an allow or deny dialog about anonymous usage data. Either button goes through onChoice,
 * which writes the answer to the default shared preferences and then clears the ask flag in the
 * app settings and saves them.
 */
package com.zaldalin.fac.help.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.zaldalin.fac.di.SettingsHolder;
import com.zaldalin.fac.settings.SettingsManager;
import com.zaldalin.fac.settings.models.PreferenceConstants;
import com.shaw.wififinder.R;

/**
 * Asks once whether anonymous usage information may be sent; the answer is stored in the
 * send-information preference and the question is not asked again.
 */
public class AnonymousUsageDialogFragment extends DialogFragment {

    /**
     * apply updates the in-memory preferences at once and writes them to disk in the background.
     */
    private void onChoice(boolean allow) {
        Context context = requireContext();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(PreferenceConstants.PREF_KEY_SEND_INFORMATION, allow)
                .apply();

        // The ask flag lives in SettingsManager, apart from the preference, so it is cleared
        // separately and the settings are saved to the context.
        SettingsManager settings = SettingsHolder.getSettings();
        settings.setAskAnonymousUsage(false);
        settings.save(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Dismissing with back or an outside touch triggers neither button, so nothing is stored
        // in that case.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.anonymous_usage_title)
                .setMessage(R.string.anonymous_usage_message)
                .setPositiveButton(R.string.anonymous_usage_allow, (dialog, which) -> onChoice(true))
                .setNegativeButton(R.string.anonymous_usage_deny, (dialog, which) -> onChoice(false))
                .create();
    }
}
