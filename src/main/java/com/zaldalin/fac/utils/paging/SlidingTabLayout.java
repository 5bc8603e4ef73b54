/*
 * A horizontally scrolling strip of TextView tabs built from a ViewPager adapter's page titles.
 * setViewPager creates the tabs, makes each tab's click call setCurrentItem, and registers a page
 * change listener that calls onTabSelected. onTabSelected highlights the selected tab by setting
 * its background colour. The even-distribution setting is read only while the tabs are built.
 */
package com.zaldalin.fac.utils.paging;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one per page title of a ViewPager; the selected tab is underlined in the indicator
 * colour, and tapping a tab selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * The scroll view's only child. It holds one tab per page in adapter order, so a child's index
     * equals its page position.
     */
    private final LinearLayout tabStrip;
    private boolean distributeEvenly;
    private int indicatorColor;
    protected ViewPager viewPager;
    /** Spoken hints of the tabs by position, set on the tabs as their content descriptions. */
    private final SparseArray<String> tabHints = new SparseArray<>();

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.horizontalScrollViewStyle);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Makes the strip at least as wide as the view, which lets evenly distributed tabs share
        // the full width.
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * The hint is stored so that tabs built later get it; a tab that already exists gets it at
     * once.
     */
    public void setTabHint(int position, String hint) {
        tabHints.put(position, hint);
        if (position < tabStrip.getChildCount()) {
            tabStrip.getChildAt(position).setContentDescription(hint);
        }
    }

    /**
     * Only the first colour is used. With no colours, the indicator becomes 0, a transparent
     * background.
     */
    public void setSelectedIndicatorColors(int... colors) {
        indicatorColor = colors.length > 0 ? colors[0] : 0;
    }

    /**
     * The pager must already have an adapter. Existing tabs are removed and rebuilt from its
     * titles.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            // These padding values are in pixels, not density-independent units.
            tab.setPadding(16, 24, 16, 24);
            tab.setText(adapter.getPageTitle(i));
            tab.setContentDescription(tabHints.get(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(position);
                }
            });
            // With even distribution every tab gets width 0 and weight 1, so the row width is
            // split equally; otherwise each tab is as wide as its title.
            LinearLayout.LayoutParams params = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tabStrip.addView(tab, params);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onTabSelected(position);
            }
        });
        // Highlights the current page right away, since no page change event fires for it.
        markSelected(viewPager.getCurrentItem());
    }

    /**
     * Called when a page becomes selected.
     */
    protected void onTabSelected(int position) {
        // A subclass that overrides this must call it, or the highlight stops following the
        // selected page.
        markSelected(position);
    }

    /**
     * For example, with three tabs and position 1, tab 1 gets the indicator colour and tabs 0 and
     * 2 get 0.
     */
    private void markSelected(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setBackgroundColor(i == position ? indicatorColor : 0);
        }
    }
}
