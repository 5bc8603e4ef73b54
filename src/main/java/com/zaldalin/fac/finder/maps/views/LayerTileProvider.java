package com.zaldalin.fac.finder.maps.views;

import timber.log.Timber;

import android.annotation.SuppressLint;

import com.zaldalin.fac.finder.maps.layer.TileLayer;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * LayerTileProvider
 * Provides a tile URL for the google maps tile overlay based
 * on a {@link TileLayer} 
 */
public class LayerTileProvider extends UrlTileProvider
{
	private TileLayer layer = null;
	
	/**
	 * Constructs a tileProvider for a TileLayer
	 */
    public LayerTileProvider(int width, int height, TileLayer layer) {
    	super(width, height);
    	this.layer = layer;
    }
    
    /** 
     * Determines whether the associated {@link #layer} is visible based on the 
     * minimum and maximum zoom of this layer
     *  
     * @param zoomLevel	The zoom level of the current map
     * @return True if layer is valid, otherwise False. 
     */
    private boolean isZoomVisible(int zoomLevel){
    	boolean result = true;
    	
    	// Both bounds are inclusive: with min 5 and max 12, zoom 12 is drawn and zoom 13 is not.
    	int minZoom = this.layer.getMinZoom();
    	int maxZoom = this.layer.getMaxZoom();
    	
    	if(!(zoomLevel >= minZoom && zoomLevel <= maxZoom)){
    		result = false;
    	}
    	
    	return result;
    }

    /**
     * Builds the tile URL as the layer id (base URL) plus a query. For layer "a" at x=1, y=2, zoom
     * 3 the query is ?layer=a&mode=tile&tilemode=gmap&tile=1%202%203.
     */
    @Override
    @SuppressLint("DefaultLocale")
    public URL getTileUrl(int x, int y, int zoom) {

    	  /* Define the URL pattern for the tile images */
       String urlPattern = "?layer=%s&mode=tile&tilemode=gmap&tile=%d %d %d";

        /*  Format the tile images into a usable URL */
        String url = String.format(urlPattern, layer.getLayer(), x, y, zoom);


        // Spaces separate x, y and zoom in the query and are encoded as %20 to form a valid URL.
        String tileUrl = this.layer.getId() + url.replaceAll(" ", "%20");

        // Check Zoom visibility
        if(!isZoomVisible(zoom)){
        	// Returning null tells the tile provider there is no tile here, so nothing is drawn
        	// outside the layer's zoom range.
        	return null;
        }

        try
        {
            return new URL(tileUrl);
        } catch (MalformedURLException e){
        	Timber.e("Malformed URL exception");
            // A bad base URL fails hard instead of quietly leaving tiles blank.
            throw new AssertionError(e);
        } catch (Exception err) {
        	Timber.e(err, "Other exception");
        	throw new AssertionError(err);
        }
    }
}
