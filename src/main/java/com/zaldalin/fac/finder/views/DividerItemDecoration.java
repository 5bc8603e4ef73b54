/*
 * Draws a divider under each visible RecyclerView row, spanning the list width inside its
 * horizontal padding, using one drawable loaded in the constructor and given new bounds before
 * each draw.
 */
package com.zaldalin.fac.finder.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.shaw.wififinder.R;

import org.jetbrains.annotations.NotNull;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public DividerItemDecoration(Context context) {
        divider = ResourcesCompat.getDrawable(context.getResources(), R.drawable.line_divider, null);
    }

    /**
     * Each divider starts at the child's bottom plus its bottom margin and is as tall as the
     * drawable's intrinsic height. For example, a row ending at 120 with margin 4 and a 2-pixel
     * drawable gets a divider from 124 to 126.
     */
    @Override
    public void onDraw(@NotNull Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
