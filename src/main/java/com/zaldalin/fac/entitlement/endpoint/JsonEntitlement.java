/*
 * Gson model for one element of the "entitlements" array, e.g.
 * {"entitled":1,"startTime":100,"service":"WISPr","lastModified":100,"details":{"url":...}}, with
 * a getter and a setter for each field.
 */
package com.zaldalin.fac.entitlement.endpoint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class JsonEntitlement
{
    /**
     * Boxed Integer fields stay null when their key is absent instead of defaulting to 0.
     */
    @SerializedName(value = "entitled")
    @Expose
    private Integer entitled;

    @SerializedName(value = "startTime")
    @Expose
    private Integer startTime;

    @SerializedName(value = "service")
    @Expose
    private String service;

    @SerializedName(value = "lastModified")
    @Expose
    private Integer lastModified;

    @SerializedName(value = "details")
    @Expose
    private JsonDetails mJsonDetails;

    public JsonDetails getDetails()
    {
        return mJsonDetails;
    }

    public Integer getEntitled()
    {
        return entitled;
    }

    public Integer getLastModified()
    {
        return lastModified;
    }

    public String getService()
    {
        return service;
    }

    public Integer getStartTime()
    {
        return startTime;
    }

    public void setDetails(JsonDetails details)
    {
        this.mJsonDetails = details;
    }

    public void setEntitled(Integer entitled)
    {
        this.entitled = entitled;
    }

    public void setLastModified(Integer lastModified)
    {
        this.lastModified = lastModified;
    }

    public void setService(String service)
    {
        this.service = service;
    }

    public void setStartTime(Integer startTime)
    {
        this.startTime = startTime;
    }
}
