/*
 * Checks the two prompts the main screen raises by itself. For the update offer, updateOffer()
 * installs the dataset and rewrites its lastModified in the SQLite file. It then opens the main
 * screen and waits for the offer dialog. The tests press one button and compare the dataset's
 * lastUpdated with the feed's value or the written value. For the rate prompt, the launch counters
 * are seeded in shared preferences before the screen opens, and the prompt is expected when a
 * row's favourite indicator is tapped.
 */
package com.zaldalin.fac.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.shaw.wififinder.R;
import com.zaldalin.fac.di.SdkHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The prompts the main screen shows by itself: a data update for an old dataset, and the rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenPromptsTest extends FinderTestBase {

    /** Installs North West England older than the feed's first release and opens the main screen's update offer. */
    AlertDialog updateOffer() {
        // The install helper must report "ok" before the database file exists to be edited.
        assertEquals("ok", install(sdk(), "11"));
        File file = new File("data/data/com.shaw.wififinder/HSFLibrary/north-west.sqlite");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Rewrites lastModified in every row of databaseVersion.
        db.execSQL("UPDATE databaseVersion SET lastModified = ?", new Object[]{"1600000000"});
        // The database is closed before the screen opens so the app reads the changed value.
        db.close();
        openFinder();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("CheckForUpdatesDialogFragment") != null);
        DialogFragment offer = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("CheckForUpdatesDialogFragment");
        assertNotNull(offer);
        AlertDialog dialog = (AlertDialog) offer.getDialog();
        assertEquals(main.getString(R.string.install_now), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        return dialog;
    }

    long lastUpdated() {
        // Returns 0 when no dataset is installed, and otherwise the first dataset's lastUpdated.
        return SdkHolder.getSdk().getDatasets().isEmpty() ? 0 : SdkHolder.getSdk().getDatasets().get(0).getLastUpdated();
    }

    @Test
    public void anOldDatasetIsUpdatedWhenTheUserSaysInstallNow() {
        updateOffer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("alert_dialog_fragment") != null);
        // After installing, the dataset carries the feed's value 1700100000.
        assertEquals(1700100000L, lastUpdated());
        DialogFragment done = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("alert_dialog_fragment");
        // The success dialog receives its text through the "textKey" argument.
        assertEquals(main.getString(R.string.updates_successfully_finished), done.getArguments().getString("textKey"));
    }

    @Test
    public void notNowLeavesTheDatasetAsItWas() {
        updateOffer().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("CheckForUpdatesDialogFragment") == null);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("CheckForUpdatesDialogFragment"));
        // Declining leaves the value written in updateOffer().
        assertEquals(1600000000L, lastUpdated());
    }

    @Test
    public void theRatePromptShowsOnAFavouriteAfterTenLaunchesOverADay() {
        // The first launch is set 2 * 24 * 3600 * 1000 = 172800000 ms ago, with a count of 9
        // stored before this launch. The trailing L keeps the arithmetic in long.
        RuntimeEnvironment.getApplication().getSharedPreferences("belnebex", 0).edit()
                .putLong("first_launch", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).putInt("launch_count", 9).commit();
        openFinder();
        main.findViewById(R.id.near_me_button).performClick();
        RecyclerView list = main.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // The prompt is read straight after the tap without waiting, so it must be shown
        // synchronously.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favourites_indicator).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertEquals(main.getString(R.string.rate_prompt_message), shadowOf(prompt).getMessage().toString());
        // The negative button must store not_show_again as true.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !prompt.isShowing());
        assertTrue(main.getSharedPreferences("belnebex", 0).getBoolean("not_show_again", false));
        assertFalse(prompt.isShowing());
    }
}
