/*
 * Converts meters to other units and measures the straight-line distance between two Locations,
 * then packages that distance with the user's preferred measurement system into a
 * DistanceFormatter for display. calculateDistanceInfo reads the unit preference, measures with
 * distanceMeters and fills a new formatter.
 */
package com.zaldalin.fac.finder;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.zaldalin.fac.finder.search.DistanceFormatter;
import com.zaldalin.fac.di.UiFactories;
import com.zaldalin.fac.settings.models.PreferenceConstants;

public class DistanceUtils {

    public enum MeasurementSystem {
        METRIC,
        IMPERIAL
    }

    public enum DistanceUnit {
        METERS,
        KILOMETERS,
        FEET,
        YARDS,
        MILES
    }

    /**
     * Multiplying factors: 1000 m gives 1 km, about 0.621 mi or about 1093.6 yd.
     */
    private static final float KILOMETERS_IN_ONE_METER = 0.001F;
    private static final float MILES_IN_ONE_METER = 0.0006213712F;
    private static final float YARDS_IN_ONE_METER = 1.0936133F;

    public static float metersToKilometers(float meters) {
        return meters * KILOMETERS_IN_ONE_METER;
    }

    public static float metersToMiles(float meters) {
        return meters * MILES_IN_ONE_METER;
    }
    public static float metersToYards(float meters) {
        return meters * YARDS_IN_ONE_METER;
    }

    public static DistanceFormatter calculateDistanceInfo(Location fromLocation, Location toLocation, Context context) {
        // Get the preferred measurement system
        SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        final String strUnits = prefs.getString("pref_key_unit_type", "0");
        // The stored preference is a string index into the Units enum, defaulting to "0" when
        // unset; text that is not a number, or an index past the end of the enum, makes this line
        // throw.
        final PreferenceConstants.Units units = PreferenceConstants.Units.values()[Integer.parseInt(strUnits)];

        DistanceFormatter formatter = UiFactories.createDefaultUiFactory().createFinderQuery();
        float distanceMeters = distanceMeters(fromLocation, toLocation);
        formatter.setDistance(distanceMeters);
        // Only IMPERIAL maps to the imperial system; every other unit choice falls back to metric.
        formatter.setUnitSystem(units == PreferenceConstants.Units.IMPERIAL ? MeasurementSystem.IMPERIAL : MeasurementSystem.METRIC);
        return formatter;
    }

    public static float distanceMeters(Location fromLocation, Location toLocation) {
        try {
            float[] result = new float[2];
            // Location.distanceBetween writes the distance in meters to result[0] and the initial
            // bearing to result[1].
            Location.distanceBetween(fromLocation.getLatitude(), fromLocation.getLongitude(), toLocation.getLatitude(), toLocation.getLongitude(), result);
            return result[0];
        } catch (Exception ex) {
            // A null location or any other failure yields -1 instead of an exception, so callers
            // see -1 in place of a distance.
            return -1;
        }
    }



}
