/*
 * Tests the credential store behind SdProfileManager. It checks store() result codes, that the raw
 * preference is not the plain name, read-back through ServiceProvider, and what happens after the
 * key store is replaced or removed.
 */
package com.velvitia.profilemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.velvitia.profilemanager.provider2.ServiceProvider;
import com.zaldalin.fac.testing.TestAndroidKeyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Security;

/** Credentials stored encrypted under the key store's key and read back through CredentialStore. */
@RunWith(RobolectricTestRunner.class)
public class CredentialStoreTest extends ProfilesTestBase {

    @Test
    public void credentialsAreStoredEncryptedAndReadBack() {
        // A first store is expected to give 401. The last argument becomes the policy group.
        assertEquals(401, store("subscriber", "secret", null, null, "renewed"));

        SharedPreferences prefs = ServiceProvider.getService().preferences;
        // The raw "key_uname" value must differ from the plain name, so it is not kept as plain
        // text.
        assertNotEquals("subscriber", prefs.getString("key_uname", null));
        assertEquals("renewed", SdProfileManager.sdProfileManager().getPolicyGroup());
        Credentials read = ServiceProvider.getService().getCredentials();
        assertEquals("subscriber", read.name);
        assertEquals("secret", read.password);
        assertTrue(SdProfileManager.sdProfileManager().hasUserCredentials());

        // Storing the same credentials again gives 402 instead of 401.
        assertEquals(402, store("subscriber", "secret", null, null, "renewed"));
        assertTrue(SdProfileManager.sdProfileManager().removeUserCredentials());
        assertFalse(SdProfileManager.sdProfileManager().hasUserCredentials());
    }

    @Test
    public void aLostKeyDropsTheCredentialsAndNoKeyStoreIsAnError() {
        assertEquals(401, store("subscriber", "secret", null, null, null));
        // After a fresh key store is installed, the stored values can no longer be read back, so
        // they count as absent.
        TestAndroidKeyStore.install();
        assertNull(ServiceProvider.getService().getCredentials());
        assertFalse(SdProfileManager.sdProfileManager().hasUserCredentials());

        // With the provider gone, the next store returns 403.
        Security.removeProvider("AndroidKeyStore");
        assertEquals(403, store("subscriber", "other", null, null, null));
    }
}
