/*
 * Checks the settings screen's inbox row against the notification store. Three notifications are
 * stored, two of them unread, and the row's badge must come to read 2; clicking the preference
 * must start the inbox activity.
 */
package com.zaldalin.fac.settings.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.shaw.wififinder.R;
import com.zaldalin.fac.push.PushNotificationsActivity;
import com.zaldalin.fac.push.PushTestBase;
import com.zaldalin.fac.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InboxViewPreferenceTest extends PushTestBase {

    /** The settings inbox row shows the unread count and opens the inbox. */
    @Test
    public void settingsInboxRowShowsUnreadAndOpensTheInbox() {
        // isRead 0 marks a notification unread, so a and b are counted and c is not.
        store("a", 1000, 0);
        store("b", 2000, 0);
        store("c", 3000, 1);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat settings = null;
        // Takes the preference fragment from the fragments the settings activity added.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PreferenceFragmentCompat) settings = (PreferenceFragmentCompat) f;
        }
        assertNotNull(settings);
        RecyclerView list = settings.getListView();
        // The adapter position of the inbox preference is found by its key so the row can be
        // scrolled into view; RecyclerView only creates views for rows it lays out.
        int row = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition("pref_key_push_inbox");
        list.scrollToPosition(row);
        // The badge is polled on the main looper, up to waitFor's ten-second limit, until it shows
        // the unread count.
        assertTrue(waitFor(() -> {
            TextView badge = list.findViewById(R.id.inbox_row_count);
            return badge != null && "2".contentEquals(badge.getText());
        }));
        assertEquals(View.VISIBLE, list.findViewById(R.id.inbox_row_layout).getVisibility());

        InboxViewPreference inbox = settings.findPreference("pref_key_push_inbox");
        // Clicking the preference directly avoids depending on where its row sits on screen.
        inbox.performClick();
        assertEquals(PushNotificationsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
