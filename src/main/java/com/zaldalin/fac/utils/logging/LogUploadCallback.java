/*
 * Offers two callbacks: one taking a failure reason and one taking an untyped response object.
 */
package com.zaldalin.fac.utils.logging;

/**
 * Result of LogManager.uploadLogs.
 */
public interface LogUploadCallback {

    void onFailure(String reason);

    void onSuccess(Object response);
}
