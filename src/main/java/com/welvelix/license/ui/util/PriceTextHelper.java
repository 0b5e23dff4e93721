package com.welvelix.license.ui.util;

import android.content.Context;

import com.welvelix.license.R;
import com.welvelix.license.model.PromotionInfo;

/**
 * Price texts of the upgrade screens: the price and the period it pays for, e.g. "$4.50 / 3 months".
 */
public final class PriceTextHelper {

    private PriceTextHelper() {
    }

    /**
     * The price alone when there is no period (no promotion, NONE or LIFETIME).
     */
    public static String formatPrice(Context context, PromotionInfo promotionInfo, String price) {
        if (promotionInfo == null) {
            return price;
        }
        int count = promotionInfo.count;
        String period;
        switch (promotionInfo.periodUnit) {
            case DAY:
                period = context.getResources().getQuantityString(R.plurals.day_number, count, count);
                break;
            case WEEK:
                period = context.getResources().getQuantityString(R.plurals.week_number, count, count);
                break;
            case MONTH:
                period = context.getResources().getQuantityString(R.plurals.month_number, count, count);
                break;
            case YEAR:
                period = context.getResources().getQuantityString(R.plurals.year_number, count, count);
                break;
            default:
                return price;
        }
        return price + " / " + period;
    }
}
