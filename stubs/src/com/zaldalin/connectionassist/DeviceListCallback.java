// Plain stand-in for the maker's connection-assist SDK (sign-in and device-registration service), which no
// registry serves: only the members the app calls. It reports the network as not supported and the device as not
// signed in, so the flows that follow run.
package com.zaldalin.connectionassist;

import java.util.ArrayList;

public interface DeviceListCallback {
    void onDevicesLoaded(ArrayList<BSGRegisteredDevice> devices);
    void onFailure(int errorCode, String message);
}
