package com.velvitia.profilemanager.subscriber;

import androidx.annotation.Keep;

import com.velvitia.profilemanager.subscriber.data.SubscriberData;

/**
 * Responds to calls made via the Subscriber Data API.
 * See {@link SubscriberDataManager}
 */
@Keep
public interface SubscriberDataListener {
    /**
     * Called when data has been successfully retrieved from the API
     *
     * @param subscriberData Data parsed from the API response
     */
    @Keep
    void onSubscriberDataResponse(SubscriberData subscriberData);

    /**
     * This is called if the call failed due to an OAuth or communications error.
     *
     * @param error  Error code
     * @param signOut Set to true if app sign-out is required
     */
    @Keep
    void onSubscriberDataRetrievalError(int error, boolean signOut);
}
