/*
 * Gson model for one configuration entry; helpdeskInfo and productInfoValid map onto differently
 * named fields, the rest use their own names.
 */
package com.zaldalin.fac.settings.models;

import com.google.gson.annotations.SerializedName;

public class ConfigSetting
{
    @SerializedName("helpdeskInfo")
    public String helpDeskInfo;
    public String localizedHelpdeskInfo;
    public boolean autoConnectStatus;
    public boolean deviceManagementEnabled;
    public boolean autoConnectUserSelection;
    public boolean forceSettings;

    @SerializedName("productInfoValid")
    public boolean allowProductQuery;
}
