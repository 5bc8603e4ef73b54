/*
 * Hosts the device management screen and picks its fragment from the launching intent. When a
 * USERNAME extra is present it shows the username/password fragment, with the credentials and user
 * hash as arguments. Otherwise it shows the plain device management fragment. Back key presses are
 * routed through handleBack.
 */
package com.zaldalin.fac.connect;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.KeyEvent;

import com.zaldalin.fac.BaseTargetActivity;
import com.zaldalin.fac.connect.views.LCCDeviceManagementFragment;
import com.zaldalin.fac.connect.views.LCCDeviceManagementUsernamePasswordFragment;
import com.shaw.wififinder.R;

public class LCCDeviceManagementActivity extends BaseTargetActivity {

    private String username = null;
    private String password = null;
    private String userHash = null;
    private Fragment currentFragment;

    public void handleBack() {
        // When credentials were supplied and that fragment is showing, back asks the fragment to
        // finish deregistration instead of closing the activity.
        if (username != null && currentFragment instanceof LCCDeviceManagementUsernamePasswordFragment) {
            ((LCCDeviceManagementUsernamePasswordFragment) currentFragment).finishDeregistration();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            username = extras.getString("USERNAME");
            password = extras.getString("PASSWORD");
            userHash = extras.getString("USERHASH");
        }

        setContentView(R.layout.placeholder_activity);
        if(username!=null){
            Bundle arg = new Bundle();
            // The fragment receives lowercase keys, unlike the uppercase extras read from the
            // intent above.
            arg.putString("username", username);
            arg.putString("password", password);
            arg.putString("userHash", userHash);

            currentFragment = new LCCDeviceManagementUsernamePasswordFragment();
            currentFragment.setArguments(arg);
        } else {
            currentFragment = new LCCDeviceManagementFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, currentFragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
        }
        // The key event still reaches the superclass after handleBack, so the default back
        // handling runs as well.
        return super.onKeyDown(keyCode, event);
    }
}
