/*
 * Dialog fragment that lists countries for the user to pick, marking the current one. newInstance
 * packs the list and the current identifier into arguments. onCreateView reads them, finds the
 * matching index and passes it to an adapter that draws a selected icon on that row and indexes
 * rows by first letter. The host must implement OnCountrySelectedListener: onAttach casts the
 * context to it and onDetach clears it. A row click hands the country to the host, then triggers
 * back navigation to close the fragment, as the toolbar arrow does.
 */
package com.zaldalin.fac.finder.reportaproblem.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zaldalin.fac.BaseDialogFragment;
import com.shaw.wififinder.R;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFCountry;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

public class ReportAProblemCountryListFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener {

    private static final String ARG_COUNTRIES = "argCountries";
    private static final String ARG_VALUE = "argValue";

    /**
     * Null before onAttach and after onDetach; onItemClick ignores clicks while it is null.
     */
    OnCountrySelectedListener mCallback;
    private ArrayList<HSFCountry> mCountries;
    private String mValue;

    /**
     * The list is stored as parcelables and value is the identifier of the country to mark.
     */
    public static ReportAProblemCountryListFragment newInstance(ArrayList<HSFCountry> countries, String value) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(ARG_COUNTRIES, countries);
        bundle.putString(ReportAProblemCountryListFragment.ARG_VALUE, value);
        ReportAProblemCountryListFragment fragment = new ReportAProblemCountryListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This makes sure that the host context has implemented the callback interface. If not, it throws an exception
        try {
            mCallback = (OnCountrySelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnSelectionUpdatedListener");
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the view
        View view = inflater.inflate(R.layout.rap_list_fragment_layout, null);
        Bundle args = getArguments();
        if (args != null) {
            // The size check below dereferences mCountries, so the fragment must be created
            // through newInstance with a non-null list.
            if (args.containsKey(ARG_COUNTRIES)) {
                mCountries = args.getParcelableArrayList(ARG_COUNTRIES);
            }
            if (args.containsKey(ARG_VALUE)) {
                mValue = args.getString(ARG_VALUE);
            }
        }
        // Create toolbar
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ab_back_arrow);
        toolbar.setNavigationContentDescription(R.string.back_button);
        toolbar.setNavigationOnClickListener(this::navigateBack);

        // Create list
        ListView listView = view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        // Set title
        final String title = getString(R.string.rap_select_country);
        toolbar.setTitle(title);

        // Defaults to the first row when value is null or matches nothing. The loop does not stop
        // early, so with duplicate identifiers the last match wins: for identifiers A, B, B and
        // value B the result is 2.
        int selectedItem = 0;
        if (mCountries.size() > 0 && mValue != null) {
            for (int index = 0; index < mCountries.size(); index++) {
                HSFCountry country = mCountries.get(index);
                if (country.getIdentifier().contentEquals(mValue)) {
                    selectedItem = index;
                }
            }
        }

        ArrayAdapter<HSFCountry> adapter = new CountryListAdapter(getContext(), mCountries);
        ((CountryListAdapter) adapter).setSelectedItem(selectedItem);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Scrolls the list so the marked row is visible when it opens.
        listView.setSelection(selectedItem);

        return view;
    }

    @SuppressWarnings("ConstantConditions")
    private void navigateBack(View view) {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mCallback != null) {
            HSFCountry selectedCountry = (HSFCountry) parent.getItemAtPosition(position);
            // The host receives the country before back navigation removes the fragment.
            mCallback.onCountrySelected(selectedCountry);
            // Pop fragment
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    public interface OnCountrySelectedListener {
        void onCountrySelected(HSFCountry country);
    }

    static class CountryListAdapter extends ArrayAdapter<HSFCountry> implements SectionIndexer {
        String[] sections;
        HashMap<String, Integer> mapIndex;
        HashMap<Integer, Integer> positionIndex;
        ArrayList<HSFCountry> countries;
        /**
         * -1 marks no row until setSelectedItem is called.
         */
        private int mSelectedItem = -1;

        CountryListAdapter(Context context, ArrayList<HSFCountry> mCountries) {
            super(context, R.layout.rap_list_item, R.id.text, mCountries);
            this.countries = mCountries;
            mapIndex = new LinkedHashMap<>();
            positionIndex = new LinkedHashMap<>();
            // Sections are numbered by first appearance while walking the list. For Albania,
            // Austria, Belgium, mapIndex becomes A→0, B→2 and positionIndex 0→0, 1→0, 2→1.
            int sectionTag = -1;
            for (int i = 0; i < countries.size(); ++i) {
                String country = countries.get(i).getDescription();
                // The first character of each description is upper-cased with the default locale,
                // so an empty description throws here.
                String label = country.substring(0, 1).toUpperCase(Locale.getDefault());
                if (!mapIndex.containsKey(label)) {
                    mapIndex.put(label, i);
                    ++sectionTag;
                }
                positionIndex.put(i, sectionTag);
            }

            Set<String> sectionLetters = mapIndex.keySet();

            ArrayList<String> sectionList = new ArrayList<>(sectionLetters);
            // Section letters are sorted with a locale Collator while section numbers follow first
            // appearance. The two orders agree only when the countries arrive sorted by
            // description.
            Collections.sort(sectionList, Collator.getInstance(Locale.getDefault()));
            sections = new String[sectionList.size()];
            sectionList.toArray(sections);
        }

        @Override
        public int getPositionForSection(int section) {
            // A section outside the sections array throws, and the result is the first list
            // position whose description starts with that letter.
            String letter = (String) getSections()[section];
            return (mapIndex.get(letter));
        }

        @Override
        public int getSectionForPosition(int position) {
            // Positions outside the list have no entry, and unboxing the missing value throws.
            return (positionIndex.get(position));
        }

        @Override
        public Object[] getSections() {
            return (sections);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse their ViewHolder, so findViewById runs only when a row is first
            // inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.rap_list_item, parent, false);

                holder = new ViewHolder();
                holder.countryTextView = (TextView) convertView.findViewById(R.id.text);
                holder.selectedImage = (ImageView) convertView.findViewById(R.id.selected_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Populate TextView
            holder.countryTextView.setText(countries.get(position).getDescription());

            // Set selected icon
            if (position == mSelectedItem) {
                holder.selectedImage.setImageResource(R.drawable.rap_selected_icon);
            } else {
                // Clearing is needed because a recycled row may still show the icon from the
                // selected row it displayed before.
                holder.selectedImage.setImageDrawable(null);
            }
            return convertView;
        }

        void setSelectedItem(int selectedItem) {
            this.mSelectedItem = selectedItem;
        }

        /**
         * Used as a simple view holder to reduce calls to findViewById()
         */
        private static class ViewHolder {
            private TextView countryTextView;
            private ImageView selectedImage;
        }
    }
}
