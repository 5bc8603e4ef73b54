package com.velvitia.profilemanager;

import android.content.SharedPreferences;

import com.zaldalin.fac.di.SettingsHolder;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

/**
 *
 * This class is used to cache the latest profile update response.
 *
 * NOTE:
 * Responses are compared based on their json serialisations rather than using .equal, as the SdProfileStatus class
 * does not override the .equal method, so reference checks would fail where they should pass.
 *
 */
public class ProfileUpdateCache {

    private static ProfileUpdateCache instance;

    private final SharedPreferences preferences;

    private boolean pendingChange = false;
    private SdProfileUpdateResponse response;

    private ProfileUpdateCache(){
        this(SettingsHolder.getSharedPreferences());
    }

    private ProfileUpdateCache(final SharedPreferences preferences) {
        this.preferences = preferences;
        // Stored as Gson JSON; unparseable JSON is cleared so the next start does not fail again.
        String json = preferences.getString("profile_update_response", null);
        if (json == null) {
            this.response = null;
        } else {
            try {
                this.response = new Gson().fromJson(json, SdProfileUpdateResponse.class);
            } catch (JsonSyntaxException e) {
                clearStoredResponse();
                this.response = null;
            }
        }
    }

    public static ProfileUpdateCache getInstance() {
        if (instance == null) {
            synchronized (ProfileUpdateCache.class) {
                if (instance == null) {
                    instance = new ProfileUpdateCache();
                }
            }
        }
        return instance;
    }

    public ArrayList<SdProfileStatus> filterErrorStatuses(final ArrayList<SdProfileStatus> updateStatuses) {
        final ArrayList<SdProfileStatus> errorStatuses = new ArrayList<>();
        for (SdProfileStatus s: updateStatuses) {
            // Anything but 300 or 301 is an error, whatever the action.
            if (!(s.getActionResult() == 300 ||
                    s.getActionResult() == 301)) {
                errorStatuses.add(s);
            }
        }
        return errorStatuses;
    }

    /**
     * Returns the status of the stored response, or 2000 if there is none
     */
    public int getProfileMgrStatus(){
        return (this.response != null) ? this.response.getProfileMgrStatus() : 2000;
    }

    /**
     * Returns the stored ProfileUpdateResponse, or null
     */
    public SdProfileUpdateResponse getResponse(){
        return this.response;
    }

    /**
     * Indicates whether the stored response carries a significant change that has not been processed yet
     */
    public boolean hasPendingChange() {
        // The flag lives only in memory, so it is false after a restart even if a stored response
        // exists.
        return this.response != null && this.pendingChange;
    }

    public boolean needsUserAttention() {
        // 2008, conflicts or keystore needs count; missing credentials and unsupported profiles do
        // not.
        return (response != null ) &&
                (response.getProfileMgrStatus() == 2008 ||
                response.areProfilesInConflict() || response.areProfilesRequiringKeyStore());
    }

    /**
     * Indicates whether the stored response reports profiles in conflict with the device's own
     */
    public boolean hasConflicts() {
        return response != null && response.areProfilesInConflict();
    }

    /**
     * Indicates whether the stored response reports any profile that failed
     */
    public boolean hasErrors() {
        return response != null && !filterErrorStatuses(response.getProfileStatuses()).isEmpty();
    }

    /**
     * Clears the response, in memory and in shared preferences
     */
    public void clearResponse() {
        this.response = null;
        this.pendingChange = false;
        clearStoredResponse();
    }

    /**
     * Clears the value in shared preferences
     */
    public void clearStoredResponse(){
        preferences.edit().putString("profile_update_response", null).apply();
    }


    /**
     * Use when the latest profile-update has been successfully processed
     */
    public void clearPendingChange(){
        this.pendingChange = false;
    }

    /**
     * Updates the stored response, setting the pending-change flag as appropriate, iff the new value differs from the current one
     */
    public void updateResponse(final SdProfileUpdateResponse newResponse) {
        String newJson = new Gson().toJson(newResponse, SdProfileUpdateResponse.class);
        // A null current response serialises to Gson's null form, so any first response counts as
        // different.
        String currentJson = new Gson().toJson(this.response, SdProfileUpdateResponse.class);

        if (!StringUtils.equalsNullSafe(newJson, currentJson)) {
            // Computed against the old response before it is replaced; an equal response leaves a
            // pending flag untouched.
            this.pendingChange = isSignificantChange(newResponse, this.response);
            this.response = newResponse;
            preferences.edit().putString("profile_update_response", newJson).apply();
        }
    }

    /**
     * Returns True if the changes between the 2 response objects would warrant a user notification
     */
    private boolean isSignificantChange(final SdProfileUpdateResponse newResponse, final SdProfileUpdateResponse previousResponse) {

        // a status of 2008 or 2009 is significant unless the previous response had the same status
        if ((newResponse.getProfileMgrStatus() == 2008 ||
                newResponse.getProfileMgrStatus() == 2009) &&
                (previousResponse == null || newResponse.getProfileMgrStatus() != previousResponse.getProfileMgrStatus()) ) {
            return true;
        }

        if (newResponse.areProfilesNotAddedOrUpdated() || newResponse.areProfilesNotRemoved()) {
            if (previousResponse == null) {
                return true;
            }
            // only the error statuses of the new response are compared against the previous response
            ArrayList<SdProfileStatus> newStatuses = filterErrorStatuses(newResponse.getProfileStatuses());
            // Old statuses are not filtered, so an error matched by id to a previous success still
            // differs by result and is significant.
            ArrayList<SdProfileStatus> oldStatuses = previousResponse.getProfileStatuses();
            for (SdProfileStatus s: newStatuses) {
               // Match is by id only; the first old status with that id wins.
               SdProfileStatus olds = findMatchingStatus(oldStatuses, s);
                if (olds == null) {
                    return true;
                }
                if (s.getActionResult() != olds.getActionResult()) {
                    return true;
                }
            }
        }



        return false;
    }

    private SdProfileStatus findMatchingStatus(final ArrayList<SdProfileStatus> statuses, final SdProfileStatus status) {
        for (SdProfileStatus s: statuses) {
            // Throws if either id is null.
            if (s.getId().contentEquals(status.getId()))
                return s;
        }
        return null;
    }
}
