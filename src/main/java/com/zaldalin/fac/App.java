/*
 * Application entry point. attachBaseContext installs MultiDex, then onCreate calls initialize.
 * That method sets up the AppContext holder, the profile manager (with the app's version name),
 * error-only logging, the server base URLs, the lifecycle tracker and the toast helper, and
 * finally requests an asynchronous security provider update. The class also supplies a default
 * WorkManager configuration so WorkManager can start on demand.
 */
package com.zaldalin.fac;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zaldalin.fac.utils.ToastHelper;
import com.velvitia.profilemanager.SdProfileManager;
import com.zaldalin.fac.api.ServerUrls;
import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.di.SystemServices;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.shaw.wififinder.R;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import timber.log.Timber;

public class App extends Application implements Configuration.Provider {
  public void initialize() {
    // Runs first, so every later step in this method sees an initialized AppContext.
    AppContext.init(this);

    // getVersionName() passes null here when the app's own package info can't be found.
    SdProfileManager.sdProfileManager().initialize(getString(R.string.profile_manager_base_url),
        getString(R.string.profile_manager_api_key), getVersionName(), SdProfileManager.BuildType.LIVE,
        getString(R.string.profile_manager_base_url));

    // From here on only ERROR and ASSERT messages reach logcat; see ErrorOnlyTree.
    Timber.plant(new ErrorOnlyTree());

    setupExternalUrls();

    // The returned tracker is not kept; the call is made here only for its side effects during
    // startup.
    SystemServices.getLifecycleTracker();

    ToastHelper.getInstance().cancel();

    installSecurityProvider();
  }

  private String getVersionName() {
    try {
      return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }

  private void installSecurityProvider() {
    // Initialise the security provider to use the latest security modes
    ProviderInstaller.installIfNeededAsync(getApplicationContext(), new ProviderInstaller.ProviderInstallListener() {
      @Override
      public void onProviderInstalled() {
        // no-op
      }

      @Override
      public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();

        availability.isUserResolvableError(errorCode);
      }
    });
  }

  private void setupExternalUrls() {
    // Base urls that get filled in
    String serverBaseUrl = getString(R.string.base_url);
    String oauthHostUrl = getString(R.string.oauth_auth_host_production);
    ServerUrls.setDefaultBaseUrl(serverBaseUrl);
    ServerUrls.setSecondaryBaseUrl(oauthHostUrl);
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Must happen in attachBaseContext, before onCreate, so classes in secondary dex files can
    // load during initialize().
    androidx.multidex.MultiDex.install(this);
  }

  @Override
  public void onCreate() {
    super.onCreate();

    initialize();
  }

  /**
   * WorkManager starts on demand with this configuration (its library manifest's initializer is
   * not merged into this app's manifest).
   */
  @NonNull
  @Override
  public Configuration getWorkManagerConfiguration() {
    // Built with default settings; no custom executor or worker factory is supplied.
    return new Configuration.Builder().build();
  }
}
