/*
 * Wraps the connection-assist calls in work posted to the main looper, so each callback runs on
 * the main thread after the current message finishes. The connecting and disconnecting flags are
 * raised before posting and lowered just before the callback runs, so isBusy reports true only
 * while a request waits in the queue.
 */
package com.zaldalin.fac.connect;

import android.os.Handler;
import android.os.Looper;

import com.zaldalin.connectionassist.ConnectCallback;
import com.zaldalin.connectionassist.ConnectionAssist;
import com.zaldalin.connectionassist.DisconnectCallback;

/**
 * Connects to and disconnects from a supported network through the connection-assist service, one
 * operation at a time.
 */
public class ConnectionManager {
    /** Error code for a network the service does not support. */
    private static final int NOT_SUPPORTED = 101;

    private final ConnectionAssist connectionAssist;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connecting = false;
    private boolean disconnecting = false;

    public ConnectionManager(ConnectionAssist connectionAssist) {
        this.connectionAssist = connectionAssist;
    }

    public boolean isBusy() {
        return connecting || disconnecting;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void connect(final String ssid, boolean userInitiated, final ConnectCallback callback) {
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared before the callback, so code in it sees the manager idle and can start
                // another request.
                connecting = false;
                // An unsupported SSID ends in onError with code 101; otherwise onComplete gets
                // whatever isConnected reports at that moment.
                if (connectionAssist.isSupportedNetwork(ssid)) {
                    callback.onComplete(connectionAssist.isConnected());
                } else {
                    callback.onError(NOT_SUPPORTED, "Network not supported: " + ssid);
                }
            }
        });
    }

    public void disconnect(final String ssid, final DisconnectCallback callback) {
        disconnecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                disconnecting = false;
                // Reports success as soon as the service says it can disconnect; otherwise it uses
                // the same error code 101.
                if (connectionAssist.canDisconnect(ssid)) {
                    callback.onComplete(true);
                } else {
                    callback.onError(NOT_SUPPORTED, "Cannot disconnect from: " + ssid);
                }
            }
        });
    }
}
