// Plain stand-in for MPAndroidChart 2.0.x (a chart renderer, not served by any registry): only the members the app
// calls; it keeps what it is given and draws nothing.
package com.github.mikephil.charting.components;

public abstract class AxisBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Styling setters below are ignored here.
     */
    public void setGridColor(int color) {}

    public void setDrawGridLines(boolean enabled) {}

    public void setAxisLineColor(int color) {}
}
