/*
 * Gson wrapper reading the CONFIGSETTINGS JSON array into ConfigSetting entries.
 */
package com.zaldalin.fac.settings.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigSettings
{
    @SerializedName("CONFIGSETTINGS")
    public List<ConfigSetting> configSettings;
}
