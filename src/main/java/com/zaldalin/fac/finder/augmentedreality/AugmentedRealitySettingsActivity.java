/*
 * Hosts the AR settings fragment on its own screen, which the AR activity opens on screens that
 * are not large; onResume there then rebuilds the AR view from the saved settings.
 */
package com.zaldalin.fac.finder.augmentedreality;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.zaldalin.fac.BaseTargetActivity;
import com.zaldalin.fac.finder.augmentedreality.views.ARSettingsFragment;
import com.shaw.wififinder.R;

@SuppressLint("NewApi")
public class AugmentedRealitySettingsActivity extends BaseTargetActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ar_settings_activity_layout);

        ARSettingsFragment fragment = new ARSettingsFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace keeps a single settings fragment in the container even when the activity is
        // recreated.
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }
}
