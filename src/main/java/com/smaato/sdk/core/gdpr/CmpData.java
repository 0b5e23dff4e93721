package com.smaato.sdk.core.gdpr;

import androidx.annotation.NonNull;

import java.util.EnumSet;

/**
 * This class represents the IAB GDPR data that is stored in SharedPreferences.
 */
public final class CmpData {

    private final boolean cmpPresent;
    private final SubjectToGdpr subjectToGdpr;
    private final String consentString;
    private final String vendorsString;
    private final String purposesString;

    CmpData(boolean cmpPresent, SubjectToGdpr subjectToGdpr, String consentString, String vendorsString, String purposesString) {
        this.subjectToGdpr = subjectToGdpr;
        this.consentString = consentString;
        this.vendorsString = vendorsString;
        this.purposesString = purposesString;
        this.cmpPresent = cmpPresent;
    }

    /**
     * @return A boolean indicating whether an IAB Consent Management Provider (CMP) is present.
     */
    public final boolean isCmpPresent() {
        return this.cmpPresent;
    }

    /**
     * @return Whether the user is subject to GDPR, as a {@link SubjectToGdpr} value.
     */
    @NonNull
    public final SubjectToGdpr getSubjectToGdpr() {
        return this.subjectToGdpr;
    }

    /**
     * @return The IAB consent string.
     */
    @NonNull
    public final String getConsentString() {
        return this.consentString;
    }

    /**
     * @return A string with each character representing the consent for a vendor. Format: ASCII 48 == 0 or NO consent, ASCII 49 == 1 (YES consent).
     */
    @NonNull
    public final String getVendorsString() {
        return this.vendorsString;
    }

    /**
     * @return A string with each character representing the consent for a purpose. Format: ASCII 48 == 0 or NO consent, ASCII 49 == 1 (YES consent)
     */
    @NonNull
    public final String getPurposesString() {
        return this.purposesString;
    }

    /**
     * `CmpData` builder static inner class.
     */
    static final class Builder {
        /**
         * Holds the fields marked as explicitly assigned and starts empty. A field left at its
         * default value still counts as unset.
         */
        final EnumSet<CmpData.Builder.Field> setFields = EnumSet.noneOf(CmpData.Builder.Field.class);
        boolean cmpPresent;
        SubjectToGdpr subjectToGdpr;
        String consentString;
        String vendorsString;
        String purposesString;

    /**
     * Enum representing fields in `CmpData.Builder`.
     */
    enum Field {
            CMP_PRESENT("cmpPresent"),
            SUBJECT_TO_GDPR("subjectToGdpr"),
            CONSENT_STRING("consentString"),
            PURPOSES_STRING("purposesString"),
            VENDORS_STRING("vendorsString");

            /**
             * toString returns this label, so the builder's error message lists camelCase names
             * such as "cmpPresent, consentString".
             */
            private String label;

            Field(String label) {
                this.label = label;
            }

            @Override
            public final String toString() {
                return this.label;
            }
        }
    }
}
