package com.zaldalin.fac.notifications;

public enum NotificationType{
    /**
     * Only ConnectionAssist, AccountInformation, AccountInformationMulti and AccountConnection can
     * be built; the others make buildNotification throw.
     */
    ConnectionAssist,
    DeviceConnected,
    DeviceDisconnected,
    SupportedNetworksAvailable,
    TapToConnect,
    ConnectedTo,
    ConnectingTo,
    RequiresCaptcha,
    ConnectionAttemptFailed,
    DeviceRevoked,
    EntitlementUpdate,
    AccountInformation,
    AccountInformationMulti,
    AccountConnection
}
