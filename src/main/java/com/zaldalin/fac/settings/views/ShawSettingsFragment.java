/*
 * Extends the settings screen with a click handler for the registration preference, leaving all
 * other behaviour to SettingsFragment.
 */
package com.zaldalin.fac.settings.views;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.zaldalin.fac.settings.SettingsActivity;
import com.zaldalin.fac.settings.models.PreferenceConstants;

public class ShawSettingsFragment extends SettingsFragment {
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent inflates the preferences first, so the registration preference can be found
        // after this call.
        super.onCreate(savedInstanceState);
        
        Preference registration =
                findPreference(PreferenceConstants.PREF_KEY_SHAW_REGISTRATION);
        if (registration != null) {
            registration.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FragmentActivity activity = getActivity();
                    // The info dialog is shown only under SettingsActivity; under any other host
                    // the click returns false and is not consumed.
                    if (activity instanceof SettingsActivity) {
                        SettingsActivity settingsActivity = (SettingsActivity) activity;
                        settingsActivity.showInfoDialog();
                        return true;
                    }
                    return false;
                }
            });
        }
    }
}
