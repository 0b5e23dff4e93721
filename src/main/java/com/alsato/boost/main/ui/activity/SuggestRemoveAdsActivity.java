/*
 * A promotional upgrade screen built on LicenseUpgradeActivity: setupViews fills the message text
 * and wires the close and upgrade buttons, and showProducts later stores the first offered product
 * and writes its price into the price text and, when it has a trial, into a two-line upgrade
 * button. A click on upgrade buys that stored product, or opens FCLicenseUpgradeActivity and
 * closes if none has arrived yet. Opening the screen clears its show-suggestion preference, and it
 * closes once the license is already or newly upgraded.
 */
package com.alsato.boost.main.ui.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.view.FlashButton;
import com.welvelix.license.model.ProductInfo;
import com.welvelix.license.model.PromotionInfo;
import com.welvelix.license.ui.upgrade.LicenseUpgradeActivity;
import com.welvelix.license.ui.util.PriceTextHelper;
import com.welvelix.license.ui.presenter.LicenseUpgradePresenter;

import java.text.DecimalFormat;
import java.util.Currency;
import java.util.List;

/**
 * Suggests removing ads and shows the price of the upgrade product.
 */
public class SuggestRemoveAdsActivity extends LicenseUpgradeActivity {
    private static final ThinkLog LOG = ThinkLog.getLogger(SuggestRemoveAdsActivity.class);

    private FlashButton mUpgradeButton;
    private TextView mPriceText;

    /**
     * Stays null until showProducts stores the first product; onUpgradeClicked treats null as
     * meaning no product has been loaded.
     */
    private ProductInfo mProductInfo = null;

    @Override
    public final LicenseUpgradePresenter.UpgradeOption getUpgradeType() {
        return LicenseUpgradePresenter.UpgradeOption.PROMOTION;
    }

    @Override
    public void finish() {
        super.finish();
        // 去掉 Activity 关闭动画
        overridePendingTransition(0, 0);
    }

    @Override
    public final void setupTitleBar() {
    }

    @Override
    public final void setupViews() {
        TextView contentText = findViewById(R.id.ys);
        // Html.fromHtml lets the markup inside the string resource render as styled text.
        contentText.setText(Html.fromHtml(getString(R.string.i0)));

        mUpgradeButton = findViewById(R.id.d8);

        ImageView closeImageView = (ImageView) findViewById(R.id.je);
        closeImageView.setOnClickListener(this::onCloseClicked);

        mUpgradeButton.setFlashEnabled(true);
        mUpgradeButton.setOnClickListener(this::onUpgradeClicked);
        mPriceText = (TextView) findViewById(R.id.y5);
    }

    private void onCloseClicked(View view) {
        finish();
    }

    private void onUpgradeClicked(View view) {
        // Before any product arrives the user is sent to the FCLicenseUpgradeActivity screen
        // instead, and this screen closes.
        if (mProductInfo == null) {
            FCLicenseUpgradeActivity.launch(this, "SuggestRemoveAds");
            finish();
        } else {
            presenterHolder.getPresenter().purchaseProduct(mProductInfo);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, so the flag is consumed once this screen has been shown.
        AppPrefs.clearShouldShowSuggestRemoveAds(this);
    }

    @Override
    public final void showAlreadyPro() {
        LOG.debug("==> showAsProLicenseUpgradedMode");
        finish();
    }

    @Override
    public final void showLicenseUpgraded() {
        LOG.debug("==> showLicenseUpgraded");
        finish();
    }

    @Override
    public final void showProducts(List<ProductInfo> productInfoList, int selectedPos) {
        // A null or empty list leaves mProductInfo and the button text as they were.
        if (productInfoList == null || productInfoList.isEmpty()) {
            return;
        }
        // Only the first product is used; selectedPos is ignored. The product is stored before the
        // price check, so a later upgrade click still purchases it even when its price is
        // unavailable.
        mProductInfo = productInfoList.get(0);
        if (mProductInfo == null || !mProductInfo.priceAvailable) {
            mUpgradeButton.setText(R.string.a5s);
            return;
        }

        ProductInfo.ProductPrice productPrice = mProductInfo.price;
        // Currency.getInstance throws IllegalArgumentException for a code it does not recognise.
        Currency currency = Currency.getInstance(productPrice.currencyCode);

        PromotionInfo promotionInfo = mProductInfo.promotionInfo;

        DecimalFormat df = new DecimalFormat("0.00");
        // Currency.toString gives the ISO code, so a value of 4.5 in USD becomes "USD4.50".
        String priceAmountMicrosString = currency + df.format(productPrice.value);

        mPriceText.setText(getString(R.string.z5, PriceTextHelper.formatPrice(this, promotionInfo, priceAmountMicrosString)));

        int trialDays = mProductInfo.trialDays;
        if (trialDays > 0) {
            String firstLineStr = getString(R.string.fm, trialDays);
            String secondLineStr = getString(R.string.c_, PriceTextHelper.formatPrice(this, promotionInfo, priceAmountMicrosString));
            // Joining with a newline splits the button text into a trial line and a price line.
            String text = firstLineStr + ("\n" + secondLineStr);
            mUpgradeButton.setText(text);

            // Spans are applied by offset: with a 12-character first line, characters 0 to 11 get
            // 18dp and bold, and characters from 12 on (the newline and the price line) get 10dp.
            SpannableStringBuilder builder = new SpannableStringBuilder(mUpgradeButton.getText().toString());
            AbsoluteSizeSpan firstLineSizeSpan = new AbsoluteSizeSpan(18, true);
            builder.setSpan(firstLineSizeSpan, 0, firstLineStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            AbsoluteSizeSpan secondLineSizeSpan = new AbsoluteSizeSpan(10, true);
            builder.setSpan(secondLineSizeSpan, firstLineStr.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            builder.setSpan(styleSpan, 0, firstLineStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Without trial days the button keeps its text from the layout.
            mUpgradeButton.setText(builder);
        }
    }

    @Override
    public final void showLoadingPrice() {
        // Only logs; no loading indicator is shown or hidden.
        LOG.debug("==> showLoadingIabPrice");
    }

    @Override
    public final void hideLoadingPrice() {
    }

    @Override
    public final String getSourceName() {
        // Matches the source string passed to FCLicenseUpgradeActivity.launch in onUpgradeClicked.
        return "SuggestRemoveAds";
    }

    @Override
    public final int getLayoutId() {
        return R.layout.cn;
    }
}
