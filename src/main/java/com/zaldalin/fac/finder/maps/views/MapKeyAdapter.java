package com.zaldalin.fac.finder.maps.views;

import timber.log.Timber;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldalin.fac.finder.maps.layer.MapKeyItem;
import com.zaldalin.fac.finder.maps.layer.TileLayer;
import com.zaldalin.fac.utils.image.ImageDownloadException;
import com.zaldalin.fac.utils.image.ImageDownloadListener;
import com.zaldalin.fac.utils.image.ImageDownloadTask;
import com.shaw.wififinder.R;

import java.util.ArrayList;

/**
 * Overlay rows whose icon has not downloaded are left out of the list until it arrives, so list
 * positions differ from indexes into items.
 */
public class MapKeyAdapter extends ArrayAdapter<MapKeyItem>
		{
			// Array to keep track of row positions that should not be displayed
			// (overlay icons that still need to be downloaded)
			ArrayList<Integer> hiddenPositions = new ArrayList<Integer>();

			// Array to keep track of row positions that are headers
			ArrayList<Integer> headerPositions = new ArrayList<Integer>();

			ArrayList<MapKeyItem> items;

			public MapKeyAdapter(Context context, int textViewResourceId,
					ArrayList<MapKeyItem> items)
			{
				super(context, textViewResourceId, items);

				this.items = items;

				// Hidden indexes are stored in ascending order, which the position mapping in
				// getView relies on.
				for (int i = 0; i < items.size(); i++) {
					if (items.get(i).getOverlay() != null) {
						if (items.get(i).getOverlay().getBitmap() == null) {
							hiddenPositions.add(i);
							loadKeyImage(items.get(i).getOverlay(), i);
						}
					}
					
					if (items.get(i).getType() == MapKeyItem.RowType.HEADER) {
						headerPositions.add(i);
					}
				}
				
				// A sentinel header one past the end makes the final row close its section, so its
				// divider is hidden too.
				headerPositions.add(items.size());
			}
			
			private void loadKeyImage(final TileLayer layer, final int position) {
				// Download image and display when downloaded
				String urlAddress = layer.getIconUrl();
				
				ImageDownloadTask task = new ImageDownloadTask(new ImageDownloadListener() {
					@Override
									public void onDownloadComplete(Bitmap image) {
										// Set bitmap in overlay and refresh list view
										if (image != null) {
											layer.setBitmap(image);
											
											// The cast to Integer removes by value, not by index;
											// remove(int) would drop the wrong entry or throw.
											hiddenPositions.remove((Integer) position);
											
											// Invalidating forces every row to be rebuilt, since
											// positions change once a row stops being hidden.
											notifyDataSetInvalidated();
										}
									}
					
					@Override
									public void onResponseCode(int responseCode) {
										// Not used
									}
									
					@Override
					public void onDownloadFailed(ImageDownloadException exception) {
						Timber.e("Unable to download Key image");
					}    
				});
				
				task.download(urlAddress, false);
			}
			
			/**
			 * Example: 10 items with 2 icons still pending gives 8 visible rows.
			 */
			@Override
			public int getCount() {
				// Take hidden rows into account
				return items.size() - hiddenPositions.size();
			}
			
			@Override
			public boolean isEnabled(int position) {
				// Every key row is display-only and cannot be selected.
				return false;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Return view for row, consisting of text and/or image
				MapKeyItem item = getItem(position);
				
				// Iterate over previous hidden rows for this position
				int adjustedPosition = position;
				
				// Turns a visible position into an items index by stepping past each hidden index
				// at or before it. With hidden [2], visible 2 maps to index 3.
				for (int hiddenRow : hiddenPositions) {
					if (hiddenRow <= adjustedPosition) {
						adjustedPosition++;
					}
				}
				
				// Determine if this child row is the last one before a header
				boolean lastRowInSection = false;
				
				// Only the next row is checked. If it is hidden, the check moves one row further.
				for (int i = adjustedPosition; i < items.size(); i++) {
					// Skip hidden rows
					if (hiddenPositions.contains(i+1)) {
						continue;
					};
					
					// Check if row ends a section
					if (headerPositions.contains(i+1)) {
						lastRowInSection = true;
						break;
					}
				
					// Not last row
					break;
				}
				
				
				
				// Reread by the adjusted index, because the first getItem used the unadjusted
				// position.
				item = getItem(adjustedPosition);
				
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				
				View itemView = null;
				
				MapKeyItem.RowType type = item.getType();
				
				if (type == MapKeyItem.RowType.HEADER) {
					itemView = inflater.inflate(R.layout.map_key_header_row, parent, false);
				} else if (type == MapKeyItem.RowType.ROW) {
					itemView = inflater.inflate(R.layout.map_key_child_row, parent, false);
					ImageView image = (ImageView) itemView.findViewById(R.id.map_key_row_icon);
					image.setImageDrawable(item.getIcon());
					
					// Hide divider if this is the last row of the section
					if (lastRowInSection) {
						itemView.findViewById(R.id.map_key_row_divider).setVisibility(View.GONE);
					}
				} else {
					// Row with overlay image
					itemView = inflater.inflate(R.layout.map_key_child_row_fit_xy, parent, false);
					
					// Overlay rows show their text even when no icon is present.
					if (item.getOverlay().getBitmap() != null) {
						ImageView image = (ImageView) itemView.findViewById(R.id.map_key_row_icon);
						image.setImageBitmap(item.getOverlay().getBitmap());
					}
					
					// Hide divider if this is the last row of the section
					if (lastRowInSection) {
						itemView.findViewById(R.id.map_key_row_divider).setVisibility(View.GONE);
					}
				}
				TextView textView = (TextView) itemView.findViewById(R.id.map_key_row_text);
				textView.setText(item.getLabel());
				
				return itemView;
			}					
		}
