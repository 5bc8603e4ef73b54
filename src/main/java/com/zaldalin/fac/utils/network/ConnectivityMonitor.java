/*
 * Decides whether the device really reaches the internet by fetching a fixed ping URL and checking
 * that the body contains a fixed token. Subclasses decide when to check by implementing
 * scheduleCheck and registerNetworkCallback; the constructor registers an internal receiver and
 * then calls registerNetworkCallback. Every result flows through updateConnected, which stores the
 * state, reports it to the system only when it changes, and always sends a local status broadcast.
 * checkScheduled debounces the scheduled pings, while checkInternet runs a ping immediately and
 * hands the result to a listener.
 */
package com.zaldalin.fac.utils.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.zaldalin.fac.di.AppContext;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import d.e.a.errors.callbacks.ConnectivityProbe;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public abstract class ConnectivityMonitor implements ConnectivityProbe {
    public interface ConnectivityListener {
        void onInternetCheckResult(boolean connected);
    }

    /**
     * Set by a subclass when it schedules a ping and cleared only when that ping completes or
     * fails, so further schedule requests are dropped in between.
     */
    boolean checkScheduled = false;
    /**
     * Field initializers run before the constructor body, so this is ready when the constructor
     * calls the subclass's registerNetworkCallback.
     */
    ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Starts false, so isConnected reports offline until the first check completes.
     */
    private boolean connected = false;

    public ConnectivityMonitor() {
        registerInternalReceiver();
        registerNetworkCallback();
    }

    private Call buildPingRequest() {
        OkHttpClient client = new OkHttpClient();

        Request.Builder builder = new Request.Builder();
        builder.url(getPingUrl());
        Request request = builder.build();

        return client.newCall(request);
    }

    private class InternalActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any sender of this action triggers an immediate, debounced check.
            if ("InternalConnectivityAction".equals(intent.getAction())) {
                scheduleCheck(0);
            }
        }
    }

    private void registerInternalReceiver() {
        // Set up a receiver to receive local broadcast intents
        IntentFilter filter = new IntentFilter();
        filter.addAction("InternalConnectivityAction");

        AppContext.getAppContext().registerReceiver(new InternalActionReceiver(), filter);
    }

    protected abstract void scheduleCheck(int debounceDelay);

    protected abstract void registerNetworkCallback();

    private void clearCheckScheduled() {
        checkScheduled = false;
    }

    public static String getPingUrl() {
        return "http://www.ping-check.example/ping.html/";
    }

    public static String getPingToken() {
        return "ca9e885b1dede2268c385ff72a683518";
    }

    private void broadcastStatusUpdate() {
        Intent intent = new Intent();
        intent.setAction("device_connection_status_update");
        LocalBroadcastManager.getInstance(AppContext.getAppContext()).sendBroadcast(intent);
    }

    public boolean a() {
        return connected;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * Reports to the system only on a real change, e.g. false to true, but broadcasts a status
     * update on every call so listeners can refresh even when the value is unchanged.
     */
    void updateConnected(boolean isConnected) {
        if (connected != isConnected) {
            connected = isConnected;
            reportConnectivity(connected);
        }

        broadcastStatusUpdate();
    }

    /**
     * Runs asynchronously on OkHttp's thread; both outcomes clear checkScheduled, which lets the
     * next scheduleCheck go through.
     */
    void performInternetCheck() {
        buildPingRequest().enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A reply counts as connected only if its body contains the ping token, so a page
                // served by a network portal in place of the real one reads as offline.
                boolean isConnected = response.body() != null && response.body().string().contains(getPingToken());
                updateConnected(isConnected);
                clearCheckScheduled();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                updateConnected(false);
                clearCheckScheduled();
            }
        });
    }

    void reportConnectivity(boolean connected) {
        // From API 23 the measured result is reported; older releases can only report a bad
        // network, and they do so on every change, including to connected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManager.reportNetworkConnectivity(null, connected);
        } else {
            connectivityManager.reportBadNetwork(null);
        }
    }

    /**
     * Unlike the scheduled path, this ignores checkScheduled and always sends a ping, even when
     * one is already pending.
     */
    public void checkInternet(ConnectivityListener listener) {
        requestInternetCheck(listener);
    }

    protected void onConnectivityChanged(boolean connected) {
        updateConnected(connected);
    }

    public void recheck() {
        scheduleCheck(0);
    }

    private void requestInternetCheck(ConnectivityListener listener) {
        Call call = buildPingRequest();

        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                boolean isConnected = response.body() != null && response.body().string().contains(getPingToken());
                updateConnected(isConnected);

                // The listener is called on OkHttp's callback thread, not the main thread; a null
                // listener just means only the shared state is updated.
                if (listener != null) {
                    listener.onInternetCheckResult(isConnected);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                updateConnected(false);

                if (listener != null) {
                    listener.onInternetCheckResult(false);
                }
            }
        });
    }
}
