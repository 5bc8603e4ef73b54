/*
 * Hosts a MultiLocationsFragment and closes when the fragment signals it is done, passing back
 * through the activity result whether changes were made.
 */
package com.zaldalin.fac.finder;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.zaldalin.fac.BaseTargetActivity;
import com.zaldalin.fac.finder.views.MultiLocationsFragment;
import com.shaw.wififinder.R;

/**
 * Responsible for hosting the {@link MultiLocationsFragment}.
 */
public class MultiLocationsActivity extends BaseTargetActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.placeholder_activity);

        // Set up the fragment
        MultiLocationsFragment frag = new MultiLocationsFragment();
        frag.setListener(new OnFinishListener() {
            @Override
            public void onFinished(boolean success) {
                // On success the caller receives result code 999 with an empty intent; otherwise
                // no result is set, so the caller sees the default cancelled result.
                if (success) {
                    Intent intent = new Intent();
                    setResult(999, intent);
                }
                // The activity closes whatever the outcome.
                finish();
            }
        });

        // Set it in the placeholder
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, frag);
        transaction.commit();
    }

}
