/*
 * A collapsing toolbar that measures to the offered width and to the offered height minus the
 * details name height and top padding. This is the same reduction DetailsAppBarLayout applies, so
 * the two views agree on their height.
 */
package com.zaldalin.fac.finder.details.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.shaw.wififinder.R;

public class DetailsCollapsingToolbarLayout extends CollapsingToolbarLayout {

    public DetailsCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // super.onMeasure has already measured the children; only the size this view reports for
        // itself is replaced.
        int ctHeight = MeasureSpec.getSize(heightMeasureSpec) -
                (getResources().getDimensionPixelSize(R.dimen.details_name_height) + getResources().getDimensionPixelSize(R.dimen.details_top_padding));

        setMeasuredDimension(width, ctHeight);
    }
}
