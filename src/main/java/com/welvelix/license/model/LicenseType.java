/*
 * Numeric codes for the four license kinds plus Unknown (-1); fromCode reverses them and throws on
 * anything outside -1 to 3.
 */
package com.welvelix.license.model;

/**
 * The type of the licenses.
 */
public enum LicenseType {
    Unknown(-1),
    Free(0),
    ProLifetime(1),
    ProSubs(2),
    Trial(3),;

    public int code;

    LicenseType(int code) {
        this.code = code;
    }

    public static LicenseType fromCode(int code) {
        switch (code) {
            case -1:
                return Unknown;
            case 0:
                return Free;
            case 1:
                return ProLifetime;
            case 2:
                return ProSubs;
            case 3:
                return Trial;
            default:
                throw new IllegalArgumentException("Unexpected LicenseType value, value: " + code);
        }
    }

    /**
     * Only ProLifetime and ProSubs count; Trial, Free, Unknown and null all give false, matching
     * the isPro results of the LicenseState classes.
     */
    public static boolean isPro(LicenseType licenseType) {
        return licenseType == LicenseType.ProLifetime || licenseType == LicenseType.ProSubs;
    }
}
