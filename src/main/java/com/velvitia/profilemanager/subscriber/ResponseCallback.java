/*
 * Wraps a subscriber response as a task that ThreadUtils runs on the main thread, where it is
 * handed to the listener.
 */
package com.velvitia.profilemanager.subscriber;

import com.zaldalin.fac.utils.ThreadUtils;
import com.velvitia.profilemanager.subscriber.data.SubscriberData;

/**
 * The response is sent to the subscriber listener on the main thread
 */
public final class ResponseCallback implements ThreadUtils.MainThreadTask {

    public final SubscriberDataListener listener;
    public SubscriberData response;

    public ResponseCallback(SubscriberDataListener listener, SubscriberData response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public final void run() {
        // With a null listener the response is dropped without an error.
        if (null != listener) {
            listener.onSubscriberDataResponse(response);
        }
    }
}
