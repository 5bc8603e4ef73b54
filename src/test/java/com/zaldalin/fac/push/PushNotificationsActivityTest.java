/*
 * Tests the inbox of PushNotificationsActivity against notifications that PushTestBase's store
 * helper places. In these tests, store takes a title, a timestamp and a flag, where 1 marks a row
 * that shows as read. openInbox builds the activity, waits until the adapter counts the rows plus
 * its one footer, then measures and lays out the list so that getChildAt returns real row views.
 * The tests cover opening a row, marking it read, deleting from the detail screen, deleting a
 * multi-row selection with undo, and clearing all.
 */
package com.zaldalin.fac.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.shaw.wififinder.R;
import com.zaldalin.fac.push.models.StoredNotification;
import com.zaldalin.fac.push.views.PushNotificationDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsActivityTest extends PushTestBase {

    /**
     * Assigned by openInbox, together with list, before any assertions on rows.
     */
    private PushNotificationsActivity activity;
    private ListView list;

    private void openInbox(int rows) {
        activity = Robolectric.buildActivity(PushNotificationsActivity.class).setup().get();
        list = activity.findViewById(R.id.notifications_list_view);
        // the list carries one footer view after the rows
        assertTrue(waitFor(() -> list.getAdapter().getCount() == rows + 1));
        // Without this measure and layout at an exact 480 by 800, the ListView would have no child
        // views to inspect or click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private int unread() {
        return io(() -> dao().countUnread());
    }

    /** The inbox lists newest first with unread rows in bold; opening one marks it read and a delete from the detail screen removes it. */
    @Test
    public void listOpenMarkReadAndDeleteFromDetail() {
        NotificationManager tray = (NotificationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 4565 is posted to the tray so the test can check that opening the inbox empties it.
        tray.notify(4565, new Notification());
        store("old", 1000, 0);
        store("read", 2000, 1);
        // The timestamps 1000, 2000 and 3000 give the order newest, read, old.
        StoredNotification newest = store("newest", 3000, 0);
        openInbox(3);

        assertEquals(0, shadowOf(tray).size());
        assertEquals("newest", ((StoredNotification) list.getItemAtPosition(0)).title);
        TextView title = list.getChildAt(0).findViewById(R.id.title);
        // Only the bold bit of the style is tested, so the unread newest row must be bold.
        assertEquals(Typeface.BOLD, title.getTypeface().getStyle() & Typeface.BOLD);
        TextView readTitle = list.getChildAt(1).findViewById(R.id.title);
        // A read row may have a null typeface, which counts as not bold.
        assertEquals(0, readTitle.getTypeface() == null ? 0 : readTitle.getTypeface().getStyle() & Typeface.BOLD);

        // Clicking the newest row passes its stored id and starts the detail screen for a result.
        list.performItemClick(list.getChildAt(0), 0, newest.getId());
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PushNotificationDetailActivity.class.getName(), detail.getComponent().getClassName());
        StoredNotification sent = detail.getBundleExtra(PushNotificationDetailActivity.BUNDLE_EXTRA)
                .getParcelable(PushNotificationDetailFragment.NOTIFICATION_KEY_ARG);
        assertEquals("newest", sent.title);
        // Before the click, old and newest were unread, which makes 2; opening newest leaves 1.
        assertTrue(waitFor(() -> unread() == 1));

        // the detail screen answers "delete"
        shadowOf(activity).receiveResult(detail, Activity.RESULT_FIRST_USER, null);
        // Three adapter entries are the two remaining rows plus the footer, and the store holds 2.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 3));
        assertEquals(2, (int) io(() -> dao().countAll()));
    }

    /** A long press starts selection; deleting the checked rows removes them and Undo puts them back. */
    @Test
    public void selectSeveralDeleteAndUndo() {
        store("a", 1000, 0);
        store("b", 2000, 0);
        store("c", 3000, 0);
        openInbox(3);

        // The long press on row 0 ("c", the newest) starts selection with that row checked, and
        // the click on row 2 ("a") adds it.
        list.getChildAt(0).performLongClick();
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        // The delete action is looked up through the window's decor view rather than the toolbar.
        View delete = activity.getWindow().getDecorView().findViewById(R.id.menu_delete);
        assertNotNull(delete);
        delete.performClick();

        // Two entries remain: row "b" and the footer.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals("b", ((StoredNotification) list.getItemAtPosition(0)).title);
        assertTrue(waitFor(() -> activity.getWindow().getDecorView().findViewById(R.id.snackbar_action) != null));
        TextView snackbarText = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals("2 notifications deleted", snackbarText.getText().toString());
        activity.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        // Undo restores both rows, giving three rows plus the footer, which makes 4.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 4));
    }

    /** Clear all asks first, then empties the store; the empty list shows its text and hides the item. */
    @Test
    public void clearAll() {
        store("a", 1000, 0);
        store("b", 2000, 1);
        openInbox(2);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The clear-all item is shown while the inbox has rows.
        assertTrue(toolbar.getMenu().findItem(R.id.action_notifications_clear_all).isVisible());

        toolbar.getMenu().performIdentifierAction(R.id.action_notifications_clear_all, 0);
        // The menu item only asks for confirmation; the store is emptied on the positive button.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A count of 1 means only the footer is left.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        assertEquals(0, (int) io(() -> dao().countAll()));
        assertFalse(toolbar.getMenu().findItem(R.id.action_notifications_clear_all).isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
    }
}
