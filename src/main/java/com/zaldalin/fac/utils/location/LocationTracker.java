/*
 * Tracks the device location through the Play Services fused client and keeps the most recent fix
 * in lastLocation. startLocationUpdates seeds that field from the client's last known location and
 * then subscribes to high-accuracy updates every 3 seconds, which keep overwriting it until
 * stopLocationUpdates is called. requestLocation is a one-shot read of the fused last location
 * that also updates the field, and getPassiveLocation reads the passive provider through
 * LocationManager. Each entry point first checks location permission; without it nothing is
 * requested.
 */
package com.zaldalin.fac.utils.location;

import timber.log.Timber;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.zaldalin.fac.permission.PermissionChecker;
import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.di.ModelHolder;
import com.zaldalin.fac.di.SystemServices;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class LocationTracker {
	private final FusedLocationProviderClient fusedClient;

	/**
	 * Shared by the seeding call, the update callback and requestLocation; null until one of them
	 * delivers a fix.
	 */
	private Location lastLocation;
	/**
	 * Created once and kept, so that stopLocationUpdates can remove the very instance that was
	 * registered.
	 */
	private LocationCallback locationCallback;

	private final PermissionChecker permissions;

	public interface UserLocationListener {
		void onLocationReceived(Location location);
		void onLocationUnavailable();
	}

	/**
	 * Takes its permission checker and context from the app's shared holders.
	 */
	public LocationTracker() {
		this(ModelHolder.getModelStore(), AppContext.getAppContext());
	}

	private  LocationTracker(PermissionChecker permissions, Context context) {
		this.permissions  = permissions;
		fusedClient = LocationServices.getFusedLocationProviderClient(context);
	}

	private void setLastLocation(Location location) {
		lastLocation = location;
	}

	@SuppressLint("MissingPermission")
	public void startLocationUpdates() {
		if ( permissions.hasLocationPermission()) {
			// Seeds the cache quickly with whatever fix is already known, before the first
			// periodic update arrives.
			fusedClient.getLastLocation().addOnSuccessListener(this::setLastLocation);

			//Updates will come with exact GPS data and will update frequently
			LocationRequest request = LocationRequest.create()
					.setInterval(3000)
					.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

			// Reusing the existing callback keeps a repeated start from registering a second
			// listener that stop could not remove.
			if ( locationCallback == null) {
				locationCallback = new LocationCallback() {
					@Override
					public void onLocationResult(LocationResult locationResult) {
						if ( locationResult.getLastLocation() != null) {
							lastLocation = locationResult.getLastLocation();
						}
					}
				};
			}

			fusedClient.requestLocationUpdates(request, locationCallback, null);
		}
	}

	/**
	 * Does nothing if updates were never started.
	 */
	public void stopLocationUpdates() {
		if (locationCallback != null) {
			fusedClient.removeLocationUpdates(locationCallback);
		}
	}

	/**
	 * Returns the passive provider's last known fix, or null without permission or when no fix is
	 * known. A do-nothing listener is registered for the duration of the read and removed right
	 * after, with a 3 ms minimum time and 0 m minimum distance.
	 */
	@SuppressLint("MissingPermission")
	public Location getPassiveLocation() {
		Location location = null;

		if ( permissions.hasLocationPermission()) {
			LocationManager locationManager = SystemServices.getLocationManager();

			LocationListener passiveListener = new LocationListener() {
				public void onLocationChanged(Location location) {}

				public void onStatusChanged(String provider, int status, Bundle extras) {}

				public void onProviderEnabled(String provider) {}

				public void onProviderDisabled(String provider) {}
			};

			locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 3, 0, passiveListener);
			location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			locationManager.removeUpdates(passiveListener);
		}

		return location;
	}

	public Location getLastLocation() {
		return lastLocation;
	}

	/**
	 * Always answers the listener asynchronously through the fused client when permission is
	 * granted, and synchronously with onLocationUnavailable when it is not.
	 */
	@SuppressLint("MissingPermission")
	public void requestLocation(UserLocationListener locationListener) {
		if ( locationListener == null) {
			Timber.e("UserLocationListener cannot be null");
			return;
		}

		if ( permissions.hasLocationPermission()) {
			// The fused client can report success with a null location when it has no recent fix,
			// so the listener may receive null.
			fusedClient.getLastLocation().addOnSuccessListener(location -> notifyListener(locationListener, location));

		} else {
			locationListener.onLocationUnavailable();
		}
	}

	/**
	 * Unlike the update callback, this stores the location even when it is null.
	 */
	private void notifyListener(UserLocationListener userLocationListener, Location location) {
		lastLocation = location;
		userLocationListener.onLocationReceived(location);
	}
}
