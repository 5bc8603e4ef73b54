package com.zaldalin.fac.connect;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.Supplier;

/**
 * The connect part's singletons live for the whole JVM, while Robolectric makes a new App per
 * test: a test starts with none of them. Also waits for answers posted to the main thread.
 */
public class ConnectState {

    public static void reset() throws Exception {
        // Every class in this list has its static state cleared. A new singleton with static state
        // must be added here, or it carries over between tests.
        for (String name : new String[]{"providers.AppConfigProvider", "providers.AppDataStore", "providers.AppPreferences",
                "providers.ClientIdProvider", "providers.ConnectionAssistProvider", "providers.ConnectionStateManager",
                "providers.ServiceLocator", "providers.WifiManagerProvider", "providers.WifiMonitor",
                "utils.localstorage.ProductInfoDatabase", "connect.DeviceRowBuilder", "entitlement.ui.EntitlementActivity",
                "di.PlatformHelperHolder", "di.SettingsHolder"}) {
            for (Field f : Class.forName("com.zaldalin.fac." + name).getDeclaredFields()) {
                // Only static, non-final reference fields are nulled. Final fields cannot be reset
                // this way, and primitives cannot take null, so static counters and flags keep
                // their values.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper until the value is there (at most 20 s). */
    public static <T> T await(Supplier<T> value) {
        long end = System.currentTimeMillis() + 20000;
        // Idles the main looper every 10 ms until the supplier yields non-null or time runs out.
        while (value.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
        // On timeout the test fails with "no answer".
        assertNotNull("no answer", value.get());
        return value.get();
    }
}
