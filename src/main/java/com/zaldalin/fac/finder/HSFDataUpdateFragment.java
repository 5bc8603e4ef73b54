/*
 * A retained fragment runs the dataset library's metadata check, metadata update, update-info
 * check and full dataset update off the main thread, and reports the outcomes to the host activity
 * through UpdateCallbacks. The boolean flags make a repeat request return early while the same
 * kind of work is running. metadataTaskRunning is shared by the metadata check and the metadata
 * update, so only one of the two can run at a time. Because the instance is retained, onAttach
 * rebinds the callback and onResume reshows the progress dialog from the last statusMessage.
 * performUpdates runs on a plain thread, tracks datasets through the listener, and hands text and
 * results to the UI thread through postStatus and reportResult.
 */
package com.zaldalin.fac.finder;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import app.log.Logger;

import com.zaldalin.fac.BaseFragment;
import com.zaldalin.hsflibrary.PublicClasses.Exceptions.DatasetsNotInstalledException;
import com.zaldalin.hsflibrary.PublicClasses.Exceptions.MetadataCheckException;
import com.zaldalin.hsflibrary.PublicClasses.Exceptions.NoInternetConnectionException;
import com.zaldalin.hsflibrary.PublicClasses.Exceptions.ServiceUnavailableException;
import com.zaldalin.hsflibrary.PublicClasses.Exceptions.UpdateCheckFailedException;
import com.zaldalin.hsflibrary.PublicClasses.Exceptions.UpdateInProgressException;
import com.zaldalin.hsflibrary.PublicClasses.ObjectClasses.HSFUpdateInfo;
import com.zaldalin.hsflibrary.internal.data.update.DatasetUpdateListener;
import com.shaw.wififinder.R;

import java.util.ArrayList;

public class HSFDataUpdateFragment extends BaseFragment {

    /**
     * Set in onAttach by casting the activity and cleared in onDetach; result paths check it for
     * null because a task can finish while no activity is attached.
     */
    private UpdateCallbacks callback;
    private boolean checkingForUpdates = false;
    private boolean metadataTaskRunning = false;
    private boolean performingUpdates = false;
    /**
     * Holds the opposite of checkForUpdates' quiet flag; CheckForUpdatesTask shows its error
     * message only when this is true.
     */
    private boolean showProgress;
    /**
     * Last progress text. onResume reshows it while a check or update is running, and reportResult
     * sets it to null.
     */
    private String statusMessage;
    /**
     * UUIDs of datasets whose update has started but not finished; performUpdates reports a result
     * only when this list becomes empty.
     */
    private ArrayList<String> pendingDownloads = new ArrayList<String>();
    private int successCount = 0;
    private int failureCount = 0;
    private int totalCount = 0;

    public interface UpdateCallbacks {
        void onMetadataChecked(boolean updateAvailable);

        void onUpdateInfo(HSFUpdateInfo info);

        void onResult(boolean success, String message);

        void onMessage(String message);

        void onServiceUnavailable();

        void onError(String error);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, its flags and its running tasks when the activity is re-created,
        // for example on rotation.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
        dismissProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the dialog after re-creation, but only while work is running and there is text
        // to show.
        if ((checkingForUpdates || performingUpdates) && statusMessage != null && !statusMessage.isEmpty()) {
            showProgressDialog(statusMessage);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (null == hsfLibrary) {
            Logger.error("Unable to access HSF library");
            if (null != callback) {
                callback.onError("Unable to access HSF library");
            }
        } else {
            try {
                // Throws ClassCastException if the activity does not implement UpdateCallbacks;
                // the error is then only logged and the service check is skipped.
                callback = (UpdateCallbacks) activity;

                // Try to call the HSFLibrary to see if the service is available
                hsfLibrary.checkServiceAvailable();
            } catch (ServiceUnavailableException e) {
                if (null != callback)
                    callback.onServiceUnavailable();
            } catch (ClassCastException e) {
                Logger.error("HSF Data Updates callback not implemented");
            }
        }
    }

    public void checkMetadataUpdate() {
        // This flag is shared with updateMetadata, so a check is dropped while a metadata update
        // runs, and the reverse.
        if (metadataTaskRunning) {
            return;
        }

        metadataTaskRunning = true;
        new CheckMetadataUpdateTask().execute();
    }

    private class CheckMetadataUpdateTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            Logger.info("CheckForMetadataUpdateTask starting");

            boolean updateAvailable = false;
            try {
                updateAvailable = hsfLibrary.checkForMetadataUpdate();
            } catch (MetadataCheckException e) {
                Logger.error("CheckForMetadataUpdateTask encountered an error...");
            }
            return updateAvailable;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (callback != null) {
                callback.onMetadataChecked(result);
            }
            // Cleared after the callback runs, so calling checkMetadataUpdate from inside
            // onMetadataChecked still returns early.
            metadataTaskRunning = false;
        }
    }

    public void checkForUpdates(boolean quiet) {
        if (checkingForUpdates) {
            return;
        }
        checkingForUpdates = true;
        // The parameter named quiet turns the progress dialog and error messages off when true.
        showProgress = !quiet;

        if (showProgress) {
            statusMessage = getString(R.string.checking_for_updates);
            showProgressDialog(statusMessage);
        }

        new CheckForUpdatesTask().execute();
    }

    private class CheckForUpdatesTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Set only on a failure path in doInBackground and read only when the result is false.
         */
        private int errorMessageId;
        private HSFUpdateInfo updateInfo;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                updateInfo = hsfLibrary.getUpdateInfo();
            } catch (NoInternetConnectionException e) {
                errorMessageId = R.string.error_message_data_update_no_internet_connection;
                return false;
            } catch (DatasetsNotInstalledException e) {
                errorMessageId = R.string.error_message_data_update_no_datasets;
                return false;
            } catch (UpdateCheckFailedException e) {
                errorMessageId = R.string.error_message_data_update_update_check_failed;
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (null != callback) {
                if (result) {
                    callback.onUpdateInfo(updateInfo);
                } else if (showProgress && isAdded()) {
                    String message = getString(errorMessageId);
                    callback.onMessage(message);
                }
                dismissProgressDialog();
            }
            // Reset even when there is no callback, so a later call can start a new check.
            checkingForUpdates = false;
        }
    }

    public void updateMetadata() {
        if (metadataTaskRunning) {
            return;
        }

        metadataTaskRunning = true;
        new UpdateMetadataTask().execute();
    }

    private class UpdateMetadataTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            Logger.info("Calling updateMetadataFromServer");
            boolean updated = hsfLibrary.updateMetadataFromServer();
            Logger.info("updateMetadataFromServer return: %s", Boolean.toString(updated));
            return updated;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The update's result is only logged in the background step; no callback is made.
            metadataTaskRunning = false;
        }
    }

    public void performUpdates() {

        if (performingUpdates) {
            return;
        }

        performingUpdates = true;
        statusMessage = getString(R.string.performing_updates);
        showProgressDialog(statusMessage);

        pendingDownloads.clear();
        // The counters restart for each run, so the "n of m" text and the final verdict cover this
        // run only.
        successCount = failureCount = totalCount = 0;
        // The application context is taken here on the UI thread, so string lookups on the worker
        // thread do not depend on the activity staying attached.
        final Context appContext = getActivity().getApplicationContext();

        Thread updateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    hsfLibrary.performUpdates(new DatasetUpdateListener() {
                        @Override
                        public void onStatusChanged(DatasetUpdateListener.UpdateStatus status, String datasetUuid) {

                            // The first status for a dataset adds it to the pending list and to
                            // the total; later statuses for that dataset only change the message.
                            if (!pendingDownloads.contains(datasetUuid)) {
                                pendingDownloads.add(datasetUuid);
                                ++totalCount;
                            }

                            // The position of the dataset being worked on. With one success and
                            // one failure out of five seen, the text shows 3 of 5.
                            int count = successCount + failureCount + 1;
                            switch (status) {
                                case REQUESTING:
                                    statusMessage = appContext.getString(R.string.requesting_updates, count, totalCount);
                                    break;
                                case DOWNLOADING:
                                    statusMessage = appContext.getString(R.string.downloading_updates, count, totalCount);
                                    break;
                                case INSTALLING:
                                    statusMessage = appContext.getString(R.string.unpacking_updates, count, totalCount);
                                    break;
                            }
                            if (callback != null) {
                                // postStatus moves the dialog update to the UI thread and does
                                // nothing when the fragment has no activity.
                                postStatus(statusMessage);
                            }
                        }

                        @Override
                        public void onProgress(float progress, String datasetUuid) {
                        }

                        @Override
                        public void onUpdateFinished(boolean updateSuccess, String datasetUuid, Exception updateException) {
                            if (updateSuccess) {
                                ++successCount;
                            } else {
                                if (updateException != null) {
                                    Logger.info(updateException.getLocalizedMessage());
                                }
                                ++failureCount;
                            }
                            pendingDownloads.remove(datasetUuid);

                            // A result is reported only when nothing is pending. For example, if
                            // three datasets start and one of them fails, the last one to finish
                            // reports failure.
                            if (pendingDownloads.size() == 0) {
                                if (totalCount > 0) {
                                    if (failureCount == 0) {
                                        reportResult(true, appContext.getString(R.string.updates_successfully_finished));

                                    } else {
                                        reportResult(false, appContext.getString(R.string.updates_failed_to_download));
                                    }
                                } else if (failureCount > 0) {
                                    reportResult(false, appContext.getString(R.string.updates_failed_to_download));
                                }
                            }
                        }
                    });
                } catch (NoInternetConnectionException e) {
                    // These exceptions come from the performUpdates call itself, so the run ends
                    // with one fixed message for each case.
                    reportResult(false, appContext.getString(R.string.error_message_no_internet_connection_available));
                } catch (DatasetsNotInstalledException e) {
                    reportResult(false, appContext.getString(R.string.error_message_offline_datasets_not_installed));
                } catch (UpdateInProgressException e) {
                    reportResult(false, appContext.getString(R.string.error_message_updates_already_in_progress));
                }
            }
        });
        updateThread.start();
    }

    /**
     * Called on the worker thread. The callback and the dismiss are posted to the UI thread, but
     * the flags are reset at once so a new performUpdates can start. The second argument is the
     * message shown whether the run succeeded or failed.
     */
    private void reportResult(final Boolean success, final String error) {

        if (null != callback) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(success, error);
                    dismissProgressDialog();
                }
            });
        }
        statusMessage = null;
        performingUpdates = false;
    }

    private void postStatus(final String message) {

        if (null != getActivity()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateProgressDialog(message);
                }
            });
        }
    }
}
