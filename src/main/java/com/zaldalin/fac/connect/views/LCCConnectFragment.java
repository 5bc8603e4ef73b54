/*
 * Drives a connect screen that shows the current WiFi network and lets the user authenticate to it
 * or disconnect through ConnectionManager. Status changes go through setStatus, which records a
 * State and has applyStatus build a ConnectionStatus with StatusFactory, then post the view
 * updates to the main thread. updateNetworkStatus works out that State from WifiManager, the
 * shared connection state handler and ConnectionAssist. Two broadcast receivers, registered only
 * between onResume and onPause, run it again. A connect may detour through a captcha shown as a
 * dialog or an activity, after which the connect is retried. An SSID picked in network selection,
 * or passed to setPendingSsid, is held until the next onResume, which connects to it.
 */
package com.zaldalin.fac.connect.views;

import com.zaldalin.fac.providers.ConnectionStateManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.util.PatternsCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldalin.connectionassist.ConnectCallback;
import com.zaldalin.connectionassist.ConnectionAssist;
import com.zaldalin.connectionassist.ConnectionAssistCallback;
import com.zaldalin.connectionassist.ConnectionStates.ConnectionState;
import com.zaldalin.connectionassist.DisconnectCallback;
import com.zaldalin.fac.BaseActivity;
import com.zaldalin.fac.SideMenuContainerActivity;
import com.zaldalin.fac.animation.LoadingIndicator;
import com.zaldalin.fac.animation.SignalLoadingIndicator;
import com.zaldalin.fac.events.EventLogger;
import com.zaldalin.fac.events.EventType;
import com.zaldalin.fac.connect.ConnectionManager;
import com.zaldalin.fac.connect.NetworkConnector;
import com.zaldalin.fac.connect.NetworkSelectionCallback;
import com.zaldalin.fac.connect.StatusFactory;
import com.zaldalin.fac.connect.WisprHandler;
import com.zaldalin.fac.connect.status.ConnectionStatus;
import com.zaldalin.fac.connect.status.ConnectionStatus.State;
import com.zaldalin.fac.connect.status.ConnectionStatus.Status;
import com.zaldalin.fac.connect.inflight.CaptchaActivity;
import com.zaldalin.fac.connect.inflight.CaptchaListener;
import com.zaldalin.fac.connect.inflight.CaptchaWebViewDialogFragment;
import com.zaldalin.fac.providers.AppConfigProvider;
import com.zaldalin.fac.providers.AppDataStore;
import com.zaldalin.fac.providers.AppPreferences;
import com.zaldalin.fac.providers.ClientIdProvider;
import com.zaldalin.fac.providers.ConnectionAssistProvider;
import com.zaldalin.fac.providers.WifiManagerProvider;
import com.zaldalin.fac.entitlement.EntitlementType;
import com.zaldalin.fac.registration.AuthorisationChecker;
import com.zaldalin.fac.settings.AppSettings;
import com.zaldalin.fac.utils.profile.AnalyticsTracker;
import d.e.a.errors.callbacks.ToggleListener;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.shaw.wififinder.R;
import timber.log.Timber;

public class LCCConnectFragment extends BaseConnectFragment implements View.OnClickListener
{
    // Global handle's to views and helper classes
    // =========================================================================
    private TextView ssidText;
    /**
     * Shows the text resource for the current status, and is hidden when the status has no such
     * resource (-1).
     */
    private TextView ssidConnectionText;
    private ConnectButtonView connectButton;
    private TextView networkTypeDescription;
    private TextView networkStatusDescription;
    private ImageView networkTypeIcon;
    private FloatingActionButton networkSelectionButton;
    private ImageView networkStatusIcon;
    /**
     * Shows the signal bars. Its level comes from the RSSI scaled to five levels, and it is also
     * animated by loadingIndicator while a connect or disconnect runs.
     */
    private SignalImageView signalIcon;
    /**
     * Starts as GONE on every onResume and fades in on the first status that is not LOADING,
     * replacing loadingSpinner.
     */
    private View networkInformation;
    private View loadingSpinner;

    /**
     * Built in onCreateView around signalIcon. It is started and stopped by applyStatus and
     * stopped in onPause.
     */
    private LoadingIndicator loadingIndicator;
    /**
     * SSID waiting to be connected to. It is set by network selection, by setPendingSsid or by
     * onActivityResult, and used and cleared by the delayed task in onResume.
     */
    private String pendingSsid;

    private final ConnectionManager connectionManager;
    private NetworkConnector networkConnector;
    private WisprHandler wisprHandler;
    /**
     * Used to decide whether the current SSID is a supported network, whether it can be
     * disconnected, and for the authorisation check.
     */
    private ConnectionAssist connectionAssist2;
    private AppSettings settings;
    private WifiManager wifiManager;

    private AnalyticsTracker analyticsTracker;

    private EventLogger eventLogger;

    /**
     * Main-looper handler created in onCreate. All view updates from callbacks are posted through
     * it, so connect callbacks may arrive on any thread.
     */
    private Handler uiHandler;

    /**
     * True only between onResume and onPause. showProductExpiryDialog refuses to show a dialog
     * while it is false.
     */
    public boolean resumed = false;

    // Application state
    // =========================================================================
    private int shortAnimTime;
    /**
     * Non-null exactly while registered; onPause clears it, and onResume registers a new one only
     * when it is null.
     */
    private ConnectionStatusReceiver connectionStatusReceiver;
    /**
     * Last ConnectionStatus applied. It stays null until the first setStatus, and applyStatus
     * compares against it to skip updates that would change nothing.
     */
    private ConnectionStatus currentStatus = null;
    /**
     * Connection state last read from the shared handler or set by a connect or disconnect result.
     * It stays null until updateNetworkStatus first runs.
     */
    private ConnectionState authState;
    private WifiStateReceiver wifiStateReceiver;
    /**
     * Last State requested through setStatus. connect reads it to choose the warning variant of
     * connecting, and updateSignalLevel reads it to skip updates while WiFi is unavailable.
     */
    private State statusState = State.LOADING;
    /**
     * SSID of the associated network with its surrounding quotes removed. It is the target of
     * connect, disconnect and captcha retries.
     */
    private String currentSsid;

    // =========================================================================

    public LCCConnectFragment()
    {
        // The platform recreates fragments through this no-argument constructor, so every
        // dependency is fetched from the providers again at that point.
        this(ConnectionAssistProvider.getConnectionAssist(), ClientIdProvider.getConnectionManager(), AppConfigProvider.getAnalytics().getTracker(),
                WifiManagerProvider.getEventLogger(), AppPreferences.getSettings(),  ConnectionAssistProvider.getWisprHandler());
    }

    /**
     * Constructor that takes every collaborator directly. The lint suppression covers a fragment
     * having a constructor with arguments.
     */
    @SuppressLint("ValidFragment")
    public LCCConnectFragment(ConnectionAssist connectionAssist, ConnectionManager connectionManager, AnalyticsTracker analyticsTracker,
                              EventLogger eventLogger, AppSettings settings, WisprHandler wisprHandler)
    {
        this.connectionAssist2 = connectionAssist;
        this.connectionManager = connectionManager;
        this.analyticsTracker = analyticsTracker;
        this.eventLogger = eventLogger;
        this.settings = settings;
        this.wisprHandler = wisprHandler;
    }


    /**
     * Maps a supplicant state to a screen state. DISCONNECTED shows WiFi as unavailable, COMPLETED
     * recomputes everything through updateNetworkStatus, and any other valid state shows LOADING.
     * States that SupplicantState.isValidState rejects are ignored.
     */
    private void handleSupplicantState(SupplicantState state)
    {
        if(SupplicantState.isValidState(state))
        {
            State newState;
            if(state == SupplicantState.DISCONNECTED)
            {
                Timber.d("updateWiFiStatus Show disconnected");
                newState = State.WIFI_UNAVAILABLE;
            }
            else
            {
                if(state == SupplicantState.COMPLETED)
                {
                    Timber.d("updateWiFiStatus Update to reflect new association state");
                    // A completed association needs the SSID, the auth state and the support check
                    // together, so the full recompute runs instead of a fixed state.
                    updateNetworkStatus();
                    return;
                }

                Timber.d("updateWiFiStatus Show loading");
                newState = State.LOADING;
            }
            setStatus(newState);
        }
    }


    /**
     * Must run before bindClickListeners and before loadingIndicator is built, since both use the
     * views found here.
     */
    private void bindViews(View view)
    {
        ssidText = (TextView) view.findViewById(R.id.ssid);
        ssidConnectionText = (TextView) view.findViewById(R.id.ssid_connection_text);
        connectButton = (ConnectButtonView) view.findViewById(R.id.connect_button);
        networkTypeDescription = (TextView) view.findViewById(R.id.network_type_description);
        networkStatusDescription = (TextView) view.findViewById(R.id.network_status_description);
        networkTypeIcon = (ImageView) view.findViewById(R.id.network_type_icon);
        networkSelectionButton = (FloatingActionButton) view.findViewById(R.id.network_selection_button);
        networkStatusIcon = (ImageView) view.findViewById(R.id.network_status_icon);
        signalIcon = (SignalImageView) view.findViewById(R.id.signal_icon);
        networkInformation = view.findViewById(R.id.network_information);
        loadingSpinner = view.findViewById(R.id.loading_spinner);
    }

    /**
     * statusState is stored before applyStatus runs, so it holds the requested state even if
     * building or posting the status throws. Exceptions from applyStatus are printed and not
     * rethrown.
     */
    private void setStatus(State status)
    {
        statusState = status;
        try
        {
            applyStatus(status);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * If the shared handler already reports an authenticated state, no connect is started and the
     * screen shows disconnect. Otherwise the connecting state is chosen from the current
     * statusState: a screen showing CAN_CONNECT_WARN moves to CONNECTING_WARN. isRetry is true
     * only after a captcha succeeded in the dialog, and it stops a second captcha prompt.
     */
    private void connect(final String ssidToConnectTo, final boolean isRetry)
    {
        if(ConnectionStateManager.getConnectionStateHandler().isAuthenticated())
        {
            setStatus(State.CAN_DISCONNECT);
        }
        else
        {
            if(statusState == State.CAN_CONNECT_WARN)
            {
                setStatus(State.CONNECTING_WARN);
            }
            else
            {
                setStatus(State.CONNECTING);
            }

            connectionManager.connect(ssidToConnectTo, true, new ConnectCallback()
            {

                // Shared end of a connect attempt. On success it records CONNECTED, shows
                // disconnect, hands the connection to the WISPr handler if entitled, and clears
                // any shown failure. On failure it shows the failure and the warned connect state.
                // The internal connection event is logged either way.
                private void onAuthResult(boolean isAuthenticated)
                {
                    if(isAuthenticated)
                    {
                        Timber.d("We have authenticated OK");
                        authState = ConnectionState.CONNECTED;
                        setStatus(State.CAN_DISCONNECT);
                        checkWisprEntitlement();
                        networkConnector.clearFailure();
                    }
                    else
                    {
                        networkConnector.showConnectFailure(getActivity());
                        setStatus(State.CAN_CONNECT_WARN);
                    }

                    if(eventLogger != null)
                    {
                        eventLogger.logEvent(EventType.hsfInternalConnection);
                    }
                }

                @Override
                public void onError(int code, String message)
                {
                    // Every error first goes through the failure path. The switch may then
                    // override the final state: code 113 ends in CAN_DISCONNECT, while 101 and 106
                    // stay in CAN_CONNECT_WARN, and 106 shows the failure a second time.
                    onAuthResult(false);
                    switch (code)
                    {
                        case 101:
                            setStatus(State.CAN_CONNECT_WARN);
                            break;
                        case 106:
                            networkConnector.showConnectFailure(getActivity());

                            setStatus(State.CAN_CONNECT_WARN);
                            break;
                        case 113:
                            setStatus(State.CAN_DISCONNECT);
                            break;
                    }
                }

                @Override
                public void onCaptchaRequired(final String preLoginUrl, int errorCode)
                {
                    // A captcha is handled only when it is enabled in the app config and this is
                    // not a retry. Otherwise this callback changes nothing, and the screen keeps
                    // its connecting state.
                    if (AppConfigProvider.getInstance().isCaptchaEnabled() && !isRetry)
                    {
                        // A non-zero errorCode shows an alert instead of a captcha. A zero code
                        // with a URL that matches the web URL pattern opens the captcha. A
                        // non-matching URL is treated as a failed connect.
                        if (errorCode != 0 && getActivity() != null)
                        {
                            mActivity.showAlertDialog(getActivity().getString(R.string.captcha_failed_ground_connection_not_available));
                        }
                        else if (getActivity() != null)
                        {
                            if (PatternsCompat.WEB_URL.matcher(preLoginUrl).matches())
                            {
                                // Showing the captcha touches fragments and activities, so it is
                                // posted to the main thread. isSupported picks between the in-app
                                // dialog and a separate CaptchaActivity.
                                uiHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if (isSupported())
                                        {
                                            showCaptchaDialog(preLoginUrl);
                                        }
                                        else if (getActivity() != null)
                                        {
                                            startCaptchaActivity(preLoginUrl);
                                        }
                                    }
                                });
                            }
                            else
                            {
                                Timber.d("We have received an invalid preLoginUrl for Captcha: %s", preLoginUrl);
                                networkConnector.showConnectFailure(getActivity());
                                setStatus(State.CAN_CONNECT_WARN);

                                if (eventLogger != null)
                                {
                                    eventLogger.logEvent(EventType.hsfInternalConnection);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onComplete(boolean isAuthenticated)
                {
                    onAuthResult(isAuthenticated);
                }

            });
        }
    }

    /**
     * Builds the ConnectionStatus for the state and the current SSID, and stops when it equals the
     * last one applied. currentStatus is assigned before the post, and the runnable reads that
     * field when it runs, so the text and icons show the newest status. The signal, fade-in and
     * indicator choices use the status passed to this call.
     */
    private void applyStatus(final State status)
    {
        StatusFactory factory = new StatusFactory();
        final ConnectionStatus states = factory.create(status, currentSsid, getActivity());

        if(states.equals(currentStatus) == true)
        {
            return;
        }

        currentStatus = states;

        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // An empty SSID in the status leaves the SSID label showing its previous text.
                if (StringUtils.isNullOrEmpty(currentStatus.getSsid()) == false)
                {
                    ssidText.setText(currentStatus.getSsid());
                }

                if (currentStatus.getConnectionTextRes() == -1)
                {
                    ssidConnectionText.setVisibility(View.INVISIBLE);
                }
                else
                {
                    ssidConnectionText.setText(currentStatus.getConnectionTextRes());
                    ssidConnectionText.setVisibility(View.VISIBLE);
                }

                networkStatusDescription.setText(currentStatus.getStatusDescriptionRes());
                networkStatusIcon.setImageResource(currentStatus.getStatusIconRes());

                networkTypeDescription.setText(currentStatus.getTypeDescriptionRes());
                networkTypeIcon.setImageResource(currentStatus.getTypeIconRes());

                Status buttonState = currentStatus.getButtonState();
                int waitLength = currentStatus.getButtonWaitLength();
                connectButton.setState(buttonState, waitLength);

                if(status == State.WIFI_UNAVAILABLE)
                {
                    signalIcon.showSignalOff();
                }
                else
                {
                    // Reads the RSSI again on each update and maps it to five levels, 0 to 4, the
                    // same way as updateSignalLevel.
                    int signal = wifiManager.getConnectionInfo().getRssi();
                    final int signalLevel = WifiManager.calculateSignalLevel(signal, 5);
                    signalIcon.setSignalLevel(signalLevel);
                }

                // LOADING keeps the spinner showing. Any other state starts the one-time fade-in
                // of the network information.
                if(status != State.LOADING)
                {
                    animateNetworkInfoIn();
                }

                // The signal animation runs only in the three in-progress states. Every other
                // state stops it.
                switch (status)
                {
                    case CONNECTING:
                    case CONNECTING_WARN:
                    case DISCONNECTING:
                        loadingIndicator.start();
                        break;
                    default:
                        loadingIndicator.stop();
                        break;
                }
            }
        });
    }

    /**
     * Entry point for user- and selection-driven connects. These are never retries, so a captcha
     * can still be offered.
     */
    private void connectWithSsid(String ssid)
    {
        connect(ssid, false);
    }

    private void showCaptchaDialog(String preLoginUrl)
    {
        // Called by hand so the receivers are unregistered and the loading indicator stops while
        // the dialog covers the screen. It also sets resumed to false, which blocks the product
        // expiry dialog meanwhile.
        onPause();

        // The dialog retries with isRetry true on success, so a second captcha request from that
        // retry is not shown. Failure only restores the resumed state.
        CaptchaWebViewDialogFragment webViewDialogFragment = new CaptchaWebViewDialogFragment(preLoginUrl, new CaptchaListener()
        {
            @Override
            public void onSuccess()
            {
                Timber.d("Successful Captcha from dialog. Connecting.");
                // The manual onPause is undone first, so the receivers are registered again
                // before the connect is retried.
                onResume();
                connect(currentSsid, true);
            }

            @Override
            public void onFailure()
            {
                Timber.d("Failed Captcha from dialog.");
                onResume();
            }
        });

        webViewDialogFragment.show(getFragmentManager(), "captcha");

    }

    /**
     * Starts the captcha through the parent fragment with request code 7777. onActivityResult here
     * reconnects when both the request code and the result code are 7777.
     */
    private void startCaptchaActivity(String preLoginUrl)
    {
        Intent intent = CaptchaActivity.newIntent(getActivity());
        intent.putExtra("PRELOGIN_URL", preLoginUrl);
        getParentFragment().startActivityForResult(intent, 7777);
    }


    /**
     * Shows DISCONNECTING, then asks ConnectionManager to disconnect. A completed disconnect that
     * reports isDisabled records DISCONNECTED and offers connect again. Any other result or error
     * goes back to CAN_DISCONNECT and shows the disconnect failure. The internal connection event
     * is logged in every case.
     */
    private void disconnect(String ssidToDisconnect)
    {
        setStatus(State.DISCONNECTING);
        connectionManager.disconnect(ssidToDisconnect, new DisconnectCallback()
        {
            @Override
            public void onComplete(boolean isDisabled)
            {
                Timber.d("Deauthenticate completed");
                if(isDisabled)
                {
                    authState = ConnectionState.DISCONNECTED;
                    networkConnector.clearFailure();
                    setStatus(State.CAN_CONNECT);
                }
                else
                {
                    setStatus(State.CAN_DISCONNECT);
                    networkConnector.showDisconnectFailure(getActivity());
                }

                if(eventLogger != null)
                {
                    eventLogger.logEvent(EventType.hsfInternalConnection);
                }
            }

            @Override
            public void onError(int code, String message)
            {
                setStatus(State.CAN_DISCONNECT);
                networkConnector.showDisconnectFailure(getActivity());
                if(eventLogger != null)
                {
                    eventLogger.logEvent(EventType.hsfInternalConnection);
                }
            }
        });
    }

    private void bindClickListeners()
    {
        networkTypeIcon.setOnClickListener(this);
        networkSelectionButton.setOnClickListener(this);
        connectButton.setOnClickListener(this);
    }

    /**
     * The check runs on a new background thread. The side menu activity is told that authorisation
     * was confirmed only when the check succeeds, the prompt is enabled in the app config and in
     * the settings, and the activity is a SideMenuContainerActivity. Errors are only logged.
     */
    private void checkAuthorisation()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                AuthorisationChecker.check((BaseActivity) getActivity(), LCCConnectFragment.this, connectionAssist2, new ConnectionAssistCallback()
                {
                    @Override
                    public void onComplete(boolean isSuccess)
                    {
                        if(isSuccess)
                        {
                            if(AppConfigProvider.getInstance().isAuthorisationPromptEnabled() && settings.shouldShowAuthorisationPrompt())
                            {
                                if(getActivity() instanceof SideMenuContainerActivity)
                                {
                                    ((SideMenuContainerActivity)getActivity()).onAuthorisationConfirmed();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage)
                    {
                        Timber.e("Error during authorisation check: %s", errorMessage);
                    }
                });
            }
        }).start();
    }

    /**
     * Works out the screen state from the platform and the shared handler, and refreshes authState
     * and currentSsid as a side effect. A connect or disconnect still in progress outranks
     * everything else. Next comes WiFi being off or having no known SSID, then an unknown auth
     * state, then the supported-network branch. Example: WiFi on, getSSID returns "Cafe" in
     * quotes, not busy, supported, auth state CAPTIVE_PORTAL gives CAN_CONNECT for Cafe.
     */
    private void updateNetworkStatus()
    {
        authState = ConnectionStateManager.getConnectionStateHandler().getConnectionState();
        // Android returns the SSID wrapped in double quotes when it decodes as text, so the quotes
        // are stripped before comparing or showing it.
        currentSsid = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
        final int wifiState = wifiManager.getWifiState();
        Timber.d("updateNetworkStatus() called, isWifiEnabled = %b, wifi state = %d", wifiManager.isWifiEnabled(), wifiState);

        State newState;
        if(connectionManager.isBusy())
        {
            // A connect or disconnect is still in progress
            if(connectionManager.isConnecting())
            {
                newState = State.CONNECTING;
            }
            else
            {
                newState = State.DISCONNECTING;
            }

        }
        else if(wifiManager.isWifiEnabled() == false || StringUtils.isNullOrEmpty(currentSsid) || "<unknown ssid>".equals(currentSsid))
        {
            newState = State.WIFI_UNAVAILABLE;
        }
        else if(authState == null)
        {
            newState = State.LOADING;
        }
        else if(connectionAssist2.isSupportedNetwork(currentSsid))
        {
            if(authState == ConnectionState.CONNECTED)
            {
                newState = connectionAssist2.canDisconnect(currentSsid) ? State.CAN_DISCONNECT : State.CANNOT_DISCONNECT;
            }
            else if(authState == ConnectionState.DISCONNECTED)
            {
                newState = State.CAN_CONNECT_WARN;
            }
            else if(authState == ConnectionState.CAPTIVE_PORTAL)
            {
                newState = State.CAN_CONNECT;
            }
            else
            {
                // Any other auth state leaves the current screen state unchanged.
                return;
            }
        }
        else
        {
            if(authState == ConnectionState.CONNECTED)
            {
                newState = State.NOT_SUPPORTED_CONNECTED;
            }
            else
            {
                newState = State.NOT_SUPPORTED_DISCONNECTED;
            }
        }

        setStatus(newState);
    }

    /**
     * Passes the current authState to the WISPr handler only when the user holds the WISPR
     * entitlement.
     */
    private void checkWisprEntitlement()
    {
        if(AppDataStore.getEntitlementManager().isEntitledToAnyOf(EntitlementType.WISPR))
        {
            wisprHandler.handleConnection(authState, getActivity());
        }
    }

    /**
     * Called for RSSI broadcasts. It skips the update while WiFi is shown as unavailable, so the
     * icon stays off, and also before the views are bound.
     */
    private void updateSignalLevel()
    {
        // Only update the signal level while WiFi is available.
        if( ( statusState != State.WIFI_UNAVAILABLE ) && ( signalIcon != null ) )
        {
            int signal = wifiManager.getConnectionInfo().getRssi();
            final int signalLevel = WifiManager.calculateSignalLevel(signal, 5);
            signalIcon.setSignalLevel(signalLevel);
        }
    }

    /**
     * Runs only while the information panel is GONE, which onResume sets, so the fade-in happens
     * once per resume. The panel fades in, the selection button grows from zero scale, and the
     * spinner fades out.
     */
    private void animateNetworkInfoIn()
    {
        if(networkInformation.getVisibility() == View.GONE)
        {
            networkInformation.setAlpha(0f);
            networkInformation.setVisibility(View.VISIBLE);
            ViewCompat.animate(networkInformation).alpha(1f).setDuration(shortAnimTime).setListener(null);
            networkSelectionButton.setAlpha(0f);
            networkSelectionButton.setScaleX(0f);
            networkSelectionButton.setScaleY(0f);
            networkSelectionButton.setVisibility(View.VISIBLE);
            ViewCompat.animate(networkSelectionButton).alpha(1f).scaleX(1f).scaleY(1f).setDuration(shortAnimTime).setListener(null);

            ViewCompat.animate(loadingSpinner).alpha(0f).setDuration(shortAnimTime).setListener(new ViewPropertyAnimatorListener()
            {
                @Override
                public void onAnimationStart(View view)
                {
                }

                @Override
                public void onAnimationEnd(View view)
                {
                    // The alpha is restored after the spinner is hidden, so the next onResume
                    // shows it fully opaque when it sets it visible again.
                    loadingSpinner.setAlpha(1f);
                    loadingSpinner.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(View view)
                {

                }
            });
        }
    }

    /**
     * Relies on the parent fragment being a ConnectContainerFragment. Menu refresh, FAQ and
     * network selection all go through it.
     */
    @Override
    public ConnectContainerFragment getConnectContainer()
    {
        return (ConnectContainerFragment)getParentFragment();
    }

    /**
     * Does nothing unless the fragment is attached and resumed. The tag lookup stops a second copy
     * from being shown, and the target request code 4588 routes the dialog's result to the 4588
     * branch of onActivityResult.
     */
    public void showProductExpiryDialog()
    {
        if(isAdded() == false || resumed == false)
        {
            return;
        }

        FragmentManager fragmentManager = getFragmentManager();
        LCCProductFailureDialogFragment productFailureDialogFragment = (LCCProductFailureDialogFragment)fragmentManager.findFragmentByTag("ProductQueryExpiryDialog");
        if(productFailureDialogFragment == null)
        {
            productFailureDialogFragment = new LCCProductFailureDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("product_expiry", true);
            productFailureDialogFragment.setArguments(bundle);
            productFailureDialogFragment.setTargetFragment(this, 4588);
            productFailureDialogFragment.show(fragmentManager, "ProductQueryExpiryDialog");
        }
    }

    /**
     * The SSID is only stored here. The connect happens on the next onResume.
     */
    public void setPendingSsid(String pendingSsid)
    {
        Timber.d("Setting up SSID to connect to");
        this.pendingSsid = pendingSsid;
    }

    // Broadcast Receivers
    // =========================================================================
    private class ConnectionStatusReceiver extends BroadcastReceiver
    {
        /**
         * Local broadcast on "wifi_connection_status_update". Each one triggers a full recompute
         * of the screen state.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            updateNetworkStatus();
        }
    }

    /**
     * Scan results re-read the current supplicant state, supplicant changes use the new state
     * carried in the broadcast, and RSSI changes update only the signal bars.
     */
    private class WifiStateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action))
            {
                Timber.d("WiFiScanResultsReceiver called - update to reflect new scan results");
                handleSupplicantState(wifiManager.getConnectionInfo().getSupplicantState());
            }
            else if(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action))
            {
                SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                Timber.d("WiFiScanResultsReceiver SUPPLICANT_STATE_CHANGED_ACTION, state = %s", state);
                handleSupplicantState(state);
            }
            else if(WifiManager.RSSI_CHANGED_ACTION.equals(action))
            {
                Timber.d("WiFiScanResultsReceiver called - update to reflect signal strength");
                updateSignalLevel();
            }
        }
    }



    /**
     * Always returns false, so network selection is never reported as hidden.
     */
    public boolean isNetworkSelectionHidden()
    {
        return false;
    }

    /**
     * Asks the parent container to rebuild its menu. onCreateView calls it while creating the
     * view.
     */
    public void refreshParent()
    {
        getConnectContainer().refreshMenu();
    }

    // Android Lifecycle Methods
    // =========================================================================
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The three request codes are checked separately. Code 7777 reconnects to currentSsid only
        // when captcha is enabled and the result code is also 7777.
        super.onActivityResult(requestCode, resultCode, data);

        if(AppConfigProvider.getInstance().isCaptchaEnabled())
        {
            if (requestCode == 7777 && resultCode == 7777)
            {
                connectWithSsid(currentSsid);
            }
        }
        // A network chosen with RESULT_OK is stored as pendingSsid, which the following onResume
        // connects to.
        if(requestCode == 7373)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                pendingSsid = data.getStringExtra("network_selection_result");
            }
        }
        // The product expiry dialog's result is passed to the side menu activity whatever the
        // result code.
        if(requestCode == 4588 && getActivity() instanceof SideMenuContainerActivity)
        {
            ((SideMenuContainerActivity)getActivity()).onProductFailureDialogResult();
        }
    }

    @Override
    public void onClick(View v)
    {
        // The information dialog opens only when the current status has an info message resource
        // other than -1. It uses the type description as the title.
        if(v.getId() == networkTypeIcon.getId() && currentStatus.getInfoMessageRes() != -1)
        {
            LCCStatusInformationDialogFragment infoDialogFragment = new LCCStatusInformationDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("arg_title", getString(currentStatus.getTypeDescriptionRes()));
            bundle.putString("arg_message", getString(currentStatus.getInfoMessageRes()));
            infoDialogFragment.setArguments(bundle);
            infoDialogFragment.show(getChildFragmentManager(), "NetworkStatusInformation");
        }
        // With location permission already granted, network selection opens at once. Otherwise
        // permission is requested first. A grant opens the selection in a later message on the
        // current thread's looper, and a suppressed request shows an explanation dialog if the
        // fragment is still attached.
        if(v.getId() == networkSelectionButton.getId())
        {
            // If we have granted permission already then just show the network selection
            if (mPermissionsManager.hasLocationPermission())
            {
                getConnectContainer().showNetworkSelection(ssidSelectionCallback);
            }
            else
            {
                getBaseActivity().checkAndGetLocationPermissions(new ToggleListener()
                {
                    @Override
                    public void onStateChanged(boolean isGranted, boolean isSuppressed)
                    {
                        if (isGranted)
                        {
                            new Handler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    getConnectContainer().showNetworkSelection(ssidSelectionCallback);
                                }
                            });
                        }
                        else if (isSuppressed && isAdded())
                        {
                            getBaseActivity().showSuppressedPermissionDialog(getString(R.string.permissions_network_list_title),
                                    getString(R.string.permissions_network_list_message));
                        }
                    }
                });
            }
        }
        // The button's state decides the action: CONNECT starts a connect and DISCONNECTED starts
        // a disconnect. Other button states ignore the click, as does a click before any status
        // has been applied.
        if(v.getId() == connectButton.getId())
        {
            if (currentStatus != null)
            {
                switch (currentStatus.getButtonState())
                {
                    case CONNECT:
                        connectWithSsid(currentSsid);
                        break;
                    case DISCONNECTED:
                        disconnect(currentSsid);
                        break;
                }
            }
        }
    }

    /**
     * networkConnector, wifiManager and uiHandler are created here, so every status update and
     * callback in this class needs onCreate to have run first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        networkConnector = new NetworkConnector();
        wifiManager = WifiManagerProvider.getWifiManager();
        uiHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.connect_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // The layout has its own Toolbar, which is installed as the activity's action bar with the
        // menu icon as home and the connect title.
        View view = inflater.inflate(R.layout.lcc_connect_fragment_layout, null);

        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar =  ((AppCompatActivity)getActivity()).getSupportActionBar();

        if(actionBar != null)
        {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
            actionBar.setHomeActionContentDescription(R.string.drawer_open);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.side_menu_child_connect);
        }

        setHasOptionsMenu(true);

        bindViews(view);
        // Built after bindViews because it animates the bound signal icon.
        loadingIndicator = new SignalLoadingIndicator(signalIcon);

        bindClickListeners();

        // The platform's short animation duration is used for every fade and scale in
        // animateNetworkInfoIn.
        shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        refreshParent();
        analyticsTracker.trackScreen("Connect");
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The help item opens the FAQ through the container. Every other item goes to the
            // default handling.
            case R.id.action_connect_help:
                getConnectContainer().showFaq();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Unregisters both receivers and nulls their fields, so onResume registers new ones. A failing
     * unregister is swallowed and the field is still cleared. showCaptchaDialog also calls this
     * method directly.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        resumed = false;

        if(connectionStatusReceiver != null)
        {
            try
            {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(connectionStatusReceiver);
            }
            catch (Exception ex)
            {
                // In the case that the receiver was never registered just catch the exception and go along..
            }
            finally
            {
                connectionStatusReceiver = null;
            }
        }

        if(wifiStateReceiver != null)
        {
            try
            {
                getContext().unregisterReceiver(wifiStateReceiver);
            }
            catch (Exception ex)
            {
                // In the case that the receiver was never registered just catch the exception and go along..
            }
            finally
            {
                wifiStateReceiver = null;
            }
        }

        // Stops the signal animation so it does not keep running while the screen is paused.
        loadingIndicator.stop();
    }

    @Override
    public void onResume()
    {
        // Runs both for lifecycle resumes and when showCaptchaDialog calls it directly after the
        // captcha dialog closes.
        super.onResume();

        resumed = true;

        // Resets the views to the spinner so the information panel fades in again on the next
        // non-loading status.
        networkInformation.setVisibility(View.GONE);
        networkSelectionButton.setVisibility(View.INVISIBLE);
        loadingSpinner.setVisibility(View.VISIBLE);

        // A pending SSID is connected to after 200 ms, and it is cleared before connecting so it
        // is used only once. In that case the authorisation check and status recompute are
        // skipped.
        if(StringUtils.isNullOrEmpty(pendingSsid) == false)
        {
            uiHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    currentSsid = pendingSsid;
                    pendingSsid = null;
                    connectWithSsid(currentSsid);
                }
            }, 200);

        }
        else
        {
            // Without a pending SSID, authorisation is checked in the background and the state is
            // recomputed. The WISPr handler is also run if the network is already connected and no
            // connect or disconnect is in progress.
            checkAuthorisation();
            updateNetworkStatus();
            if(connectionManager.isBusy() == false)
            {
                if(authState == ConnectionState.CONNECTED)
                {
                    checkWisprEntitlement();
                }
            }
        }

        if(connectionStatusReceiver == null)
        {
            // The status receiver listens on the app-local broadcast manager. The WiFi receiver
            // below registers with the context for platform WiFi broadcasts.
            IntentFilter filter = new IntentFilter("wifi_connection_status_update");
            connectionStatusReceiver = new ConnectionStatusReceiver();
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(connectionStatusReceiver, filter);
        }


        if(wifiStateReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);

            wifiStateReceiver = new WifiStateReceiver();
            getContext().registerReceiver(wifiStateReceiver, intentFilter);
        }

        // An activity launched with the "launchNetworkSelectionView" action opens network
        // selection once. The action is then set to an empty string, so later resumes do not open
        // it again.
        String action = getActivity().getIntent().getAction();
        if(action != null && action.contentEquals("launchNetworkSelectionView")) {
            getConnectContainer().showNetworkSelection(ssidSelectionCallback);
            getActivity().getIntent().setAction("");
        }

    }

    /**
     * Network selection only stores the chosen SSID. The connect starts when the fragment next
     * resumes.
     */
    NetworkSelectionCallback ssidSelectionCallback = new NetworkSelectionCallback() {
        @Override
        public void onNetworkSelected(String ssidToConnectTo) {
            pendingSsid = ssidToConnectTo;
        }

    };
}
