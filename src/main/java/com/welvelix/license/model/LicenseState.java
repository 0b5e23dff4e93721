/*
 * Local license states: free, trial, lifetime and subscription, each reporting its LicenseType and
 * whether it counts as pro. Equality is built up the hierarchy: EntitlementBase compares source
 * and status, TimedLicense adds period, startTime and expiryTime, and each final class also
 * requires the other object to be of its own class.
 */
package com.welvelix.license.model;

public interface LicenseState {
    final class TrialLicense extends TimedLicense {
        @Override
        public final LicenseType getType() {
            return LicenseType.Trial;
        }

        @Override
        public final boolean equals(Object obj) {
            // The class check matters because TimedLicense.equals accepts any TimedLicense: a
            // trial and a subscription with equal times, source and status would otherwise compare
            // equal.
            return super.equals(obj) && obj instanceof LicenseState.TrialLicense;
        }

        @Override
        public final boolean isPro() {
            // A trial is not pro, so checkLicenseIfNeeded skips it.
            return false;
        }
    }

    abstract class TimedLicense extends EntitlementBase {
        public int period;
        public long startTime;
        /**
         * expiryTime is compared with System.currentTimeMillis, so it holds epoch milliseconds.
         */
        public long expiryTime;

        @Override
        public boolean equals(Object obj) {
            if (!super.equals(obj)) {
                return false;
            }
            if (obj instanceof LicenseState.TimedLicense) {
                LicenseState.TimedLicense timedLicense = (LicenseState.TimedLicense) obj;
                if (timedLicense.period != period || timedLicense.startTime != startTime || timedLicense.expiryTime != expiryTime)  {
                    return false;
                }
                return true;
            }
            return false;
        }
    }

    final class SubsLicense extends TimedLicense {
        @Override
        public final LicenseType getType() {
            return LicenseType.ProSubs;
        }

        @Override
        public final boolean equals(Object obj) {
            // purchaseToken, productId and active are not compared, so two subscriptions that
            // differ only in token are equal.
            return super.equals(obj) && obj instanceof LicenseState.SubsLicense;
        }

        @Override
        public final boolean isPro() {
            return true;
        }

        /**
         * productId and purchaseToken are sent to PurchaseController when a local subscription
         * looks expired.
         */
        public String purchaseToken;
        public String productId;
        public boolean active;
    }

    final class LifetimeLicense extends EntitlementBase {
        @Override
        public final LicenseType getType() {
            return LicenseType.ProLifetime;
        }

        @Override
        public final boolean equals(Object obj) {
            return super.equals(obj) && obj instanceof LicenseState.LifetimeLicense;
        }

        @Override
        public final boolean isPro() {
            return true;
        }
    }

    final class FreeLicense extends EntitlementBase {
        public boolean trialUsed;
        @Override
        public final LicenseType getType() {
            return LicenseType.Free;
        }

        @Override
        public final boolean equals(Object obj) {
            if (!super.equals(obj)) {
                return false;
            }
            if (obj instanceof LicenseState.FreeLicense) {
                // Two free licenses with the same source and status differ when only one has
                // trialUsed set.
                if (((LicenseState.FreeLicense) obj).trialUsed != trialUsed) {
                    return false;
                } else {
                    return true;
                }
            }
            return false;
        }

        @Override
        public final boolean isPro() {
            return false;
        }
    }

    abstract class EntitlementBase {
        public LicenseSourceType source;
        public LicenseStatus status;

        public abstract LicenseType getType();

        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof LicenseState.EntitlementBase)) {
                return false;
            }
            LicenseState.EntitlementBase base = (LicenseState.EntitlementBase) obj;
            // Enum fields are compared by reference; two null sources count as equal.
            if (base.source != source || base.status != status) {
                return false;
            }
            return true;
        }

        public abstract boolean isPro();
    }
}
