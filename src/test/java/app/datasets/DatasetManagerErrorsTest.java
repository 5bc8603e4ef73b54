/*
 * Exercises DatasetManager's failure paths against the stub feed server inherited from
 * DataLayerTestBase: a stopped server, a different API key, a file missing from the feed, a
 * deleted installed file and a download cut off mid-body. Each test turns the asynchronous
 * callback into a string or boolean held in an AtomicReference and passed to await, then compares
 * it with the expected error code or result. discover is defined here, while search comes from
 * DatasetManagerTest.
 */
package app.datasets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.auth.ApiKeyHolder;
import app.datasets.DatasetManager.SearchSource;
import d.e.a.errors.callbacks.DataSetListener;
import d.e.a.errors.callbacks.InstallProgressListener;
import d.e.a.errors.callbacks.ResultListener;
import stubs.server.FeedServer;

/** The error paths the data layer handles. */
@RunWith(RobolectricTestRunner.class)
public class DatasetManagerErrorsTest extends DataLayerTestBase {

    /**
     * Runs the offline-dataset listing and returns "ok" on success or "error N" with the
     * callback's code, so one assertEquals covers both outcomes.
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
        // The feed stops before sdk() builds the manager, so the manager never reaches the server;
        // serverFailsWhileInUse stops it after setup and expects different codes.
        feed.stop();
        DatasetManager sdk = sdk();
        assertEquals("error 3", discover(sdk));
        assertEquals("error 3", DatasetManagerTest.search(sdk, SearchSource.SSOnlineService, "Station", null, null, null));
    }

    @Test
    public void serverAnswersAnError() {
        DatasetManager sdk = sdk();
        // Set after sdk(), so only requests made from here on carry the changed key.
        ApiKeyHolder.getInstance().setApiKey("not-the-key");
        assertEquals("error 5", discover(sdk));
        assertEquals("error 16", DatasetManagerTest.search(sdk, SearchSource.SSOnlineService, "Station", null, null, null));
    }

    @Test
    public void serverFailsWhileInUse() {
        DatasetManager sdk = sdk();
        feed.stop();
        assertEquals("error 5", discover(sdk));
        assertEquals("error 13", DatasetManagerTest.search(sdk, SearchSource.SSOnlineService, "Station", null, null, null));
    }

    @Test
    public void datasetMissingOrRemoved() {
        DatasetManager sdk = sdk();
        // The feed answers 404 for the metadata file, so updateMetadata reports no update, and an
        // installed-dataset search afterwards is expected to fail with code 15.
        feed.server.handle("/files/metadata.sqlite", (p, x) -> new FeedServer.Reply(404, "text/plain", new byte[0]));
        AtomicReference<Boolean> metadataUpdated = new AtomicReference<>();
        sdk.updateMetadata((updated, datasetsDeleted) -> metadataUpdated.set(updated));
        assertFalse(await(metadataUpdated));
        assertEquals("error 15", DatasetManagerTest.search(sdk, SearchSource.SSInstalledDatasets, null, Arrays.asList("1101"), null, null));
        HSFDataSet missing = offered(sdk).get(0);
        // Points the offered dataset at a file the feed does not serve; only the non-"ok" outcome
        // is checked, not a particular code.
        missing.setFileName("gone.sqlite");
        missing.setDownloadPath("http://data.hotspot-feed.example/files/gone.sqlite");
        assertFalse(install(sdk, missing).equals("ok"));
        assertEquals("ok", install(sdk, "12"));
        HSFDataSet installed = sdk.getDatasets().get(0);
        // Deletes the file without telling the manager, so removeDataset meets a missing file;
        // onError stores true, so the assertFalse below passes only through onResult(false).
        assertTrue(new java.io.File(installed.getInstalledPath()).delete());
        AtomicReference<Boolean> removed = new AtomicReference<>();
        sdk.removeDataset(installed, new ResultListener() {
            @Override public void onError(int code, String message) { removed.set(true); }
            @Override public void onResult(boolean success) { removed.set(success); }
        });
        assertFalse(await(removed));
    }

    @Test
    public void aDownloadCutMidwayIsOnlyAnError() throws Exception {
        DatasetManager sdk = sdk();
        HSFDataSet set = offered(sdk).get(0);
        // Port 0 lets the system pick a free port, which the download path below then uses.
        try (ServerSocket cut = new ServerSocket(0)) {
            // Sends the headers and part of the body, then resets the connection.
            new Thread(() -> {
                try (Socket s = cut.accept()) {
                    s.getInputStream().read(new byte[4096]);
                    // Promises 100000 body bytes but sends 1000, so the client is mid-body when
                    // the socket closes.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes());
                    s.getOutputStream().write(new byte[1000]);
                    Thread.sleep(1000);
                    // Linger on with a zero timeout makes the close send a TCP reset instead of a
                    // normal end of stream, so the client sees a connection error.
                    s.setSoLinger(true, 0);
                } catch (Exception ignored) {
                }
            }).start();
            set.setDownloadPath("http://data.hotspot-feed.example:" + cut.getLocalPort() + "/files/" + set.getFileName());
            List<InstallProgressListener.InstallPhase> phases = new ArrayList<>();
            AtomicReference<String> result = new AtomicReference<>();
            sdk.downloadDataset(set, new InstallProgressListener() {
                @Override public void onPhaseStarted(InstallPhase phase, String localizedMessage) { phases.add(phase); }
                @Override public void onProgress(float progress, String localizedMessage) {}
                @Override public void onFinished(boolean success, String message, Exception e) { result.set("finished " + success); }
                @Override public void onError(int errorCode, String message) { result.set("error " + errorCode); }
            });
            assertEquals("finished false", await(result));
            // A broken download has to end in onFinished(false) without ever entering the
            // installing phase.
            assertFalse(phases.contains(InstallProgressListener.InstallPhase.DSInstalling));
        }
    }
}
