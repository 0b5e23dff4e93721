package com.welvelix.license.billing;

import com.welvelix.license.model.LicenseRecord;
import com.welvelix.license.model.ProductList;
import com.welvelix.license.model.PromotionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PurchaseControllerTest {

    @Test
    public void productListDropsBadItemsAndPointsAtTheRecommendedOne() {
        ProductList list = PurchaseController.parsePurchaseItems("{\"iab_product_items\": ["
                + "{\"iab_item_type\": \"subs\", \"product_item_id\": \"no.period\"},"
                + "{\"iab_item_type\": \"subs\", \"product_item_id\": \"bad.unit\", \"subscription_period\": \"3x\"},"
                + "{\"iab_item_type\": \"inapp\", \"product_item_id\": \"lifetime\", \"discount_percent\": 0.25},"
                + "{\"iab_item_type\": \"subs\", \"product_item_id\": \"year\", \"subscription_period\": \"1Y\","
                + " \"support_free_trial\": true, \"free_trial_days\": 7}],"
                + " \"recommended_iab_item_id\": \"YEAR\"}");
        assertEquals(2, list.items.size());
        assertEquals(1, list.count);
        assertEquals(LicenseRecord.LicenseKind.KIND_ONE_TIME, list.items.get(0).getKind());
        assertEquals(0.25, list.items.get(0).price, 0.0);
        LicenseRecord.RecurringLicense year = (LicenseRecord.RecurringLicense) list.items.get(1);
        assertEquals(PromotionInfo.PeriodUnit.YEAR, year.source.periodUnit);
        assertEquals(1, year.source.count);
        assertEquals(7, year.durationDays);

        assertNull(PurchaseController.parsePurchaseItems("{\"iab_product_items\": []}"));
    }
}
