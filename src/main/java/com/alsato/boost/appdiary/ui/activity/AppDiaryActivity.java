/*
 * Hosts the usage diary screen: a title bar with a back action and a settings button, a two-tab
 * pager of usage fragments, and an empty-state panel asking for usage-access permission. onCreate
 * builds the views and loads an interstitial ad. onStart re-checks the permission each time the
 * screen starts, switching between the empty state and the content and showing or hiding the
 * settings button. finish shows the ad loaded under the same key before closing. startFeaturePage
 * reaches this screen indirectly, through MainActivity.
 */
package com.alsato.boost.appdiary.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alsato.boost.appdiary.config.DiaryPrefs;
import com.alsato.boost.appdiary.ui.fragment.TodayAppUsageFragment;
import com.alsato.boost.appdiary.ui.fragment.YearlyAppUsageFragment;
import com.alsato.boost.common.PermissionHelper;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.main.ui.activity.MainActivity;
import com.alsato.boost.prime.R;
import com.google.android.material.tabs.TabLayout;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class AppDiaryActivity extends BaseActivity {
    private View emptyStateView;
    private TitleBar titleBar;
    private TitleBar.ButtonItem reportTitleItem;

    /**
     * Opens MainActivity rather than this class, tagged with an action and a source extra; the
     * zero transitions turn off the open animation.
     */
    public static void startFeaturePage(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setAction("action_jump_feature_page_app_diary");
        intent.putExtra("source", "AppDiaryReport");
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_);

        List<TitleBar.ButtonItem> titleItems = new ArrayList<>();
        // Kept as a field so that onStart can change whether it is visible after the permission
        // check.
        reportTitleItem =
                new TitleBar.ButtonItem(new TitleBar.IconHolder(R.drawable.io), new TitleBar.TextHolder(R.string.x1), new TitleBar.OnTitleButtonClickListener<TitleBar.ButtonItem>() {
                    @Override
                    public void onTitleButtonClick(View view, TitleBar.ButtonItem titleItem, int position) {
                        final Intent intent = new Intent(AppDiaryActivity.this, AppDiarySettingsActivity.class);
                        startActivity(intent);
                    }
                });
        titleItems.add(reportTitleItem);
        titleBar = (TitleBar) findViewById(R.id.w7);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, R.string.a35)
                .setBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setButtonItems(titleItems)
                .apply();

        ViewPager vpPages = (ViewPager) findViewById(R.id.a55);
        // The adapter receives the activity context but keeps only the application context.
        vpPages.setAdapter(new TabPagerAdapter(this, getSupportFragmentManager()));

        TabLayout tabLayout = (TabLayout) findViewById(R.id.wk);
        tabLayout.setupWithViewPager(vpPages);

        emptyStateView = findViewById(R.id.a3p);
        // The grant button sits inside the empty-state view, so it can only be reached while that
        // panel is shown.
        Button btnGrantPermission = (Button) emptyStateView.findViewById(R.id.ck);
        btnGrantPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionHelper.requestUsagePermission(AppDiaryActivity.this);
            }
        });

        AdManager.getInstance().loadInterstitialAd(this, "I_AppDiaryMain");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Checked on every start, so coming back after granting or revoking access in system
        // settings updates the screen without recreating it. The title bar needs refresh after
        // visible changes before the button shows or hides.
        if (PermissionHelper.isUsageGranted((Context) this)) {
            emptyStateView.setVisibility(View.GONE);
            reportTitleItem.visible = true;
            titleBar.refresh();
        } else {
            emptyStateView.setVisibility(View.VISIBLE);
            reportTitleItem.visible = false;
            titleBar.refresh();
        }

        DiaryPrefs.hasEnteredAppDiary(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        PermissionHelper.showPermissionGuide(this);
    }

    @Override
    public void onDestroy() {
        PermissionHelper.showPermissionGuide(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Runs on every close path that goes through finish, including the title-bar back action
        // and the default back press. It runs before the activity actually finishes.
        AdManager.getInstance().showInterstitialAd(this, "I_AppDiaryMain");
        super.finish();
    }

    static final class TabPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Holds the application context so the adapter keeps no reference to the activity.
         */
        private Context appContext;

        TabPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            appContext = context.getApplicationContext();
        }

        @Override
        public final int getCount() {
            // There are exactly two pages. In getItem and getPageTitle, position 0 is the first
            // tab and any other position, which can only be 1, is the second.
            return 2;
        }

        @Override
        public final Fragment getItem(int position) {
            // A new fragment is built on each call and none is cached here, because the state
            // pager adapter may destroy pages and ask for them again.
            return position == 0 ? new TodayAppUsageFragment() : new YearlyAppUsageFragment();
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return position == 0 ? appContext.getString(R.string.a5j) : appContext.getString(R.string.a2q);
        }
    }
}
