/*
 * Base for Robolectric tests of the dataset layer. Each test starts and ends by nulling the
 * layer's static singletons through reflection and deleting the app's data directory, so every
 * test builds the layer from scratch. FeedServerRule starts the stub server, and sdk() waits until
 * the layer's connectivity check agrees with whether that server is up. Callback results land in
 * AtomicReferences while idle() pumps the main looper; offered() and install() chain these to list
 * a dataset and install it.
 */
package app.datasets;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFDataSet;
import com.velvitia.profilemanager.provider.SdProfileManagerInitProvider;
import com.zaldalin.fac.di.PlatformHelperHolder;
import com.zaldalin.fac.di.SdkHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import d.e.a.errors.callbacks.DataSetListener;
import d.e.a.errors.callbacks.InstallProgressListener;

/**
 * Builds the data layer through SdkHolder.getSdk() on a clean install, with the replacement server
 * up, and waits for the callbacks the layer posts to the main thread.
 */
public abstract class DataLayerTestBase {

    @Rule public FeedServerRule feed = new FeedServerRule();

    /**
     * A relative path, resolved against the test run's working directory.
     */
    static final File HOME = new File("data/data/com.shaw.wififinder");

    @Before
    public void cleanInstall() throws Exception {
        // reset() must come before initialize, because WorkManager.initialize throws if an
        // instance already exists; clearing its two static instances lets each test initialise
        // again.
        reset();
        WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        // The manifest's provider, which a device creates as the app starts and Robolectric does not.
        Robolectric.setupContentProvider(SdProfileManagerInitProvider.class);
    }

    @After
    public void resetState() throws Exception {
        reset();
    }

    /** The layer's singletons live for the whole process; a test starts with none. */
    static void reset() throws Exception {
        clear(SdkHolder.class, "sdk");
        clear(PlatformHelperHolder.class, "platformHelper");
        // Each entry is "Class.field" for a class in app.core.services and is split at the dot, so
        // "AppContext.context" clears the field context of AppContext.
        for (String name : new String[]{"AppContext.context", "ServiceLocator.datasetStore", "DatabaseProvider.databaseHelper",
                "UpdateManagerProvider.updateManager", "DataSetUpdaterProvider.updater", "NetworkMonitor.instance"}) {
            String[] parts = name.split("\\.");
            clear(Class.forName("app.core.services." + parts[0]), parts[1]);
        }
        clear(com.velvitia.hsfsearchtermmapping.SearchTermMapping.class, "instance");
        clear(Class.forName("androidx.work.impl.WorkManagerImpl"), "sDelegatedInstance");
        clear(Class.forName("androidx.work.impl.WorkManagerImpl"), "sDefaultInstance");
        delete(HOME);
    }

    protected static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        // Passing null as the target works only for static fields.
        f.set(null, null);
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file or a missing path, which ends the recursion;
        // delete failures are ignored.
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    /** The app's own entry to the layer, with its connectivity monitor having pinged the server. */
    protected DatasetManager sdk() {
        DatasetManager sdk = SdkHolder.getSdk();
        assertNotNull(sdk);
        // Asks for a fresh connectivity check, then idles for up to 10 s until isConnected matches
        // whether the rule's server is running. A timeout is not asserted.
        PlatformHelperHolder.getPlatformHelper().recheck();
        long end = System.currentTimeMillis() + 10000;
        boolean expected = feed.server != null;
        while (PlatformHelperHolder.getPlatformHelper().isConnected() != expected && System.currentTimeMillis() < end) idle();
        return sdk;
    }

    public static void idle() {
        // Runs the queued main-looper tasks, then sleeps 10 ms so background threads can post more
        // before the next pass.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException ignored) {
        }
    }

    /** Runs the main looper until the value is set (at most 20 s). */
    public static <T> T await(AtomicReference<T> value) {
        long end = System.currentTimeMillis() + 20000;
        while (value.get() == null && System.currentTimeMillis() < end) idle();
        assertNotNull("no callback", value.get());
        return value.get();
    }

    ArrayList<HSFDataSet> offered(DatasetManager sdk) {
        AtomicReference<Object> result = new AtomicReference<>();
        sdk.getOfflineDatasetsAsync(new DataSetListener() {
            @Override public void onDataSets(ArrayList<HSFDataSet> dataSets) { result.set(dataSets); }
            // Errors are stored as "code message" so that await() also ends on failure, and the
            // instanceof assertion shows that text.
            @Override public void onError(int errorCode, String message) { result.set(errorCode + " " + message); }
        });
        Object answer = await(result);
        assertTrue(String.valueOf(answer), answer instanceof ArrayList);
        @SuppressWarnings("unchecked") ArrayList<HSFDataSet> list = (ArrayList<HSFDataSet>) answer;
        return list;
    }

    /** Downloads and installs the offered dataset with this id; the result is "ok" or the error. */
    protected String install(DatasetManager sdk, String id) {
        HSFDataSet chosen = null;
        // If ids repeat, the last match wins; no match fails the assertion.
        for (HSFDataSet set : offered(sdk)) if (set.getDatasetID().equals(id)) chosen = set;
        assertNotNull(chosen);
        return install(sdk, chosen);
    }

    String install(DatasetManager sdk, HSFDataSet set) {
        AtomicReference<String> result = new AtomicReference<>();
        sdk.downloadDataset(set, new InstallProgressListener() {
            @Override public void onPhaseStarted(InstallProgressListener.InstallPhase phase, String localizedMessage) {}
            @Override public void onProgress(float progress, String localizedMessage) {}
            @Override public void onFinished(boolean success, String message, Exception e) { result.set(success ? "ok" : "failed: " + message); }
            // Both onFinished and onError end the wait; the phase and progress callbacks are
            // ignored.
            @Override public void onError(int errorCode, String message) { result.set("error " + errorCode); }
        });
        return await(result);
    }
}
