/*
 * Exercises the offline dataset list: downloading and removing one dataset, downloading and
 * removing all from the toolbar menu, reporting a failed download, and opening the manager as a
 * dialog on large screens. Each test clears the installer and cache singletons and takes the
 * dataset manager from the base class, then opens the screen and waits for the list adapter to
 * fill. Rows are read back through the adapter's getView, and the installed state is checked
 * against the manager's dataset ids. Because installs run in the background, every state change is
 * awaited with until rather than checked at once.
 */
package com.zaldalin.fac.settings.datasets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.datasets.DataLayerTestBase;
import app.datasets.DatasetManager;

import com.shaw.wififinder.R;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFDataSet;
import com.zaldalin.fac.AlertDialogFragment;
import com.zaldalin.fac.settings.SettingsActivity;
import com.zaldalin.fac.settings.datasets.views.DownloadAllDatasetManagementFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** The offline datasets screens as the settings screen opens them, against the replacement feed. */
@RunWith(RobolectricTestRunner.class)
public class DatasetInstallActivityTest extends DataLayerTestBase {

    /**
     * The dataset manager from the base class, used to tell which dataset ids are installed.
     */
    private DatasetManager sdk;
    private DatasetInstallActivity activity;
    private ListView list;

    @Before
    public void freshScreens() throws Exception {
        // Both singletons are cleared so each test starts with no installs in progress and nothing
        // cached from an earlier test.
        clear(DatasetInstaller.class, "instance");
        clear(DatasetCache.class, "instance");
        sdk = sdk();
    }

    private void open() {
        activity = Robolectric.buildActivity(DatasetInstallActivity.class).setup().get();
        list = activity.findViewById(R.id.dataset_install_list_view);
        // The list fills asynchronously, so tests wait for at least one row before reading it.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }

    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        boolean met;
        while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < end) idle();
        assertTrue("timed out", met);
    }

    /** The list's rows as the adapter builds them: header titles and dataset titles. */
    private ArrayList<String> rows() {
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(R.id.dataset_text);
            // Rows without a dataset_text view are section headers, recorded as their title in
            // brackets, so a header titled H reads "[H]".
            titles.add(text != null ? text.getText().toString() : "[" + ((TextView) row.findViewById(R.id.title_text)).getText() + "]");
        }
        return titles;
    }

    private View row(String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(R.id.dataset_text);
            if (text != null && text.getText().toString().equals(title)) return row;
        }
        // Only dataset rows are matched; header rows are never returned.
        throw new AssertionError("no row " + title);
    }

    private boolean installed(String id) {
        for (HSFDataSet set : sdk.getDatasets()) if (set.getDatasetID().equals(id)) return true;
        return false;
    }

    private void menu(int id) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Fails first if the item is hidden, since performing a hidden item would still run its
        // action.
        assertTrue(toolbar.getMenu().findItem(id).isVisible());
        toolbar.getMenu().performIdentifierAction(id, 0);
        // The screen starts the work 50 ms after the menu closes.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(60));
    }

    @Test
    public void listsDownloadsShowsDetailsAndRemoves() {
        open();
        String available = "[" + activity.getString(R.string.available_datasets) + "]";
        String installedHeader = "[" + activity.getString(R.string.installed_datasets) + "]";
        // The list's toString adds outer brackets, so before any install the rows are the
        // available header followed by the two datasets.
        assertEquals("[" + available + ", Dublin, North West England]", rows().toString());

        row("Dublin").findViewById(R.id.download_button).performClick();
        // The id is registered as installing as soon as the click is handled, before any download
        // finishes.
        assertTrue(DatasetInstaller.getInstance().getInstallingIds().contains("12"));
        until(() -> installed("12") && DatasetInstaller.getInstance().getInstallingIds().isEmpty());
        until(() -> rows().contains(installedHeader));
        // After the install, an installed section with Dublin comes first and the available
        // section keeps only the other dataset.
        assertEquals("[" + installedHeader + ", Dublin, " + available + ", North West England]", rows().toString());
        assertEquals(View.VISIBLE, row("Dublin").findViewById(R.id.uninstall_layout).getVisibility());

        row("Dublin").performClick();
        // Tapping the row itself starts the details screen, whose intent is then used to build it.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DatasetDetailsActivity.class.getName(), details.getComponent().getClassName());
        DatasetDetailsActivity detailsActivity = Robolectric.buildActivity(DatasetDetailsActivity.class, details).setup().get();
        assertEquals("Dublin", ((Toolbar) detailsActivity.findViewById(R.id.toolbar)).getTitle().toString());
        ListView detailRows = detailsActivity.findViewById(R.id.dataset_install_list_view);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < detailRows.getAdapter().getCount(); i++) {
            View v = detailRows.getAdapter().getView(i, null, detailRows);
            // Each details row may hold any of these three views; their texts are joined with '|'
            // so the checks below can search across all rows.
            for (int id : new int[]{R.id.title_text, R.id.detail_text, R.id.dataset_details_row_text}) {
                TextView t = v.findViewById(id);
                if (t != null) text.append(t.getText()).append('|');
            }
        }
        assertTrue(text.toString(), text.toString().contains("Hotspots in Dublin"));
        assertTrue(text.toString(), text.toString().contains(activity.getString(R.string.dataset_details_download_size)));
        assertTrue(text.toString(), text.toString().contains(activity.getString(R.string.dataset_details_installed_size)));

        row("Dublin").findViewById(R.id.uninstall_button).performClick();
        until(() -> !installed("12"));
        until(() -> !rows().contains(installedHeader));
    }

    @Test
    public void downloadsAllAndRemovesAll() {
        open();
        menu(R.id.dataset_download_all);
        until(() -> installed("11") && installed("12") && DatasetInstaller.getInstance().getInstallingIds().isEmpty());
        // The download-all item is hidden once nothing is left to download.
        until(() -> !activity.<Toolbar>findViewById(R.id.toolbar).getMenu().findItem(R.id.dataset_download_all).isVisible());

        menu(R.id.dataset_remove_all);
        until(() -> sdk.getDatasets().isEmpty());
        until(() -> !rows().contains("[" + activity.getString(R.string.installed_datasets) + "]"));
    }

    @Test
    public void aFailedDownloadIsReported() {
        open();
        // The feed is stopped before the click, so the download cannot reach it.
        feed.stop();
        row("Dublin").findViewById(R.id.download_button).performClick();
        until(() -> DatasetInstaller.getInstance().getInstallingIds().isEmpty());
        until(() -> activity.getSupportFragmentManager().findFragmentByTag("alert_dialog_fragment") != null);
        AlertDialogFragment alert = (AlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alert_dialog_fragment");
        // A failed download reports the discovery-failed message rather than a download error.
        assertEquals(activity.getString(R.string.error_message_dataset_management_discovery_failed), alert.getArguments().getString("textKey"));
        assertFalse(installed("12"));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void largeScreensShowTheManagerAsADialog() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.showDatasetManagement();
        idle();
        DownloadAllDatasetManagementFragment dialog = (DownloadAllDatasetManagementFragment)
                settings.getSupportFragmentManager().findFragmentByTag("DatasetManagementDialog");
        assertNotNull(dialog);
        assertTrue(dialog.getShowsDialog());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
