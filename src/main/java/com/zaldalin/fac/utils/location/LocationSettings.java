/*
 * Reports whether device location is switched on, using the location mode on API 19 and above and
 * the allowed-providers list on older releases.
 */
package com.zaldalin.fac.utils.location;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.zaldalin.fac.di.AppContext;

public class LocationSettings {
	public static boolean isLocationEnabled() {
		if (Build.VERSION.SDK_INT >= 19) {
			try {
				// Any mode other than LOCATION_MODE_OFF counts as enabled; a missing setting is
				// treated as disabled.
				return Settings.Secure.getInt(AppContext.getAppContext().getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;
			} catch (Settings.SettingNotFoundException e) {
				return false;
			}
		} else {
			// Before API 19 there is no mode setting, so a non-empty list of allowed providers
			// means enabled.
			return !TextUtils.isEmpty(Settings.Secure.getString(AppContext.getAppContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
		}
	}
}
