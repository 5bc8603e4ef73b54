/*
 * Shared string keys and small enums for the settings screen. The PREF_CATEGORY and PREF_KEY
 * values are the keys SettingsFragment passes to findPreference and to SharedPreferences lookups,
 * so each must equal the key used in the preferences resource for that lookup to find anything.
 * Renaming a value here without changing the resource makes findPreference return null, and the
 * fragment then skips that preference silently.
 */
package com.zaldalin.fac.settings.models;

public class PreferenceConstants
{
    public static final String USER_SETTINGS_FILE_NAME = "UserSettingsFile";
    /**
     * Category keys name preference groups; SettingsFragment casts the results for these keys to
     * PreferenceCategory.
     */
    public static final String PREF_CATEGORY_DATA = "pref_category_data";
    public static final String PREF_CATEGORY_CONNECT = "pref_category_connect";
    public static final String PREF_CATEGORY_FIND = "pref_category_find";
    public static final String PREF_CATEGORY_ACCOUNT = "pref_category_account";
    public static final String PREF_CATEGORY_ACCOUNT_NOTIFICATIONS = "pref_category_account_notifications";
    public static final String PREF_CATEGORY_LOGGING = "pref_category_logging";
    public static final String PREF_CATEGORY_ENTITLEMENT = "pref_category_entitlements";

    public static final String PREF_KEY_COMCAST_SIGN_IN = "pref_key_comcast_sign_in";
    public static final String PREF_KEY_MANAGE_DEVICES = "pref_key_manage_devices";
    public static final String PREF_KEY_CONNECT_NOTIFICATIONS = "pref_key_connect_notifications";

    public static final String PREF_KEY_ENTITLEMENTS = "pref_key_entitlement_update";
    public static final String PREFERENCE_REGISTERED_USERNAME = "registered_username";
    public static final String PREF_KEY_AUTO_CONNECT = "pref_key_auto_connect";
    public static final String PREF_KEY_PRODUCT_INFO = "pref_key_product_info";
    public static final String PREF_KEY_COMCAST_NOTIFICATIONS = "pref_key_comcast_notifications";
    public static final String PREF_KEY_INSTALL_OFFLINE_DATA = "pref_key_install_offline_data";

    /**
     * The map and unit values stored under these keys are read back as strings holding an array
     * index, defaulting to "0".
     */
    public static final String PREF_KEY_UPDATE_OFFLINE_DATA = "pref_key_update_offline_data";
    public static final String PREF_KEY_UPDATE_NETWORK_DATA = "pref_key_update_network_data";
    public static final String PREF_KEY_REMOVE_PROFILES = "pref_key_profiles_remove";
    public static final String PREF_KEY_UPDATE_PROFILES = "pref_key_profiles_update";
    public static final String PREF_KEY_CLEAR_SEARCH_HISTORY = "pref_key_clear_search_history";
    public static final String PREF_KEY_SHAW_REGISTRATION = "pref_key_shaw_registration";
    public static final String PREF_KEY_UNIT_TYPE = "pref_key_unit_type";
    public static final String PREF_KEY_MAP_TYPE = "pref_key_map_type";
    public static final String PREF_KEY_PUSH_INBOX = "pref_key_push_inbox";
    public static final String PREF_KEY_PUSH_NOTIFICATIONS = "pref_key_push_notifications";
    public static final String PREF_KEY_SUBMIT_LOGS = "pref_key_submit_logs";
    public static final String PREF_KEY_ENHANCED_LOGGING = "pref_key_enhanced_logging";
    public static final String PREF_KEY_SEND_INFORMATION = "pref_key_send_information";
    public static final String PREFERENCE_KEY_STARTUP_PERMISSION_VERSION = "permission_version";
    /**
     * Shared integer value for a setting that has no value yet.
     */
    public static final int SETTING_UNDEFINED = -1;

    public enum Units {IMPERIAL, METRIC}
    public enum MapTypes {MAP, SATELLITE, HYBRID}
}
