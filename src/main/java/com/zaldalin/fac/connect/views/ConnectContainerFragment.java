/*
 * Switches one container frame between a registration child and a connect child, choosing by
 * RegistrationManager.isRegistered(). Network selection and device management open as child
 * dialogs when the platform reports a connection, or as separate activities started for a result
 * when it does not. Many methods share the flags resumed, networkSelectionPending,
 * deviceLimitAccepted and upgrading. Much of the UI work returns early unless onResume has set
 * resumed and onPause has not yet cleared it. onResume posts the choice of child after a short
 * delay, and after recreation it only finds existing children by tag. A WISPR entitlement check in
 * onResume can open an upgrade dialog, whose progress upgradeListener reports on the overlay
 * through showProgress and hideProgress.
 */
package com.zaldalin.fac.connect.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldalin.connectionassist.ConnectionAssist;
import com.zaldalin.fac.BaseActivity;
import com.zaldalin.fac.BaseFragment;
import com.zaldalin.fac.SideMenuContainerActivity;
import com.zaldalin.fac.SideMenuContainerActivity.CancelListener;
import com.zaldalin.fac.providers.AppConfigProvider;
import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.providers.AppDataStore;
import com.zaldalin.fac.providers.AppPreferences;
import com.zaldalin.fac.providers.ConnectionAssistProvider;
import com.zaldalin.fac.providers.ServiceLocator;
import com.zaldalin.fac.connect.DeviceUnregistration;
import com.zaldalin.fac.connect.LCCDeviceManagementActivity;
import com.zaldalin.fac.connect.LCCNetworkSelectionActivity;
import com.zaldalin.fac.connect.NetworkSelectionCallback;
import com.zaldalin.fac.connect.UpgradeListener;
import com.zaldalin.fac.entitlement.EntitlementManager;
import com.zaldalin.fac.entitlement.EntitlementRunnable;
import com.zaldalin.fac.entitlement.EntitlementType;
import com.zaldalin.fac.help.FaqLauncher;
import com.zaldalin.fac.registration.RegistrationListener;
import com.zaldalin.fac.registration.RegistrationManager;
import com.zaldalin.fac.registration.RegistrationFlow;
import com.zaldalin.fac.registration.RegistrationManager;
import com.zaldalin.fac.settings.AppSettings;
import com.zaldalin.fac.di.PlatformHelperHolder;
import com.zaldalin.fac.utils.device.ScreenUtils;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.zaldalin.thirdparty.progresswheel.ProgressWheel;
import com.shaw.wififinder.R;
import timber.log.Timber;

import java.lang.reflect.Field;

/**
 * Container fragment that contains one of the fragments
 * used for the connect process
 *
 * Children
 *  Registration, connect, network selection and device management
 */
@SuppressLint({ "NewApi", "RtlHardcoded" })
public class ConnectContainerFragment extends BaseFragment implements OnKeyListener, RegistrationListener {

    //progress wheel
    ProgressWheel progressWheel;
    // Overlay that onCreateView makes clickable so it swallows touches while visible. showProgress
    // shows it and both hideProgress and onPause hide it.
    RelativeLayout progressFrame;

    private ConnectionAssist connectionAssist;
    // Holds the attached activity, cast in onAttach, and is cleared in onDetach.
    // notifyUnregisterListener skips the call while it is null.
    private DeviceUnregistration.OnUnregisterDeviceListener unregisterListener;

    // Application context taken in the constructor. onUpgradeCompleted uses it rather than
    // getActivity() to read the completion string.
    Context context;

    FrameLayout connectFrame;

    // References to the child fragments. showRegistration, showRegistrationFragment,
    // dismissDeviceManagement and onDestroyView reset them to null, so the next show or onResume
    // builds fresh instances.
    LCCNetworkSelectionFragment networkSelectionFragment;
    LCCDeviceManagementUsernamePasswordFragment deviceManagementFragment;
    LCCRegistrationFragment registrationFragment;
    LCCConnectFragment connectFragment;

    /** flag if this fragment is currently resumed */
    boolean resumed = false;

    /** flag to indicate if this fragment has been resumed once */
    public boolean hasResumed = false;

    /** flag for a pending network selection prompt */
    boolean networkSelectionPending = false;

    /** flag to keep track of device limit answers */
    boolean deviceLimitAccepted = false;

    /** flag used to detect a double back key event */
    boolean backKeyPressed = false;

    //fields to keep until subfragment is ready
    private String username = null;
    // Kept from showMaxDevicesDialog and passed as arguments or intent extras to device
    // management. Unlike username and userHash, no path here clears it.
    private String password = null;
    private String userHash = null;

    // Cached in startUpgrade so onRegistrationRequired can start the registration flow with the
    // activity that began the upgrade.
    BaseActivity baseActivity;

    // True from startUpgrade until a listener callback ends the upgrade. While it is set,
    // handleBack consumes back presses and showUpgradeDialog does nothing.
    private boolean upgrading = false;

    AlertDialog upgradeDialog;
    AppSettings settings;
    private EntitlementManager entitlementManager;

    // Final and supplied only by a constructor. startUpgrade uses it, while registration state is
    // read through the static RegistrationManager.isRegistered() instead.
    private final RegistrationManager registrationManager;

    // No-argument constructor that the framework needs to recreate the fragment. It pulls every
    // dependency from the global providers.
    public ConnectContainerFragment() {
        this(AppPreferences.getSettings(),
                ConnectionAssistProvider.getConnectionAssist(),
                ServiceLocator.getRegistrationManager());
    }

    @SuppressLint("ValidFragment")
    public ConnectContainerFragment(final AppSettings settings, final ConnectionAssist connectionAssist,
                                    final RegistrationManager registrationManager) {
        // Fills in the entitlement manager from AppDataStore and delegates to the full
        // constructor.
        this(settings, connectionAssist, registrationManager, AppDataStore.getEntitlementManager());
    }

    @SuppressLint("ValidFragment")
    public ConnectContainerFragment(final AppSettings settings, final ConnectionAssist connectionAssist, final RegistrationManager registrationManager,
                                    final EntitlementManager entitlementManager) {
        this.settings = settings;
        this.connectionAssist = connectionAssist;
        this.registrationManager = registrationManager;
        this.entitlementManager = entitlementManager;
        // Only fields are set here. Views are created later in onCreateView and the activity link
        // is made in onAttach.
        context = AppContext.getAppContext();
    }
    
    /**
     * Checks if a wispr entitlement check is necessary
     */
    private void checkWisprEntitlement() {
        // The entitlement check runs only when the WISPR check setting is enabled. The runnable
        // handed to check shows the upgrade dialog when the manager runs it.
        if (settings.isWisprCheckEnabled()) {
            entitlementManager.check(null, new EntitlementRunnable(true) {

                @Override
                public void run() {
                    showUpgradeDialog();
                }
            }, EntitlementType.WISPR);
        }
    }

    /**
     * Displays an upgrade dialog
     */
    private void showUpgradeDialog() {
        // Both guards stop a second dialog: one while an upgrade runs, the other while an earlier
        // dialog is still on screen. Repeated calls from each onResume therefore stack at most one
        // dialog.
        if (upgrading) {
            return;
        }
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setTitle(R.string.upgrade);
        builder.setMessage(R.string.upgraded_must_update);
        builder.setPositiveButton(R.string.upgrade, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startUpgrade();
            }
        });
        // Cancelling, by back or an outside touch since the dialog is cancelable, sends the user
        // to the finder screen. The catch ignores the case where the activity is missing or is not
        // a SideMenuContainerActivity.
        builder.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    ((SideMenuContainerActivity)getActivity()).showFinder();
                } catch (Exception e) {
                    // OK
                }
            }
        });
        upgradeDialog = builder.create();
        upgradeDialog.show();
    }

    /**
     * Upgrading software starts here
     */
    private void startUpgrade() {
        // Set before the progress overlay and the manager call so that back presses and new
        // upgrade dialogs are blocked for the whole download.
        upgrading = true;
        baseActivity = (BaseActivity) getActivity();
        showProgress(getActivity().getString(R.string.downloading_data));

        registrationManager.startUpgrade(upgradeListener);
    }


    // Callbacks from registrationManager.startUpgrade. Each outcome clears upgrading before
    // touching the UI, so a failure or registration prompt never leaves back navigation blocked.
    UpgradeListener upgradeListener  = new UpgradeListener() {
        @Override
        public void onUpgradeProgress(final String message) { showProgress(message); }

        @Override
        public void onUpgradeCompleted() {
            try {
                // Shown just before hideProgress(true), so the completion text is set on the
                // overlay as the overlay is hidden.
                showProgress(context.getString(R.string.upgrade_completed));
            } catch(Exception e) {
                Timber.e("Error showing LCC progress message.");
            }
            upgrading = false;
            hideProgress(true);
        }

        @Override
        public void onRegistrationRequired() {
            upgrading = false;
            hideProgress(false);
            // Passes connectFragment, which may still be null if no connect child was ever
            // created.
            RegistrationFlow.start(baseActivity, connectFragment);
        }

        @Override
        public void onUpgradeFailed() {
            upgrading = false;
            // When paused, the upgrading flag is still reset, but no progress change or alert is
            // attempted on a fragment without a live activity.
            if (!resumed) { return; }
            hideProgress(false);
            getBaseActivity().showAlertDialog(getActivity().getString(R.string.upgrade_updates_failed), new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ((SideMenuContainerActivity) getActivity()).showFinder();
                }
            });
        }
    };

    
    /**
     * Swap in the connect fragment
     */
    private void addConnectFragment() {
        // Does nothing while paused. onResume later chooses the child itself from the registration
        // state.
        if (!resumed) { return; }
        connectFragment = new LCCConnectFragment();
        // Every call builds a new instance and replaces whatever occupies the container, adding a
        // back stack entry.
        connectFragment.setRetainInstance(true);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        ft.replace(R.id.connect_frame_layout_container, connectFragment, "LCCConnectFragment");
        ft.attach(connectFragment);
        ft.addToBackStack((String) null).commit();
        refreshMenu();
    }
    
    /**
     * Notifies the unregister listener
     */
    private void notifyUnregisterListener() {
        if (unregisterListener != null) {
            unregisterListener.onDevicesUnregistered();
        }
    }

    /**
     * Dismisses the upgrade dialog if present
     */
    public void dismissUpgradeDialog()
    {
        // Only an existing dialog is dismissed. After dismissing, setUpgradeDismissed is called
        // with false on the settings.
        if(upgradeDialog != null)
        {
            upgradeDialog.dismiss();
            settings.setUpgradeDismissed(context, false);
        }
    }

    /**
     * Shows the menu of network selections
     */
    public void showNetworkSelection(NetworkSelectionCallback callback) {
        // With a connection the picker is a child dialog. Without one, a separate activity is
        // started with request code 7373, and onActivityResult forwards a RESULT_OK for that code
        // to the connect fragment.
        if (isConnected()) {
            // The callback is attached only when the picker is first created, so a callback passed
            // on a later call is ignored while the cached picker exists.
            if(networkSelectionFragment == null) {
                networkSelectionFragment = new LCCNetworkSelectionFragment();
                networkSelectionFragment.setRetainInstance(true);
                if (callback != null) {
                    networkSelectionFragment.setCallback(callback);
                }
            }
            // Replaced on every show. Cancelling the picker re-runs onResume on the connect
            // fragment, which must exist by then.
            networkSelectionFragment.setOnCancelledListener(new CancelListener() {
                @Override
                public void onCancel() {
                    connectFragment.onResume();
                }
            });
            networkSelectionFragment.show(getChildFragmentManager(), LCCNetworkSelectionFragment.TAG);
        } else {
            // Stops a second activity launch while one is pending. showConnectFragment,
            // showRegistration and onResume without a connection clear the flag.
            if (networkSelectionPending) {
                return;
            }

            networkSelectionPending = true;
            startActivityForResult(new Intent(getActivity(), LCCNetworkSelectionActivity.class),
                    7373);
        }
    }

    /**
     * Sets up registration information to prefill the registraiton box
     * @param username username to set
     * @param userHash userhash to set
     */
    public void setRegistrationCredentials(String username, String userHash) {
        // Values are held until a registration child exists. If the child already exists they go
        // to it at once and are cleared; otherwise onResume hands them over when both are
        // non-empty.
        this.username = username;
        this.userHash = userHash;
        Timber.d("setupRegistrationCredentials");
        if (registrationFragment != null) {
            registrationFragment.setPresetCredentials(username, userHash);
            this.username = null;
            this.userHash = null;
        }
    }
    
    /**
     * Display messgae for a device limit reached
     * kept during rotation
     * @param username the username to attempt registration
     * @param password the password to attempt registration
     */
    public void showMaxDevicesDialog(String username, String password, String userHash) {
        
        // Once the user has pressed OK, later limit reports are ignored until
        // dismissDeviceManagement, the device management result, or the Later button resets the
        // flag.
        if (deviceLimitAccepted) {
            return;
        }
        
        // Stored so that showDeviceManagement, called now or after recreation, can pass the same
        // credentials on.
        this.username = username;
        this.password = password;
        this.userHash = userHash;
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so the user must pick OK or Later.
        builder.setCancelable(false);
        builder.setTitle(R.string.registering_device);
        builder.setMessage(R.string.max_devices_registered);
        builder.setPositiveButton(getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Set before showing device management so that onResume, after a rotation with
                // registration still showing, opens device management again.
                deviceLimitAccepted = true;
                showDeviceManagement();
            }
        });
        builder.setNegativeButton(R.string.later, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deviceLimitAccepted = false;
            }
        });
        
        builder.create().show();
        
        // The listener is notified as soon as the dialog is shown, before the user answers.
        notifyUnregisterListener();
    }
    
    /**
     * Hides the loading message and throbber
     * @param animate true if there should be a fade animation
     */
    public void hideProgress(final boolean animate) {
        // Skipped when paused. onPause already stops the spinner and hides the frame.
        if (!resumed) { return; }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressWheel.stopSpinning();
                // The frame is set to GONE at once. When animate is true an alpha fade of 500 ms
                // is also started, for example interpolatedTime 0.4 sets alpha 0.6, and the final
                // frame at 1.0 sets GONE again.
                progressFrame.setVisibility(View.GONE);
                if (animate) {
                    Animation anim = new Animation() {
                        @SuppressLint("NewApi")
                        @Override
                        protected void applyTransformation(final float interpolatedTime, final Transformation t) {
                            if (interpolatedTime != 1.0f) {
                                progressFrame.setAlpha(1.0f - interpolatedTime);
                            } else {
                                progressFrame.setVisibility(View.GONE);
                            }
                        }
                    };
                    anim.setDuration(500);
                    progressFrame.startAnimation(anim);
                } else {
                    progressFrame.setVisibility(View.GONE);
                }
            }
        });
    }
    
    /**
     * Show the registration fragment
     */
    public void showRegistration() {
        // The listener is notified on every call, including when the fragment is not resumed.
        notifyUnregisterListener();
        try {
            // Cleared before the transaction so later menu refreshes and onResume logic treat the
            // user as unregistered.
            registered = false;
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            if (registrationFragment == null) {
                registrationFragment = new LCCRegistrationFragment();
                registrationFragment.setRetainInstance(true);
            }

            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            // An already added child is only reattached. A new one replaces the container content
            // and gets its own back stack entry.
            if (registrationFragment.isAdded()) {
                ft.attach(registrationFragment);
            } else {
                ft.replace(R.id.connect_frame_layout_container, registrationFragment, "LCCRegistrationFragment");
                ft.attach(registrationFragment);            
                ft.addToBackStack((String) null);
            }
            
            // The connect and device management children are removed in the same transaction, so
            // only the registration child remains in the container.
            if (connectFragment != null) {
                ft.remove(connectFragment);
            }

            //device management and network seleciton are a special case
            if (deviceManagementFragment != null)
            {
                ft.remove(deviceManagementFragment);
            }
            
            // While paused the built transaction is dropped, but the references and flags below
            // are still reset.
            if (resumed) {
                ft.commit();
            }

            networkSelectionPending = false;
            deviceManagementFragment = null;
            networkSelectionFragment = null;
            refreshMenu();
            refreshSideMenu();

        } catch(Exception e){
            // OK
        }
    }
    
    /**
     * Refreshes the registration state
     */
    public void refreshRegistration() {
        // Re-reads the global registration state. While resumed, the registration child is shown
        // again whatever that state is.
        registered = RegistrationManager.isRegistered();
        notifyUnregisterListener();
        if (resumed) {
             showRegistrationFragment();
        }
    }
    
    /**
     * Shows the loading message and throbber
     * @param message to show on the message
     */
    public void showProgress(final String message) {
        // Ignored while paused, so progress messages from an upgrade that arrive then are lost.
        // The work is posted to the UI thread because upgrade callbacks may arrive on another
        // thread.
        if (!resumed) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Alpha is reset to 1 because a fade in hideProgress may have left it lower.
                progressFrame.setAlpha(1.0f);
                progressFrame.setVisibility(View.VISIBLE);
                progressFrame.setClickable(true);
                // Starting is skipped if the wheel already spins, so repeated progress messages
                // only change the text.
                if (!progressWheel.isSpinning()) {
                    progressWheel.startSpinning();
                }
                TextView loadingText = (TextView)progressFrame.findViewById(R.id.progress_text);
                loadingText.setText(message);
            }
        });
    }
    
    /**
     * Sets the SSID to connect to
     * @param ssid the ssid to set
     */
    public void setSsidToConnect(String ssid) {
        Timber.d("Set up SSID To Connect To %s", ssid);
        // Creates the connect child if needed, without adding it, so the SSID can be held until
        // the child is shown.
        if (connectFragment == null) {
            connectFragment = new LCCConnectFragment();
            connectFragment.setRetainInstance(true);
        }
        connectFragment.setPendingSsid(ssid);
    }
    
    /**
     * This function should call the child elements backKey press function
     * if it exists or handle it here and return true if the back key was handled
     * by this function.
     * @return true if backkeypressed was handled.
     */
    public boolean handleBack() {
        // The checks run in a fixed order: an upgrade in progress always consumes back, then a
        // pending network selection returns to the connect child.
        if (upgrading) {
            return true;
        }

        if (networkSelectionPending) {
            showConnectFragment();
            return true;
        } else if (registrationFragment != null) {
            // Any existing registration child decides, even one that is no longer in the
            // container.
            return registrationFragment.onBackKeyPressed();
        } else if (connectFragment != null) {
            // The result of isNetworkSelectionHidden on the connect child is returned as the
            // handled flag.
            return connectFragment.isNetworkSelectionHidden();
        }

        return false;
    }

    /**
     * Refresh menu from the UI thread
     */
    public void refreshMenu() {
        // Skipped when no base activity is attached. Otherwise the options menu rebuild is posted
        // to the UI thread.
        if (getBaseActivity() != null) {
            getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getBaseActivity().supportInvalidateOptionsMenu();
                }
            });
        }
    }

    // The framework Fragment's private child manager field is looked up by reflection once per
    // class load. If the lookup fails the field stays null and onDetach skips the reset.
    private static final Field childFragmentManagerField;
    static {
        Field f = null;
        try {
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Timber.e(e, "Error getting mChildFragmentManager field");
        }
        childFragmentManagerField = f;
    }

    /**
     * Called when user registration is complete
     */
    @Override
    public void onRegistrationComplete() {
        // Records the new state, then swaps in a new connect child, which addConnectFragment skips
        // while paused.
        registered = RegistrationManager.isRegistered();
        addConnectFragment();
    }
   
    // Unlike showRegistration, it always replaces the container and adds a back stack entry. It
    // does not set retain instance on a new child, does not remove other children and does not
    // notify the unregister listener.
    public void showRegistrationFragment() {
        
        if (!resumed) { return; }
       
        if (registrationFragment == null) {
            registrationFragment = new LCCRegistrationFragment();
        }

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        ft.replace(R.id.connect_frame_layout_container, registrationFragment, "LCCRegistrationFragment");
        ft.attach(registrationFragment);

        ft.addToBackStack((String) null);
        ft.commit();        
        deviceManagementFragment = null;
        networkSelectionFragment = null;
    }
    
    public void showConnectFragment() {
        
        // Set to false when the connect child is newly built, so only an existing one gets the
        // manual onResume call below.
        boolean created = true;
        if (connectFragment == null) {
            connectFragment = new LCCConnectFragment();
            connectFragment.setRetainInstance(true);
            created = false;
        }

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.bow_in_from_left, R.anim.slide_right_out_accelldecell);
        // A pending picker is removed only if this fragment holds a reference to it.
        if (networkSelectionPending && networkSelectionFragment != null) {
            ft.remove(networkSelectionFragment);
            ft.hide(networkSelectionFragment);
        }
        
        // An already added child is just shown. A new one is added on top of the container
        // content, not replacing it, with a back stack entry.
        if (!connectFragment.isAdded()) {
            ft.add(R.id.connect_frame_layout_container, connectFragment, "LCCConnectFragment");
            ft.attach(connectFragment);
            ft.addToBackStack((String) null);
        }
        ft.show(connectFragment);
        ft.commit();
        // only an already existing connect fragment is resumed here
        if (created) {
            try {
                connectFragment.onResume();
            } catch (Exception e) {
                // OK
            }
        }

        // Cleared after the commit so a later back press no longer routes here.
        networkSelectionPending = false;
        refreshMenu();
    }

    public void showProductExpiryDialog() {
        // Does nothing when no connect child exists.
        if (connectFragment != null) {
            connectFragment.showProductExpiryDialog();
        }
    }

    public void showDeviceManagement() {

        // With a connection the credentials go into a child dialog's arguments. Without one they
        // go into an activity intent with request code 100, whose result onActivityResult handles.
        if (isConnected()) {
            // The connected path does nothing while paused. deviceLimitAccepted stays set, so
            // onResume can open device management later.
            if (!resumed) { return; }
                
                // Only one dialog is created. While the reference is set, later calls do nothing
                // until dismissDeviceManagement clears it.
                if (deviceManagementFragment == null) {
                    deviceManagementFragment = new LCCDeviceManagementUsernamePasswordFragment();
                    Bundle args = new Bundle();
                    args.putString("username", username);
                    args.putString("password", password);
                    args.putString("userHash", userHash);
                    deviceManagementFragment.setArguments(args);
                    // Cancelling the dialog goes through dismissDeviceManagement, which also
                    // clears deviceLimitAccepted.
                    deviceManagementFragment.setOnCancelledListener(new CancelListener()
                    {
                        @Override
                        public void onCancel() {
                            dismissDeviceManagement();
                        }
                    });
                    deviceManagementFragment.show(getChildFragmentManager(), "LCCDevMgmtUsrnameFrag");
                }
            
        } else {
            Intent intent = new Intent(getActivity(), LCCDeviceManagementActivity.class);
            intent.putExtra("USERNAME", username);
            intent.putExtra("PASSWORD", password);
            intent.putExtra("USERHASH", userHash);
            startActivityForResult(intent, 100);
        }
    }
    
    public void finishDeviceManagement() {
        // The dialog is closed first, then registration is retried. The registration child must
        // exist at this point.
        dismissDeviceManagement();
        registrationFragment.startRegistration();
    }
    
    public void dismissDeviceManagement() {
            deviceLimitAccepted = false;
        if (deviceManagementFragment != null) {
            // commitAllowingStateLoss lets the removal go through even after state has been saved,
            // such as from a cancel callback during a configuration change.
            getChildFragmentManager().beginTransaction().remove(deviceManagementFragment).commitAllowingStateLoss();
            deviceManagementFragment = null;
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Result code 8235 from the device management activity retries registration. Any result
        // for request 100 clears deviceLimitAccepted so the limit dialog can appear again.
        if (requestCode == 100) {
            if (resultCode == 8235) {
                registrationFragment.startRegistration();
            }            
            deviceLimitAccepted = false;
        }
        
        if (requestCode == 7373) {
            // Only an OK result for 7373 is forwarded to the connect child. Cancels are dropped.
            if (resultCode == Activity.RESULT_OK && connectFragment != null) {
                connectFragment.onActivityResult(requestCode, resultCode, data);
            }
        }

        // Request 7777 is forwarded to the connect child whatever its result code, but only when
        // WISPR is enabled in the app config.
        if (AppConfigProvider.getInstance().isWisprEnabled()) {
            if (requestCode == 7777 &&
                    connectFragment != null) {
                connectFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the unregister listener. Otherwise attaching fails
            // at once with a message naming the activity.
            unregisterListener = (DeviceUnregistration.OnUnregisterDeviceListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnUnregisterDeviceListener");
        }
    }

    // Null on a first creation and non-null after recreation. onResume uses it to decide between
    // building children and finding existing ones by tag.
    Bundle savedState;
    boolean registered = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the bundle is kept. No values are read from it.
        savedState = savedInstanceState;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root is attached by the framework from the
        // returned view.
        View v = inflater.inflate(R.layout.base_connect_fragment_layout, null); 

        connectFrame = (FrameLayout)v.findViewById(R.id.connect_frame_layout_container);
        progressFrame = (RelativeLayout)v.findViewById(R.id.progframe);
        // The wheel is looked up inside the overlay, so the layout must nest pw_spinner under
        // progframe.
        progressWheel = (ProgressWheel) progressFrame.findViewById(R.id.pw_spinner);

        //let no clicks get through
        connectFrame.setClickable(true);
        progressFrame.setClickable(true);
        
        return v;
    }
    
    @Override
    public void onDestroyView() {
        // Each child is removed with state loss allowed and its reference cleared, so the next
        // onResume after a new view builds fresh children instead of reusing ones bound to the old
        // view.
        super.onDestroyView();

        if (connectFragment != null) {
            getChildFragmentManager().beginTransaction().remove(connectFragment).commitAllowingStateLoss();
            connectFragment = null;
        }

        if (registrationFragment != null) {
            getChildFragmentManager().beginTransaction().remove(registrationFragment).commitAllowingStateLoss();
            registrationFragment = null;
        }
        
        if (deviceManagementFragment != null) {
            getChildFragmentManager().beginTransaction().remove(deviceManagementFragment).commitAllowingStateLoss();
            deviceManagementFragment = null;
        }
        
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        //reset the child fragment manager through reflection
        if (childFragmentManagerField != null) {
            try {
                // Nulls the framework's child manager field after detach. Errors are only logged.
                childFragmentManagerField.set(this, null);
            } catch (Exception e) {
                Timber.e(e, "Error setting mChildFragmentManager field");
            }
        }
        unregisterListener = null;
    }
    
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean rv = false;
        // The flag alternates between back events. The first runs handleBack and the next is
        // returned unhandled while clearing the flag. For example, a dialog listener sees the down
        // and then the up event of a single press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backKeyPressed) {
                backKeyPressed = false;
                return rv;
            } else {
                backKeyPressed = true;
            }
            rv  = handleBack();
        }
        
        return rv;
    }
    
    @Override
    public void onPause() {
        // The overlay is hidden and resumed cleared before super.onPause, so later progress calls
        // are ignored.
        progressWheel.stopSpinning();
        progressFrame.setVisibility(View.GONE);
        resumed = false;
        if (connectFragment != null) {
            // The connect child is paused explicitly here in addition to its normal child
            // lifecycle.
            connectFragment.onPause();
        }
        super.onPause();
    }
    
    @Override
    public void onResume() {
        // resumed is set before any other step because the helpers called below and in the posted
        // runnable return early without it.
        hasResumed = true;
        resumed = true;
        
        super.onResume();

        registered = RegistrationManager.isRegistered();
        // Without a connection a pending picker request is dropped, so the connect or registration
        // child is shown instead.
        if (!isConnected()) {
            networkSelectionPending = false;
        }
        
        //use handler to post in activity runnable
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                // Fresh start: a registered user gets the connect child and an unregistered user
                // gets the registration child.
                if (savedState == null) {             

                    if (registered) {
                        // Showing the picker may set networkSelectionPending by launching the
                        // activity. The second check then skips adding the connect child.
                        if (networkSelectionPending) {
                            showNetworkSelection(null);
                        }
                        if (!networkSelectionPending) {
                            if (connectFragment == null) {
                                connectFragment = new LCCConnectFragment();
                                connectFragment.setRetainInstance(true);
                            }
                            
                            if (connectFragment.isAdded()) {
                                ft.attach(connectFragment);
                            } else {
                                ft.replace(R.id.connect_frame_layout_container, connectFragment, "LCCConnectFragment");
                                ft.attach(connectFragment);
                                ft.addToBackStack((String) null);
                            }

                            ft.show(connectFragment);

                            // Checked again because the runnable runs later than onResume and the
                            // fragment may have paused in between.
                            if (resumed) {
                                ft.commit();
                            }
                        }
                    } else {
                        if(registrationFragment == null) {
                            registrationFragment = new LCCRegistrationFragment();
                            registrationFragment.setRetainInstance(true);

                            // Pending credentials are applied only to a newly built registration
                            // child and only when both values are non-empty. They are then
                            // cleared.
                            if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(userHash)) {
                                registrationFragment.setPresetCredentials(username, userHash);
                                username = null;
                                userHash = null;
                            }
                        }
                        
                        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                        if (registrationFragment.isAdded()) {
                            ft.attach(registrationFragment);
                        } else {
                            ft.replace(R.id.connect_frame_layout_container, registrationFragment, "LCCRegistrationFragment");
                            ft.attach(registrationFragment);                
                            ft.addToBackStack((String) null);
                        }
                        
                        // Restores the device management screen the user accepted before the
                        // fragment was recreated or paused.
                        if (deviceLimitAccepted) {
                            showDeviceManagement();
                        }
                        
                        if (resumed) {
                            ft.commit();
                        }
                        
                        networkSelectionPending = false;
                    }
                    
                } else {
                    // Recreated: children kept by the child fragment manager are found again by
                    // tag. A cast or lookup failure leaves that reference as it was.
                    try {
                        connectFragment = (LCCConnectFragment) getChildFragmentManager().findFragmentByTag("LCCConnectFragment");
                        //On rotation pause network selection when hidden
                        if (networkSelectionPending) {
                            // While the picker activity is pending, the restored connect child is
                            // kept paused. A missing child throws here and is swallowed by the
                            // catch.
                            connectFragment.onPause();
                        }
                    } catch (Exception e) {
                        //OK
                    }
                    
                    try {
                        registrationFragment = (LCCRegistrationFragment) getChildFragmentManager().findFragmentByTag("LCCRegistrationFragment");
                    } catch (Exception e) {
                        // OK
                    }
                    
                    try {
                        networkSelectionFragment = (LCCNetworkSelectionFragment) getChildFragmentManager().findFragmentByTag(LCCNetworkSelectionFragment.TAG);
                    } catch (Exception e) {
                        // OK
                    }
                    
                    try {
                        deviceManagementFragment = (LCCDeviceManagementUsernamePasswordFragment) getChildFragmentManager().findFragmentByTag("LCCDevMgmtUsrnameFrag");
                     } catch (Exception e) {
                         // OK
                     }
                }
                
                refreshMenu();
            }
        }, 10);

        //check the entitlement at onResume
        checkWisprEntitlement();
        
        // The side menu opens only if it is closed and the settings ask for it. The host must be a
        // SideMenuContainerActivity or the cast fails.
        if (!((SideMenuContainerActivity)getActivity()).isSideMenuOpen() && settings.shouldOpenSideMenu()) {
            ((SideMenuContainerActivity)getActivity()).openSideMenu();
        }

        ((SideMenuContainerActivity)getActivity()).updateSideMenu();
    }
    
    public boolean isConnected() {
        // Connection state comes from the platform helper. Several methods use it to choose
        // between child dialogs and separate activities.
        return PlatformHelperHolder.getPlatformHelper().isConnected();
    }

    public void showFaq() {
        // The FAQ uses this fragment's own fragment manager, not the child one, with fixed
        // question and answer strings.
        FaqLauncher.show(R.string.connect_faq_question_2, R.string.connect_faq_answer_2,
                getFragmentManager(),
                getActivity(), false);
    }

    public  void refreshSideMenu() {
        // Guarded against a detached fragment, unlike the side menu update in onResume.
        if(getActivity() != null) {
            ((SideMenuContainerActivity)getActivity()).updateSideMenu();
        }
    }
}
