// Plain stand-in for MPAndroidChart 2.0.x (a chart renderer, not served by any registry): only the members the app
// calls; it keeps what it is given and draws nothing.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    /**
     * Only BOTTOM here; the library has more positions.
     */
    public enum XAxisPosition { BOTTOM }

    public void setPosition(XAxisPosition position) {}

    public void setSpaceBetweenLabels(int characters) {}
}
