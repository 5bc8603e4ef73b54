package com.velvitia.profilemanager;


import android.content.Context;
import android.net.wifi.WifiManager;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.velvitia.profilemanager.provider.SdProfileManagerInitProvider;
import com.zaldalin.fac.testing.TestAndroidKeyStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import app.datasets.DataLayerTestBase;
import app.datasets.FeedServerRule;

/**
 * The profile manager as the app starts it (App.initialize, the init provider), with the
 * replacement policy server up, a test-side AndroidKeyStore and fresh singletons for each test.
 */
public abstract class ProfilesTestBase {

    /**
     * The replacement policy server listens on port 80 for every test. PolicyUpdateTest stops it
     * to get a connection failure.
     */
    @Rule public FeedServerRule feed = new FeedServerRule();

    protected Context context;
    protected WifiManager wifi;

    @Before
    public void startClean() throws Exception {
        // Resetting before as well as after means each test starts without singletons left by any
        // earlier test in the process.
        reset();
        // Installed before the init provider is created next, so the SDK finds the test key store
        // from the start.
        TestAndroidKeyStore.install();
        context = RuntimeEnvironment.getApplication();
        // The system creates the init provider at the app's start; Robolectric leaves it to the test.
        Robolectric.setupContentProvider(SdProfileManagerInitProvider.class);
        // Called to create the lifecycle tracker singleton that reset() cleared.
        com.zaldalin.fac.di.SystemServices.getLifecycleTracker();
        // WorkManagerImpl's static instances were cleared in reset(). Without that, a second
        // initialize in the same process would throw IllegalStateException.
        WorkManager.initialize(context, new Configuration.Builder().build());
        wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    @After
    public void resetState() throws Exception {
        reset();
    }

    /** The profile manager's and the app's singletons live for the whole process. */
    static void reset() throws Exception {
        // Each entry has the form "Class.staticField" and is split at the last dot. If a field is
        // renamed, this fails with NoSuchFieldException.
        for (String name : new String[]{"com.velvitia.profilemanager.net.NetworkHelper.service",
                "com.velvitia.profilemanager.provider2.RepositoryProvider.repository",
                "com.velvitia.profilemanager.provider2.ServiceProvider.service",
                "com.velvitia.profilemanager.provider2.ProfileCache.profiles",
                "com.velvitia.profilemanager.ProfileUpdateCache.instance",
                "com.velvitia.profilemanager.ProfileNotificationManager.instance",
                "flavor.DefaultFlavor.profileSubscriber", "com.zaldalin.fac.di.OAuthHolder.oauthManager",
                "com.zaldalin.fac.di.SettingsHolder.settings", "com.zaldalin.fac.di.SystemServices.lifecycleTracker", "com.zaldalin.fac.di.PlatformHelperHolder.platformHelper",
                "androidx.work.impl.WorkManagerImpl.sDelegatedInstance", "androidx.work.impl.WorkManagerImpl.sDefaultInstance"}) {
            int dot = name.lastIndexOf('.');
            Field f = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
            f.setAccessible(true);
            // These are static fields, so the target object is null.
            f.set(null, null);
        }
    }

    protected static void idle() {
        DataLayerTestBase.idle();
    }

    /** Runs the main looper until the value is set (at most 20 s). */
    protected static <T> T await(AtomicReference<T> value) {
        return DataLayerTestBase.await(value);
    }

    /** The app's connectivity monitor, having pinged the replacement server. */
    protected static void connected() {
        com.zaldalin.fac.di.PlatformHelperHolder.getPlatformHelper().recheck();
        // Waits up to 10 s and returns even if still disconnected, so callers cannot assume a
        // connection.
        long end = System.currentTimeMillis() + 10000;
        while (!com.zaldalin.fac.di.PlatformHelperHolder.getPlatformHelper().isConnected() && System.currentTimeMillis() < end) idle();
    }

    /** The SDK's full update, as the app calls it, answered on the main thread. */
    protected static SdProfileUpdateResponse update() {
        AtomicReference<SdProfileUpdateResponse> response = new AtomicReference<>();
        SdProfileManager.sdProfileManager().updateAllProfiles(response::set);
        // The callback sets the reference, and await pumps the main looper until it is set.
        return await(response);
    }

    /** Stores credentials through the SDK (encrypted in the key store); returns the result code. */
    protected static int store(String user, String password, String certificate, String certPassword, String policyGroup) {
        AtomicReference<Integer> result = new AtomicReference<>();
        SdProfileManager.sdProfileManager().storeUserCredentials(user, password, certificate, certPassword, policyGroup, result::set);
        return await(result);
    }
}
