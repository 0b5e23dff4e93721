/*
 * Builds a developer screen that shows the cached license and lets the developer clear it.
 * onCreate reads the license from LicenseManager and builds the whole list once. Rows appear in
 * this order: status, pro flag, subscription start and end times when they exist, then the clear
 * button. The item click listener handles id 1 by writing null over the stored "LicenseInfo"
 * entry. Nothing rebuilds the list after that, so the old rows stay on screen until the activity
 * is opened again.
 */
package com.alsato.boost.main.ui.activity.developer;

import android.os.Bundle;
import android.view.View;

import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.thinklist.InfoThinkItem;
import com.welvelix.common.ui.thinklist.TextThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItemAdapter;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListListeners;
import com.welvelix.common.ui.thinklist.ToggleThinkItem;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.license.billing.LicenseManager;
import com.welvelix.license.model.LicenseState;
import com.welvelix.license.model.LicenseStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LicenseDeveloperActivity extends BaseActivity {

    /**
     * Singleton manager fetched in onCreate before any row is built, because getLicense below
     * reads from it.
     */
    private LicenseManager licenseManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        licenseManager = LicenseManager.getInstance(this);
        setContentView(R.layout.a6);

        TitleBar titleBar = findViewById(R.id.w7);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, "License")
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).apply();

        // Look for a cached license
        LicenseState.EntitlementBase license = licenseManager.getLicense();

        List<ThinkItem> thinkItems = new ArrayList<>();
        // Print license state
        if (license != null) {
            // Any status other than LicenseStatus.OK is shown as "Pending", so statuses other than
            // OK all look the same here.
            thinkItems.add(new InfoThinkItem(this,
                    "License Status", license.status == LicenseStatus.OK ? "OK" : "Pending"));
            thinkItems.add(new InfoThinkItem(this,
                    "is Pro License", license.isPro() ? "YES" : "NO"));

            // Only subscription licenses carry start and expiry times. Any other entitlement gets
            // just the status and pro rows.
            if (license instanceof LicenseState.SubsLicense) {
                final LicenseState.SubsLicense subsLicense = (LicenseState.SubsLicense) license;

                long startTime = System.currentTimeMillis();
                // The same formatter renders the subscription start and expiry. They are joined as
                // three lines: the start, a lone dash, then the expiry.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy年-MM月dd日-HH时mm分ss秒", Locale.getDefault());
                Date date = new Date(startTime);
                System.out.println(formatter.format(date));
                thinkItems.add(new InfoThinkItem(this,
                        "Sub start & end time", formatter.format(subsLicense.startTime) + "\n" + "-" + "\n" + formatter.format(subsLicense.expiryTime)
                ));
            }
        }

        // Add clear cache button
        TextThinkItem clearCacheItem = new TextThinkItem(this, 1, "Clear cached license");
        // The 1 passed to the constructor is the id the click listener switches on, so the two
        // values must stay in step.
        clearCacheItem.setThinkItemClickListener(itemClickListener);
        thinkItems.add(clearCacheItem);

        ThinkList thinkList = findViewById(R.id.wq);
        ThinkItemAdapter thinkItemAdapter = new ThinkItemAdapter(thinkItems);
        thinkList.setAdapter(thinkItemAdapter);
    }

    /**
     * Routes clicks by item id rather than list position, so adding or reordering rows does not
     * change which action runs.
     */
    private ThinkListListeners.OnThinkItemClickListener itemClickListener = new ThinkListListeners.OnThinkItemClickListener() {
        @Override
        public void onThinkItemClick(View view, int position, int id) {
            switch (id) {
                case 1:
                    // Clear cache
                    LicenseManager licenseManager = LicenseManager.getInstance(LicenseDeveloperActivity.this);
                    // Uses the manager's own preferences and context to overwrite the
                    // "LicenseInfo" key with null. The displayed rows are not refreshed.
                    licenseManager.preferences.putString(licenseManager.context, "LicenseInfo", null);
                    break;
            }
        }
    };

    /**
     * onToggleClick returns true for every click, and onToggle does nothing.
     */
    private ToggleThinkItem.OnToggleButtonClickListener toggleListener = new ToggleThinkItem.OnToggleButtonClickListener() {
        @Override
        public boolean onToggleClick(int itemPosition, boolean isOn) {
            return true;
        }

        @Override
        public void onToggle(int itemPosition, boolean isOn) {

        }
    };
}
