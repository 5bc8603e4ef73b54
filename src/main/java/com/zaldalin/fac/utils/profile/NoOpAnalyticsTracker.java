/*
 * Implements every AnalyticsTracker method with an empty body. A subclass can override only the
 * events it needs and the rest are ignored, and an instance can be passed wherever a tracker is
 * required but nothing should be recorded.
 */
package com.zaldalin.fac.utils.profile;

import com.velvitia.profilemanager.SdProfileUpdateResponse;

/**
 * A method added to AnalyticsTracker must also be added here, or this class stops compiling; its
 * subclasses then inherit the empty version without change.
 */
public class NoOpAnalyticsTracker implements AnalyticsTracker
{
    /**
     * Each lifecycle callback returns at once, so callers may invoke them in any order and any
     * number of times.
     */
    @Override
    public void onStarted() {}
    @Override
    public void onComplete() {}
    @Override
    public void onCancelled() {}
    /**
     * Progress values are not read, so no range is checked and negative or very large longs are
     * accepted.
     */
    @Override
    public void onProgress(long progress, boolean indeterminate) {}
    @Override
    public void onReset() {}
    @Override
    public void onEmpty() {}
    /**
     * The response is never read, so passing null here causes no error.
     */
    @Override
    public void onProfileUpdated(SdProfileUpdateResponse response) {}
    @Override
    public void onRefresh() {}
    @Override
    public void onAbort() {}

    /**
     * No String parameter in this class is dereferenced, so null, empty or repeated messages cause
     * no exception.
     */
    @Override
    public void onLoginResult(boolean success, String message) {}
    @Override
    public void onMessage(String message){}
    @Override
    public void onWarning(String message){}
    @Override
    public void onAlert(String alert){}
    @Override
    public void onStatus(String status){}
    @Override
    public void onItemAdded(String identifier, long size){}
    @Override
    public void onSized(String identifier, long size){}
    @Override
    public void onSkipped(String identifier){}
    @Override
    public void onPrompt(String prompt){}
    @Override
    public void onLabel(String label){}
    @Override
    public void onTitle(String title){}
    @Override
    public void onHint(String hint){}
    @Override
    public void onDetail(String detail){}
    @Override
    public void onNotice(String notice){}
    @Override
    public void onNamed(String id, String name){}
    @Override
    public void onDatasetUpdated(String datasetId) {}
    @Override
    public void onUpdateFailed(String reason) {}
    /**
     * Here the parameter is named visible while the interface calls it enabled; only the parameter
     * types decide the override, so the names need not match.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {}
    @Override
    public void onEnabledChanged(boolean enabled) {}
    @Override
    public void onStateChanged(boolean enabled) {}
    @Override
    public void onRetry(String reason){}
    @Override
    public void onFinished() {}
    @Override
    public void onConnectionChanged(boolean connected) {}
    /**
     * The track events also record nothing, so a subclass that overrides only trackScreen still
     * gets empty handling for every other track method.
     */
    @Override
    public void trackScreen(String screenName) {}
    @Override
    public void trackAppUpdated() {}
    @Override
    public void trackDataUpdate(boolean accepted) {}
    @Override
    public void trackSignIn(boolean success) {}
    @Override
    public void trackProfileRefresh() {}
    /**
     * Counts and durations here are not validated, so zero or negative values pass silently.
     */
    @Override
    public void trackAreaSearch(String searchText, int resultCount) {}
    @Override
    public void trackNearMe() {}
    @Override
    public void trackPlaceSuggestions(String query, int suggestionCount) {}
    @Override
    public void trackSearchTime(long durationMillis, boolean connected) {}
    @Override
    public void trackSearch(String searchText) {}
    @Override
    public void trackFilterSelected(String filterName) {}
    @Override
    public void trackFilteredResults() {}
    @Override
    public void trackOverflowMenuShown() {}
    @Override
    public void trackHotspot(String hotspotName) {}
    @Override
    public void trackDetails(String hotspotName) {}
    @Override
    public void trackStreetView(String hotspotName) {}
    @Override
    public void trackCall(String hotspotName) {}
    /**
     * A subclass overriding only this method can observe favourite additions and removals while
     * every other event stays empty.
     */
    @Override
    public void trackFavourite(boolean added, String hotspotName) {}
    @Override
    public void trackLogsSubmitted() {}
}
