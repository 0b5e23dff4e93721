/*
 * Shows a one-product sale screen on top of the license upgrade base activity. The base presenter
 * delivers products through showProducts, which picks the product at index uiStyle and keeps it in
 * selectedProduct; it then fills the price, trial and discount views that setupViews looked up,
 * and the upgrade button later buys that same product. Prices are shown per month when the product
 * has a promotion period, and the struck-through original price is rebuilt from a remote-config
 * discount percentage. Back press and the close icon both open ConfirmExitDialog, while a finished
 * purchase or an existing pro license closes the screen.
 */
package com.alsato.boost.main.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class ChristmasSaleActivity extends LicenseUpgradeActivity {
    private static final ThinkLog LOG = ThinkLog.getLogger(ChristmasSaleActivity.class);

    private TextView originalPriceText;
    private TextView priceText;
    private TextView trialText;
    private TextView discountText;
    /**
     * Stays null until showProducts receives a non-empty list; onUpgradeClick treats null as
     * prices never having arrived.
     */
    private ProductInfo selectedProduct = null;

    @Override
    public final LicenseUpgradePresenter.UpgradeOption getUpgradeType() {
        return LicenseUpgradePresenter.UpgradeOption.CHRISTMAS;
    }

    /**
     * The boolean extra decides in onCreate whether the current day is recorded in AppPrefs.
     */
    public static void launch(Context context, boolean isJumpFromNotification) {
        Intent intent = new Intent(context, ChristmasSaleActivity.class);
        intent.putExtra("intent_key_jump_from_notification", isJumpFromNotification);
        context.startActivity(intent);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.b3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AndroidUtils.setStatusBarColor(getWindow(), 0xFFE54C34);

        Intent intent = getIntent();
        if(intent != null){
            boolean isJumpFromNotification = intent.getBooleanExtra("intent_key_jump_from_notification",false);
            // Only opens that did not come from a notification record the current day of the year
            // through AppPrefs.setShowChristmasSaleYear; a missing extra counts as false.
            if(!isJumpFromNotification){
                AppPrefs.setShowChristmasSaleYear(this, Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; leaving needs the neutral button of the confirm
        // dialog.
        showConfirmExitDialog();
    }

    @Override
    public final void setupTitleBar() {
    }

    @Override
    public final void setupViews() {
        priceText = findViewById(R.id.a0q);
        trialText = findViewById(R.id.a2a);
        discountText = findViewById(R.id.yz);
        originalPriceText = findViewById(R.id.a0g);
        // setFlags replaces every paint flag with strike-through alone; showProducts later ORs the
        // flag back in, which keeps whatever other flags are set by then.
        originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        FrameLayout topContainerFrameLayout = findViewById(R.id.h_);
        // Right-to-left layouts get a separate background drawable for the top container.
        if(AndroidUtils.isRtlLayout(this)){
            topContainerFrameLayout.setBackgroundResource(R.drawable.qw);
        }else {
            topContainerFrameLayout.setBackgroundResource(R.drawable.qt);
        }

        ImageView exitImageView = findViewById(R.id.je);
        exitImageView.setOnClickListener(this::onExitClick);

        FlashButton upgradeButton = findViewById(R.id.d8);
        upgradeButton.setFlashEnabled(true);
        upgradeButton.setOnClickListener(this::onUpgradeClick);
    }

    private void onExitClick(View view) {
        showConfirmExitDialog();
    }

    private void onUpgradeClick(View view) {
        // Without a loaded product there is nothing to buy here, so the user is sent to the
        // general upgrade screen with the source "ChristmasSale" and this screen closes.
        if(selectedProduct == null){
            FCLicenseUpgradeActivity.launch(this, "ChristmasSale");
            finish();
            return;
        }

        presenterHolder.getPresenter().purchaseProduct(selectedProduct);
    }

    @Override
    public final void showLicenseUpgraded() {
        LOG.detail("==> showLicenseUpgraded");
        finish();
    }

    @Override
    public final void showAlreadyPro() {
        LOG.detail("==> showAsProLicenseUpgradedMode");
        finish();
    }

    @Override
    public final void showLoadingPrice() {
        LOG.detail("==> showLoadingIabPrice");
    }

    @Override
    public final void hideLoadingPrice() {
    }

    @Override
    public final void showProducts(List<ProductInfo> productList, int uiStyle) {
        // A null or empty list leaves the views as laid out and selectedProduct unchanged, so the
        // upgrade button still falls back to the general screen.
        if (productList == null || productList.isEmpty()) {
            return;
        }

        // uiStyle is used directly as the list index of the product to show.
        selectedProduct = productList.get(uiStyle);
        ProductInfo.ProductPrice priceInfo = selectedProduct.price;

        Currency currency = Currency.getInstance(priceInfo.currencyCode);
        DecimalFormat priceFormat = new DecimalFormat("0.00");

        originalPriceText.getPaint().setFlags(originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        PromotionInfo promotionInfo = selectedProduct.promotionInfo;
        // A promotion shows the trial label; without one the label is removed from the layout.
        if (promotionInfo != null) {
            trialText.setText(getString(R.string.zu));
        } else {
            trialText.setVisibility(View.GONE);
        }

        // With no promotion or a NONE period the full price is shown; otherwise it becomes a
        // monthly amount, e.g. a YEAR promotion with count 1 and price 59.99 gives 59.99 / 1 / 12
        // = 4.999, formatted as "5.00".
        if (promotionInfo == null || promotionInfo.periodUnit == PromotionInfo.PeriodUnit.NONE) {
            String priceString = currency.getSymbol() + priceFormat.format(priceInfo.value);
            priceText.setText(priceString);
        } else {
            double price = calculateMonthlyPrice(promotionInfo, priceInfo.value);
            String priceString = currency.getSymbol() + priceFormat.format(price);
            priceText.setText(priceString);
        }

        // The config value is read up to its first "%", so "30%" gives 30 and a fraction of 0.3.
        String discount = RemoteConfig.getPlayIabProPriceDiscount(this);
        int progressDiscount = Integer.parseInt(discount.substring(0, discount.indexOf("%")));
        double discountPercent = progressDiscount / 100.0;
        if (discountPercent > 0) {
            // The original price is the current price divided by the remaining fraction, then made
            // monthly: 4.99 at 30% gives 4.99 / 0.7 = 7.128..., shown as "7.13". At 100% the
            // remaining fraction is 0, so this is skipped and only the discount label is set.
            if (1.0 - discountPercent > 0.001) {
                double price = calculateMonthlyPrice(promotionInfo, priceInfo.value / (1 - discountPercent));
                String oldPriceString = currency.getSymbol() + priceFormat.format((price));
                originalPriceText.setText(oldPriceString);
            }
            discountText.setText(getString(R.string.zr, progressDiscount));
        } else {
            // A zero discount hides the original price but leaves the discount label as laid out.
            originalPriceText.setVisibility(View.GONE);
        }

    }

    /**
     * Converts a price that covers promotion.count units of promotion.periodUnit into a per-month
     * figure, counting a month as 4 weeks or 30 days; no promotion or a NONE unit returns the
     * price unchanged. For WEEK with count 1, 2.99 becomes 11.96.
     */
    private static double calculateMonthlyPrice(PromotionInfo promotion, double price) {
        if (promotion == null) {
            return price;
        }

        if (promotion.periodUnit == PromotionInfo.PeriodUnit.NONE) {
            return price;
        }

        int period = promotion.count;
        switch (promotion.periodUnit) {
            case YEAR:
                return price / period / 12;
            case WEEK:
                return price / period * 4;
            case MONTH:
                return price / period;
            case DAY:
                return price / period * 30;
        }

        // Reached only for a period unit that the switch does not handle.
        return price;
    }

    private void showConfirmExitDialog() {
        ConfirmExitDialog.newInstance().showWithTag(this, "ConfirmExitDiscountDialogFragment");
    }

    @Override
    public final String getSourceName() {
        return "ChristmasSale";
    }

    public static final class ConfirmExitDialog extends BaseDialogFragment<ChristmasSaleActivity> {
        public static ConfirmExitDialog newInstance() {
            return new ConfirmExitDialog();
        }

        @Override
        public final void onStart() {
            // AlertDialog buttons can be fetched only once the dialog has been shown, which
            // super.onStart does; after that the negative button gets its color.
            super.onStart();
            Context context = getContext();
            if (context != null) {
                AlertDialog alertDialog = (AlertDialog) getDialog();
                Button btn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                btn.setTextColor(ContextCompat.getColor(context, R.color.jl));
            }
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // The positive button has no listener, so it only dismisses the dialog and keeps the
            // sale screen open; only the neutral button finishes the activity.
            return new DialogBuilder(getActivity())
                    .setTitle(R.string.kr)
                    .setMessage(R.string.je)
                    .setPositiveButton(R.string.td, (DialogInterface.OnClickListener) null)
                    .setNeutralButton(R.string.nv, this::onExitConfirmed)
                    .create();
        }

        private void onExitConfirmed(DialogInterface dialogInterface, int i) {
            ChristmasSaleActivity activity = (ChristmasSaleActivity) getActivity();
            activity.finish();
        }
    }
}
