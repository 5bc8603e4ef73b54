// Small working replacement for the Clusterkraf library's OnInfoWindowClickDownstreamListener (not on Maven Central).
package com.twotoasters.clusterkraf;

import com.google.android.gms.maps.model.Marker;

public interface OnInfoWindowClickDownstreamListener {
    /** @return true when the click was handled and the configured click behaviour must not run */
    boolean onInfoWindowClick(Marker marker, ClusterPoint clusterPoint);
}
