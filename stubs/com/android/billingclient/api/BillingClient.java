// Stand-in for Google Play Billing Library 1.x (com.android.billingclient.api.BillingClient): only the
// members the licence code calls. No Play Store here: the connection always succeeds, the store lists every
// product asked for at a placeholder price of 0 USD, reports no purchases and answers every purchase flow
// with USER_CANCELED (not purchased), posted to the main looper as Play answers after its purchase screen. A
// purchase exists only when a test's own call puts one in with addTestPurchase; it is then listed by
// queryPurchases and handed back by a purchase flow for its product.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final List<Purchase> testInappPurchases = new ArrayList<>();
    private static final List<Purchase> testSubsPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests only: puts a purchase of the given sku type into the stand-in store. */
    public static synchronized void addTestPurchase(String skuType, Purchase purchase) {
        (SkuType.SUBS.equals(skuType) ? testSubsPurchases : testInappPurchases).add(purchase);
    }

    /** For tests only: empties the stand-in store again. */
    public static synchronized void clearTestPurchases() {
        testInappPurchases.clear();
        testSubsPurchases.clear();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public boolean isReady() {
        return connected;
    }

    public void endConnection() {
        connected = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        if (params.getSkusList() != null) {
            for (String sku : params.getSkusList()) {
                details.add(new SkuDetails(sku, params.getSkuType(), "$0.00", 0L, "USD"));
            }
        }
        responseListener.onSkuDetailsResponse(BillingResponse.OK, details);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            List<Purchase> purchases = SkuType.SUBS.equals(skuType) ? testSubsPurchases : testInappPurchases;
            return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(purchases));
        }
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase bought = null;
        synchronized (BillingClient.class) {
            List<Purchase> purchases = SkuType.SUBS.equals(params.getSkuType()) ? testSubsPurchases : testInappPurchases;
            for (Purchase purchase : purchases) {
                if (purchase.getSku() != null && purchase.getSku().equals(params.getSku())) {
                    bought = purchase;
                }
            }
        }
        final List<Purchase> result = new ArrayList<>();
        if (bought != null) {
            result.add(bought);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result.isEmpty()) {
                    listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                } else {
                    listener.onPurchasesUpdated(BillingResponse.OK, result);
                }
            }
        });
        return BillingResponse.OK;
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        consumeListener.onConsumeResponse(BillingResponse.ITEM_NOT_OWNED, purchaseToken);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }
}
