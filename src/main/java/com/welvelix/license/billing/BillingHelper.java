/*
 * Wraps a Play Billing client to connect, read owned purchases, look up prices and run the
 * purchase flow, tracking progress in state. Requests that arrive before the connection is ready
 * are parked in fields (queryListener, products with priceListener, itemSku with productCallback,
 * purchaseResult with consumeListener) and replayed once onBillingSetupFinished reports OK. A
 * purchase's outcome never comes back from purchase() itself: it arrives through
 * purchaseUpdateListener, which checks the signature with PurchaseSignatureVerifier before calling
 * onSuccess. Construct the helper, then call startSetup; purchase() fails until setup succeeds,
 * while queryPrice waits for it.
 */
package com.welvelix.license.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.welvelix.common.ThinkLog;
import com.welvelix.license.billing.iab.InventoryResult;
import com.welvelix.license.billing.iab.PurchaseSignatureVerifier;
import com.welvelix.license.model.LicenseRecord;
import com.welvelix.license.model.ProductInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BillingHelper {
    public static final ThinkLog LOG = ThinkLog.forTag(ThinkLog.decrypt("2E0E0D27300902150003083A15"));
    public BillingClient billingClient;
    /**
     * Volatile so that a value written inside the client's setup callback is seen by queryPrice
     * and purchase on whatever thread calls them. It moves from Inited to SettingUp, then to
     * SetupFailed or SetupSucceeded.
     */
    public volatile SetupState state = SetupState.Inited;
    private String region;
    private ProductCallback productCallback;
    /**
     * Pending single-product lookup. It is issued after setup only when both itemSku and
     * productCallback are set, and is then cleared by clearSingleProductQuery.
     */
    private String itemSku;
    /**
     * Compared with ProductInfo.ProductType.SUBS; any other value looks the product up as an
     * in-app item.
     */
    private int itemType;
    /**
     * Inventory request parked by queryPrice before setup completes. Only one is kept, so a second
     * early call replaces the first, and the first listener is never called.
     */
    public QueryListener queryListener;
    /**
     * Replayed together with products after setup, only when both are non-null.
     */
    public PriceListener priceListener;
    /**
     * Receives the outcome of the one outstanding purchase. It is set by purchase() and cleared
     * after its single callback.
     */
    public PurchaseListener purchaseListener;
    private ConsumeListener consumeListener;
    /**
     * Purchase to consume after setup; it is consumed only when consumeListener is also set.
     */
    private Purchase purchaseResult;
    private Context context;
    private PurchaseSignatureVerifier signatureVerifier;
    public List<LicenseRecord.LicenseBase> products;

    /**
     * Single entry point for purchase results from the client, wired in the constructor. Only the
     * first purchase in the list is considered, and each purchaseListener gets exactly one
     * callback before being dropped.
     */
    private PurchasesUpdatedListener purchaseUpdateListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
            LOG.detail("PurchasesUpdatedListener responseCode: " + responseCode);
            if (responseCode == BillingResponse.OK && purchases != null) {
                Purchase purchase = null;
                if (purchases.size() > 0) {
                    purchase = purchases.get(0);
                }

                if (purchaseListener != null) {
                    if (purchase != null) {
                        // Checks the raw JSON against Play's signature using the key given to the
                        // constructor; a purchase reaches onSuccess only if this holds.
                        boolean check = signatureVerifier.verify(purchase.getOriginalJson(), purchase.getSignature());
                        if (check) {
                            purchaseListener.onSuccess(purchase);
                        } else {
                            LOG.debug("Got a purchase: " + purchase + "; but signature is bad. Skipping...");
                            // responseCode is OK on this branch, so a rejected signature reaches
                            // onFailure with the OK code, while an empty list below reports ERROR.
                            purchaseListener.onFailure(responseCode);
                        }
                    } else {
                        purchaseListener.onFailure(BillingResponse.ERROR);
                    }
                    // Dropped so that a later update, such as one from another purchase, cannot
                    // reach a listener that was already answered.
                    purchaseListener = null;
                }
            } else {
                // Covers a non-OK code such as USER_CANCELED, and an OK code with a null list; the
                // client's code is passed through unchanged.
                if (purchaseListener != null) {
                    purchaseListener.onFailure(responseCode);
                    purchaseListener = null;
                }
            }
        }
    };

    /**
     * Keeps only the application context so the helper does not hold an Activity. The connection
     * is not opened here; startSetup does that.
     */
    public BillingHelper(Context context, String base64PublicKey, String region) {
        this.context = context.getApplicationContext();
        signatureVerifier = new PurchaseSignatureVerifier(context.getApplicationContext(), base64PublicKey);
        BillingClient.Builder builder = BillingClient.newBuilder(context.getApplicationContext());
        builder.setListener(purchaseUpdateListener);
        this.billingClient = builder.build();
        state = SetupState.Inited;
        this.region = region;
    }

    /**
     * Starts the asynchronous connection, whose result is handled in onBillingSetupFinished. Does
     * nothing if billingClient is null.
     */
    public final void startSetup() {
        if (billingClient == null) {
            return;
        }
        LOG.detail("start IabHelper");
        // From here until the callback, queryPrice parks its listener instead of answering.
        state = SetupState.SettingUp;

        //不在gp支持区域内的, 不连接gp支付
        if (region != null) {
            // When a region is given and PurchaseController.isNotChina rejects it, setup ends as
            // SetupFailed without connecting. After that, queryPrice answers Misc and purchase
            // answers SERVICE_DISCONNECTED. A null region skips this check.
            PurchaseController.getInstance(context);
            if (!PurchaseController.isNotChina(region)) {
                LOG.info("Skip PlayBilling not supported region");
                state = SetupState.SetupFailed;
                return;
            }
        }
        // An exception from startConnection also marks setup as failed, rather than leaving state
        // at SettingUp.
        try {
            BillingClientStateListener stateListener = new BillingClientStateListener() {
                @Override
                public final void onBillingSetupFinished(int responseCode) {
                    LOG.notice("Setup finished.");
                    // Maps the client's code: BILLING_UNAVAILABLE and SERVICE_UNAVAILABLE keep
                    // their meaning and every other failure becomes Misc. Only a parked inventory
                    // request is told.
                    if (responseCode != BillingResponse.OK) {
                        LOG.debug("Problem setting up in-app billing: " + responseCode);
                        state = SetupState.SetupFailed;
                        BillingError error = BillingError.Misc;
                        if (responseCode == BillingResponse.BILLING_UNAVAILABLE) {
                            error = BillingError.BillingUnavailable;
                        } else if (responseCode == BillingResponse.SERVICE_UNAVAILABLE) {
                            error = BillingError.ServiceUnavailable;
                        }

                        if (queryListener != null) {
                            queryListener.onError(error);
                        }
                        return;
                    }
                    if (billingClient == null) {
                        return;
                    }

                    // Set before the parked requests run, so queryPrice calls from this point on
                    // are answered at once.
                    state = SetupState.SetupSucceeded;
                    if (itemSku != null && productCallback != null) {
                        LOG.detail("To Query Single Iab Product Price");

                        if (billingClient != null) {
                            List<String> products = new ArrayList<>();
                            String type;
                            if (itemType == ProductInfo.ProductType.SUBS) {
                                type = BillingClient.SkuType.SUBS;
                            } else {
                                type = BillingClient.SkuType.INAPP;
                            }
                            products.add(itemSku);

                            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                            builder.setSkusList(products).setType(type);
                            billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
                                @Override
                                public final void onSkuDetailsResponse(int resultCode, List<SkuDetails> skuDetailsList) {
                                    LOG.detail("skuDetailsList :" + skuDetailsList.toString());

                                    SkuDetails skuDetails = null;
                                    // Only the first entry of an OK, non-empty response is used;
                                    // otherwise the callback ends without building a price.
                                    if (resultCode == BillingResponse.OK && skuDetailsList.size() > 0) {
                                        skuDetails = skuDetailsList.get(0);
                                    }

                                    if (skuDetails == null) {
                                        return;
                                    }
                                    LOG.detail("Get InAppBilling SkuDetailInfo: " + skuDetails.toString());

                                    ProductInfo.ProductPrice price = new ProductInfo.ProductPrice();
                                    price.formattedPrice = skuDetails.getPrice();
                                    price.currencyCode = skuDetails.getPriceCurrencyCode();
                                    // Play gives prices in micros; for example, 1990000 micros
                                    // divided by 1000000 gives 1.99.
                                    price.value = (double) skuDetails.getPriceAmountMicros() / 1000000;
                                }
                            });
                        }
                        // Cleared right after the query is issued, not when its response arrives,
                        // so the pending lookup runs once per setup.
                        clearSingleProductQuery();
                    }

                    // Price replay for the license list. It goes through the same chained
                    // in-app-then-subs lookup as a direct queryPrices call.
                    if (products != null && priceListener != null) {
                        LOG.detail("To Query Multiple Iab Products Price");
                        queryPrices(products, priceListener);
                    }

                    if (queryListener != null) {
                        // Reads owned purchases synchronously, then drops the listener so it is
                        // answered only once.
                        deliverInventory(queryListener);
                        queryListener = null;
                    }

                    if (purchaseResult != null && consumeListener != null) {
                        ConsumeResponseListener listener = new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(int responseCode, String purchaseToken) {
                                if (responseCode == BillingResponse.OK) {
                                    LOG.debug("Successfully consumed item, now set to null...");
                                    purchaseResult = null;
                                    consumeListener = null;
                                } else {
                                    LOG.debug("Consumption failed.");
                                }
                            }
                        };

                        // The token is read here, before clearPurchaseQuery below empties the
                        // fields. A failed consumption is only logged and not retried.
                        billingClient.consumeAsync(purchaseResult.getPurchaseToken(), listener);
                        clearPurchaseQuery();
                    }
                }

                // No reconnection is attempted, and state is not changed here.
                @Override
                public final void onBillingServiceDisconnected() {
                    // 当前这里连接 Client 后不做重连接处理
                    LOG.detail("The BillingService is Disconnected.");
                }
            };
            billingClient.startConnection(stateListener);
        } catch (Exception e) {
            LOG.error("IabHelper setup :", e);
            state = SetupState.SetupFailed;
        }
    }

    public final void clearSingleProductQuery() {
        itemSku = null;
        itemType = 0;
        productCallback = null;
    }

    public final void clearPurchaseQuery() {
        purchaseResult = null;
        consumeListener = null;
    }

    /**
     * Splits the licenses by kind: KIND_ONE_TIME names are looked up as in-app SKUs and all other
     * kinds as subscriptions. The in-app query runs first and the subscription query waits in
     * queryList, so both results end up in one price map delivered to the listener once. Example:
     * license A (one-time) and license B (subscription) give an in-app query for [A], then a subs
     * query for [B], then a map with keys A and B if Play knows both.
     */
    public final void queryPrices(List<LicenseRecord.LicenseBase> licenseList, PriceListener listener) {
        //查询所有的Price
        List<String> inAppProducts = new ArrayList<>();
        List<String> subProducts = new ArrayList<>();

        for (LicenseRecord.LicenseBase license : licenseList) {
            if (license.getKind() == LicenseRecord.LicenseKind.KIND_ONE_TIME) {
                inAppProducts.add(license.name);
            } else {
                subProducts.add(license.name);
            }
        }

        List<SkuDetailsParams> queryList = new ArrayList<>();

        //先查询inApp
        SkuDetailsParams inAppQueryParams;
        {
            SkuDetailsParams.Builder inAppParamsBuilder = SkuDetailsParams.newBuilder();
            inAppParamsBuilder.setSkusList(inAppProducts).setType(BillingClient.SkuType.INAPP);
            inAppQueryParams = inAppParamsBuilder.build();
        }

        //再查询subs
        {
            SkuDetailsParams.Builder subsParamsBuilder = SkuDetailsParams.newBuilder();
            subsParamsBuilder.setSkusList(subProducts).setType(BillingClient.SkuType.SUBS);
            queryList.add(subsParamsBuilder.build());
        }
        ArrayList<SkuDetails> productInfoList = new ArrayList<>();
        // Starts the chain with an empty list that collects SkuDetails across both responses.
        querySkuDetails(inAppQueryParams, queryList, productInfoList, listener);
    }

    /**
     * 依次查询queryList中的参数, 全部查询完后汇总价格
     *
     * @param queryParams     参数
     * @param queryList       下次查询的
     * @param productInfoList 已完成的
     * @param priceListener   回调
     */
    private void querySkuDetails(SkuDetailsParams queryParams, final List<SkuDetailsParams> queryList, final List<SkuDetails> productInfoList, final PriceListener priceListener) {
        if (billingClient == null) {
            priceListener.onError(BillingError.Misc);
            return;
        }
        billingClient.querySkuDetailsAsync(queryParams, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int resultCode, List<SkuDetails> skuDetailsList) {
                // 0 is BillingResponse.OK.
                if (resultCode != 0) {
                    priceListener.onError(BillingError.Misc);
                    return;
                }

                LOG.detail("skuDetailsList :" + skuDetailsList.toString());
                productInfoList.addAll(skuDetailsList);

                //继续查询
                if (queryList.size() > 0) {
                    SkuDetailsParams p = queryList.get(0);
                    // Removed before recursing so the next step does not run the same query again.
                    queryList.remove(0);
                    querySkuDetails(p, queryList, productInfoList, priceListener);
                    return;
                }

                // 否则已经查询完了
                LOG.detail("Get IAB SkuDetailInfos count: " + productInfoList.size());
                // Keyed by SKU and entries with an empty SKU are skipped. If the same SKU comes
                // back twice, the later one, from the subscription query, wins.
                Map<String, ProductInfo.ProductPrice> priceMap = new HashMap<>();

                for (SkuDetails productInfo : productInfoList) {
                    ProductInfo.ProductPrice productPrice = new ProductInfo.ProductPrice();
                    productPrice.formattedPrice = productInfo.getPrice();
                    productPrice.currencyCode = productInfo.getPriceCurrencyCode();
                    // Same conversion from micros as the single-product lookup: 4990000 becomes
                    // 4.99.
                    productPrice.value = (double) productInfo.getPriceAmountMicros() / 1000000;
                    if (!TextUtils.isEmpty(productInfo.getSku())) {
                        priceMap.put(productInfo.getSku(), productPrice);
                    }
                }
                priceListener.onSuccess(priceMap);
            }
        });
    }

    /**
     * Answers at once on a failed or disposed helper, waits for setup while it is in progress, and
     * otherwise reads owned purchases immediately.
     */
    public final void queryPrice(QueryListener listener) {
        if (state == SetupState.SetupFailed || state == SetupState.Disposed) {
            LOG.debug("queryPrice failed, mIabClientState: " + state);
            listener.onError(BillingError.Misc);
            return;
        }

        // 还未Setup完成, 等Setup完成后再查询
        if (state == SetupState.Inited || state == SetupState.SettingUp) {
            LOG.detail("IabHelper is not setup, do query after setup complete");
            // Delivered and cleared in onBillingSetupFinished; if setup fails instead, onError is
            // called there.
            queryListener = listener;
            return;
        }

        if (state == SetupState.SetupSucceeded) {
            deliverInventory(listener);
        }
    }

    /**
     * Opens Play's purchase flow for the product; the result reaches the listener through
     * purchaseUpdateListener, which checks the purchase's signature first.
     */
    public final void purchase(Activity activity, ProductInfo productInfo, PurchaseListener listener) {
        if (billingClient == null || state != SetupState.SetupSucceeded) {
            listener.onFailure(BillingResponse.SERVICE_DISCONNECTED);
            return;
        }
        // Stored before launching, because the result is delivered to purchaseUpdateListener
        // rather than returned.
        purchaseListener = listener;
        // Anything that is not a SUBS product is bought as an in-app item.
        String type = productInfo.type == ProductInfo.ProductType.SUBS ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(productInfo.productId).setType(type).build();
        int responseCode = billingClient.launchBillingFlow(activity, params);
        // A flow that fails to open gets its failure here, and the listener is cleared so
        // purchaseUpdateListener will not call it again.
        if (responseCode != BillingResponse.OK && purchaseListener != null) {
            purchaseListener.onFailure(responseCode);
            purchaseListener = null;
        }
    }

    /**
     * Whether Play signed this purchase; owned purchases from queryPrice are not checked there.
     */
    public final boolean verifyPurchase(Purchase purchase) {
        // Same check that purchaseUpdateListener applies to new purchases.
        return signatureVerifier.verify(purchase.getOriginalJson(), purchase.getSignature());
    }

    /**
     * 查询已购买的inapp和subs商品
     */
    private void deliverInventory(QueryListener queryListener) {
        // Calls the client synchronously for in-app items, then for subscriptions. A non-OK code
        // or a null list for either type leaves that type's list empty and still reports
        // onSuccess; onError is used only when billingClient is null.
        if (billingClient == null) {
            queryListener.onError(BillingError.Misc);
            return;
        }
        List<Purchase> inappPurchaseList = new ArrayList<>();
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (purchasesResult.getResponseCode() == BillingClient.BillingResponse.OK && purchasesResult.getPurchasesList() != null) {
            inappPurchaseList = purchasesResult.getPurchasesList();
        }

        List<Purchase> subsPurchaseList = new ArrayList<>();
        purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (purchasesResult.getResponseCode() == BillingClient.BillingResponse.OK && purchasesResult.getPurchasesList() != null) {
            subsPurchaseList = purchasesResult.getPurchasesList();
        }
        InventoryResult result = new InventoryResult(inappPurchaseList, subsPurchaseList);
        queryListener.onSuccess(result);
    }

    /**
     * Listener of a pending consumption.
     */
    public interface ConsumeListener {
    }

    /**
     * Listener that notifies when an inventory query operation completes.
     */
    public interface QueryListener {
        /**
         * Called to notify that an inventory query operation completed.
         *
         * @param result The result of the operation.
         */
        void onSuccess(InventoryResult result);

        /**
         * Receives Misc for an unusable helper, and the mapped setup error when the connection
         * fails.
         */
        void onError(BillingError error);
    }

    /**
     * Callback of a single product price query.
     */
    public interface ProductCallback {
    }

    /**
     * Listener that notifies when an multi products query operation completes.
     */
    public interface PriceListener {
        /**
         * Called to notify that an inventory query operation completed.
         *
         * @param priceMap The result of the operation.
         */
        void onSuccess(Map<String, ProductInfo.ProductPrice> priceMap);

        /**
         * Called with Misc when the client is missing or any query in the chain fails.
         */
        void onError(BillingError error);
    }

    /**
     * Callback interface for listeners to be notified when certain play
     * billing events occur.
     */
    public interface PurchaseListener {
        /**
         * @param purchase This is not null.
         */
        void onSuccess(Purchase purchase);

        /**
         * Gets a BillingResponse code: SERVICE_DISCONNECTED when setup has not succeeded, and the
         * launch or update code when the flow fails. It gets ERROR for an OK update with no
         * purchase, and OK when the signature check rejects the purchase.
         */
        void onFailure(int errorCode);
    }

    /**
     * Only Inited, SettingUp, SetupFailed and SetupSucceeded are set in this class; queryPrice
     * treats Disposed like SetupFailed.
     */
    public enum SetupState {
        Inited,
        SettingUp,
        SetupFailed,
        SetupSucceeded,
        Disposed
    }

    /**
     * Setup failures with BILLING_UNAVAILABLE or SERVICE_UNAVAILABLE map to their own values, and
     * every other failure is Misc.
     */
    public enum BillingError {
        ServiceUnavailable,
        BillingUnavailable,
        Misc
    }
}
