package com.zaldalin.fac.testing;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The map fragment on the tests' phone: its map is a FakeMap (the renderer can't draw here),
 * handed to the caller once the main thread runs, as the real fragment does after loading.
 * Register with {@code @Config(shadows = ShadowSupportMapFragment.class, instrumentedPackages = "com.google.android.gms.maps")}.
 */
@Implements(SupportMapFragment.class)
public class ShadowSupportMapFragment {

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        // Posted rather than called, so onMapReady runs only once the main looper runs. Each call
        // makes a new FakeMap, which becomes FakeMap.last.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(new FakeMap().map));
    }
}
