package com.welvelix.license.model;

/**
 * A product offered on the upgrade screen: its Play product id, its store price and the period
 * and trial parsed from the product list.
 */
public final class ProductInfo {
    public String productId;
    public int type;
    public ProductPrice price;
    public boolean priceAvailable;
    public PromotionInfo promotionInfo;
    public boolean hasFreeTrial;
    public int trialDays;
    /**
     * A fraction: 0.25 means 25% off.
     */
    public double discountPercent;

    public static final class ProductType {
        public static final int INAPP = 1;
        public static final int SUBS = 2;
    }

    public static final class ProductPrice {
        public String currencyCode;
        public double value;
        public String formattedPrice;
    }
}
