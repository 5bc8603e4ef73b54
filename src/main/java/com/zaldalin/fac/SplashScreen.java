/*
 * Startup screen that prepares the app and then forwards to SideMenuContainerActivity. onCreate
 * locks portrait, applies default preferences and runs the flavor's upgrader on a background
 * thread. Each onResume starts location updates and checks Google Play services: if they are
 * unavailable it shows a non-cancelable error dialog, otherwise it continues startup.
 * continueStartup asks for startup permissions once, then handleIncomingIntent reads deep-link
 * parameters into fields and launchMainScreen passes them on. mReadyToNavigate is true only
 * between onResume and onPause.
 */
package com.zaldalin.fac;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.zaldalin.fac.utils.profile.AnalyticsTracker;
import com.zaldalin.fac.utils.device.ScreenUtils;
import com.zaldalin.fac.utils.location.LocationTracker;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.di.CoreServiceHolder;
import com.zaldalin.fac.di.UiFactories;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.shaw.wififinder.R;

import flavor.BuildFlavor;

public class SplashScreen extends BaseTargetActivity {
	protected String mSearchTerm;
	protected String mRegistrationResult;
  protected String mCustomerUsername;
  protected String mCustomerUserHash;
	/**
	 * Navigation gate, set in onResume and cleared in onPause; launchMainScreen does nothing while
	 * it is false.
	 */
	protected boolean mReadyToNavigate;
  protected LocationTracker mStartupHelper;
  /**
   * Makes requestingStartupPermissions() run only on the first continueStartup call in this
   * activity instance.
   */
  protected boolean mPermissionRequested;
  protected final AnalyticsTracker mTracker;
	protected final BuildFlavor mDependencies;

	public SplashScreen() {
	  this(CoreServiceHolder.getCoreService(), UiFactories.createDefaultUiFactory());
  }

  public SplashScreen(LocationTracker helper, BuildFlavor dependencies) {
    mSearchTerm = null;
    mRegistrationResult = null;
    mCustomerUsername = null;
    mCustomerUserHash = null;
    mReadyToNavigate = false;
    mPermissionRequested = false;

    mStartupHelper = helper;
    mDependencies = dependencies;
    mTracker = dependencies.getAnalyticsTracker();
	}

  protected void launchMainScreen() {
    // When false, for example after onPause, nothing happens; the parsed values stay in the fields
    // for a later call.
    if (mReadyToNavigate) {
      Intent intent = new Intent(this, SideMenuContainerActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // The original action and extras are carried over, so the main screen sees the same launch
      // request.
      intent.setAction(getIntent().getAction());

      if (getIntent().getExtras() != null)
        intent.putExtras(getIntent().getExtras());

      // We need to pass this in via an intent
      if (!StringUtils.isBlank(mSearchTerm)) {
        // At most one group is added, in priority order: a search term wins over a registration
        // result, which wins over a username and hash pair. The pair is sent only when both values
        // are non-blank.
        intent.putExtra("SearchTerm", mSearchTerm);
      } else if (!StringUtils.isBlank(mRegistrationResult)) {
        intent.putExtra("customer_registration_result", mRegistrationResult);
      } else if (!StringUtils.isBlank(mCustomerUsername) && !StringUtils.isBlank(mCustomerUserHash)) {
        intent.putExtra("customer_username", mCustomerUsername);
        intent.putExtra("customer_userhash", mCustomerUserHash);
      }

      startActivity(intent);
      finish();
    }
  }

  protected void handleIncomingIntent() {
    Intent intent = getIntent();
    String action = intent.getAction();
    String scheme = intent.getScheme();
    Uri uri = intent.getData();
    // Only ACTION_VIEW intents with a non-blank scheme and a data URI are parsed; anything else
    // navigates with no deep-link fields set.
    if (Intent.ACTION_VIEW.equalsIgnoreCase(action) && !StringUtils.isBlank(scheme) && uri != null) {
			if (scheme.equalsIgnoreCase(getString(R.string.search_scheme))) {
				String querystring = uri.getQueryParameter("action");
				String searchTerm = uri.getQueryParameter("searchtext");

				// For a query of action=search&searchtext=cafe, mSearchTerm becomes "cafe"; any
				// other action value leaves it unchanged.
				if ("search".equalsIgnoreCase(querystring))
					mSearchTerm = searchTerm;
      } else if (scheme.equalsIgnoreCase(getString(R.string.reg_result_scheme))) {
        mRegistrationResult = uri.getQueryParameter("result");
      } else if (scheme.equals(getString(R.string.hash_reg_scheme)) || scheme.equals(getString(R.string.alt_hash_reg_scheme))) {
        String authority = uri.getHost();

        if (authority != null && (authority.equals(getString(R.string.hash_reg_host)) || authority.equals(getString(R.string.alt_hash_reg_host)))) {
          String action2 = uri.getQueryParameter("action");
          if ("register".equalsIgnoreCase(action2)) {
            mCustomerUsername = uri.getQueryParameter("username");
            // Either value is null when its query parameter is absent, and launchMainScreen then
            // sends neither.
            mCustomerUserHash = uri.getQueryParameter("userHash");
          }
        }
      }
    }

    // Send to the main screen
		launchMainScreen();
	}

  @Override
	protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ScreenUtils.lockPortrait(this);

    // With readAgain false, the defaults from R.xml.preferences are applied only if they haven't
    // been applied before, and existing user values are kept.
    PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

    // The upgrade runs off the main thread and nothing here waits for it, so navigation can happen
    // before it finishes.
    new Thread(new Runnable() {
      @Override
      public void run() {
        mDependencies.createUpgrader().upgrade(SplashScreen.this.getApplicationContext());
      }
    }).start();
	}
  
  @Override
  protected void onPause() {
    super.onPause();

    // Location updates run only while the screen is resumed.
    mStartupHelper.stopLocationUpdates();

    mReadyToNavigate = false;
  }
  
  @Override
	protected void onResume() {
		super.onResume();

    mTracker.onMessage("Splash Screen");

    mReadyToNavigate = true;
    mStartupHelper.startLocationUpdates();
		
		// Checked on every resume, so the check repeats when the user returns from the Play
		// services error dialog.
		int availableResult = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(AppContext.getAppContext());
		
	    if (availableResult == ConnectionResult.SUCCESS) {
	    	continueStartup();
	    } else {    
	    	Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, availableResult, 1234);

	    	// The dialog can't be cancelled, so startup can't skip past the error; it continues
	    	// only when a later resume finds the services available.
	    	dialog.setCancelable(false);
	    	dialog.show();
	    }
	}

  protected void continueStartup() {
    if (!mPermissionRequested) {
      mPermissionRequested = true;

      // When this returns true, intent handling is left to a later continueStartup call, such as
      // the one from the next onResume.
      if (requestingStartupPermissions())
        return;
    } else {
      // On later calls, startup waits while the startup permission dialog is still showing.
      if (mShowingStartUpPermissionDialog)
        return;
    }

    handleIncomingIntent();
  }
}
