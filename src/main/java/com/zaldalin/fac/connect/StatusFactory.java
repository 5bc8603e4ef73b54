/*
 * Maps each connection State to a ConnectionStatus built from string and drawable resource ids,
 * with -1 passed where a state has no id. Supported states go through supported and unsupported
 * ones through notSupported. Those helpers fix the type label, icon and info text, so each case
 * only picks the status text, status icon and button.
 */
package com.zaldalin.fac.connect;

import android.app.Activity;

import com.zaldalin.fac.connect.status.ConnectionStatus;
import com.zaldalin.fac.connect.status.ConnectionStatus.State;
import com.zaldalin.fac.connect.status.ConnectionStatus.Status;
import com.shaw.wififinder.R;

/**
 * Builds what the connect screen shows for each connection state.
 */
public class StatusFactory {

    public ConnectionStatus create(State state, String ssid, Activity activity) {
        switch (state) {
            case WIFI_UNAVAILABLE:
                // No SSID is passed, and the button is disabled with no text.
                return new ConnectionStatus(null, -1, R.string.connect_status_wifi_unavailable, R.drawable.lcc_status_off,
                        R.string.connect_type_none, R.drawable.lcc_type_none, Status.DISABLED, -1, -1);
            case CAN_CONNECT:
                return supported(ssid, R.string.connect_status_not_connected, R.drawable.lcc_status_off, Status.CONNECT, R.string.connect);
            case CAN_CONNECT_WARN:
                // Same as CAN_CONNECT except for the warning status icon.
                return supported(ssid, R.string.connect_status_not_connected, R.drawable.lcc_status_warn, Status.CONNECT, R.string.connect);
            case CONNECTING:
            // Both connecting states share one look: the warning icon and the CONNECTING button
            // state.
            case CONNECTING_WARN:
                return supported(ssid, R.string.connect_status_connecting, R.drawable.lcc_status_warn, Status.CONNECTING, R.string.connecting);
            case DISCONNECTING:
                return supported(ssid, R.string.connect_status_disconnecting, R.drawable.lcc_status_warn, Status.DISCONNECTING, R.string.disconnecting);
            case CAN_DISCONNECT:
                // A connected, supported network offers Disconnect through the DISCONNECTED button
                // state.
                return supported(ssid, R.string.connect_status_connected, R.drawable.lcc_status_ok, Status.DISCONNECTED, R.string.disconnect);
            case CANNOT_DISCONNECT:
                // Same status as CAN_DISCONNECT, but the button is disabled and has no label.
                return supported(ssid, R.string.connect_status_connected, R.drawable.lcc_status_ok, Status.DISABLED, -1);
            case NOT_SUPPORTED_CONNECTED:
                return notSupported(ssid, R.string.connect_status_connected, R.drawable.lcc_status_ok);
            case NOT_SUPPORTED_DISCONNECTED:
                return notSupported(ssid, R.string.connect_status_not_connected, R.drawable.lcc_status_off);
            case LOADING:
            // LOADING and any state not listed above show the checking text with the SSID and a
            // disabled button.
            default:
                return new ConnectionStatus(ssid, -1, R.string.connect_status_checking, R.drawable.lcc_status_off,
                        R.string.connect_type_none, R.drawable.lcc_type_none, Status.DISABLED, -1, -1);
        }
    }

    /**
     * Supported states share the supported SSID label, type text, type icon and info text.
     */
    private ConnectionStatus supported(String ssid, int statusText, int statusIcon, Status button, int buttonText) {
        return new ConnectionStatus(ssid, R.string.connect_ssid_supported, statusText, statusIcon,
                R.string.connect_type_supported, R.drawable.lcc_type_supported, button, buttonText,
                R.string.connect_type_supported_info);
    }

    /**
     * Unsupported states always get a disabled button with no label.
     */
    private ConnectionStatus notSupported(String ssid, int statusText, int statusIcon) {
        return new ConnectionStatus(ssid, R.string.connect_ssid_not_supported, statusText, statusIcon,
                R.string.connect_type_not_supported, R.drawable.lcc_type_not_supported, Status.DISABLED, -1,
                R.string.connect_type_not_supported_info);
    }
}
