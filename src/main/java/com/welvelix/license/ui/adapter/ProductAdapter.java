/*
 * Binds ProductInfo rows for the product list: type 2 rows show a period, a price and a
 * struck-through original price, and other rows show a trial length and the price after the trial.
 * onCreateViewHolder inflates one of two layouts from the view type the base class assigns, and
 * onBindViewHolder reads that type again to cast the holder the same way. Every price is the
 * currency symbol followed by the value formatted to two decimals, and PriceTextHelper wraps that
 * text with promotion details where a promotion applies.
 */
package com.welvelix.license.ui.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welvelix.license.R;
import com.welvelix.license.model.ProductInfo;
import com.welvelix.license.model.PromotionInfo;
import com.welvelix.license.ui.util.PriceTextHelper;

import java.text.DecimalFormat;
import java.util.Currency;

public final class ProductAdapter extends BaseProductAdapter {

    public ProductAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
             return new ProductViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_iab_info, parent, false));
        } else {
             return new TrialViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_recommend_iab_info, parent, false));
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ProductInfo productInfo = items.get(position);
        ProductInfo.ProductPrice productPrice = productInfo.price;
        // Currency.getInstance throws if currencyCode is not a valid ISO 4217 code, so every
        // product needs one before it is bound.
        Currency currency = Currency.getInstance(productPrice.currencyCode);
        PromotionInfo promotionInfo = productInfo.promotionInfo;
        // Pattern 0.00 always prints two decimals and at least one integer digit, e.g. 4.5 becomes
        // 4.50 and .99 becomes 0.99.
        DecimalFormat priceFormat = new DecimalFormat("0.00");

        int viewType = getItemViewType(position);
        if (viewType == 2) {
            ProductViewHolder viewHolder = (ProductViewHolder) holder;
            // ORs in the strike-through flag so the price paint keeps its other flags.
            viewHolder.originalPriceView.getPaint().setFlags(viewHolder.originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            if (promotionInfo != null) {
                String periodText;
                // count picks the plural form and also fills the number in the text, e.g. MONTH
                // with count 3 uses the form for 3 and shows 3; LIFETIME ignores count.
                switch (promotionInfo.periodUnit) {
                    case DAY:
                        periodText = activity.getResources()
                                .getQuantityString(R.plurals.day_number, promotionInfo.count, promotionInfo.count);
                        break;
                    case WEEK:
                        periodText = activity.getResources()
                                .getQuantityString(R.plurals.week_number, promotionInfo.count, promotionInfo.count);
                        break;
                    case MONTH:
                        periodText = activity.getResources()
                                .getQuantityString(R.plurals.month_number, promotionInfo.count, promotionInfo.count);
                        break;
                    case YEAR:
                        periodText = activity.getResources()
                                .getQuantityString(R.plurals.year_number, promotionInfo.count, promotionInfo.count);
                        break;
                    case LIFETIME:
                        periodText = activity.getString(R.string.lifetime);
                        break;
                    default:
                        periodText = null;
                        break;
                }
                viewHolder.periodView.setText(periodText);
            } else {
                viewHolder.periodView.setVisibility(View.GONE);
            }
            String priceStr;
            // Lifetime promotions and rows without a promotion show the bare price; other periods
            // pass the price through PriceTextHelper with the promotion.
            if (promotionInfo != null && promotionInfo.periodUnit != PromotionInfo.PeriodUnit.LIFETIME) {
                priceStr = PriceTextHelper.formatPrice(activity, promotionInfo, currency.getSymbol() + priceFormat.format(productPrice.value));
            } else {
                priceStr = currency.getSymbol() + priceFormat.format(productPrice.value);
            }
            viewHolder.priceView.setText(priceStr);
            // discountPercent is a fraction of the price, and values of 0.009 or less count as no
            // discount.
            boolean hasDiscount = productInfo.discountPercent > 0.009;
            if (hasDiscount) {
                // The original price is the current price divided by the remaining share: 7.99
                // with discountPercent 0.2 gives 7.99 / 0.8 = 9.9875, shown as 9.99.
                double discountRate = 1 - productInfo.discountPercent;
                // A rate of 0.001 or less, a discount near 100%, would give a huge or infinite
                // original price, so the text is left unset then.
                if (discountRate > 0.001) {
                    viewHolder.originalPriceView.setText(PriceTextHelper.formatPrice(activity, promotionInfo, currency.getSymbol() + priceFormat.format(productPrice.value / discountRate)));
                }
            } else {
                viewHolder.originalPriceView.setVisibility(View.GONE);
            }
        } else {
            TrialViewHolder viewHolder = (TrialViewHolder) holder;
            // trialDays fills the format argument of the days_trial string.
            String trialDaysText = activity.getString(R.string.days_trial, productInfo.trialDays);
            viewHolder.periodView.setText(trialDaysText);
            String priceAfterTrial = activity.getString(R.string.price_after_trial, PriceTextHelper.formatPrice(activity, promotionInfo, currency.getSymbol() + priceFormat.format(productPrice.value)));
            // Lowercases the whole sentence using the default locale.
            viewHolder.priceView.setText(priceAfterTrial.toLowerCase());
        }
    }
}
