/*
 * Displays the profile status list in one of three states: loading, empty, or the list. The
 * activity pushes the cached update response through updateResponse, and onResume reads the same
 * cache unless a refresh is still marked in progress. Toolbar items, swipe-to-refresh and row taps
 * go to the host through ProfileManagementListener, which the host must implement. The instance is
 * retained across recreation, and a local broadcast receiver for policy updates is registered in
 * onResume and unregistered in onPause.
 */
package com.velvitia.profilemanager.profiles.views;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zaldalin.fac.BaseDialogFragment;
import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.di.UiFactories;
import com.zaldalin.fac.finder.views.DividerItemDecoration;
import com.zaldalin.fac.utils.profile.AnalyticsTracker;
import com.shaw.wififinder.R;
import com.velvitia.profilemanager.ProfileUpdateCache;
import com.velvitia.profilemanager.SdProfileStatus;
import com.velvitia.profilemanager.SdProfileUpdateResponse;
import flavor.BuildFlavor;

public class ProfileManagementFragment extends BaseDialogFragment implements ProfileStatusAdapter.ProfileRowListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Comes from AppContext in the default constructor and is used for the list divider and the
     * local broadcast manager.
     */
    private final Context context;

    private ProgressBar loadingProgress;
    private TextView noProfilesText;
    private RecyclerView profileList;
    private PolicyUpdateReceiver receiver;
    /**
     * True from showLoading until the empty or list state is shown; onResume uses it to keep the
     * loading state instead of redrawing from the cache during a refresh.
     */
    private boolean refreshing = false;
    private ProfileStatusAdapter adapter;
    private ProfileManagementListener listener;
    private AnalyticsTracker analyticsTracker;
    private final ProfileUpdateCache profileResponseManager;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Responds only to the policy update action when it carries the message type extra.
     */
    private static class PolicyUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (! "policy_update_notification".equals(intent.getAction()))
                return;
            if (! intent.hasExtra("policy_notification_message_type"))
                return;

            intent.getIntExtra("policy_notification_message_type", -1);
        }
    }

    /**
     * Implemented by the host activity; onAttach casts the context to this type.
     */
    public interface ProfileManagementListener {
        void onProfileStatusResult(SdProfileStatus statusItem);
        void onRefreshRequested();
        void onResetRequested();
        void onSignOutRequested();
        void onClose();
    }

    /**
     * Default constructor for creation and recreation; it supplies the application context, the
     * default UI factory and the ProfileUpdateCache instance.
     */
    public ProfileManagementFragment() {
        this(AppContext.getAppContext(), UiFactories.createDefaultUiFactory(), ProfileUpdateCache.getInstance());
    }

    @SuppressLint("ValidFragment")
    public ProfileManagementFragment(final Context context, BuildFlavor buildFlavor,
                                     ProfileUpdateCache profileResponseManager) {
        super();
        this.context = context;
        this.analyticsTracker = buildFlavor.getAnalyticsTracker();
        this.profileResponseManager = profileResponseManager;
    }

    private void onNavigationClicked(View view) {
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * Every item is ignored while detached. Refresh shows loading before it asks the host, so the
     * loading state appears even if the host then ignores the request as a duplicate.
     */
    private boolean onMenuItemSelected(MenuItem menuItem) {
        if (listener != null) {
            switch (menuItem.getItemId()) {
                case R.id.profile_refresh:
                    showLoading();
                    listener.onRefreshRequested();
                    return true;
                case R.id.profile_reset:
                    listener.onResetRequested();
                    return true;
                case R.id.profile_sign_out:
                    listener.onSignOutRequested();
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    private void showEmptyState() {
        refreshing = false;
        swipeRefresh.setRefreshing(false);
        loadingProgress.setVisibility(View.GONE);
        noProfilesText.setVisibility(View.VISIBLE);
        profileList.setVisibility(View.GONE);
    }

    private void showProfileList() {
        refreshing = false;
        swipeRefresh.setRefreshing(false);
        loadingProgress.setVisibility(View.GONE);
        noProfilesText.setVisibility(View.GONE);
        profileList.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the empty state for a null response, for no statuses, or for no installed profiles
     * unless areProfilesNotAddedOrUpdated is true. E.g. zero installed profiles with that flag
     * true still shows the list. The adapter is updated in both cases, even with null.
     */
    public void updateResponse(SdProfileUpdateResponse response) {
        if (response == null ||
                response.getProfileStatuses().isEmpty() ||
                (response.getInstalledProfiles().isEmpty() && !response.areProfilesNotAddedOrUpdated())) {
            showEmptyState();
        } else {
            showProfileList();
        }

        adapter.updateProfiles(response);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only sets the flag and the visibilities; it starts no request and leaves the swipe indicator
     * as it is.
     */
    public void showLoading() {
        refreshing = true;

        loadingProgress.setVisibility(View.VISIBLE);
        noProfilesText.setVisibility(View.GONE);
        profileList.setVisibility(View.GONE);
    }

    @Override
    public void onProfileSelected(SdProfileStatus statusItem) {        
        if (listener != null) {
            listener.onProfileStatusResult(statusItem);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (ProfileManagementListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnActionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps its adapter and refreshing flag when the activity is
        // recreated.
        setRetainInstance(true);
        adapter = new ProfileStatusAdapter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent, so layout parameters on the layout's root are not applied
        // against the container.
        View contentView = inflater.inflate(R.layout.profile_response, null);

        Toolbar toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.profile_activity_title);

        toolbar.setNavigationIcon(R.drawable.ab_back_arrow);
        toolbar.setNavigationContentDescription(R.string.back_button);
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);

        toolbar.inflateMenu(R.menu.profile_options_menu);
        toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);

        noProfilesText = (TextView) contentView.findViewById(R.id.no_profiles_text);
        loadingProgress = (ProgressBar) contentView.findViewById(R.id.loading_progress);

        profileList = (RecyclerView) contentView.findViewById(R.id.list);
        profileList.setHasFixedSize(true);
        profileList.addItemDecoration(new DividerItemDecoration(context));
        profileList.setItemAnimator(null);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        profileList.setLayoutManager(layoutManager);
        profileList.setAdapter(adapter);

        Bundle args = getArguments();

        // Set by the activity after a successful sign-in, so the new view shows loading and
        // requests a refresh at once.
        if (args != null && args.getBoolean("arg_update_profiles", false) && listener != null) {
            showLoading();
            listener.onRefreshRequested();
        }

        // The swipe layout is wired only after the refresh request above, so that request runs
        // without it.
        swipeRefresh = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.brand_color);
        swipeRefresh.setOnRefreshListener(this);

        return contentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver is dropped even if unregistering throws, so onResume always starts from a
        // new receiver.
        if (receiver != null) {

            try {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);

            } catch (Exception e){
                // Failures while unregistering are ignored.
            }
            finally {
                receiver = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        analyticsTracker.onMessage("Profiles");

        // During a refresh the loading state is kept; otherwise the list is redrawn from the
        // shared cache, which may have changed while paused.
        if (refreshing) {
            showLoading();
        } else {
            updateResponse(profileResponseManager.getResponse());
        }

        IntentFilter filter = new IntentFilter("policy_update_notification");
        receiver = new PolicyUpdateReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,filter);
    }

    @Override
    public void onRefresh() {
        // A swipe goes straight to the host without showLoading, so the swipe indicator is the
        // only progress shown.
        listener.onRefreshRequested();
    }
}
