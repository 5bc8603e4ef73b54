/*
 * Registers a WiFiReceiver for network-state-changed broadcasts with a listener that records the
 * state it is given. The test then sends that broadcast and runs the main looper so the receiver
 * gets it. Finally it waits through ConnectState for the recorded state.
 */
package com.zaldalin.fac.wifistate;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.zaldalin.connectionassist.ConnectionStates;
import com.zaldalin.fac.connect.ConnectState;
import com.zaldalin.fac.providers.ConnectionStateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class WiFiReceiverTest {

    @Before
    public void reset() throws Exception {
        // Clears ConnectState before each test so state from an earlier test is not seen.
        ConnectState.reset();
    }

    @Test
    public void aWifiChangeTellsTheListenerTheConnectionState() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectionStateManager.getConnectionStateHandler().testConnection();
        // Holds the state handed to the listener; ConnectState.await reads it through told::get.
        AtomicReference<ConnectionStates.ConnectionState> told = new AtomicReference<>();
        app.registerReceiver(new WiFiReceiver(told::set), new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        // Robolectric delivers the broadcast on the main looper, so the receiver runs only once
        // the looper is idled.
        ShadowLooper.idleMainLooper();
        // The stand-in service has no connection of its own.
        assertEquals(ConnectionStates.ConnectionState.DISCONNECTED, ConnectState.await(told::get));
    }
}
