/*
 * Checks what App sets up at process start under Robolectric. The running application must be an
 * App, and AppContext must hand back both it and its application context. ServerUrls must build
 * the secondary base, authorize and configurableSettings URLs from the test server's hosts, and an
 * ErrorOnlyTree must be among Timber's planted trees.
 */
package com.zaldalin.fac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zaldalin.fac.api.ApiEndpoint;
import com.zaldalin.fac.api.ServerUrls;
import com.zaldalin.fac.di.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startSetsUpTheApplication() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        assertSame(app, AppContext.getApplication());
        assertSame(app.getApplicationContext(), AppContext.getAppContext());
        assertEquals("http://auth.wifi-provider.example", ServerUrls.getSecondaryBaseUrl());
        assertEquals("http://auth.wifi-provider.example/oauth/authorize", ServerUrls.getAuthorizeUrl());
        assertEquals("http://www.wifi-provider.example/cgi-bin/3/configurableSettings.pl",
                ServerUrls.buildUrl(ApiEndpoint.configurableSettings));
        // The flag is ORed over every planted tree, so the check passes wherever the ErrorOnlyTree
        // sits in the forest.
        boolean planted = false;
        for (Timber.Tree tree : Timber.forest()) {
            planted |= tree instanceof ErrorOnlyTree;
        }
        assertTrue(planted);
    }
}
