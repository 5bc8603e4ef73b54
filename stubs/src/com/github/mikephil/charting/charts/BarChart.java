// Plain stand-in for MPAndroidChart 2.0.x (a chart renderer, not served by any registry): only the members the app
// calls; it keeps what it is given and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;

/**
 * Unlike MPAndroidChart, where BarChart builds on its chart base classes and draws bars, this
 * extends plain View and overrides no drawing, so only the view itself shows.
 */
public class BarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private BarData data;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    /**
     * This and every setter or action below have empty bodies, so taps select nothing, no
     * animation plays and zoom, drag and highlight settings have no effect, unlike the library.
     */
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {}

    public void setGridBackgroundColor(int color) {}

    public void setDrawBorders(boolean enabled) {}

    public void animateY(int durationMillis, Easing.EasingOption easing) {}

    public void setDragEnabled(boolean enabled) {}

    public void setDescription(String description) {}

    public void setScaleEnabled(boolean enabled) {}

    public void setDoubleTapToZoomEnabled(boolean enabled) {}

    public void setHighlightEnabled(boolean enabled) {}

    public void setHighlightPerDragEnabled(boolean enabled) {}

    public void setVisibleXRange(float range) {}

    public void moveViewToX(float xIndex) {}

    public void highlightValues(Highlight[] highs) {}
}
