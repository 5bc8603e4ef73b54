package com.velvitia.profilemanager;

import android.content.SharedPreferences;

import androidx.annotation.Keep;

import com.velvitia.profilemanager.net.NetworkHelper;

import java.io.Serializable;

/**
 * Container for policy parameters.
 */
public class SdPolicyParameters implements Serializable {

    public int backgroundUpdateFrequency;
    public int suppressionTime;
    public int suppressionMultiplier;
    public int maxSuppressionTime;

    public SdPolicyParameters() {
        this(NetworkHelper.getPreferences());
    }

    /**
     * Defaults are set first so a null prefs leaves them in place; times are in seconds, 86400
     * being one day and 604800 seven days.
     */
    public SdPolicyParameters(SharedPreferences prefs) {
        /* set defaults */
        backgroundUpdateFrequency = 0;
        suppressionTime = 86400;
        suppressionMultiplier = 1;
        maxSuppressionTime = 604800;

        /* load data from shared prefs */
        loadFromPreferences(prefs);
    }

    /**
     * Each read uses the same default as the constructor, so a missing key keeps the default
     * value.
     */
    public final void loadFromPreferences(SharedPreferences prefs) {
        if (prefs != null) {
            backgroundUpdateFrequency = prefs.getInt("bgd_update_freq", 0);
            suppressionTime = prefs.getInt("suppression_duration", 86400);
            suppressionMultiplier = prefs.getInt("suppression_multiplier", 1);
            maxSuppressionTime = prefs.getInt("max_suppression_duration", 604800);
        }
    }

    /**
     * Background update interval.
     *
     * @return Interval.
     */
    @Keep
    public int getBackgroundUpdateFrequency() {
        return backgroundUpdateFrequency;
    }

    /**
     * Max suppression timeout for update failures.
     *
     * @return Interval.
     */
    @Keep
    public int getMaxSuppressionTime() {
        return maxSuppressionTime;
    }

    /**
     * The suppression interval of the update request is multiplied by this value if the update fails.
     *
     * @return Multiplication factor.
     */
    @Keep
    public int getSuppressionMultiplier() {
        return suppressionMultiplier;
    }

    /**
     * The initial suppression interval after an update request fails.
     *
     * @return Interval.
     */
    @Keep
    public int getSuppressionTime() {
        return suppressionTime;
    }
}
