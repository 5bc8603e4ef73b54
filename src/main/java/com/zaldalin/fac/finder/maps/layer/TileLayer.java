/*
 * A MapLayer that can also hold the Google Maps TileOverlay drawn for it; the constructor passes
 * every argument unchanged to MapLayer.
 */
package com.zaldalin.fac.finder.maps.layer;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.TileOverlay;

public class TileLayer extends MapLayer {

	public TileOverlay tileOverlay= null;
	
	public TileLayer(String id, String title, String layer, 
			int minZoom, int maxZoom, int sortOrder, 
			String imageUrl, Bitmap bitmap, String description) {
		super(id, title, layer, minZoom, maxZoom, sortOrder, imageUrl, bitmap, description);
	}

	

}
