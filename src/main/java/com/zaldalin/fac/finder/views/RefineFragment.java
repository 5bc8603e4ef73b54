/*
 * A dialog that narrows the hotspot finder by keyword, site type and site category, shown as a
 * list of filter rows built by RefineListBuilder. Selections live in the shared SiteFilter
 * instance. After each change, refreshFilters recomputes the selected types and categories, the
 * adapter receives them, the list redraws, and HotspotFinderState reloads. A local
 * "result_set_changed_action" broadcast refreshes the result count, and at 5000 or more results
 * the list is replaced by a message. Type and category lists are fetched once and cached until
 * resetFilters drops them.
 */
package com.zaldalin.fac.finder.views;

import timber.log.Timber;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaldalin.fac.BaseActivity;
import com.zaldalin.fac.BaseDialogFragment;
import com.zaldalin.fac.di.UiFactories;
import com.zaldalin.fac.finder.HotspotFinderState;
import com.zaldalin.fac.finder.RefineListBuilder;
import com.zaldalin.fac.finder.SiteCategoryComparator;
import com.zaldalin.fac.finder.SiteFilter;
import com.zaldalin.fac.finder.SiteTypeComparator;
import com.zaldalin.fac.finder.search.SearchFilter;
import com.zaldalin.fac.help.FaqLauncher;
import com.zaldalin.fac.utils.keyboard.KeyboardUtils;
import com.zaldalin.fac.utils.strings.SiteCategoryNames;
import com.zaldalin.fac.utils.strings.SiteTypeNames;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.shaw.wififinder.R;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFHotspot;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFSiteCategory;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFSiteType;

import flavor.BuildFlavor;
import app.datasets.PingException;
import app.datasets.QueryException;

import java.util.ArrayList;
import java.util.Collections;

public class RefineFragment extends BaseDialogFragment implements android.widget.AdapterView.OnItemClickListener
{

    /**
     * Cached library lists: null until the first successful load, and left null when a load fails.
     */
    private ArrayList<HSFSiteType> siteTypes = null;
    private ArrayList<HSFSiteType> selectedSiteTypes = null;
    private ArrayList<HSFSiteCategory> siteCategories = null;
    private ArrayList<HSFSiteCategory> selectedSiteCategories = null;
    private TextView resultCountView;
    private TextView clearAllButton;
    private TextView titleView;
    private TextView maxResultsView;
    private ListView listView;
    private RefineAdapter adapter;

    /**
     * Latest text from the search box; pushed into the filter on submit, in refreshFilters and on
     * detach.
     */
    public String searchText;
    private SiteFilter filterState;

    private final BuildFlavor flavor;

    /**
     * The system needs a public no-argument constructor to recreate a fragment; this one takes the
     * flavor from the default UI factory.
     */
    public RefineFragment() {
        this(UiFactories.createDefaultUiFactory());
    }

    @SuppressLint("ValidFragment")
    public RefineFragment(BuildFlavor flavor) {
        this.flavor = flavor;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void refreshFilters()
    {
        // Non-blank text that differs from the stored keyword replaces it and triggers a reload;
        // blank text leaves the stored keyword alone.
        String filterText = searchText;

        if (!StringUtils.isBlank(filterText))
        {
            if (StringUtils.isBlank(filterState.getKeyword()) || !filterState.getKeyword().equals(filterText))
            {
                filterState.setKeyword(filterText);
                refreshHotspots();
            }
        }

        // Types load once and are sorted with SiteTypeComparator; after a query error the field
        // stays null, so the next call tries again.
        if (siteTypes == null)
        {
            try
            {
                siteTypes = mHSFLibrary.getAllSiteTypes();
                Collections.sort(siteTypes, new SiteTypeComparator());
            }
            catch (QueryException e)
            {
                // Didn't work, ok, we'll just show nothing then
                Timber.e("HSF Type retrieval error");
            }
            catch (ClassCastException e)
            {
                Timber.e("Class cast exception sorting Site Types.");
            }
        }

        // Recomputed on every call from the current filter state, whether or not the type list
        // loaded.
        selectedSiteTypes = filterState.filterTypes(siteTypes);

        if (siteCategories == null)
        {
            try
            {
                siteCategories = mHSFLibrary.getAllSiteCategories();
                Collections.sort(siteCategories, new SiteCategoryComparator());
            }
            catch (PingException e)
            {
                // Didn't work, ok, we'll just show nothing then
                Timber.e("HSF Type retrieval error");
            }
            catch (ClassCastException e)
            {
                Timber.e("Class cast exception sorting Categories.");
            }
        }

        selectedSiteCategories = filterState.filterCategories(siteCategories);

        if (getActivity() != null)
        {
            // Lets the activity rebuild its options menu for the new filter state.
            getActivity().invalidateOptionsMenu();
        }
    }

    private void onClearAllClicked(View v) {
        clearFilters();
    }

    private void onHelpClicked(final View v) {
        if (isAdded()) {
            showHelp();
        }
    }

    private final BroadcastReceiver resultsChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onResultsChanged();
        }
    };

    /**
     * The broadcast can arrive when no activity is attached, and getResources in updateResultCount
     * needs an attached fragment.
     */
    private void onResultsChanged() {
        if (getActivity() == null) {
            return;
        }

        updateResultCount();

    }

    /**
     * True hides the filter list and Clear All and shows the max-results message; false does the
     * reverse.
     */
    private void setResultsVisible(boolean maxResults){
        if (maxResults){
            listView.setVisibility(View.INVISIBLE);
            clearAllButton.setVisibility(View.INVISIBLE);
            maxResultsView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            clearAllButton.setVisibility(View.VISIBLE);
            maxResultsView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Example: 4999 filtered hotspots keep the list visible and log a filtered-results event if
     * any filter is active, while 5000 swaps in the message and logs nothing. A null set shows a
     * count of zero.
     */
    private void updateResultCount(){
        ArrayList<HSFHotspot> hotspotSet = HotspotFinderState.getInstance().getFilteredHotspots();

        if(hotspotSet != null) {

            int count = hotspotSet.size();
            if (count >= 5000) {
                setResultsVisible(true);
            } else {
                setResultsVisible(false);
                if (HotspotFinderState.getInstance().isFiltered()) {
                    flavor.getAnalyticsTracker().trackFilteredResults();
                }
            }
            resultCountView.setText(getResources().getQuantityString(R.plurals.result_count, count, count));        }
        else {
            resultCountView.setText(getResources().getQuantityString(R.plurals.result_count, 0, 0));
        }
    }

    /**
     * Order matters: the filter is reset and recomputed before the adapter gets the new
     * selections, then the rows redraw, hotspots reload and the count updates. The cached type and
     * category lists are kept.
     */
    public void clearFilters()
    {
        filterState.reset();
        searchText = null;
        refreshFilters();
        adapter.setSiteFilters(selectedSiteTypes, selectedSiteCategories);
        listView.invalidateViews();
        refreshHotspots();
        updateResultCount();
    }

    public void hideKeyboard()
    {
        KeyboardUtils.hideKeyboardFromDialog(getActivity(), getDialog());
    }

    /**
     * The text becomes both searchText and the keyword before refreshFilters runs. Because they
     * already match, refreshFilters does not reload, and the single reload happens further down.
     */
    public void onSearchSubmitted(TextView view)
    {
        String text = ((EditText)view).getText().toString();
        searchText = text;
        filterState.setKeyword(text);
        refreshFilters();
        adapter.setSiteFilters(selectedSiteTypes, selectedSiteCategories);
        listView.invalidateViews();
        refreshHotspots();
        view.clearFocus();
        // Track search
        flavor.getAnalyticsTracker().trackSearch(searchText);
    }


    /**
     * With searchText null, refreshFilters skips its keyword step, so the empty keyword set here
     * stays in place.
     */
    public void clearSearch()
    {
        searchText = null;
        filterState.setKeyword("");
        refreshFilters();
        adapter.setSiteFilters(selectedSiteTypes, selectedSiteCategories);
        listView.invalidateViews();
        refreshHotspots();
    }

    /**
     * Only stores the text; nothing is filtered until submit, refresh or detach.
     */
    public void onSearchTextChanged(CharSequence text)
    {
        searchText = text.toString();
    }


    public void showHelp()
    {
        FaqLauncher.show(R.string.faq_question_10, R.string.faq_answer_10, getParentFragmentManager(), getActivity(), false);
    }

    /**
     * The host activity is cast to BaseActivity, so the fragment must be hosted by one.
     */
    public void refreshHotspots(){

        HotspotFinderState.getInstance().reload((BaseActivity) getActivity());
    }

    /**
     * Unlike clearFilters, this also drops the cached type and category lists, so refreshFilters
     * fetches them again. The list rows are then rebuilt from the fresh data.
     */
    public void resetFilters() {

        filterState.reset();
        searchText = null;
        siteTypes = null;
        siteCategories = null;
        refreshFilters();
        RefineListBuilder refineListBuilder = new RefineListBuilder(getActivity());
        ArrayList<SearchFilter> items = refineListBuilder.buildRefineItems(siteTypes, siteCategories);
        adapter.setSiteFilters(selectedSiteTypes, selectedSiteCategories);
        adapter.setItems(items);
        listView.invalidateViews();
        refreshHotspots();
        updateResultCount();

    }

    public void updateLabels(){

        clearAllButton.setText(R.string.refine_action_clear_all);
        titleView.setText(R.string.refine_title);
        adapter.notifyDataSetChanged();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        // Inflated without a parent, so the root element's layout params are not resolved against
        // a container.
        View view = inflater.inflate(R.layout.refine_fragment_layout, null);

        resultCountView = (TextView) view.findViewById(R.id.result_count);
        clearAllButton = view.findViewById(R.id.clear_all_button);
        clearAllButton.setOnClickListener(this::onClearAllClicked);

        titleView = view.findViewById(R.id.refine_title);
        maxResultsView = view.findViewById(R.id.max_results_message);
        // The message uses the same 5000 limit that updateResultCount checks.
        maxResultsView.setText(getString(R.string.refine_max_error_message, 5000));


        // filterState must be set before refreshFilters, which reads it, and before the adapter is
        // built from its selections.
        filterState = SiteFilter.getInstance();
        listView = view.findViewById(R.id.refine_list);

        refreshFilters();
        RefineListBuilder refineListBuilder = new RefineListBuilder(getActivity());
        ArrayList<SearchFilter> items = refineListBuilder.buildRefineItems(siteTypes, siteCategories);
        adapter = new RefineAdapter(getActivity(), R.layout.refine_item_row, items, this, selectedSiteTypes, selectedSiteCategories);


        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        ImageButton help = (ImageButton) view.findViewById(R.id.contextual_help_button);
        help.setOnClickListener(this::onHelpClicked);

        // Registered here and unregistered in onDestroyView, so counts update only while this view
        // exists.
        IntentFilter intentFilter = new IntentFilter("result_set_changed_action");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(resultsChangedReceiver, intentFilter);

        return view;
    }

    @Override
    public void onDestroy()
    {
        hideKeyboard();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        if (resultsChangedReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(resultsChangedReceiver);
        }

    }

    @Override
    public void onDetach() {

        // Text typed but never submitted is committed as the keyword on the way out, followed by a
        // reload.
        String filterText = searchText;

        if (!StringUtils.isBlank(filterText))
        {
            filterState.setKeyword(filterText);
            refreshHotspots();
        }

        if (getActivity() != null)
        {
            getActivity().invalidateOptionsMenu();
        }

        hideKeyboard();
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        SearchFilter filter = adapter.getItem(i);

        if (filter == null)
        {
            return;
        }

        // Header and keyword rows cannot be toggled.
        if (filter.getType() == SearchFilter.FilterType.HEADER || filter.getType() == SearchFilter.FilterType.KEYWORDSEARCH)
        {
            return;
        }

        String categoryName;
        // Flips the tapped type; an analytics event is sent only when the tap turned the type on.
        // Categories below follow the same rule.
        if (filter.getType() == SearchFilter.FilterType.SITETYPE)
        {
            filterState.setTypeSelected(filter.getSiteType(), !filterState.isTypeSelected(filter.getSiteType()));
            // Track selected site type
            if (filterState.isTypeSelected(filter.getSiteType())) {
                String filterName = SiteTypeNames.getSiteTypeName(filter.getTypeIdentifier());
                flavor.getAnalyticsTracker().trackFilterSelected(filterName);
            }

        }
        if (filter.getType() == SearchFilter.FilterType.SITECATEGORY)
        {
            filterState.setCategorySelected(filter.getCategory(), !filterState.isCategorySelected(filter.getCategory()));
            // Track selected category
            if (filterState.isCategorySelected(filter.getCategory())) {
                categoryName = SiteCategoryNames.getCategoryName(filter.getCategoryIdentifier());
                flavor.getAnalyticsTracker().trackFilterSelected(categoryName);
            }
        }


        // The refreshed selections must reach the adapter before the rows are redrawn.
        refreshFilters();
        adapter.setSiteFilters( selectedSiteTypes, selectedSiteCategories);

        refreshHotspots();
        listView.invalidateViews();
        hideKeyboard();

    }


    @Override
    public void onResume()
    {
        super.onResume();

        // Refreshes the count each time the fragment resumes.
        updateResultCount();

    }
}
