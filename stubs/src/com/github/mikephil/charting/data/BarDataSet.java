// Plain stand-in for MPAndroidChart 2.0.x (a chart renderer, not served by any registry): only the members the app
// calls; it keeps what it is given and draws nothing.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet {
    private final List<BarEntry> entries;
    private final String label;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<BarEntry> getYVals() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Colour and spacing are ignored here.
     */
    public void setColor(int color) {}

    public void setBarSpacePercent(float percent) {}
}
