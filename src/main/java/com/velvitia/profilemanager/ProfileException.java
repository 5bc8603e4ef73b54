package com.velvitia.profilemanager;

/**
 * Checked exception that carries a numeric status code in addition to its message.
 */
public class ProfileException extends Exception {

    /**
     * The underlying status or error code
     */
    public final int errorCode;

    /**
     * Object used when handling internal-specific exceptions. It accepts an error code corresponding to the problem.
     *
     * @param detailMessage The status message associated with the exception
     * @param causingCode   The underlying status or error code
     */
    public ProfileException(String detailMessage, int causingCode) {
        // The code is kept in a public final field so callers can map it to a result without
        // parsing the message.
        super(detailMessage);
        this.errorCode = causingCode;
    }
}
