/*
 * Shows one dataset's details as a list under a toolbar, with the title taken from the fragment
 * arguments. buildDetailRows turns the arguments into header and detail rows. DetailsAdapter then
 * renders each row by its type and hides the divider under the last row of each section. The
 * flavor supplies the analytics tracker, which records a "Dataset Details" view on each resume.
 */
package com.zaldalin.fac.settings.datasets.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zaldalin.fac.BaseDialogFragment;
import com.zaldalin.fac.settings.datasets.model.DetailRow;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.zaldalin.fac.di.UiFactories;
import com.shaw.wififinder.R;

import flavor.BuildFlavor;

import java.util.ArrayList;

public class DatasetDetailsFragment extends BaseDialogFragment {

    ListView detailsList;
    private final BuildFlavor flavor;

    /**
     * The framework recreates fragments through a no-argument constructor, so this one uses the
     * default UI factory; the other constructor lets a caller pass a flavor in directly.
     */
    public DatasetDetailsFragment() {
        this(UiFactories.createDefaultUiFactory());
    }

    @SuppressLint("ValidFragment")
    public DatasetDetailsFragment(BuildFlavor flavor) {
        this.flavor = flavor;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        View v = inflater.inflate(R.layout.dataset_details_fragment_layout, null);

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        // Arguments must be set before the view is created; titleKey supplies the toolbar title.
        toolbar.setTitle(bundle.getString("titleKey"));
        toolbar.setNavigationIcon(R.drawable.ab_back_arrow);
        toolbar.setNavigationContentDescription(R.string.back_button);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is finished only while the fragment is attached, since getActivity
                // returns null otherwise.
                if (isAdded()) {
                    getActivity().finish();
                }
            }
        });

        detailsList = (ListView) v.findViewById(R.id.dataset_install_list_view);

        ArrayList<DetailRow> detailItems = buildDetailRows(bundle);
        // The resource ID of -1 is never used, because getView inflates its own layouts.
        detailsList.setAdapter(new DetailsAdapter(getActivity(), -1, detailItems));

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        flavor.getAnalyticsTracker().trackScreen("Dataset Details");
    }

    private ArrayList<DetailRow> buildDetailRows(Bundle bundle) {

        ArrayList<DetailRow> newRows = new ArrayList<>();

        // The details section is added only when detailsKey holds non-blank text other than the
        // literal string "null".
        if (!StringUtils.isBlank(bundle.getString("detailsKey"))
                && !"null".equals(bundle.getString("detailsKey"))) {
            newRows.add(new DetailRow(getString(R.string.dataset_details)));
            newRows.add(new DetailRow(getString(R.string.dataset_details_details), bundle.getString("detailsKey")));
        }

        // The size header is always added, even when both sizes below are zero and it ends up with
        // no rows under it.
        newRows.add(new DetailRow(getString(R.string.dataset_size)));

        // Bundle.getLong returns 0 for a missing key, so a size that is absent and a size that is
        // zero are both left out.
        long downloadSize = bundle.getLong("downloadSize");
        if (downloadSize != 0) {
            newRows.add(new DetailRow(getString(R.string.dataset_details_download_size), downloadSize));
        }
        long installedSize = bundle.getLong("InstalledSize");
        if (installedSize != 0) {
            newRows.add(new DetailRow(getString(R.string.dataset_details_installed_size), installedSize));
        }

        return newRows;
    }

    private class DetailsAdapter extends ArrayAdapter<DetailRow>{

        ArrayList<DetailRow> rows;
        /**
         * Holds the indices of the header rows plus one index past the last row. A row is last in
         * its section when the next index is in this list.
         */
        ArrayList<Integer> headerPositions;

        DetailsAdapter(Context context, int resource, ArrayList<DetailRow> rows) {
            super(context, resource, rows);
            headerPositions = new ArrayList<>();
            this.rows = rows;
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).getType() == DetailRow.RowType.HEADER) {
                    headerPositions.add(i);
                }
            }
            // For example, the rows header, detail, header, download, installed give positions 0,
            // 2 and 5, so rows 1 and 4 hide their dividers.
            headerPositions.add(this.rows.size());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each row type inflates a fresh view; convertView is returned only when the item is
            // null.
            DetailRow detailRow = getItem(position);
            boolean hideDivider = headerPositions.contains(position + 1);
            if (detailRow != null) {
                switch (detailRow.getType()) {
                    case HEADER:
                        return createHeaderView(detailRow);
                    case DETAIL_LONG:
                        return createDetailView(detailRow, hideDivider);
                    case DETAIL_STRING:
                        return createStringDetailView(detailRow, hideDivider);
                }
            }
            return convertView;
        }

        private View createDetailView(DetailRow detailRow, boolean hideDivider) {
            LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View v = vi.inflate(R.layout.dataset_details_row, null);

            TextView rowTitle = (TextView) v.findViewById(R.id.detail_text);
            rowTitle.setText(detailRow.getText());
            String size = StringUtils.formatFileSize(detailRow.getSize());
            TextView rowValue = (TextView) v.findViewById(R.id.dataset_details_row_text);
            rowValue.setText(size);
            // If there is another header in the list, this is the last row, so hide the divider
            if (hideDivider) {
                v.findViewById(R.id.dataset_details_row_divider).setVisibility(View.GONE);
            }

            return v;
        }

        private View createStringDetailView(DetailRow detailRow, boolean hideDivider) {
            LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View v = vi.inflate(R.layout.dataset_details_row, null);

            TextView rowTitle = (TextView) v.findViewById(R.id.detail_text);
            // String rows put the details text in the title view and leave the value column empty,
            // so the label passed to DetailRow is not displayed.
            rowTitle.setText(detailRow.getDetails());
            TextView rowValue = (TextView) v.findViewById(R.id.dataset_details_row_text);
            rowValue.setText("");
            // If there is another header in the list, this is the last row, so hide the divider
            if (hideDivider) {
                v.findViewById(R.id.dataset_details_row_divider).setVisibility(View.GONE);
            }

            return v;
        }

        private View createHeaderView(DetailRow detailRow) {
            LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Headers use their own layout and take no hideDivider flag.
            View v = vi.inflate(R.layout.dataset_management_row_header, null);

            TextView dataSetTitleTextView = (TextView) v.findViewById(R.id.title_text);
            dataSetTitleTextView.setText(detailRow.getText());

            return v;
        }
    }
}
