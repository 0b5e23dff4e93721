/*
 * Turns CmpData into SomaGdprData by deciding, for each PiiParam value, whether that kind of
 * personal data may be used. CMP_GDPR_DISABLED grants every parameter. CMP_GDPR_ENABLED needs a
 * consent string other than empty or "0". Any other SubjectToGdpr grants unless the consent string
 * is "0", or is "1" for GPS. Under CMP_GDPR_ENABLED, a consent string other than "1" defers to the
 * parsed vendors and purposes strings. These must hold only 0/1 digits, have the checked vendor
 * bit set and have every purpose of the parameter set.
 */
package com.smaato.sdk.core.gdpr;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.collections.Lists;

import java.util.EnumMap;
import java.util.Map;

/**
 * Utility class that knows how to create a `SomaGdprData` object from `CmpData`. See class {@link CmpData},
 * {@link SubjectToGdpr} and {@link SomaGdprData} on implementation details
 *
 * @see CmpData, SubjectToGdpr, SomaGdprData
 */
public final class SomaGdprUtils {

    @NonNull
    public final SomaGdprData createSomaGdprData(@NonNull final CmpData cmpData) {
        Objects.requireNonNull(cmpData, "cmpData must not be null for SomaGdprData::from");
        @NonNull
        final SubjectToGdpr subjectToGdpr = cmpData.getSubjectToGdpr();
        @NonNull
        final String consentString = cmpData.getConsentString();
        // Gets one entry per PiiParam, since the loop puts each value exactly once.
        final Map<PiiParam, Boolean> hasPiiConsent = new EnumMap<>(PiiParam.class);
        for (PiiParam piiParam : PiiParam.values()) {
            boolean flag;
            switch (cmpData.getSubjectToGdpr()) {
                default:
                    // Example: with consent "1", GPS gets false and every other parameter true; an
                    // empty string grants all, any other non-"0" string also grants.
                    flag = cmpData.getConsentString().isEmpty() ||
                            !(cmpData.getConsentString().equals("0") ||
                                    (cmpData.getConsentString().equals("1") && piiParam == PiiParam.GPS));
                    break;
                case CMP_GDPR_DISABLED: {
                    flag = true; break;
                }
                case CMP_GDPR_ENABLED: {
                    flag = false;

                    @NonNull
                    final String consentString2 = cmpData.getConsentString();
                    // Empty or "0" leaves flag false and reaches the final break; "1" grants all
                    // but GPS without reading vendors or purposes.
                    if (!consentString2.isEmpty() && !consentString2.equals("0")) {
                        if (consentString2.equals("1")) {
                            if (piiParam != PiiParam.GPS) {
                                flag = true;
                            }
                            break;
                        }

                        @NonNull
                        final String purposesString = cmpData.getPurposesString();
                        // An empty purposes or vendors string passes these checks, but isBitSet
                        // then returns false for every index, so consent is still denied.
                        if (!purposesString.isEmpty() && !purposesString.matches("[01]+")) {
                            // a malformed purposes string is treated as no consent
                            flag = false;
                            break;
                        }

                        @NonNull
                        final String vendorsString = cmpData.getVendorsString();
                        if (!vendorsString.isEmpty() && !vendorsString.matches("[01]+")) {
                            // a malformed vendors string is treated as no consent
                            flag = false;
                            break;
                        }

                        @NonNull final Boolean isVendorConsented = isBitSet(
                                cmpData.getVendorsString(),
                                82 // IAB vendor id checked in the vendors string
                        );

                        // Without the vendor bit no purpose is checked and flag stays false.
                        if (!isVendorConsented) {
                            break;
                        }

                        // Each purpose id in the parameter's list is looked up in the purposes
                        // string; e.g. "10110" has purposes 1, 3 and 4 set.
                        flag = Lists.all(piiParam.purposes, purpose -> isPurposeConsented(cmpData, purpose));
                        break;
                    }

                    break;
                }
            }

            hasPiiConsent.put(piiParam, flag);
        }

        return new SomaGdprData(subjectToGdpr, consentString, hasPiiConsent);
    }

    private boolean isPurposeConsented(@NonNull final CmpData cmpData, final Purpose purpose) {
        return isBitSet(cmpData.getPurposesString(), purpose.id);
    }

    private static boolean isBitSet(@NonNull final String consentString, final int indexFromOne) {
        // The index is 1-based, so position n reads character n-1; zero, negative or too-large
        // indices return false instead of throwing. E.g. index 3 on "1101" reads '0' and gives
        // false.
        return indexFromOne <= consentString.length() && indexFromOne > 0 && '1' == consentString.charAt(indexFromOne - 1);
    }
}
