package com.welvelix.license.model;

/**
 * The period a product's price covers, e.g. 12 MONTH; LIFETIME for one-time products.
 */
public final class PromotionInfo {
    public int count;
    public PeriodUnit periodUnit;

    public PromotionInfo(int count, PeriodUnit periodUnit) {
        this.count = count;
        this.periodUnit = periodUnit;
    }

    public enum PeriodUnit {
        NONE,
        DAY,
        WEEK,
        MONTH,
        YEAR,
        LIFETIME
    }
}
