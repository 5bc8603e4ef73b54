package com.velvitia.profilemanager.subscriber;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.zaldalin.fac.di.UiFactories;
import com.zaldalin.fac.utils.logging.LogManager;
import com.google.common.util.concurrent.ListenableFuture;
import com.velvitia.profilemanager.CredentialStorageListener;
import com.velvitia.profilemanager.ProfileUpdateListener;
import com.velvitia.profilemanager.SdProfileUpdateResponse;
import com.velvitia.profilemanager.subscriber.data.SubscriberData;

import flavor.BuildFlavor;

/**
 * Periodic background job that fetches subscriber data, stores any returned credentials and then
 * updates the Wi-Fi profiles.
 */
public class SubscriberDataWorker extends ListenableWorker {
    private final SubscriberDataManager manager;
    private final Context appContext;
    /**
     * Written by the listener callback and read in notifyCompletion to reschedule from the latest
     * response.
     */
    private SubscriberData lastResponse;

    public SubscriberDataWorker(@NonNull final Context context, @NonNull WorkerParameters params) {
        this(UiFactories.createDefaultUiFactory(), context, params);
    }

    private SubscriberDataWorker(BuildFlavor factory, @NonNull final Context context, @NonNull WorkerParameters params) {
        super(context, params);
        this.manager = factory.getProfileSubscriber();
        appContext = context.getApplicationContext();
    }

    /**
     * Tell Android we are done with this background task
     *
     * @param completer Async handler
     * @param result    Completion status
     */
    private void notifyCompletion(final CallbackToFutureAdapter.Completer<Result> completer, final Result result) {
        // Null when the fetch failed or never ran, and then the existing schedule is left as it
        // is.
        final SubscriberData response = lastResponse;

        if (null != response) {
            // Set the next refresh schedule
            manager.setBackgroundFrequency(response.getBackgroundFrequency());
        }

        LogManager.debug("Token Refresh", "Background call to Subscriber API: " + result.toString());
        // Resolves the future returned from startWork(), so every path through runSync must end up calling
        // this exactly once.
        completer.set(result);
    }

    /**
     * Broadcasts the result of the profile update
     *
     * @param completer Async handler
     * @param profileUpdateResponse Response from the background process that updated Wi-Fi profiles
     */
    private void broadcastUpdate(final Completer completer, SdProfileUpdateResponse profileUpdateResponse) {
        final String packageName = appContext.getPackageName();

        Intent response = new Intent();
        response.setAction(packageName + ".background_profile_update_complete");
        response.setComponent(new ComponentName(packageName, "com.velvitia.profilemanager.SdProfileMgrNotificationReceiver"));

        Bundle b = new Bundle();
        b.putParcelable("profile_update_response", profileUpdateResponse);
        response.putExtra("profile_update_status", b);

        appContext.sendBroadcast(response);

        LogManager.debug("Token Refresh", "Background call to Subscriber API: Wi-Fi profiles updated");

        // Profile updates finish here, so the worker ends through the wrapping Completer and
        // reschedules there.
        completer.complete(Result.success());
    }

    /**
     * When credentials have been stored update on-device profiles
     *
     * @param profileWorker Updates profiles when required
     * @param completer Completes the update process
     * @param status Update result
     */
    private void handleCredentialResult(ProfileUpdateListener profileWorker, Completer completer, int status) {
        // A status of 401 is treated as the success signal for credential storage; any other
        // status ends the work without updating profiles.
        if (401 == status) {
            LogManager.debug("Token Refresh", "Background call to Subscriber API: Credentials updated");

            // Update the Wi-Fi profiles with the stored credentials
            manager.updateProfiles(profileWorker);
        } else {
            completer.complete(Result.success());
        }
    }

    @SuppressWarnings("CodeBlock2Expr")
    private Object runSync(final CallbackToFutureAdapter.Completer<Result> completer) {
        // Chain of callbacks: credential storage, then profile update and broadcast, then
        // completion. Every branch ends in syncCompleter.
        final Completer syncCompleter = (r) -> notifyCompletion(completer, r);
        final ProfileUpdateListener profileUpdateWorker = (t) -> broadcastUpdate(syncCompleter, t);
        final CredentialStorageListener credentialWorker = (i) -> handleCredentialResult(profileUpdateWorker, syncCompleter, i);

        final SubscriberDataListener subscriberListener = new SubscriberDataListener() {
            @Override
            public void onSubscriberDataResponse(SubscriberData subscriberData) {
                // Save the response for completion
                lastResponse = subscriberData;

                if (subscriberData.hasCredentials()) {
                    // Store the credentials
                    manager.storeCredentials(subscriberData, credentialWorker);
                } else {
                    // Cannot get credentials - check if we need to sign out
                    if (subscriberData.isSignOutRequired()) {
                        // This will cancel the periodic work request
                        LogManager.warning("Token Refresh", "Background call to Subscriber API: Failure - Signing out");
                        final String message = subscriberData.getErrorMessage();
                        manager.signOut(message);
                    }

                    // No credentials means no profile update, so the work finishes here whether or
                    // not a sign-out happened.
                    syncCompleter.complete(Result.failure());
                }
            }

            @Override
            public void onSubscriberDataRetrievalError(int error, boolean signOut) {
                if (signOut) {
                    // This will cancel the periodic work request
                    LogManager.warning("Token Refresh", "Background call to Subscriber API: Failure - Signing out. Error: " + error);
                    manager.signOut(null);
                }

                syncCompleter.complete(Result.failure());
            }
        };

        // Skips the run when a foreground fetch is in progress, so two fetches never share the
        // busy flag.
        if (manager.isIdle()) {
            LogManager.debug("Token Refresh", "Background call to Subscriber API: Starting");
            // Pass true so that the background frequency is not changed by the fetch itself
            manager.fetchData(subscriberListener, true);
        } else {
            LogManager.debug("Token Refresh", "Background call to Subscriber API: Skipping (busy)");
            // A busy skip still completes, so the future never hangs.
            syncCompleter.complete(Result.success());
        }

        return syncCompleter;
    }

    /**
     * Called when the work request has been stopped
     */
    @Override
    public void onStopped() {
        LogManager.debug("Token Refresh", "Background call to Subscriber API: Worker has been stopped");
    }

    @Override
    public ListenableFuture<Result> startWork() {
        // Adapts the callback-style runSync into the ListenableFuture that WorkManager waits on.
        return CallbackToFutureAdapter.getFuture(this::runSync);
    }

    interface Completer {
        void complete(Result result);
    }
}
