/*
 * Promotional upgrade screen built on LicenseUpgradeActivity. It supplies the layout, a source
 * name and the PROMOTION option, binds a close button and a flashing upgrade button, and renders
 * price and trial text when the presenter calls showProducts. While skuInfo is null, the upgrade
 * button hands off to FCLicenseUpgradeActivity and closes. Otherwise it asks the presenter to
 * purchase that product. Opening and closing run without transition animations, and opening clears
 * the suggest-remove-ads preference.
 */
package com.alsato.boost.common.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.main.ui.activity.FCLicenseUpgradeActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.view.FlashButton;
import com.welvelix.license.model.ProductInfo;
import com.welvelix.license.model.PromotionInfo;
import com.welvelix.license.ui.util.PriceTextHelper;
import com.welvelix.license.ui.presenter.LicenseUpgradePresenter;
import com.welvelix.license.ui.upgrade.LicenseUpgradeActivity;

import java.text.DecimalFormat;
import java.util.Currency;
import java.util.List;

/**
 * Promotion upgrade screen that buys only the first product; showAlreadyPro and showLicenseUpgraded both
 * close it.
 */
public class SuggestUpgradePremiumActivity extends LicenseUpgradeActivity {

    private static final ThinkLog LOG = ThinkLog.getLogger(SuggestUpgradePremiumActivity.class);

    /**
     * Null until showProducts receives a list; onUpgradeClicked uses it to choose between
     * purchasing and opening FCLicenseUpgradeActivity.
     */
    private ProductInfo skuInfo = null;

    private TextView priceText;
    private FlashButton upgradeButton;

    public static void start(Context context) {
        Intent intent = new Intent(context, SuggestUpgradePremiumActivity.class);

        ((Activity) context).overridePendingTransition(0, 0);
        context.startActivity(intent);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.co;
    }

    @Override
    public final String getSourceName() {
        return "SuggestUpgradePremium";
    }

    @Override
    public final LicenseUpgradePresenter.UpgradeOption getUpgradeType() {
        return LicenseUpgradePresenter.UpgradeOption.PROMOTION;
    }

    /**
     * No loading state or title bar handling: these overrides do nothing and skip the base
     * versions.
     */
    @Override
    public final void hideLoadingPrice() {
    }

    @Override
    public final void setupTitleBar() {

    }

    @Override
    public final void setupViews() {

        TextView textView = (TextView) findViewById(R.id.ys);
        // The string is parsed as HTML, so its markup renders as styled text.
        textView.setText(Html.fromHtml(getString(R.string.i1)));

        upgradeButton = (FlashButton) findViewById(R.id.d8);

        ImageView closeButtonImageView = (ImageView) findViewById(R.id.je);
        closeButtonImageView.setOnClickListener(view -> onCloseClicked(view));
        upgradeButton.setFlashEnabled(true);
        upgradeButton.setOnClickListener(v -> {
            onUpgradeClicked(v);
        });

        priceText = (TextView) findViewById(R.id.y5);
    }

    private void onCloseClicked(View view) {
        finish();
    }

    private void onUpgradeClicked(View view) {
        if (skuInfo == null) {
            FCLicenseUpgradeActivity.launch(this, "SuggestUpgradePremium");
            finish();
        } else {
            presenterHolder.getPresenter().purchaseProduct(skuInfo);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate with both animations set to 0, so the screen opens without
        // a transition.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        AppPrefs.clearShouldShowSuggestRemoveAds(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Follows super.finish so the exit animation is also suppressed.
        overridePendingTransition(0, 0);
    }

    @Override
    public final void showAlreadyPro() {
        LOG.detail("==> showAsProLicenseUpgradedMode");
        finish();
    }

    @Override
    public final void showLicenseUpgraded() {
        LOG.detail("==> showLicenseUpgraded");
        finish();
    }

    @Override
    public final void showLoadingPrice() {
        LOG.detail("==> showLoadingIabPrice");
    }

    @Override
    public final void showProducts(List<ProductInfo> productInfoList, int initialSelectProductIndex) {
        // A null or empty list leaves skuInfo and the views as they were.
        if (productInfoList == null || productInfoList.isEmpty()) {
            return;
        }
        skuInfo = productInfoList.get(0);
        // A null first product keeps the fallback click path. A product without a price keeps the
        // purchase path but shows a5s on the button.
        if (skuInfo == null || !skuInfo.priceAvailable) {
            upgradeButton.setText(R.string.a5s);
            return;
        }
        final ProductInfo.ProductPrice productPrice = skuInfo.price;
        Currency priceCurrency = Currency.getInstance(productPrice.currencyCode);
        PromotionInfo promotionInfo = skuInfo.promotionInfo;
        DecimalFormat df = new DecimalFormat("0.00");
        // A Currency's string form is its ISO code, so a USD price of 4.5 becomes "USD4.50" before
        // PriceTextHelper applies the promotion.
        priceText.setText(getString(R.string.z5, PriceTextHelper.formatPrice(this, promotionInfo, priceCurrency + df.format(productPrice.value))));
        int trialDays = skuInfo.trialDays;

        // Without a trial, the button keeps the text from the layout.
        if (trialDays > 0) {
            String buttonText_freeTrial = getString(R.string.fm, trialDays);
            String buttonText_afterTrial = getString(R.string.c_, PriceTextHelper.formatPrice(this, promotionInfo, priceCurrency + df.format(productPrice.value)));
            String message = buttonText_freeTrial + "\n" + buttonText_afterTrial;
            upgradeButton.setText(message);

            SpannableStringBuilder sp = new SpannableStringBuilder(upgradeButton.getText().toString());
            // Offsets index into message and assume the button's text equals it. If the first line
            // had 12 characters, chars 0 to 11 get 18dp bold, and the newline onward gets 10dp.
            sp.setSpan(new AbsoluteSizeSpan(18, true), 0, buttonText_freeTrial.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new AbsoluteSizeSpan(10, true), buttonText_freeTrial.length(), message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new StyleSpan(Typeface.BOLD), 0, buttonText_freeTrial.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            upgradeButton.setText(sp);
        }
    }
}
