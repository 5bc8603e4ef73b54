package com.zaldalin.fac.about.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zaldalin.fac.BaseDialogFragment;
import com.zaldalin.fac.about.TextViewerActivity;
import com.zaldalin.fac.utils.device.ScreenUtils;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.zaldalin.fac.di.UiFactories;
import com.shaw.wififinder.R;

import flavor.BuildFlavor;

import timber.log.Timber;

public class CopyrightsFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener {
    // ***** Static Classes *****
    public static boolean copyrightOpen = false;

    public static class CopyrightEntry {
        private final String title;
        private final String subtitle;
        private final String text;

        public CopyrightEntry(String title, String subtitle, String text) {
            this.title = title;
            this.subtitle = subtitle;
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }
    }

    private static class CopyrightAdapter extends ArrayAdapter<CopyrightEntry> {
        private int rowCount;
        private final LayoutInflater inflater;

        protected CopyrightAdapter(Context context, int layoutResourceId) {
            super(context, layoutResourceId);
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Caches the count on each call. getView compares against this cached value, so it relies
         * on the list having asked for the count before drawing rows.
         */
        @Override
        public int getCount() {
            this.rowCount = super.getCount();

            return this.rowCount;
        }

        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = this.inflater.inflate(R.layout.copyrights_list_item, parent, false);
            }

            CopyrightEntry aboutItem = getItem(position);

            // Set Title.
            if (aboutItem.getTitle() != null) {
                //noinspection ConstantConditions
                ((TextView) view.findViewById(R.id.title)).setText(aboutItem.getTitle());
            }

            // Set Subtitle.
            if (aboutItem.getSubtitle() != null) {
                view.<TextView>findViewById(R.id.subtitle).setText(aboutItem.getSubtitle());
            }

            View rowDivider = view.findViewById(R.id.copyrights_row_divider);
            // With 4 entries rowCount is 4, so only position 3 loses its divider; the visibility
            // is set in both branches because recycled views keep their previous state.
            if (position == this.rowCount - 1) {
                rowDivider.setVisibility(View.GONE);
            } else {
                rowDivider.setVisibility(View.VISIBLE);
            }

            return view;
        }
    }


    // ***** Private Constants *****
    private final BuildFlavor analytics;

    // ***** Private Members *****
    private CopyrightAdapter adapter;
    private ListView copyrightsList;
    /**
     * The inflated header layout, added to the list only when the resource supplies a non-blank
     * header string.
     */
    private View header;



    // ***** Constructor *****
    public CopyrightsFragment() {
        this(UiFactories.createDefaultUiFactory());
    }

    @SuppressLint("ValidFragment")
    public CopyrightsFragment(BuildFlavor analytics) {
        this.analytics = analytics;
    }

    // ***** Private Methods *****
    private void readCopyrights(TypedArray array) {
        // Index 0 of the array is an optional header string; each later index refers to a nested
        // array holding title, subtitle and text at 0, 1 and 2.
        TypedValue textOrRef;

        // Get Header
        textOrRef = array.peekValue(0);
        if (textOrRef != null && textOrRef.type == TypedValue.TYPE_STRING) {
            String header = array.getString(0);
            if (!StringUtils.isBlank(header)) {
                TextView headerText = this.header.findViewById(R.id.header_text);
                headerText.setText(header);
                // This runs from onCreateView before setAdapter, so the header is in place when
                // the list gets its adapter.
                copyrightsList.addHeaderView(this.header);
            }
        }

        //
        // Get the copyright entries.
        //
        TypedArray copyrightEntry;
        String title, subtitle, text;
        // Entries start at index 1, so an array whose only element is the header string yields a
        // header and no rows.
        for (int ii = 1; ii < array.length(); ii++) {
            int resId = array.peekValue(ii).resourceId;
            copyrightEntry = getResources().obtainTypedArray(resId);

            //
            // Get title, subtitle, and text.
            //
            // Get title
            textOrRef = copyrightEntry.peekValue(0);
            // Each slot is read as a string only when it holds a plain string value; a missing or
            // non-string slot becomes null, and that field is then left unset on the row.
            if (textOrRef != null && textOrRef.type == TypedValue.TYPE_STRING) {
                title = copyrightEntry.getString(0);
            } else {
                title = null;
            }

            // Get subtitle
            textOrRef = copyrightEntry.peekValue(1);
            if (textOrRef != null && textOrRef.type == TypedValue.TYPE_STRING) {
                subtitle = copyrightEntry.getString(1);
            } else {
                subtitle = null;
            }

            // Get text
            textOrRef = copyrightEntry.peekValue(2);
            if (textOrRef != null && textOrRef.type == TypedValue.TYPE_STRING) {
                text = copyrightEntry.getString(2);
            } else {
                text = null;
            }

            CopyrightEntry newEntry = new CopyrightEntry(title, subtitle, text);

            // Add the new entry to the list.
            this.adapter.add(newEntry);

            // Each nested array is recycled as soon as its three values are copied, and
            // loadCopyrights recycles the outer one after this loop.
            copyrightEntry.recycle();
        }
    }

    private void loadCopyrights() {
        TypedArray copyrightsArray = getResources().obtainTypedArray(R.array.copyrights);

        if (copyrightsArray != null) {
            // An empty array logs an error and leaves the list empty, and the array is still
            // recycled.
            if (copyrightsArray.length() > 0) {
                readCopyrights(copyrightsArray);
            } else {
                Timber.e("No copyrights found. Copyrights will be empty!");
            }

            copyrightsArray.recycle();
        } else {
            Timber.e("No copyrights found. Copyrights will be empty!");
        }
    }

    private void onBackClicked(View v) {
        // As a dialog the fragment dismisses itself; otherwise back finishes the hosting activity.
        if (isXlarge()) {
            dismiss();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Create layout.
        View rootView = inflater.inflate(R.layout.copyrights_dialog_layout, null);

        Toolbar header = rootView.findViewById(R.id.toolbar);

        header.setTitle(R.string.about_copyrights);
        header.setNavigationIcon(R.drawable.ab_back_arrow);
        header.setNavigationContentDescription(R.string.back_button);
        header.setNavigationOnClickListener(view -> onBackClicked(view));

        // The adapter must exist before loadCopyrights runs, because readCopyrights adds its
        // entries to it.
        this.adapter = new CopyrightAdapter(getActivity(), R.layout.copyrights_list_item);

        this.copyrightsList = rootView.findViewById(R.id.copyrights_list);
        this.copyrightsList.setOnItemClickListener(this);

        // Load header.
        this.header = inflater.inflate(R.layout.copyrights_header, null);

        // Load the copyrights.
        loadCopyrights();

        this.copyrightsList.setAdapter(this.adapter);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position counts the header row when one was added. getItemAtPosition yields null for
        // that header, so the null check below ignores header taps.
        CopyrightEntry copyright = (CopyrightEntry) copyrightsList.getItemAtPosition(position);

        if (!copyrightOpen && copyright != null && isAdded() && getActivity() != null) {
            copyrightOpen = true;

            Bundle bundle = new Bundle();
            bundle.putString("titleKey", copyright.getTitle());
            bundle.putString("textKey", copyright.getText());

            if (isAdded()) {
                if (ScreenUtils.isLargeScreen()) {
                    TextViewerFragment dialog = new TextViewerFragment();
                    dialog.setArguments(bundle);
                    dialog.setOnCancelledListener(() -> copyrightOpen = false);
                    dialog.show(getParentFragmentManager(), "CopyrightFragment");
                } else {
                    Intent intent = new Intent(getActivity(), TextViewerActivity.class);
                    intent.putExtra(TextViewerActivity.EXTRA_BUNDLE, bundle);
                    getActivity().startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Return the dialog/activity to the clickable state.
        copyrightOpen = false;

        // The flag is reset before super.onResume, so entries are clickable again once the user
        // returns from TextViewerActivity.
        super.onResume();

        analytics.getAnalyticsTracker().trackScreen("Copyrights");
    }
}
