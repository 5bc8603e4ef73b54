/*
 * Turns a JSON entitlements document into Entitlement objects using the injected JsonConverter.
 * Each entry's service string goes through EntitlementType.fromString and its entitled number
 * through EntitlementState.fromId.
 */
package com.zaldalin.fac.entitlement;

import com.zaldalin.fac.json.JsonConverter;
import com.zaldalin.fac.entitlement.endpoint.JsonEntitlement;
import com.zaldalin.fac.entitlement.endpoint.JsonEntitlements;

import java.util.ArrayList;
import java.util.List;

public class EntitlementJsonParser {
    private static final String TAG = "EntitlementJsonParser";

    private final JsonConverter mJsonHelper;

    public EntitlementJsonParser(final JsonConverter jsonHelper) {
        mJsonHelper = jsonHelper;
    }

    private EntitlementState parseEntitlementState(int state) {
        return EntitlementState.fromId(state);
    }

    private EntitlementType parseEntitlementType(String type) {
        return EntitlementType.fromString(type);
    }

    /**
     * Every parsed entitlement is marked Added, whatever it was before. An unrecognised service or
     * entitled id makes the enum lookup throw IllegalArgumentException, so the whole parse fails
     * instead of skipping that entry.
     */
    public List<Entitlement> parse(String json) {
        List<Entitlement> list = new ArrayList<>();
        JsonEntitlements entitlements = mJsonHelper.fromJson(json, JsonEntitlements.class);
        for (JsonEntitlement current : entitlements.getEntitlements()) {
            Entitlement.Builder builder = Entitlement.newBuilder();
            builder.type(parseEntitlementType(current.getService()));
            builder.entitlementState(parseEntitlementState(current.getEntitled()));
            builder.detail(current.getDetails());
            builder.startTime(current.getStartTime());
            builder.lastModified(current.getLastModified());
            builder.updateState(EntitlementUpdateState.Added);
            list.add(builder.build());
        }
        return list;
    }
}
