/*
 * Replaces FirebaseInstanceId under Robolectric. Its constructor becomes a no-op, so the real
 * dependencies are never wired. getInstance builds an instance through that empty constructor with
 * four null arguments. getInstanceId answers with an already completed task that carries the
 * static token, so callers get the token without any network or Firebase setup.
 */
package com.zaldalin.fac.testing;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;
import com.google.firebase.heartbeatinfo.HeartBeatInfo;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.platforminfo.UserAgentPublisher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The device's Firebase instance id service, as the tests' phone has it: it hands out the FCM
 * token the test sets. Register with @Config(shadows = ..., instrumentedPackages = "com.google.firebase.iid").
 */
@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {

    /**
     * Static, so every instance reads the same value; a test sets it before code asks for the
     * token.
     */
    public static String token = "device-token";

    /**
     * The empty body replaces the real constructor, which is why getInstance can pass null for
     * every dependency.
     */
    @Implementation
    protected void __constructor__(FirebaseApp app, Subscriber subscriber, UserAgentPublisher publisher, HeartBeatInfo info) {
    }

    @Implementation
    protected static FirebaseInstanceId getInstance() {
        // Each call makes a new instance rather than returning a shared one.
        return ReflectionHelpers.callConstructor(FirebaseInstanceId.class,
                ClassParameter.from(FirebaseApp.class, null), ClassParameter.from(Subscriber.class, null),
                ClassParameter.from(UserAgentPublisher.class, null), ClassParameter.from(HeartBeatInfo.class, null));
    }

    @Implementation
    protected Task<InstanceIdResult> getInstanceId() {
        // The token is captured when getInstanceId is called: a task got while token is "a" still
        // answers "a" after the test sets token to "b".
        String current = token;
        return Tasks.forResult(new InstanceIdResult() {
            // The instance id is fixed; only the token varies between tests.
            @Override public String getId() { return "instance-id"; }
            @Override public String getToken() { return current; }
        });
    }
}
