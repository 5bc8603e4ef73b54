/*
 * An app bar that reports itself shorter than the space it is offered, by the height of the
 * details name block plus the top padding. It remembers that reduced height for callers and
 * attaches a FixAppBarLayoutBehavior whenever it is placed in a CoordinatorLayout.
 */
package com.zaldalin.fac.finder.details.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.zaldalin.fac.utils.FixAppBarLayoutBehavior;
import com.google.android.material.appbar.AppBarLayout;
import com.shaw.wififinder.R;

public class DetailsAppBarLayout extends AppBarLayout implements CoordinatorLayout.AttachedBehavior {

    /**
     * Set only in onMeasure, so it stays 0 until the first measure pass.
     */
    private int appBarHeight;

    public DetailsAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public CoordinatorLayout.Behavior getBehavior() {
        return new FixAppBarLayoutBehavior();
    }

    public int getDetailsAppBarHeight() {
        return appBarHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: an offered height of 800 px, with a name height of 120 and a top padding of 40,
        // gives 640. The spec size is used whatever the spec mode is.
        appBarHeight = MeasureSpec.getSize(heightMeasureSpec) -
                (getResources().getDimensionPixelSize(R.dimen.details_name_height) + getResources().getDimensionPixelSize(R.dimen.details_top_padding));

        setMeasuredDimension(width, appBarHeight);
    }
}
