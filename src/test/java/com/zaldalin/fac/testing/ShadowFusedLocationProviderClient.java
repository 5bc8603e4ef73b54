package com.zaldalin.fac.testing;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's fused location service, as the tests' phone has it: the last fix is the one a test
 * sets (none by default). Register with
 * {@code @Config(shadows = ShadowFusedLocationProviderClient.class, instrumentedPackages = "com.google.android.gms.location")}.
 */
@Implements(FusedLocationProviderClient.class)
public class ShadowFusedLocationProviderClient {

    /**
     * When this is null, getLastLocation still succeeds, with a null result, meaning the device
     * has no fix.
     */
    public static Location lastLocation;

    /** Sets the device's last fix. */
    public static void setLocation(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        lastLocation = location;
    }

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected Task<Location> getLastLocation() {
        // The fix is read at call time, so a test sets it before the app asks.
        return Tasks.forResult(lastLocation);
    }

    @Implementation
    protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> removeLocationUpdates(LocationCallback callback) {
        return Tasks.forResult(null);
    }
}
