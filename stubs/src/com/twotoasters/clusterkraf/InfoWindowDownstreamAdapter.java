// Small working replacement for the Clusterkraf library's InfoWindowDownstreamAdapter (not on Maven Central).
package com.twotoasters.clusterkraf;

import android.view.View;

import com.google.android.gms.maps.model.Marker;

public interface InfoWindowDownstreamAdapter {
    View getInfoWindow(Marker marker, ClusterPoint clusterPoint);

    View getInfoContents(Marker marker, ClusterPoint clusterPoint);
}
