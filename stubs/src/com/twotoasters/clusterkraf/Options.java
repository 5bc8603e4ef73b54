// Small working replacement for the Clusterkraf library's Options (not on Maven Central): the settings of one
// Clusterkraf instance, with the setters the app calls.
package com.twotoasters.clusterkraf;

import android.view.animation.Interpolator;

public class Options {
    public enum ClusterClickBehavior { ZOOM_TO_BOUNDS, SHOW_INFO_WINDOW, NO_OP }

    public enum ClusterInfoWindowClickBehavior { ZOOM_TO_BOUNDS, HIDE_INFO_WINDOW, NO_OP }

    public enum SinglePointClickBehavior { SHOW_INFO_WINDOW, NO_OP }

    public enum SinglePointInfoWindowClickBehavior { HIDE_INFO_WINDOW, NO_OP }

    /**
     * The transition and info-window animation settings are stored but never read here; the
     * library uses them to animate marker changes and info windows.
     */
    int transitionDuration = 500;
    Interpolator transitionInterpolator;
    int pixelDistanceToJoinCluster = 100;
    int zoomToBoundsPadding = 140;
    int showInfoWindowAnimationDuration = 500;
    double expandBoundsFactor = 0.5;
    ClusterClickBehavior clusterClickBehavior = ClusterClickBehavior.ZOOM_TO_BOUNDS;
    ClusterInfoWindowClickBehavior clusterInfoWindowClickBehavior = ClusterInfoWindowClickBehavior.ZOOM_TO_BOUNDS;
    SinglePointClickBehavior singlePointClickBehavior = SinglePointClickBehavior.SHOW_INFO_WINDOW;
    SinglePointInfoWindowClickBehavior singlePointInfoWindowClickBehavior = SinglePointInfoWindowClickBehavior.HIDE_INFO_WINDOW;
    MarkerOptionsChooser markerOptionsChooser;
    InfoWindowDownstreamAdapter infoWindowDownstreamAdapter;
    OnMarkerClickDownstreamListener onMarkerClickDownstreamListener;
    OnInfoWindowClickDownstreamListener onInfoWindowClickDownstreamListener;
    Clusterkraf.ProcessingListener processingListener;
    ExternalCameraListener externalCameraListener;

    public void setClusterClickBehavior(ClusterClickBehavior behavior) { clusterClickBehavior = behavior; }

    public void setClusterInfoWindowClickBehavior(ClusterInfoWindowClickBehavior behavior) { clusterInfoWindowClickBehavior = behavior; }

    /** Share of the visible span added on each side of the screen when choosing the points to cluster. */
    public void setExpandBoundsFactor(double factor) { expandBoundsFactor = factor; }

    public void setExternalCameraListener(ExternalCameraListener listener) { externalCameraListener = listener; }

    public void setInfoWindowDownstreamAdapter(InfoWindowDownstreamAdapter adapter) { infoWindowDownstreamAdapter = adapter; }

    public void setMarkerOptionsChooser(MarkerOptionsChooser chooser) { markerOptionsChooser = chooser; }

    public void setOnInfoWindowClickDownstreamListener(OnInfoWindowClickDownstreamListener listener) { onInfoWindowClickDownstreamListener = listener; }

    public void setOnMarkerClickDownstreamListener(OnMarkerClickDownstreamListener listener) { onMarkerClickDownstreamListener = listener; }

    public void setPixelDistanceToJoinCluster(int pixels) { pixelDistanceToJoinCluster = pixels; }

    public void setProcessingListener(Clusterkraf.ProcessingListener listener) { processingListener = listener; }

    public void setShowInfoWindowAnimationDuration(int millis) { showInfoWindowAnimationDuration = millis; }

    public void setSinglePointClickBehavior(SinglePointClickBehavior behavior) { singlePointClickBehavior = behavior; }

    public void setSinglePointInfoWindowClickBehavior(SinglePointInfoWindowClickBehavior behavior) { singlePointInfoWindowClickBehavior = behavior; }

    public void setTransitionDuration(int millis) { transitionDuration = millis; }

    public void setTransitionInterpolator(Interpolator interpolator) { transitionInterpolator = interpolator; }

    public void setZoomToBoundsPadding(int pixels) { zoomToBoundsPadding = pixels; }
}
