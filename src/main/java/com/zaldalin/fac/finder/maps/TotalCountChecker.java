/*
 * Asks a layer's count endpoint how many items fall inside a bounding box, and reports whether
 * that total is above the layer's threshold. The request runs synchronously on the calling thread
 * through HttpHelper with a timeout of 10000, so isAboveThreshold blocks until the request
 * finishes or times out.
 */
package com.zaldalin.fac.finder.maps;

import timber.log.Timber;

import android.location.Location;

import com.zaldalin.fac.finder.maps.layer.TileLayer;
import com.zaldalin.fac.utils.network.HttpHelper;
import com.zaldalin.fac.utils.network.HttpResponse;

import java.util.Locale;
import java.util.Properties;

import org.json.JSONObject;

public class TotalCountChecker {

    private final TileLayer source;

    public TotalCountChecker(TileLayer source) {
        this.source = source;
    }

    public boolean isAboveThreshold(Location l, Location r) {
        CountRequest request = new CountRequest(l, r);
        request.run();
        return request.aboveThreshold;
    }

    private class CountRequest implements Runnable {
        String url;
        int total = 0;

        HttpResponse result = null;

        boolean aboveThreshold = false;
        JSONObject response;


        /**
         * l is the bottom-left corner and r the top-right. Locale.US keeps decimal points as dots.
         * Example: corners (51.5, -0.2) and (51.6, -0.1) give
         * bllat=51.500000&bllon=-0.200000&trlat=51.600000&trlon=-0.100000.
         */
        CountRequest(Location l, Location r) {
            url = source.getTitle() +
                    String.format(Locale.US, "?layerName=%s&bllat=%f&bllon=%f&trlat=%f&trlon=%f",source.getLayer(),
                            l.getLatitude(),l.getLongitude(),r.getLatitude(),r.getLongitude());
        }

        @Override
        public void run() {
            try {
                result = HttpHelper.getWithTimeout(url, new Properties(), 10000);
            } catch (Exception e) {
                result = new HttpResponse(null, e);
            }

            if (result != null && result.getException() == null && !result.isTimeout()) {
                try {
                    response = result.getJson();
                    total = response.optInt("totalInAllLayers");
                    // A sort order of zero or less turns the check off. Example: a total of 1200
                    // with a sort order of 1000 gives true, while a total of exactly 1000 gives
                    // false. optInt yields 0 when the field is missing.
                    aboveThreshold = total > source.getSortOrder() && source.getSortOrder() > 0;
                    return;
                } catch (Exception e) {
                    Timber.e("JSON Parsing error");
                }
            }
            // Reached after a request exception, a timeout or a JSON error, so every failure
            // reports false.
            aboveThreshold = false;
        }
    }
}
