package com.welvelix.license.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.task.BaseAsyncTask;
import com.welvelix.common.ui.presenter.BasePresenter;
import com.welvelix.license.billing.BillingHelper;
import com.welvelix.license.billing.LicenseManager;
import com.welvelix.license.billing.LicenseProvider;
import com.welvelix.license.billing.PurchaseController;
import com.welvelix.license.billing.iab.InventoryResult;
import com.welvelix.license.model.LicenseRecord;
import com.welvelix.license.model.LicenseSourceType;
import com.welvelix.license.model.LicenseState;
import com.welvelix.license.model.LicenseStatus;
import com.welvelix.license.model.PaymentChannel;
import com.welvelix.license.model.ProductInfo;
import com.welvelix.license.model.ProductList;
import com.welvelix.license.model.PromotionInfo;
import com.welvelix.license.ui.view.LicenseUpgradeContract;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Loads the Play products of an upgrade option with their prices, buys one through Play and
 * restores earlier purchases. Only a purchase whose signature BillingHelper verified grants a
 * license; a subscription is granted only after the license server reports it active.
 */
public class LicenseUpgradePresenter extends BasePresenter<LicenseUpgradeContract.LicenseView> implements LicenseUpgradeContract.UpgradeView {
    private static final ThinkLog LOG = ThinkLog.forTag("LicenseUpgradePresenter");

    private BillingHelper billingHelper;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public enum UpgradeOption {
        ALL,
        PROMOTION,
        CHRISTMAS,
        SPRING_FESTIVAL
    }

    @Override
    protected void onViewAttached(LicenseUpgradeContract.LicenseView view) {
        billingHelper = new BillingHelper(view.getContext(), LicenseProvider.getChannelId(), LicenseProvider.getUserIdentifier());
        billingHelper.startSetup();
    }

    @Override
    protected void onViewDetached() {
        if (billingHelper != null) {
            billingHelper.queryListener = null;
            billingHelper.priceListener = null;
            billingHelper.purchaseListener = null;
        }
    }

    @Override
    public void loadUpgradeOptions(UpgradeOption upgradeOption) {
        LicenseUpgradeContract.LicenseView view = this.view;
        if (view == null) {
            return;
        }
        if (LicenseManager.getInstance(view.getContext()).isPro()) {
            view.showAlreadyPro();
            return;
        }
        final ProductList productList = PurchaseController.parsePurchaseItems(LicenseProvider.params.getUpgradePrices().get(upgradeOption));
        if (productList == null || productList.items == null || productList.items.isEmpty()) {
            LOG.error("No products to offer for " + upgradeOption);
            view.showLoadPriceFailed();
            return;
        }
        view.showLoadingPrice();
        BillingHelper.PriceListener priceListener = new BillingHelper.PriceListener() {
            @Override
            public void onSuccess(Map<String, ProductInfo.ProductPrice> priceMap) {
                LicenseUpgradeContract.LicenseView view = LicenseUpgradePresenter.this.view;
                if (view == null) {
                    return;
                }
                view.hideLoadingPrice();
                // Products Play has no price for are left out; the recommended one keeps its mark.
                List<ProductInfo> products = new ArrayList<>();
                int recommendedIndex = -1;
                for (int i = 0; i < productList.items.size(); i++) {
                    ProductInfo productInfo = toProductInfo(productList.items.get(i), priceMap);
                    if (productInfo.priceAvailable) {
                        if (i == productList.count) {
                            recommendedIndex = products.size();
                        }
                        products.add(productInfo);
                    }
                }
                if (products.isEmpty()) {
                    view.showLoadPriceFailed();
                    return;
                }
                view.showProducts(products, recommendedIndex);
            }

            @Override
            public void onError(BillingHelper.BillingError error) {
                LicenseUpgradeContract.LicenseView view = LicenseUpgradePresenter.this.view;
                if (view == null) {
                    return;
                }
                view.hideLoadingPrice();
                showBillingError(view, error);
            }
        };
        if (billingHelper.state == BillingHelper.SetupState.SetupSucceeded) {
            billingHelper.queryPrices(productList.items, priceListener);
        } else if (billingHelper.state == BillingHelper.SetupState.SetupFailed || billingHelper.state == BillingHelper.SetupState.Disposed) {
            priceListener.onError(BillingHelper.BillingError.BillingUnavailable);
        } else {
            // Queried by BillingHelper once its setup has finished.
            billingHelper.products = productList.items;
            billingHelper.priceListener = priceListener;
        }
    }

    private static ProductInfo toProductInfo(LicenseRecord.LicenseBase item, Map<String, ProductInfo.ProductPrice> priceMap) {
        ProductInfo productInfo = new ProductInfo();
        productInfo.productId = item.name;
        productInfo.discountPercent = item.price;
        if (item instanceof LicenseRecord.RecurringLicense) {
            LicenseRecord.RecurringLicense recurringLicense = (LicenseRecord.RecurringLicense) item;
            productInfo.type = ProductInfo.ProductType.SUBS;
            productInfo.promotionInfo = recurringLicense.source;
            productInfo.hasFreeTrial = recurringLicense.active;
            productInfo.trialDays = recurringLicense.durationDays;
        } else {
            productInfo.type = ProductInfo.ProductType.INAPP;
            productInfo.promotionInfo = new PromotionInfo(1, PromotionInfo.PeriodUnit.LIFETIME);
        }
        productInfo.price = priceMap.get(item.name);
        productInfo.priceAvailable = productInfo.price != null;
        return productInfo;
    }

    @Override
    public void purchaseProduct(final ProductInfo productInfo) {
        LicenseUpgradeContract.LicenseView view = this.view;
        if (view == null || productInfo == null) {
            return;
        }
        if (billingHelper.state != BillingHelper.SetupState.SetupSucceeded) {
            view.showBillingUnavailable();
            return;
        }
        view.showPurchaseProgress("purchase_iab_pro");
        billingHelper.purchase((Activity) view.getContext(), productInfo, new BillingHelper.PurchaseListener() {
            @Override
            public void onSuccess(Purchase purchase) {
                LicenseUpgradeContract.LicenseView view = LicenseUpgradePresenter.this.view;
                if (view == null) {
                    return;
                }
                view.hidePurchaseProgress();
                if (productInfo.type == ProductInfo.ProductType.SUBS) {
                    handleSubsPurchase(purchase);
                } else {
                    grantLifetimeLicense(purchase);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                LOG.debug("Purchase failed, errorCode: " + errorCode);
                LicenseUpgradeContract.LicenseView view = LicenseUpgradePresenter.this.view;
                if (view == null) {
                    return;
                }
                view.hidePurchaseProgress();
                if (errorCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
                    view.showAlreadyPurchased();
                } else if (errorCode == BillingClient.BillingResponse.BILLING_UNAVAILABLE) {
                    view.showBillingUnavailable();
                } else if (errorCode == BillingClient.BillingResponse.SERVICE_UNAVAILABLE) {
                    view.showPlayServiceUnavailable();
                }
            }
        });
    }

    @Override
    public void restorePurchase(final boolean showResult) {
        LicenseUpgradeContract.LicenseView view = this.view;
        if (view == null) {
            return;
        }
        if (showResult) {
            view.showRestoreProgress("restore_iab_pro");
        }
        // Queued behind the progress dialog, so an answer that comes at once can still close it.
        final BillingHelper.QueryListener queryListener = new BillingHelper.QueryListener() {
            @Override
            public void onSuccess(InventoryResult result) {
                LicenseUpgradeContract.LicenseView view = LicenseUpgradePresenter.this.view;
                if (view == null) {
                    return;
                }
                view.hideRestoreProgress();
                Purchase inappPurchase = findVerifiedPurchase(result.purchaseInappList);
                if (inappPurchase != null) {
                    grantLifetimeLicense(inappPurchase);
                    return;
                }
                Purchase subsPurchase = findVerifiedPurchase(result.purchaseSubsList);
                if (subsPurchase != null) {
                    handleSubsPurchase(subsPurchase);
                    return;
                }
                if (showResult) {
                    view.showNoProPurchased();
                }
            }

            @Override
            public void onError(BillingHelper.BillingError error) {
                LicenseUpgradeContract.LicenseView view = LicenseUpgradePresenter.this.view;
                if (view == null) {
                    return;
                }
                view.hideRestoreProgress();
                if (showResult) {
                    showBillingError(view, error);
                }
            }
        };
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                billingHelper.queryPrice(queryListener);
            }
        });
    }

    private Purchase findVerifiedPurchase(List<Purchase> purchases) {
        if (purchases == null) {
            return null;
        }
        for (Purchase purchase : purchases) {
            if (billingHelper.verifyPurchase(purchase)) {
                return purchase;
            }
            LOG.debug("Skip a purchase whose signature is bad: " + purchase);
        }
        return null;
    }

    private static void showBillingError(LicenseUpgradeContract.LicenseView view, BillingHelper.BillingError error) {
        if (error == BillingHelper.BillingError.BillingUnavailable) {
            view.showBillingUnavailable();
        } else if (error == BillingHelper.BillingError.ServiceUnavailable) {
            view.showPlayServiceUnavailable();
        } else {
            view.showLoadPriceFailed();
        }
    }

    private void grantLifetimeLicense(Purchase purchase) {
        LicenseUpgradeContract.LicenseView view = this.view;
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        LicenseManager.getInstance(context).updateLicense(LicenseManager.createLicense(LicenseSourceType.PLAY_PRO_IAB, LicenseStatus.OK));
        PurchaseController.getInstance(context).trackPurchaseAsync(purchase.getSku(), PaymentChannel.PlayInapp, purchase.getOrderId(), purchase.getPurchaseToken(), null, null);
        view.showLicenseUpgraded();
    }

    /**
     * A subscription counts only once the license server reports it active and not expired.
     */
    private void handleSubsPurchase(final Purchase purchase) {
        LicenseUpgradeContract.LicenseView view = this.view;
        if (view == null) {
            return;
        }
        final Context context = view.getContext().getApplicationContext();
        view.showSubsQueryProgress("query_iab_sub_purchase");
        PurchaseController.QuerySubscriptionTask task = new PurchaseController.QuerySubscriptionTask(context, context.getPackageName(), purchase.getSku(), purchase.getPurchaseToken());
        PurchaseController.QuerySubscriptionTask.setListener(task, new PurchaseController.SubscriptionQueryListener() {
            @Override
            public void onQueryFailed() {
                LicenseUpgradeContract.LicenseView view = LicenseUpgradePresenter.this.view;
                if (view == null) {
                    return;
                }
                view.hideSubsQueryProgress();
                view.showNetworkError();
            }

            @Override
            public void onQuerySucceeded(LicenseState.SubsLicense subsLicense) {
                LicenseUpgradeContract.LicenseView view = LicenseUpgradePresenter.this.view;
                if (view == null) {
                    return;
                }
                view.hideSubsQueryProgress();
                if (!subsLicense.active || subsLicense.expiryTime <= System.currentTimeMillis()) {
                    LOG.debug("Subscription is not active: " + subsLicense.productId);
                    view.showNoProPurchased();
                    return;
                }
                LicenseManager.getInstance(context).updateLicense(subsLicense);
                PurchaseController.getInstance(context).trackPurchaseAsync(purchase.getSku(), PaymentChannel.PlaySubs, purchase.getOrderId(), purchase.getPurchaseToken(), null, null);
                view.showLicenseUpgraded();
            }
        });
        BaseAsyncTask.runTask(task);
    }
}
