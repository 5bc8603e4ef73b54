// Small working replacement for the Clusterkraf library's OnMarkerClickDownstreamListener (not on Maven Central).
package com.twotoasters.clusterkraf;

import com.google.android.gms.maps.model.Marker;

public interface OnMarkerClickDownstreamListener {
    /** @return true when the click was handled and the configured click behaviour must not run */
    boolean onMarkerClick(Marker marker, ClusterPoint clusterPoint);
}
