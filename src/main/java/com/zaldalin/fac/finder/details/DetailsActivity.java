/*
 * Phone host screen that places a DetailsFragment in its container. When the screen finishes for
 * good, it runs the cancel listener that DetailsNavigator stored beforehand.
 */
package com.zaldalin.fac.finder.details;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.zaldalin.fac.BaseTargetActivity;
import com.zaldalin.fac.SideMenuContainerActivity;
import com.zaldalin.fac.finder.details.views.DetailsFragment;
import com.shaw.wififinder.R;

/**
 * Hosts the {@link DetailsFragment} on phones. The cancel listener given by DetailsNavigator runs
 * when the screen closes.
 */
public class DetailsActivity extends BaseTargetActivity {
    /**
     * Static so the navigator can hand over the listener before the activity exists; it holds only
     * one, and a later call replaces it.
     */
    private static SideMenuContainerActivity.CancelListener pendingListener;

    static void setCancelListener(SideMenuContainerActivity.CancelListener listener) {
        pendingListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.placeholder_activity);

        // On recreation the fragment manager restores the fragment, so it is added only on the
        // first creation.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, new DetailsFragment(), "DetailsFragment");
            transaction.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing tells a real close from a configuration change; on a change, the listener
        // stays stored for the new instance.
        if (isFinishing() && pendingListener != null) {
            SideMenuContainerActivity.CancelListener listener = pendingListener;
            // Cleared before the call so the listener runs only once, and so that a listener
            // stored during the call is not wiped out.
            pendingListener = null;
            listener.onCancel();
        }
    }
}
