package com.zaldalin.fac.testing;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's geocoding service, as the tests' phone has it: every Geocoder finds the addresses
 * a test gives (none by default), or fails with the test's error. Register with
 * {@code @Config(shadows = ShadowDeviceGeocoder.class)}.
 */
@Implements(Geocoder.class)
public class ShadowDeviceGeocoder {

    /**
     * These fields are static, so every Geocoder shares them, and they carry across tests until a
     * test resets them.
     */
    public static List<Address> addresses = new ArrayList<>();
    public static String error;

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) throws IOException {
        if (error != null) throw new IOException(error);
        // Returns a copy of at most max addresses. A negative max makes subList throw.
        return new ArrayList<>(addresses.subList(0, Math.min(max, addresses.size())));
    }
}
