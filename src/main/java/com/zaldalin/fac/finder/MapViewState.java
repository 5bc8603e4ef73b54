/*
 * Holds the map screen's view settings (camera position and zoom, list or map mode, sort order,
 * filter panel and display toggles) in one process-wide instance so they persist between uses of
 * the screen. getInstance creates it lazily with defaults; reset discards it so the next
 * getInstance starts from those defaults again.
 */
package com.zaldalin.fac.finder;

public class MapViewState {

    private static MapViewState instance;

    private int sortOrder;
    private boolean filterOpen;
    private boolean listView;
    private double latitude;
    private double longitude;
    private float zoomLevel;
    private boolean showHotspots;
    private boolean showUserLocation;
    private boolean showMapLabels;
    private boolean keepScreenOn;
    private boolean autoRefresh;

    /**
     * Defaults: zoom 2.0 centred at latitude 0, longitude 0, hotspots and map labels shown, user
     * location, keep-screen-on and auto refresh off, sort order 0.
     */
    private MapViewState()
    {
        filterOpen = false;
        listView = false;
        latitude = 0;
        longitude = 0;
        sortOrder = 0;
        zoomLevel = 2.0F;
        showHotspots = true;
        showUserLocation = false;
        showMapLabels = true;
        keepScreenOn = false;
        autoRefresh = false;
    }

    public static void reset(){
        // Does not clear the fields of the current object; code still holding the old instance
        // keeps its values.
        instance = null;
    }

    public static MapViewState getInstance(){
        if(instance == null){
            instance = new MapViewState();
        }
        return instance;
    }

    public int getSortOrder(){
        // A stored -1 is turned into 0 and kept, so callers never get -1 back; other values pass
        // through unchanged.
        if(sortOrder == -1) {
            sortOrder = 0;
        }
        return sortOrder;
    }
    public boolean isFilterOpen(){
        return filterOpen;
    }
    public boolean isListView(){
        return listView;
    }
    public double getLatitude(){
        return latitude;
    }
    public double getLongitude(){
        return longitude;
    }
    public float getZoomLevel(){
        return zoomLevel;
    }
    public boolean isShowHotspots() {
        return  showHotspots;
    }
    public boolean isShowUserLocation(){
        return showUserLocation;
    }
    public boolean isShowMapLabels() {
        return showMapLabels;
    }
    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }
    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public void setSortOrder(int order){
        sortOrder = order;
    }
    public void setShowHotspots(boolean show) {
        showHotspots = show;
    }
    public void setShowUserLocation(boolean show) {
        showUserLocation = show;
    }
    public void setShowMapLabels(boolean show) {
        showMapLabels = show;
    }
    public void setFilterOpen(boolean filterOpen) {
        this.filterOpen = filterOpen;
    }
    public void setListView(boolean listView) {
        this.listView = listView;
    }
    public void setKeepScreenOn(boolean keepOn) {
        keepScreenOn = keepOn;
    }
    public void setAutoRefresh(boolean refresh) {
        autoRefresh = refresh;
    }
    public void setCoordinates(double lat, double lng){
        latitude = lat;
        longitude = lng;
    }
    public void setZoomLevel(float zoom){
        zoomLevel = zoom;
    }
}
