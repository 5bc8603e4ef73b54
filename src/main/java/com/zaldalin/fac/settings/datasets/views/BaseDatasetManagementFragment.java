/*
 * Fetches the offline datasets for a management screen and passes them, sorted by title, to the
 * subclass's showDatasets. On resume it restores its lists from DatasetCache, and loads from the
 * library only when no displayed datasets were cached. On pause it writes the lists back, and on
 * detach it empties the cached displayed list. On create it asks the library to validate installed
 * datasets; if any were invalidated, it alerts the user and reloads.
 */
package com.zaldalin.fac.settings.datasets.views;

import timber.log.Timber;

import android.content.DialogInterface;
import android.os.Bundle;

import com.zaldalin.fac.BaseDialogFragment;
import com.zaldalin.fac.SideMenuContainerActivity;
import com.zaldalin.fac.settings.DatasetSettingsUtils;
import com.zaldalin.fac.settings.datasets.DatasetCache;
import com.zaldalin.fac.settings.datasets.DatasetTitleComparator;
import com.shaw.wififinder.R;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFDataSet;

import d.e.a.errors.callbacks.DataSetListener;
import d.e.a.errors.callbacks.DataSetLoadListener;

import java.util.ArrayList;
import java.util.Collections;

public abstract class BaseDatasetManagementFragment extends BaseDialogFragment {

    private SideMenuContainerActivity.CancelListener cancelListener;
    ArrayList<HSFDataSet> installedDatasets = new ArrayList<>();
    ArrayList<HSFDataSet> displayedDatasets = new ArrayList<>();
    /**
     * Nothing here adds to this list; it only goes to DatasetCache on pause and comes back from it
     * on resume.
     */
    private ArrayList<Object> extraItems = new ArrayList<>();

    private void showAlert(String message, DialogInterface.OnCancelListener cancelListener) {
        mBaseActivity.showAlertDialog(message, cancelListener);
    }

    /**
     * Posting to the UI thread lets the library's async callbacks call this. If the fragment has
     * no activity, nothing is shown.
     */
    void showAlertOnUiThread(final String message, final DialogInterface.OnCancelListener cancelListener) {
        if (mBaseActivity != null) {
            mBaseActivity.runOnUiThread(() -> showAlert(message, cancelListener));
        }
    }

    private void loadDatasets() {
        mHSFLibrary.getOfflineDatasetsAsync(new DataSetListener() {
            @Override
            public void onError(int errCode, String errStr) {
                // Falls back to the datasets already installed on the device. These are enriched,
                // sorted and shown, and the displayed list becomes the same object as the
                // installed list.
                if (errCode == 3) { // if we get a server connect error then show installed datasets
                    installedDatasets = mHSFLibrary.getDatasets();
                    if (installedDatasets != null && installedDatasets.size() > 0) {
                        installedDatasets = DatasetSettingsUtils.enrichDatasets(installedDatasets);
                        displayedDatasets = installedDatasets;
                        Collections.sort(displayedDatasets, new DatasetTitleComparator());
                        showDatasets(displayedDatasets);
                    } else {
                        // Skipped once the fragment is detached, because the string lookup and the
                        // dialog both need a live host.
                        if (!isAdded()) {
                            return;
                        }
                        // Cancelling the alert closes the screen: on extra-large screens the
                        // fragment is dismissed, and elsewhere the hosting activity is finished.
                        showAlertOnUiThread(mBaseActivity.getString(R.string.error_message_dataset_management_no_internet_connection), dialog -> {
                            if (isXlarge()) {
                                dismiss();
                            } else if (mBaseActivity != null) {
                                mBaseActivity.finish();
                            }
                        });
                    }
                } else if (errCode == 5) {
                    if (!isAdded()) {
                        return;
                    }
                    showAlertOnUiThread(mBaseActivity.getString(R.string.error_message_dataset_management_discovery_failed), dialog -> {
                        if (isXlarge()) {
                            dismiss();
                        } else if (mBaseActivity != null) {
                            mBaseActivity.finish();
                        }
                    });
                }

            }

            @Override
            public void onDataSets(ArrayList<HSFDataSet> dataSets) {
                // The fetched list is displayed and its titles are saved, and the installed list
                // is re-read from the library. Only the displayed list is sorted, in place.
                displayedDatasets = dataSets;
                DatasetSettingsUtils.saveDatasetTitles(dataSets);
                installedDatasets = mHSFLibrary.getDatasets();
                Collections.sort(displayedDatasets, new DatasetTitleComparator());
                showDatasets(displayedDatasets);
            }
        });
    }

    public abstract void showDatasets(ArrayList<HSFDataSet> dataSets);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ensures that the datasets are all correctly valid
        mHSFLibrary.validateOfflineDatasets(new DataSetLoadListener() {
            @Override public void onError(int errorCode, String message) {
                Timber.e("Error validating installed datasets, %s", message);
            }

            @Override
            public void onDataSetsLoaded(ArrayList<HSFDataSet> invalidatedDataSets) {
                // A reload happens only when at least one dataset was invalidated. The alert shows
                // how many, and it has no cancel action.
                if (invalidatedDataSets != null && invalidatedDataSets.size() > 0) {
                    if (!isAdded()) {
                        return;
                    }
                    showAlertOnUiThread(getString(R.string.error_datasets_were_invalidated, invalidatedDataSets.size()), null);
                    loadDatasets();
                }
            }
        });
    }

    @Override
    public void onDetach() {
        // Emptying the cached displayed list makes the next fragment's onResume call loadDatasets
        // instead of reusing stale data.
        DatasetCache.getInstance().setDisplayedDatasets(new ArrayList<HSFDataSet>());
        super.onDetach();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The cancel listener runs before the base class handles the dismiss.
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onPause() {
        DatasetCache.getInstance().setDisplayedDatasets(displayedDatasets);
        DatasetCache.getInstance().setInstalledDatasets(installedDatasets);
        DatasetCache.getInstance().setExtraItems(extraItems);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        installedDatasets = DatasetCache.getInstance().getInstalledDatasets();
        displayedDatasets = DatasetCache.getInstance().getDisplayedDatasets();
        extraItems = DatasetCache.getInstance().getExtraItems();
        // An empty list, as on first use or after onDetach, triggers a load. Otherwise the cached
        // list is shown without asking the library.
        if (displayedDatasets.size() == 0) {
            loadDatasets();
        } else {
            showDatasets(displayedDatasets);
        }
    }

    @Override
    public void setOnCancelledListener(SideMenuContainerActivity.CancelListener listener) {
        this.cancelListener = listener;
    }
}
