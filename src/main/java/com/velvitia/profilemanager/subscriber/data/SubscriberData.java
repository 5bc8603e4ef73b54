package com.velvitia.profilemanager.subscriber.data;

/**
 * Subscriber data parsed from a Subscriber Data API response: the credentials to store in the
 * profile manager, or why there are none and whether the user must be signed out.
 */
public class SubscriberData {

    /**
     * Every field keeps its Java default (false, 0 or null) unless the parser sets it, so callers
     * must handle nulls.
     */
    public boolean hasCredentials;
    public boolean signOutRequired;
    public String errorMessage;
    public String logMessage;
    public int backgroundFrequency;
    public String userName;
    public String password;
    public String sessionId;
    public String serviceId;
    public String refreshToken;

    public boolean hasCredentials() {
        return hasCredentials;
    }

    public boolean isSignOutRequired() {
        return signOutRequired;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getLogMessage() {
        return logMessage;
    }

    /**
     * 0 when the response gave no frequency.
     */
    public int getBackgroundFrequency() {
        return backgroundFrequency;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
