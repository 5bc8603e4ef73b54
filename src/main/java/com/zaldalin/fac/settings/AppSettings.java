/*
 * Keeps the connect part's flags and its stored product JSON in the shared preferences that
 * SettingsHolder returns, and cancels the connect notification through the system notification
 * manager. Each getter supplies its own default when its key was never written. The setters save
 * with apply, so a read right after sees the new value while the disk write happens later.
 */
package com.zaldalin.fac.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldalin.fac.di.SettingsHolder;
import com.zaldalin.fac.di.SystemServices;

/**
 * The settings of the connect part, on top of the app settings; kept in the app's shared preferences.
 */
public class AppSettings extends SettingsManager {
    /** Id of the connect notification that the notification-clear receiver removes. */
    public static final int CONNECT_NOTIFICATION_ID = 888;

    /**
     * These are the keys in the shared preferences file. If a key is renamed, values saved under
     * the old name are no longer read, and the getters fall back to their defaults.
     */
    private static final String KEY_WISPR_CHECK = "connect_wispr_check_enabled";
    private static final String KEY_UPGRADE_DISMISSED = "connect_upgrade_dismissed";
    private static final String KEY_OPEN_SIDE_MENU = "connect_open_side_menu";
    private static final String KEY_AUTHORISATION_PROMPT = "connect_show_authorisation_prompt";
    private static final String KEY_PRODUCT_DATA = "connect_product_data_json";

    public AppSettings(Context context) {
        super(context);
    }

    /**
     * The preferences are looked up on each call, not taken from the constructor's context.
     */
    private SharedPreferences prefs() {
        return SettingsHolder.getSharedPreferences();
    }

    public void clearNotification(Context context) {
        SystemServices.getNotificationManager().cancel(CONNECT_NOTIFICATION_ID);
    }

    public boolean isWisprCheckEnabled() {
        return prefs().getBoolean(KEY_WISPR_CHECK, true);
    }

    public void setUpgradeDismissed(Context context, boolean dismissed) {
        prefs().edit().putBoolean(KEY_UPGRADE_DISMISSED, dismissed).apply();
    }

    public boolean shouldOpenSideMenu() {
        return prefs().getBoolean(KEY_OPEN_SIDE_MENU, false);
    }

    public boolean shouldShowAuthorisationPrompt() {
        return prefs().getBoolean(KEY_AUTHORISATION_PROMPT, true);
    }

    /**
     * Returns null until a JSON string has been saved.
     */
    public String getProductDataJson() {
        return prefs().getString(KEY_PRODUCT_DATA, null);
    }

    /**
     * Passing null removes the key, so the getter returns null again.
     */
    public void setProductDataJson(String json) {
        prefs().edit().putString(KEY_PRODUCT_DATA, json).apply();
    }
}
