/*
 * Opens PushNotificationDetailActivity the way the inbox does, with a StoredNotification parceled
 * in a Bundle extra. The tests check which title, message, timestamp and action button appear, and
 * which result code the toolbar's delete item and navigation button leave when they finish the
 * activity.
 */
package com.zaldalin.fac.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.shaw.wififinder.R;
import com.zaldalin.fac.push.models.StoredNotification;
import com.zaldalin.fac.push.views.PushNotificationDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationDetailActivityTest {

    /**
     * The notification is put in a Bundle under NOTIFICATION_KEY_ARG, and that Bundle becomes
     * BUNDLE_EXTRA; setup drives the activity through create, start and resume.
     */
    private static PushNotificationDetailActivity open(StoredNotification n) {
        Bundle args = new Bundle();
        args.putParcelable(PushNotificationDetailFragment.NOTIFICATION_KEY_ARG, n);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushNotificationDetailActivity.class)
                .putExtra(PushNotificationDetailActivity.BUNDLE_EXTRA, args);
        return Robolectric.buildActivity(PushNotificationDetailActivity.class, intent).setup().get();
    }

    /** Shows the full message and the action caption; delete finishes with RESULT_FIRST_USER. */
    @Test
    public void showsOneNotificationAndDeletesIt() {
        StoredNotification n = new StoredNotification();
        n.title = "Plan renewed";
        n.body = "short";
        n.fullMessage = "Your plan was renewed today.";
        n.actionButtonTitle = "View plan";
        n.timestamp = 1700000000000L;
        PushNotificationDetailActivity activity = open(n);

        assertEquals("Plan renewed", ((TextView) activity.findViewById(R.id.message_title)).getText().toString());
        // When fullMessage is set, it is shown instead of body.
        assertEquals("Your plan was renewed today.", ((TextView) activity.findViewById(R.id.message)).getText().toString());
        Button action = activity.findViewById(R.id.action_button);
        assertEquals(View.VISIBLE, action.getVisibility());
        assertEquals("View plan", action.getText().toString());
        // Only the year of the formatted timestamp is checked, so the assertion does not depend on
        // time zone or date layout.
        assertTrue(((TextView) activity.findViewById(R.id.message_timestamp)).getText().toString().contains("2023"));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        // Delete finishes with RESULT_FIRST_USER, the answer the inbox test sends back as its
        // delete result.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
    }

    /** Without a full message the short one shows; without a caption there is no action button; back cancels. */
    @Test
    public void shortMessageNoActionAndBack() {
        StoredNotification n = new StoredNotification();
        n.title = "Hello";
        n.body = "short message";
        PushNotificationDetailActivity activity = open(n);

        assertEquals("short message", ((TextView) activity.findViewById(R.id.message)).getText().toString());
        // A null actionButtonTitle hides the button entirely (GONE rather than INVISIBLE).
        assertEquals(View.GONE, activity.findViewById(R.id.action_button).getVisibility());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        View navigation = null;
        // The navigation button is taken as the toolbar's ImageButton child, and the last match
        // wins; if none exists, the click below fails on null.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) navigation = toolbar.getChildAt(i);
        }
        navigation.performClick();
        assertTrue(activity.isFinishing());
        // Leaving through navigation finishes with RESULT_CANCELED, so the inbox deletes nothing.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
