package com.zaldalin.fac.utils.paging;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping between pages can be switched off; pages can still be selected by tabs.
 */
public class SwipeSelectableViewPager extends ViewPager {
    private boolean swipePagingEnabled = true;

    public SwipeSelectableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipePagingEnabled(boolean enabled) {
        swipePagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Not intercepting leaves touches to the child views while swiping is off.
        return swipePagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false ignores drags; setCurrentItem and the tabs still change pages.
        return swipePagingEnabled && super.onTouchEvent(event);
    }
}
