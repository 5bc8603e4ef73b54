/*
 * Receives the SSID a user picks in network selection.
 */
package com.zaldalin.fac.connect;

public interface NetworkSelectionCallback {
    void onNetworkSelected(String ssid);
}
