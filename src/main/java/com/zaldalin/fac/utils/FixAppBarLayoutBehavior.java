/*
 * Hooks both nested-scroll callbacks. After the superclass has moved the bar, fixOverScroll checks
 * the remaining scroll distance against the bar's current offset. It ends the fling on the
 * scrolling view when the bar already sits at an edge.
 */
package com.zaldalin.fac.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Stops non-touch (fling) nested scrolling once the app bar is fully expanded or fully
 * collapsed.
 */
public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {
    public FixAppBarLayoutBehavior() {
        super();
    }

    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void fixOverScroll(int dyUnconsumed, AppBarLayout appBarLayout,
                               View view, int type) {
        // type 1 is a non-touch (fling) scroll
        if (type == 1) {
            // The offset is 0 when fully expanded and minus the total scroll range when fully
            // collapsed. Example: with a range of 200, an offset of -200 and 30 px left downward,
            // overScrollDown holds and the fling stops.
            final int currOffset = getTopAndBottomOffset();
            final boolean overScrollUp = dyUnconsumed < 0 && currOffset == 0;
            final boolean overScrollDown = dyUnconsumed > 0 && currOffset == -appBarLayout.getTotalScrollRange();
            if (overScrollUp || overScrollDown) ViewCompat.stopNestedScroll(view, 1);
        }
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout parent, AppBarLayout child, View target,
                               int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(parent, child, target, dx, dy, consumed, type);
        // The pre-scroll passes the full dy rather than an unconsumed amount.
        fixOverScroll(dy, child, target, type);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target,
                                     int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type,
                                     int[] consumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed,
                dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
        fixOverScroll(dyUnconsumed, child, target, type);
    }
}
