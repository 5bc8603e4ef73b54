/*
 * Fetches entitlements over HTTP and turns the response body into Entitlement objects with the
 * app's EntitlementJsonParser.
 */
package com.zaldalin.fac.entitlement.endpoint;

import com.zaldalin.fac.providers.AppDataStore;
import com.zaldalin.fac.entitlement.Entitlement;
import com.zaldalin.fac.entitlement.EntitlementJsonParser;
import com.zaldalin.fac.utils.http.HttpClient;
import com.zaldalin.fac.utils.http.HttpResponse;

import timber.log.Timber;

import java.io.IOException;
import java.util.List;

public class EntitlementHttpGet
{
    private final HttpClient mClient;
    private final EntitlementJsonParser mEntitlementJsonParser;

    public EntitlementHttpGet()
    {
        this(new HttpClient(), AppDataStore.getEntitlementJsonParser());
    }

    public EntitlementHttpGet(HttpClient client, EntitlementJsonParser parser)
    {
        mClient = client;
        mEntitlementJsonParser = parser;
    }

    /**
     * Gives the same result as getEntitlements, typed as Object.
     */
    public Object get(String url)
    {
        return getEntitlements(url);
    }

    /**
     * If the request or the parse throws IOException, it logs the message at debug level and
     * returns null; exceptions of other types propagate to the caller.
     */
    public List<Entitlement> getEntitlements(String url)
    {
        try
        {
            HttpResponse response = mClient.execute(url);
            List<Entitlement> entitlements = mEntitlementJsonParser.parse(response.getBody());
            return entitlements;
        }
        catch(IOException exception)
        {
            Timber.d(exception.getLocalizedMessage());
        }
        return null;
    }
}
