/*
 * Checked exception for license errors; errorCode stays -1 unless the message-and-code constructor
 * sets it.
 */
package com.welvelix.license.exception;

public final class LicenseException extends Exception {

    private static final long serialVersionUID = 475022994858770424L;

    private int errorCode = -1;

    public LicenseException(Exception exception) {
        super(exception);
    }

    public LicenseException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
