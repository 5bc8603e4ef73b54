// Small working replacement for the Clusterkraf library's MarkerOptionsChooser (not on Maven Central).
package com.twotoasters.clusterkraf;

import com.google.android.gms.maps.model.MarkerOptions;

public abstract class MarkerOptionsChooser {
    /** Sets the icon, title and anchor of the marker drawn for the cluster. */
    public abstract void choose(MarkerOptions markerOptions, ClusterPoint clusterPoint);
}
