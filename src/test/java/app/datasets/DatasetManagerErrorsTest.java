package app.datasets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import app.auth.ApiKeyHolder;
import app.datasets.DatasetManager.SearchSource;
import d.e.a.errors.callbacks.DataSetListener;
import d.e.a.errors.callbacks.ResultListener;
import stubs.server.FeedServer;

/** The error paths the data layer handles. */
@RunWith(RobolectricTestRunner.class)
public class DatasetManagerErrorsTest extends DataLayerTestBase {

    /**
     * Reduces a discovery to "ok" or to the error code alone, without the message.
     */
    static String discover(DatasetManager sdk) {
        AtomicReference<String> result = new AtomicReference<>();
        sdk.getOfflineDatasetsAsync(new DataSetListener() {
            @Override public void onDataSets(ArrayList<HSFDataSet> dataSets) { result.set("ok"); }
            @Override public void onError(int errorCode, String message) { result.set("error " + errorCode); }
        });
        return await(result);
    }

    @Test
    public void noConnection() {
        // The server is stopped before the layer starts, so the monitor sees no connection and
        // both calls give error 3.
        feed.stop();
        DatasetManager sdk = sdk();
        assertEquals("error 3", discover(sdk));
        assertEquals("error 3", DatasetManagerTest.search(sdk, SearchSource.SSOnlineService, "Station", null, null, null));
    }

    @Test
    public void serverAnswersAnError() {
        DatasetManager sdk = sdk();
        // The layer is connected, but the server refuses the replaced key. Discovery then gives 5
        // and an online search gives 16.
        ApiKeyHolder.getInstance().setApiKey("not-the-key");
        assertEquals("error 5", discover(sdk));
        assertEquals("error 16", DatasetManagerTest.search(sdk, SearchSource.SSOnlineService, "Station", null, null, null));
    }

    @Test
    public void serverFailsWhileInUse() {
        DatasetManager sdk = sdk();
        // The server stops after sdk() saw it connected, so the requests fail in flight with 5 and
        // 13.
        feed.stop();
        assertEquals("error 5", discover(sdk));
        assertEquals("error 13", DatasetManagerTest.search(sdk, SearchSource.SSOnlineService, "Station", null, null, null));
    }

    @Test
    public void datasetMissingOrRemoved() {
        DatasetManager sdk = sdk();
        // The metadata file answers 404, so the update reports false and an installed search gives
        // error 15.
        feed.server.handle("/files/metadata.sqlite", (p, x) -> new FeedServer.Reply(404, "text/plain", new byte[0]));
        AtomicReference<Boolean> metadataUpdated = new AtomicReference<>();
        sdk.updateMetadata((updated, datasetsDeleted) -> metadataUpdated.set(updated));
        assertFalse(await(metadataUpdated));
        assertEquals("error 15", DatasetManagerTest.search(sdk, SearchSource.SSInstalledDatasets, null, Arrays.asList("1101"), null, null));
        HSFDataSet missing = offered(sdk).get(0);
        // This set points to a file the server does not have, so its install must not report ok.
        missing.setFileName("gone.sqlite");
        missing.setDownloadPath("http://data.hotspot-feed.example/files/gone.sqlite");
        assertFalse(install(sdk, missing).equals("ok"));
        assertEquals("ok", install(sdk, "12"));
        HSFDataSet installed = sdk.getDatasets().get(0);
        // The file is deleted so that removing the dataset fails. onError records true, so only
        // onResult(false) passes.
        assertTrue(new java.io.File(installed.getInstalledPath()).delete());
        AtomicReference<Boolean> removed = new AtomicReference<>();
        sdk.removeDataset(installed, new ResultListener() {
            @Override public void onError(int code, String message) { removed.set(true); }
            @Override public void onResult(boolean success) { removed.set(success); }
        });
        assertFalse(await(removed));
    }
}
