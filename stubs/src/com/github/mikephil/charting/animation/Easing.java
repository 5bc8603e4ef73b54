// Plain stand-in for MPAndroidChart 2.0.x (a chart renderer, not served by any registry): only the members the app
// calls; it keeps what it is given and draws nothing.
package com.github.mikephil.charting.animation;

/**
 * Only EaseInQuad exists here; the library's EasingOption has many more curves.
 */
public class Easing {
    public enum EasingOption { EaseInQuad }
}
