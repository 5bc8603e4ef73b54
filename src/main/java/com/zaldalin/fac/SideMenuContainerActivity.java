/*
 * Hosts the app's main screen: a drawer with a navigation side menu beside a content frame that
 * shows one fragment at a time, normally the finder. Menu taps are handled only after the drawer
 * has had time to close. Each one then shows a fragment here, opens a dialog fragment on large
 * screens, or starts another activity. The class also runs the data update flow: a one-time update
 * check can offer a dialog, and if the user agrees, a full update runs whose install callbacks
 * share a set of counters until one result alert is shown. The lifecycle callbacks handle the
 * deferred "what's new" dialog on version upgrades, actions and search terms carried by intents,
 * and the unread-notification badge, which a database subscription keeps current.
 */
package com.zaldalin.fac;

import timber.log.Timber;

import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.pm.PackageInfoCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;

import com.zaldalin.fac.about.AboutActivity;
import com.zaldalin.fac.connectivity.ConnectivityBroadcaster;
import com.zaldalin.fac.connectivity.InternalConnectionEvent;
import com.zaldalin.fac.devicereg.RegistrationHandler;
import com.zaldalin.fac.finder.FavouritesActivity;
import com.zaldalin.fac.finder.HotspotFinderState;
import com.zaldalin.fac.finder.MapViewState;
import com.zaldalin.fac.finder.augmentedreality.ARSupportChecker;
import com.zaldalin.fac.finder.details.views.DetailsFragment;
import com.zaldalin.fac.finder.maps.MapKeyActivity;
import com.zaldalin.fac.finder.maps.views.MapKeyFragment;
import com.zaldalin.fac.finder.views.CheckForUpdatesDialogFragment;
import com.zaldalin.fac.finder.views.FinderFragment;
import com.zaldalin.fac.finder.views.MultiHotspotFragment;
import com.zaldalin.fac.finder.views.MultiLocationsFragment;
import com.zaldalin.fac.help.contextual.HelpContextualActivity;
import com.zaldalin.fac.help.contextual.views.HelpContextualFragment;
import com.zaldalin.fac.help.views.AnonymousUsageDialogFragment;
import com.zaldalin.fac.help.views.FAQFragment;
import com.zaldalin.fac.help.views.WhatsNewDialogFragment;
import com.zaldalin.fac.di.SdkHolder;
import com.zaldalin.fac.di.SettingsHolder;
import com.zaldalin.fac.di.SystemServices;
import com.zaldalin.fac.di.UiFactories;
import com.zaldalin.fac.push.PushNotificationsActivity;
import com.zaldalin.fac.settings.ApplicationFlags;
import com.zaldalin.fac.settings.ConfigSettingsLoader;
import com.zaldalin.fac.settings.SettingsManager;
import com.zaldalin.fac.utils.device.DeviceInfo;
import com.zaldalin.fac.utils.device.ScreenUtils;
import com.zaldalin.fac.utils.keyboard.KeyboardUtils;
import com.zaldalin.fac.utils.localstorage.StoredNotificationsDatabase;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.google.android.material.navigation.NavigationView;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.distribute.Distribute;
import com.shaw.wififinder.R;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFUpdateInfo;
import com.velvitia.profilemanager.SdProfileUpdateResponse;
import com.velvitia.profilemanager.profiles.ProfileManagementActivity;

import flavor.BuildFlavor;
import flavor.ConsentManager;
import belnebex.BelneBexDialog;
import app.datasets.DatasetManager;
import d.e.a.errors.callbacks.ConnectionListener;
import d.e.a.errors.callbacks.InstallListener;
import d.e.a.errors.callbacks.UpdateListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Implements the update-choice callback so the check-for-updates dialog can hand the user's
 * decision to onUpdateChoice.
 */
public class SideMenuContainerActivity extends BaseTargetActivity implements CheckForUpdatesDialogFragment.UpdateChoiceCallback, ActivityCompat.OnRequestPermissionsResultCallback
{
    /**
     * Only onNavItemSelected posts to this handler, so clearing all of its callbacks there cancels
     * nothing but an earlier menu selection that has not run yet.
     */
    private final Handler mHandler = new Handler();

    /**
     * These collaborators are set once by the constructor chain. The no-argument constructor,
     * which the platform uses to create activities, takes them from the app's holders and
     * factories.
     */
    private final SettingsManager settings;
    private final ConsentManager features;
    private final BuildFlavor navigator;
    private final ConnectivityBroadcaster connectivityTracker;
    private final DatasetManager hsfLibrary;

    /**
     * The fragment last passed to showFragment, or the one found under the tag "visibleFrag" after
     * a restore. Most callers test it with instanceof FinderFragment before casting.
     */
    private Fragment currentFragment;
    /**
     * Set in onStart and compared in onConfigurationChanged to detect a language change.
     */
    private Locale currentLocale;
    /**
     * Created in onCreate only when the BelneBex feature flag is on. Every later use checks the
     * same flag first, because the field stays null otherwise.
     */
    private BelneBexDialog rateManager;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private View navHeader;
    /**
     * Id of the menu item to show as checked. It is saved under "CurrentSelection" and read back
     * in restoreState.
     */
    private int selectedMenuItemId;
    /**
     * Static, so the value from the most recent onCreate is visible to every instance.
     * hideArMenuItemIfUnavailable reads it.
     */
    private static boolean augmentedRealityAvailable;

    /**
     * hasCheckedForUpdates limits checkForUpdates to one request per activity, and it survives
     * recreation through the saved state. isCheckingForUpdates blocks a second request while one
     * is still waiting for its callback.
     */
    private boolean hasCheckedForUpdates = false;
    private boolean isCheckingForUpdates = false;
    private int notificationCount = 0;
    private int versionCode;
    /**
     * isResumed is true between onResume and onPause. whatsNewPending records a "what's new"
     * request made while not resumed, and onPostResume replays it.
     */
    private boolean isResumed = false;
    private boolean whatsNewPending = false;

    /**
     * While this is false, closeDrawer re-applies the checked menu item before closing.
     */
    private boolean menuSelectionSynced;

    /**
     * Tallies for one full update. pendingUpdates holds identifiers that have reported a status
     * but not finished. downloadCount counts distinct identifiers seen. updatedCount and
     * failedCount count finished outcomes. isUpdatingData blocks a second update from starting.
     */
    private final ArrayList<String> pendingUpdates = new ArrayList<>();
    private int updatedCount = 0;
    private int failedCount = 0;
    private int downloadCount = 0;
    private String progressMessage;
    private boolean isUpdatingData = false;

    /**
     * Holds the unread-count subscription from onCreate; onDestroy clears it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public SideMenuContainerActivity(){
        this(
                SettingsHolder.getSettings(),
                UiFactories.createFeatureFlags(),
                UiFactories.createDefaultUiFactory(),
                SystemServices.createConnectionHelper(),
                SdkHolder.getSdk()
        );
    }

    /**
     * Uses the shared preferences from SettingsHolder; the other dependencies come from the
     * caller.
     */
    public SideMenuContainerActivity(SettingsManager settings, ConsentManager features, BuildFlavor navigator, ConnectivityBroadcaster connectivityTracker, DatasetManager hsfLibrary){
        this(settings, features, navigator, connectivityTracker, hsfLibrary, SettingsHolder.getSharedPreferences());
    }

    /**
     * mSharedPreferences is an inherited field; it is the only base-class state this constructor
     * sets.
     */
    public SideMenuContainerActivity(SettingsManager settings, ConsentManager features, BuildFlavor navigator, ConnectivityBroadcaster connectivityTracker, DatasetManager hsfLibrary, SharedPreferences sharedPreferences){
        this.settings = settings;
        this.features = features;
        this.navigator = navigator;
        this.connectivityTracker = connectivityTracker;
        this.hsfLibrary = hsfLibrary;
        this.mSharedPreferences = sharedPreferences;
    }

    /**
     * Swaps the content frame to the given fragment. A finder that is leaving first gets onReady,
     * keyboard hiding and search collapse. Any exception there is swallowed, so tidying the old
     * finder can never block navigation.
     */
    private void showFragment(Fragment fragment) {
        // if the fragment being requested is already showing, there's nothing to do
        if ((fragment != null) && (currentFragment == fragment)) return;

        FragmentManager fragMan = getSupportFragmentManager();
        FragmentTransaction fragTransaction;
        // On the first call there is nothing to detach, so the transaction only places the new
        // fragment.
        if (currentFragment == null) {
            fragTransaction = fragMan.beginTransaction();
        } else {
            try {
                if (currentFragment instanceof FinderFragment) {
                    ((BaseFragment) currentFragment).onReady();
                    ((FinderFragment) currentFragment).hideKeyboard();
                    ((FinderFragment) currentFragment).collapseSearch();
                }
            } catch (Exception e) {
                // ignored
            }
            fragTransaction = fragMan.beginTransaction();
            // The outgoing fragment is detached in the same transaction that replaces it.
            fragTransaction.detach(currentFragment);
        }
        // The tag "visibleFrag" is what restoreState uses to find the visible fragment again after
        // recreation.
        fragTransaction.replace(R.id.content_frame, fragment, "visibleFrag");
        fragTransaction.attach(fragment);
        fragTransaction.commit();
        // currentFragment is updated at once, although commit only schedules the transaction. Code
        // that runs right after this, such as openAugmentedReality's instanceof check, therefore
        // already sees the new fragment.
        currentFragment = fragment;
        if (fragment != null) {
            // A retained instance is kept by the fragment manager across configuration changes
            // instead of being re-created.
            fragment.setRetainInstance(true);
        }

        //make sure that the correct action bar is shown
        supportInvalidateOptionsMenu();
    }

    /**
     * A single-method callback. The two instances at the end of the class are handed to the
     * "what's new" dialog and to the registration handler.
     */
    public interface CancelListener {
        void onCancel();
    }

    /**
     * The alert is shown in every case. Only a successful run records the last HSF update date and
     * calls onAbort on the analytics tracker.
     */
    private void showUpdateResult(boolean success, String msg){
        showAlertDialog(msg);
        if(success){
            settings.updateLastHsfUpdatedDate(this);
            navigator.getAnalyticsTracker().onAbort();
        }
    }
    /**
     * Shows the update offer only when at least one update exists and no dialog with the same tag
     * is present, so a repeated callback never stacks dialogs. The estimated size is formatted
     * with two decimals in the default locale, for example 3.5 becomes "3.50".
     */
    private void showUpdatesDialog(HSFUpdateInfo info) {
        int updateCount = info.getNumberOfUpdatesAvailable();

        if ((updateCount > 0) && (getSupportFragmentManager().findFragmentByTag("CheckForUpdatesDialogFragment") == null)) {
            DialogFragment fragment = new CheckForUpdatesDialogFragment();
            Bundle args = new Bundle();
            args.putString("arg_upload_size", String.format(Locale.getDefault(), "%.2f", info.getTotalEstimatedDownloadSize()));
            args.putInt("arg_upload_count", updateCount);
            fragment.setArguments(args);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(fragment, "CheckForUpdatesDialogFragment");
            // commitAllowingStateLoss lets the add go through even if the update callback arrives
            // after the activity state was saved, where a plain commit would throw.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Each entry of feature_versions is itself an array resource whose first integer is a
     * feature's version code, with -1 if it is missing. The loop reads every entry and sets the
     * result when any code is at least the previous version. For example, with a previous version
     * of 40 and entries 35 and 41, the result is true. A true result also shows the "what's new"
     * dialog. When the feature is disabled, no resources are read and false is returned.
     */
    private boolean hasNewFeatureVersions(int previousVersionCode) {
        boolean result = false;

        if (features.isWhatsNewEnabled()) {
            TypedArray resArr = getResources().obtainTypedArray(R.array.feature_versions);

            if (resArr.length() > 0) {
                for (int i = 0; i < resArr.length(); i++) {
                    int arrayId = resArr.peekValue(i).resourceId;
                    TypedArray gridItemArr = getResources().obtainTypedArray(arrayId);
                    int versionCode = gridItemArr.getInt(0, -1);
                    // Each inner TypedArray is recycled right after its single read, and the outer
                    // one after the loop.
                    gridItemArr.recycle();

                    if (versionCode >= previousVersionCode) {
                        result = true;
                    }
                }
            }

            resArr.recycle();

            if (result) {
                showWhatsNew();
            }
        }

        return result;
    }

    private void checkMenuSelection() {
        // If no item has this id, the menu's checked state is left as it is.
        MenuItem item = navigationView.getMenu().findItem(selectedMenuItemId);
        if (item != null) item.setChecked(true);
    }

    private void selectFindHotspots() {
        selectedMenuItemId = R.id.find_hotspots;
        checkMenuSelection();
    }

    private void observeMetadataUpdates() {
        // Routes metadata results to showMetadataUpdateRequired, which acts only when both flags
        // are true.
        hsfLibrary.updateMetadataFromBundle((bool1, bool2) -> showMetadataUpdateRequired(bool1, bool2));
    }
    private void clearMetadataListener() {
        // reset the metadata listener
        hsfLibrary.updateMetadata((bool1, bool2) -> {
        });
    }
    /**
     * This only ever hides the item. It is called again from updateSideMenu and after the menu is
     * re-inflated.
     */
    private void hideArMenuItemIfUnavailable() {
        MenuItem menuItem = navigationView.getMenu().findItem(R.id.augmented_reality);
        if (!augmentedRealityAvailable && menuItem != null) {
            menuItem.setVisible(false);
        }
    }

    private void setupNavigation(NavigationView navView) {
        navView.setNavigationItemSelectedListener(item -> onNavItemSelected(item));

        // Marks the checked state as already in sync, so closeDrawer will not re-check the
        // selection.
        menuSelectionSynced = true;

        hideArMenuItemIfUnavailable();
    }

    /**
     * Each tap replaces any selection still pending, so after quick successive taps only the last
     * one runs, 250 ms later. Returning true tells NavigationView to show the tapped item as
     * selected.
     */
    private boolean onNavItemSelected(MenuItem item) {
        // run the selection once the drawer has had time to close
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(() -> handleNavItem(item), 250);
        closeDrawer();
        return true;
    }

    /**
     * Dispatches on the item id; ids not listed here are ignored. Only the finder branch, through
     * showFinder, updates selectedMenuItemId.
     */
    private void handleNavItem(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.find_hotspots) {
            showFinder();
        } else if (itemId == R.id.profiles) {
            openProfiles();
        } else if (itemId == R.id.notifications) {
            openPushNotifications();
        } else if (itemId == R.id.favourites) {
            openFavourites();
        } else if (itemId == R.id.augmented_reality) {
            openAugmentedReality();
        } else if (itemId == R.id.map_key) {
            openMapKey();
        } else if (itemId == R.id.settings) {
            openSettings();
        } else if (itemId == R.id.help) {
            openHelp();
        } else if (itemId == R.id.about) {
            openAbout();
        }
    }

    private void dismissDialogs() {
        // on large screens, close any open dialog fragments
        if (ScreenUtils.isLargeScreen()) {
            DetailsFragment detailsFragment =
                    (DetailsFragment) getSupportFragmentManager().findFragmentByTag("DetailsFragment");
            if (detailsFragment != null) {
                detailsFragment.dismiss();
            }
            MapKeyFragment mapKeyFragment =
                    (MapKeyFragment) getSupportFragmentManager().findFragmentByTag("MapKeyFragment");
            if (mapKeyFragment != null) {
                mapKeyFragment.dismiss();
            }
            MultiHotspotFragment multiHotspotFragment =
                    (MultiHotspotFragment) getSupportFragmentManager().findFragmentByTag("MultiHotspotFragment");
            if (multiHotspotFragment != null) {
                multiHotspotFragment.dismiss();
            }
            MultiLocationsFragment multiLocationFragment =
                    (MultiLocationsFragment) getSupportFragmentManager().findFragmentByTag("MultiLocationsFragment");
            if (multiLocationFragment != null) {
                multiLocationFragment.dismiss();
            }
            HelpContextualFragment ctxHelpFragment =
                    (HelpContextualFragment) getSupportFragmentManager().findFragmentByTag("ContextualHelpFragment");
            if (ctxHelpFragment != null) {
                ctxHelpFragment.dismiss();
            }
            FAQFragment faqFragment = (FAQFragment) getSupportFragmentManager().findFragmentByTag("FAQFragment");
            if (faqFragment != null) {
                faqFragment.dismiss();
            }
        }
    }

    /**
     * Shows the dialog once; a copy already under the tag means nothing is done. Its cancel
     * listener is cancelListener, which stores the current version code and starts the initial
     * search. When the activity is not resumed, only the pending flag is set, and onPostResume
     * shows the dialog later.
     */
    private void showWhatsNew() {
        if ((WhatsNewDialogFragment) getSupportFragmentManager().findFragmentByTag("WhatsNewFragment") == null) {
            WhatsNewDialogFragment fragment = navigator.createWhatsNewDialog();
            fragment.setOnCancelledListener(cancelListener);
            if (isResumed) {
                fragment.show(getSupportFragmentManager(), "WhatsNewFragment");
            } else {
                whatsNewPending = true;
            }
        }
    }

    private void closeDrawer() {
        // menuSelectionSynced is set back to true, so this re-check runs at most once until
        // something clears the flag.
        if (!menuSelectionSynced) {
            checkMenuSelection();
            menuSelectionSynced = true;
        }

        drawerLayout.closeDrawers();
    }

    public boolean isSideMenuOpen() {
        // Both drawer methods act on the navigation view's drawer, which onCreate looks up.
        return drawerLayout.isDrawerOpen(navigationView);
    }

    public void openSideMenu() {
        drawerLayout.openDrawer(navigationView);
    }

    /**
     * Brings the menu's items up to date: the checked item, the AR item and the unread badge.
     */
    public void updateSideMenu() {
        checkMenuSelection();
        hideArMenuItemIfUnavailable();
        refreshNotificationBadge();
    }

    /**
     * The connect screen confirmed this device's authorisation, possibly off the main thread.
     */
    public void onAuthorisationConfirmed() {
        // Hops to the UI thread because updateSideMenu changes menu items and their action views.
        runOnUiThread(this::updateSideMenu);
    }

    /**
     * The user closed the product failure dialog of the connect screen.
     */
    public void onProductFailureDialogResult() {
        updateSideMenu();
    }

    public void showBelneBex() {
        if (UiFactories.createFeatureFlags().isBelneBexEnabled()) {
            // Guarded by the same flag that decides whether onCreate built rateManager.
            rateManager.checkAndShowPrompt();
        }
    }
    /**
     * The order matters: drawer first, then search, refine, keyboard, then minimize, and finally
     * fall back to the finder. Only a finder with nothing left to close returns false, so
     * onKeyDown passes that back press to the default handling, which closes the app.
     */
    public boolean handleBackPressed() {
        // close the sidemenu first, if it's open
        if (drawerLayout.isDrawerOpen(navigationView)) {
            closeDrawer();

            return true;
        }

        if (currentFragment instanceof FinderFragment) {
            // close the search first, if open
            if (((FinderFragment) currentFragment).collapseSearch()) return true;
            // A finder that allows refining consumes the press here, so the steps below do not
            // run.
            if (((FinderFragment) currentFragment).allowsRefine()) return true;
            // hide the keyboard
            if (((FinderFragment) currentFragment).hideKeyboard()) return true;

            // if apps aren't allowed to close but only minimize, minimize the app now
            if (!((FinderFragment) currentFragment).switchToMapTabIfNeeded()) {
                if (features.isMinimizeOnBack()) {
                    moveTaskToBack(true);
                    return true;
                }
                // otherwise the app closes
                return false;
            }
        }

        // otherwise show the finder
        showFinder();

        return true;
    }

    /**
     * Sends at most one request. Once hasCheckedForUpdates is set, even a failed request is not
     * retried until that flag is lost. Both callbacks clear isCheckingForUpdates, so a second
     * request is only blocked while one is still waiting for its answer.
     */
    public void checkForUpdates() {
        if ((hasCheckedForUpdates) || (isCheckingForUpdates)) { return; }
        hasCheckedForUpdates = true;
        isCheckingForUpdates = true;

        hsfLibrary.getUpdateInfo(new UpdateListener() {
            @Override
            public void onError(int errorCode, String information) {
                isCheckingForUpdates = false;
            }

            @Override
            public void onUpdateInfo(HSFUpdateInfo hsfUpdateInfo) {
                showUpdatesDialog(hsfUpdateInfo);
                isCheckingForUpdates = false;
            }
        });
    }

    /**
     * Starts the app update check through the library; both listener callbacks ignore their
     * results.
     */
    private void startDataCheck() {
        hsfLibrary.checkForAppUpdate(new ConnectionListener() {
            @Override
            public void onError(int errorCode, String information) { }
            @Override
            public void onConnectionChanged(boolean connected) { }
        });
    }

    /**
     * Returns false without doing anything while keepScreenOn is set, which restoreState does when
     * both login extras are present. Otherwise it compares the installed version code with the
     * stored one. For example, installed 42 against stored 40: if a feature entry is 40 or higher,
     * the dialog is shown and true is returned, and the code is stored only when the dialog is
     * cancelled. If no entry qualifies, 42 is stored now. Any upgrade is reported to analytics and
     * starts observing metadata.
     */
    public boolean handleVersionUpgrade() {
        if (MapViewState.getInstance().isKeepScreenOn()) {
            return false;
        }
        boolean back = false;
        int previousVersionCode = ApplicationFlags.getVersionCode(this);
        if (versionCode > previousVersionCode) {
            if (hasNewFeatureVersions(previousVersionCode)) {
                back = true;
            } else {
                ApplicationFlags.setVersionCode(this, versionCode);
            }

            // record this app version updated with anonymous reporting
            mAnalyticsManager.trackAppUpdated();

            // subscribe to metadata updates in case one happens
            observeMetadataUpdates();
        } else {
            // previous version is already the current version so don't observe anymore metadata messages
            clearMetadataListener();
        }

        // begin checking for an app update
        startDataCheck();

        return back;
    }
    /**
     * Returns true only when onPostResume has flagged a needed registration and the navigator
     * supplies a handler. Cancelling that handler runs clearFinderListener, which clears the flag.
     */
    public boolean showPendingAction() {
        if (MapViewState.getInstance().isShowHotspots()) {
            RegistrationHandler regHandler = navigator.createRegistrationHandler(this);
            if (regHandler != null) {
                regHandler.setCancelListener(clearFinderListener);

                return true;
            }
        }

        return false;
    }
    public void showAnonymousUsageDialog() {
        // only show anonymous usage dialog if it isn't already showing
        if (((AnonymousUsageDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("AnonymousUsageDialogFragment")) == null) {
            DialogFragment fragment = new AnonymousUsageDialogFragment();
            // Not cancelable, so the dialog can only be left through its own buttons.
            fragment.setCancelable(false);
            fragment.show(getSupportFragmentManager(), "AnonymousUsageDialogFragment");
        }
    }

    public void openAbout() {
        startActivity(new Intent(this, AboutActivity.class));
    }

    /**
     * With all permissions granted, it resets the sort order to 0, shows the finder and starts the
     * AR view 100 ms later, after this call has returned. Without them, it asks for the
     * permissions, and a grant runs this method again.
     */
    public void openAugmentedReality() {
        if (mPermissionsManager.hasAllPermissions()) {
            MapViewState.getInstance().setSortOrder(0);
            showFinder();

            if (currentFragment instanceof FinderFragment) {
                new Handler().postDelayed(this::startArView, 100);
            }
        } else {
            checkAndGetARPermissions((permitted, changed) -> onArPermissionResult(permitted, changed));
        }
    }

    /**
     * The cast relies on the instanceof check made before this was posted.
     */
    private void startArView() {
        ((FinderFragment) currentFragment).startAugmentedReality();
    }

    /**
     * On a grant, this method is re-entered through a posted message, so it runs after the
     * permission callback returns. A denial that changed the permission state explains the denial
     * in a dialog; any other result does nothing.
     */
    private void onArPermissionResult(boolean permitted, boolean changed) {
        if (permitted) {
            new Handler().post(this::openAugmentedReality);
        } else if (changed) {
            showSuppressedPermissionDialog(getString(R.string.permissions_ar_title), getString(R.string.permissions_ar_message));
        }
    }

    public void openFavourites() {
        // Both screen sizes end in FavouritesActivity; large screens reach it through
        // openFavouritesScreen.
        if (ScreenUtils.isLargeScreen()) {
            openFavouritesScreen();
        } else {
            startActivity(new Intent(this, FavouritesActivity.class));
        }
    }

    public void openFavouritesScreen() {
        startActivity(new Intent(this, FavouritesActivity.class));
    }

    /**
     * Checks the finder menu item, clears the static recentlyRequestedAllPermissions flag and asks
     * the navigator for a finder fragment. showFragment does nothing if that is the instance
     * already showing.
     */
    public void showFinder() {
        selectFindHotspots();

        if (BaseActivity.recentlyRequestedAllPermissions) {
            BaseActivity.recentlyRequestedAllPermissions = false;
        }

        showFragment(navigator.createFinderFragment());
    }

    public void checkProfileConflict() {
        // Hands off to the navigator only while the feature is on and the settings do not yet mark
        // the conflict as handled.
        if (features.isProfileConflictEnabled() && !settings.isProfileConflictHandled()) {
            navigator.handleContextEvent(this);
        }
    }

    /**
     * Conflicts turn the drawer indicator red only while conflict notifications are on; errors
     * always do. The badge ignores that setting. For example, with conflicts, notifications off
     * and no errors, the indicator is reset but the badge is still shown.
     */
    public void updateProfileStatus() {
        if (features.isProfilesEnabled()) {
            if ((mProfileResponseManager.hasConflicts() && mProfileNotificationManager.isNotifyingConflicts()) || mProfileResponseManager.hasErrors()) {
                navigator.createFinderFragment().showDrawerError(R.color.red_cherry);
            } else {
                navigator.createFinderFragment().resetDrawerIndicator();
            }

            updateProfileBadge();
        }
    }

    private void updateProfileBadge() {
        MenuItem menuItem = navigationView.getMenu().findItem(R.id.profiles);
        if (features.isProfilesEnabled() && (menuItem != null)) {
            // The badge view lives in the menu item's action view and is shown when there are any
            // conflicts or errors.
            View badge = menuItem.getActionView().findViewById(R.id.profile_error_badge);
            if (badge != null) {
                badge.setVisibility((mProfileResponseManager.hasConflicts() || mProfileResponseManager.hasErrors()) ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void openProfiles() {
        // The stored profile response is cleared before the management screen opens.
        mProfileResponseManager.clearResponse();
        startActivity(new Intent(this, ProfileManagementActivity.class));
    }

    public void openHelp() {
        if (ScreenUtils.isLargeScreen()) {
            if (getSupportFragmentManager().findFragmentByTag("ContextualHelpFragment") == null) {
                HelpContextualFragment fragment = navigator.createContextualHelp();
                // Cancelling the help dialog hides the keyboard 150 ms later, through
                // scheduleFinderReset.
                fragment.setOnCancelledListener(() -> scheduleFinderReset());
                fragment.show(getSupportFragmentManager(), "ContextualHelpFragment");
            }
        } else {
            startActivity(new Intent(this, HelpContextualActivity.class));
        }
    }

    public void openMapKey() {
        if (ScreenUtils.isLargeScreen()) {
            if (getSupportFragmentManager().findFragmentByTag("MapKeyFragment") == null) {
                new MapKeyFragment().show(getSupportFragmentManager(), "MapKeyFragment");
            }
        } else {
            startActivity(new Intent(this, MapKeyActivity.class));
        }
    }

    public void openSettings() {
        startActivity(new Intent(this, navigator.getSettingsActivity()));
    }

    private void openPushNotifications() {
        startActivity(new Intent(this, PushNotificationsActivity.class));
    }

    /**
     * Redraws the badge from the cached notificationCount without querying anything. The database
     * subscription and updateNotificationBadge keep that count current.
     */
    public void refreshNotifications() {
        // do a local refresh (counter) of the number of notifications
        refreshNotificationBadge();
    }

    private void runSearchLater(String term) {
        // The search runs 50 ms later; applySearchTerm ignores a null term and does nothing unless
        // the finder is showing.
        new Handler().postDelayed(() -> applySearchTerm(term), 50);
    }

    private void handleSearchIntent(Intent intent) {
        // Only ACTION_SEARCH intents are handled; the query is read from SearchManager.QUERY once
        // the 50 ms delay has passed.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            new Handler().postDelayed(() -> applySearchExtra(intent), 50);
        }
    }

    private void applySearchTerm(String term) {
        if (term == null) return;

        // The same two finder calls as in applySearchExtra: store the string, then search for it.
        if (isFinderShowing()) {
            ((FinderFragment) currentFragment).setCurrentSearchString(term);
            ((FinderFragment) currentFragment).searchLocationText(term);
        }
    }

    private void applySearchExtra(Intent intent) {
        // check if search was sent from search bar
        String term = intent.getStringExtra(SearchManager.QUERY);
        if (term == null) return;

        if (isFinderShowing()) {
            ((FinderFragment) currentFragment).setCurrentSearchString(term);
            ((FinderFragment) currentFragment).searchLocationText(term);
        }
    }

    /**
     * Sets up push, and keeps the screen on when both customer extras are non-blank, which later
     * makes handleVersionUpgrade return early. A fresh start shows the finder. A restore reads
     * back the selected item and the fragment tagged "visibleFrag". Only a restored finder is
     * shown again through showFinder, which re-checks its menu item. Any other fragment stays as
     * the fragment manager restored it.
     */
    private void restoreState(Bundle savedState) {
        if (features.isPushEnabled()) {
            navigator.initializeContext(this);
        }

        // see if any login values were passed through intent
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String username = extras.getString("customer_username");
            String userHash = extras.getString("customer_userhash");

            if (!StringUtils.isBlank(username) && !StringUtils.isBlank(userHash)) {
                MapViewState.getInstance().setKeepScreenOn(true);
            }
        }

        if (savedState == null) {
            showFinder();
        } else {
            // getInt returns 0 if the key is missing, and checkMenuSelection then finds no item.
            selectedMenuItemId = savedState.getInt("CurrentSelection");
            currentFragment = getSupportFragmentManager().findFragmentByTag("visibleFrag");

            if (currentFragment instanceof FinderFragment) {
                showFinder();
            }

            supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void updateConnectionStatus(boolean isActiveChange) {
        super.updateConnectionStatus(isActiveChange);

        // check for updates, if user connects
        if (isActiveChange) checkForUpdates();
    }

    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        super.onConfigurationChanged((newConfig));

        // check if language has changed, and refresh the views if so
        Locale newLocale = DeviceInfo.getAppLocale(getResources().getConfiguration());
        // Only a real locale change refreshes the views; other configuration changes pass through
        // to the superclass alone.
        if (!newLocale.equals(currentLocale)) {
            currentLocale = newLocale;

            // refresh localized finder tabs and hotspots
            if (currentFragment instanceof FinderFragment) {
                ((FinderFragment) currentFragment).restoreLayout();
            }

            // refresh localized menuitems
            if (navigationView != null) {
                // Clearing and re-inflating loads the menu titles in the new language. Changes
                // made to the old items, such as the hidden AR item or the checked state, are lost
                // along with them.
                navigationView.getMenu().clear();
                navigationView.inflateMenu(R.menu.side_menu);

                // reattach the listener and hide unavailable items again
                setupNavigation(navigationView);
            }

            // close all open dialogs, so the language change is obvious
            dismissDialogs();
        }
    }

    @Override
    public void onUpdateChoice(boolean doUpdate) {

        // A decline, or a tap while an update is running, starts nothing; only the analytics call
        // records the choice.
        if((doUpdate) && (!isUpdatingData)){
            isUpdatingData = true;

            progressMessage = getString(R.string.performing_updates);
            // progressMessage is kept in a field because each install status callback replaces it
            // and redraws the progress dialog.
            showIndeterminateProgress(progressMessage);

            // reset collected update data
            pendingUpdates.clear();
            downloadCount = 0;
            failedCount = 0;
            updatedCount = 0;

            // start updates
            hsfLibrary.performFullUpdate(new InstallListener() {
                @Override
                public void onInstallStatus(com.velvitia.hsflibrary.PrivateClasses.OnlineServices.UpdateManager.UpdateListener.Stage stage, String identifier) {
                    // Repeated stage reports for the same identifier are counted once, so
                    // downloadCount is the number of distinct items.
                    if (!pendingUpdates.contains(identifier)) {
                        pendingUpdates.add(identifier);
                        downloadCount++;
                    }

                    // attempts+1 to start numbering from 1 instead of 0
                    int displayCount = updatedCount + failedCount + 1;

                    // save progress message to display/update when installer gives progress
                    switch (stage) {
                        case DOWNLOADING:
                            // With three items seen, one updated and none failed, the message
                            // reads as item 2 of 3.
                            progressMessage = getString(R.string.downloading_updates, displayCount,
                                    downloadCount);
                            break;
                        case INSTALLING:
                            progressMessage = getString(R.string.unpacking_updates, displayCount,
                                    downloadCount);
                            break;
                        case REQUESTING:
                            progressMessage = getString(R.string.requesting_updates, displayCount,
                                    downloadCount);
                            break;
                        // Other stages keep the previous message, which is shown again unchanged.
                        default:
                            break;
                    }
                    updateProgressDialog(progressMessage);
                }

                @Override
                public void onInstallProgress(float progress, String identifier) { }

                @Override
                public void onInstallFinished(boolean success, String identifier, String message) {

                    // record success or fail
                    if (success) {
                        updatedCount++;
                    } else {
                        failedCount++;
                    }

                    // remove this identifier from pending
                    pendingUpdates.remove(identifier);

                    // if all pending updates are finished, show the result
                    int pendingCount = pendingUpdates.size();
                    // The result is decided once the pending list is empty. If any item was seen,
                    // no failures means success, and one or more failures means the failure
                    // message, with no date saved. If nothing was seen, only failures produce an
                    // alert. In every case the progress state is reset.
                    if (pendingCount == 0) {
                        if (downloadCount > 0) {
                            if (failedCount == 0) {
                                showUpdateResult(true, getString(R.string.updates_successfully_finished));
                            } else {
                                showUpdateResult(false, getString(R.string.updates_failed_to_download));
                            }
                        } else {
                            if (failedCount > 0) {
                                showUpdateResult(false, getString(R.string.updates_failed_to_download));
                            }
                        }

                        progressMessage = null;
                        isUpdatingData = false;
                    }
                }

                @Override
                public void onError(int errorCode, String information) {
                    // Code 20 shows the "already in progress" message, 15 the "offline datasets
                    // not installed" message and 3 the "no internet" message. Any other code shows
                    // no alert but still ends the update.
                    switch (errorCode) {
                        case 20:
                            showUpdateResult(false, getString(R.string.error_message_updates_already_in_progress));
                            break;
                        case 15:
                            showUpdateResult(false, getString(R.string.error_message_offline_datasets_not_installed));
                            break;
                        case 3:
                            showUpdateResult(false, getString(R.string.error_message_data_update_no_internet_connection));
                            break;
                    }

                    progressMessage = null;
                    isUpdatingData = false;
                }
            });

            // record usage
            mAnalyticsManager.trackDataUpdate(true);

        } else {
            // record usage
            mAnalyticsManager.trackDataUpdate(false);
        }
    }

    private void showMetadataUpdateRequired(boolean newVersionMetadata, boolean isLatestMetadata) {
        // Acts only when the metadata is both a new version and the latest; it then tells the user
        // and refreshes the finder's refine options.
        if (newVersionMetadata && isLatestMetadata) {
            showAlertDialog(getString(R.string.metadata_update_required_message));

            // refresh the refine options list, since they should have changed when metadata updated
            navigator.createFinderFragment().refreshRefineOptions();
        }
    }

    public boolean isFinderShowing() {
        return currentFragment instanceof FinderFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_side_menu_container);
        // AR support is checked before setupNavigation, because hiding the AR menu item reads this
        // static flag.
        augmentedRealityAvailable = ARSupportChecker.isArSupported(getApplicationContext());

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) { }

            @Override
            public void onDrawerOpened(View drawerView) {
                drawerView.bringToFront();
                if (currentFragment instanceof FinderFragment) {
                    ((FinderFragment) currentFragment).hideKeyboard();
                    ((FinderFragment) currentFragment).collapseSearch();
                }
                if (features.isProfilesEnabled() && !mProfileResponseManager.hasErrors()) {
                    navigator.createFinderFragment().resetDrawerIndicator();
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) { }

            @Override
            public void onDrawerStateChanged(int newState) { }
        });

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
            navHeader = navigationView.inflateHeaderView(R.layout.nav_header);
            if (navHeader != null) {
                // keep the app info below the status bar
                ViewCompat.setOnApplyWindowInsetsListener(navHeader, (v, insets) -> {
                    ((ViewGroup.MarginLayoutParams) v.findViewById(R.id.appinfo).getLayoutParams()).topMargin = insets.getSystemWindowInsetTop();
                    return insets;
                });
            }
            setupNavigation(navigationView);
        }

        // Runs after the navigation view is set up, because showFinder checks a menu item on it.
        restoreState(savedInstanceState);

        // The crash and distribution SDK is started only if it is not configured yet, so a
        // recreated activity does not start it twice.
        if (!com.microsoft.appcenter.AppCenter.isConfigured()) {
            com.microsoft.appcenter.AppCenter.start(getApplication(), features.getAppCenterSecret(), Crashes.class, Distribute.class);
        }

        if (UiFactories.createFeatureFlags().isBelneBexEnabled()) {
            // Counts this launch toward the rating prompt, which showBelneBex may show later.
            rateManager = new BelneBexDialog(this, 1, 10, 10);
            rateManager.countLaunch();
        }

        if (features.shouldLoadConfigSettings()) {
            new ConfigSettingsLoader(this).fetchSettings();
        }

        try {
            // If the package cannot be found, -1 is used instead. A stored code of -1 or more then
            // never counts as an upgrade in handleVersionUpgrade.
            versionCode = (int) PackageInfoCompat.getLongVersionCode(getPackageManager().getPackageInfo(getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e("Error retrieving version code - please investigate!");
            versionCode = -1;
        }

        if (features.isNotificationDatabaseEnabled() && features.isNotificationInboxEnabled()) {
            // keep the notification counter in sync with the stored notifications
            Disposable subscription = StoredNotificationsDatabase.getInstance(getApplicationContext()).getNotificationDao().observeUnreadCount()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(count -> updateNotificationBadge((int) count));
            // The subscription is disposed in onDestroy.
            disposables.add(subscription);
        }
    }

    /**
     * Handles the one-time intent action after resume. It closes stale dialogs, opens the push
     * inbox or profiles as the action asks, passes the action to the flavor if that is enabled,
     * updates the registration flag and shows a deferred "what's new" dialog.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        // handle any event from the intent (currently repeat requests from notifications)
        String actionValue = getIntent().getAction();

        // ensure the action is used only once
        getIntent().setAction("");

        // close open dialogs unless permissions are being requested
        if (!mPermissionsManager.hasPendingPermissions()) {
            dismissDialogs();
        }

        // check if an action (from notification) should be run
        if (!StringUtils.isBlank(actionValue)) {
            if ("actionShowPushNotificationInbox".equalsIgnoreCase(actionValue)) {
                if (features.isPushEnabled()) {
                    openPushNotifications();
                }
            } else if (("com.velvitia.notification_profile_conflict_manage".equalsIgnoreCase(actionValue)) ||
                    ("com.velvitia.notification_wifi_control_manage".equalsIgnoreCase(actionValue))) {
                if (features.isProfilesEnabled()) {
                    // Profiles open only if the stored response still has conflicts or errors.
                    if ((mProfileResponseManager.hasConflicts()) || (mProfileResponseManager.hasErrors())) {
                        openProfiles();
                    }
                }
            }

            dismissDialogs();

            if (features.handlesFlavorActions()) {
                navigator.handleFlavorAction(this, actionValue);
            }

        }

        // update the pending registration state
        RegistrationHandler regHandler = navigator.createRegistrationHandler(this);
        // Feeds showPendingAction: the showHotspots flag mirrors whether registration is still
        // needed.
        if (regHandler != null) {
            MapViewState.getInstance().setShowHotspots(regHandler.needsRegistration());
        }

        // if a flag is set, show the whatsnew dialog
        if (whatsNewPending) {
            // The flag is cleared before the call; showWhatsNew sets it again if the activity is
            // somehow not resumed.
            whatsNewPending = false;
            showWhatsNew();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set first, so a "what's new" request made during the rest of the resume can be shown at
        // once.
        isResumed = true;

        ScreenUtils.lockPortrait(this);

        // first, make sure the right screen info
        supportInvalidateOptionsMenu();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // if a registration result occurred, show it
            String result = extras.getString("customer_registration_result");
            // The extra is removed before use, so the result dialog appears once per result.
            getIntent().removeExtra("customer_registration_result");
            if (result != null && !result.isEmpty()) {
                RegistrationHandler regHandler = navigator.createRegistrationHandler(this);
                if (regHandler != null) {
                    regHandler.showResultDialog(result);
                }
            }
        }

        // broadcast the connected state
        connectivityTracker.broadcast(InternalConnectionEvent.hsfInternalConnection);

        if (currentFragment instanceof FinderFragment) {
            // Hides the keyboard 200 ms after resuming onto the finder.
            new Handler().postDelayed(this::resetFinderView, 200);
        }

        // make sure the notification count is up to date
        refreshNotifications();

        // update profile messaging if profiles are supported and user is linked
        if (features.isProfilesEnabled() && mOAuthManager.isLinked()) {
            // Profile messaging is refreshed only when the account link exists as well as the
            // feature flag.
            updateProfileStatus();
        }
    }

    private void refreshNotificationBadge() {
        updateNotificationBadge(notificationCount);
    }

    /**
     * The count is stored even when the item is hidden, so later refreshes use it. For example, 7
     * shows "7", 150 shows an ellipsis character, and 0 hides the counter layout. Without push and
     * inbox both enabled, the whole menu item is hidden.
     */
    private void updateNotificationBadge(int numberOfNotifications) {
        notificationCount = numberOfNotifications;

        MenuItem menuItem = navigationView.getMenu().findItem(R.id.notifications);
        if (features.isPushEnabled() && (features.isNotificationInboxEnabled())) {
            if (menuItem != null) {
                menuItem.setVisible(true);

                View notificationLayout = menuItem.getActionView().findViewById(R.id.notification_count_layout);
                TextView notificationCounter = menuItem.getActionView().findViewById(R.id.notification_count);

                // is there anything to show in the counter?
                if (notificationCount > 0) {
                    notificationLayout.setVisibility(View.VISIBLE);
                    notificationCounter.setText((notificationCount > 99) ?
                            String.format(Locale.getDefault(), "%s", "\u2026") : String.format(Locale.getDefault(), "%d", notificationCount));
                } else {
                    notificationLayout.setVisibility(View.GONE);
                }
            }
        } else {
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Makes later showWhatsNew calls set the pending flag instead of showing the dialog.
        isResumed = false;
    }

    @Override
    protected void onDestroy() {
        // Shared finder and map state is reset only when the activity is really finishing, not
        // when it is recreated for a configuration change.
        if (isFinishing()) {
            navigator.clearFinderState();

            // clear the list of finderResults
            HotspotFinderState.getInstance().applyResults(null, this);

            // reset the mapviewstate
            MapViewState.reset();
        }

        if (disposables != null) {
            // Clearing disposes the unread-count subscription, so no badge update reaches a
            // destroyed activity.
            disposables.clear();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press that handleBackPressed does not consume, such as on a finder with nothing
        // left to close, goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && handleBackPressed()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onStart, onResume and onPostResume read the extras and
        // action of the new intent.
        setIntent(intent);
        handleSearchIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // the home button opens the side menu
        if (item.getItemId() == android.R.id.home) {
            KeyboardUtils.hideKeyboard(this);
            // The keyboard is hidden before the drawer opens from the start edge.
            drawerLayout.openDrawer(Gravity.START);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("CurrentSelection", selectedMenuItemId);
        outState.putBoolean("HasCheckedForUpdates", hasCheckedForUpdates);
        // Written only under the flag because rateManager exists only then; onRestoreInstanceState
        // reads it under the same flag.
        if (UiFactories.createFeatureFlags().isBelneBexEnabled()) {
            outState.putBoolean("isShowingRate", rateManager.isShowing());
        }
        outState.putBoolean("isShowingConnect", isShowingConnect);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NotNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring this flag keeps a recreated activity from checking for updates again.
        hasCheckedForUpdates = savedInstanceState.getBoolean("HasCheckedForUpdates", false);
        if (UiFactories.createFeatureFlags().isBelneBexEnabled()) {
            // This runs after onCreate has built rateManager, so the prompt can be shown again if
            // it was showing when the state was saved.
            if (savedInstanceState.getBoolean("isShowingRate")) {
                rateManager.showPrompt();
            }
        }
    }

    private void scheduleFinderReset() {
        // Runs 150 ms later; used when the contextual help dialog is cancelled.
        new Handler().postDelayed(this::resetFinderUi, 150);
    }

    private void resetFinderUi() {
        KeyboardUtils.hideKeyboard(this);
    }

    private void resetFinderView() {
        // hide the keyboard explicitly, in case a dialog was open and a keyboard is showing now
        KeyboardUtils.hideKeyboard(this);
    }

    /**
     * Closing the "what's new" dialog completes the upgrade handling: handleVersionUpgrade left
     * the new version code unstored, and this stores it, then starts the finder's initial search.
     */
    CancelListener cancelListener = new CancelListener() {
        @Override
        public void onCancel() {
            // mark the latest version code as the version processed
            ApplicationFlags.setVersionCode(SideMenuContainerActivity.this, versionCode);

            // if the finder fragment exists, start the search now
            if (currentFragment instanceof FinderFragment) {
                ((FinderFragment) currentFragment).startInitialSearch(SideMenuContainerActivity.this);
            }
        }
    };

    /**
     * Given to the registration handler by showPendingAction; cancelling registration clears the
     * pending flag.
     */
    CancelListener clearFinderListener = () -> cancelPendingAction();

    private void cancelPendingAction() {
        // clear the pending action property
        MapViewState.getInstance().setShowHotspots(false);

        // The finder is told to refresh its hotspots once the flag changes.
        if (currentFragment instanceof FinderFragment) {
            ((FinderFragment) currentFragment).onHotspotsChanged();
        }
    }

    /**
     * Written to the saved state in onSaveInstanceState.
     */
    boolean isShowingConnect = false;

    @Override
    public void alertUserOfPush(int pushCode, String pushMessage) {
        // After the base class alerts the user, the badge is redrawn from the cached count.
        super.alertUserOfPush(pushCode, pushMessage);

        // update the local cache of user notifications count
        refreshNotifications();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // warn if the offline data needs to be reinstalled
        if (hsfLibrary == null) {
            Timber.e("Unable to access HSF library");
        } else {
            // If the library reports that a full update is required, the user is told the offline
            // data must be reinstalled.
            if (hsfLibrary.isFullUpdateRequired()) {
                showAlertDialog(getString(R.string.data_state_is_corrupt_must_re_install_data_));
            }
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String term = extras.getString("SearchTerm");
            // The term is removed from the intent before the search runs, so it is used once. A
            // non-empty term also turns on the user-location display.
            getIntent().removeExtra("SearchTerm");
            if ((term != null) && !term.isEmpty()) {
                MapViewState.getInstance().setShowUserLocation(true);
                runSearchLater(term);
            }
        }

        // Records the locale as the baseline that onConfigurationChanged compares against.
        currentLocale = DeviceInfo.getAppLocale(getResources().getConfiguration());
    }

    @Override
    protected void processBackgroundPolicyUpdate() {
        super.processBackgroundPolicyUpdate();

        // Profile status is refreshed after each background policy update and each profile update
        // response.
        updateProfileStatus();
    }

    @Override
    public void onProfileUpdateResponse(SdProfileUpdateResponse response) {
        super.onProfileUpdateResponse(response);

        updateProfileStatus();
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Only when the request code and the response code are both 999 does the finder resume its
        // saved location; the cast expects the finder to be the current fragment.
        if (requestCode == 999) {
            if (responseCode == 999) {
                ((FinderFragment) currentFragment).resumeSavedLocation();
            }
        }
    }
}
