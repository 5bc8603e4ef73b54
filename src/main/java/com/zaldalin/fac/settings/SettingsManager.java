/*
 * Holds the app settings model in a static field that every instance shares. Each construction
 * reloads the model from AppSettingsStore and replaces both the model and the consent manager.
 * Getters and setters work in memory, and most setters need a later save(context).
 * setIntroScreenShown, setManageWiFiLater and updateLastHsfUpdatedDate save on their own.
 * resetLegacySettings moves values from the old "UserSettingsFile" into default preferences, the
 * model and AR settings, then clears that file.
 */
package com.zaldalin.fac.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.zaldalin.fac.finder.augmentedreality.ARSettings;
import com.zaldalin.fac.settings.models.AppSettingsModel;
import com.zaldalin.fac.di.UiFactories;

import flavor.ConsentManager;

import java.util.Date;

public class SettingsManager
{
    /**
     * Static and set by the constructor; migrateUsageSettings dereferences it, so an instance must
     * be constructed first.
     */
    private static ConsentManager consentManager;
    /**
     * Holds builder defaults until the first construction. Each later construction replaces it,
     * dropping unsaved changes made through any instance.
     */
    private static AppSettingsModel model = new AppSettingsModel.Builder().build();

    public SettingsManager(Context context)
    {
        this(context, UiFactories.createFeatureFlags());
    }

    public SettingsManager(Context context, ConsentManager consentManager)
    {
        model = AppSettingsStore.load(context);
        SettingsManager.consentManager = consentManager;
    }

    private void migrateLegacySettings(Context context)
    {
        SharedPreferences.Editor newOne = PreferenceManager.getDefaultSharedPreferences(context).edit();
        SharedPreferences oldOne = context.getSharedPreferences("UserSettingsFile",
                Context.MODE_PRIVATE);

        if (oldOne.contains("MAPTYPES"))
        {
            // Old integers are written as strings, for example 2 becomes "2"; when the key is
            // absent the new value is left untouched.
            newOne.putString("pref_key_map_type", Integer.toString(oldOne.getInt("MAPTYPES", 0)));
        }
        if (oldOne.contains("UNITS"))
        {
            newOne.putString("pref_key_unit_type", Integer.toString(oldOne.getInt("UNITS", 0)));
        }
        if (oldOne.contains("LCCAUTOCONNECT"))
        {
            newOne.putBoolean("pref_key_auto_connect", oldOne.getBoolean("LCCAUTOCONNECT", false));
        }
        if (oldOne.contains("LCCCONNECTNOTIFICATION"))
        {
            newOne.putBoolean("pref_key_connect_notifications", oldOne.getBoolean("LCCCONNECTNOTIFICATION", false));
        }
        if (oldOne.contains("SENDANONYMOUSUSAGE"))
        {
            newOne.putBoolean("pref_key_send_information", oldOne.getBoolean("SENDANONYMOUSUSAGE", false));
        }
        if (oldOne.contains("LCCPUSHNOTIFICATION"))
        {
            newOne.putBoolean("pref_key_push_notifications", oldOne.getBoolean("LCCPUSHNOTIFICATION", false));
        }
        // Applied before the model is saved; both writes are asynchronous.
        newOne.apply();

        // Copy settings not stored in preference screen to the new model
        if (oldOne.contains("ASKANONYMOUSUSAGE"))
        {
            // These values overwrite what the constructor loaded from AppSettingsStore.
            model.askAnonymousUsage = oldOne.getBoolean("ASKANONYMOUSUSAGE", false);
        }
        if (oldOne.contains("LCCPRODUCTINFORMATION"))
        {
            model.productInformation = oldOne.getString("LCCPRODUCTINFORMATION", "");
        }
        if (oldOne.contains("LCCPRODUCTINFOTIMESTAMP"))
        {
            model.productInformationTimestamp = oldOne.getLong("LCCPRODUCTINFOTIMESTAMP", 0);
        }
        if (oldOne.contains("CUSTOMERREGISTERED"))
        {
            model.customerRegistered = oldOne.getBoolean("CUSTOMERREGISTERED", false);
        }
        if (oldOne.contains("FIRSTREMOTESETTING"))
        {
            model.firstRemoteSetting = oldOne.getBoolean("FIRSTREMOTESETTING", true);
        }

        // Persists the model, including the migrated values, to AppSettingsStore's file.
        save(context);

        if (oldOne.contains("ARShowRadar"))
        {
            ARSettings.setRadarShown(context, oldOne.getBoolean("ARShowRadar", true));
        }

        if (oldOne.contains("ARRange"))
        {
            ARSettings.setRange(context, oldOne.getInt("ARRange", 750));
        }
    }

    /**
     * Rewrites keys inside the old file itself, so that migrateLegacySettings can read them
     * afterwards.
     */
    private static void migrateUsageSettings(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("UserSettingsFile", 0);
        SharedPreferences.Editor edit = prefs.edit();


        if (prefs.contains("SENDANNONYMOUSUSAGE"))
        {
            // The contains check means the consent-based default is never used here; the
            // misspelled key's value is copied to the correct spelling.
            edit.putBoolean("SENDANONYMOUSUSAGE", prefs.getBoolean("SENDANNONYMOUSUSAGE", !consentManager.requiresUsageConsent()));
        }

        // The old file always gets SHOWCOVERAGEMARKER set to match the consent manager's coverage
        // flag.
        if (!consentManager.showsGradientCoverage())
        {
            edit.putBoolean("SHOWCOVERAGEMARKER", false);
        }
        else
        {
            edit.putBoolean("SHOWCOVERAGEMARKER", true);
        }

        edit.apply();

    }

    public void save(Context context) {
        // Writes every field of the shared model, not only the fields changed since the last save.
        AppSettingsStore.save(context, model);
    }

    public String getHelpDeskInfo() {
        return model.helpDeskInfo;
    }

    public Date getLastHsfUpdatedDate() {
        return model.lastHSFUpdatedDate;
    }

    public String getLocalizedHelpDeskInfo() {
        return model.localizedHelpDeskInfo;
    }
    public boolean isIntroScreenShown() {
        return model.introScreenShown;
    }

    public boolean isAskAnonymousUsage() {
        return model.askAnonymousUsage;
    }

    public boolean isCustomerRegistered() {
        return model.customerRegistered;
    }

    public boolean isFirstRemoteSetting() {
        return model.firstRemoteSetting;
    }

    /**
     * No flavour handles a profile conflict at start-up (BuildFlavor.handleContextEvent), so none
     * is ever left pending.
     */
    public boolean isProfileConflictHandled() {
        return true;
    }

    public boolean isShowGradientCoverage() {
        return model.showGradientCoverage;
    }

    public void setAllowProductQuery(boolean allowProductQuery) {
        model.allowProductQuery = allowProductQuery;
    }

    public void setAskAnonymousUsage(boolean askAnonymousUsage) {
        model.askAnonymousUsage = askAnonymousUsage;
    }

    public void setAutoConnectUserSelectable(boolean autoConnectUserSelectable) {
        model.autoConnectUserSelectable = autoConnectUserSelectable;
    }

    public void setCustomerRegistered(boolean customerRegistered) {
        model.customerRegistered = customerRegistered;
    }

    public void setFirstRemoteSetting(boolean firstRemoteSetting) {
        model.firstRemoteSetting = firstRemoteSetting;
    }

    public void setHelpDeskInfo(String helpDeskInfo) {
        // A null is stored as "", so readers of the help-desk text never get null from this
        // setter.
        if (helpDeskInfo == null) helpDeskInfo = "";
        model.helpDeskInfo = helpDeskInfo;
    }

    public void setIntroScreenShown(Context context, boolean introScreenShown) {
        model.introScreenShown = introScreenShown;
        save(context);
    }

    /**
     * Saves immediately, like setIntroScreenShown.
     */
    public void setManageWiFiLater(Context context, boolean manageWiFiLater) {
        model.manageWiFiLater = manageWiFiLater;
        save(context);
    }

    public void updateLastHsfUpdatedDate(Context context) {
        // Stamps the current time and saves at once. SettingsActivity calls this after a fully
        // successful data update.
        model.lastHSFUpdatedDate = new Date(System.currentTimeMillis());
        save(context);
    }

    public void setLocalizedHelpDeskInfo(String localizedHelpDeskInfo) {
        // A null is stored as "", as in setHelpDeskInfo.
        if (localizedHelpDeskInfo == null) localizedHelpDeskInfo = "";
        model.localizedHelpDeskInfo = localizedHelpDeskInfo;
    }


    public void setUserPermittedDeviceMgmt(boolean userPermittedDeviceMgmt) {
        model.userPermittedDeviceMgmt = userPermittedDeviceMgmt;
    }

    public void resetLegacySettings(Context context) {
        // Order matters: the usage migration writes SENDANONYMOUSUSAGE, which
        // migrateLegacySettings then reads. apply makes that value visible in memory right away.
        migrateUsageSettings(context);
        migrateLegacySettings(context);

        SharedPreferences oldOne = context.getSharedPreferences("UserSettingsFile",
                Context.MODE_PRIVATE);
        // Clearing the old file means that a later call finds no keys and migrates nothing.
        oldOne.edit().clear().apply();
    }
}
