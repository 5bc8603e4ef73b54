/*
 * Supplies the contents of a Google Maps marker info window. It inflates a layout, fills it with
 * the marker's title and snippet, and shows or hides a favourite icon according to a flag set
 * beforehand through setFavourite.
 */
package com.zaldalin.fac.finder.details.views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.shaw.wififinder.R;

public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private LayoutInflater inflater;
    private boolean favourite = false;

    public MarkerInfoWindowAdapter(LayoutInflater layoutInflater) {
        inflater = layoutInflater;
    }

    public void setFavourite(boolean isFavourite) {
        favourite = isFavourite;
    }

    @Override
    public View getInfoWindow(Marker m) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View v = inflater.inflate(R.layout.details_map_marker_callout_info_window, null);
        TextView tv = v.findViewById(R.id.title);
        tv.setText(marker.getTitle());
        tv = v.findViewById(R.id.snippet);
        tv.setText(marker.getSnippet());
        // The flag is read when the contents are built, so setFavourite has to be called before
        // the window is shown. Both branches set visibility explicitly, so the result never
        // depends on the layout's default.
        if (favourite) {
            v.findViewById(R.id.favourite_icon).setVisibility(View.VISIBLE);
        }
        else {
            v.findViewById(R.id.favourite_icon).setVisibility(View.GONE);
        }
        return v;
    }
}
