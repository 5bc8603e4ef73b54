/*
 * Shows a MultiHotspotFragment as the content of a placeholder layout.
 */
package com.zaldalin.fac.finder;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.zaldalin.fac.BaseTargetActivity;
import com.zaldalin.fac.finder.views.MultiHotspotFragment;
import com.shaw.wififinder.R;

/**
 * Responsible for hosting the {@link MultiHotspotFragment}.
 */
public class MultiHotspotActivity extends BaseTargetActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view is set before the transaction, which then places the fragment into
        // fragment_container.
        setContentView(R.layout.placeholder_activity);

        // Set up the fragment
        MultiHotspotFragment frag = new MultiHotspotFragment();

        // Set it in the placeholder
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace clears anything already in the container, so only this fragment is shown there.
        transaction.replace(R.id.fragment_container, frag);
        transaction.commit();
    }

}
