/*
 * Hosts the network selection fragment as a full screen and turns its selection callback into an
 * activity result.
 */
package com.zaldalin.fac.connect;

import android.content.Intent;
import android.os.Bundle;

import com.zaldalin.fac.BaseTargetActivity;
import com.zaldalin.fac.connect.views.LCCNetworkSelectionFragment;
import com.shaw.wififinder.R;

/**
 * Network selection as a screen; the picked SSID is returned as "network_selection_result".
 */
public class LCCNetworkSelectionActivity extends BaseTargetActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.placeholder_activity);
        LCCNetworkSelectionFragment fragment = new LCCNetworkSelectionFragment();
        // Makes the fragment draw inside the container instead of opening as a dialog.
        fragment.setShowsDialog(false);
        fragment.setCallback(new NetworkSelectionCallback() {
            @Override
            public void onNetworkSelected(String ssid) {
                // Returns RESULT_OK and closes right after the first pick; backing out instead
                // leaves the default cancelled result.
                setResult(RESULT_OK, new Intent().putExtra("network_selection_result", ssid));
                finish();
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
