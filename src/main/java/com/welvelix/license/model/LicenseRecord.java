/*
 * Product records for purchase options: each LicenseBase carries a name and a price, and getKind
 * tells one-time (1) from recurring (2) records so callers can branch on an int.
 */
package com.welvelix.license.model;

public interface LicenseRecord {
    final class OneTimeLicense extends LicenseBase {
        @Override
        public final int getKind() {
            return LicenseKind.KIND_ONE_TIME;
        }

        public OneTimeLicense(String str, double d) {
            super(str, d);
        }
    }

    public abstract class LicenseBase {
        public double price;
        public String name;
        public abstract int getKind();

        /**
         * Only reachable through the two-argument constructor below, so price is set alongside
         * name.
         */
        private LicenseBase(String str) {
            this.name = str;
        }

        public LicenseBase(String name, double price) {
            this(name);
            this.price = price;
        }
    }

    final class LicenseKind {
        public final static int KIND_ONE_TIME = 1;
        public final static int KIND_RECURRING = 2;

        private final static int[] VALUES = {KIND_ONE_TIME, KIND_RECURRING};

        protected LicenseKind() {
        }
    }

    final class RecurringLicense extends LicenseBase {
        public int durationDays;
        @Override
        public final int getKind() {
            return LicenseKind.KIND_RECURRING;
        }

        /**
         * The promotion is kept in source; active starts false and durationDays at 0 until a
         * caller sets them.
         */
        public RecurringLicense(String str, PromotionInfo promotion, double price) {
            super(str, price);
            source = promotion;
        }

        public boolean active = false;
        public PromotionInfo source;
    }
}
