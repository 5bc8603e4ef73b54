/*
 * Loads and saves the app settings model in the private SharedPreferences file "AppSettingsFile".
 * load first builds defaults from feature flags. It then overlays each stored key, passing the
 * model's current value as the fallback, so any key that was never written keeps its default. save
 * writes the same keys back. The static preferences field is reassigned on every load and save
 * call.
 */
package com.zaldalin.fac.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldalin.fac.settings.models.AppSettingsModel;
import com.zaldalin.fac.di.UiFactories;

import java.util.Date;

class AppSettingsStore
{
    /**
     * Reassigned from the context on each load and save; nothing else here reads it between calls.
     */
    private static SharedPreferences preferences;

    static AppSettingsModel load(Context context)
    {
        AppSettingsModel.Builder builder = new AppSettingsModel.Builder();
        // Only the first true condition in this else-if chain changes the builder. For example,
        // when usage consent is required, the coverage and product-query flags are not applied
        // even if they are set.
        if (UiFactories.createFeatureFlags().requiresUsageConsent())
            builder = builder.withAskAnonymousUsage(true);
        else if (!UiFactories.createFeatureFlags().showsGradientCoverage())
            builder = builder.withShowGradientCoverage(false);
        else if (UiFactories.createFeatureFlags().allowsProductQuery())
            builder = builder.withAllowProductQuery(true);

        // showGradientCoverage is not read from storage below, so it always keeps the value from
        // the builder.
        AppSettingsModel model = builder.build();

        // 0 is the value of Context.MODE_PRIVATE.
        preferences = context.getSharedPreferences("AppSettingsFile", 0); // 0 - for private mode
        // Dates are stored as epoch milliseconds. If the key is absent, the fallback is the
        // builder's date in milliseconds, which rebuilds the same Date.
        long lastHsfUpdated = preferences.getLong("LAST_UPDATED_DATE_HSF", model.lastHSFUpdatedDate.getTime());
        model.lastHSFUpdatedDate = new Date(lastHsfUpdated);
        long lastLccUpdated = preferences.getLong("LAST_UPDATED_DATE_LCC", model.lastLCCUpdateDate.getTime());
        model.lastLCCUpdateDate = new Date(lastLccUpdated);
        model.userDismissedNotificationTime = preferences.getLong("TIME_USER_DISMISS_NOTIFICATION", model.userDismissedNotificationTime);
        model.shouldForceLCCUpdate = preferences.getBoolean("SHOULD_FORCE_LCC_UPDATE", model.shouldForceLCCUpdate);

        model.helpDeskInfo = preferences.getString("HELPDESKINFO", model.helpDeskInfo);
        model.localizedHelpDeskInfo = preferences.getString("LOCALIZEDHELPDESKINFO", model.localizedHelpDeskInfo);

        model.autoConnectUserSelectable = preferences.getBoolean("AUTOCONNECT_USER_SELECTABLE", model.autoConnectUserSelectable);
        model.userPermittedDeviceMgmt = preferences.getBoolean("USER_PERMITTED_DEVICE_MGMT", model.userPermittedDeviceMgmt);

        model.allowProductQuery = preferences.getBoolean("ALLOW_PRODUCT_QUERY", model.allowProductQuery);
        // A stored value overrides the flag-derived default, so the feature flag matters only
        // until the first save writes this key.
        model.askAnonymousUsage = preferences.getBoolean("ASKANONYMOUSUSAGE", model.askAnonymousUsage);

        model.productInformation = preferences.getString("LCCPRODUCTINFORMATION", model.productInformation);
        model.productInformationTimestamp = preferences.getLong("LCCPRODUCTINFOTIMESTAMP", model.productInformationTimestamp);
        model.customerRegistered = preferences.getBoolean("CUSTOMERREGISTERED", model.customerRegistered);
        model.firstRemoteSetting = preferences.getBoolean("FIRSTREMOTESETTING", model.firstRemoteSetting);
        model.introScreenShown = preferences.getBoolean("INTROSCREENSHOWN", model.introScreenShown);
        model.manageWiFiLater = preferences.getBoolean("MANAGEWIFILATER", model.manageWiFiLater);
        return model;
    }

    static void save(Context context, AppSettingsModel model)
    {
        preferences = context.getSharedPreferences("AppSettingsFile", 0);
        SharedPreferences.Editor editor = preferences.edit();
        // Both dates must be non-null here, because getTime is called on each of them.
        editor.putLong("LAST_UPDATED_DATE_HSF", model.lastHSFUpdatedDate.getTime());
        editor.putLong("LAST_UPDATED_DATE_LCC", model.lastLCCUpdateDate.getTime());
        editor.putLong("TIME_USER_DISMISS_NOTIFICATION", model.userDismissedNotificationTime);
        editor.putBoolean("SHOULD_FORCE_LCC_UPDATE", model.shouldForceLCCUpdate);

        editor.putString("HELPDESKINFO", model.helpDeskInfo);
        editor.putString("LOCALIZEDHELPDESKINFO", model.localizedHelpDeskInfo);

        editor.putBoolean("AUTOCONNECT_USER_SELECTABLE", model.autoConnectUserSelectable);
        editor.putBoolean("USER_PERMITTED_DEVICE_MGMT", model.userPermittedDeviceMgmt);

        editor.putBoolean("ALLOW_PRODUCT_QUERY", model.allowProductQuery);
        editor.putBoolean("ASKANONYMOUSUSAGE", model.askAnonymousUsage);

        editor.putString("LCCPRODUCTINFORMATION", model.productInformation);
        editor.putLong("LCCPRODUCTINFOTIMESTAMP", model.productInformationTimestamp);
        editor.putBoolean("CUSTOMERREGISTERED", model.customerRegistered);
        editor.putBoolean("FIRSTREMOTESETTING", model.firstRemoteSetting);
        editor.putBoolean("INTROSCREENSHOWN", model.introScreenShown);
        editor.putBoolean("MANAGEWIFILATER", model.manageWiFiLater);

        // apply updates the in-memory preferences at once and writes to disk in the background,
        // without reporting a result.
        editor.apply();
    }
}
