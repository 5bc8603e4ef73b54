/*
 * Declares the callbacks a tracker receives: lifecycle and progress notices, text messages,
 * per-item sizes and names, dataset, state and connection changes, and then the track events for
 * screens, searches and hotspot actions. No method has a default body, so a direct implementer
 * must supply all of them; NoOpAnalyticsTracker supplies empty ones.
 */
package com.zaldalin.fac.utils.profile;

import com.velvitia.profilemanager.SdProfileUpdateResponse;

/**
 * The app's analytics tracker: events for screens, searches, profile updates and messages.
 * Implementers must supply every method;
 * extend NoOpAnalyticsTracker to override only some.
 */
public interface AnalyticsTracker
{
    void onStarted();
    void onComplete();
    void onCancelled();
    void onProgress(long progress, boolean indeterminate);
    void onReset();
    void onEmpty();
    /**
     * The only member that takes a profile manager library type, which is why this interface
     * imports SdProfileUpdateResponse.
     */
    void onProfileUpdated(SdProfileUpdateResponse response);
    void onRefresh();
    void onAbort();
    void onLoginResult(boolean success, String message);
    void onMessage(String message);
    void onWarning(String message);
    void onAlert(String alert);
    void onStatus(String status);
    void onItemAdded(String identifier, long size);
    void onSized(String identifier, long size);
    void onSkipped(String identifier);
    void onPrompt(String prompt);
    void onLabel(String label);
    void onTitle(String title);
    void onHint(String hint);
    void onDetail(String detail);
    void onNotice(String notice);
    void onNamed(String id, String name);
    void onDatasetUpdated(String datasetId);
    void onUpdateFailed(String reason);
    /**
     * These three boolean callbacks share one shape and differ only by name, so an implementer
     * must tell them apart by which method was called.
     */
    void onVisibilityChanged(boolean enabled);
    void onEnabledChanged(boolean enabled);
    void onStateChanged(boolean enabled);
    void onRetry(String reason);
    void onFinished();
    void onConnectionChanged(boolean connected);

    // Analytics events
    void trackScreen(String screenName);
    void trackAppUpdated();
    void trackDataUpdate(boolean accepted);
    void trackSignIn(boolean success);
    void trackProfileRefresh();
    void trackAreaSearch(String searchText, int resultCount);
    void trackNearMe();
    void trackPlaceSuggestions(String query, int suggestionCount);
    /**
     * The only event that carries a long duration next to a connectivity flag; the other counted
     * events take int counts.
     */
    void trackSearchTime(long durationMillis, boolean connected);
    void trackSearch(String searchText);
    void trackFilterSelected(String filterName);
    void trackFilteredResults();
    void trackOverflowMenuShown();
    void trackHotspot(String hotspotName);
    void trackDetails(String hotspotName);
    void trackStreetView(String hotspotName);
    void trackCall(String hotspotName);
    /**
     * A single method covers both adding and removing a favourite, told apart by the added flag.
     */
    void trackFavourite(boolean added, String hotspotName);
    void trackLogsSubmitted();

}
