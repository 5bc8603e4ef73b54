/*
 * Hosts the registration startup fragment and forwards to SideMenuContainerActivity when the user
 * proceeds or when the device is already connected at start. onCreate attaches the fragment, and
 * onStart captures any "SearchTerm" extra before checking the connection. Both routes end in
 * launchSideMenu, which removes the fragment, forwards the launch intent's action and extras plus
 * the saved search term, and finishes this activity.
 */
package com.zaldalin.fac.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.zaldalin.connectionassist.ConnectionAssist;
import com.zaldalin.fac.BaseTargetActivity;
import com.zaldalin.fac.SideMenuContainerActivity;
import com.zaldalin.fac.connect.views.LCCRegistrationStartupFragment;
import com.zaldalin.fac.providers.ConnectionAssistProvider;
import com.zaldalin.fac.di.PlatformHelperHolder;
import com.zaldalin.fac.utils.device.ScreenUtils;
import com.shaw.wififinder.R;
import timber.log.Timber;

/**
 * Activity to display the LCC registration fragment.
 * Launches SideMenuContainerActivity when the user proceeds or is already connected
 */
public class LCCRegisterOnStartupActivity extends BaseTargetActivity implements RegistrationListener {

    /**
     * Queried in every onStart, so a connected device skips the registration screen entirely.
     */
    private final ConnectionAssist connectionAssist;
    private LCCRegistrationStartupFragment startupFragment;
    private String searchTerm;

    /**
     * Android creates activities through the no-argument constructor; the other constructor lets a
     * different ConnectionAssist be supplied.
     */
    public LCCRegisterOnStartupActivity() {
        this(ConnectionAssistProvider.getConnectionAssist());
    }

    public LCCRegisterOnStartupActivity(ConnectionAssist connectionAssist) {
        this.connectionAssist = connectionAssist;
    }

    private void launchSideMenu(String searchTerm) {
        Timber.d("Loading SideMenuContainerActivity");
        getSupportFragmentManager()
                .beginTransaction()
                .remove(startupFragment)
                .commit();

        Intent intent = new Intent(this, SideMenuContainerActivity.class);
        // The original action and extras are copied so the side menu sees the same launch data;
        // the search term is re-added separately below because onStart already removed it from the
        // intent.
        intent.setAction(getIntent().getAction());

        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        //pass in SearchTerm to SideMenuContainerActivity
        if (searchTerm != null && !searchTerm.isEmpty()) {
            intent.putExtra("SearchTerm", searchTerm);
        }

        startActivity(intent);
        // Finishing closes this activity so the registration screen is not left behind the side
        // menu.
        finish();
    }

    // region RegistrationListener

    @Override
    public void onRegistrationSkipped() {
    }

    @Override
    public void proceed() {
        launchSideMenu(searchTerm);
    }

    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.fragment_container_frame);

        // After recreation the fragment manager may already hold the fragment, so it is reused
        // rather than a second copy being added.
        startupFragment = (LCCRegistrationStartupFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (startupFragment == null) {
            startupFragment = LCCRegistrationStartupFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, startupFragment)
                    .commit();
        }

        PlatformHelperHolder.getPlatformHelper().recheck();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The term is removed from the intent once read, so a later onStart cannot pick it up
        // again. It only overwrites the field when non-empty. For example, a launch with "cafe"
        // sets the field, and a later onStart reads null and keeps "cafe".
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            String SearchTerm = extras.getString("SearchTerm");
            this.getIntent().removeExtra("SearchTerm");
            if (SearchTerm != null && !SearchTerm.isEmpty()) {
                searchTerm = SearchTerm;
            }
        }
        // This runs on every start, not just the first, so returning to this activity while
        // connected also forwards to the side menu.
        if (connectionAssist.isConnected()) {
            launchSideMenu(searchTerm);
        }
    }
}
