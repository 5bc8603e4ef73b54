// Small working replacement for the Google-Directions-Android routing library's AbstractRouting (not on Maven
// Central): requests directions in the background from the Google Directions web API, parses the routes and
// reports them to the listener.
package com.directions.route;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public abstract class AbstractRouting extends AsyncTask<Void, Void, ArrayList<Route>> {
    public enum TravelMode {
        BIKING("bicycling"), DRIVING("driving"), WALKING("walking"), TRANSIT("transit");

        final String value;

        TravelMode(String value) {
            this.value = value;
        }
    }

    private static final String DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/json";

    protected final RoutingListener listener;
    private RouteException exception;

    protected AbstractRouting(RoutingListener listener) {
        this.listener = listener;
    }

    protected abstract String constructURL();

    protected static String baseUrl() {
        return DIRECTIONS_URL;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) listener.onRoutingStart();
    }

    @Override
    protected ArrayList<Route> doInBackground(Void... voids) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(constructURL()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) body.write(buffer, 0, n);
            } finally {
                connection.disconnect();
            }
            return parse(new JSONObject(body.toString("UTF-8")));
        } catch (RouteException e) {
            exception = e;
        } catch (Exception e) {
            exception = new RouteException("REQUEST_FAILED", e.getMessage());
        }
        return null;
    }

    private static ArrayList<Route> parse(JSONObject json) throws Exception {
        String status = json.optString("status");
        if (!"OK".equals(status)) {
            throw new RouteException(status, json.optString("error_message", status));
        }
        ArrayList<Route> routes = new ArrayList<>();
        JSONArray jsonRoutes = json.getJSONArray("routes");
        for (int i = 0; i < jsonRoutes.length(); i++) {
            JSONObject jsonRoute = jsonRoutes.getJSONObject(i);
            // Each Route gets only its decoded overview polyline and the sum of its leg distances
            // in metres, unlike the library's parser, which also reads duration, address and step
            // fields.
            Route route = new Route();
            route.addEncodedPolyline(jsonRoute.getJSONObject("overview_polyline").getString("points"));
            JSONArray legs = jsonRoute.optJSONArray("legs");
            int distance = 0;
            for (int l = 0; legs != null && l < legs.length(); l++) {
                distance += legs.getJSONObject(l).getJSONObject("distance").getInt("value");
            }
            route.setDistanceValue(distance);
            routes.add(route);
        }
        return routes;
    }

    @Override
    protected void onPostExecute(ArrayList<Route> routes) {
        if (listener == null) return;
        if (routes == null || routes.isEmpty()) {
            listener.onRoutingFailure(exception != null ? exception : new RouteException("ZERO_RESULTS", "No route found"));
            return;
        }
        int shortest = 0;
        for (int i = 1; i < routes.size(); i++) {
            if (routes.get(i).getDistanceValue() < routes.get(shortest).getDistanceValue()) shortest = i;
        }
        listener.onRoutingSuccess(routes, shortest);
    }

    @Override
    protected void onCancelled() {
        if (listener != null) listener.onRoutingCancelled();
    }
}
