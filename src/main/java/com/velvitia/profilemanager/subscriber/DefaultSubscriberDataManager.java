/*
 * A concrete manager whose fetch always returns null, so TokenRefreshCallback delivers no response
 * and only clears the busy flag.
 */
package com.velvitia.profilemanager.subscriber;

import com.velvitia.profilemanager.subscriber.data.SubscriberData;

/**
 * Stub implementation that returns no subscriber data.
 */

public class DefaultSubscriberDataManager extends SubscriberDataManager {
    @Override
    protected SubscriberData fetchSubscriberData(String accessToken, SubscriberDataListener listener) {
        return null;
    }
}
