/*
 * Hosts the main app lock screen, a three-tab pager of app lists and lock options, plus dialog
 * fragments that ask for usage access and overlay permission or act on a single app. Each onStart
 * checks usage access first. If it is missing on Lollipop MR1 or later, it shows a non-cancelable
 * dialog and stops there. Otherwise it offers the overlay permission dialog, at once on the first
 * start and after one second on later starts. The dialogs call back into the host through
 * getActivity and skipNextLock, and launchPackage opens an app and also sends the monitor service
 * a skip request for it.
 */
package com.alsato.boost.applock.ui.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.Crashlytics;
import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.config.LockConfig;
import com.alsato.boost.applock.model.RemoveAppLockEvent;
import com.alsato.boost.applock.c.PackageItem;
import com.alsato.boost.applock.service.AppLockMonitorService;
import com.alsato.boost.applock.ui.fragment.AppLockAppListFragment;
import com.alsato.boost.applock.ui.fragment.AppLockSystemListFragment;
import com.alsato.boost.applock.ui.fragment.LockOptionsFragment;
import com.alsato.boost.common.PermissionHelper;
import com.alsato.boost.prime.R;
import com.google.android.material.tabs.TabLayout;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.permissionguide.PermissionGuideHelper;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.ServiceStarter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AppLockMainActivity extends AppLockBaseActivity {
    private static final ThinkLog LOG3 = ThinkLog.getLogger(AppLockMainActivity.class);
    private TitleBar titleBar;
    private MainPagerAdapter pagerAdapter;
    /**
     * Stays true until the first onStart that gets past the usage-access check. It decides whether
     * the overlay dialog appears at once or after a delay.
     */
    private boolean isFirstStart = true;

    /**
     * Created during field setup on the thread that builds the activity, so delayed runnables run
     * on that thread; onDestroy removes them.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps view.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.ae);

        // Main UI
        List<TitleBar.TitleButtonInfo> titleButtons = new ArrayList<>();
        titleButtons.add(new TitleBar.TitleButtonInfo(new TitleBar.ButtonIcon(R.drawable.io),
                new TitleBar.ButtonText(R.string.x1), new TitleBar.TitleButtonClickListener() {
            @Override
            public void onTitleButtonClick(View view, TitleBar.TitleButtonInfo titleButton, int action) {
                Intent intent = new Intent(AppLockMainActivity.this, AppLockSettingsActivity.class);
                AppLockMainActivity.this.startActivity(intent);
            }
        }));

        titleBar = (TitleBar) findViewById(R.id.w7);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.a36)
                .setRightButtons(titleButtons)
                .setBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .apply();

        ViewPager viewPager = (ViewPager) findViewById(R.id.a55);
        // A limit of 3 with only 3 pages keeps every tab's fragment alive while swiping.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.wk);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onStart(){
        super.onStart();

        PermissionGuideHelper.onActivityStart(this);

        // Any usage-access dialog left from an earlier start is removed first, so at most one copy
        // shows after the check below.
        dismissDialogFragment("GrantUsageAccessDialogFragment");
        // Usage access comes first: while it is missing, the method returns before any overlay
        // prompt.
        if (PermissionHelper.isLollipopMr1OrLater() && !PermissionHelper.isUsageGranted(this)) {
            GrantUsageAccessDialogFragment grantUsageAccessDialogFragment =
                    GrantUsageAccessDialogFragment.newInstance(LockConfig.hasShownUsageAccessGuide(this));
            grantUsageAccessDialogFragment.showWithTag(this, "GrantUsageAccessDialogFragment");
            return;
        }
        // On the first start, any old overlay dialog is removed and a new one is shown at once. On
        // later starts the check is posted with a 1000 ms delay and does not remove an existing
        // copy.
        if (isFirstStart){
            dismissDialogFragment("GrantFloatWindowDialogFragment");
            showFloatWindowPermissionDialog();
            isFirstStart = false;
        }else{
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showFloatWindowPermissionDialog();
                }
            }, 1000);
        }

    }

    @Override
    public void onDestroy() {
        // Removes the pending overlay check so it cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void showFloatWindowPermissionDialog() {
        // The tag lookup keeps a second overlay dialog from being added while one is attached,
        // which matters on the delayed path because it skips dismissDialogFragment.
        if (!PermissionHelper.isOverlayGranted(this) && getSupportFragmentManager().findFragmentByTag("GrantFloatWindowDialogFragment") == null){
            GrantFloatWindowDialogFragment grantFloatWindowDialogFragment =
                    GrantFloatWindowDialogFragment.newInstance();
            grantFloatWindowDialogFragment.showWithTag(this, "GrantFloatWindowDialogFragment");
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves search mode in the title bar; only from View mode does it close the
        // activity.
        if (titleBar.getTitleMode() == TitleBar.TitleMode.Search) {
            titleBar.setTitleMode(TitleBar.TitleMode.View);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void skipNextLock() {
        super.skipNextLock();
    }

    /**
     * Supplies the three pages in a fixed order, with titles matched to positions 0 to 2. Any
     * other position gives a null title and a null fragment.
     */
    final class MainPagerAdapter extends FragmentPagerAdapter {
        private AppLockAppListFragment currentFragment;

        @Override
        public final CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.ad);
            } else if (position == 1) {
                return getString(R.string.yi);
            } else if (position == 2) {
                return getString(R.string.a8);
            } else {
                return null;
            }
        }

        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            return 3;
        }

        @Override
        public final Fragment getItem(int position) {
            if (position == 0) {
                return new AppLockAppListFragment();
            } else if (position == 1) {
                return new AppLockSystemListFragment();
            } else if (position == 2) {
                return new LockOptionsFragment();
            }
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The attached fragment can be an existing instance the FragmentManager reuses, not
            // the one getItem returned, so currentFragment takes super's result. It is kept only
            // for page 0 and cleared again in destroyItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                currentFragment = (AppLockAppListFragment) fragment;
            }
            return fragment;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            if (position == 0) {
                currentFragment = null;
            }
            super.destroyItem(container, position, object);
        }

    }

    /**
     * Action dialog for one app, built from a package name in its arguments. Item 0 removes the
     * package from app lock and item 1 opens the app.
     */
    public static final class AppActionDialog extends BaseDialogFragment<AppLockMainActivity> {
        public static AppActionDialog newInstance(String packageName) {
            AppActionDialog fragment = new AppActionDialog();
            Bundle bundle = new Bundle();
            bundle.putString("packageName", packageName);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public final Dialog onCreateDialog() {
            String[] items = new String[]{
                    getString(R.string.ph),
                    getString(R.string.pz),
            };
            assert getArguments() != null;
            final String packageName = getArguments().getString("packageName");
            final PackageItem item = new PackageItem(packageName);
            // If the icon lookup fails, the stack trace is printed and the dialog is still built,
            // with a null icon.
            Drawable drawable = null;
            try {
                drawable = ((AppLockMainActivity) getActivity()).getPackageManager().getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            DialogBuilder builder = new DialogBuilder(requireContext());
            builder.icon = drawable;
            builder.title = item.getLabel(getActivity());
            return builder
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                AppLockMainActivity activity = (AppLockMainActivity) AppActionDialog.this.getActivity();
                                // Both branches stop when the dialog is no longer attached to an
                                // activity.
                                if (activity == null) {
                                    return;
                                }
                                // The change event is posted only when removePackage reports that the
                                // package was added.
                                if (AppLockManager.getInstance(activity).removePackage(packageName)) {
                                    EventBus.getDefault().post(new RemoveAppLockEvent());
                                }
                            } else if (which == 1) {
                                AppLockMainActivity activity1 = (AppLockMainActivity) AppActionDialog.this.getActivity();
                                if (activity1 == null) {
                                    return;
                                }
                                // launchPackage also sends the monitor service a skip request for
                                // this package, and skipNextLock is then called on the host.
                                AppLockMainActivity.launchPackage(activity1, item);
                                activity1.skipNextLock();

                            }
                        }
                    }).create();
        }
    }

    /**
     * Finds the package's launcher activities and starts the first one as a new task. If starting
     * it throws, the error is logged and reported, and the method returns without the skip
     * request. If the package has no launcher activity, nothing opens, but the skip request is
     * still sent.
     */
    private static void launchPackage(AppLockMainActivity activity1, PackageItem item1) {
        String pkgName = item1.packageName;
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(pkgName);

        List<ResolveInfo> apps = activity1.getPackageManager().queryIntentActivities(intent, 0);
        if (apps.size() > 0) {
            // Only the first match is used, so a package with several launcher activities opens
            // whichever one queryIntentActivities lists first.
            ActivityInfo info = apps.get(0).activityInfo;
            ComponentName launch = new ComponentName(info.applicationInfo.packageName, info.name);

            final Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.setAction(Intent.ACTION_MAIN);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.addCategory(Intent.CATEGORY_INFO);
            launchIntent.setComponent(launch);
            try {
                activity1.startActivity(launchIntent);
            } catch (Exception e) {
                LOG3.error(e);
                Crashlytics.logException(e);
                return;
            }
        }
        // Keep the monitor service from locking the opened package
        Intent intent1 = new Intent(activity1, AppLockMonitorService.class);
        intent1.setAction("skip_package");
        intent1.putExtra("skip_package_name", pkgName);
        // A failed service start is only logged at debug level; the caller still goes on to call
        // skipNextLock.
        boolean started = ServiceStarter.getInstance(activity1).startServiceSafely(intent1, false);
        if (!started) {
            LOG3.debug("Failed to start AppLockMonitorService");
        }
    }

    /**
     * Non-cancelable prompt to grant usage access. The show_negative_button argument holds whether
     * the guide has been shown before, and only then is a neutral button added that closes the
     * host activity. On the very first prompt the grant button is the only way out.
     */
    public static final class GrantUsageAccessDialogFragment extends BaseDialogFragment<AppLockMainActivity> {
        public static GrantUsageAccessDialogFragment newInstance(boolean hasShownGuide) {
            GrantUsageAccessDialogFragment fragment = new GrantUsageAccessDialogFragment();
            fragment.setCancelable(false);
            Bundle bundle = new Bundle();
            bundle.putBoolean("show_negative_button", hasShownGuide);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public final Dialog onCreateDialog() {
            assert getArguments() != null;
            // If the flag is missing, it defaults to true, which adds the neutral button.
            boolean hasShownGuide = getArguments().getBoolean("show_negative_button", true);
            DialogBuilder builder = new DialogBuilder(requireContext()).setTitle(R.string.kh);
            builder.messageResId = R.string.j3;
            builder = builder.setPositiveButton(R.string.tx, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    AppLockMainActivity activity = (AppLockMainActivity) GrantUsageAccessDialogFragment.this.getActivity();
                    if (activity == null) {
                        return;
                    }
                    PermissionHelper.requestUsagePermission(activity);
                    activity.skipNextLock();
                }
            });
            if (hasShownGuide) {
                builder.setNeutralButton(R.string.td, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        AppLockMainActivity activity = (AppLockMainActivity) GrantUsageAccessDialogFragment.this.getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                });
            }

            return builder.create();
        }

        @Override
        public final void onStart() {
            super.onStart();
            Context context = requireContext();
            if (context != null) {
                ((AlertDialog) getDialog()).getButton(-2).setTextColor(ContextCompat.getColor(context, R.color.jl));
            }
            // The guide is marked as shown on every start, so the next newInstance call from the
            // host's onStart passes true and the neutral button appears.
            LockConfig.markShownUsageAccessGuide(requireContext());
        }

    }

    /**
     * Overlay permission prompt built from a custom layout with its own buttons. The builder's
     * title is hidden, and both buttons close the dialog through dismissInHost instead of dialog
     * button callbacks.
     */
    public static final class GrantFloatWindowDialogFragment extends BaseDialogFragment<AppLockMainActivity> {
        public static GrantFloatWindowDialogFragment newInstance() {
            return new GrantFloatWindowDialogFragment();
        }

        @Override
        public final Dialog onCreateDialog() {
            View customView = View.inflate(requireContext(), R.layout.dr, null);

            ImageView imageView = customView.findViewById(R.id.lm);
            imageView.setImageResource(R.drawable.jp);
            customView.findViewById(R.id.iy).setVisibility(View.GONE);
            TextView questionTextView = customView.findViewById(R.id.ys);
            questionTextView.setText(R.string.j2);

            Button negativeButton = customView.findViewById(R.id.cs);
            negativeButton.setText(R.string.td);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    dismissInHost(getActivity());
                }
            });

            Button positiveButton = customView.findViewById(R.id.cw);
            positiveButton.setText(R.string.a2a);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The overlay request starts before the dialog closes, and skipNextLock is
                    // then called on the host, the same order the usage-access grant button uses.
                    PermissionHelper.requestOverlayPermission(getActivity());
                    dismissInHost(getActivity());
                    ((AppLockMainActivity)getActivity()).skipNextLock();
                }
            });
            final DialogBuilder builder = new DialogBuilder(requireContext());
            builder.titleVisibility = View.GONE;
            builder.customView = customView;
            return builder.create();
        }
    }

}
