// Plain stand-in for MPAndroidChart 2.0.x (a chart renderer, not served by any registry): only the members the app
// calls; it keeps what it is given and draws nothing.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData {
    private final BarDataSet dataSet;

    /**
     * xVals is dropped here, unlike the library.
     */
    public BarData(List<String> xVals, BarDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public BarDataSet getDataSet() {
        return dataSet;
    }

    public void setDrawValues(boolean enabled) {}
}
