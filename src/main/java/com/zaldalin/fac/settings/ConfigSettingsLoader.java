/*
 * Downloads configurable settings from the server on an AsyncTask background thread, parses the
 * JSON body into ConfigSettings and copies the first entry into the SettingsManager and the
 * default shared preferences. Each fetchSettings call starts a new task, which writes the loader's
 * httpResponse and configSettings fields as it runs. Some flags are copied only on the first
 * remote load or when the server sets forceSettings. Help-desk data is refreshed on every
 * successful load.
 */
package com.zaldalin.fac.settings;

import timber.log.Timber;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.zaldalin.fac.settings.models.ConfigSetting;
import com.zaldalin.fac.settings.models.ConfigSettings;
import com.zaldalin.fac.utils.device.DeviceInfo;
import com.zaldalin.fac.utils.network.HttpHelper;
import com.zaldalin.fac.utils.network.HttpResponse;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.zaldalin.fac.api.ApiEndpoint;
import com.zaldalin.fac.api.ServerUrls;
import com.zaldalin.fac.di.Factories;
import com.zaldalin.fac.di.SettingsHolder;

import java.util.List;
import java.util.Properties;

/**
 * This class will load additional parameters to store in the settings for this application
 */
public class ConfigSettingsLoader {

    /**
     * Receives every applied value; save(context) persists it once the first entry has been
     * copied.
     */
    private final SettingsManager settingsStore;
    private final Context context;
    private ConfigSettings configSettings = null;
    private HttpResponse httpResponse = null;

    /**
     * Falls back to the application-wide SettingsManager from SettingsHolder.
     */
    public ConfigSettingsLoader(Context context) {
        this(context, SettingsHolder.getSettings());
    }

    public ConfigSettingsLoader(Context context, SettingsManager sm) {
        this.context = context;
        this.settingsStore = sm;
    }

    /**
     * A new task is created on each call because an AsyncTask instance can be executed only once;
     * the work finishes later, off the calling thread.
     */
    public void fetchSettings() {

        FetchSettingsTask task = new FetchSettingsTask();
        task.execute();
    }

    private class FetchSettingsTask extends AsyncTask<Void, Void, Boolean> {
        Boolean result;
        String responseBody;

        @Override
        protected Boolean doInBackground(Void... params) {
            String finalUrl = ServerUrls.buildUrl(ApiEndpoint.configurableSettings);
            String code = null;
            if (StringUtils.isNotBlank(code)) {
                result = false;
                httpResponse = null;
                return result;
            }

            // Request properties sent with the GET; LOCALE carries the device language.
            Properties props = new Properties();
            if (code != null) props.put("AUTH_CODE", code);
            props.put("LOCALE", DeviceInfo.getDeviceLanguage());

            try {
                // Any exception thrown by the request is caught and handled the same way as having
                // no response.
                httpResponse = HttpHelper.getWithTimeout(finalUrl, props, 10000);
            }
            catch (Exception e) {
                Timber.e("Empty httpResponse");
                httpResponse = null;
            }
            // A response that carries an exception or reports a timeout counts as failure; only a
            // clean response is parsed.
            if (httpResponse != null) {
                if (httpResponse.getException() != null) {
                    Timber.e("httpResponse exception");
                    result = false;
                } else if (httpResponse.isTimeout()) {
                    Timber.e("httpResponse Timeout");
                    result = false;
                } else {
                    try {
                        responseBody = httpResponse.getBody();
                        // Parse or conversion errors fall into the catch below and produce false.
                        configSettings = (ConfigSettings) Factories.createJsonConverter().fromJson(responseBody, ConfigSettings.class);
                        if (configSettings != null) {
                            List<ConfigSetting> settings = configSettings.configSettings;
                            SharedPreferences preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(ConfigSettingsLoader.this.context);
                            // An empty list still yields true but changes nothing; only index 0 is
                            // read and later entries are ignored.
                            if (!settings.isEmpty()) {
                                // These flags are overwritten only on the first remote load or
                                // when the entry sets forceSettings. Clearing the first-load
                                // marker here makes later loads skip this block unless they are
                                // forced.
                                if (ConfigSettingsLoader.this.settingsStore.isFirstRemoteSetting() || settings.get(0).forceSettings){
                                    ConfigSettingsLoader.this.settingsStore.setFirstRemoteSetting(false);
                                    // Auto-connect goes into the default preferences under
                                    // pref_key_auto_connect, not into the SettingsManager.
                                    preferences.edit().putBoolean("pref_key_auto_connect", settings.get(0).autoConnectStatus).apply();
                                    ConfigSettingsLoader.this.settingsStore.setUserPermittedDeviceMgmt(settings.get(0).deviceManagementEnabled);
                                    ConfigSettingsLoader.this.settingsStore.setAutoConnectUserSelectable(settings.get(0).autoConnectUserSelection);
                                    ConfigSettingsLoader.this.settingsStore.setAllowProductQuery(settings.get(0).allowProductQuery);
                                }
                                // Both plain and localized help-desk info are replaced on every
                                // load whose list is non-empty.
                                ConfigSettingsLoader.this.settingsStore.setHelpDeskInfo(settings.get(0).helpDeskInfo);
                                ConfigSettingsLoader.this.settingsStore.setLocalizedHelpDeskInfo(settings.get(0).localizedHelpdeskInfo);
                                ConfigSettingsLoader.this.settingsStore.save(context);
                            }
                            result = true;
                        } else {
                            result = false;
                        }
                    } catch (Exception e) {
                        Timber.e("JSON Parsing error");
                        result = false;
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            String string = String.valueOf(result);
        }
    }
}
