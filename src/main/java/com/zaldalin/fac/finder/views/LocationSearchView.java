/*
 * Extends the AppCompat search view so callers can attach a suggestion adapter and an item-click
 * listener to its inner query field. Both setters look that field up again on each call instead of
 * holding a reference to it.
 */
package com.zaldalin.fac.finder.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.SearchView;

/**
 * Search view of the finder's menu whose text field drops down place suggestions from an
 * adapter.
 */
public class LocationSearchView extends SearchView {

    public LocationSearchView(Context context) {
        super(context);
    }

    public LocationSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocationSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The SearchView's query field is an AutoCompleteTextView under AppCompat's search_src_text
     * id; the return type tells the generic findViewById what to cast to.
     */
    private AutoCompleteTextView getTextView() {
        return findViewById(androidx.appcompat.R.id.search_src_text);
    }

    public void setAdapter(ArrayAdapter<?> adapter) {
        AutoCompleteTextView textView = getTextView();
        // A threshold of 1 makes suggestions drop down after the first typed character rather than
        // the AutoCompleteTextView default of two.
        textView.setThreshold(1);
        textView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getTextView().setOnItemClickListener(listener);
    }
}
