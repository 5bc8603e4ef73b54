/*
 * Shows the filtered hotspots from the shared HotspotFinderState singleton in a vertical
 * RecyclerView inside a parent FinderFragment. It also serves as the adapter's listener for row
 * actions, which all act on the state's selected hotspot. loadHotspots copies the filtered list
 * into the list the adapter was built on, clears the selection and switches between the list and a
 * no-results text. syncSelection later maps the state's selected hotspot back to a row index.
 * Scroll position survives pause and resume through the fragment's arguments Bundle. Most public
 * methods use adapter or layoutManager directly, so onCreateView must have run first.
 */
package com.zaldalin.fac.finder.views;

import timber.log.Timber;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldalin.fac.BaseActivity;
import com.zaldalin.fac.BaseFragment;
import com.zaldalin.fac.SideMenuContainerActivity;
import com.zaldalin.fac.finder.DirectionsLauncher;
import com.zaldalin.fac.finder.FavouritesManager;
import com.zaldalin.fac.finder.HotspotFinderState;
import com.zaldalin.fac.finder.reportaproblem.ReportAProblemActivity;
import com.zaldalin.fac.di.UiFactories;
import com.zaldalin.fac.utils.ToastHelper;
import com.zaldalin.fac.utils.device.ScreenUtils;
import com.zaldalin.fac.utils.share.ClipboardHelper;
import com.zaldalin.fac.utils.share.ShareDialog;
import com.shaw.wififinder.R;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFHotspot;

import flavor.BuildFlavor;

import java.util.ArrayList;

public class HotspotListFragment extends BaseFragment implements HotspotAdapter.HotspotAdapterListener {

	/**
	 * The adapter is built on this same list instance, so its contents are replaced in place with
	 * clear and addAll; assigning a new list here would leave the adapter showing the old one.
	 */
	private ArrayList<HSFHotspot> _hotspots = new ArrayList<>();
	/**
	 * Scroll state of the layout manager, captured in onPause and applied once in onResume, then
	 * set back to null.
	 */
	private Parcelable listState;
	private HotspotAdapter adapter;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Row of the selected hotspot within _hotspots, or -1 for none; it is passed to the adapter as
	 * its selected position.
	 */
	protected int _selectedIndex = -1;
	/**
	 * Reused while the selected hotspot stays the same object, and rebuilt in showRoute when it
	 * changes.
	 */
	ShareDialog hotspotDialog;
	/**
	 * Null until onCreateView runs, which is why every visibility toggle checks it first.
	 */
	private TextView noResultsText;

	private int getSelectedIndex() {
		return _selectedIndex;
	}
	
	private BuildFlavor provider;

	/**
	 * The no-argument form delegates with the default factory's BuildFlavor, so a fragment
	 * re-created by the framework still has a provider.
	 */
	public HotspotListFragment() {
		this(UiFactories.createDefaultUiFactory());
	}

	@SuppressLint("ValidFragment")
	public HotspotListFragment(BuildFlavor provider) {
		// An empty arguments Bundle is created up front so that onPause can always put the list
		// state into it.
		setArguments(new Bundle());
		this.provider = provider;
	}

	@Override
	public void reportProblem() {
		// The selected hotspot is copied into the state's map hotspot slot before the report
		// screen opens; when offline, only a cancelable alert is shown instead.
		HSFHotspot hotspot = HotspotFinderState.getInstance().getSelectedHotspot();
		HotspotFinderState.getInstance().setMapHotspot(hotspot);

		if (mConnectionChecker.isConnected()) {
			Intent intent = new Intent(getActivity(), ReportAProblemActivity.class);
			getActivity().startActivity(intent);
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.error_message_no_internet_connection_available).setCancelable(true)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}

	}

	@Override
	public void openDirections() {
		// The parent's keyboard and search bar are closed first; without a selected hotspot, only
		// an error is logged.
		getFinderFragment().hideKeyboard();
		getFinderFragment().collapseSearch();

		HSFHotspot hotspot = HotspotFinderState.getInstance().getSelectedHotspot();
		if (hotspot!=null) {
			DirectionsLauncher.launch(provider.getAnalyticsTracker(), hotspot.getCoordinate(), getActivity(), hotspot.getName());
		} else {
			Timber.e("Hotspot is null");
		}
	}
	
	@Override
	public void refreshSelection() {
		// Skipped when the fragment is detached or the screen counts as large, so details are
		// pushed to the parent only on smaller screens.
		if(isAdded() && !ScreenUtils.isLargeScreen())
			pushSelectedHotspot();
	}
	
	@Override
	public void restoreSelection() {
		pushSelectedHotspot();
	}
	
	/**
	 * Does nothing when no hotspot is selected.
	 */
	private void pushSelectedHotspot() {
		HSFHotspot hotspot = HotspotFinderState.getInstance().getSelectedHotspot();
		if (hotspot!=null) {
			getFinderFragment().showHotspotDetails(hotspot);
		}
	}
	
	@Override
	public void copyHotspotInfo() {
		HSFHotspot hotspot = HotspotFinderState.getInstance().getSelectedHotspot();
		// Clipboard text is the name, " - ", then the address formatted by the formatter chosen
		// for the hotspot's country.
		ClipboardHelper.copyToClipboard(
                hotspot.getName()+" - "+
                UiFactories.createDefaultUiFactory()
                    .getAddressFormatter(hotspot.getCountry())
                    .format(hotspot, getBaseActivity()),
                getActivity());

		ToastHelper.getInstance().show(getActivity(), getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT);

	}

	/**
	 * Empties the adapter's list and, when the text view exists, shows the no-results text in
	 * place of the list.
	 */
	public void clearList() {
		_hotspots.clear();
		adapter.notifyDataSetChanged();
		if(noResultsText !=null){
			noResultsText.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		}
	}

	protected FinderFragment getFinderFragment() {
		// The cast requires this fragment to be hosted as a child of a FinderFragment.
		return (FinderFragment) getParentFragment();
	}

	public void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}

	public void loadHotspots() {
		// Returns early without an activity, because the selection call below casts it to
		// BaseActivity.
		if(getActivity() ==null){
			return;
		}
		ArrayList<HSFHotspot> hotspots = HotspotFinderState.getInstance().getFilteredHotspots();
		if(noResultsText !=null){
			if(hotspots != null && hotspots.size() != 0){

				noResultsText.setVisibility(View.GONE);
				recyclerView.setVisibility(View.VISIBLE);
			}else{
				noResultsText.setVisibility(View.VISIBLE);
				recyclerView.setVisibility(View.GONE);
			}
		}

		// A null or empty result leaves the list empty.
		_hotspots.clear();
		if (hotspots != null && hotspots.size() != 0)
			_hotspots.addAll(hotspots);

		// Every load clears the selection: -1 is stored locally, passed to the state's
		// selectHotspot and given to the adapter, so all three agree that no row is selected.
		_setSelectedIndex(-1);
		HotspotFinderState.getInstance().selectHotspot(getSelectedIndex(), (BaseActivity) getActivity());
		refreshLayout();
		adapter.setSelectedPosition(getSelectedIndex());
		adapter.notifyDataSetChanged();
	}

	/**
	 * Forces the list visible even when empty; with clear set to true, it also drops the current
	 * rows.
	 */
	public void showResults(boolean clear) {
		if(noResultsText !=null){
			noResultsText.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
		}
		if(clear) {
			_hotspots.clear();
			adapter.notifyDataSetChanged();
		}
	}

	public void syncSelection() {
		ArrayList<HSFHotspot> currentHotspots = HotspotFinderState.getInstance().getFilteredHotspots();
		// Null or empty input is treated as an empty list, so the search below finds no index.
		if(currentHotspots ==null || currentHotspots.size() ==0){
			currentHotspots =  new ArrayList();
		}
		HSFHotspot selectedHotspot = HotspotFinderState.getInstance().getSelectedHotspot();
		// With no selection, the adapter is redrawn only if it still marks a row.
		if(selectedHotspot ==null){
			_setSelectedIndex(-1);
			if(adapter.getSelectedPosition() != -1){
				adapter.setSelectedPosition(getSelectedIndex());
				adapter.notifyDataSetChanged();
			}
			return;
		}

		int index = -1;
		for(int i =0; i<currentHotspots.size();++i){
			// Matches by reference, not equals, so an equal but separate hotspot object is not
			// found and the index stays -1.
			if(currentHotspots.get(i) == selectedHotspot){
				index = i;
				break;
			}
		}


		// Acts only on a change; for example, if the selected hotspot sits at position 3 while
		// _selectedIndex is -1, the index becomes 3 and row 3 is scrolled to and redrawn.
		if(index != getSelectedIndex()){
			_setSelectedIndex(index);
			selectAndScroll();
		}
	}

	private void _setSelectedIndex(int selectedIndex) {
		_selectedIndex = selectedIndex;
	}

	public void showNoResults(){
		adapter.notifyDataSetChanged();
		if(noResultsText !=null){
			noResultsText.setText(R.string.result_list_no_results_found);
		}
	}

	public void refreshLayout() {
		adapter.notifyLayoutChanged();
	}
	
	public void scrollToPosition(int position) {
		// Scrolls only when the row is off screen; with rows 4 to 9 visible, position 2 scrolls
		// and position 6 does not.
		if(layoutManager.findFirstVisibleItemPosition() > position || layoutManager.findLastVisibleItemPosition() < position)
			layoutManager.scrollToPosition(position);
	}
	
	public void selectAndScroll() {
		scrollToPosition(getSelectedIndex());
		adapter.setSelectedPosition(getSelectedIndex());
		adapter.notifyItemChanged(getSelectedIndex());
	}

	@Override
	public void showRoute() {
		getFinderFragment().hideKeyboard();
		getFinderFragment().collapseSearch();

		HSFHotspot hotspot = HotspotFinderState.getInstance().getSelectedHotspot();
		if (hotspot!=null) {
				// A new dialog is built when none exists or when the selected hotspot is a
				// different object.
				if(hotspotDialog==null || hotspotDialog.getHotspot() != hotspot){
					hotspotDialog = new ShareDialog(getActivity(), hotspot);
				}
				hotspotDialog.showShareDialog();
		} else {
			Timber.e("Hotspot is null");
		}

	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refreshLayout();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Inflated without a parent, so layout parameters from the container are not applied.
		View rootView = inflater.inflate(R.layout.hotspot_list_view, null);
		
		recyclerView = (RecyclerView)rootView.findViewById(R.id.list);
		recyclerView.setHasFixedSize(true);
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));

		// With no item animator, selection and favourite redraws change rows without animation.
		recyclerView.setItemAnimator(null);
		layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		
		// The adapter outlives view re-creation, so a new RecyclerView picks up the same list and
		// selected position.
		if(adapter == null) {
			adapter = new HotspotAdapter(_hotspots, getActivity(), this, true);
			
		}
		recyclerView.setAdapter(adapter);
		recyclerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getFinderFragment().hideKeyboard();
				getFinderFragment().collapseSearch();
			}
		});

		noResultsText = (TextView) rootView.findViewById(R.id.no_results_text);

		// Reads the scroll state that onPause stored in the arguments.
		final Bundle args = this.getArguments();
		if (args != null) {
			listState = args.getParcelable("ListStateKey");
		}
		return rootView;
	}
	
	@Override
	public void onPause() {
		listState = layoutManager.onSaveInstanceState();
		final Bundle args = this.getArguments();
		args.putParcelable("ListStateKey", listState);

		super.onPause();
	}

	@Override
	public void onResume() {
		// A pending scroll state takes priority; the empty-list toggle runs only when there is no
		// state to restore.
		if (this.listState != null) {
			layoutManager.onRestoreInstanceState(this.listState);
			adapter.notifyDataSetChanged();
			this.listState = null;
		}else if(this.noResultsText !=null){
			if(adapter.getItemCount() == 0) {
				this.noResultsText.setVisibility(View.VISIBLE);
				this.recyclerView.setVisibility(View.GONE);
			}else{
				this.noResultsText.setVisibility(View.GONE);
				this.recyclerView.setVisibility(View.VISIBLE);
			}
		}

		refreshLayout();

		super.onResume();
	}

	@Override
	public void addToFavourites(HSFHotspot hotspot){
		((SideMenuContainerActivity) getActivity()).showBelneBex();
		// Nothing is changed for a null hotspot, apart from the side-menu call above.
		FavouritesManager favouritesManager = new FavouritesManager();

		if (hotspot == null){
			Timber.e("Hotspot is null");
			return;
		}

		// Toggles the favourite, then redraws the selected row and the whole list.
		favouritesManager.toggleFavourite(hotspot);
		adapter.notifyItemChanged(getSelectedIndex());

		refreshAdapter();

		// On large screens the change is broadcast as "favourites_changed_action", which
		// MultiHotspotFragment's receiver listens for to refresh its rows.
		if(ScreenUtils.isLargeScreen()){
			Intent intent = new Intent();
			intent.setAction("favourites_changed_action");
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		}

	}
}
