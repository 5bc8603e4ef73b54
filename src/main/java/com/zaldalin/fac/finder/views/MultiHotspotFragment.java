/*
 * Dialog fragment listing the state's full hotspot list (getHotspotList, not the filtered list).
 * It provides the same adapter actions as the list fragment, and most of them act only when a
 * hotspot is selected and the fragment is attached. onCreate reads the list and registers a local
 * receiver for favourite changes, which onDestroy unregisters. onCreateView builds the adapter
 * only if that read produced a list. onResume finishes the host activity when there is no adapter
 * and the screen is not extra large. Selection callbacks open the details screen through
 * DetailsNavigator.
 */
package com.zaldalin.fac.finder.views;

import timber.log.Timber;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldalin.fac.BaseActivity;
import com.zaldalin.fac.BaseDialogFragment;
import com.zaldalin.fac.finder.DirectionsLauncher;
import com.zaldalin.fac.finder.FavouritesManager;
import com.zaldalin.fac.finder.HotspotFinderState;
import com.zaldalin.fac.finder.details.DetailsNavigator;
import com.zaldalin.fac.finder.reportaproblem.ReportAProblemActivity;
import com.zaldalin.fac.di.CoreServiceHolder;
import com.zaldalin.fac.di.UiFactories;
import com.zaldalin.fac.utils.ToastHelper;
import com.zaldalin.fac.utils.device.ScreenUtils;
import com.zaldalin.fac.utils.location.LocationTracker;
import com.zaldalin.fac.utils.share.ClipboardHelper;
import com.zaldalin.fac.utils.share.ShareDialog;
import com.shaw.wififinder.R;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFHotspot;

import flavor.BuildFlavor;

import java.util.ArrayList;

public class MultiHotspotFragment extends BaseDialogFragment implements HotspotAdapter.HotspotAdapterListener {
    
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    ShareDialog hotspotDialog;
    /**
     * Null until onCreate runs, and it stays null if reading the list throws.
     */
    ArrayList<HSFHotspot> _hotspots = null;
    /**
     * Null whenever _hotspots is null, so every use of the adapter outside onCreateView either
     * checks it or sits behind an isAdded guard.
     */
    HotspotAdapter adapter = null;
    private Parcelable listState;

    /**
     * Redraws every row when a favourite is toggled elsewhere; the event is ignored if the
     * fragment is detached or has no adapter.
     */
    private BroadcastReceiver favouritesReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded() || adapter == null) {
                return;
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Passes the core service as the LocationTracker and the default factory's BuildFlavor.
     */
    public MultiHotspotFragment() {
        this(CoreServiceHolder.getCoreService(),
            UiFactories.createDefaultUiFactory());
    }

    private BuildFlavor provider;

    @SuppressLint("ValidFragment")
    public MultiHotspotFragment(LocationTracker locationTracker,
            BuildFlavor provider) {
        // An empty arguments Bundle lets onPause store the scroll state without a null check.
        setArguments(new Bundle());

        this.provider = provider;
    }

    /**
     * Opens details only for a selected hotspot while attached; it casts the activity to
     * BaseActivity.
     */
    private void showHotspotDetails() {
        final HSFHotspot hotspot = HotspotFinderState.getInstance()
                .getSelectedHotspot();
        if (hotspot != null && isAdded()) {
            DetailsNavigator.showDetails(hotspot, (BaseActivity) getActivity());
        }
    }

    @Override
    public void reportProblem() {
        final HSFHotspot hotspot = HotspotFinderState.getInstance()
                .getSelectedHotspot();
        if (hotspot != null && isAdded()) {

            HotspotFinderState.getInstance().setMapHotspot(hotspot);

            // When offline, only a cancelable no-connection alert is shown.
            if (mConnectionChecker.isConnected()) {
                Intent intent = new Intent(getActivity(), ReportAProblemActivity.class);
                getActivity().startActivity(intent);
            } else {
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
    }

    @Override
    public void openDirections() {
        final HSFHotspot hotspot = HotspotFinderState.getInstance()
                .getSelectedHotspot();
        if (hotspot != null && isAdded()) {
            DirectionsLauncher.launch(provider.getAnalyticsTracker(), hotspot.getCoordinate(), getActivity(), hotspot.getName());
        }
    }

    @Override
    public void refreshSelection() {
        // Both refresh and restore simply reopen the details for the current selection.
        showHotspotDetails();
    }

    @Override
    public void restoreSelection() {
        showHotspotDetails();
    }

    @Override
    public void copyHotspotInfo() {
        if (isAdded()) {
            final HSFHotspot hotspot = HotspotFinderState.getInstance()
                    .getSelectedHotspot();
            // Clipboard text is the name, " - ", then the address from the formatter for the
            // hotspot's country.
            ClipboardHelper.copyToClipboard(
                            hotspot.getName()+" - "+
                            UiFactories.createDefaultUiFactory()
                                .getAddressFormatter(hotspot.getCountry())
                                .format(hotspot, getBaseActivity()),
                            getActivity());

            ToastHelper.getInstance().show(getActivity(), getString(R.string.copied_to_clipboard),
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * Safe to call before the adapter exists, since it checks for null.
     */
    public void updateAdapter() {
        if (adapter != null) {
            adapter.notifyLayoutChanged();
        }
    }

    @Override
    public void addToFavourites(HSFHotspot hotspot) {
        // A null hotspot or a detached fragment leaves favourites unchanged.
        if (hotspot == null) {
            return;
        }

        if (!isAdded()) {
            return;
        }

        FavouritesManager favouritesManager = new FavouritesManager();
        favouritesManager.toggleFavourite(hotspot);

        // Redraws the whole list, because this fragment keeps no selected row index.
        adapter.notifyDataSetChanged();

        // On large screens the broadcast also reaches this fragment's own receiver, since it is
        // registered for the same action.
        if (ScreenUtils.isLargeScreen()) {
            Intent intent = new Intent();
            intent.setAction("favourites_changed_action");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }

    }

    @Override
    public void showRoute() {
        final HSFHotspot hotspot = HotspotFinderState.getInstance()
                .getSelectedHotspot();
        if (hotspot != null && isAdded()) {
            if(hotspotDialog==null || hotspotDialog.getHotspot() != hotspot){
                hotspotDialog = new ShareDialog(getActivity(), hotspot);
            }
            hotspotDialog.showShareDialog();

        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateAdapter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception leaves _hotspots null, which later means no adapter and, on smaller
        // screens, a finished activity.
        try {
            _hotspots = HotspotFinderState.getInstance()
                    .getHotspotList();
        } catch (Exception e) {
            // the list stays unset when the hotspots cannot be read
        }
        // Registered in onCreate so that it pairs with the unregister call in onDestroy.
        IntentFilter favouritesFilter = new IntentFilter("favourites_changed_action");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(favouritesReceiver, favouritesFilter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.multiple_hotspot_layout,
                null);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.multiple_hotspot_location);
        toolbar.setNavigationIcon(R.drawable.ab_back_arrow);
        toolbar.setNavigationContentDescription(R.string.back_button);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isXlarge reports true, this fragment runs as a dialog and is dismissed;
                // otherwise the whole host activity is finished.
                if(isXlarge()){
                    dismiss();
                }else if(isAdded()){
                    getActivity().finish();
                }

            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));

        recyclerView.setItemAnimator(null);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        if (_hotspots != null) {
            adapter = new HotspotAdapter(_hotspots, getActivity(), this, false);
        }

        // May receive a null adapter when no hotspot list was read.
        recyclerView.setAdapter(adapter);

        final Bundle args = this.getArguments();
        if (args != null) {
            listState = args.getParcelable("ListStateKey");
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A failure to unregister is logged at info level rather than thrown.
        try {
            if(favouritesReceiver !=null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(favouritesReceiver);
            }
        }catch (Exception e){
            Timber.i("Failed to unregister receiver on Destroy");
        }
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
        // The screen is reported to analytics on every resume.
        provider.getAnalyticsTracker().trackScreen("Multiple Hotspots List");

        // Without an adapter there is nothing to show, so on smaller screens the activity is
        // closed.
        if (adapter == null) {
            if (!isXlarge())
                getActivity().finish();
        } else {

            // The saved scroll state is applied only once, then cleared.
            if (this.listState != null) {
                layoutManager.onRestoreInstanceState(this.listState);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    this.listState = null;

                    updateAdapter();
                }

            }
        }

        super.onResume();
    }

}
