/*
 * Enumerates the username, password and url detail fields.
 */
package com.zaldalin.fac.entitlement;

public enum EntitlementDetail {
    username,
    password,
    url
}
