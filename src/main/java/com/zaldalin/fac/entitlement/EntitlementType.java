/*
 * Entitlement service types. fromString accepts only the exact lowercase names, so "WISPR", an
 * unknown name or null throws IllegalArgumentException.
 */
package com.zaldalin.fac.entitlement;

public enum EntitlementType {
    WISPR,
    EAP,
    VPN;

    public static EntitlementType fromString(String type) {
        if ("wispr".equals(type)) {
            return WISPR;
        }
        if ("vpn".equals(type)) {
            return VPN;
        }
        if ("eap".equals(type)) {
            return EAP;
        }
        throw new IllegalArgumentException("The type " + type + " isn't supported, but the API returned it");
    }
}
