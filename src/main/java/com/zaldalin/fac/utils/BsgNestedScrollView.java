/*
 * Extends NestedScrollView so that the vertical scroll offset can be held under an optional cap,
 * and so that scroll changes reach a listener typed to this view. Both scrollTo and onOverScrolled
 * pass y through capScrollY, so programmatic scrolls and the scrolls the framework reports through
 * onOverScrolled obey the same cap. Horizontal offsets pass through unchanged.
 */
package com.zaldalin.fac.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * A NestedScrollView whose scrolling can be capped at a maximum range, and which reports scroll
 * changes to its own listener with itself as the view.
 */
public class BsgNestedScrollView extends NestedScrollView {

    public interface OnScrollChangeListener {
        void onScrollChange(BsgNestedScrollView nestedScrollView, int x, int y, int oldX, int oldY);
    }

    private OnScrollChangeListener scrollChangeListener;
    /** Negative means no cap. */
    private int maxScrollRange = -1;

    public BsgNestedScrollView(Context context) {
        super(context);
    }

    public BsgNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BsgNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        scrollChangeListener = listener;
    }

    /**
     * A negative value removes the cap. A cap below the current offset scrolls back to the cap at
     * once, so a cap of 300 set at 450 moves the view to 300.
     */
    public void setMaxScrollRange(int maxScrollRange) {
        this.maxScrollRange = maxScrollRange;
        if (maxScrollRange >= 0 && getScrollY() > maxScrollRange) {
            scrollTo(getScrollX(), maxScrollRange);
        }
    }

    /**
     * This is only an upper bound: with a cap of 300, 450 becomes 300 and 120 stays 120.
     */
    private int capScrollY(int y) {
        return maxScrollRange >= 0 ? Math.min(y, maxScrollRange) : y;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, capScrollY(y));
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, capScrollY(scrollY), clampedX, clampedY);
    }

    /**
     * The listener is called after the superclass has handled the change, with this view as the
     * first argument.
     */
    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChange(this, x, y, oldX, oldY);
        }
    }
}
