/*
 * Shows a list of geo locations, each row displaying the location's unique search string in a
 * clickable row layout. A row is inflated only when the list offers no view to recycle; otherwise
 * the passed-in view is refilled, so every row must use this same layout.
 */
package com.zaldalin.fac.finder.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.shaw.wififinder.R;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFGeoLocation;

import java.util.List;

public class LocationAdapter extends ArrayAdapter<HSFGeoLocation> {

	public LocationAdapter(Context context, int textViewResourceId, List<HSFGeoLocation> objects) {
		super(context, textViewResourceId, objects);	
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
		    LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    convertView = vi.inflate(R.layout.base_alternate_location_clickable_child_row, null);
		}
		HSFGeoLocation location = getItem(pos);
		
		TextView text = (TextView) convertView.findViewById(R.id.clickable_row_text);
		text.setText(location.getUniqueSearchString());
		return convertView;

	}
}
