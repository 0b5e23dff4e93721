/*
 * Runs a seasonal discount purchase screen on top of LicenseUpgradeActivity, supplying its layout
 * id, upgrade option and source name through overridden hooks. setupViews binds the price, tag,
 * discount and struck-through original-price views and wires the close and buy buttons.
 * showProducts fills those views from the selected product: promotion prices are shown as monthly
 * amounts, and a pre-discount price is derived from a remote-config percentage. Buying needs a
 * product from showProducts, otherwise another upgrade screen opens. Back and close both show a
 * confirmation dialog whose neutral button finishes the activity.
 */
package com.alsato.boost.main.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.RemoteConfig;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.view.FlashButton;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.license.model.ProductInfo;
import com.welvelix.license.model.PromotionInfo;
import com.welvelix.license.ui.presenter.LicenseUpgradePresenter;
import com.welvelix.license.ui.upgrade.LicenseUpgradeActivity;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.List;

public class SpringFestivalSaleActivity extends LicenseUpgradeActivity {
    private static final ThinkLog LOG = ThinkLog.getLogger(SpringFestivalSaleActivity.class);
    private TextView priceText;
    private TextView tagText;
    private TextView discountText;
    private TextView originalPriceText;

    /**
     * Stays null until showProducts receives a non-empty list; onBuyClick uses it to choose
     * between buying and opening the other upgrade screen.
     */
    private ProductInfo selectedProduct = null;

    /**
     * The flag travels as an intent extra and onCreate reads it back with false as the default.
     */
    public static void launch(Context context, boolean jumpFromNotification) {
        Intent intent = new Intent(context, SpringFestivalSaleActivity.class);
        intent.putExtra("intent_key_jump_from_notification", jumpFromNotification);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AndroidUtils.setStatusBarColor(getWindow(), 0xFFE54C34);

        Intent intent = getIntent();
        if (intent != null) {
            boolean isJumpFromNotification = intent.getBooleanExtra("intent_key_jump_from_notification", false);
            // Only when the screen was not opened from a notification does it store the current
            // day-of-year value through AppPrefs.
            if (!isJumpFromNotification) {
                Calendar calendar = Calendar.getInstance();
                AppPrefs.setShowSpringFestivalSaleYear(this, calendar.get(Calendar.DAY_OF_YEAR));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; only the dialog's neutral button finishes it.
        showExitConfirmDialog();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.cl;
    }

    @Override
    public final void setupTitleBar() {

    }

    @Override
    public final LicenseUpgradePresenter.UpgradeOption getUpgradeType() {
        return LicenseUpgradePresenter.UpgradeOption.SPRING_FESTIVAL;
    }

    @Override
    public final void setupViews() {
        priceText = findViewById(R.id.a0q);
        tagText = findViewById(R.id.a2a);
        discountText = findViewById(R.id.yz);
        originalPriceText = findViewById(R.id.a0g);
        // setFlags replaces all paint flags with strike-through alone; showProducts later ORs the
        // same flag onto the current flags.
        originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        FrameLayout centerFrameLayout = findViewById(R.id.h_);
        // In right-to-left layouts the center frame gets the qv background, otherwise qu.
        if (AndroidUtils.isRtlLayout(this)) {
            centerFrameLayout.setBackgroundResource(R.drawable.qv);
        } else {
            centerFrameLayout.setBackgroundResource(R.drawable.qu);
        }

        ImageView closeImageView = findViewById(R.id.je);
        closeImageView.setOnClickListener(this::onCloseClick);

        FlashButton buyButton = findViewById(R.id.d8);
        buyButton.setFlashEnabled(true);
        buyButton.setOnClickListener(this::onBuyClick);
    }

    private void onCloseClick(View view) {
        showExitConfirmDialog();
    }

    private void onBuyClick(View view) {
        // With no product loaded there is nothing to hand the presenter, so it opens
        // FCLicenseUpgradeActivity with the same source name and closes this screen.
        if (selectedProduct == null) {
            FCLicenseUpgradeActivity.launch(this, "SpringFestival");
            finish();
            return;
        }

        presenterHolder.getPresenter().purchaseProduct(selectedProduct);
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
    public final void showProducts(List<ProductInfo> productInfoList, int selectedPosition) {
        // A null or empty list leaves the views and selectedProduct unchanged; otherwise
        // selectedPosition is used directly as the list index.
        if (productInfoList == null || productInfoList.isEmpty()) {
            return;
        }

        selectedProduct = productInfoList.get(selectedPosition);

        ProductInfo.ProductPrice productPrice = selectedProduct.price;
        Currency currency = Currency.getInstance(productPrice.currencyCode);
        // Prices show two decimals after the currency symbol, e.g. 9.5 becomes 9.50.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");

        originalPriceText.getPaint().setFlags(originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        PromotionInfo promotionInfo = selectedProduct.promotionInfo;
        // The tag text appears only for a product with promotion info; without it the tag view is
        // hidden.
        if (promotionInfo != null) {
            tagText.setText(getString(R.string.zu));
        } else {
            tagText.setVisibility(View.GONE);
        }

        // With a promotion period the price is shown per month through calculateMonthlyPrice;
        // otherwise the raw product price is shown.
        if (promotionInfo != null && promotionInfo.periodUnit != PromotionInfo.PeriodUnit.NONE) {
            double monthlyPriceOriginal = calculateMonthlyPrice(promotionInfo, productPrice.value);
            String amountMonthString = currency.getSymbol() + decimalFormat.format(monthlyPriceOriginal);
            priceText.setText(amountMonthString);
        } else {
            String amountString = currency.getSymbol() + decimalFormat.format(productPrice.value);
            priceText.setText(amountString);
        }

        // The config value must hold an integer before its first '%', e.g. "30%" gives discount 30
        // and rate 0.3; a rate of 0 hides the original-price view.
        String discountConfig = RemoteConfig.getPlayIabProPriceDiscount(this);
        int discount = Integer.parseInt(discountConfig.substring(0, discountConfig.indexOf("%")));
        double discountRate = discount / 100.0;

        // 折扣比例大于0时才显示折扣信息
        if (discountRate > 0d) {
            // The product price is treated as already discounted, so dividing by the remaining
            // share recovers the original: 7.00 at 30% off gives 7.00 / 0.7 = 10.00, then it is
            // made monthly like the main price. A remaining share of 0.001 or less leaves the
            // original-price text unset, avoiding division by a near-zero value.
            double remainingRate = 1 - discountRate;
            if (remainingRate > 0.001) {
                double originalPeriodPrice = productPrice.value / remainingRate;
                double monthlyPriceOriginal = calculateMonthlyPrice(promotionInfo, originalPeriodPrice);
                String originalPriceString = currency.getSymbol() + decimalFormat.format(monthlyPriceOriginal);
                originalPriceText.setText(originalPriceString);
            }

            // The discount text is filled from a format string with the integer percentage.
            this.discountText.setText(getString(R.string.zr, discount));
        } else {
            originalPriceText.setVisibility(View.GONE);
        }
    }

    /**
     * Spreads a promotion-period price over one month, counting 30 days or 4 weeks per month:
     * 60.00 for 2 weeks gives 60 / 2 * 4 = 120.00, and 24.00 for 1 year gives 2.00. A null
     * promotion, NONE or any other unit returns the price unchanged.
     */
    private static double calculateMonthlyPrice(PromotionInfo promotionInfo, double priceOriginal) {
        if (promotionInfo == null) {
            return priceOriginal;
        }
        PromotionInfo.PeriodUnit periodUnit = promotionInfo.periodUnit;
        if (periodUnit == PromotionInfo.PeriodUnit.NONE) {
            return priceOriginal;
        }
        int periodValue = promotionInfo.count;
        if (periodUnit == PromotionInfo.PeriodUnit.DAY) {
            return priceOriginal / periodValue * 30d;
        } else if (periodUnit == PromotionInfo.PeriodUnit.WEEK) {
            return priceOriginal / periodValue * 4d;
        } else if (periodUnit == PromotionInfo.PeriodUnit.MONTH) {
            return priceOriginal / periodValue;
        } else if (periodUnit == PromotionInfo.PeriodUnit.YEAR) {
            return priceOriginal / periodValue / 12d;
        }
        return priceOriginal;
    }

    @Override
    public final void hideLoadingPrice() {

    }

    @Override
    public final void showLoadingPrice() {
        LOG.detail("==> showLoadingIabPrice");
    }

    @Override
    public final String getSourceName() {
        // Matches the source name that onBuyClick passes to FCLicenseUpgradeActivity.
        return "SpringFestival";
    }

    private void showExitConfirmDialog() {
        ConfirmExitDiscountDialog.newInstance().showWithTag(this, "ConfirmExitDiscountDialogFragment");
    }

    public static final class ConfirmExitDiscountDialog extends BaseDialogFragment<SpringFestivalSaleActivity> {

        public static ConfirmExitDiscountDialog newInstance() {
            return new ConfirmExitDiscountDialog();
        }

        @Override
        public final void onStart() {
            // Runs after super.onStart has shown the dialog, so its buttons can be looked up; a
            // null host context skips the tint.
            super.onStart();

            Context context = getHostContext();
            if (context != null) {
                AlertDialog alertDialog = (AlertDialog) getDialog();
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.jl));
            }
        }

        @Override
        public final Dialog createDialog() {
            DialogBuilder builder = new DialogBuilder(getHostActivity())
                    .setTitle(R.string.kq);
            // The message resource is assigned to the builder field directly, before create, so
            // the built dialog includes it.
            builder.messageResId = R.string.jd;
            // The positive button has no listener; only the neutral button calls onExitConfirmed,
            // which finishes the host activity.
            return builder
                    .setPositiveButton(R.string.td, (DialogInterface.OnClickListener) null)
                    .setNeutralButton(R.string.nv, (DialogInterface.OnClickListener) this::onExitConfirmed)
                    .create();
        }

        private void onExitConfirmed(DialogInterface dialog, int which) {
            SpringFestivalSaleActivity activity = (SpringFestivalSaleActivity) getHostActivity();
            activity.finish();
        }
    }
}
