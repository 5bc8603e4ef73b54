/*
 * Shows its first child rotated a quarter turn counter-clockwise. It measures the child with the
 * width and height specs swapped and reports the swapped size as its own.
 */
package com.zaldalin.fac.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SeekBarRotator extends ViewGroup {


    public SeekBarRotator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBarRotator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean p1, int p2, int p3, int p4, int p5) {
        final View insideView = getChildAt(0);
        // A gone child is neither rotated nor laid out.
        if (insideView.getVisibility() == GONE) {
            return;
        }
        insideView.setPivotX(0);
        insideView.setPivotY(0);
        insideView.setRotation(-90);
        // The pivot sits at the child's top-left and the child's top is placed at the container
        // height, so the -90 degree turn brings the child inside the container. Example: a
        // container 40 wide and 200 tall lays the child out at (0,200)-(200,240), and the rotation
        // maps it to (0,0)-(40,200).
        insideView.layout(0, (p5 - p3), (p5 - p3), (p4 - p2) + (p5 - p3));
    }

    @Override
    protected void onMeasure(int p1, int p2) {
        final View insideView = getChildAt(0);
        int width;
        int height;
        if (insideView.getVisibility() != GONE) {
            // The specs are swapped, so the child's width is bounded by this view's height.
            measureChild(insideView, p2, p1);
            height = insideView.getMeasuredHeightAndState();
            width = insideView.getMeasuredWidthAndState();
        } else {
            height = resolveSizeAndState(0, p1, 0);
            width = resolveSizeAndState(0, p2, 0);
        }
        // Swapped back, so the child's height becomes this view's width.
        setMeasuredDimension(height, width);
    }
}
