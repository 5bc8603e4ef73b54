/*
 * Hosts the push notification detail fragment, handing it the Bundle from the launching intent's
 * BUNDLE_EXTRA extra as its arguments.
 */
package com.zaldalin.fac.push;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.zaldalin.fac.BasePopupActivity;
import com.zaldalin.fac.push.views.PushNotificationDetailFragment;
import com.shaw.wififinder.R;

public class PushNotificationDetailActivity extends BasePopupActivity
        implements PushNotificationDetailFragment.NotificationActionListener {

    /**
     * A missing extra gives the fragment null arguments.
     */
    public static String BUNDLE_EXTRA = "bundle";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PushNotificationDetailFragment frag = new PushNotificationDetailFragment();
        Bundle extras = getIntent().getBundleExtra(BUNDLE_EXTRA);

        frag.setArguments(extras);

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();

        // Runs on every onCreate, recreation included; replace swaps out any fragment already in
        // the container.
        trans.replace(R.id.fragment_container, frag);
        trans.commit();
    }

    @Override
    public void onActionRequested(int action) {
    }
}
