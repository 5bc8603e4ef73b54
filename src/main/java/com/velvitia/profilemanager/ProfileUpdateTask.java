/*
 * Runs a profile update in the background and hands the result either to a caller-supplied
 * listener on the main thread or to a broadcast. run first checks that the profile manager is
 * initialized, then checks for an active Wi-Fi or cellular network, and only then asks the
 * repository for an update. When a check fails, run builds a response with a fixed code instead.
 * Every response is tagged with request type 500 before it is delivered.
 */
package com.velvitia.profilemanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.velvitia.profilemanager.provider2.RepositoryProvider;
import com.velvitia.profilemanager.threading.TaskRunner;
import com.velvitia.profilemanager.net.NetworkHelper;

import java.net.HttpURLConnection;

public class ProfileUpdateTask implements TaskRunner.BackgroundTask {

        public final ProfileUpdateListener listener;
        public final boolean forceRefresh;
        public final SdProfileManager profileManager;

        public ProfileUpdateTask(SdProfileManager profileManager,
                                 boolean forceRefresh,
                                 ProfileUpdateListener listener)
        {
            this.profileManager = profileManager;
            this.forceRefresh = forceRefresh;
            this.listener = listener;
        }

        @Override
        public void run()
        {
            SdProfileUpdateResponse response;
            // An uninitialized manager skips both the network check and the repository call, and
            // the response carries code 2001.
            if (!profileManager.initialized)
            {
                response = new SdProfileUpdateResponse(2001);
            }
            else
            {
                boolean connected = false;
                ConnectivityManager cm = (ConnectivityManager) NetworkHelper.context.getSystemService(Context.CONNECTIVITY_SERVICE);

                if (cm != null) {
                    // From API 23 on, connectivity is judged by the transports of the active
                    // network, so an active network with neither Wi-Fi nor cellular transport,
                    // such as Ethernet alone, counts as not connected. Older releases fall back to
                    // NetworkInfo.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Network network = cm.getActiveNetwork();
                        // nc is null when there is no active network, which leaves connected
                        // false.
                        NetworkCapabilities nc = cm.getNetworkCapabilities(network);
                        connected = nc != null && (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
                    } else {
                        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                        connected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
                    }
                }

                if (!connected) {
                    response = NetworkHelper.getService().buildFailureResponse(
                            HttpURLConnection.HTTP_CREATED,
                            2005);
                }
                else
                {
                    response =
                            RepositoryProvider.getRepository().requestProfileUpdate(forceRefresh);
                }
            }
            response.requestType = 500;

            // Without a listener the response is broadcast only when the manager is initialized,
            // so the 2001 response from an uninitialized manager is dropped.
            if (listener == null)
            {
                if (profileManager.initialized)
                {
                    NetworkHelper.getService().broadcastResponse(response);
                }
            }
            else
            {
                // The anonymous class can capture only an effectively final variable, and response
                // is assigned on several paths, so it is copied here first.
                SdProfileUpdateResponse finalResponse = response;
                TaskRunner.postToMainThread(new TaskRunner.MainThreadTask() {
                    @Override
                    public void run() {
                        listener.onProfileUpdateResponse(finalResponse);
                    }
                });
            }
        }
    }
