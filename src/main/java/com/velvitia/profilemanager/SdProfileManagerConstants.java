/*
 * Groups the integer codes that the profile manager exchanges with callers into source-retained
 * annotation types, plus string keys and names shared by the SDK and its notification receiver.
 * Each group uses its own number range: 200s for actions, 300s for action results, 400s for
 * credential results, 500s for request types and 2000s for manager status. A value therefore
 * identifies its group.
 */
package com.velvitia.profilemanager;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Contains constant definitions used by the profile manager SDK.
 */
public class SdProfileManagerConstants {

    /**
     * Profile actions.
     */
    @Keep
    @Retention(RetentionPolicy.SOURCE)
    public @interface ProfileAction {
        /**
         * Fields in an annotation type are implicitly public static final, and SOURCE retention
         * drops the annotation after compiling, so callers hold these values as plain ints.
         */
        int ACTION_ADD_PROFILE = 200;
        int ACTION_UPDATE_PROFILE = 201;
        int ACTION_REMOVE_PROFILE = 202;
        int ACTION_REPLACE_PROFILE = 203;
    }

    /**
     * Profile update action results.
     */
    @Keep
    @Retention(RetentionPolicy.SOURCE)
    public @interface ProfileActionResult {
        @Keep int PROFILE_ACTION_SUCCESS = 300;
        @Keep int PROFILE_ACTION_UNCHANGED = 301;
        @Keep int PROFILE_ACTION_ERROR_CONFLICT = 302;
        @Keep int PROFILE_ACTION_ERROR_MISSING_USERNAME_PASSWORD = 303;
        @Keep int PROFILE_ACTION_ERROR_MISSING_USER_CERTIFICATE = 304;
        @Keep int PROFILE_ACTION_ERROR_KEYSTORE_LOCKED = 305;
        @Keep int PROFILE_ACTION_ERROR_TYPE_NOT_SUPPORTED = 306;
        @Keep int PROFILE_ACTION_ERROR_PASSPOINT_NOT_SUPPORTED = 307;
        @Keep int PROFILE_ACTION_ERROR_INVALID_CONFIGURATION = 308;
        @Keep int PROFILE_ACTION_ERROR_INVALID_ENTERPRISE_METHOD = 309;
        @Keep int PROFILE_ACTION_ERROR_INVALID_USER_CERTIFICATE = 310;
        @Keep int PROFILE_ACTION_ERROR_INVALID_SERVER_CERTIFICATE = 311;
        @Keep int PROFILE_ACTION_ERROR_NOT_FOUND = 312;
    }

    /**
     * Default base URL.
     */
    @Keep
    public static final String DEFAULT_BASE_URL = "https://cdn.profiles.example";

    /**
     * Profile Manager notification receiver name.
     */
    @Keep
    public static final String PROFILE_NOTIFICATION_RECEIVER = "com.velvitia.profilemanager.SdProfileMgrNotificationReceiver";

    /**
     * Profile update response key.
     */
    @Keep
    public static final String PROFILE_UPDATE_RESPONSE = "profile_update_response";

    /**
     * Profile update status bundle.
     */
    @Keep
    public static final String PROFILE_UPDATE_STATUS = "profile_update_status";

    /**
     * Background profile update complete event.
     */
    @Keep
    public static final String BACKGROUND_PROFILE_UPDATE_COMPLETE = "background_profile_update_complete";

    /**
     * User credential update results.
     */
    @Keep
    @Retention(RetentionPolicy.SOURCE)
    public @interface CredentialStorageResult {
        /**
         * storeUserCredentials reports 404 when initialize has not succeeded, and 402 when the
         * SHA-256 hash of the new values equals the stored hash. It reports 401 after writing the
         * values, and 403 when hashing or encryption fails.
         */
        int CREDENTIALS_UPDATED = 401;
        int CREDENTIALS_UNCHANGED = 402;
        int CREDENTIALS_UPDATE_ERROR = 403;
        int ERROR_SDK_NOT_INITIALIZED = 404;
    }

    /**
     * Profile manager status codes.
     */
    @Keep
    @Retention(RetentionPolicy.SOURCE)
    public @interface ProfileMgrStatus {
        int STATUS_OK = 2000;
        /**
         * removeAllProfiles answers with 2001 before initialize succeeds. The receiver treats 2008
         * as Wi-Fi control disabled and 2009 as profile installation disabled.
         */
        int STATUS_SDK_NOT_INITIALIZED = 2001;
        int STATUS_MISSING_API_KEY = 2002;
        int STATUS_INVALID_API_KEY = 2003;
        int STATUS_NO_MATCHING_POLICY = 2004;
        int STATUS_INTERNET_CONNECTION_UNAVAILABLE = 2005;
        int STATUS_CONNECTION_FAILURE = 2006;
        int STATUS_POLICY_CONTENT_FAILURE = 2007;
        int STATUS_WIFI_CONTROL_DISABLED = 2008;
        int STATUS_DISABLED_BY_POLICY = 2009;
        int STATUS_PRE_O_WIFI_DISABLED = 2010;
        int STATUS_INVALID_POLICY_URL = 2011;
        int STATUS_UNKNOWN_ERROR = 2012;
    }

    /**
     * The type of update requested.
     */
    @Keep
    @Retention(RetentionPolicy.SOURCE)
    public @interface ProfileUpdateType {
        /**
         * The receiver shows feedback only for responses tagged 500; removeAllProfiles tags its
         * responses 501.
         */
        int REQUEST_UPDATE_PROFILES = 500;
        int REQUEST_REMOVE_ALL_PROFILES = 501;
    }

}
