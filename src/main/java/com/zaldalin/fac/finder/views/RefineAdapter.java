/*
 * Builds the rows of a refine-search list from SearchFilter entries, filling each row by filter
 * type: section headers, site-type and site-category rows with checkboxes, and a keyword search
 * box. Checkbox state comes from the SiteFilter instance, while the site type and category lists
 * passed in decide whether a row is shown checked and faded. Keyword edits, submits and clears are
 * forwarded to the owning RefineFragment. Header positions are recomputed whenever the item list
 * is replaced, and rows are inflated fresh on every call rather than recycled.
 */
package com.zaldalin.fac.finder.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldalin.fac.finder.SiteFilter;
import com.zaldalin.fac.finder.search.SearchFilter;
import com.zaldalin.fac.utils.strings.SiteCategoryNames;
import com.zaldalin.fac.utils.strings.SiteTypeNames;
import com.shaw.wififinder.R;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFSiteCategory;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFSiteType;

import java.util.ArrayList;
import java.util.List;

public class RefineAdapter extends ArrayAdapter<SearchFilter> {

	private Context context;
	private List<SearchFilter> items;
	private SiteFilter refineFilter;
	private RefineFragment fragment;
	private ArrayList<HSFSiteType> siteTypes = null;
    private ArrayList<HSFSiteCategory> siteCategories = null;
	/**
	 * Holds the indices of HEADER entries plus a sentinel equal to the list size. A row whose next
	 * index is in this list is the last row of its section or of the list. For example, headers at
	 * 0 and 4 in seven items give [0, 4, 7], so rows 3 and 6 hide their divider.
	 */
	ArrayList<Integer> headerPositions = new ArrayList<Integer>();

	public RefineAdapter(Context context, int textViewResourceId, List<SearchFilter> objects, RefineFragment fragment, 
	        ArrayList<HSFSiteType> siteTypes, ArrayList<HSFSiteCategory> siteCategories) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.items = objects;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getType() == SearchFilter.FilterType.HEADER) headerPositions.add(i);
		}
		headerPositions.add(objects.size());
		// Checkbox state is read from the object SiteFilter.getInstance() returns when the adapter
		// is built.
		refineFilter = SiteFilter.getInstance();
		this.fragment = fragment;
		this.siteTypes = siteTypes;
		this.siteCategories = siteCategories;
	}
	
	/**
	 * Only replaces the lists that decide faded, checked rows, with no refresh of the list. The
	 * new values show only when rows are next drawn, such as after setItems or a data change
	 * notification.
	 */
	public void setSiteFilters(ArrayList<HSFSiteType> siteTypes, ArrayList<HSFSiteCategory> siteCategories) {
	    this.siteTypes = siteTypes;
	    this.siteCategories = siteCategories;
	}
	
	/**
	 * Header positions are recomputed before the contents are swapped, because getView reads them
	 * for each row. The base list is then cleared, refilled and redrawn.
	 */
	public void setItems(List<SearchFilter> objects) {
        headerPositions.clear();
        items = objects;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == SearchFilter.FilterType.HEADER) headerPositions.add(i);
        }
        headerPositions.add(objects.size());
        clear();
        addAll(objects);
        notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// True when the next row starts a new section or this is the last row; in either case the
		// divider is hidden below.
		boolean isHeaderDisabled = headerPositions.contains(position+1);
		SearchFilter filter = getItem(position);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The filter's id is used as the layout resource, so each filter type must point at a
		// layout holding the views looked up below. The row is inflated new on every call and
		// convertView is ignored.
		View rowView = inflater.inflate(filter.getId(), parent, false);
		if (filter.getType() == SearchFilter.FilterType.HEADER) {
			TextView text = (TextView) rowView.findViewById(R.id.refine_row_text);
			text.setText(context.getString(filter.getValue()));
		} else if (filter.getType() == SearchFilter.FilterType.SITETYPE) {
			String typeName = SiteTypeNames.getSiteTypeName(filter.getTypeIdentifier());
			rowView.setContentDescription(typeName);
			TextView typeText = (TextView) rowView.findViewById(R.id.refine_row_text);
			typeText.setText(typeName);
			ImageView typeImage = (ImageView) rowView.findViewById(R.id.refine_row_icon);
			typeImage.setImageResource(filter.getCode());
			if (isHeaderDisabled) rowView.findViewById(R.id.refine_row_divider).setVisibility(View.GONE);
			// An empty, non-null site type list is treated as all selected: the box is checked and
			// faded with the alpha read from checkbox_alpha_faded_value. A null list falls through
			// to the selection stored in the filter.
			if (siteTypes != null && siteTypes.size() == 0) {
				((CheckBox) rowView.findViewById(R.id.refine_row_enable)).setChecked(true);
				TypedValue value = new TypedValue();
		        getContext().getResources().getValue(R.dimen.checkbox_alpha_faded_value, value, true);
		        float alphaValue = value.getFloat();
		        rowView.findViewById(R.id.refine_row_enable).setAlpha(alphaValue);
			} else if (refineFilter.isTypeSelected(filter.getSiteType())) {
				((CheckBox) rowView.findViewById(R.id.refine_row_enable)).setChecked(true);
			} else {
				((CheckBox) rowView.findViewById(R.id.refine_row_enable)).setChecked(false);
			}
		} else if (filter.getType() == SearchFilter.FilterType.SITECATEGORY) {
		    String categoryName = SiteCategoryNames.getCategoryName(filter.getCategoryIdentifier());
		    rowView.setContentDescription(categoryName);
		    TextView categoryText = (TextView) rowView.findViewById(R.id.refine_row_text);
		    categoryText.setText(categoryName);
            ImageView categoryIcon = (ImageView) rowView.findViewById(R.id.refine_row_icon);
            categoryIcon.setImageResource(filter.getCode());
            if (isHeaderDisabled) rowView.findViewById(R.id.refine_row_divider).setVisibility(View.GONE);
            // Follows the same rule as site types, using the category list and the filter's
            // category selection.
            if (siteCategories != null && siteCategories.size() == 0) {
                ((CheckBox) rowView.findViewById(R.id.refine_row_enable)).setChecked(true);
                TypedValue value = new TypedValue();
                getContext().getResources().getValue(R.dimen.checkbox_alpha_faded_value, value, true);
                float alphaValue = value.getFloat();
                rowView.findViewById(R.id.refine_row_enable).setAlpha(alphaValue);
            } else if (refineFilter.isCategorySelected(filter.getCategory())) {
                ((CheckBox) rowView.findViewById(R.id.refine_row_enable)).setChecked(true);
            } else {
                ((CheckBox) rowView.findViewById(R.id.refine_row_enable)).setChecked(false);
            }
		} else if (filter.getType() == SearchFilter.FilterType.KEYWORDSEARCH) {
		    rowView.setContentDescription(getContext().getResources().getString(R.string.refine_header_keyword_search));
			EditText editText = (EditText) rowView.findViewById(R.id.keyword_search_box);
			// The box is prefilled from the filter, so it shows the current keyword each time the
			// row is rebuilt.
			editText.setText(refineFilter.getKeyword());
			// The search is submitted through the fragment on the keyboard's Done action or on an
			// Enter key-down event.
			editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		        @Override
		        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		            // event may be null for IME actions, so it is only read when the action is
		            // not DONE and it is present.
		            if (actionId == EditorInfo.IME_ACTION_DONE ||
		               (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
		                event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
		                fragment.onSearchSubmitted(view);
		                return false;
		            }
		            return false;
		        }
		    });
		    // The watcher is added after the prefill, so setting the initial keyword does not
		    // reach the fragment. After that, each edit calls the fragment from both onTextChanged
		    // and afterTextChanged.
		    editText.addTextChangedListener(new TextWatcher() {
		        @Override
		        public void afterTextChanged(Editable editable) {
		            fragment.onSearchTextChanged(editable);
		        }
		        
		        @Override
		        public void beforeTextChanged(CharSequence sequence, int widget, int what, int did) {
		        }
		        
		        @Override
		        public void onTextChanged(CharSequence sequence, int widget, int what, int did) {
		            fragment.onSearchTextChanged(sequence);
		        }
		    });
		    // The clear button hands off to the fragment; this row does not empty the box itself.
		    rowView.findViewById(R.id.clear_text).setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View view) {
		            fragment.clearSearch();
		        }
		    });
		}
		return rowView;
	}
}
