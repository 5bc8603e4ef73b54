// Plain stand-in for MPAndroidChart 2.0.x (a chart renderer, not served by any registry): only the members the app
// calls; it keeps what it is given and draws nothing.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
