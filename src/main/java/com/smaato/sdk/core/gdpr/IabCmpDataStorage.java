/*
 * Reads IAB consent values from a SharedPreferences instance and packs them into an immutable
 * CmpData. getCmpData calls the individual getters in turn, filling a CmpData.Builder and marking
 * each field as set. It then checks that every builder field was marked and that the object fields
 * are non-null before constructing the result. Absent keys fall back to defaults: false for CMP
 * presence, empty strings for the three strings and CMP_GDPR_UNKNOWN for the GDPR flag.
 */
package com.smaato.sdk.core.gdpr;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Joiner;
import com.smaato.sdk.core.util.Objects;

import java.util.EnumSet;

/**
 * Utility class that knows internally how to query SharedPreferences to get GDPR-related data. See class
 * {@link CmpData} for a description of the data to be stored in SharedPreferences
 *
 * @see CmpData
 */
public final class IabCmpDataStorage {

    private final SharedPreferences preferences;

    public IabCmpDataStorage(final SharedPreferences defaultSharedPreferences) {
        // Every getter reads through this reference, so the check fails at construction instead of
        // on the first read.
        this.preferences = Objects.requireNonNull(defaultSharedPreferences, "defaultSharedPreferences must not be null for IabCmpDataStorage::new");
    }

    @NonNull
    public final CmpData getCmpData() {
        CmpData.Builder builder = new CmpData.Builder();
        // Each value is stored and its Field is marked right after; a value stored without its
        // matching add would trip the unset-field check below.
        builder.cmpPresent = this.isCmpPresent();
        builder.setFields.add(CmpData.Builder.Field.CMP_PRESENT);
        builder.subjectToGdpr = this.getSubjectToGdpr();
        builder.setFields.add(CmpData.Builder.Field.SUBJECT_TO_GDPR);
        builder.consentString = this.getConsentString();
        builder.setFields.add(CmpData.Builder.Field.CONSENT_STRING);
        builder.vendorsString = this.getVendorsString();
        builder.setFields.add(CmpData.Builder.Field.VENDORS_STRING);
        builder.purposesString = this.getPurposesString();
        builder.setFields.add(CmpData.Builder.Field.PURPOSES_STRING);

        // Starts from every Field and removes those marked; with all five added above the
        // remainder is empty and no exception is thrown.
        final EnumSet<CmpData.Builder.Field> unsetFields = EnumSet.allOf(CmpData.Builder.Field.class);
        unsetFields.removeAll(builder.setFields);

        if (unsetFields.size() > 0) {
            throw new IllegalStateException(Joiner.join(", ", unsetFields) + " field(s) must be set explicitly for CmpData.Builder::build");
        }
        // These checks enforce the @NonNull getters of CmpData; the getters below return non-null
        // defaults for absent keys.
        Objects.requireNonNull(builder.subjectToGdpr, "subjectToGdpr can not be null for CmpData.Builder::build");
        Objects.requireNonNull(builder.consentString, "consentString can not be null for CmpData.Builder::build");
        Objects.requireNonNull(builder.vendorsString, "vendorsString can not be null for CmpData.Builder::build");
        Objects.requireNonNull(builder.purposesString, "purposesString can not be null for CmpData.Builder::build");
        return new CmpData(builder.cmpPresent,
                builder.subjectToGdpr,
                builder.consentString,
                builder.vendorsString,
                builder.purposesString
        );
    }

    @NonNull
    public final SubjectToGdpr getSubjectToGdpr() {
        // Null is the default, so an absent key gives null, which equals no id and falls through
        // to CMP_GDPR_UNKNOWN; an unrecognised stored string does the same.
        String gdprString = preferences.getString("IABConsent_SubjectToGDPR", null);

        for (SubjectToGdpr subjectToGdpr : SubjectToGdpr.values()) {
            if (subjectToGdpr.id.equals(gdprString)) {
                return subjectToGdpr;
            }
        }
        return SubjectToGdpr.CMP_GDPR_UNKNOWN;
    }

    @NonNull
    public final String getConsentString() {
        return this.preferences.getString("IABConsent_ConsentString", "");
    }

    public final boolean isCmpPresent() {
        // Absent key reads as false; a value stored under a non-boolean type makes
        // SharedPreferences throw ClassCastException.
        return this.preferences.getBoolean("IABConsent_CMPPresent", false);
    }

    @NonNull
    public final String getVendorsString() {
        // An empty default here is not treated as malformed by SomaGdprUtils, but it grants no
        // vendor bit.
        return this.preferences.getString("IABConsent_ParsedVendorConsents", "");
    }

    @NonNull
    public final String getPurposesString() {
        return this.preferences.getString("IABConsent_ParsedPurposeConsents", "");
    }
}
