/*
 * Shows the known datasets in an installed section and an available section, and lets the user
 * download or remove each one, or all at once, from a toolbar menu. showDatasets reloads the
 * installed list from mHSFLibrary, buildRows turns it into header and dataset items, and
 * DatasetAdapter renders those items as rows. Download taps hand items to the DatasetInstaller
 * singleton. downloadListener is that installer's listener between onResume and onPause; it
 * updates the matching row view and rebuilds the list when a download ends. Removal goes through
 * mHSFLibrary.removeDataset, updates DatasetCache and rebuilds the list. The rows field is shared
 * by the adapter, findRowView and findDatasetTitle, so its positions must match the list's
 * positions.
 */
package com.zaldalin.fac.settings.datasets.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.zaldalin.fac.di.UiFactories;
import com.zaldalin.fac.settings.datasets.DatasetCache;
import com.zaldalin.fac.settings.datasets.DatasetDetailsActivity;
import com.zaldalin.fac.settings.datasets.DatasetInstaller;
import com.zaldalin.fac.settings.datasets.DatasetProgressListener;
import com.zaldalin.fac.settings.datasets.model.DatasetItem;
import com.zaldalin.fac.utils.ProgressDialogHelper;
import com.zaldalin.fac.utils.profile.AnalyticsTracker;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.shaw.wififinder.R;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFDataSet;

import d.e.a.errors.callbacks.ResultListener;
import d.e.a.errors.callbacks.InstallProgressListener;

import java.util.ArrayList;

import timber.log.Timber;

public class DownloadAllDatasetManagementFragment
        extends BaseDatasetManagementFragment {

    /**
     * Implemented by the host context; onAttach casts the context to it, and showDatasets calls it
     * after every refresh that reaches the adapter.
     */
    public interface DatasetsChangedCallback {
        void onDatasetsChanged();
    }

    protected ListView listView;
    protected View loadingView;

    /**
     * Set to true only while removeAll loops over rows; removeDataset's result callback skips its
     * per-dataset announcement while it is true.
     */
    private boolean removing = false;
    /**
     * Keeps onFinished from stacking several failure alerts; it is reset when that alert is
     * dismissed, in onPause and in onDestroyView for a retained dialog.
     */
    private boolean offlineDialogShown = false;
    private DatasetAdapter adapter;
    private MenuItem removeAllItem;
    private MenuItem downloadAllItem;
    /**
     * Current row model in list order, headers included; it is replaced (not mutated) on each
     * showDatasets call.
     */
    ArrayList<DatasetItem> rows = new ArrayList<>();
    /**
     * Snapshot of rows that the bulk loops walk, so each loop sees a fixed list even if
     * showDatasets replaces rows while the loop runs.
     */
    final ArrayList<DatasetItem> tempRows = new ArrayList<>();
    private DatasetsChangedCallback datasetsChangedCallback;
    /**
     * Blocks repeated row taps from starting several details activities; onResume clears it when
     * the user comes back.
     */
    private boolean detailsOpening;

    /**
     * Dismisses any presented dataset details, if any are being displayed.
     *
     * @return true if a fragment was dismissed.
     */
    public boolean dismissDetails() {
        // findDetailsFragment needs the host activity, so nothing is looked up while detached.
        if (isAdded()) {
            DatasetDetailsFragment fragment = findDetailsFragment();
            if (fragment != null) {
                fragment.dismiss();
                return true;
            }
        }
        return false;
    }

    /**
     * Opens DatasetDetailsActivity for a dataset row; header rows are ignored. The row comes from
     * the view's tag at construction, so buildDatasetRow must set the tag before creating the
     * listener.
     */
    private class RowClickListener implements View.OnClickListener {
        private final DatasetItem row;

        RowClickListener(View rowView) {
            this.row = (DatasetItem) rowView.getTag();
        }

        @Override
        public void onClick(View view) {
            if (!detailsOpening &&
                    row.getType() == DatasetItem.ItemType.DATASET) {
                detailsOpening = true;
                Bundle bundle = new Bundle();
                bundle.putString("titleKey", row.getDataset().getTitle());
                // The download size is passed only when it is positive, and the installed size
                // only for installed (selected) rows.
                if (row.getDataset().getTransferSize() > 0) {
                    bundle.putLong("downloadSize", row.getDataset().getTransferSize());
                }
                if (row.isSelected()) {
                    bundle.putLong("InstalledSize", row.getDataset().getFileDatabaseSize());
                }

                // A blank subtitle is left out of the bundle rather than passed as empty text.
                if (!StringUtils.isBlank(row.getDataset().getSubtitle())) {
                    bundle.putString("detailsKey", row.getDataset().getSubtitle());
                }
                Intent intent = new Intent(getActivity(), DatasetDetailsActivity.class);
                intent.putExtra("Bundle", bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * Starts a single download from a row's download button after checking the connection and
     * skipping ids that are already in progress.
     */
    private class DownloadClickListener implements View.OnClickListener {
        private final DatasetItem row;
        private final View rowView;

        DownloadClickListener(View rowView) {
            this.rowView = rowView;
            this.row = (DatasetItem) rowView.getTag();
        }

        @Override
        public void onClick(View view) {
            if (!checkConnection()) { // If no connection - return as it's already showed the error message
                return;
            }

            // Ignore taps on datasets that are already being installed.
            if (DatasetInstaller.getInstance().getInstallingIds()
                    .contains(row.getDataset().getDatasetID())) {
                return;
            }

            // Marks the item as in progress before handing it to the installer; buildDatasetRow
            // shows an enabled item as installing or downloading instead of showing buttons.
            row.setEnabled(true);
            DatasetInstaller.getInstance().startDownload(row);
            // Switches the row to the installing layout right away, without waiting for the first
            // stage callback from the installer.
            this.rowView.findViewById(R.id.install_layout).setVisibility(View.INVISIBLE);
            this.rowView.findViewById(R.id.uninstall_layout).setVisibility(View.INVISIBLE);
            this.rowView.findViewById(R.id.downloading_layout).setVisibility(View.INVISIBLE);
            this.rowView.findViewById(R.id.installing_layout).setVisibility(View.VISIBLE);
        }
    }

    private class UninstallClickListener implements View.OnClickListener {
        private final DatasetItem row;

        UninstallClickListener(View rowView) {
            this.row = (DatasetItem) rowView.getTag();
        }

        @Override
        public void onClick(View view) {
            // When offline, removal asks for confirmation once per fragment instance;
            // offlineRemoveWarned then stays true, so later taps remove without asking. Cancel
            // does nothing.
            if (!mConnectionChecker.isConnected() && !offlineRemoveWarned) {
                offlineRemoveWarned = true;
                // Closes any progress dialog so it does not cover the confirmation alert.
                ProgressDialogHelper.getInstance().dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                builder.setTitle(R.string.dataset_management_activity_title);
                builder.setMessage(getString(R.string.removing_offline_dataset_in_offline_mode));
                builder.setPositiveButton(android.R.string.ok, (dialog, whichButton) -> startRemove());
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.create().show();
            } else {
                removeDataset(row);
            }
        }

        private void startRemove() {
            removeDataset(row);
        }
    }

    /**
     * Receives installer callbacks by dataset id. Each update looks up the live row view; when the
     * row is off screen the lookup returns null and the update is skipped, and the next rebuild
     * shows the state from the model.
     */
    private final DatasetProgressListener downloadListener = new DatasetProgressListener() {

        @Override
        public void onStageChanged(InstallProgressListener.InstallPhase phase, final String id) {
            View rowView = findRowView(id);
            if (rowView != null) {
                rowView.findViewById(R.id.install_layout).setVisibility(View.INVISIBLE);
                rowView.findViewById(R.id.uninstall_layout).setVisibility(View.INVISIBLE);
                rowView.findViewById(R.id.downloading_layout).setVisibility(View.INVISIBLE);
                rowView.findViewById(R.id.installing_layout).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onProgress(float progress, final String id) {
            View rowView = findRowView(id);
            if (rowView != null) {
                LinearLayout downloadingLayout = rowView.findViewById(R.id.downloading_layout);
                // Rounds to a whole percent, e.g. 42.6 becomes 43, which is used for both the bar
                // and the text.
                int progressInt = Math.round(progress);
                try {
                    // The first progress callback swaps the installing layout for the downloading
                    // layout; later callbacks only move the bar.
                    if (downloadingLayout.getVisibility() == View.INVISIBLE) {
                        downloadingLayout.setVisibility(View.VISIBLE);
                        rowView.findViewById(R.id.installing_layout).setVisibility(View.INVISIBLE);
                    }

                    ProgressBar pb = rowView.findViewById(R.id.dataset_progress_bar);
                    pb.setIndeterminate(false);
                    pb.setProgress(progressInt);

                    TextView progressTxt = rowView.findViewById(R.id.progress_text);
                    progressTxt.setText(getString(R.string.dataset_percentage_progress, progressInt));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void resetOfflineDialog(DialogInterface dialog) {
            offlineDialogShown = false;
        }

        @Override
        public void onFinished(boolean success, String id, Exception error) {
            // Reset the whole UI
            showDatasets(displayedDatasets);

            if (!isAdded()) {
                return;
            }

            if (success) {
                // The announcement is sent by setting the content description for one event and
                // then clearing it, so the list does not keep the message as its description.
                listView.setContentDescription(getString(R.string.dataset_downloaded));
                listView.sendAccessibilityEvent(AccessibilityEvent.TYPE_ANNOUNCEMENT);
                listView.setContentDescription("");
                // Looks up the title in the just-rebuilt rows; the lookup gives null if no dataset
                // row has this id.
                presenter.onAlert(findDatasetTitle(id));
            } else {
                // At most one failure alert is shown until it is dismissed, even if several
                // downloads fail.
                if (!offlineDialogShown) {
                    showAlertOnUiThread(mBaseActivity.getString(R.string.error_message_dataset_management_discovery_failed),
                            dialog -> resetOfflineDialog(dialog));
                    offlineDialogShown = true;
                }
            }
        }
    };
    /**
     * Set by the first offline removal confirmation and never cleared in this class.
     */
    boolean offlineRemoveWarned = false;
    /**
     * Receives onAlert with the title after a successful download and onSkipped with the title
     * after a successful removal.
     */
    private final AnalyticsTracker presenter;

    /**
     * No-argument constructor used when the framework recreates the fragment; it takes the tracker
     * from the default UI factory.
     */
    public DownloadAllDatasetManagementFragment() {
        this(UiFactories.createDefaultUiFactory().getAnalyticsTracker());
    }

    /**
     * Non-default fragment constructors are flagged by lint because recreation calls the
     * no-argument constructor; that constructor supplies the default tracker.
     */
    @SuppressLint("ValidFragment")
    public DownloadAllDatasetManagementFragment(AnalyticsTracker presenter) {
        this.presenter = presenter;
    }

    private boolean handleMenuItem(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.dataset_download_all) {
            // Posting with a 50 ms delay on a Handler for the current thread's looper runs the
            // bulk action after the menu click has returned.
            new Handler().postDelayed(this::downloadAll, 50);
            return true;
        }

        if (menuItem.getItemId() == R.id.dataset_remove_all) {
            new Handler().postDelayed(this::removeAll, 50);
            return true;
        }
        return false;
    }

    private void onNavigationClick(View v) {
        // When isXlarge() is true the fragment itself is dismissed; otherwise the host activity is
        // finished, if there is one.
        if (isXlarge()) {
            dismiss();
        } else if (getActivity() != null){
            getActivity().finish();
        }
    }

    /**
     * Finds the library's installed object with the same id; when the item is not in
     * installedDatasets the method returns without doing anything.
     */
    private void removeDataset(final DatasetItem item) {
        HSFDataSet dataset = null;
        for (HSFDataSet installedDataset : installedDatasets) {
            if (installedDataset.getDatasetID().equals(item.getDataset().getDatasetID())) {
                dataset = installedDataset;
                break;
            }
        }
        if (dataset == null) {
            return;
        }

        // Remove dataset
        mHSFLibrary.removeDataset(dataset, new ResultListener() {
            @Override
            public void onResult(boolean b) {
                // Remove dataset from installed list
                if (b) {
                    presenter.onSkipped(item.getDataset().getTitle());

                    // Drops the entry with the same id from the cached installed list and stores
                    // that list back in DatasetCache.
                    ArrayList<HSFDataSet> installedDatasets = DatasetCache.getInstance()
                            .getInstalledDatasets();
                    for (HSFDataSet installed : DownloadAllDatasetManagementFragment.this.installedDatasets) {
                        if (installed.getDatasetID().equals(item.getDataset().getDatasetID())) {
                            installedDatasets.remove(installed);
                            break;
                        }
                    }
                    DatasetCache.getInstance().setInstalledDatasets(installedDatasets);

                    // When offline, the removed dataset is also dropped from displayedDatasets, so
                    // it is not listed again as available.
                    if (!mConnectionChecker.isConnected()) {
                        // Remove dataset from displayed list
                        for (HSFDataSet dataset : displayedDatasets)
                            if (dataset.getDatasetID().equals(item.getDataset().getDatasetID())) {
                                displayedDatasets.remove(dataset);
                                break;
                            }
                        // If that leaves nothing to show, an alert that cannot be cancelled
                        // explains why, and OK closes the screen.
                        if (displayedDatasets.size() == 0 && isAdded()) { // If all datasets removed - show notification why
                            ProgressDialogHelper.getInstance().dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setCancelable(false);
                            builder.setMessage(getString(R.string.all_datasets_removed_in_offline_mode));
                            builder.setPositiveButton(android.R.string.ok, (dialog, whichButton) -> onRemoveDialogDismissed());
                            builder.create().show();
                        }
                    }
                    // Skipped during removeAll, which makes one announcement for the whole batch.
                    if (!removing && isAdded()) {
                        listView.setContentDescription(getString(R.string.dataset_uninstalled));
                        listView.sendAccessibilityEvent(AccessibilityEvent.TYPE_ANNOUNCEMENT);
                        listView.setContentDescription("");
                    }
                } else {
                    return;
                }
                // Rebuilds rows so the removed item leaves the installed section.
                showDatasets(displayedDatasets);
            }

            // Closes the screen the same way as the back arrow: dismisses the dialog when
            // isXlarge() is true, otherwise finishes the activity.
            private void onRemoveDialogDismissed() {
                if (isXlarge()) {
                    if (getDialog() != null) {
                        getDialog().dismiss();
                    }
                } else {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onError(int i, String s) {
                Timber.e("Remove dataset failed, %s", s);
            }
        });
    }

    /**
     * Download all is shown only while some displayed dataset is neither installed nor installing.
     * For example, with 5 displayed, 2 installed and 1 installing, 5 > 3 and it is shown; with 3
     * installed and 2 installing it is hidden. Remove all is shown when at least one dataset is
     * installed.
     */
    private void updateMenuVisibility() {
        // The menu items are set in onCreateView, and showDatasets can call this method before
        // then.
        if (downloadAllItem == null || removeAllItem == null) {
            return; // Menu isn't initialized yet
        }
        downloadAllItem.setVisible(displayedDatasets.size() >
                (installedDatasets.size() + DatasetInstaller.getInstance().getInstallingIds().size()));
        removeAllItem.setVisible(installedDatasets.size() > 0);
    }

    /**
     * Checks the connection once for the whole batch. It then starts a download for every dataset
     * row that is neither installed nor already in progress, and rebuilds the list so those rows
     * show as installing.
     */
    private void downloadAll() {
        if (!checkConnection()) { // If no connection - return as it's already showed the error message
            return;
        }

        tempRows.clear();
        tempRows.addAll(rows);
        for (DatasetItem item : tempRows) {
            if (item.getType() == DatasetItem.ItemType.DATASET && !item.isSelected() && !item.isEnabled()) {
                DatasetInstaller.getInstance().startDownload(item);
            }
        }
        showDatasets(displayedDatasets);
    }

    /**
     * Calls removeDataset for every installed dataset row, with removing set so only one
     * announcement is made for the batch.
     */
    private void removeAll() {
        removing = true;
        tempRows.clear();
        tempRows.addAll(rows);
        for (DatasetItem item : tempRows) {
            if (item.getType() == DatasetItem.ItemType.DATASET && item.isSelected()) {
                removeDataset(item);
            }
        }
        if (isAdded()) {
            listView.setContentDescription(getString(R.string.all_datasets_uninstalled));
            listView.sendAccessibilityEvent(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            listView.setContentDescription("");
        }
        removing = false;
    }

    /**
     * Builds a fresh view in every getView call and ignores convertView. Each view is tagged with
     * its own DatasetItem object, which findRowView compares by identity.
     */
    private class DatasetAdapter extends ArrayAdapter<DatasetItem> {
        private final ArrayList<DatasetItem> items;
        /**
         * Filled by getCount with the index of each header plus items.size() as an end marker. For
         * [H, A, B, H, C] it holds [0, 3, 5], so B (index 2) and C (index 4) are each the last row
         * in their section.
         */
        ArrayList<Integer> headerPositions = new ArrayList<>();

        /**
         * @param context    The current context.
         * @param resId      The resource ID for a layout file containing a TextView to use when
         *                   instantiating views.
         * @param headerRows The Datasets to represent in the ListView.
         */
        DatasetAdapter(Context context, int resId, ArrayList<DatasetItem> headerRows) {
            super(context, resId, headerRows);
            // The ArrayAdapter keeps using the list it was given, so the clear and addAll calls in
            // showDatasets change items as well.
            items = headerRows;
        }

        private View buildDatasetRow(final DatasetItem row, boolean lastRowInSection) {
            // Without an activity no layout can be inflated, so an empty placeholder view is
            // returned.
            if (getActivity() == null) {
                return new View(getContext());
            }
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View datasetView = inflater.inflate(R.layout.dataset_management_row, null);
            datasetView.setTag(row);
            TextView tv = datasetView.findViewById(R.id.dataset_text);
            tv.setText(row.getDataset().getTitle());
            TextView subtitleView = datasetView.findViewById(R.id.dataset_subtext);
            if (subtitleView != null && !StringUtils.isBlank(row.getDataset().getSubtitle())) {
                subtitleView.setText(row.getDataset().getSubtitle());
            }
            // The last row of a section hides its divider, so the next header or the list end is
            // not preceded by a line.
            if (lastRowInSection) {
                View divider = datasetView.findViewById(R.id.dataset_row_divider);
                divider.setVisibility(View.GONE);
            }

            // Four states: not enabled and not selected shows the download button and transfer
            // size; not enabled and selected shows the uninstall button and installed size;
            // enabled at defaultPosition shows the installing layout; any other enabled item shows
            // its position as a percent.
            if (!row.isEnabled()) {
                if (!row.isSelected()) {
                    View daView = datasetView.findViewById(R.id.install_layout);
                    daView.setVisibility(View.VISIBLE);
                    TextView daTextView = datasetView.findViewById(R.id.transfer_size);
                    daTextView.setText(StringUtils.formatFileSize(row.getDataset().getTransferSize()));
                    View btn = datasetView.findViewById(R.id.download_button);
                    btn.setOnClickListener(new DownloadClickListener(datasetView));
                } else {
                    View daView = datasetView.findViewById(R.id.uninstall_layout);
                    daView.setVisibility(View.VISIBLE);
                    TextView daTextView = datasetView.findViewById(R.id.installed_size);
                    daTextView.setText(StringUtils.formatFileSize(row.getDataset().getFileDatabaseSize()));
                    View btn = datasetView.findViewById(R.id.uninstall_button);
                    btn.setOnClickListener(new UninstallClickListener(datasetView));
                }
            } else {
                if (row.getPosition() == DatasetItem.defaultPosition) {
                    datasetView.findViewById(R.id.installing_layout).setVisibility(View.VISIBLE);
                } else {
                    View dlView = datasetView.findViewById(R.id.downloading_layout);
                    dlView.setVisibility(View.VISIBLE);
                    ProgressBar pb = datasetView.findViewById(R.id.dataset_progress_bar);
                    pb.setProgress(row.getPosition());
                    TextView progressTxt = datasetView.findViewById(R.id.progress_text);
                    progressTxt.setText(getString(R.string.dataset_percentage_progress, row.getPosition()));
                }
            }
            // The whole row opens the details screen, while the buttons inside it handle download
            // and uninstall.
            datasetView.setOnClickListener(new RowClickListener(datasetView));
            return datasetView;
        }

        private View buildHeaderRow(DatasetItem row) {
            if (getActivity() == null) {
                return new View(getContext());
            }
            LayoutInflater inflater =
                    (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View headerView = inflater.inflate(R.layout.dataset_management_row_header, null);
            TextView tv = headerView.findViewById(R.id.title_text);
            tv.setText(row.getHeaderTitle());
            return headerView;
        }

        /**
         * Recomputes headerPositions on each call so they follow the current items before getView
         * reads them.
         */
        @Override
        public int getCount() {
            headerPositions.clear();

            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getType() == DatasetItem.ItemType.HEADER) {
                    headerPositions.add(i);
                }
            }
            headerPositions.add(items.size());

            return super.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DatasetItem row = items.get(position);
            boolean lastRowInSection = headerPositions.contains(position + 1);

            switch (row.getType()) {
                case DATASET:
                    return buildDatasetRow(row, lastRowInSection);
                case HEADER:
                    return buildHeaderRow(row);
                default:
                    // Any other item type gets no view.
                    return null;
            }
        }

    }

    /**
     * Builds the installed section first, in the order of datasets, and copies each installed
     * entry's file database size onto the displayed dataset object. The available section follows,
     * with items marked enabled when their id is being installed.
     */
    private ArrayList<DatasetItem> buildRows(ArrayList<HSFDataSet> datasets) {
        ArrayList<DatasetItem> rows = new ArrayList<>();
        // Headers need string resources, so a detached fragment gets an empty list.
        if (getActivity() == null) {
            return rows;
        }

        // Add installed datasets section
        if (installedDatasets != null && installedDatasets.size() > 0) {
            rows.add(new DatasetItem(getString(R.string.installed_datasets)));
            for (HSFDataSet d : datasets) {
                for (HSFDataSet id : installedDatasets) {
                    if (id.getDatasetID().equals(d.getDatasetID())) {
                        d.setFileDatabaseSize(id.getFileDatabaseSize());
                        DatasetItem item = new DatasetItem(d);
                        item.setSelected(true);
                        rows.add(item);
                    }
                }
            }
        }

        // Despite its name this is the installed count. The available header is added only when
        // more datasets exist than are installed, e.g. 4 datasets with 4 installed gives no
        // header.
        int availableCount =
                installedDatasets == null ? 0 : installedDatasets.size();

        if (datasets.size() > 0 &&
                datasets.size() > availableCount) {
            rows.add(new DatasetItem(getString(R.string.available_datasets)));
        }

        boolean isSelected;
        for (HSFDataSet d : datasets) {
            isSelected = false;
            // Matches by dataset id; any id match marks the dataset as installed, so it stays out
            // of the available section.
            for (HSFDataSet id : installedDatasets) {
                if (id.getDatasetID().equals(d.getDatasetID())) {
                    isSelected = true;
                }
            }
            if (!isSelected) {
                DatasetItem item = new DatasetItem(d);
                item.setSelected(false);
                // Items whose id is in the installer's in-progress set are enabled, so they render
                // as installing rather than with a download button.
                for (String id : DatasetInstaller.getInstance().getInstallingIds()) {
                    if (id.equals(d.getDatasetID())) {
                        item.setEnabled(true);
                    }
                }
                rows.add(item);
            }
        }
        return rows;
    }

    /**
     * Returns the details fragment found by its tag only while it is both added and visible;
     * otherwise null.
     */
    private DatasetDetailsFragment findDetailsFragment() {
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            DatasetDetailsFragment detailsFragment = (DatasetDetailsFragment) fm.findFragmentByTag("DatasetDetailsFragmentTag");
            if (detailsFragment != null && detailsFragment.isAdded() && detailsFragment.isVisible()) {
                return detailsFragment;
            }
        }
        return null;
    }

    /**
     * Returns the title of the first dataset row with this id, or null if there is none.
     */
    private String findDatasetTitle(String id) {
        for (int i = 0; i < rows.size(); i++) {
            DatasetItem row = rows.get(i);
            if (row.getType() == DatasetItem.ItemType.DATASET &&
                    row.getDataset().getDatasetID().equals(id)) {
                return row.getDataset().getTitle();
            }
        }
        return null;
    }

    /**
     * Maps a position in rows to a child of the list by subtracting the first visible position,
     * e.g. row 7 with first visible 4 gives child 3. The tag identity check rejects children that
     * now show another row.
     */
    private View findRowView(final String id) {
        for (int i = 0; i < rows.size(); i++) {
            DatasetItem row = rows.get(i);
            if (row.getType() == DatasetItem.ItemType.DATASET &&
                    row.getDataset().getDatasetID().equals(id)) {
                View rowView = listView.getChildAt(i - listView.getFirstVisiblePosition());
                // Only return the view if it still holds this row as its tag.
                if (rowView != null && rowView.getTag() != null && rowView.getTag() == row) {
                    return rowView;
                }
            }
        }
        return null;
    }

    /**
     * Checks internet connection.
     * If there is no internet connection shows the error message.
     *
     * @return True if there is internet connection, False - otherwise.
     */
    private boolean checkConnection() {
        // When offline and attached, an alert is shown whose dismissal closes the screen through
        // onOfflineDismissed.
        boolean connected = mConnectionChecker.isConnected();
        if (!connected && isAdded()) {
            showAlertOnUiThread(mBaseActivity.getString(R.string.error_message_dataset_management_no_internet_connection),
                    dialog -> onOfflineDismissed(dialog));
        }
        return connected;
    }

    private void onOfflineDismissed(DialogInterface dialog) {
        if (isXlarge()) {
            dismiss();
        } else {
            if (mBaseActivity != null) {
                mBaseActivity.finish();
            }
        }
    }

    /**
     * Rebuilds the rows for the given datasets and refreshes the list.
     */
    @Override
    public void showDatasets(ArrayList<HSFDataSet> datasets) {
        // Reloads the installed list from the library on every call, so rows reflect downloads and
        // removals done since the last refresh.
        installedDatasets = mHSFLibrary.getDatasets();

        rows = buildRows(datasets);

        // The early return happens after rows is replaced, so a detached fragment still updates
        // its model.
        if (getActivity() == null || rows == null) {
            return;
        }

        // Hides the loading indicator once the first rows are ready.
        loadingView.setVisibility(View.GONE);

        // adapter is null on the first show and after onPause, so a new adapter is built over the
        // new rows.
        if (adapter == null) {
            try {
                adapter = new DatasetAdapter(getActivity(), R.layout.dataset_management_row, rows);
                listView.setAdapter(adapter);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            // Reuses the existing adapter by replacing its contents, then sets it on the list
            // again so every row view is rebuilt.
            adapter.clear();
            adapter.addAll(rows);
            listView.setAdapter(adapter);
        }

        if (datasetsChangedCallback != null) {
            datasetsChangedCallback.onDatasetsChanged();
        }

        updateMenuVisibility();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Sets the dialog window animation before super.onActivityCreated runs.
        if (isXlarge() && getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement the callback, the failure is logged and refreshes
            // just skip the notification.
            datasetsChangedCallback = (DatasetsChangedCallback) context;
        } catch (ClassCastException cce) {
            Timber.e("DatasetsChanged callback not implemented");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dataset_install_fragment_layout, null);

        listView = view.findViewById(R.id.dataset_install_list_view);
        loadingView = view.findViewById(R.id.loading_progress);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.dataset_management_activity_title);
        toolbar.inflateMenu(R.menu.dataset_installation_options_menu);
        // Keeps the menu items so updateMenuVisibility can show or hide them after each refresh.
        removeAllItem = toolbar.getMenu().findItem(R.id.dataset_remove_all);
        downloadAllItem = toolbar.getMenu().findItem(R.id.dataset_download_all);

        // Menu clicks and the back arrow are routed to handleMenuItem and onNavigationClick.
        toolbar.setOnMenuItemClickListener(item -> handleMenuItem(item));

        toolbar.setNavigationIcon(R.drawable.ab_back_arrow);
        toolbar.setNavigationContentDescription(R.string.back_button);
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));

        return view;
    }

    @Override
    public void onDestroyView() {
        // Keep a retained dialog from being dismissed when its view is destroyed.
        if (getDialog() != null && getRetainInstance()) {
            // Also resets offlineDialogShown so a new failure alert can appear after the view is
            // recreated.
            getDialog().setDismissMessage(null);
            offlineDialogShown = false;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        datasetsChangedCallback = null;
    }

    @Override
    public void onPause() {
        // Drops the adapter so the next showDatasets builds a new one, and clears the installer
        // listener so callbacks stop updating this fragment's views while it is paused.
        adapter = null;
        super.onPause();
        DatasetInstaller.getInstance().clearListener();
        offlineDialogShown = false;
    }

    @Override
    public void onResume() {
        // Registers the progress listener before refreshing, then reloads the installed list into
        // DatasetCache and re-enables row taps after returning from the details activity.
        DatasetInstaller.getInstance().setListener(downloadListener);
        detailsOpening = false;
        installedDatasets = mHSFLibrary.getDatasets();
        DatasetCache.getInstance().setInstalledDatasets(installedDatasets);
        listView.invalidate();
        super.onResume();
    }

}
