// Plain stand-in for MPAndroidChart 2.0.x (a chart renderer, not served by any registry): only the members the app
// calls; it keeps what it is given and draws nothing.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    public void setSpaceTop(float percent) {}

    public void setSpaceBottom(float percent) {}

    /**
     * Dropped here; the library formats labels with it.
     */
    public void setValueFormatter(ValueFormatter formatter) {}
}
