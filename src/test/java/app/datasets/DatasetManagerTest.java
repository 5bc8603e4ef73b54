/*
 * Runs DatasetManager's main jobs end to end against the stub feed from DataLayerTestBase:
 * listing, installing and removing datasets, applying delta, full and empty updates, refreshing
 * metadata, searching installed, online and combined sources, place search and the background
 * amenity worker. Static helpers turn each asynchronous callback into a plain string or value,
 * waiting through idle and await, so each assertion is a single comparison.
 * DatasetManagerErrorsTest reuses search. Tests that need an installed file to look older rewrite
 * its databaseVersion.lastModified value directly in SQLite.
 */
package app.datasets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.velvitia.hsflibrary.PrivateClasses.OnlineServices.UpdateManager.AmenityUpdateWorker;
import com.velvitia.hsflibrary.PrivateClasses.OnlineServices.UpdateManager.UpdateListener;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFDataSet;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFGeoLocation;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFHotspot;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFResultSet;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFUpdateInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

import app.concurrent.ThreadPools;
import app.datasets.DatasetManager.SearchSource;
import app.update.UpdateManager;
import d.e.a.errors.callbacks.GeoLocationListener;
import d.e.a.errors.callbacks.InstallListener;
import d.e.a.errors.callbacks.ResultListener;
import d.e.a.errors.callbacks.ResultSetListener;
import d.e.a.errors.callbacks.ToggleListener;

/** The data layer's jobs through DatasetManager, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class DatasetManagerTest extends DataLayerTestBase {

    static final File LIBRARY = new File(HOME, "HSFLibrary");

    /**
     * Builds a corner for the area searches; the provider name is only a label.
     */
    static Location at(double lat, double lng) {
        Location l = new Location("test");
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    /** The sorted site ids of a search, or "error N". */
    static String search(DatasetManager sdk, SearchSource source, String term, List<String> ids, Location ne, Location sw) {
        AtomicReference<String> result = new AtomicReference<>();
        ResultSetListener listener = new ResultSetListener() {
            @Override public void onResults(HSFResultSet set) {
                TreeSet<String> uids = new TreeSet<>();
                // A hotspot without a name is recorded as "pos" instead of its UID, and the
                // TreeSet sorts and removes duplicates; for example, hits 1103 and 1101 with a
                // null result type give "null [1101, 1103]".
                for (HSFHotspot h : set.getResults()) uids.add(h.getName() == null ? "pos" : String.valueOf(h.getUID()));
                result.set(set.getResultsType() + " " + uids);
            }
            @Override public void onError(int code, String message) { result.set("error " + code); }
        };
        // Exactly one search runs: a non-null term wins over ids, and ids win over the area
        // corners.
        if (term != null) sdk.searchByTerm(term, source, listener);
        else if (ids != null) sdk.searchByIdentifiers(new ArrayList<>(ids), source, listener);
        else sdk.searchByArea(ne, sw, source, listener);
        return await(result);
    }

    static void setLastModified(File file, long time) {
        // Overwrites lastModified in every row of databaseVersion, stored as text, so the tests
        // can make an installed file look as old as they need.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE databaseVersion SET lastModified = ?", new Object[]{String.valueOf(time)});
        db.close();
    }

    static String fullUpdate(DatasetManager sdk) {
        // Collects stage names and per-dataset outcomes in order; every outcome ends with ';', so
        // the first onInstallFinished completes the result. For example, REQUESTING, INSTALLING,
        // then dataset 11 succeeding gives "REQUESTING INSTALLING 11 ok;".
        StringBuilder finished = new StringBuilder();
        AtomicReference<String> result = new AtomicReference<>();
        sdk.performFullUpdate(new InstallListener() {
            @Override public void onInstallFinished(boolean success, String details, String error) {
                finished.append(details).append(success ? " ok;" : " failed " + error + ";");
                if (finished.toString().endsWith(";")) result.set(finished.toString());
            }
            @Override public void onInstallProgress(float progress, String phase) {}
            @Override public void onInstallStatus(UpdateListener.Stage stage, String message) { finished.append(stage).append(' '); }
            @Override public void onError(int code, String message) { result.set("error " + code); }
        });
        // Waits up to 20 seconds, running pending work through idle; on a timeout it returns the
        // stages seen so far, so a failing assertion shows how far the update got.
        long end = System.currentTimeMillis() + 20000;
        while (result.get() == null && System.currentTimeMillis() < end) idle();
        return result.get() != null ? result.get() : finished.toString();
    }

    @Test
    public void listsOfferedAndInstalledDatasets() {
        DatasetManager sdk = sdk();
        List<String> ids = new ArrayList<>();
        for (HSFDataSet set : offered(sdk)) ids.add(set.getDatasetID());
        assertEquals(Arrays.asList("11", "12"), ids);
        assertTrue(sdk.getDatasets().isEmpty());
        assertEquals("ok", install(sdk, "12"));
        assertEquals("12", sdk.getDatasets().get(0).getDatasetID());
    }

    @Test
    public void anInstallDuringAFullUpdateLeavesTheUpdateFlagSet() throws Exception {
        DatasetManager sdk = sdk();
        // Simulates a full update that is already running; the install must not clear this state
        // when it finishes.
        sdk.updateStatus.setUpdateInProgress(true);
        assertEquals("ok", install(sdk, "12"));
        // Blocks until an empty task on the primary pool completes, so work the install queued
        // there has had a chance to run before the state is read.
        ThreadPools.getInstance().submitPrimary(() -> { }).get();
        assertEquals(UpdateManager.UpdateState.DSUpdateInProgress, sdk.updateStatus.getUpdateState());
        sdk.updateStatus.setUpdateInProgress(false);
    }

    @Test
    public void installsAndRemovesADataset() {
        DatasetManager sdk = sdk();
        assertEquals("ok", install(sdk, "11"));
        assertTrue(new File(LIBRARY, "north-west.sqlite").exists());
        AtomicReference<Boolean> removed = new AtomicReference<>();
        sdk.removeDataset(sdk.getDatasets().get(0), new ResultListener() {
            @Override public void onError(int code, String message) { removed.set(false); }
            @Override public void onResult(boolean success) { removed.set(success); }
        });
        assertTrue(await(removed));
        assertTrue(sdk.getDatasets().isEmpty());
        assertFalse(new File(LIBRARY, "north-west.sqlite").exists());
    }

    @Test
    public void checksAndAppliesDeltaFullAndEmptyUpdates() {
        DatasetManager sdk = sdk();
        assertEquals("ok", install(sdk, "11"));
        File file = new File(LIBRARY, "north-west.sqlite");
        // Back to the feed's first release: since then one site changed, one was added, one removed.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("DELETE FROM sites WHERE siteUID = 1106");
        db.execSQL("INSERT INTO sites (siteUID, siteTypeUID, siteCategory, siteName, countryUID, latitude, longitude)"
                + " VALUES (1105, 3, 3, 'Lime Street Station', 1, 53.407, -2.977)");
        db.close();
        setLastModified(file, 1700000000L);
        AtomicReference<HSFUpdateInfo> info = new AtomicReference<>();
        sdk.getUpdateInfo(new d.e.a.errors.callbacks.UpdateListener() {
            @Override public void onUpdateInfo(HSFUpdateInfo i) { info.set(i); }
            @Override public void onError(int error, String message) {}
        });
        // Three available updates correspond to the three edits made to the file above.
        assertEquals(3, await(info).getNumberOfUpdatesAvailable());
        assertEquals("REQUESTING INSTALLING 11 ok;", fullUpdate(sdk));
        // After the delta, 1105 is gone and 1106 is back, so an id search over 1101–1106 finds
        // five sites.
        assertEquals("null [1101, 1102, 1103, 1104, 1106]", search(sdk, SearchSource.SSInstalledDatasets, null,
                Arrays.asList("1101", "1102", "1103", "1104", "1105", "1106"), null, null));
        // Older than any delta: the whole file comes again; up to date: nothing to do.
        setLastModified(new File(LIBRARY, "north-west.sqlite"), 1600000000L);
        assertEquals("REQUESTING DOWNLOADING INSTALLING 11 ok;", fullUpdate(sdk));
        // The full download brings in the feed's current file, whose lastUpdated is later than the
        // 1700000000 written before.
        assertEquals(1700100000L, sdk.getDatasets().get(0).getLastUpdated());
        // Only REQUESTING appears: with the file current, nothing is downloaded or installed, yet
        // the dataset still reports success.
        assertEquals("REQUESTING 11 ok;", fullUpdate(sdk));
    }

    @Test
    public void updatesMetadataFromTheFeedAndFromTheBundle() {
        DatasetManager sdk = sdk();
        AtomicReference<Boolean> fromFeed = new AtomicReference<>();
        sdk.updateMetadata((updated, datasetsDeleted) -> fromFeed.set(updated));
        assertTrue(await(fromFeed));
        // The feed's metadata carries the time 1700000000, newer than the bundled copy's
        // 1690000000 checked at the end.
        assertEquals(1700000000L, ServiceLocatorAccess.meta().getLastUpdated());
        // The bundled metadata is older than the feed's now: nothing to do until the installed one is older still.
        AtomicReference<Boolean> fromBundle = new AtomicReference<>();
        ToggleListener listener = (updated, datasetsDeleted) -> fromBundle.set(updated);
        sdk.updateMetadataFromBundle(listener);
        assertFalse(await(fromBundle));
        // Setting the installed metadata older than the bundle's is what lets the bundle update go
        // ahead; afterwards the reported time is the bundle's.
        setLastModified(new File(LIBRARY, "metadata.sqlite"), 1600000000L);
        // Cleared so the stale false from the previous call cannot satisfy the next await.
        fromBundle.set(null);
        sdk.updateMetadataFromBundle(listener);
        assertTrue(await(fromBundle));
        assertEquals(1690000000L, ServiceLocatorAccess.meta().getLastUpdated());
    }

    @Test
    public void searchesInstalledDatasetsByTermAreaAndIds() {
        DatasetManager sdk = sdk();
        assertEquals("ok", install(sdk, "11"));
        SearchSource offline = SearchSource.SSInstalledDatasets;
        assertEquals("null [1101, 1103]", search(sdk, offline, "Piccadilly", null, null, null));
        // The first Location is the north-east corner and the second the south-west, matching
        // searchByArea's argument order; the box spans 53.45–53.5 N and 2.3–2.2 W.
        assertEquals("null [1101, 1102, 1103, 1106]", search(sdk, offline, null, null, at(53.5, -2.2), at(53.45, -2.3)));
        // The unknown id 9999 is dropped without an error.
        assertEquals("null [1104]", search(sdk, offline, null, Arrays.asList("1104", "9999"), null, null));
    }

    @Test
    public void searchesOnline() {
        DatasetManager sdk = sdk();
        SearchSource online = SearchSource.SSOnlineService;
        assertEquals("RTFull [1201]", search(sdk, online, "Trinity", null, null, null));
        assertEquals("RTFull [1102, 1202]", search(sdk, online, null, Arrays.asList("1102", "1202"), null, null));
        assertEquals("RTFull [1101, 1102, 1103, 1106]", search(sdk, online, null, null, at(53.5, -2.2), at(53.45, -2.3)));
        // Widening the box to 53.3–53.5 N and 3.0–2.2 W makes the service return the shortened
        // result type; only that prefix is checked.
        assertTrue(search(sdk, online, null, null, at(53.5, -2.2), at(53.3, -3.0)).startsWith("RTShort ["));
        // A box seven degrees wide and one degree tall yields error 12 instead of results.
        assertEquals("error 12", search(sdk, online, null, null, at(54, 0), at(53, -7)));
        // A term with no match is not an error: the result type is RTNone with an empty list.
        assertEquals("RTNone []", search(sdk, online, "Nowhere", null, null, null));
    }

    @Test
    public void searchesOnlineByATermWithASpace() {
        // A term containing a space must reach the service as a whole and find the same site as
        // "Trinity" alone.
        assertEquals("RTFull [1201]", search(sdk(), SearchSource.SSOnlineService, "Trinity Library", null, null, null));
    }

    @Test
    public void combinedSearchJoinsInstalledAndOnlineAndFallsBackToInstalled() {
        DatasetManager sdk = sdk();
        assertEquals("ok", install(sdk, "11"));
        SearchSource combined = SearchSource.SSCombined;
        // Combined search merges installed 1103 with online 1202; with the feed stopped it returns
        // only the installed part, without an error.
        assertEquals("null [1103, 1202]", search(sdk, combined, "Station", null, null, null));
        feed.stop();
        assertEquals("null [1103]", search(sdk, combined, "Station", null, null, null));
    }

    @Test
    public void readsSiteTypesCategoriesAndCountries() throws Exception {
        DatasetManager sdk = sdk();
        assertEquals(3, sdk.getAllSiteTypes().size());
        // The indexes depend on the order in which the metadata lists are returned.
        assertEquals("Transport", sdk.getAllSiteCategories().get(2).getDescription());
        assertEquals("Ireland", sdk.getAllCountries().get(1).getDescription());
    }

    static String places(DatasetManager sdk, String term) {
        AtomicReference<String> result = new AtomicReference<>();
        // Reduces each answer to its sorted, de-duplicated unique search strings, or "error N".
        sdk.searchGeoLocations(term, null, "YOUR_GOOGLE_PLACES_API_KEY", "en", new GeoLocationListener() {
            @Override public void onLocations(ArrayList<HSFGeoLocation> locations) {
                TreeSet<String> names = new TreeSet<>();
                for (HSFGeoLocation l : locations) names.add(l.getUniqueSearchString());
                result.set(names.toString());
            }
            @Override public void onError(int code, String message) { result.set("error " + code); }
        });
        return await(result);
    }

    @Test
    public void placeSearchFallsBackToGeocoderAndToMappedTownNames() {
        DatasetManager sdk = sdk();
        assertEquals("ok", install(sdk, "11"));
        // Online: Google's web APIs can't be reached and the platform Geocoder has no service here.
        assertEquals("error 16", places(sdk, "Manchester"));
        feed.stop();
        sdk();
        // Offline: "Manc" is mapped to Manchester in mappingterms.
        String offline = places(sdk, "Manc");
        assertTrue(offline, offline.contains("Manchester"));
    }

    /** The platform Geocoder, answering with a place named as it was asked. */
    @Implements(Geocoder.class)
    public static class EchoGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            Address address = new Address(Locale.UK);
            address.setLocality(name);
            address.setLatitude(53.8);
            address.setLongitude(-1.5);
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = EchoGeocoder.class)
    public void geocoderFallbackIsAskedThePlainTerm() {
        assertEquals("[Corn Exchange]", places(sdk(), "Corn Exchange"));
    }

    static WorkInfo.State runWorker() throws Exception {
        // Enqueues a fresh one-off AmenityUpdateWorker, separate from the unique work, and polls
        // its WorkInfo, idling between polls, until it reaches a finished state or 20 seconds
        // pass.
        WorkManager manager = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        OneTimeWorkRequest request = OneTimeWorkRequest.from(AmenityUpdateWorker.class);
        manager.enqueue(request);
        AtomicReference<WorkInfo.State> state = new AtomicReference<>();
        long end = System.currentTimeMillis() + 20000;
        while (state.get() == null && System.currentTimeMillis() < end) {
            idle();
            WorkInfo info = manager.getWorkInfoById(request.getId()).get();
            if (info.getState().isFinished()) state.set(info.getState());
        }
        return await(state);
    }

    @Test
    public void amenityWorkerIsScheduledAndInstallsTheAmenityFile() throws Exception {
        sdk();
        List<WorkInfo> work = WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosForUniqueWork("amenityUpdateWork").get();
        // Creating the manager alone enqueues the unique work named amenityUpdateWork; the test
        // only checks that it is waiting, then runs the worker through a separate request.
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        assertEquals(WorkInfo.State.SUCCEEDED, runWorker());
        // The amenity file is installed in subfolder 3 of the library folder.
        assertTrue(new File(LIBRARY, "3/amenity.sqlite").exists());
        // Nothing newer: the work still completes.
        assertEquals(WorkInfo.State.SUCCEEDED, runWorker());
    }
}
