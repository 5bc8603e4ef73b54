/*
 * The settings screen hosts the flavor's settings fragment and runs the data-update flow.
 * checkForDataUpdates asks the DatasetManager for update info and shows
 * CheckForUpdatesDialogFragment. That dialog calls back onUpdateChoice, which runs a full update.
 * Install callbacks keep per-dataset counters to build progress text and the final result; a
 * success stamps the last-update date. The isCheckingForUpdates and isUpdating flags reject
 * overlapping requests. The screen also opens dataset management (a dialog on large screens, an
 * activity otherwise), registration and push notifications.
 */
package com.zaldalin.fac.settings;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.datasets.DatasetManager;
import com.zaldalin.fac.BaseTargetActivity;
import com.zaldalin.fac.devicereg.RegistrationHandler;
import com.zaldalin.fac.finder.views.CheckForUpdatesDialogFragment;
import com.zaldalin.fac.push.PushNotificationsActivity;
import com.zaldalin.fac.settings.datasets.DatasetInstallActivity;
import com.zaldalin.fac.settings.datasets.views.DownloadAllDatasetManagementFragment;
import com.zaldalin.fac.settings.views.SettingsFragment;
import com.zaldalin.fac.utils.profile.AnalyticsTracker;
import com.zaldalin.fac.utils.device.ScreenUtils;
import com.zaldalin.fac.di.SdkHolder;
import com.zaldalin.fac.di.SettingsHolder;
import com.shaw.wififinder.R;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFUpdateInfo;
import d.e.a.errors.callbacks.InstallListener;
import d.e.a.errors.callbacks.UpdateListener;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SettingsActivity extends BaseTargetActivity
        implements CheckForUpdatesDialogFragment.UpdateChoiceCallback, DownloadAllDatasetManagementFragment.DatasetsChangedCallback
{
    private final SettingsManager settings;
    private final DatasetManager dataManager;
    /**
     * Assigned in onCreate; onDatasetsChanged dereferences it.
     */
    protected SettingsFragment settingsFragment;

    //progress dialog/dataset downloading
    private String progressMessage;
    /**
     * Set when a check starts and cleared in both the error and the info callback.
     */
    private boolean isCheckingForUpdates = false;
    /**
     * Tags of datasets whose install has reported status but not yet finished. The update counts
     * as done when this list becomes empty.
     */
    private final ArrayList<String> updatedDatasetNames = new ArrayList<>();
    private int successCount = 0;
    private int failureCount = 0;
    /**
     * Number of distinct tags seen during the current update. It is used as the "of N" in progress
     * text, so it can grow mid-update.
     */
    private int totalUpdateCount = 0;
    private boolean isUpdating = false;

    public SettingsActivity() {
        this(SettingsHolder.getSettings(), SdkHolder.getSdk());
    }

    public SettingsActivity(SettingsManager settings, DatasetManager dataManager) {
        this.settings = settings;
        this.dataManager = dataManager;

    }

    /**
     * The alert is always shown. Only a success records the current time as the last update date
     * and calls onAbort on the tracker.
     */
    private void showUpdateResult(boolean success, String message)
    {
        showAlertDialog(message);
        if (success) {
            settings.updateLastHsfUpdatedDate(this);
            mTargetBehaviour.getAnalyticsTracker().onAbort();
        }
    }

    private void showUpdatesAvailableDialog(HSFUpdateInfo updateInfo)
    {
        // The tag lookup prevents stacking a second dialog. If one is already present, the new
        // update info is dropped.
        CheckForUpdatesDialogFragment prev =
                (CheckForUpdatesDialogFragment) getSupportFragmentManager().findFragmentByTag("CheckForUpdatesDialogFragment");

        if (prev == null) {
            CheckForUpdatesDialogFragment checkForUpdatesDialog = new CheckForUpdatesDialogFragment();
            // Two decimals in the default locale, for example 12.345 becomes "12.35", or "12,35"
            // where a comma is the decimal separator.
            String totalSize = String.format(Locale.getDefault(), "%.2f", updateInfo.getTotalEstimatedDownloadSize());
            int numUpdatesAvailable = updateInfo.getNumberOfUpdatesAvailable();

            Bundle bundle = new Bundle();
            bundle.putString("arg_upload_size", totalSize);
            bundle.putInt("arg_upload_count", numUpdatesAvailable);

            checkForUpdatesDialog.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            transaction.add(checkForUpdatesDialog, "CheckForUpdatesDialogFragment");
            // commitAllowingStateLoss lets the callback add the dialog even after state has been
            // saved, at the cost of losing it if the activity is restored.
            transaction.commitAllowingStateLoss();
        }
    }

    public String getLastUpdatedText()
    {
        Date lastUpdate = settings.getLastHsfUpdatedDate();
        // Long.MIN_VALUE marks that no update has been recorded, and shows the default text; any
        // other date is formatted as a medium date.
        if (lastUpdate.getTime() == Long.MIN_VALUE) {
            return getString(R.string.last_updated_default_value);
        } else {
            return DateFormat.getDateInstance(DateFormat.MEDIUM).format(lastUpdate);
        }
    }

    public void showDatasetManagement()
    {
        // On large screens the management UI is a retained dialog tagged
        // "DatasetManagementDialog". onOptionsItemSelected looks it up by that tag.
        if (ScreenUtils.isLargeScreen())
        {
            DownloadAllDatasetManagementFragment fragment =
                    new DownloadAllDatasetManagementFragment();
            fragment.setRetainInstance(true);
            fragment.show(getSupportFragmentManager(), "DatasetManagementDialog");
        }
        else
        {
            startActivity(new Intent(this, DatasetInstallActivity.class));
        }
    }

    public void showInfoDialog()
    {
        // Nothing happens when the flavor provides no handler.
        RegistrationHandler helper = mTargetBehaviour.createRegistrationHandler(this);
        if (helper != null) {
            helper.startRegistration();
        }
    }

    public void openPushNotifications()
    {
        startActivity(new Intent(this, PushNotificationsActivity.class));
    }

    public void checkForDataUpdates()
    {
        // A second call while a check is running returns silently.
        if (isCheckingForUpdates) return;
        isCheckingForUpdates = true;

        showIndeterminateProgress(getString(R.string.checking_for_data_updates));
        dataManager.getUpdateInfo(new UpdateListener() {

            @Override
            public void onError(int errorCode, String message)
            {
                String _message;
                // Codes 15 and 3 get specific messages; every other code gets the generic
                // check-failed text.
                switch (errorCode)
                {
                    case 15:
                        _message = getString(R.string.error_message_data_update_no_datasets);
                        break;
                    case 3:
                        _message = getString(R.string.error_message_data_update_no_internet_connection);
                        break;
                    default:
                        _message = getString(R.string.error_message_data_update_update_check_failed);
                }
                hideIndeterminateProgress();
                isCheckingForUpdates = false;
                showAlertDialog(_message);
            }

            @Override
            public void onUpdateInfo(HSFUpdateInfo updateInfo) {
                // The choice dialog is added before the progress is hidden, and the flag is
                // cleared last.
                showUpdatesAvailableDialog(updateInfo);
                hideIndeterminateProgress();
                isCheckingForUpdates = false;
            }
        });

    }

    /**
     * Called by CheckForUpdatesDialogFragment with the user's choice.
     *
     * @param doUpdate true to start the full update
     */
    @Override
    public void onUpdateChoice(boolean doUpdate) {
        final AnalyticsTracker analyticsTracker = mTargetBehaviour.getAnalyticsTracker();
        // Declining, or choosing while an update already runs, reports false to the tracker and
        // starts nothing.
        if (!doUpdate || isUpdating) {
            analyticsTracker.onEnabledChanged(false);
            return;
        }

        // Counters and the pending list are reset so that results from an earlier run do not leak
        // into this one.
        isUpdating = true;
        String message = getString(R.string.performing_updates);
        progressMessage = message;
        showIndeterminateProgress(message);
        updatedDatasetNames.clear();
        totalUpdateCount = 0;
        failureCount = 0;
        successCount = 0;

        dataManager.performFullUpdate(new InstallListener()
        {
            @Override
            public void onInstallProgress(float percent, String tag) { }

            @Override
            public void onInstallStatus(com.velvitia.hsflibrary.PrivateClasses.OnlineServices.UpdateManager.UpdateListener.Stage stage, String tag) {
                // Only the first status for a tag registers it. For example, REQUESTING then
                // DOWNLOADING for tag "a" counts "a" once.
                if (!updatedDatasetNames.contains(tag)) {
                    updatedDatasetNames.add(tag);
                    totalUpdateCount++;
                }

                // Stages other than these three leave progressMessage unchanged, so the previous
                // text is shown again.
                String progressMessageText = "";
                // The number of finished installs plus one. For example, 2 successes and 1 failure
                // give "4 of totalUpdateCount".
                int startedDownloadCount = successCount + failureCount + 1;
                switch (stage)
                {
                    case REQUESTING:
                        progressMessageText = getString(R.string.requesting_updates, startedDownloadCount, totalUpdateCount);
                        progressMessage = progressMessageText;
                        break;

                    case DOWNLOADING:
                        progressMessageText = getString(R.string.downloading_updates, startedDownloadCount, totalUpdateCount);
                        progressMessage = progressMessageText;
                        break;

                    case INSTALLING:
                        progressMessageText = getString(R.string.unpacking_updates, startedDownloadCount, totalUpdateCount);
                        progressMessage = progressMessageText;
                        break;
                }
                updateProgressDialog(progressMessage);
            }

            @Override
            public void onInstallFinished(boolean success, String tag, String hsfId) {
                if (success) {
                    ++successCount;
                } else {
                    ++failureCount;
                }
                // Finished tags leave the pending list, so the run is judged complete as soon as
                // no registered tag is pending.
                updatedDatasetNames.remove(tag);

                // With tags registered, the result is success only when there were no failures.
                // With none registered, a dialog appears only if failures occurred. For example, 3
                // tags with 1 failure show the failure message and leave the date unchanged.
                if (updatedDatasetNames.size() == 0) {
                    if (totalUpdateCount > 0) {
                        if (failureCount == 0) {
                            showUpdateResult(true, getString(R.string.updates_successfully_finished));
                        } else {
                            showUpdateResult(false, getString(R.string.updates_failed_to_download));
                        }
                    } else if (failureCount > 0) {
                        showUpdateResult(false, getString(R.string.updates_failed_to_download));
                    }
                    hideIndeterminateProgress();
                    progressMessage = null;
                    isUpdating = false;
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // Codes 15, 3 and 20 show specific failures. Any other code shows no message but
                // still ends the update below.
                switch (errorCode) {
                    case 15:
                        showUpdateResult(false, getString(R.string.error_message_offline_datasets_not_installed));
                        break;
                    case 3:
                        showUpdateResult(false, getString(R.string.error_message_data_update_no_internet_connection));
                        break;
                    case 20:
                        showUpdateResult(false, getString(R.string.error_message_updates_already_in_progress));
                        break;
                }
                hideIndeterminateProgress();
                progressMessage = null;
                isUpdating = false;
            }
        });
        // Reported as soon as performFullUpdate returns, before any install result arrives.
        analyticsTracker.onEnabledChanged(true);
    }

    //region calls from DatasetManagementDialog
    @Override
    public void onDatasetsChanged()
    {
        // Called by the dataset management dialog so that the summaries reflect installed
        // datasets.
        settingsFragment.refreshSummaries();
    }

    //endregion

    //region boilerplate code

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        // Phones are locked to portrait; large screens keep free rotation.
        if (!ScreenUtils.isLargeScreen())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        FragmentManager fm = getSupportFragmentManager();
        // The flavor supplies the concrete fragment; replace puts it in the container each time
        // onCreate runs.
        settingsFragment = mTargetBehaviour.createSettingsFragment();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, settingsFragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
        {
            FragmentManager fm = getSupportFragmentManager();
            // Up first closes the management dialog's detail view when it is visible.
            // dismissDetails returning false means there was nothing to close, so the whole dialog
            // is dismissed; with no visible dialog the activity finishes.
            DownloadAllDatasetManagementFragment dialog = (DownloadAllDatasetManagementFragment) fm.findFragmentByTag("DatasetManagementDialog");
            if (dialog != null &&
                    dialog.isAdded() && dialog.isVisible())
            {
                if (!dialog.dismissDetails())
                    dialog.dismiss();
            }
            else
                finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        mAnalyticsManager.trackScreen("Settings");
    }

    //endregion
}
