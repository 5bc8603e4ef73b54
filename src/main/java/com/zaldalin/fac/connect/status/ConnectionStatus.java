/*
 * Immutable value describing what the connect screen shows for one state. It holds the network
 * name; resource ids for the connection text, status, type and info message; the button's state;
 * and one more integer. Two instances are equal when every field matches, so a new status can be
 * compared field by field with a previous one.
 */
package com.zaldalin.fac.connect.status;

/**
 * What the connect screen shows for one connection state: texts, icons and the button.
 */
public class ConnectionStatus {

    public enum State {
        LOADING, WIFI_UNAVAILABLE, CAN_CONNECT, CAN_CONNECT_WARN, CONNECTING, CONNECTING_WARN, DISCONNECTING,
        CAN_DISCONNECT, CANNOT_DISCONNECT, NOT_SUPPORTED_CONNECTED, NOT_SUPPORTED_DISCONNECTED
    }

    /** State of the connect button. */
    public enum Status {
        DISABLED, CONNECT, CONNECTING, DISCONNECTING, DISCONNECTED
    }

    /**
     * May be null; equals and hashCode both handle null.
     */
    private final String ssid;
    private final int connectionTextRes;
    private final int statusDescriptionRes;
    private final int statusIconRes;
    private final int typeDescriptionRes;
    private final int typeIconRes;
    private final Status buttonState;
    /**
     * Compared in equals like the resource ids.
     */
    private final int buttonWaitLength;
    private final int infoMessageRes;

    public ConnectionStatus(String ssid, int connectionTextRes, int statusDescriptionRes, int statusIconRes,
                            int typeDescriptionRes, int typeIconRes, Status buttonState, int buttonWaitLength,
                            int infoMessageRes) {
        this.ssid = ssid;
        this.connectionTextRes = connectionTextRes;
        this.statusDescriptionRes = statusDescriptionRes;
        this.statusIconRes = statusIconRes;
        this.typeDescriptionRes = typeDescriptionRes;
        this.typeIconRes = typeIconRes;
        this.buttonState = buttonState;
        this.buttonWaitLength = buttonWaitLength;
        this.infoMessageRes = infoMessageRes;
    }

    public String getSsid() {
        return ssid;
    }

    public int getConnectionTextRes() {
        return connectionTextRes;
    }

    public int getStatusDescriptionRes() {
        return statusDescriptionRes;
    }

    public int getStatusIconRes() {
        return statusIconRes;
    }

    public int getTypeDescriptionRes() {
        return typeDescriptionRes;
    }

    public int getTypeIconRes() {
        return typeIconRes;
    }

    public Status getButtonState() {
        return buttonState;
    }

    /** The button's text resource, or -1 to keep the current text. */
    public int getButtonWaitLength() {
        return buttonWaitLength;
    }

    public int getInfoMessageRes() {
        return infoMessageRes;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof check also rejects null, so equals(null) is false.
        if (!(o instanceof ConnectionStatus)) {
            return false;
        }
        ConnectionStatus other = (ConnectionStatus) o;
        // The name is compared null-safely; the other fields are ints or enum constants, so == is
        // enough.
        return (ssid == null ? other.ssid == null : ssid.equals(other.ssid))
                && connectionTextRes == other.connectionTextRes
                && statusDescriptionRes == other.statusDescriptionRes
                && statusIconRes == other.statusIconRes
                && typeDescriptionRes == other.typeDescriptionRes
                && typeIconRes == other.typeIconRes
                && buttonState == other.buttonState
                && buttonWaitLength == other.buttonWaitLength
                && infoMessageRes == other.infoMessageRes;
    }

    @Override
    public int hashCode() {
        // Hashes only the name and the status description, which are a subset of what equals
        // compares, so equal statuses always get equal hashes. Statuses that differ only in other
        // fields collide. For example, a null name with description 7 hashes to 0*31+7 = 7.
        return (ssid == null ? 0 : ssid.hashCode()) * 31 + statusDescriptionRes;
    }
}
