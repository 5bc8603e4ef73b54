// Plain stand-in for the maker's connection-assist SDK (sign-in and device-registration service), which no
// registry serves: only the members the app calls. It reports the network as not supported and the device as not
// signed in, so the flows that follow run.
package com.zaldalin.connectionassist;

import android.os.Handler;
import android.os.Looper;

import com.zaldalin.connectionassist.profile.ProfileListener;
import com.zaldalin.connectionassist.profile.ProfileManager;

public class ConnectionAssist implements ProfileManager {

    /** Error code the service gives when this device is not signed in (deauthorised). */
    private static final int NOT_SIGNED_IN = 105;
    private static final String NOT_SIGNED_IN_MESSAGE = "Device is not signed in";

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Answers arrive later on the main thread, as the service's answers do. */
    private void post(Runnable answer) {
        handler.post(answer);
    }

    public void checkAuthStatus(final ConnectionAssistCallback callback) {
        post(new Runnable() { public void run() { callback.onAuthStatus(false); } });
    }

    public void requestAuthStatus(final ConnectionAssistCallback callback) {
        post(new Runnable() { public void run() { callback.onResult(false); } });
    }

    public boolean isSupportedNetwork(String ssid) {
        return false;
    }

    public boolean canDisconnect(String ssid) {
        return false;
    }

    public boolean isConnected() {
        return false;
    }

    public void deregisterCurrentDevice(ConnectionCallback callback) {
        fail(callback);
    }

    public void deregisterDevice(BSGRegisteredDevice device, ConnectionCallback callback) {
        fail(callback);
    }

    public void deregisterDevice(BSGRegisteredDevice device, String username, String password, ConnectionCallback callback) {
        fail(callback);
    }

    public void deregisterDevice(BSGRegisteredDevice device, String userHash, ConnectionCallback callback) {
        fail(callback);
    }

    private void fail(final ConnectionCallback callback) {
        post(new Runnable() { public void run() { callback.onFailure(NOT_SIGNED_IN, NOT_SIGNED_IN_MESSAGE); } });
    }

    public void getRegisteredDevices(DeviceListCallback callback) {
        fail(callback);
    }

    public void getRegisteredDevices(String username, String password, DeviceListCallback callback) {
        fail(callback);
    }

    public void getRegisteredDevices(String userHash, DeviceListCallback callback) {
        fail(callback);
    }

    private void fail(final DeviceListCallback callback) {
        post(new Runnable() { public void run() { callback.onFailure(NOT_SIGNED_IN, NOT_SIGNED_IN_MESSAGE); } });
    }

    public void submitLogs(String description, String email, String location, String latitude, String longitude,
                           final LogSubmitCallback callback) {
        post(new Runnable() { public void run() { callback.onError(NOT_SIGNED_IN, NOT_SIGNED_IN_MESSAGE); } });
    }

    /** Deauthorising is local to the device, so it always completes. */
    public void deauthorize(final ConnectionCallback callback) {
        post(new Runnable() { public void run() { callback.onDeauthorized(); } });
    }

    public void startDataUpdate(ConnectionStates.DataUpdateType type, String url, final DataUpdateListener listener) {
        post(new Runnable() { public void run() { listener.onError(NOT_SIGNED_IN, NOT_SIGNED_IN_MESSAGE); } });
    }

    @Override
    public void createProfiles(String url, final ProfileListener listener) {
        post(new Runnable() { public void run() { listener.onError(new IllegalStateException(NOT_SIGNED_IN_MESSAGE)); } });
    }

    @Override
    public void deleteProfiles(final ProfileListener listener) {
        post(new Runnable() { public void run() { listener.onDeletedProfiles(0); } });
    }
}
