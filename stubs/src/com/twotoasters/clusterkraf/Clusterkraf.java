// Small working replacement for the Clusterkraf clustering library (a fork of it; not on Maven Central):
// joins the input points that lie within a pixel distance of each other on screen into one marker per
// cluster, redrawn whenever the camera comes to rest, and dispatches marker and info-window events.
// Markers are swapped without the library's animated transitions.
package com.twotoasters.clusterkraf;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class Clusterkraf implements GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.InfoWindowAdapter {

    public interface ProcessingListener {
        void onClusteringStarted();

        void onClusteringFinished();
    }

    private final GoogleMap map;
    private final Options options;
    private ArrayList<InputPoint> points = new ArrayList<>();
    private volatile ArrayList<ClusterPoint> currentClusters = new ArrayList<>();
    private volatile ArrayList<Marker> currentMarkers = new ArrayList<>();
    private LatLngBounds loadedBounds;
    private boolean keepInfoWindowOpen;
    private Object infoWindowTag;
    private Marker infoWindowMarker;

    public Clusterkraf(GoogleMap map, Options options, ArrayList<InputPoint> points) {
        this.map = map;
        this.options = options;
        map.setOnCameraIdleListener(this);
        map.setOnCameraMoveListener(this);
        map.setOnCameraMoveCanceledListener(this);
        map.setOnCameraMoveStartedListener(this);
        map.setOnMarkerClickListener(this);
        map.setOnInfoWindowClickListener(this);
        map.setInfoWindowAdapter(this);
        if (points != null) {
            this.points = new ArrayList<>(points);
            showAllClusters();
        }
    }

    /** Replaces all input points and redraws the clusters. */
    public void replace(ArrayList<InputPoint> points) {
        this.points = points != null ? new ArrayList<>(points) : new ArrayList<InputPoint>();
        showAllClusters();
    }

    /** Removes all input points and markers. */
    public void clear() {
        points = new ArrayList<>();
        removeMarkers();
        currentClusters = new ArrayList<>();
    }

    public ArrayList<ClusterPoint> getCurrentClusters() {
        return currentClusters;
    }

    /** The markers on the map, in the order of {@link #getCurrentClusters()}. */
    public ArrayList<Marker> getCurrentMarkers() {
        return currentMarkers;
    }

    /** Bounds of the region the points were loaded for; clustering covers the points inside it. */
    public void setLoadedBounds(LatLngBounds bounds) {
        loadedBounds = bounds;
    }

    /** While set, the info window shown last is shown again after each redraw of the clusters. */
    public void setKeepInfoWindowOpen(boolean keep) {
        keepInfoWindowOpen = keep;
        if (!keep) infoWindowTag = null;
    }

    public void showInfoWindow(Marker marker, ClusterPoint clusterPoint) {
        infoWindowMarker = marker;
        infoWindowTag = clusterPoint != null && clusterPoint.size() > 0 ? clusterPoint.getPointAtOffset(0).getTag() : null;
        marker.showInfoWindow();
    }

    public void hideInfoWindow() {
        if (infoWindowMarker != null) {
            infoWindowMarker.hideInfoWindow();
        }
        infoWindowMarker = null;
        infoWindowTag = null;
    }

    /**
     * Clusters are built and markers swapped at once on the calling thread, between the two
     * ProcessingListener calls, unlike the library, which builds clusters in a background task and
     * reports the end after that task.
     */
    private void showAllClusters() {
        if (options.processingListener != null) options.processingListener.onClusteringStarted();
        ArrayList<ClusterPoint> clusters = buildClusters();
        removeMarkers();
        ArrayList<Marker> markers = new ArrayList<>(clusters.size());
        Marker reopen = null;
        for (ClusterPoint cluster : clusters) {
            MarkerOptions markerOptions = new MarkerOptions().position(cluster.getMapPosition());
            if (options.markerOptionsChooser != null) options.markerOptionsChooser.choose(markerOptions, cluster);
            Marker marker = map.addMarker(markerOptions);
            markers.add(marker);
            if (keepInfoWindowOpen && infoWindowTag != null && cluster.containsTag(infoWindowTag)) reopen = marker;
        }
        currentClusters = clusters;
        currentMarkers = markers;
        if (reopen != null) {
            infoWindowMarker = reopen;
            reopen.showInfoWindow();
        }
        if (options.processingListener != null) options.processingListener.onClusteringFinished();
        if (options.externalCameraListener != null) options.externalCameraListener.onTransitionFinished();
    }

    private ArrayList<ClusterPoint> buildClusters() {
        ArrayList<ClusterPoint> clusters = new ArrayList<>();
        if (points.isEmpty()) return clusters;
        Projection projection = map.getProjection();
        LatLngBounds visible = projection.getVisibleRegion().latLngBounds;
        double latPad = (visible.northeast.latitude - visible.southwest.latitude) * options.expandBoundsFactor;
        double lonPad = (visible.northeast.longitude - visible.southwest.longitude) * options.expandBoundsFactor;
        LatLngBounds area = new LatLngBounds(
                new LatLng(visible.southwest.latitude - latPad, visible.southwest.longitude - lonPad),
                new LatLng(visible.northeast.latitude + latPad, visible.northeast.longitude + lonPad));
        ArrayList<Point> centres = new ArrayList<>();
        long maxDistance = (long) options.pixelDistanceToJoinCluster * options.pixelDistanceToJoinCluster;
        for (InputPoint point : points) {
            LatLng position = point.getMapPosition();
            if (!area.contains(position)) continue;
            if (loadedBounds != null && !loadedBounds.contains(position)) continue;
            Point screen = projection.toScreenLocation(position);
            int joined = -1;
            for (int i = 0; i < centres.size(); i++) {
                long dx = centres.get(i).x - screen.x;
                long dy = centres.get(i).y - screen.y;
                if (dx * dx + dy * dy <= maxDistance) {
                    joined = i;
                    break;
                }
            }
            if (joined < 0) {
                clusters.add(new ClusterPoint(point));
                centres.add(screen);
            } else {
                clusters.get(joined).add(point);
            }
        }
        return clusters;
    }

    private void removeMarkers() {
        for (Marker marker : currentMarkers) {
            marker.remove();
        }
        currentMarkers = new ArrayList<>();
    }

    private ClusterPoint clusterOf(Marker marker) {
        int index = currentMarkers.indexOf(marker);
        return index >= 0 && index < currentClusters.size() ? currentClusters.get(index) : null;
    }

    @Override
    public void onCameraIdle() {
        showAllClusters();
        if (options.externalCameraListener != null) options.externalCameraListener.onCameraIdle();
    }

    @Override
    public void onCameraMove() {
        if (options.externalCameraListener != null) options.externalCameraListener.onCameraMove();
    }

    @Override
    public void onCameraMoveCanceled() {
        if (options.externalCameraListener != null) options.externalCameraListener.onCameraMoveCanceled();
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        if (options.externalCameraListener != null) options.externalCameraListener.onCameraMoveStarted(reason);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        ClusterPoint cluster = clusterOf(marker);
        if (options.onMarkerClickDownstreamListener != null
                && options.onMarkerClickDownstreamListener.onMarkerClick(marker, cluster)) {
            return true;
        }
        if (cluster == null) return false;
        if (cluster.size() > 1) {
            if (options.clusterClickBehavior == Options.ClusterClickBehavior.ZOOM_TO_BOUNDS) {
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(cluster.getBoundsOfInputPoints(),
                        options.zoomToBoundsPadding));
            } else if (options.clusterClickBehavior == Options.ClusterClickBehavior.SHOW_INFO_WINDOW) {
                showInfoWindow(marker, cluster);
            }
        } else if (options.singlePointClickBehavior == Options.SinglePointClickBehavior.SHOW_INFO_WINDOW) {
            showInfoWindow(marker, cluster);
        }
        return true;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        ClusterPoint cluster = clusterOf(marker);
        if (options.onInfoWindowClickDownstreamListener != null
                && options.onInfoWindowClickDownstreamListener.onInfoWindowClick(marker, cluster)) {
            return;
        }
        if (cluster == null) return;
        if (cluster.size() > 1) {
            if (options.clusterInfoWindowClickBehavior == Options.ClusterInfoWindowClickBehavior.ZOOM_TO_BOUNDS) {
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(cluster.getBoundsOfInputPoints(),
                        options.zoomToBoundsPadding));
            } else if (options.clusterInfoWindowClickBehavior == Options.ClusterInfoWindowClickBehavior.HIDE_INFO_WINDOW) {
                hideInfoWindow();
            }
        } else if (options.singlePointInfoWindowClickBehavior == Options.SinglePointInfoWindowClickBehavior.HIDE_INFO_WINDOW) {
            hideInfoWindow();
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return options.infoWindowDownstreamAdapter != null
                ? options.infoWindowDownstreamAdapter.getInfoWindow(marker, clusterOf(marker)) : null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return options.infoWindowDownstreamAdapter != null
                ? options.infoWindowDownstreamAdapter.getInfoContents(marker, clusterOf(marker)) : null;
    }
}
