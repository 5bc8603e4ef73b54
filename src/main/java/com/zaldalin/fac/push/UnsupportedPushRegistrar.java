package com.zaldalin.fac.push;

/**
 * Registration implementation for platforms where push notifications are not supported
 * 
 */
public class UnsupportedPushRegistrar extends PushRegistrar {

    public UnsupportedPushRegistrar () {
        super();
    }

    @Override
    public boolean isSupported() {
        return false;
    }
}
