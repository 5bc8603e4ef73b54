/*
 * Drives the app's settings screen, built on PreferenceFragmentCompat. onCreate inflates the
 * preference resource, keeps references to the groups and preferences that can be hidden, and
 * routes clicks for a fixed set of keys to onPreferenceClick. Each onResume registers for
 * shared-preference changes and for a local dataset-download broadcast, refreshes summaries, and
 * re-applies inbox and logging visibility; onPause undoes both registrations. Preference changes
 * update summaries, report to the analytics tracker, and may re-sync push status, while the
 * enhanced-logging entry opens dialogs that upload, write or clear logs.
 */
package com.zaldalin.fac.settings.views;

import static com.zaldalin.fac.settings.models.PreferenceConstants.*;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.di.ModelHolder;
import com.zaldalin.fac.di.PlatformHelperHolder;
import com.zaldalin.fac.di.SdkHolder;
import com.zaldalin.fac.di.SettingsHolder;
import com.zaldalin.fac.di.UiFactories;
import com.zaldalin.fac.permission.PermissionChecker;
import com.zaldalin.fac.settings.SearchHistory;
import com.zaldalin.fac.settings.SettingsActivity;
import com.zaldalin.fac.settings.models.PreferenceConstants;
import com.zaldalin.fac.utils.ToastHelper;
import com.zaldalin.fac.utils.device.ScreenUtils;
import com.zaldalin.fac.utils.logging.LogManager;
import com.zaldalin.fac.utils.logging.LogUploadCallback;
import com.zaldalin.fac.utils.network.ConnectivityMonitor;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.zaldalin.fac.utils.profile.AnalyticsTracker;
import com.shaw.wififinder.R;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFDataSet;

import app.datasets.DatasetManager;

import flavor.BuildFlavor;
import flavor.ConsentManager;

import java.util.ArrayList;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceClickListener {
    
    /**
     * Application context used for toasts, the broadcast manager and push re-initialization, so
     * these do not depend on the fragment still being attached.
     */
    protected final Context appContext;
    protected final ConsentManager featureToggles;
    protected final ConnectivityMonitor connectivity;
    protected final BuildFlavor host;
    private final AnalyticsTracker analyticsTracker;
    private final DatasetManager datasetStore;
    private final SharedPreferences preferences;
    // Preference categories which require conditional show / hide based on feature flag
    protected Preference pushInboxPref;
    protected Preference pushNotificationsPref;
    protected Preference enhancedLoggingPref;
    protected PreferenceCategory accountNotificationsCategory;
    protected PreferenceCategory loggingCategory;
    /**
     * Refreshes summaries whenever the dataset-download broadcast arrives; registered only between
     * onResume and onPause.
     */
    private final BroadcastReceiver dataSetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshSummaries();
        }
    };
    
    // Default zero-arg constructor required by Android (e.g. when rotating)
    public SettingsFragment() {
        // Fills every dependency from the app's static holders in the parameter order of the
        // seven-argument constructor; the model store from ModelHolder becomes the dataset store.
        this(UiFactories.createDefaultUiFactory(), AppContext.getAppContext(),
                UiFactories.createFeatureFlags(), PlatformHelperHolder.getPlatformHelper(),
                SdkHolder.getSdk(), ModelHolder.getModelStore(),
                SettingsHolder.getSharedPreferences());
    }
    
    @SuppressLint("ValidFragment")
    public SettingsFragment(BuildFlavor host, Context appContext, ConsentManager featureToggles,
                            ConnectivityMonitor connectivity, DatasetManager datasetStore, PermissionChecker permissionChecker,
                            SharedPreferences preferences) {
        this.host = host;
        // The analytics tracker is taken from the host once here and reused for all later events.
        this.analyticsTracker = host.getAnalyticsTracker();
        this.appContext = appContext;
        this.featureToggles = featureToggles;
        this.connectivity = connectivity;
        this.datasetStore = datasetStore;
        this.preferences = preferences;
    }
    
    /**
     * Whenever both references were found, the enhanced-logging entry and then its whole category
     * are removed from the screen; onResume calls this on every resume.
     */
    private void updateLoggingVisibility() {
        PreferenceGroup screen = getPreferenceScreen();
        if (enhancedLoggingPref != null && loggingCategory != null) {
            loggingCategory.removePreference(enhancedLoggingPref);
            screen.removePreference(loggingCategory);
        }
    }
    
    /**
     * Shows or hides the push notification section based on the push feature flag. The fields hold
     * the preferences captured in onCreate, so after a removal a later call can add them back.
     * When push is off, the category is dropped from the screen only once it holds no preferences,
     * so any other entries keep it visible.
     */
    public void updateInboxVisibility() {
        PreferenceGroup screen = getPreferenceScreen();
        PreferenceGroup accountNotifications = accountNotificationsCategory;
        
        if (featureToggles.isPushEnabled()) {
            if (accountNotifications != null) {
                screen.addPreference(accountNotifications);
            }
            if (pushInboxPref != null && accountNotifications != null) {
                accountNotifications.addPreference(pushInboxPref);
            }
            if (pushNotificationsPref != null && accountNotifications != null) {
                accountNotifications.addPreference(pushNotificationsPref);
            }
        } else {
            if (pushInboxPref != null && accountNotifications != null) {
                accountNotifications.removePreference(pushInboxPref);
            }
            if (pushNotificationsPref != null && accountNotifications != null) {
                accountNotifications.removePreference(pushNotificationsPref);
            }
            if (accountNotifications != null && accountNotifications.getPreferenceCount() == 0) {
                screen.removePreference(accountNotifications);
            }
        }
    }
    
    /**
     * Clears logs and confirms with a toast before closing the dialog.
     */
    private void clearLogs(DialogInterface dialog, int which) {
        LogManager.clearLogs();
        showToast("Logs cleared");
        dialog.cancel();
    }
    
    /**
     * The which index follows the order of the options array in showLogOptionsDialog: 0 uploads, 1
     * writes a file, 2 asks to clear. A message set here is toasted once at the end; the upload
     * path leaves it null and reports through its callback instead.
     */
    private void onLogOptionSelected(DialogInterface dialog, int which) {
        String message = null;
        if (which == 0) {
            if (connectivity.isConnected()) {
                // Upload needs the written file, so the logs are saved first and a null path stops
                // the upload with a toast.
                String savedAt = LogManager.writeLogsToFile(getContext());
                if (savedAt != null) {
                    LogManager.uploadLogs(getContext(), new LogUploadCallback() {
                        @Override
                        public void onFailure(String reason) {
                            showToast("Logs not uploaded: " + reason);
                        }
                        
                        @Override
                        public void onSuccess(Object response) {
                            showToast("Logs uploaded successfully");
                        }
                    });
                } else {
                    message = "Backup file not created";
                }
            } else {
                message = "No network connection";
            }
        } else if (which == 1) {
            String savedAt = LogManager.writeLogsToFile(getContext());
            if (savedAt != null) {
                message = "File created at: " + savedAt;
            } else {
                message = "File not created";
            }
        } else if (which == 2) {
            // Clearing is not immediate; a second dialog must confirm it.
            showClearLogsDialog();
        }
        
        if (message != null) {
            showToast(message);
        }
    }
    
    /**
     * Makes this fragment the click listener for the key's preference; a key absent from the
     * resource is skipped.
     */
    private void bindPreference(String preferenceKey) {
        Preference preference = findPreference(preferenceKey);
        if (preference != null) {
            preference.setOnPreferenceClickListener(this);
        }
    }
    
    private void showClearLogsDialog() {
        if (getActivity() != null) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            // Not cancelable, so the dialog closes only through one of its two buttons.
            builder.setCancelable(false);
            builder.setTitle("Enhanced Logging");
            builder.setMessage("Are you sure you want to delete all logs?");
            builder.setPositiveButton(getString(android.R.string.ok), (dialog, which) -> {
                clearLogs(dialog, which);
            });
            builder.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> {
                dialog.cancel();
            });
            
            builder.create().show();
        }
    }
    
    private void showLogOptionsDialog() {
        if (getActivity() != null) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            builder.setTitle("Enhanced Logging");
            String[] options = { "Push to server", "Write to file", "Clear logs" };
            builder.setItems(options, (dialog, which) -> {
                onLogOptionSelected(dialog, which);
            });
            
            builder.create().show();
        }
    }
    
    private void showToast(String message) {
        ToastHelper.getInstance().show(appContext, message, Toast.LENGTH_SHORT);
    }
    
    /**
     * Runs only while push is enabled and the device is connected. The checkbox state is encoded
     * as "1" or "0" and compared with the string stored under statusSentToServer; for example, a
     * checked box gives "1", and a stored "0" counts as a mismatch, which makes the host
     * re-initialize with the application context.
     */
    private void syncPushStatus(SharedPreferences preferences) {
        if (this.featureToggles.isPushEnabled() && this.connectivity.isConnected()) {
            boolean pushIsAlleged = preferences.getBoolean(PREF_KEY_PUSH_NOTIFICATIONS, false);
            String isPushAlleged = pushIsAlleged ? "1" : "0";
            String pushIsTrue = preferences.getString("statusSentToServer", null);
            
            boolean pushStatusesMatch = StringUtils.allNonBlankAndEqual(isPushAlleged , pushIsTrue);
            
            if (!pushStatusesMatch) {
                this.host.initializeContext(appContext);
            }
        }
    }
    
    /**
     * Empty because the preferences are inflated in onCreate.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    
    }
    
    /**
     * Only the keys matched below are handled; any other key, or no hosting activity, returns
     * false so the click is not consumed.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        SettingsActivity settingsActivity = (SettingsActivity) getActivity();
        if (settingsActivity != null) {
            if (preference.getKey().equals(PREF_KEY_INSTALL_OFFLINE_DATA)) {
                settingsActivity.showDatasetManagement();
                return true;
            } else if (preference.getKey().equals(PREF_KEY_CLEAR_SEARCH_HISTORY)) {
                SearchHistory.getInstance().clearHistory();
                ToastHelper.getInstance().show(settingsActivity,
                        getString(R.string.search_history_cleared), Toast.LENGTH_SHORT);
                return true;
            } else if (preference.getKey().equals(PREF_KEY_UPDATE_OFFLINE_DATA)) {
                settingsActivity.checkForDataUpdates();
                return true;
            } else if (preference.getKey().equals(PREF_KEY_PUSH_INBOX)) {
                settingsActivity.openPushNotifications();
                return true;
            } else if (preference.getKey().equals(PREF_KEY_ENHANCED_LOGGING)) {
                showLogOptionsDialog();
                return true;
            }
        }
        return false;
    }
    
    /**
     * Rebuilds the summaries that depend on stored values and on the installed datasets. Called on
     * each resume and whenever the dataset-download broadcast arrives.
     */
    public void refreshSummaries() {
        
        // The stored map type is a string index into mapTypeArray; for example "2" selects the
        // third entry, and an unset value falls back to "0", the first.
        String mapSelection = preferences.getString(PREF_KEY_MAP_TYPE, "0");
        Preference mapTypePreference = findPreference(PREF_KEY_MAP_TYPE);
    
        if (mapTypePreference != null) {
            mapTypePreference.setSummary(getResources()
                    .getStringArray(R.array.mapTypeArray)[Integer.parseInt(mapSelection)]);
        }
        
        String unitsSelection = preferences.getString(PREF_KEY_UNIT_TYPE, "0");
        Preference unitTypePreference = findPreference(PREF_KEY_UNIT_TYPE);
    
        if (unitTypePreference != null) {
            unitTypePreference.setSummary(getResources().getStringArray(R.array.unitsArray)[Integer.parseInt(unitsSelection)]);
        }
        
        Preference updateOfflineDataPreference = findPreference(PREF_KEY_UPDATE_OFFLINE_DATA);
        FragmentActivity activity = getActivity();
        if (updateOfflineDataPreference != null) {
        
            // With no installed datasets the update entry is disabled and its summary says none
            // are installed.
            ArrayList<HSFDataSet> localDataSets = this.datasetStore.getDatasets();
        
            if (localDataSets != null && !localDataSets.isEmpty()) {
    
                updateOfflineDataPreference.setEnabled(true);
                SettingsActivity settingsActivity;
    
                // The last-updated text comes from SettingsActivity; under any other host the
                // no-datasets summary is used even though datasets exist.
                if (activity instanceof SettingsActivity) {
                    settingsActivity = (SettingsActivity) activity;
                    updateOfflineDataPreference.setSummary(settingsActivity.getLastUpdatedText());
                } else {
                    updateOfflineDataPreference.setSummary(R.string.settings_no_datasets_installed);
                }
    
            } else {

                updateOfflineDataPreference.setEnabled(false);
                updateOfflineDataPreference.setSummary(R.string.settings_no_datasets_installed);
            }
    
        }
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findPreference() lookup, or every lookup returns null.
        addPreferencesFromResource(R.xml.preferences);
        
        Preference updateNetworkDataPreference = findPreference(PREF_KEY_UPDATE_NETWORK_DATA);
        Preference autoConnectPreference = findPreference(PREF_KEY_AUTO_CONNECT);
        Preference notificationsPreference = findPreference(PREF_KEY_CONNECT_NOTIFICATIONS);
        Preference entitlementUpdatePreference = findPreference(PREF_KEY_ENTITLEMENTS);
        Preference productInfoPreference = findPreference(PREF_KEY_PRODUCT_INFO);
    
        Preference manageDevicesPreference = findPreference(PREF_KEY_MANAGE_DEVICES);
        pushInboxPref = findPreference(PREF_KEY_PUSH_INBOX);
        pushNotificationsPref = findPreference(PREF_KEY_PUSH_NOTIFICATIONS);
        Preference logFilesPreference = findPreference(PREF_KEY_SUBMIT_LOGS);
        enhancedLoggingPref = findPreference(PREF_KEY_ENHANCED_LOGGING);
    
        PreferenceCategory dataCategory = (PreferenceCategory) findPreference(PREF_CATEGORY_DATA);
        PreferenceCategory connectCategory = (PreferenceCategory) findPreference(PREF_CATEGORY_CONNECT);
        PreferenceCategory accountCategory = (PreferenceCategory) findPreference(PREF_CATEGORY_ACCOUNT);
        accountNotificationsCategory = (PreferenceCategory) findPreference(PREF_CATEGORY_ACCOUNT_NOTIFICATIONS);
        PreferenceCategory entitlementCategory = (PreferenceCategory) findPreference(PREF_CATEGORY_ENTITLEMENT);
        loggingCategory = (PreferenceCategory) findPreference(PREF_CATEGORY_LOGGING);
        
        bindPreference(PREF_KEY_INSTALL_OFFLINE_DATA);
        bindPreference(PREF_KEY_MANAGE_DEVICES);
        bindPreference(PREF_KEY_CLEAR_SEARCH_HISTORY);
        bindPreference(PREF_KEY_UPDATE_OFFLINE_DATA);
        bindPreference(PREF_KEY_PRODUCT_INFO);
        bindPreference(PREF_KEY_PUSH_INBOX);
        bindPreference(PREF_KEY_SUBMIT_LOGS);
        bindPreference(PREF_KEY_ENTITLEMENTS);
        bindPreference(PREF_KEY_ENHANCED_LOGGING);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        
        if (view != null && ScreenUtils.isLargeScreen()) {
            View listView = getListView();
            // Fix up preference list to look better on large screens
            if (listView != null) {
                listView.setVerticalScrollBarEnabled(false);
                // setPadding takes pixels, so the list is inset by 150 pixels on each side and 20
                // at top and bottom.
                listView.setPadding(150, 20, 150, 20);
            }
        }
        
        return view;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Unregisters what onResume registered, so changes and broadcasts arriving while paused
        // update nothing; the next onResume re-registers and refreshes.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(dataSetReceiver);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The change listener is added before refreshSummaries so no change made after this point
        // goes unseen.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        
        IntentFilter intentFilter = new IntentFilter(
                "dataset_download_complete_action");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(dataSetReceiver, intentFilter);
        
        // Summaries and visibility are re-applied on each resume because stored values and the
        // push flag may have changed while paused.
        refreshSummaries();
        updateInboxVisibility();
        updateLoggingVisibility();   //Hide logging options
    }
    
    /**
     * Runs for every changed key, including keys with no preference on this screen, which are
     * ignored.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preference preference = findPreference(key);
        if (preference != null) {
            if (preference instanceof ListPreference) {
                ListPreference listPref = (ListPreference) preference;
                // A list preference shows its chosen entry as its summary.
                preference.setSummary(listPref.getEntry());
            } else if (preference instanceof CheckBoxPreference) {
                CheckBoxPreference checkBoxPref = (CheckBoxPreference) preference;
                
                switch (checkBoxPref.getKey()) {
                    case PreferenceConstants.PREF_KEY_SEND_INFORMATION:
                        boolean productInfoSendInfo = checkBoxPref.isChecked();
                        // The tracker receives the inverse of the checkbox, so checking send
                        // information passes false and unchecking passes true.
                        this.analyticsTracker.onConnectionChanged(!productInfoSendInfo);
                        break;
                    case PreferenceConstants.PREF_KEY_PUSH_NOTIFICATIONS:
                        syncPushStatus(sharedPreferences);
                        break;
                }
            }
            
            // Every change to a preference found on this screen is reported with its key, after
            // any type-specific handling above.
            this.analyticsTracker.onHint(preference.getKey());
        }
    }
}
