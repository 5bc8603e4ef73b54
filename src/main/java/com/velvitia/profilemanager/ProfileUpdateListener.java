package com.velvitia.profilemanager;

import androidx.annotation.Keep;

/**
 * Callback interface for {@link SdProfileManager#updateAllProfiles(ProfileUpdateListener)},
 * and {@link SdProfileManager#removeAllProfiles(ProfileUpdateListener)} methods.
 */
@Keep
public interface ProfileUpdateListener {

    /**
     * Called with the response to a profile update request.
     *
     * @param response Update response.
     */
    @Keep void onProfileUpdateResponse(SdProfileUpdateResponse response);

}
