/*
 * Holds app-wide settings (server URL, API key, build type, client id and app name) as public
 * mutable fields on one lazily created shared instance. Nothing here assigns them, so callers fill
 * them after getInstance().
 */
package com.velvitia.profilemanager.net;

import com.velvitia.profilemanager.SdProfileManager;

public class AppConfig {

    public String serverUrl;

    public String apiKey;

    public SdProfileManager.BuildType buildType;

    public String clientId;

    public String appName;

    public static AppConfig instance;

    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

}
