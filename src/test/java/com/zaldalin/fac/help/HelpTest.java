/*
 * Exercises the help screens. In HelpContextualActivity's list, a question opens FAQActivity on
 * normal screens and an FAQFragment dialog on xlarge ones; WhatsNewDialogFragment and
 * AnonymousUsageDialogFragment are shown over AboutActivity. Static state outlives a single test,
 * so the Before method resets FaqLauncher's showing flag and empties SettingsHolder's static
 * settings field by reflection before every test. The anonymous-usage test depends on that reset,
 * because it expects the question still to be pending at the start.
 */
package com.zaldalin.fac.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.shaw.wififinder.R;
import com.zaldalin.fac.about.AboutActivity;
import com.zaldalin.fac.di.SettingsHolder;
import com.zaldalin.fac.help.contextual.HelpContextualActivity;
import com.zaldalin.fac.help.views.AnonymousUsageDialogFragment;
import com.zaldalin.fac.help.views.FAQFragment;
import com.zaldalin.fac.help.views.WhatsNewDialogFragment;
import com.zaldalin.fac.settings.models.PreferenceConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Help with its FAQ, and the What's New and anonymous-usage dialogs the main screen shows. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Before
    public void fresh() throws Exception {
        FaqLauncher.setShowing(false);
        // The field is private and static, so it is opened by reflection and set with a null
        // target.
        Field settings = SettingsHolder.class.getDeclaredField("settings");
        settings.setAccessible(true);
        settings.set(null, null);
    }

    /**
     * Runs every due task on the main looper, so clicks, fragment transactions and dismissals take
     * effect before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the first FAQ question of the help list and returns its text. */
    private static String clickFirstQuestion(FragmentActivity help) {
        ListView list = help.findViewById(R.id.help_list);
        // Rows without clickable_row_text, such as headers, are skipped. The first row that has it
        // is clicked, and the method throws AssertionError if no row has it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView question = row.findViewById(R.id.clickable_row_text);
            if (question != null) {
                row.performClick();
                idle();
                return question.getText().toString();
            }
        }
        throw new AssertionError("no question");
    }

    @Test
    public void faqOpensFromHelpAndAgainAfterClosing() {
        HelpContextualActivity help = Robolectric.buildActivity(HelpContextualActivity.class).setup().get();
        String question = clickFirstQuestion(help);
        // getNextStartedActivity consumes the recorded intent, so the later null and non-null
        // checks see only starts made after this one.
        Intent faq = shadowOf(help).getNextStartedActivity();
        assertEquals(FAQActivity.class.getName(), faq.getComponent().getClassName());
        // One FAQ at a time.
        clickFirstQuestion(help);
        // The second click comes while the first FAQ is still open, so it must start nothing.
        assertNull(shadowOf(help).getNextStartedActivity());

        ActivityController<FAQActivity> shown = Robolectric.buildActivity(FAQActivity.class, faq).setup();
        assertEquals(question, ((TextView) shown.get().findViewById(R.id.faq_question)).getText().toString());
        // The answer text must be non-empty, not merely present.
        assertFalse(((TextView) shown.get().findViewById(R.id.faq_answer)).getText().toString().isEmpty());
        shown.get().onBackPressed();
        assertTrue(shown.get().isFinishing());
        // The activity is run through pause, stop and destroy before the third click, which must
        // start the FAQ again.
        shown.pause().stop().destroy();

        clickFirstQuestion(help);
        assertNotNull(shadowOf(help).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void largeScreensShowTheFaqAsADialog() {
        HelpContextualActivity help = Robolectric.buildActivity(HelpContextualActivity.class).setup().get();
        clickFirstQuestion(help);
        DialogFragment faq = (DialogFragment) help.getSupportFragmentManager().findFragmentByTag("FAQFragment");
        assertTrue(faq instanceof FAQFragment);
        // After the dismissal and an idle, a further click must add the dialog again.
        faq.dismiss();
        idle();
        clickFirstQuestion(help);
        assertNotNull(help.getSupportFragmentManager().findFragmentByTag("FAQFragment"));
    }

    @Test
    public void whatsNewListsTheFeaturesAndCloses() {
        FragmentActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        WhatsNewDialogFragment whatsNew = new WhatsNewDialogFragment();
        // The tag "WhatsNew" lets the test look the fragment up again after it closes.
        whatsNew.show(host.getSupportFragmentManager(), "WhatsNew");
        idle();
        View view = whatsNew.getView();
        assertEquals(host.getString(R.string.whats_new_title), ((TextView) view.findViewById(R.id.title_text)).getText().toString());
        assertTrue(((LinearLayout) view.findViewById(R.id.whats_new_list)).getChildCount() > 0);
        view.findViewById(R.id.whats_new_get_started).performClick();
        idle();
        // The get-started button must remove the fragment from the manager, not just hide it.
        assertNull(host.getSupportFragmentManager().findFragmentByTag("WhatsNew"));
    }

    @Test
    public void anonymousUsageAnswerIsStoredAndNotAskedAgain() {
        FragmentActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // This relies on fresh having emptied the cached settings.
        assertTrue(SettingsHolder.getSettings().isAskAnonymousUsage());
        AnonymousUsageDialogFragment dialog = new AnonymousUsageDialogFragment();
        // A non-cancellable dialog closes only through one of its buttons.
        dialog.setCancelable(false);
        dialog.show(host.getSupportFragmentManager(), "AnonymousUsage");
        idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The default here is true, so the check passes only if false was actually stored.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host).getBoolean(PreferenceConstants.PREF_KEY_SEND_INFORMATION, true));
        assertFalse(SettingsHolder.getSettings().isAskAnonymousUsage());
        assertNull(host.getSupportFragmentManager().findFragmentByTag("AnonymousUsage"));
    }
}
