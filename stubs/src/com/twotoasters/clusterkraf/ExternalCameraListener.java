// Small working replacement for the camera listener of the Clusterkraf fork (not on Maven Central): Clusterkraf
// owns the map's camera listeners and passes the camera events on, plus the end of each marker redraw.
package com.twotoasters.clusterkraf;

public interface ExternalCameraListener {
    void onCameraIdle();

    void onCameraMove();

    void onCameraMoveCanceled();

    void onCameraMoveStarted(int reason);

    /** Called once the markers of a new clustering pass are on the map. */
    void onTransitionFinished();
}
