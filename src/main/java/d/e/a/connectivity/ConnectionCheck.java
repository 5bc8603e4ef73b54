/*
 * Tracks internet reachability by fetching a probe page and checking its body for an expected
 * marker string. The constructor registers a broadcast receiver for system connectivity changes
 * and for an in-app action, and starts one probe. Every broadcast starts another probe on a new
 * thread, and each probe overwrites the shared connected flag. Once setListener installs a
 * ConnectivityProbe, the receiver is unregistered and isConnected asks the probe instead.
 */
package d.e.a.connectivity;

import timber.log.Timber;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.core.services.AppContext;
import app.net.HttpRequest;
import app.net.HttpResponse;
import d.e.a.errors.callbacks.ConnectivityProbe;

import java.util.Properties;

public class ConnectionCheck {

    private ConnectivityProbe listener;
    private Boolean connected = false;
    private final ConnectivityReceiver receiver = new ConnectivityReceiver();

    public ConnectionCheck() {

        start2();
    }

    private void start2() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("InternalConnectivityAction");
        AppContext.getContext().registerReceiver(receiver, filter);
        new Thread(new Runnable() {
            @Override
            public void run() {
                new PingTask().run();
            }
        }).start();
    }

    private void stop() {

        try { AppContext.getContext().unregisterReceiver(receiver); }
        catch(Exception e) { Timber.e("ConnectionCheck - unable to unregister receiver"); }
    }

    public boolean isConnected() {

        // A listener, once set, takes precedence. Without one, the flag reflects the last finished
        // probe and is false before any probe finishes.
        if(listener != null) { return listener.isConnected(); }
        return connected;
    }

    public void setListener(ConnectivityProbe l) {

        listener = l;
        // A second call tries to unregister again. The error Android raises for that is caught and
        // logged in stop().
        stop();
    }

    class PingTask implements Runnable {

        @Override
        public void run() {

            HttpResponse resp = HttpRequest.getWithTimeout("http://www.netprobe.example/ping.html", new Properties(), 15000);
            // The flag is false when there is no response, the body is null, or the body lacks the
            // marker.
            connected = resp != null && resp.getBody() != null && resp.getBody().contains("ca9e885b1dede2268c385ff72a683518");
        }
    }
    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    new PingTask().run();
                }
            }).start();
        }
    }
}
