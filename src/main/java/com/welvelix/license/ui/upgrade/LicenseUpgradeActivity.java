/*
 * Abstract upgrade screen that lists purchasable products and follows a LicenseUpgradePresenter.
 * onCreate requires an initialized LicenseManager, builds the title bar and product list, then
 * asks the presenter for options of getUpgradeType; the presenter answers through the show and
 * hide methods here, which switch the loading, status and list views and open dialogs or toasts.
 * Each progress dialog is shown and dismissed under a shared fragment tag. Subclasses supply
 * getSourceName, which ends the name of each analytics event sent from this screen.
 */
package com.welvelix.license.ui.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welvelix.common.ThinkLog;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.activity.ThemedActivity;
import com.welvelix.common.ui.dialog.ProgressDialogFragment;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.DensityUtils;
import com.welvelix.license.R;
import com.welvelix.license.billing.LicenseManager;
import com.welvelix.license.billing.LicenseProvider;
import com.welvelix.license.billing.TrackConstants;
import com.welvelix.license.model.ProductInfo;
import com.welvelix.license.model.PromotionInfo;
import com.welvelix.license.ui.adapter.BaseProductAdapter;
import com.welvelix.license.ui.adapter.ProductAdapter;
import com.welvelix.license.ui.adapter.SpaceItemDecoration;
import com.welvelix.license.ui.dialog.LicenseDialogs;
import com.welvelix.license.ui.util.PriceTextHelper;
import com.welvelix.license.ui.presenter.LicenseUpgradePresenter;
import com.welvelix.license.ui.view.LicenseUpgradeContract;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/**
 * Subclasses must implement getSourceName and may override getUpgradeType, getLayoutId,
 * setupTitleBar, setupViews and isProLicense.
 */
@ProvidedBy(LicenseUpgradePresenter.class)
public abstract class LicenseUpgradeActivity extends ThemedActivity<LicenseUpgradeContract.UpgradeView> implements LicenseUpgradeContract.LicenseView {

    private static final ThinkLog LOG = ThinkLog.forTag("LicenseUpgradeActivity");

    private ProductAdapter adapter;
    protected View loadingView;
    protected View licenseStatusView;
    protected ThinkRecyclerView upgradeOptionsView;
    private TextView claimTextView;

    /**
     * Each product tap starts the presenter's purchase flow and then logs a click event whose name
     * ends with the source name.
     */
    private final BaseProductAdapter.OnProductClickListener upgradeOptionClickListener = new BaseProductAdapter.OnProductClickListener() {
        @Override
        public final void onProductClick(ProductInfo productInfo) {
            presenterHolder.getPresenter().purchaseProduct(productInfo);
            AnalyticsManager.getInstance().sendEvent(TrackConstants.CLICK_UPGRADE_EVENT_PREFIX + LicenseUpgradeActivity.this.getSourceName(), null);
        }
    };

    /**
     * An empty or null name skips only the view event in onCreate; the click and upgraded events
     * still append it.
     */
    protected abstract String getSourceName();
    /**
     * Defaults to every option; passed to loadUpgradeOptions in onCreate.
     */
    protected LicenseUpgradePresenter.UpgradeOption getUpgradeType () {
        return LicenseUpgradePresenter.UpgradeOption.ALL;
    }

    /**
     * An overriding layout must still contain every view id looked up in setupTitleBar and
     * setupViews, or the casts and setters there fail.
     */
    protected int getLayoutId() {
        return R.layout.activity_license_upgrade;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar takes the same primary color as the title bar background set in
        // setupTitleBar.
        AndroidUtils.setStatusBarColor(getWindow(), ContextCompat.getColor(this, R.color.iab_color_primary));

        setContentView(getLayoutId());

        LicenseManager.getInstance(this);
        // When the manager is not initialized, onCreate throws IllegalStateException after the
        // layout is set, so no options load.
        if (LicenseManager.isInitialized()) {
            setupTitleBar();
            setupViews();

            // Views are built first because the presenter answers through methods that use
            // adapter, loadingView and claimTextView.
            presenterHolder.getPresenter().loadUpgradeOptions(getUpgradeType());

            String sourceName = getSourceName();
            if (!TextUtils.isEmpty(sourceName)) {
                AnalyticsManager.getInstance().sendEvent(TrackConstants.VIEW_UPGRADE_EVENT_PREFIX + sourceName, null);
            }
        } else {
            throw new IllegalStateException("ThinkLicenseController is not init");
        }
    }

    protected void setupTitleBar() {
        List<TitleBar.ButtonInfo> titleButtons = new ArrayList<>(1);
        // A pro user gets no restore button, leaving the button list empty.
        if (!isProLicense()) {
            titleButtons.add(new TitleBar.ButtonInfo(
                    new TitleBar.ButtonIcon(0),
                    new TitleBar.ButtonText(R.string.btn_restore_purchased),
                    new TitleBar.OnTitleButtonClickListener<TitleBar.ButtonInfo>() {
                        @Override
                        public final void onTitleButtonClick(View view, TitleBar.ButtonInfo buttonInfo, int position) {
                            presenterHolder.getPresenter().restorePurchase(true);
                        }
                    }));
        }

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        // Buttons, color and mode are gathered on the configure object and only take effect at
        // apply, which is called after the back listener is set.
        TitleBar.Configure configure = titleBar.getConfigure().setButtons(titleButtons)
                .setElevation(0.0f)
                .setTitleColor(getResources().getColor(R.color.white))
                .setMode(TitleBar.TitleMode.View);
        int backgroundColor = ContextCompat.getColor(titleBar.getContext(), R.color.iab_color_primary);
        TitleBar.applyBackgroundColor(titleBar, backgroundColor);
        configure.setOnBackClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                LicenseUpgradeActivity.this.finish();
            }
        }).apply();
    }

    protected void setupViews() {
        ((ImageView) findViewById(R.id.iv_header)).setImageResource(R.drawable.img_vector_remove_ads);
        loadingView = findViewById(R.id.v_loading_price);
        licenseStatusView = findViewById(R.id.v_license_status);

        adapter = new ProductAdapter(this);
        // The listener is set before the adapter is attached, so the first items shown already
        // respond to taps.
        adapter.listener = upgradeOptionClickListener;
        // setHasStableIds must come before setAdapter; RecyclerView throws IllegalStateException
        // if it changes once observers are attached.
        adapter.setHasStableIds(true);

        upgradeOptionsView = findViewById(R.id.rv_upgrade_options);
        upgradeOptionsView.setHasFixedSize(true);
        // Vertical scrolling is turned off, so drags on the list do not scroll it.
        upgradeOptionsView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            @Override
            public final boolean canScrollVertically() {
                return false;
            }
        });

        // Item spacing is 10 dp, converted to pixels for the screen density.
        int space = DensityUtils.dpToPx(this, 10.0f);
        upgradeOptionsView.addItemDecoration(new SpaceItemDecoration(space));
        upgradeOptionsView.setAdapter(adapter);

        claimTextView = (TextView) findViewById(R.id.tv_claim);
    }

    public void onStart() {
        super.onStart();
    }

    @Override
    public void showAlreadyPro() {
        // 8 and 0 are View.GONE and View.VISIBLE: the spinner and options are hidden and the pro
        // status is shown.
        loadingView.setVisibility(8);
        licenseStatusView.setVisibility(0);
        upgradeOptionsView.setVisibility(8);
    }

    @Override
    public void showLicenseUpgraded() {
        LOG.detail("==> showProLicenseUpgraded");
        Toast.makeText(getApplicationContext(), getString(R.string.dialog_message_license_upgraded), Toast.LENGTH_SHORT).show();
        // Clearing with null and 0 removes all options and the status view is shown, while
        // loadingView keeps its state.
        adapter.setItems(null, 0);
        adapter.notifyDataSetChanged();
        licenseStatusView.setVisibility(0);
        String sourceName = getSourceName();
        AnalyticsManager.getInstance().sendEvent(TrackConstants.UPGRADED_EVENT_PREFIX + sourceName, null);
    }

    @Override
    public void showProducts(List<ProductInfo> products, int freeTrialDay) {
        loadingView.setVisibility(8);
        adapter.setItems(products, freeTrialDay);
        adapter.notifyDataSetChanged();
        // The selected item is read after setItems, so it reflects the new list; when it is null
        // the claim text becomes visible but keeps its old text.
        ProductInfo selectedItem = adapter.getSelectedItem();
        claimTextView.setVisibility(View.VISIBLE);
        if (selectedItem != null && selectedItem.hasFreeTrial) {
            ProductInfo.ProductPrice productPrice = selectedItem.price;
            // Currency.getInstance throws IllegalArgumentException for a code that is not ISO
            // 4217.
            Currency instance = Currency.getInstance(productPrice.currencyCode);
            PromotionInfo promotion = selectedItem.promotionInfo;
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            // Currency.toString gives the ISO code and the pattern keeps two decimals, so USD and
            // 4.5 become USD4.50, with the default locale's decimal separator.
            claimTextView.setText(getString(R.string.text_claim_subscription_with_price,
                    PriceTextHelper.formatPrice(this, promotion, instance + decimalFormat.format(productPrice.value))));
        }
    }

    @Override
    public void showLoadingPrice() {
        // Only shows the spinner; hideLoadingPrice, showProducts or showAlreadyPro hide it again.
        loadingView.setVisibility(0);
    }

    @Override
    public final void showNetworkError() {
        // Network errors use a long toast, other messages a short one.
        Toast.makeText(getApplicationContext(), getString(R.string.msg_network_error), Toast.LENGTH_LONG).show();
    }

    @Override
    public final void showLoadPriceFailed() {
        PriceLoadFailedDialog priceLoadFailedDialog = PriceLoadFailedDialog.newInstance();
        priceLoadFailedDialog.showSafely(this, "GPPriceLaidFailedDialogFragment");
    }

    @Override
    public final void showPlayServiceUnavailable() {
        GPUnavailableDialog gpUnavailableDialog = GPUnavailableDialog.newInstance();
        gpUnavailableDialog.showSafely(this, "GPUnavailableDialogFragment");
    }

    @Override
    public final void showBillingUnavailable() {
        BillingUnavailableDialog billingUnavailableDialog = BillingUnavailableDialog.newInstance();
        billingUnavailableDialog.showSafely(this, "GPBillingUnavailableDialogFragment");
    }

    @Override
    public final void showMessage(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void showAlreadyPurchased() {
        AlreadyPurchasedDialog alreadyPurchasedDialog = AlreadyPurchasedDialog.newInstance();
        alreadyPurchasedDialog.showSafely(this, "AlreadyPurchasedPlayIabLicenseDialogFragment");
    }

    @Override
    public final void showPurchaseProgress(String msg) {
        // Shown under the tag that hidePurchaseProgress dismisses; the two must stay equal.
        ProgressDialogFragment dialogFragment = new ProgressDialogFragment.Builder(this)
                .setMessageRes(R.string.loading)
                .build(msg);
        dialogFragment.showSafely(this, "loading_for_purchase_iab_pro");
    }

    @Override
    public final void hidePurchaseProgress() {
        LicenseDialogs.dismissDialog(this, "loading_for_purchase_iab_pro");
    }

    @Override
    public final void showRestoreProgress(String msg) {
        ProgressDialogFragment dialogFragment = new ProgressDialogFragment.Builder(this)
                .setMessageRes(R.string.loading)
                .build(msg);
        // This tag must match the one dismissed in hideRestoreProgress.
        dialogFragment.showSafely(this, "loading_for_restore_iab_pro");
    }

    @Override
    public final void hideRestoreProgress() {
        LicenseDialogs.dismissDialog(this, "loading_for_restore_iab_pro");
    }

    @Override
    public final void showSubsQueryProgress(String msg) {
        ProgressDialogFragment dialogFragment = new ProgressDialogFragment.Builder(this)
                .setMessageRes(R.string.loading)
                .build(msg);
        // This tag must match the one dismissed in hideSubsQueryProgress.
        dialogFragment.showSafely(this, "handling_iab_sub_purchase_query");
    }

    @Override
    public final void hideSubsQueryProgress() {
        LicenseDialogs.dismissDialog(this, "handling_iab_sub_purchase_query");
    }

    @Override
    public final void showNoProPurchased() {
        Toast.makeText(getApplicationContext(), R.string.toast_no_pro_purchased, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void hideLoadingPrice() {
        loadingView.setVisibility(8);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        presenterHolder.getPresenter();
    }

    /**
     * Read each time the title bar is built, so a license change after onCreate does not update
     * the restore button.
     */
    protected boolean isProLicense() {
        return LicenseManager.getInstance(this).isPro();
    }

    @Override
    public final Context getContext() {
        return this;
    }

    public static final class PriceLoadFailedDialog extends LicenseDialogs.LoadPriceErrorDialog {
        public static PriceLoadFailedDialog newInstance() {
            return new PriceLoadFailedDialog();
        }

        @Override
        public final void onRetry() {
            // Retry closes the screen instead of reloading prices; a detached dialog with no
            // activity does nothing.
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * These dialog subclasses add only a factory method; each is shown under its own tag above.
     */
    public static final class BillingUnavailableDialog extends LicenseDialogs.GpBillingUnavailableDialog {
        public static BillingUnavailableDialog newInstance() {
            return new BillingUnavailableDialog();
        }
    }

    public static final class GPUnavailableDialog extends LicenseDialogs.GpServiceUnavailableDialog {
        public static GPUnavailableDialog newInstance() {
            return new GPUnavailableDialog();
        }
    }

    public static final class AlreadyPurchasedDialog extends LicenseDialogs.AlreadyPurchasedDialog {

        public static AlreadyPurchasedDialog newInstance() {
            return new AlreadyPurchasedDialog();
        }

        @Override
        public final void onContactUs() {
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            LicenseManager.getInstance(activity);
            // Contact is only offered once both LicenseManager and LicenseProvider are
            // initialized; otherwise the tap does nothing.
            if (LicenseManager.isInitialized() && LicenseProvider.isInitialized()) {
                LicenseProvider.params.onContactUs(activity);
            }
        }
    }
}
