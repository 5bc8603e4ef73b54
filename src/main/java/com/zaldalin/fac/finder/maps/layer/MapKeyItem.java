package com.zaldalin.fac.finder.maps.layer;

import android.graphics.drawable.Drawable;

/**
 * Represents a row in a Map Key list view
 * 
 */
public class MapKeyItem {
	private Drawable icon = null;
	private RowType type;
	private String label;
	private TileLayer overlay;

	/**
	 * Plain row or header with no icon and no overlay; getOverlay returns null for it.
	 */
	public MapKeyItem(String label, RowType type) {
		this.type = type;
		this.label = label;
		this.icon = null;
	}

	public MapKeyItem(String label, RowType type, Drawable icon) {
		this.type = type;
		this.label = label;
		this.icon = icon;
	}
	
	/**
	 * Overlay rows leave icon null; the adapter shows the overlay's own bitmap instead.
	 */
	public MapKeyItem(String label, RowType type, TileLayer overlay) {
		this.type = type;
		this.label = label;
		this.overlay = overlay;
	}

	/**
	 * ROW_URL_RESOURCE_ICON rows must carry an overlay, because the adapter reads getOverlay() for
	 * them without a null check.
	 */
	public enum RowType {
		HEADER, ROW, ROW_URL_RESOURCE_ICON
	};

	public Drawable getIcon() {
		return icon;
	}

	public RowType getType() {
		return type;
	}

	public String getLabel() {
		return label;
	}

	/** Returns any map overlay associated with this entry, or null if none **/
	public TileLayer getOverlay() {
		return overlay;
	}

}
