package com.zaldalin.fac.connect;

import com.zaldalin.fac.di.SettingsHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.zaldalin.connectionassist.ConnectionAssist;
import com.zaldalin.connectionassist.ConnectionAssistCallback;
import com.zaldalin.fac.providers.AppDataStore;
import com.zaldalin.fac.providers.AppPreferences;
import com.zaldalin.fac.providers.ConnectionAssistProvider;
import com.zaldalin.fac.utils.localstorage.LocalStorage;
import timber.log.Timber;

/**
 * This is a Retained Fragment to perform an authentication check of the deployment created by the app in LCC.
 */
public class AuthStatusWorkerFragment extends Fragment {

    protected final ConnectionAssist connectionAssistant;
    private boolean authenticated = false;
    private AuthStatusListener listener;

    /**
     * Used when android rebuilds this fragment; the connection assistant comes from the ConnectionAssistProvider.
     */
    public AuthStatusWorkerFragment() {
        // The system recreates fragments through the no-argument constructor, so this one must
        // stay public and take the shared instance from the provider.
        this(ConnectionAssistProvider.getConnectionAssist());
    }

    /**
     * This constructor accepts the ConnectionAssist to use.
     */
    @SuppressLint("ValidFragment")
    public AuthStatusWorkerFragment(ConnectionAssist connectionAssistant){
        this.connectionAssistant = connectionAssistant;
    }

    /**
     * Asks the connection assist whether this device is authenticated and reports the result to the listener.
     */
    private void startAuthCheck() {
        if (listener != null) {
            listener.onAuthCheckStarted();
        }
        // The result may arrive after a configuration change; the listener is re-read at callback
        // time, so it goes to whichever activity is then attached, or nowhere.
        connectionAssistant.checkAuthStatus(new ConnectionAssistCallback() {
            @Override
            public void onAuthError(int errorCode, String errorString) {
                Timber.e("Error getting auth Status: %s", errorString);
                if(listener!=null){
                    // Error code 102 is reported to the listener as authorized; every other error
                    // code is reported as not authorized.
                    if(errorCode != 102){
                        listener.onAuthCheckComplete(false);
                    } else {
                        listener.onAuthCheckComplete(true);
                    }
                }
            }

            @Override
            public void onAuthStatus(boolean auth) {
                if (auth) {
                    authenticated = true;
                } else {
                    authenticated = false;
                    clearStoredCredentials();
                }
                if (listener != null) {
                    listener.onAuthCheckComplete(auth);
                }
            }
        });
    }

    /**
     * Clears the stored username, the local storage and the app data.
     */
    private void clearStoredCredentials() {
        SettingsHolder.getSharedPreferences().edit().putString("registered_username", null).apply();
        LocalStorage.clear();
        AppDataStore.getEntitlementManager().clearAllData();
    }

    /**
     * Simplified access to the auth status result. true if we are authorized with the current deployment
     */
    public boolean isAuthenticated() {
        return this.authenticated;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement AuthStatusListener.
        this.listener = (AuthStatusListener) context; // The containing activity implements the interface
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance is retained across configuration changes, so onCreate and the auth check
        // run only once per retained instance.
        setRetainInstance(true);

        startAuthCheck();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    /**
     * Interface to bubble up auth check results to containing activity
     */
    public interface AuthStatusListener {
        void onAuthCheckStarted();

        void onAuthCheckComplete(boolean isAuthorized);
    }

}
