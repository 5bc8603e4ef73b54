/*
 * Dialog listing the alternative geo locations held in HotspotFinderState. Tapping a row stores
 * that location back in the state, reports onFinished(true) to the listener and dismisses the
 * dialog. Any dismissal reports onFinished(false). A null location list closes the dialog on
 * resume.
 */
package com.zaldalin.fac.finder.views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.zaldalin.fac.BaseDialogFragment;
import com.zaldalin.fac.finder.HotspotFinderState;
import com.zaldalin.fac.finder.OnFinishListener;
import com.zaldalin.fac.utils.ProgressDialogHelper;
import com.shaw.wififinder.R;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFGeoLocation;

import java.util.ArrayList;

public class MultiLocationsFragment extends BaseDialogFragment {

	private ListView listView;
	private LocationAdapter adapter;
	private ArrayList<HSFGeoLocation> locations;
	private OnFinishListener listener;

	/**
	 * Optional; every callback checks it for null.
	 */
	public void setListener(OnFinishListener listener) {
		this.listener = listener;
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view,
				final int position, final long id) {

			// The tapped location replaces the state's current geo location before the listener
			// runs.
			final HSFGeoLocation location = ((HSFGeoLocation) listView
					.getItemAtPosition(position));
			
			HotspotFinderState.getInstance().setGeoLocation(location);

			// The listener call and dismiss are posted to the UI thread, and the listener hears
			// true before the dialog closes.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onFinished(true);
					}
					dismiss();
				}
			});			
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.multi_locations_fragment, null);

		androidx.appcompat.widget.Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.alternate_locations_activity_title);
		toolbar.setNavigationIcon(R.drawable.ab_back_arrow);
		toolbar.setNavigationContentDescription(R.string.back_button);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isXlarge()){
					dismiss();
				}else if(isAdded()){
					getActivity().finish();
				}

			}
		});

		listView = (ListView) view.findViewById(R.id.base_list_view);

		// May be null; onResume closes the dialog in that case.
		locations = HotspotFinderState.getInstance()
				.getGeoLocations();

		adapter = new LocationAdapter(getActivity(),
				R.layout.about_clickable_child_row, locations);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(itemClickListener);

		return view;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Reports false on every dismissal, including the one that follows a row tap.
		super.onDismiss(dialog);
		
		if (listener!=null) {
			listener.onFinished(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
	    // Hides the shared progress dialog once this list is on screen.
	    ProgressDialogHelper.getInstance().dismiss();

		if (locations == null) {
			this.getDialog().dismiss();
		}

	}
}
