// Plain stand-in for the maker's connection-assist SDK (sign-in and device-registration service), which no
// registry serves: only the members the app calls. It reports the network as not supported and the device as not
// signed in, so the flows that follow run.
package com.zaldalin.connectionassist;

public class ConnectionStates {
    public enum ConnectionState { CONNECTED, DISCONNECTED, CAPTIVE_PORTAL }

    public enum CONNECTION_STATE { DISCONNECTED, UNAVAILABLE }

    public enum DataUpdateType { FULL, DELTA }

    public enum UpdateProgress { DOWNLOADING, INSTALLING }
}
