package com.zaldalin.fac.entitlement.endpoint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * {"entitlements":[
 * {"entitled":1,"startTime":100,"service":"WISPr","lastModified":100,"details":{"url":"url.here"}},
 * {"entitled":1,"startTime":100,"service":"WISPr","lastModified":100,"details":{"url":"url.here"}}
 * ]}
 */
public class JsonEntitlements
{
    /**
     * @SerializedName is from the Gson library to map the incoming JSON "entitlements" array into Objects.
     * @Expose is also from Gson. This allows Gson to pick up this node when converting JSON to a list of objects.
     */
    @SerializedName(value = "entitlements")
    @Expose
    private List<JsonEntitlement> mJsonEntitlements = new ArrayList<>();

    public List<JsonEntitlement> getEntitlements()
    {
        return mJsonEntitlements;
    }

    public void setEntitlements(List<JsonEntitlement> entitlements)
    {
        // Replaces the list; Gson may also leave it null when the JSON has "entitlements":null.
        mJsonEntitlements = entitlements;
    }
}
