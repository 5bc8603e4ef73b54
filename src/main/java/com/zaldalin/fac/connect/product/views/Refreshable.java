package com.zaldalin.fac.connect.product.views;

/**
 * A product page that redraws when its tab is selected; each page overrides the calls it needs.
 */
public interface Refreshable {
    default void refreshArcs() {}

    default void resetAnimations() {}

    default void onUpdate() {}

    default void onIdle() {}

    /** Redraws the page: the donut arcs or the bar chart. */
    default void refresh() {
        // Arcs are redrawn first, then onUpdate runs. Neither default calls onIdle.
        refreshArcs();
        onUpdate();
    }

    /** Lets the page animate again. */
    default void reset() {
        resetAnimations();
    }
}
