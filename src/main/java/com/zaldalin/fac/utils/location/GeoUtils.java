package com.zaldalin.fac.utils.location;

public class GeoUtils {
	/**
	 * Equatorial radius; treats the earth as a sphere.
	 */
	private static final float EARTH_RADIUS_METERS = 6378137.0f;

	/**
	 * Calculates a new latitude when offsetBy a certain number of meters
	 */
	public static double offsetLatitude(double latitude, int metersOffsetBy) {
		// Adds meters converted to degrees, e.g. 1000 m gives 1000 / 6378137 * 180 / pi, about
		// 0.00898 degrees.
		return latitude + metersOffsetBy / EARTH_RADIUS_METERS * 180.0f / Math.PI;
	}

	/**
	 * Calculates a new longitude when offsetBy a certain number of meters
	 */
	public static double offsetLongitude(double longitude, double latitude, int metersOffsetBy) {
		// Divides by cos(latitude) because longitude circles shrink toward the poles; the result
		// grows without limit near plus or minus 90 degrees.
		return  longitude + (float) ((float)metersOffsetBy / ( EARTH_RADIUS_METERS * Math.cos(Math.PI * latitude / 180.0))) * 180.0f / Math.PI;
	}
}
