/*
 * Turns a product catalog in JSON into one-time and recurring licenses plus a recommended index,
 * keeps a single pending order, and hands purchase tracking and Play subscription queries to
 * PurchaseTracker. The controller is a lazily built singleton that holds the application context,
 * a preference store named "PurchaseProfile" and the tracker it obtains at construction.
 * savePendingOrder writes the order as JSON under "pro_inapp_order_info" and getPendingOrder reads
 * it back with the same mapping: key is the product item id, value the order id, extra the payment
 * id. Tracking runs on its own thread and sets "is_user_purchase_tracked" when the server
 * confirms. Subscription queries run either synchronously or through QuerySubscriptionTask, which
 * passes its result to a listener.
 */
package com.welvelix.license.billing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.welvelix.common.PreferenceStore;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.task.BaseAsyncTask;
import com.welvelix.license.exception.LicenseException;
import com.welvelix.license.model.LicenseState.SubsLicense;
import com.welvelix.license.model.PaymentChannel;
import com.welvelix.license.model.PaymentInfo;
import com.welvelix.license.model.LicenseRecord.LicenseBase;
import com.welvelix.license.model.LicenseRecord.OneTimeLicense;
import com.welvelix.license.model.LicenseRecord.RecurringLicense;
import com.welvelix.license.model.ProductList;
import com.welvelix.license.model.PromotionInfo;
import com.welvelix.license.model.PromotionInfo.PeriodUnit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseController {
    private static PurchaseController instance;
    private static final ThinkLog logger = ThinkLog.forTag("ThinkPurchaseController");
    /**
     * The application context is kept rather than the caller's, so the singleton does not hold a
     * reference to an activity.
     */
    public Context appContext;
    /**
     * Holds the pending order JSON and the purchase-tracked flag.
     */
    public PreferenceStore profileStore;
    private PurchaseTracker purchaseTracker;

    /**
     * Both callbacks run on the background thread started by trackPurchaseAsync, not on the main
     * thread.
     */
    public interface PurchaseTrackListener {
        void onTrackFailed();

        void onTrackSucceeded();
    }

    /**
     * Called from QuerySubscriptionTask.onFinish; a null query result is reported as
     * onQueryFailed.
     */
    public interface SubscriptionQueryListener {
        void onQueryFailed();

        void onQuerySucceeded(SubsLicense subsLicense);
    }

    private PurchaseController(Context context) {
        this.appContext = context.getApplicationContext();
        this.profileStore = new PreferenceStore("PurchaseProfile");
        this.purchaseTracker = PurchaseTracker.getInstance(this.appContext);
    }

    /**
     * Only the context passed on the first call is used; contexts passed on later calls are
     * ignored.
     */
    public static PurchaseController getInstance(Context context) {
        if (instance == null) {
            synchronized (PurchaseController.class) {
                if (instance == null) {
                    instance = new PurchaseController(context);
                }
            }
        }
        return instance;
    }

    public static boolean isNotChina(String region) {
        // A null region also gives true, because equalsIgnoreCase(null) returns false.
        return !"cn".equalsIgnoreCase(region);
    }

    /**
     * Returns null when the top-level JSON is malformed or lacks either key. Items whose own parse
     * fails are skipped. For example, items [A, bad, B] with recommended id "b" give the list [A,
     * B] and index 1.
     */
    public static ProductList parsePurchaseItems(String json) {
        List<LicenseBase> itemList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray itemArray = jsonObject.getJSONArray("iab_product_items");
            String recommendedItemId = jsonObject.getString("recommended_iab_item_id");
            int recommendedIndex = 0;
            for (int index = 0; index < itemArray.length(); index++) {
                LicenseBase parseProductItem = parseProductItem(itemArray.getJSONObject(index));
                if (parseProductItem != null) {
                    itemList.add(parseProductItem);
                    // Names match the recommended id ignoring case. If several match, the last one
                    // wins. With no match or an empty id, the index stays 0. The index is the item's
                    // place in the returned list, which leaves out items that failed to parse.
                    if (!TextUtils.isEmpty(recommendedItemId) && parseProductItem.name.equalsIgnoreCase(recommendedItemId)) {
                        recommendedIndex = itemList.size() - 1;
                    }
                }
            }
            return new ProductList(itemList, recommendedIndex);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Any item type other than "subs" becomes a OneTimeLicense. A missing discount_percent becomes
     * 0. Returns null when a required field is missing or the subscription period cannot be read,
     * which makes the caller drop the item.
     */
    private static LicenseBase parseProductItem(JSONObject jsonObject) {
        try {
            String itemType = jsonObject.getString("iab_item_type");
            String productItemId = jsonObject.getString("product_item_id");
            double optDouble = jsonObject.optDouble("discount_percent", 0.0d);
            if ("subs".equalsIgnoreCase(itemType)) {
                String trim = jsonObject.getString("subscription_period").trim();
                PromotionInfo promotionInfo = null;
                // The period is a count followed by a unit letter: d, w, m or y
                if (!TextUtils.isEmpty(trim) && trim.length() >= 2) {
                    String lowerCase = trim.toLowerCase();
                    // The last character is dropped to get the count. For example, " 12M " is
                    // trimmed and lowercased to "12m", giving a count of 12 and the unit MONTH.
                    String substring = lowerCase.substring(0, lowerCase.length() - 1);
                    if (lowerCase.endsWith("d")) {
                        promotionInfo = new PromotionInfo(Integer.valueOf(substring).intValue(), PeriodUnit.DAY);
                    } else if (lowerCase.endsWith("w")) {
                        promotionInfo = new PromotionInfo(Integer.valueOf(substring).intValue(), PeriodUnit.WEEK);
                    } else if (lowerCase.endsWith("m")) {
                        promotionInfo = new PromotionInfo(Integer.valueOf(substring).intValue(), PeriodUnit.MONTH);
                    } else if (lowerCase.endsWith("y")) {
                        promotionInfo = new PromotionInfo(Integer.valueOf(substring).intValue(), PeriodUnit.YEAR);
                    }
                }
                // A period shorter than two characters, or one ending in any other letter, leaves
                // promotionInfo null, so the item is dropped.
                if (promotionInfo == null) {
                    return null;
                }
                RecurringLicense recurringLicense = new RecurringLicense(productItemId, promotionInfo, optDouble);
                // support_free_trial defaults to false when absent. When it is true,
                // free_trial_days becomes required; without it, getInt throws and the item is
                // dropped.
                if (jsonObject.optBoolean("support_free_trial")) {
                    recurringLicense.active = true;
                    recurringLicense.durationDays = jsonObject.getInt("free_trial_days");
                }
                return recurringLicense;
            }
            return new OneTimeLicense(productItemId, optDouble);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when no order is stored, or when the stored JSON lacks any of the three fields.
     */
    public final PaymentInfo getPendingOrder() {
        PaymentInfo paymentInfo = null;
        String orderInfo = this.profileStore.getString(this.appContext, "pro_inapp_order_info", null);
        if (orderInfo != null) {
            try {
                JSONObject jsonObject = new JSONObject(orderInfo);
                String orderId = jsonObject.getString("order_id");
                String productItemId = jsonObject.getString("iab_product_item_id");
                String paymentId = jsonObject.getString("payment_id");
                paymentInfo = new PaymentInfo();
                paymentInfo.key = productItemId;
                paymentInfo.value = orderId;
                paymentInfo.extra = paymentId;
            } catch (JSONException e) {
                logger.error(e);
            }
        }
        return paymentInfo;
    }

    /**
     * Overwrites whatever order was saved before, so only one pending order exists at a time. In
     * org.json, putting a null value removes the key, so a record saved with a null field reads
     * back as null from getPendingOrder.
     */
    public final boolean savePendingOrder(PaymentInfo paymentInfo) {
        String orderId = paymentInfo.value;
        String productItemId = paymentInfo.key;
        String paymentId = paymentInfo.extra;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("order_id", orderId);
            jsonObject.put("iab_product_item_id", productItemId);
            jsonObject.put("payment_id", paymentId);
            this.profileStore.putString(this.appContext, "pro_inapp_order_info", jsonObject.toString());
            return true;
        } catch (JSONException e) {
            logger.error(e);
            return false;
        }
    }

    public final void setPurchaseTracked(boolean tracked) {
        this.profileStore.putBoolean(this.appContext, "is_user_purchase_tracked", tracked);
    }

    /**
     * Starts a new thread on every call. onTrackSucceeded also fires when trackUserPurchase
     * returns false, for example for an empty order id or pay key, or an empty track_id. In that
     * case only the tracked flag is left unset.
     */
    public final void trackPurchaseAsync(final String productId, final PaymentChannel paymentChannel, final String orderId, final String payKey, final String email, final PurchaseTrackListener purchaseTrackListener) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    // The flag is stored only on a confirmed track id; a false result leaves any
                    // earlier value untouched.
                    if (PurchaseController.this.purchaseTracker.trackUserPurchase(productId, paymentChannel, orderId, payKey, email)) {
                        PurchaseController.this.setPurchaseTracked(true);
                    }
                    if (purchaseTrackListener != null) {
                        purchaseTrackListener.onTrackSucceeded();
                    }
                } catch (LicenseException e) {
                    PurchaseController.logger.error("Failed to track purchase with error ", e);
                    PurchaseTrackListener listener = purchaseTrackListener;
                    if (listener != null) {
                        listener.onTrackFailed();
                    }
                } catch (IOException e2) {
                    PurchaseController.logger.error("failed to track purchase for network io error ", e2);
                    PurchaseTrackListener listener = purchaseTrackListener;
                    if (listener != null) {
                        listener.onTrackFailed();
                    }
                }
            }
        }).start();
    }

    /**
     * Blocks on the network call, so the caller must be off the main thread. Returns null for
     * empty arguments, a network failure or a server error, so callers cannot tell these cases
     * apart.
     */
    public static SubsLicense querySubscriptionSync(String packageName, String subscriptionProductId, String purchaseToken) {
        try {
            return PurchaseTracker.queryPlaySubscription(packageName, subscriptionProductId, purchaseToken);
        } catch (IOException e) {
            logger.error("Failed to queryPlayIabSubProducttrack purchase for network io error ", e);
            return null;
        } catch (LicenseException e2) {
            logger.error("Failed to queryPlayIabSubProductAsync with error ", e2);
            return null;
        }
    }

    /**
     * Runs the subscription query in runTask, off the main thread, then delivers the result
     * through onFinish. The listener is set with setListener.
     */
    public static final class QuerySubscriptionTask extends BaseAsyncTask {
        @SuppressLint("StaticFieldLeak")
        private Context appContext;
        private SubscriptionQueryListener listener;
        private String packageName;
        private String purchaseToken;
        private String subscriptionProductId;

        public QuerySubscriptionTask(Context context, String packageName, String subscriptionProductId, String purchaseToken) {
            this.appContext = context.getApplicationContext();
            this.packageName = packageName;
            this.subscriptionProductId = subscriptionProductId;
            this.purchaseToken = purchaseToken;
        }

        private SubsLicense queryInBackground() {
            try {
                PurchaseTracker.getInstance(this.appContext);
                return PurchaseTracker.queryPlaySubscription(this.packageName, this.subscriptionProductId, this.purchaseToken);
            } catch (LicenseException e) {
                PurchaseController.logger.error(e);
                return null;
            } catch (IOException e2) {
                PurchaseController.logger.error(e2);
                return null;
            }
        }

        /**
         * The listener must be set before the task finishes; otherwise onFinish has no listener to
         * call and the result is dropped.
         */
        public static void setListener(QuerySubscriptionTask task, SubscriptionQueryListener listener) {
            task.listener = listener;
        }

        @Override
        public final void onStart() {
        }

        @Override
        public final void onFinish(Object result) {
            // Null here means empty arguments, a network error or a server or JSON error, since
            // queryInBackground and queryPlaySubscription both map these to null.
            SubsLicense subsLicense = (SubsLicense) result;
            SubscriptionQueryListener subscriptionQueryListener = this.listener;
            if (subscriptionQueryListener != null) {
                if (subsLicense == null) {
                    subscriptionQueryListener.onQueryFailed();
                } else {
                    subscriptionQueryListener.onQuerySucceeded(subsLicense);
                }
            }
        }

        @Override
        public final Object runTask(Object... params) {
            return queryInBackground();
        }
    }
}
