package com.zaldalin.fac.finder.maps.layer;

import android.graphics.Bitmap;

import com.zaldalin.fac.finder.maps.views.GoogleMapFragment;

/**
 * Describes one map overlay: identity, zoom range, sort order and key icon. Only the bitmap and
 * the public state flags change after construction.
 */
public class MapLayer {
	private String id = "";
	private String title = "";
	private String layer = "";
	/**
	 * The -1 defaults are overwritten by every constructor call, since the only constructor
	 * assigns all fields.
	 */
	private int minZoom = -1;
	private int maxZoom = -1;
	private int sortOrder = -1;
	private String iconUrl = "";
	private Bitmap bitmap = null;
	private String description = "";
	
	/**
	 * Public mutable state shared with the map fragment; loading, visible and listener are not
	 * touched by this class.
	 */
	public boolean loading = false;
	public boolean visible = true;
	public GoogleMapFragment.OverlayUpdateTask listener = null;
	
	public MapLayer(String id, 
			String title, 
			String layer, 
			int minZoom, 
			int maxZoom, 
			int sortOrder,
			String iconUrl, 
			Bitmap bitmap, 
			String description
	){
		this.id = id;
		this.title = title;
		this.layer = layer;
		this.minZoom = minZoom;
		this.maxZoom = maxZoom;
		this.sortOrder = sortOrder;
		this.iconUrl = iconUrl;
		this.bitmap= bitmap;
		this.description= description;
	}
	

	/**
	 * Returns only the Title of the overlay
	 */
	public String getTitle(){
		return this.title;
	}
	
	/**
	 * Returns the Description of the overlay 
	 */
	public String getDescription(){
		return this.description;
	}
	
	/**
	 * Returns the Bitmap image of the icon
	 */
	public Bitmap getBitmap(){
		return this.bitmap;
	}
	
	/**
	 * Returns the Url for the icon
	 */
	public String getIconUrl(){
		return this.iconUrl;
	}
	
	/**
	 * Returns the layer identifier for the overlay
	 */
	public String getLayer(){
		return this.layer;
	}
	
	/**
	 * Returns the maximum zoom level in which the overlay is display 
	 */
	public int getMaxZoom(){
		return this.maxZoom;
	}

	/**
	 * Returns the minimum zoom level in which the overlay is display 
	 */
	public int getMinZoom(){
		return this.minZoom;
	}
	
	/**
	 * Returns the id of the overlay. This is also the base Url for the tile request
	 */
	public String getId(){
		return this.id;
	}
	
	/** Returns the sortOrder indicator
	 */
	public int getSortOrder() {
		return sortOrder;
	}
	
	/**
	 * Lets a downloaded key icon be stored once it arrives; a null bitmap means the icon has not
	 * been fetched yet.
	 */
	public void setBitmap(Bitmap bitmapFile){
		this.bitmap= bitmapFile;
	}

}
