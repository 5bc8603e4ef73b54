/*
 * Extends the sliding tab strip so that selecting a tab makes that page's fragment reload its
 * data. It asks the pager's adapter for the fragment at the chosen position and calls refresh on
 * it, calling reset first for the donut graph page. Every page the adapter returns must implement
 * Refreshable.
 */
package com.zaldalin.fac.connect.product.views;

import android.content.Context;
import android.util.AttributeSet;

import com.zaldalin.fac.utils.paging.SlidingTabLayout;

/**
 * A class to refresh current data in each fragment whenever the fragment gets displayed
 */
public class ProductSlidingTabLayout extends SlidingTabLayout {

    public ProductSlidingTabLayout(Context context) {
        this(context, null);
    }

    public ProductSlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductSlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onTabSelected(int position) {
        super.onTabSelected(position);
        // The item comes back as Object, so the cast throws if a page does not implement
        // Refreshable.
        Refreshable view = (Refreshable) viewPager.getAdapter().instantiateItem(viewPager, position);
        if (view instanceof DonutGraphContainerFragment) {
            view.reset();
        }
        if (view != null) {
            view.refresh();
        }
    }
}
