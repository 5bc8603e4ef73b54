package com.zaldalin.fac.entitlement;

public interface EntitlementCacheUpdateListener {
    /** Called when the cache has been updated **/
    void entitlementCacheUpdateFinished();

    /** Called when any error occurs including network connection to the remote api endpoint **/
    void entitlementCacheUpdateFailed();
}
