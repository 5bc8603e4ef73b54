package com.velvitia.profilemanager;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.velvitia.profilemanager.models.Profile;

import java.util.ArrayList;

public class SdProfileUpdateResponse implements Parcelable {
    /**
     * Not set by any constructor here, so every response carries 500 unless a caller assigns it or
     * it arrives through a parcel.
     */
    public int requestType = 500;

    // result of the request
    public int profileMgrStatus;
    public ArrayList<SdProfileStatus> profileStatuses;


    public SdProfileUpdateResponse() {
        profileStatuses = new ArrayList<>();
        // 2000 is the success status checked by isSuccessful, so a default-built response reports
        // success.
        profileMgrStatus = 2000;
    }

    public SdProfileUpdateResponse(int profileMgrStatus) {
        profileStatuses = new ArrayList<>();
        this.profileMgrStatus = profileMgrStatus;
    }

    public SdProfileUpdateResponse(Parcel in) {
        requestType = in.readInt();
        profileMgrStatus = in.readInt();
        // A leading byte of 1 marks a present list and 0 a null one, so a null list survives the
        // round trip as null.
        if (in.readByte() == 0x01) {
            profileStatuses = new ArrayList<>();
            in.readList(profileStatuses, SdProfileStatus.class.getClassLoader());
        } else {
            // A null list here makes every query method and isEmpty throw, since they iterate
            // without a null check.
            profileStatuses = null;
        }
}

    /**
     * Throws if the list is null, which only happens after reading a parcel written with a null
     * list.
     */
    public void addProfileStatus(String id, String name, Profile.Type type, int lastUpdated, int action, int result){
        profileStatuses.add(new SdProfileStatus(id, name, type, lastUpdated, action, result));
    }

    /**
     * Indicates whether or not any of the profiles to be added are in conflict with existing profiles.
     */
    @Keep
    public boolean areProfilesInConflict() {
        for (SdProfileStatus status : profileStatuses) {
            // Only result 302 counts as a conflict, regardless of action.
            if (status.getActionResult() == 302) {
                return true;
            }
        }
        return false;
    }

    /**
     * Indicates whether or not any of the profiles are missing credential information.
     */
    @Keep
    public boolean areProfilesMissingCredentials() {
        for (SdProfileStatus status : profileStatuses) {
            // 303 and 304 are the two codes the single-kind checks below report separately.
            if (status.getActionResult() == 303 || status.getActionResult() == 304) {
                return true;
            }
        }
        return false;
    }

    /**
     * Indicates whether or not any of the profiles are missing user certificates.
     */
    @Keep
    public boolean areProfilesMissingUserCertificate() {
        for (SdProfileStatus status : profileStatuses) {
            if (status.getActionResult() == 304) {
                return true;
            }
        }
        return false;
    }

    /**
     * Indicates whether or not any of the profiles are missing username/password information.
     */
    @Keep
    public boolean areProfilesMissingUsernamePassword() {
        for (SdProfileStatus status : profileStatuses) {
            if (status.getActionResult() == 303) {
                return true;
            }
        }
        return false;
    }

    /**
     * Indicates whether or not any of the profiles have been modified.
     */
    @Keep
    public boolean areProfilesModified() {
        for (SdProfileStatus status : profileStatuses) {
            if (status.getActionResult() == 300) {
                return true;
            }
        }
        return false;
    }

    /**
     * Indicates whether or not any of the profiles were not able to be added.
     */
    @Keep
    public boolean areProfilesNotAdded() {
        for (SdProfileStatus status : profileStatuses) {
            // Action 200 is an add; 301 counts as a failure here, unlike in the add-or-update
            // checks that accept 301.
            if (status.getAction() == 200 &&
                status.getActionResult() != 300) {
                return true;
            }
        }
        return false;
    }

    /**
     * Indicates whether or not any of the profiles were not able to be added or updated.
     */
    @Keep
    public boolean areProfilesNotAddedOrUpdated() {
        for (SdProfileStatus status : profileStatuses) {
            // Actions 200, 201 and 203 are all treated as installs; results 300 and 301 both count
            // as success for them.
            if ((status.getAction() == 200 ||
                 status.getAction() == 201 ||
                 status.getAction() == 203) &&
                    status.getActionResult() != 300 &&
                    status.getActionResult() != 301) {
                return true;
            }
        }
        return false;
    }

    /**
     * Indicates whether or not any of the profiles were not able to be removed.
     */
    @Keep
    public boolean areProfilesNotRemoved() {
        for (SdProfileStatus status : profileStatuses) {
            // For action 202 only result 300 is success, so any other code means the profile is
            // still there.
            if (status.getAction() == 202 &&
                status.getActionResult() != 300) {
                return true;
            }
        }
        return false;
    }

    /**
     * Indicates whether or not any of the profiles are not supported.
     */
    @Keep
    public boolean areProfilesNotSupported() {
        for (SdProfileStatus status : profileStatuses) {
            if (status.getActionResult() == 306) {
                return true;
            }
        }
        return false;
    }

    /**
     * Indicates whether or not any of the profiles are missing keystore information.
     */
    @Keep
    public boolean areProfilesRequiringKeyStore() {
        for (SdProfileStatus status : profileStatuses) {
            if (status.getActionResult() == 305) {
                return true;
            }
        }
        return false;
    }

    /**
     * Generates an array of SdProfileStatus elements for those profile that failed to be added or updated on the device.
     *
     * @return The list of SdProfileStatus elements for those profiles that were not able to be added or updated.
     */
    @Keep
    public ArrayList<SdProfileStatus> getAddOrUpdateFailureStatuses() {
        ArrayList<SdProfileStatus> problemProfiles = new ArrayList<>();
        for (SdProfileStatus status : profileStatuses) {
            // Same test as areProfilesNotAddedOrUpdated; keep the two in step.
            if ((status.getAction() == 200 ||
                 status.getAction() == 201 ||
                 status.getAction() == 203) &&
                    status.getActionResult() != 300 &&
                    status.getActionResult() != 301) {
                problemProfiles.add(status);
            }
        }
        return problemProfiles;
    }

    /**
     * Generates an array of profile identifiers as a strings for those profile that were successfully added on the device.
     *
     * @return The list profile identifier strings for those profiles that were successfully added.
     */
    @Keep
    public ArrayList<String> getAddedProfilesById() {
        ArrayList<String> addedProfileIds = new ArrayList<>();
        for (SdProfileStatus status : profileStatuses) {
            if (status.getAction() == 200) {
                // Only 300 counts as added; a 301 on an add is excluded here and also from the
                // failure lists.
                if (status.getActionResult() == 300) {
                    addedProfileIds.add(status.getId());
                }
            }
        }
        return addedProfileIds;
    }


    /**
     * Generates an array of profile names for those profile that were successfully added on the device.
     *
     * @return The list of profile names for those profiles that were successfully added.
     */
    @Keep
    public ArrayList<String> getAddedProfilesByName() {
        ArrayList<String> addedProfileNames = new ArrayList<>();
        for (SdProfileStatus status : profileStatuses) {
            if (status.getAction() == 200) {
                if (status.getActionResult() == 300) {
                    addedProfileNames.add(status.getName());
                }
            }
        }
        return addedProfileNames;
    }

    /**
     * Generates an array of profile identifiers as strings for those profile that could not be added because they are in conflict with an existing profile.
     *
     * @return The list of profile identifier strings for those profiles that were not able to be added because they are in conflict with an existing
     * profiles.
     */
    @Keep
    public ArrayList<String> getConflictingProfilesById() {
        ArrayList<String> conflictingProfileIds = new ArrayList<>();
        for (SdProfileStatus status : profileStatuses) {
            if (status.getActionResult() == 302) {
                conflictingProfileIds.add(status.getId());
            }
        }
        return conflictingProfileIds;
    }

    /**
     * Generates an array of profile names for those profile that could not be added because they are in conflict with an existing profile.
     *
     * @return The list of profile names for those profiles that were not able to be added because they are in conflict with an existing
     * profile.
     */
    @Keep
    public ArrayList<String> getConflictingProfilesByName() {
        ArrayList<String> conflictingProfileNames = new ArrayList<>();
        for (SdProfileStatus status : profileStatuses) {
            if (status.getActionResult() == 302) {
                conflictingProfileNames.add(status.getName());
            }
        }
        return conflictingProfileNames;
    }

    /**
     * Generates an array of profile identifiers for those profiles that were not able to be added.
     *
     * @return The list of profile identifiers for those profiles that were not able to be added.
     */
    @Keep
    public ArrayList<String> getFailedToAddProfilesById() {
        ArrayList<String> failedProfileIds = new ArrayList<>();
        for (SdProfileStatus status : profileStatuses) {
            // Excludes 301 as well, so an add with 301 is neither added nor failed;
            // areProfilesNotAdded disagrees by treating it as failed.
            if (status.getAction() == 200 &&
                status.getActionResult() != 300 &&
                status.getActionResult() != 301) {
                failedProfileIds.add(status.getId());
            }
        }
        return failedProfileIds;
    }

    /**
     * Generates an array of identifying names for those profiles that were not able to be added.
     *
     * @return The list of identifying names for those profiles that were not able to be added.
     */
    @Keep
    public ArrayList<String> getFailedToAddProfilesByName() {
        ArrayList<String> failedProfileNames = new ArrayList<>();
        for (SdProfileStatus status : profileStatuses) {
            if (status.getAction() == 200 &&
                status.getActionResult() != 300 &&
                status.getActionResult() != 301) {
                failedProfileNames.add(status.getName());
            }
        }
        return failedProfileNames;
    }

    /**
     * Generates an array of profile statuses for those profiles that are installed on the device, including those whose removal failed.
     *
     * @return The list of profile statuses for those profiles that are installed.
     */
    @Keep
    public ArrayList<SdProfileStatus> getInstalledProfiles() {
        ArrayList<SdProfileStatus> installedProfiles = new ArrayList<>();
        for (SdProfileStatus status : profileStatuses) {
            // Statuses with any other action are dropped; for 202 a non-300 result means removal
            // failed, so the profile is counted as still installed.
            switch(status.getAction()){
                case 200:
                case 201:
                case 203:
                    if(status.getActionResult() == 300 ||
                            status.getActionResult() == 301) {
                        installedProfiles.add(status);
                    }
                    break;
                case 202:
                    if(status.getActionResult() != 300){
                        installedProfiles.add(status);
                    }
                    break;
            }
        }
        return installedProfiles;
    }

    /**
     * Generates an array of profile identifiers as strings for those profiles that are installed on the device, including those whose removal failed.
     *
     * @return The list of profile identifier strings for those profiles that are installed.
     */
    @Keep
    public ArrayList<String> getInstalledProfilesById() {
        ArrayList<String> installedProfileIds = new ArrayList<>();
        for (SdProfileStatus status : profileStatuses) {
            // Same selection as getInstalledProfiles; keep the three installed variants in step.
            switch(status.getAction()){
                case 200:
                case 201:
                case 203:
                    if(status.getActionResult() == 300 ||
                            status.getActionResult() == 301) {
                        installedProfileIds.add(status.getId());
                    }
                    break;
                case 202:
                    if(status.getActionResult() != 300){
                        installedProfileIds.add(status.getId());
                    }
                    break;
            }
        }
        return installedProfileIds;
    }


    /**
     * Generates an array of profile names for those profiles that are installed on the device, including those whose removal failed.
     *
     * @return The list of profile names for those profiles that are installed.
     */
    @Keep
    public ArrayList<String> getInstalledProfilesByName() {
        ArrayList<String> installedProfileNames = new ArrayList<>();
        for (SdProfileStatus status : profileStatuses) {
            // Same selection as getInstalledProfiles; keep the three installed variants in step.
            switch(status.getAction()){
                case 200:
                case 201:
                case 203:
                    if(status.getActionResult() == 300 ||
                            status.getActionResult() == 301) {
                        installedProfileNames.add(status.getName());
                    }
                    break;
                case 202:
                    if(status.getActionResult() != 300){
                        installedProfileNames.add(status.getName());
                    }
                    break;
            }
        }
        return installedProfileNames;
    }

    /**
     * Indicates the overall status of the request. A value of 2000 indicates success.
     *
     * @return The integer status associated with the request.
     */
    @Keep
    public int getProfileMgrStatus() {
        return this.profileMgrStatus;
    }

    /**
     * Generates an array of profile identifiers for those profiles that were not able to be removed. 
     *
     * @return The list profile identifier strings for those profiles that were not able to be removed.
     */
    @Keep
    public ArrayList<String> getProfileRemovalFailuresById() {
        ArrayList<String> failedProfileIds = new ArrayList<>();
        for (SdProfileStatus status : profileStatuses) {
            if (status.getAction() == 202 &&
                status.getActionResult() != 300) {
                failedProfileIds.add(status.getId());
            }
        }
        return failedProfileIds;
    }

    /**
     * Generates an array of identifying names for those profiles that were not able to be removed.
     *
     * @return The list of identifying names for those profiles that were not able to be removed.
     */
    @Keep
    public ArrayList<String> getProfileRemovalFailuresByName() {
        ArrayList<String> failedProfileNames = new ArrayList<>();
        for (SdProfileStatus status : profileStatuses) {
            if (status.getAction() == 202 &&
                status.getActionResult() != 300) {
                failedProfileNames.add(status.getName());
            }
        }
        return failedProfileNames;
    }

    /**
     * An array of profile status elements for each of the profiles that were added, changed, or removed.
     *
     * @return The array of profile status elements for each of the profiles that were against the device.
     */
    @Keep
    public ArrayList<SdProfileStatus> getProfileStatuses() {
        // Returns the live list, so callers adding or removing entries change this response.
        return this.profileStatuses;
    }

    /**
     * Generates an array of profile identifier strings for those profiles that could not be installed because they needed
     * username/password or certificate information attached to them.
     *
     * @return The list of identifying strings for those profiles that were not able to be installed because they needed
     * username/password or certificate information attached to them.
     */
    @Keep
    public ArrayList<String> getProfilesMissingCredentialsById() {
        ArrayList<String> profilesMissingCredentials = new ArrayList<>();
        for (SdProfileStatus status : profileStatuses) {
            if (status.getActionResult() == 303 ||
                status.getActionResult() == 304) {
                profilesMissingCredentials.add(status.getId());
            }
        }
        return profilesMissingCredentials;
    }

    /**
     * Generates an array of identifying names for those profiles that could not be installed because they needed
     * username/password or certificate information attached to them.
     *
     * @return The list of identifying names for those profiles that were not able to be installed because they needed
     * username/password or certificate information attached to them.
     */
    @Keep
    public ArrayList<String> getProfilesMissingCredentialsByName() {
        ArrayList<String> profilesMissingCredentials = new ArrayList<>();
        for (SdProfileStatus status : profileStatuses) {
            if (status.getActionResult() == 303 ||
                status.getActionResult() == 304) {
                profilesMissingCredentials.add(status.getName());
            }
        }
        return profilesMissingCredentials;
    }

    /**
     * Generates an array of profile identifier strings for those profiles that could not be installed because they needed the KeyStore functionality.
     *
     * @return The list of identifying strings for those profiles that were not able to be installed because they needed the KeyStore functionality.
     */

    @Keep
    public ArrayList<String> getProfilesRequiringKeystoreById() {
        ArrayList<String> profilesRequiringKeystore = new ArrayList<>();
        for (SdProfileStatus status : profileStatuses) {
            if (status.getActionResult() == 305) {
                profilesRequiringKeystore.add(status.getId());
            }
        }
        return profilesRequiringKeystore;
    }

    /**
     * Generates an array of profile name strings for those profiles that could not be installed because they needed the KeyStore functionality.
     *
     * @return The list of profile names for those profiles that were not able to be installed because they needed the KeyStore functionality.
     */

    @Keep
    public ArrayList<String> getProfilesRequiringKeystoreByName() {
        ArrayList<String> profilesRequiringKeystore = new ArrayList<>();
        for (SdProfileStatus status : profileStatuses) {
            if (status.getActionResult() == 305) {
                profilesRequiringKeystore.add(status.getName());
            }
        }
        return profilesRequiringKeystore;
    }

    /**
     * Generates an array of profile string identifiers for those profiles that were successfully removed from the device.
     *
     * @return The list profile identifier strings for those profiles that were successfully removed.
     */
    @Keep
    public ArrayList<String> getRemovedProfilesById() {
        ArrayList<String> removedProfileIds = new ArrayList<>();
        for (SdProfileStatus status : profileStatuses) {
            if (status.getAction() == 202) {
                if (status.getActionResult() == 300) {
                    removedProfileIds.add(status.getId());
                }
            }
        }
        return removedProfileIds;
    }

    /**
     * Generates an array of identifying profile names for those profiles that were successfully removed from the device.
     *
     * @return The list of identifying profile names for those profiles that were successfully removed.
     */
    @Keep
    public ArrayList<String> getRemovedProfilesByName() {
        ArrayList<String> removedProfileNames = new ArrayList<>();
        for (SdProfileStatus status : profileStatuses) {
            if (status.getAction() == 202) {
                if (status.getActionResult() == 300) {
                    removedProfileNames.add(status.getName());
                }
            }
        }
        return removedProfileNames;
    }

    /**
     * The type of request that was executed.
     *
     * @return The type of request that was executed.
     */
    @Keep
    public int getRequestType() {
        return this.requestType;
    }

    /**
     * Generates an array of profile identifiers as strings for those profile that could not be updated because they already exactly match
     * what is currently installed on the device.
     *
     * @return The list of profile identifier strings for those profiles that were not able to be updated because they've already been updated.
     */
    @Keep
    public ArrayList<String> getUnchangedProfilesById() {
        ArrayList<String> unchangedProfileIds = new ArrayList<>();
        for (SdProfileStatus status : profileStatuses) {
            if (status.getActionResult() == 301) {
                unchangedProfileIds.add(status.getId());
            }
        }
        return unchangedProfileIds;
    }

    /**
     * Generates an array of profile names for those profile that could not be updated because they already exactly match
     * what is currently installed on the device.
     *
     * @return The list of profile names for those profiles that were not able to be updated because they've already been updated.
     */
    @Keep
    public ArrayList<String> getUnchangedProfilesByName() {
        ArrayList<String> unchangedProfileNames = new ArrayList<>();
        for (SdProfileStatus status : profileStatuses) {
            if (status.getActionResult() == 301) {
                unchangedProfileNames.add(status.getName());
            }
        }
        return unchangedProfileNames;
    }

    /**
     * Generates an array of profile identifiers for the profiles that are unsupported by this version of the app.
     *
     * @return The list of profile identifiers for those profiles that are not supported by this version of the app.
     */
    @Keep
    public ArrayList<String> getUnsupportedProfilesById() {
        ArrayList<String> unsupportedProfilesIds = new ArrayList<>();
        for (SdProfileStatus status : profileStatuses) {
            if (status.getActionResult() == 306) {
                unsupportedProfilesIds.add(status.getId());
            }
        }
        return unsupportedProfilesIds;
    }

    /**
     * Generates an array of profile names for the profiles that are unsupported by this version of the app.
     *
     * @return The list of names for those profiles that are not supported by this version of the app.
     */
    @Keep
    public ArrayList<String> getUnsupportedProfilesByName() {
        ArrayList<String> unsupportedProfileNames = new ArrayList<>();
        for (SdProfileStatus status : profileStatuses) {
            if (status.getActionResult() == 306) {
                unsupportedProfileNames.add(status.getName());
            }
        }
        return unsupportedProfileNames;
    }

    /**
     * Generates an array of profile identifier strings for those profiles that were successfully updated on the device.
     *
     * @return The list profile identifier strings for those profiles that were successfully updated.
     */
    @Keep
    public ArrayList<String> getUpdatedProfilesById() {
        ArrayList<String> updatedProfileIds = new ArrayList<>();
        for (SdProfileStatus status : profileStatuses) {
            // Both 201 and 203 count as updates; 301 is reported by the unchanged lists instead.
            if (status.getAction() == 201 ||
                status.getAction() == 203) {
                if (status.getActionResult() == 300) {
                    updatedProfileIds.add(status.getId());
                }
            }
        }
        return updatedProfileIds;
    }


    /**
     * Generates an array of profile names for those profiles that were successfully updated on the device.
     *
     * @return The list of profile names for those profiles that were successfully updated.
     */
    @Keep
    public ArrayList<String> getUpdatedProfilesByName() {
        ArrayList<String> updatedProfileNames = new ArrayList<>();
        for (SdProfileStatus status : profileStatuses) {
            if (status.getAction() == 201 ||
                    status.getAction() == 203) {
                if (status.getActionResult() == 300) {
                    updatedProfileNames.add(status.getName());
                }
            }
        }
        return updatedProfileNames;
    }

    /**
     * Indicates whether or not the response has any profile statuses.
     *
     * @return True if this response has no profile statuses. False otherwise.
     */
    @Keep
    public boolean isEmpty() {
        return profileStatuses.isEmpty();
    }

    /**
     * Indicates whether or not the request was successful.
     *
     * @return True if the status of the request is 2000, false otherwise.
     */
    @Keep
    public boolean isSuccessful() {
        return this.profileMgrStatus == 2000;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requestType);
        dest.writeInt(profileMgrStatus);
        // Writes the presence byte the Parcel constructor expects before the list.
        if (profileStatuses == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(profileStatuses);
        }
    }

    public static final Parcelable.Creator<SdProfileUpdateResponse> CREATOR = new Parcelable.Creator<SdProfileUpdateResponse>() {
        @Override
        public SdProfileUpdateResponse createFromParcel(Parcel in) {
            return new SdProfileUpdateResponse(in);
        }

        @Override
        public SdProfileUpdateResponse[] newArray(int size) {
            return new SdProfileUpdateResponse[size];
        }
    };
}
