/*
 * License status with an integer code each; fromCode maps 1 to OK and 2 to PENDING and throws
 * IllegalArgumentException for any other value, such as 0.
 */
package com.welvelix.license.model;

public enum LicenseStatus {
    OK(1),
    PENDING(2),;

    public int code;

    LicenseStatus(int code) {
        this.code = code;
    }

    public static LicenseStatus fromCode(int code) {
        switch (code) {
            case 1:
                return LicenseStatus.OK;
            case 2:
                return LicenseStatus.PENDING;
            default:
                throw new IllegalArgumentException("Unexpected LicenseStatus value, value: " + code);
        }
    }
}
