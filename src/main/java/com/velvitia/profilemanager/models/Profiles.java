/*
 * Holds a whole profile policy as one object that Gson fills from JSON and Android passes between
 * components as a Parcelable. Gson reads only the @Expose fields, under the keys named in
 * @SerializedName. The four integer timing settings and the three lists are public fields with
 * getters and setters. The Parcel constructor and writeToParcel must walk the fields in the same
 * order for a round trip to work. findCachedProfileInPolicy links a locally cached ProfileEntry
 * back to the matching profile in this policy.
 */
package com.velvitia.profilemanager.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velvitia.profilemanager.cache.ProfileEntry;

import java.util.ArrayList;
import java.util.List;

public class Profiles implements Parcelable {

    public int getBackgroundUpdateFrequency() {
        return backgroundUpdateFrequency;
    }

    public int getProfileErrorSuppressionMaxDuration() {
        return profileErrorSuppressionMaxDuration;
    }

    public int getProfileErrorSuppressionMultiplier() {
        return profileErrorSuppressionMultiplier;
    }

    public void setBackgroundUpdateFrequency(int backgroundUpdateFrequency) {
        this.backgroundUpdateFrequency = backgroundUpdateFrequency;
    }

    public void setProfileErrorSuppressionMaxDuration(int profileErrorSuppressionMaxDuration) {
        this.profileErrorSuppressionMaxDuration = profileErrorSuppressionMaxDuration;
    }

    public void setProfileErrorSuppressionMultiplier(int profileErrorSuppressionMultiplier) {
        this.profileErrorSuppressionMultiplier = profileErrorSuppressionMultiplier;
    }

    /**
     * Rebuilds each instance through the Parcel constructor; newArray only sizes an empty array.
     */
    public static final Creator<Profiles> CREATOR = new Creator<Profiles>() {
        @Override
        public Profiles createFromParcel(Parcel in) {
            return new Profiles(in);
        }

        @Override
        public Profiles[] newArray(int size) {
            return new Profiles[size];
        }
    };

    /**
     * The JSON keys differ from the field names, so renaming a field leaves the JSON format alone,
     * while changing a key changes which JSON value the field is read from and written to.
     */
    @Expose
    @SerializedName("suppressionTime")
    public int profileErrorSuppressionDuration;

    @Expose
    @SerializedName("backgroundFrequency")
    public int backgroundUpdateFrequency;

    @Expose
    @SerializedName("maxSuppressionTime")
    public int profileErrorSuppressionMaxDuration;

    @Expose
    @SerializedName("suppressionMultiplier")
    public int profileErrorSuppressionMultiplier;

    @Expose
    @SerializedName("suppressedPackageNames")
    public List<String> suppressedPackageNames;

    @Expose
    @SerializedName("simSuppression")
    public List<SuppressedMobileNetwork> suppressedMobileNetworks;

    @Expose
    @SerializedName("profile_data")
    public List<Profile> profiles;

    public Profiles() { }

    /**
     * Reads in exactly the order writeToParcel writes: frequency, suppression duration,
     * multiplier, max duration, then the three lists. Swapping two reads would silently put one
     * int into another field.
     */
    public Profiles(Parcel in) {
        this.backgroundUpdateFrequency = in.readInt();
        this.profileErrorSuppressionDuration = in.readInt();
        this.profileErrorSuppressionMultiplier = in.readInt();
        this.profileErrorSuppressionMaxDuration = in.readInt();

        // A flag byte of 1 means a list follows. readList needs an existing list to fill, and the
        // flag lets a null list come back as null rather than empty. For example, a null network
        // list is written as byte 0 and read back as null, while an empty list is written as 1
        // plus an empty list.
        byte tmp = in.readByte();

        if (tmp == 1) {
            suppressedMobileNetworks = new ArrayList();
            in.readList(suppressedMobileNetworks, SuppressedMobileNetwork.class.getClassLoader());
        } else {
            suppressedMobileNetworks = null;
        }

        byte tmp2 = in.readByte();

        if (tmp2 == 1) {
            suppressedPackageNames = new ArrayList();
            in.readList(suppressedPackageNames, String.class.getClassLoader());
        } else {
            suppressedPackageNames = null;
        }

        byte tmp3 = in.readByte();

        if (tmp3 == 1) {
            profiles = new ArrayList();
            in.readList(profiles, Profile.class.getClassLoader());
        } else {
            profiles = null;
        }
    }


    /**
     * Returns the first policy profile whose identifier has the same characters as the cached
     * entry's and whose type is == to it. It returns null when the policy has no profile list or
     * nothing matches. The cached entry and its identifier must be non-null, and contentEquals
     * throws on a policy profile whose identifier is null.
     */
    public Profile findCachedProfileInPolicy(ProfileEntry cachedEntry) {
        if(getProfiles() != null) {
            for(Profile policyProfile : getProfiles()) {
                if(cachedEntry.identifier.contentEquals(policyProfile.getIdentifier()) && cachedEntry.type == policyProfile.getType()) {
                    return policyProfile;
                }
            }
        }

        return null;
    }

    public int getProfileErrorSuppressionDuration() {
        return profileErrorSuppressionDuration;
    }

    public List<Profile> getProfiles() {
        return profiles;
    }

    public List<SuppressedMobileNetwork> getSuppressedMobileNetworks() {
        return suppressedMobileNetworks;
    }

    public List<String> getSuppressedPackageNames() {
        return suppressedPackageNames;
    }

    public void setProfileErrorSuppressionDuration(int profileErrorSuppressionDuration) {
        this.profileErrorSuppressionDuration = profileErrorSuppressionDuration;
    }

    public void setProfiles(List<Profile> profiles) {
        this.profiles = profiles;
    }

    public void setSuppressedMobileNetworks(List<SuppressedMobileNetwork> suppressedMobileNetworks) {
        this.suppressedMobileNetworks = suppressedMobileNetworks;
    }

    public void setSuppressedPackageNames(List<String> suppressedPackageNames) {
        this.suppressedPackageNames = suppressedPackageNames;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the contract with the Parcel constructor; a new field must be added at the
     * same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.backgroundUpdateFrequency);
        dest.writeInt(this.profileErrorSuppressionDuration);
        dest.writeInt(this.profileErrorSuppressionMultiplier);
        dest.writeInt(this.profileErrorSuppressionMaxDuration);

        // Byte 0 marks a null list; byte 1 is followed by the list itself, matching the flag
        // checks on read.
        if (suppressedMobileNetworks == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(suppressedMobileNetworks);
        }

        if (suppressedPackageNames == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(suppressedPackageNames);
        }

        if (profiles == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(profiles);
        }
    }
}
