/*
 * Hosts the FAQ screen as a full activity. It shows the placeholder layout and places a
 * FAQFragment in its container, passing the bundle stored under the "Bundle" extra as the
 * fragment's arguments; FaqLauncher fills that bundle with question and answer resource ids.
 */
package com.zaldalin.fac.help;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zaldalin.fac.BaseTargetActivity;
import com.zaldalin.fac.help.views.FAQFragment;
import com.shaw.wififinder.R;

public class FAQActivity extends BaseTargetActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.placeholder_activity);
        Fragment faqFragment = new FAQFragment();
        Bundle faqBundle = this.getIntent().getBundleExtra("Bundle");
        faqFragment.setArguments(faqBundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, faqFragment);
        transaction.commit();
    }
}
