package com.alsato.boost.main.ui.activity;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.prime.R;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.license.LicenseTestSupport;
import com.welvelix.license.billing.LicenseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Pro upgrade screen over the billing stand-in: products listed, purchases end unpaid, and a
 * purchase a test puts in the stand-in still has to pass the signature check.
 */
@RunWith(RobolectricTestRunner.class)
public class FCLicenseUpgradeActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = LicenseTestSupport.freshStart();
    }

    private FCLicenseUpgradeActivity launch() {
        FCLicenseUpgradeActivity activity = Robolectric.buildActivity(FCLicenseUpgradeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static RecyclerView products(FCLicenseUpgradeActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_upgrade_options);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static void clickRestore(FCLicenseUpgradeActivity activity) {
        // The restore button has no icon, so it sits in the title bar's overflow menu (its last button).
        TitleBar titleBar = activity.findViewById(R.id.title_bar);
        lastClickable(titleBar).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(activity.getString(R.string.btn_restore_purchased), menu.getMenu().getItem(0).getTitle().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        ShadowLooper.idleMainLooper();
    }

    private static View lastClickable(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        View last = view.isClickable() ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View inner = lastClickable(((ViewGroup) view).getChildAt(i));
                if (inner != null) {
                    last = inner;
                }
            }
        }
        return last;
    }

    @Test
    public void productsShowPurchaseEndsUnpaidRestoreFindsNothing() {
        FCLicenseUpgradeActivity activity = launch();
        RecyclerView list = products(activity);
        assertEquals(4, list.getAdapter().getItemCount());
        List<String> texts = new ArrayList<>();
        collectTexts(list, texts);
        assertTrue(texts.toString(), texts.contains("1 month"));
        assertTrue(texts.toString(), texts.contains("$0.00 / 3 months"));
        assertTrue(texts.toString(), texts.contains("3-day free trial"));
        assertTrue(texts.toString(), texts.contains("then $0.00 / 1 year"));

        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(LicenseManager.getInstance(app).isPro());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loading_for_purchase_iab_pro"));

        clickRestore(activity);
        assertEquals(app.getString(R.string.toast_no_pro_purchased), ShadowToast.getTextOfLatestToast());
        assertFalse(LicenseManager.getInstance(app).isPro());
    }

    @Test
    public void purchaseSetInStandInMustPassSignatureCheck() throws Exception {
        // A one-time product: a purchase of it that passed the check would make the user Pro at once.
        LicenseTestSupport.products = LicenseTestSupport.PRODUCTS.replace("\"iab_product_items\": [",
                "\"iab_product_items\": [{\"iab_item_type\": \"inapp\", \"product_item_id\": \"alsato.lifetime\"},");
        BillingClient.addTestPurchase(BillingClient.SkuType.INAPP, new Purchase("{\"orderId\": \"GPA.1\", "
                + "\"productId\": \"alsato.lifetime\", \"purchaseToken\": \"token-2\"}", "c2lnbmF0dXJl"));
        FCLicenseUpgradeActivity activity = launch();
        RecyclerView list = products(activity);
        List<String> texts = new ArrayList<>();
        collectTexts(list, texts);
        assertTrue(texts.toString(), texts.subList(0, 2).equals(Arrays.asList("Lifetime", "$0.00")));
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(LicenseManager.getInstance(app).isPro());

        clickRestore(activity);
        assertEquals(app.getString(R.string.toast_no_pro_purchased), ShadowToast.getTextOfLatestToast());
        assertFalse(LicenseManager.getInstance(app).isPro());
    }

    @Test
    public void billingUnavailableRegionShowsItsDialog() {
        LicenseTestSupport.region = "cn";
        FCLicenseUpgradeActivity activity = launch();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("GPBillingUnavailableDialogFragment"));
        assertEquals(0, products(activity).getAdapter().getItemCount());
    }
}
