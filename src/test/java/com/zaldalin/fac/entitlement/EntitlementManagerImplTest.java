package com.zaldalin.fac.entitlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaldalin.fac.connect.ConnectState;
import com.zaldalin.fac.providers.AppDataStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import app.datasets.FeedServerRule;

@RunWith(RobolectricTestRunner.class)
public class EntitlementManagerImplTest {

    /**
     * The rule serves the entitlement feed for each test; after feed.stop() any fetch gets no
     * answer.
     */
    @Rule public FeedServerRule feed = new FeedServerRule();

    @Before
    public void reset() throws Exception {
        // Shared state is reset before each test, so every test starts with an empty entitlement
        // cache that counts as expired.
        ConnectState.reset();
    }

    /** Checks access to a type; the answer is "allowed", "error", or null when neither ran. */
    private String check(EntitlementType type, boolean wait) {
        AtomicReference<String> answer = new AtomicReference<>();
        AppDataStore.getEntitlementManager().check(new EntitlementRunnable(true) {
            @Override public void run() { answer.set("error"); }
        }, new EntitlementRunnable(true) {
            @Override public void run() { answer.set("allowed"); }
        }, type);
        // Without waiting, this is the answer as it stands when check returns: a cache hit must
        // have answered by then, and null means neither runnable ran.
        return wait ? ConnectState.await(answer::get) : answer.get();
    }

    @Test
    public void fetchesStoresAndExpiresTheCache() {
        // An empty cache counts as expired: the check fetches the server's entitlements first.
        assertEquals("allowed", check(EntitlementType.WISPR, true));
        Cache stored = Cache.loadFromDisk(RuntimeEnvironment.getApplication());
        assertEquals(2, stored.getEntitlements().size());
        assertEquals("http://www.wifi-provider.example/cgi-bin/3/eapProfiles.pl",
                stored.find(EntitlementType.EAP, EntitlementDetail.url));
        assertEquals(EntitlementState.EntitledExpectActionUrl, stored.getEntitlements().get(0).getEntitlementState());

        // Within 8 hours the cache answers without the server; a type it lacks is not allowed.
        feed.stop();
        // The feed is stopped, so this "allowed" can only come from the cache.
        assertEquals("allowed", check(EntitlementType.EAP, false));
        // A type absent from a fresh cache runs neither runnable, so the answer is null, not
        // "error".
        assertNull(check(EntitlementType.VPN, false));
        Cache cache = AppDataStore.getEntitlementCache();
        // Exactly EXPIRATION_TIME after the update still counts as fresh; one millisecond later it
        // is expired.
        assertFalse(cache.isExpired(new Date(cache.mLastUpdated + Cache.EXPIRATION_TIME)));
        assertTrue(cache.isExpired(new Date(cache.mLastUpdated + Cache.EXPIRATION_TIME + 1)));

        // Once expired, a fetch that gets no answer keeps the cached entitlements, still expired.
        cache.mLastUpdated -= Cache.EXPIRATION_TIME + 1;
        // The failed fetch leaves the old entitlements in place, so WISPR is still allowed.
        assertEquals("allowed", check(EntitlementType.WISPR, true));
        assertTrue(cache.isExpired(new Date()));
    }
}
