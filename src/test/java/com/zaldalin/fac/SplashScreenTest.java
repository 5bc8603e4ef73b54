/*
 * Feeds each custom link through the whole start path. link builds a VIEW intent from a scheme
 * string resource and the rest of the URI. boot runs BootStrapActivity on that intent and returns
 * the intent it starts, splash runs SplashScreen on that and returns the main screen's intent, and
 * mainScreen builds SideMenuContainerActivity from it. Each test checks the extras SplashScreen
 * parsed from the query, then what the main screen did with them. Permissions are granted before
 * every test, so the splash screen goes straight on without its permission dialog.
 */
package com.zaldalin.fac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.shaw.wififinder.R;
import com.zaldalin.fac.di.SettingsHolder;
import com.zaldalin.fac.finder.MapViewState;
import com.zaldalin.fac.finder.views.FinderFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The links SplashScreen parses, from the browser through BootStrapActivity to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest extends AppStartTestBase {

    @Before
    public void granted() {
        grantStartupPermissions();
    }

    /**
     * The scheme is read from resources, as the app declares it, and joined with "://" to the
     * host, path and query.
     */
    static Intent link(int scheme, String rest) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(RuntimeEnvironment.getApplication().getString(scheme) + "://" + rest));
    }

    @Test
    public void searchLinkMakesTheFinderSearchTheTerm() {
        Intent main = splash(boot(link(R.string.search_scheme, "finder?action=search&searchtext=Leeds")));
        assertEquals("Leeds", main.getStringExtra("SearchTerm"));

        SideMenuContainerActivity activity = mainScreen(main);
        // The finder fragment in the content frame is expected to have taken the SearchTerm extra
        // as its current search string.
        FinderFragment finder = (FinderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals("Leeds", finder.getCurrentSearchString());
    }

    @Test
    public void registrationResultLinkShowsTheResultAndRecordsTheRegistration() {
        Intent main = splash(boot(link(R.string.reg_result_scheme, "done?result=success")));
        assertEquals("success", main.getStringExtra("customer_registration_result"));

        mainScreen(main);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.device_registered_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(SettingsHolder.getSettings().isCustomerRegistered());
    }

    @Test
    public void userHashLinkCarriesTheUserToTheMainScreen() {
        String host = RuntimeEnvironment.getApplication().getString(R.string.hash_reg_host);
        // This link's host is also a resource; the username and userHash query values arrive as
        // separate extras.
        Intent main = splash(boot(link(R.string.hash_reg_scheme, host + "/?action=register&username=sam&userHash=ab12")));
        assertEquals("sam", main.getStringExtra("customer_username"));
        assertEquals("ab12", main.getStringExtra("customer_userhash"));

        mainScreen(main);
        assertTrue(MapViewState.getInstance().isKeepScreenOn());
    }
}
