package com.zaldalin.fac.connect;

/**
 * Device unregistration callbacks of the connect screens.
 */
public class DeviceUnregistration {

    public interface OnUnregisterDeviceListener {
        /**
         * Called once the devices have been unregistered.
         */
        void onDevicesUnregistered();
    }
}
