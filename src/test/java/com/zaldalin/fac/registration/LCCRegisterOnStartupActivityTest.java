/*
 * Drives the registration form shown at startup through a feed server rule, reading each outcome
 * from the alert dialog's text argument. Connection state is reset before every test. The test
 * first submits empty fields and then, once the platform helper reports a connection, submits a
 * username and password that the service refuses.
 */
package com.zaldalin.fac.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.shaw.wififinder.R;
import com.zaldalin.fac.connect.ConnectState;
import com.zaldalin.fac.di.PlatformHelperHolder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.datasets.FeedServerRule;

@RunWith(RobolectricTestRunner.class)
public class LCCRegisterOnStartupActivityTest {

    @Rule public FeedServerRule feed = new FeedServerRule();

    @Before
    public void reset() throws Exception {
        ConnectState.reset();
    }

    /**
     * Waits for the alert fragment, takes its message and then dismisses it; the pending
     * transactions are run so the next lookup finds only a new alert, not this one.
     */
    private static String alert(LCCRegisterOnStartupActivity activity) {
        Fragment alert = ConnectState.await(() -> activity.getSupportFragmentManager().findFragmentByTag("alert_dialog_fragment"));
        String text = alert.getArguments().getString("textKey");
        activity.hideAlertDialog();
        activity.getSupportFragmentManager().executePendingTransactions();
        return text;
    }

    @Test
    public void theRegistrationFormRefusesEmptyFieldsAndReportsTheServiceRefusal() {
        LCCRegisterOnStartupActivity activity = Robolectric.buildActivity(LCCRegisterOnStartupActivity.class).setup().get();
        // Not connected through the service: the form stays, and the side menu waits.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.register_button).performClick();
        // Empty fields produce the incorrect-password message, not a registration attempt.
        assertEquals(activity.getString(R.string.incorrect_password), alert(activity));

        // Maps false to null, so await is handed null while the helper is not yet connected.
        ConnectState.await(() -> PlatformHelperHolder.getPlatformHelper().isConnected() ? true : null);
        ((EditText) activity.findViewById(R.id.username_text_box)).setText("someone");
        ((EditText) activity.findViewById(R.id.password_text_box)).setText("secret");
        activity.findViewById(R.id.register_button).performClick();
        assertEquals(activity.getString(R.string.registration_failed), alert(activity));
    }
}
