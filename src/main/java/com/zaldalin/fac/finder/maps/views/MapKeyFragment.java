/*
 * Shows the map key as a dialog fragment. onCreateView inflates the layout, sets up the toolbar's
 * back navigation and keeps the list view. onResume then logs a screen view and fills that list
 * with a MapKeyAdapter built from the items the flavour's map helper supplies. The list view must
 * therefore be set before onResume runs, and a fresh adapter is built on every resume.
 */
package com.zaldalin.fac.finder.maps.views;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.zaldalin.fac.BaseDialogFragment;
import com.zaldalin.fac.di.UiFactories;
import com.zaldalin.fac.finder.maps.layer.MapKeyItem;
import com.shaw.wififinder.R;

import java.util.ArrayList;

import flavor.BuildFlavor;

public class MapKeyFragment extends BaseDialogFragment {
	private ListView listView;
	private BuildFlavor appComponent;

	/**
	 * Falls back to the default UI factory as the component that supplies analytics and the map
	 * helper.
	 */
	public MapKeyFragment() {
		this(UiFactories.createDefaultUiFactory());
	}

	@SuppressLint("ValidFragment")
	public MapKeyFragment(BuildFlavor appComponent) {
		this.appComponent = appComponent;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.map_key_layout, null);
		
		Toolbar toolbar  = (Toolbar) v.findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.map_key_activity_title);
		toolbar.setNavigationIcon(R.drawable.ab_back_arrow);
		toolbar.setNavigationContentDescription(R.string.back_button);
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
			@Override
            public void onClick(View v)
            {
				// On extra-large screens the dialog is dismissed; on other screens the hosting
				// activity is finished, but only while the fragment is still attached.
				if (isXlarge()) {
					dismiss();
				} else {
					if (isAdded()) {
						getActivity().finish();
					}
				}
            }
        });

		listView = (ListView) v.findViewById(R.id.list);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		appComponent.getAnalyticsTracker().trackScreen("Map Key");
		
		ArrayList<MapKeyItem> list = appComponent.createMapHelper().buildItems();		
		// -1 is passed as the text view resource id because MapKeyAdapter inflates its own row
		// layouts in getView.
		MapKeyAdapter mapKeyAdapter = new MapKeyAdapter(getActivity(), -1, list);
		
		listView.setAdapter(mapKeyAdapter);
	}
}
