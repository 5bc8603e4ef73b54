/*
 * Checked exception that carries an ErrorCode beside its message, so callers can branch on the
 * kind of failure without parsing text. The database code here raises it with codes such as
 * META_DATABASE_INSTALL_ERROR and DATASET_ATTACH_ERROR.
 */
package app.core;

public class DatabaseException extends Exception {

    /**
     * Reordering the constants changes their ordinal values. The trailing comma after the last
     * constant is legal Java.
     */
    public enum                 ErrorCode {

                                    NO_INTERNAL_ERROR,
                                    DATASET_ATTACH_ERROR,
                                    DATABASE_ACCESS_ERROR,
                                    META_DATABASE_ACCESS_ERROR,
                                    META_DATABASE_INSTALL_ERROR,
                                    META_DATABASE_NOT_FOUND,
                                    META_DATABASE_UPDATE_ERROR,
                                    SITES_ACCESSOR_READ_ERROR,
                                    META_ACCESSOR_READ_ERROR,
                                    JSON_RETURNED_SUCCESS_FALSE,
                                    INVALID_RESPONSE_FROM_SERVER,
                                    NO_RESPONSE_FROM_SERVER,
                                    URL_DATA_FETCH_ERROR,
                                    SERVER_RETURNED_ERROR,
                                    INTERNET_CONNECTION_UNAVALIABLE,
                                    DELTA_UPDATE_INSTALLATION_ERROR,
                                    DATASET_INSTALLATION_ERROR,
                                    TOO_MANY_RESULTS_INTERNAL,
                                    OFFLINE_DATASETS_NOT_INSTALLED_INTERNAL,
                                    GEOCODING_SERVICE_FAILED, DATASET_LUT_NULL,
                                } // ErrorCode enum

    private final ErrorCode     errorCode;

    /**
     * Only the message reaches the superclass. No cause is chained, so the original exception's
     * stack trace is not kept.
     */
    public DatabaseException(ErrorCode error, String message) {

        super(message);
        this.errorCode = error;
    }

    public ErrorCode            getErrorCode() { return errorCode; }
}
