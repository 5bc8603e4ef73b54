package com.zaldalin.fac.registration;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zaldalin.connectionassist.ConnectionAssist;
import com.zaldalin.connectionassist.ConnectionStates;
import com.zaldalin.connectionassist.DataUpdateListener;
import com.zaldalin.connectionassist.DataUpdateResult;
import com.zaldalin.fac.connect.UpgradeListener;
import com.zaldalin.fac.di.PlatformHelperHolder;
import com.zaldalin.fac.di.SettingsHolder;
import com.zaldalin.fac.utils.strings.StringUtils;

/**
 * Registers this device with the connection-assist service and upgrades its connection data.
 */
public class RegistrationManager {
    private final ConnectionAssist connectionAssist;
    /**
     * Tied to the main looper, so every callback from register arrives on the main thread,
     * whatever thread called it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RegistrationManager(ConnectionAssist connectionAssist) {
        this.connectionAssist = connectionAssist;
    }

    /**
     * Read from the stored settings only; no request is made.
     */
    public static boolean isRegistered() {
        return SettingsHolder.getSettings().isCustomerRegistered();
    }

    /**
     * The device is signed in by the connection-assist service; while it is not signed in there, the
     * registration fails. Empty credentials are refused at once, and no network means no attempt.
     */
    public void register(Context context, final RegistrationCallback callback, RegistrationListener listener,
                         String username, String password, String presetPassword) {
        // A username is required, plus either the typed or the preset password.
        final boolean noCredentials = StringUtils.isNullOrEmpty(username)
                || (StringUtils.isNullOrEmpty(password) && StringUtils.isNullOrEmpty(presetPassword));
        // Both checks run on the calling thread before posting, so the callback reflects the state
        // at call time.
        final boolean connected = PlatformHelperHolder.getPlatformHelper().isConnected();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The credential check comes first: with empty credentials onInvalidCredentials is
                // reported even when offline.
                if (noCredentials) {
                    callback.onInvalidCredentials();
                } else if (!connected) {
                    callback.onNoInternetConnection();
                } else {
                    callback.onRegistrationFailed();
                }
            }
        });
    }

    /**
     * A full update of the connection data through the connection-assist service.
     */
    public void startUpgrade(final UpgradeListener listener) {
        // A FULL update; progress, completion and errors are all passed on to the listener.
        connectionAssist.startDataUpdate(ConnectionStates.DataUpdateType.FULL, null, new DataUpdateListener() {
            @Override
            public void dataUpdateProgressDidChangeTo(ConnectionStates.UpdateProgress progress) {
                // The progress constant's name is passed on as text.
                listener.onUpgradeProgress(progress.name());
            }

            @Override
            public void onDataUpdateComplete(DataUpdateResult result) {
                // A null result counts as a failure.
                if (result != null && result.isSuccessful()) {
                    listener.onUpgradeCompleted();
                } else {
                    listener.onUpgradeFailed();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // 105: the device is not signed in, so it must register first.
                if (errorCode == 105) {
                    listener.onRegistrationRequired();
                } else {
                    // Every other error code is reported as a plain upgrade failure.
                    listener.onUpgradeFailed();
                }
            }
        });
    }
}
