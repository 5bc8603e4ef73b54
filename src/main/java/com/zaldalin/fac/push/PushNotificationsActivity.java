/*
 * Hosts the push notifications list fragment and, each time it resumes, cancels tray notification
 * id 4565, the same id that PushRegistrar.resetNotifications cancels.
 */
package com.zaldalin.fac.push;

import android.app.NotificationManager;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.zaldalin.fac.BasePopupActivity;
import com.zaldalin.fac.push.views.PushNotificationsFragment;
import com.shaw.wififinder.R;

public class PushNotificationsActivity extends BasePopupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PushNotificationsFragment frag = new PushNotificationsFragment();

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();

        // Runs on every onCreate; replace drops any fragment already in the container.
        trans.replace(R.id.fragment_container, frag);
        trans.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Cancel the push notification shown in the tray
        ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(4565);
    }
}
