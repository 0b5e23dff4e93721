package com.welvelix.license.model;

/**
 * Where a license came from; code is what the stored license JSON keeps.
 */
public enum LicenseSourceType {
    NONE(0),
    PLAY_PRO_IAB(1),
    PLAY_PRO_KEY(2),
    THINK_STORE(3),;

    public int code;

    LicenseSourceType(int code) {
        this.code = code;
    }

    public static LicenseSourceType fromCode(int code) {
        switch (code) {
            case 0:
                return NONE;
            case 1:
                return PLAY_PRO_IAB;
            case 2:
                return PLAY_PRO_KEY;
            case 3:
                return THINK_STORE;
            default:
                throw new IllegalArgumentException("Unexpected LicenseSourceType value, value: " + code);
        }
    }
}
