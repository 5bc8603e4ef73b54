// Small working replacement for the Google-Directions-Android routing library's Routing (not on Maven Central):
// a directions request between waypoints, built with Routing.Builder.
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Routing extends AbstractRouting {
    private final TravelMode travelMode;
    private final List<LatLng> waypoints;
    private final String key;

    private Routing(Builder builder) {
        super(builder.listener);
        this.travelMode = builder.travelMode;
        this.waypoints = builder.waypoints;
        this.key = builder.key;
    }

    @Override
    protected String constructURL() {
        LatLng origin = waypoints.get(0);
        LatLng destination = waypoints.get(waypoints.size() - 1);
        StringBuilder url = new StringBuilder(baseUrl())
                .append(String.format(Locale.US, "?origin=%f,%f&destination=%f,%f&mode=%s",
                        origin.latitude, origin.longitude, destination.latitude, destination.longitude,
                        travelMode.value));
        if (waypoints.size() > 2) {
            url.append("&waypoints=");
            for (int i = 1; i < waypoints.size() - 1; i++) {
                if (i > 1) url.append('|');
                url.append(String.format(Locale.US, "%f,%f", waypoints.get(i).latitude, waypoints.get(i).longitude));
            }
        }
        // Only origin, destination, mode, the middle waypoints and the key are sent, unlike the
        // library's builder, which also offers options such as alternative routes, avoid and
        // language; here the Directions API answers with its single default route.
        if (key != null) url.append("&key=").append(key);
        return url.toString();
    }

    public static class Builder {
        private TravelMode travelMode = TravelMode.DRIVING;
        private List<LatLng> waypoints;
        private RoutingListener listener;
        private String key;

        public Builder travelMode(TravelMode travelMode) {
            this.travelMode = travelMode;
            return this;
        }

        public Builder waypoints(LatLng... points) {
            this.waypoints = Arrays.asList(points);
            return this;
        }

        public Builder withListener(RoutingListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Routing build() {
            if (waypoints == null || waypoints.size() < 2) {
                throw new IllegalArgumentException("Two waypoints or more are needed");
            }
            return new Routing(this);
        }
    }
}
