/*
 * Hosts the about screen: it pins portrait orientation unless ScreenUtils reports a large screen,
 * installs the layout's toolbar as the action bar with an up arrow, and places a new AboutFragment
 * into the about_frame container. The up arrow closes the activity.
 */
package com.zaldalin.fac.about;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.zaldalin.fac.BaseTargetActivity;
import com.zaldalin.fac.about.views.AboutFragment;
import com.zaldalin.fac.utils.device.ScreenUtils;
import com.shaw.wififinder.R;

public class AboutActivity extends BaseTargetActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Large screens keep the orientation the system chooses, and only smaller ones are locked
        // to portrait.
        if (!ScreenUtils.isLargeScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.about_activity_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AboutFragment aboutFragment = new AboutFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.about_frame, aboutFragment);
        ft.commit();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the up arrow. Returning true consumes it, so the superclass does
        // not handle it as well.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
