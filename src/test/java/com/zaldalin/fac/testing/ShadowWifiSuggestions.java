package com.zaldalin.fac.testing;

import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's Wi-Fi network suggestions (a test-side shadow standing in for the platform's
 * suggestion store, which Robolectric's ShadowWifiManager keeps only as the last list added):
 * adding keeps earlier suggestions and replaces an equal one, removing an empty list removes all
 * of the app's suggestions, removing unknown ones reports ERROR_REMOVE_INVALID.
 */
@Implements(WifiManager.class)
public class ShadowWifiSuggestions extends ShadowWifiManager {

    /**
     * Kept per shadow, so each WifiManager has its own suggestions.
     */
    private final List<WifiNetworkSuggestion> suggestions = new ArrayList<>();

    @Implementation
    protected int addNetworkSuggestions(List<WifiNetworkSuggestion> added) {
        // Equal suggestions are removed first, so an added one replaces an equal earlier one and
        // moves to the end. Duplicates within added are all kept.
        suggestions.removeAll(added);
        suggestions.addAll(added);
        return WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS;
    }

    @Implementation
    protected int removeNetworkSuggestions(List<WifiNetworkSuggestion> removed) {
        if (removed.isEmpty()) {
            suggestions.clear();
        } else if (!suggestions.containsAll(removed)) {
            return WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_REMOVE_INVALID;
        } else {
            suggestions.removeAll(removed);
        }
        return WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS;
    }

    @Implementation
    protected List<WifiNetworkSuggestion> getNetworkSuggestions() {
        // A copy, so callers cannot change the store.
        return new ArrayList<>(suggestions);
    }
}
