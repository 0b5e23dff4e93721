/*
 * Shows installed apps in tabbed lists, lets the user pick packages, and passes the chosen actions
 * to a presenter. It also hosts the dialogs for app details, uninstall and backup confirmation,
 * progress and results. onCreate wires up the title-bar search, the pager of AppListFragment tabs
 * and the two bottom buttons, then resets the selection and starts the presenter's scan. The
 * presenter reports back through the view methods, which update the shared State object and the
 * pager's fragments. One HashSet of selected package names is read by the list adapters through
 * the selection listener, by the button logic, and by the nested dialog fragments, which reach it
 * by casting their host activity. Each dialog carries its inputs as Bundle arguments, so it can be
 * rebuilt from those arguments alone.
 */
package com.alsato.boost.appmanager.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.alsato.boost.appmanager.business.AppStorageSizeCache;
import com.alsato.boost.devicestatus.hardware.StorageInfo;
import com.alsato.boost.appmanager.model.AppItem;
import com.alsato.boost.appmanager.model.AppStorageSize;
import com.alsato.boost.appmanager.ui.adapter.AppListAdapter;
import com.alsato.boost.appmanager.ui.adapter.AppManagerPagerAdapter;
import com.alsato.boost.appmanager.ui.contract.AppManagerContract;
import com.alsato.boost.appmanager.ui.fragment.AppListFragment;
import com.alsato.boost.appmanager.ui.presenter.AppManagerPresenter;
import com.alsato.boost.appmanager.ui.view.AppManagerView;
import com.alsato.boost.common.PermissionHelper;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.common.ui.FormatUtils;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.prime.R;
import com.google.android.material.tabs.TabLayout;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.runtimepermissionguide.request.RuntimePermissionHelper;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.dialog.ProgressDialogFragment;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.FileSizeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Activity bound to AppManagerPresenter; every presenterHolder.getPresenter() call below goes to
 * that presenter to start or stop scans and to act on packages.
 */
@ProvidedBy(AppManagerPresenter.class)
public class AppManagerActivity extends BaseActivity<AppManagerContract.Presenter> implements AppManagerContract.View2, AppManagerView {

    static final ThinkLog LOG = ThinkLog.getLogger(AppManagerActivity.class);
    /**
     * Fragment tags let later calls find or dismiss a dialog that is already showing: showProgress
     * looks up the progress tag and showSelectionState dismisses it.
     */
    private static final String DIALOG_TAG_BACKUP_PROGRESS = "backup_apk_progress_dialog";
    private static final String DIALOG_TAG_BACKUP_RESULT = "backup_apk_result_dialog";
    private static final String TAG_UNINSTALL_CONFIRMATION_DIALOG = "uninstall_confirm_dialog";
    private static final String TAG_BACKUP_CONFIRMATION_DIALOG = "backup_confirm_dialog";
    /**
     * Must stay equal to the literal 1 that showCleanedApp passes to startActivityForResult, or
     * onActivityResult will not recognise the uninstall result.
     */
    private static final int REQUEST_CODE_UNINSTALL_APP = 1;
    TitleBar titleBar;
    RuntimePermissionHelper runtimePermissionHelper;
    /**
     * Read in both onResume and onDestroy; while it is true, the permission guide is shown at each
     * of those points.
     */
    public boolean needPermissionGuide = false;
    /**
     * Both storage permissions must be granted before the backup confirmation or backupApp's
     * presenter call can go ahead.
     */
    String[] storagePermissions = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * The single selection store for every tab. onCreate replaces it, resetSelection clears it,
     * and the dialogs read it when their button is clicked, not when they are built.
     */
    Set<String> selectedPackages = new HashSet<>();
    AppManagerPagerAdapter pagerAdapter;
    /**
     * Holds the current app list (null until showAppList runs) and the loading and selectionMode
     * flags that the fragments and dialogs query.
     */
    State state = new State();
    private View bottomBar;
    private Button uninstallButton;
    private Button backupButton;
    private TabLayout tabLayout;
    /**
     * Leaving search mode clears both the search text and the filter, so every tab shows its full
     * list again; search mode is only logged, and any other mode closes the activity.
     */
    private final TitleBar.TitleModeChangedListener titleBarListener = new TitleBar.TitleModeChangedListener() {
        @Override
        public void onTitleModeChanged(TitleBar.TitleMode mode) {
            if (mode == TitleBar.TitleMode.View) {
                titleBar.setSearchText(null);
                filterApps(null);
            } else if (mode == TitleBar.TitleMode.Search) {
                LOG.detail("onTitle Mode changed to search");
            } else {
                finish();
            }
        }
    };
    /**
     * Only page selection matters here; it is forwarded so the bottom bar and buttons follow the
     * visible tab.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(final int state) {
        }

        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(final int position) {
            AppManagerActivity.this.onPageSelected(position);
        }
    };
    /**
     * Every call works on the activity's one selectedPackages set, so any adapter handed this
     * listener through getSortOption sees the same selection as the buttons and dialogs.
     */
    private final AppListAdapter.SelectionListener selectionListener = new AppListAdapter.SelectionListener() {
        @Override
        public boolean isSelected(final String packageName) {
            return AppManagerActivity.this.selectedPackages.contains(packageName);
        }

        @Override
        public boolean selectApp(final String packageName) {
            return AppManagerActivity.this.selectedPackages.remove(packageName);
        }

        @Override
        public boolean deselectApp(final String packageName) {
            return AppManagerActivity.this.selectedPackages.add(packageName);
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ab);

        // Registered here and unregistered in onDestroy, so permission requests only run while the
        // activity is alive.
        this.runtimePermissionHelper = new RuntimePermissionHelper(this, R.string.a37);
        this.runtimePermissionHelper.register();

        // Swaps in a fresh set before resetSelection runs; the listener and the click handlers
        // read the field at call time, so they all see this instance.
        this.selectedPackages = new HashSet<>();

        // The single title button only switches the bar to search mode; titleBarListener and the
        // search listeners below handle everything that follows.
        List<TitleBar.TitleButtonInfo> titleButtons = new ArrayList<>();
        titleButtons.add(new TitleBar.TitleButtonInfo(new TitleBar.IconData(R.drawable.o2),
                new TitleBar.TextData(R.string.wj), new TitleBar.TitleButtonClickListener() {
            @Override
            public void onTitleButtonClick(final View view, final TitleBar.TitleButtonInfo buttonInfo, final int i) {
                AppManagerActivity.this.titleBar.setTitleMode(TitleBar.TitleMode.Search);
            }
        }));

        this.titleBar = findViewById(R.id.w7);
        // Filtering runs on every text change, so the commit listener has nothing left to do.
        // Pressing back in search returns to View mode, and titleBarListener then clears the
        // query.
        this.titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, R.string.a37)
                .setButtons(titleButtons)
                .setSearchTextChangedListener(new TitleBar.SearchTextChangedListener() {
                    @Override
                    public void onSearchTextChanged(String queryString) {
                        LOG.detail("onSearchTextChanged: " + queryString);
                        AppManagerActivity.this.filterApps(queryString);
                    }
                })
                .setSearchBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        AppManagerActivity.this.titleBar.setTitleMode(TitleBar.TitleMode.View);
                    }
                })
                .setSearchCommitListener(new TitleBar.SearchCommitListener() {
                    @Override
                    public void onSearchCommitted(final String queryString) {
                    }
                })
                .setTitleModeChangedListener(this.titleBarListener)
                .apply();

        ViewPager pager = findViewById(R.id.a55);
        // Keeps up to three pages on each side of the current one alive, so swiping between tabs
        // does not destroy the fragments that showLoading and filterApps loop over.
        pager.setOffscreenPageLimit(3);
        this.pagerAdapter = new AppManagerPagerAdapter(getSupportFragmentManager(), this);
        pager.setAdapter(this.pagerAdapter);
        pager.addOnPageChangeListener(this.pageChangeListener);
        this.tabLayout = findViewById(R.id.wk);
        // Ties the tabs to the pager, so tab titles and selection follow the adapter and
        // getSelectedTabPosition matches the visible page.
        this.tabLayout.setupWithViewPager(pager);
        this.bottomBar = findViewById(R.id.mr);

        this.uninstallButton = (Button) findViewById(R.id.db);
        this.uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Set<String> selectedPackages = AppManagerActivity.this.selectedPackages;
                if (selectedPackages == null || selectedPackages.size() <= 0) {
                    return;
                }

                // merge selected app sizes for showing in dialog
                long appsSize = 0;
                // Sizes are summed only when the cache state is Updated, and packages with no
                // cached entry are skipped. Example: entries of 10 MB and 5 MB plus one missing
                // entry give 15 MB. In any other state appsSize stays 0, and the dialog leaves out
                // the freed-space text.
                AppStorageSizeCache cache = AppStorageSizeCache.getInstance();
                if (cache.state == AppStorageSizeCache.CacheState.Updated) {
                    for (String pkg : selectedPackages) {
                        AppStorageSize appStorageSize = cache.getAppStorageSize(pkg);
                        if (appStorageSize == null) {
                            continue;
                        }
                        appsSize += appStorageSize.size;
                    }
                }

                // Only the count and the total size go into the dialog; the package names
                // themselves are read from the activity again when the user confirms.
                UninstallConfirmDialogFragment fragment = UninstallConfirmDialogFragment.newInstance(selectedPackages.size(), appsSize);
                fragment.showWithTag(AppManagerActivity.this, TAG_UNINSTALL_CONFIRMATION_DIALOG);
            }
        });
        // Starts disabled; updateActionButtons turns it on once at least one package is selected.
        this.uninstallButton.setEnabled(false);

        this.backupButton = (Button) findViewById(R.id.c2);
        this.backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the storage permissions the request runs first, and the dialog only
                // appears from its callback once every permission is granted.
                if (!AppManagerActivity.this.runtimePermissionHelper.checkPermissions(AppManagerActivity.this.storagePermissions)) {
                    AppManagerActivity.this.runtimePermissionHelper.requestPermissions(AppManagerActivity.this.storagePermissions, new RuntimePermissionHelper.PermissionResultListener() {
                        @Override
                        public void onPermissionsRequestResults(List<String> grantedPermissions, List<String> deniedPermissions, boolean allGranted) {
                            if (!allGranted) {
                                return;
                            }

                            // Checked again inside the callback because the selection may have
                            // changed while the permission prompt was open.
                            Set<String> selectedPackages = AppManagerActivity.this.selectedPackages;
                            if (selectedPackages == null || selectedPackages.size() <= 0) {
                                return;
                            }

                            BackupConfirmDialogFragment fragment = BackupConfirmDialogFragment.newInstance(selectedPackages.size());
                            fragment.showWithTag(AppManagerActivity.this, TAG_BACKUP_CONFIRMATION_DIALOG);
                        }
                    });
                    // Returning here stops the dialog from showing before the permission result
                    // arrives.
                    return;
                }

                Set<String> selectedPackages = AppManagerActivity.this.selectedPackages;
                if (selectedPackages == null || selectedPackages.size() <= 0) {
                    return;
                }

                BackupConfirmDialogFragment fragment = BackupConfirmDialogFragment.newInstance(selectedPackages.size());
                fragment.showWithTag(AppManagerActivity.this, TAG_BACKUP_CONFIRMATION_DIALOG);
            }
        });
        this.backupButton.setEnabled(false);

        // Clears any selection, syncs the buttons and reloads the tab fragments before the scan
        // starts filling them.
        resetSelection();
        this.presenterHolder.getPresenter().startScan();
        // Preloads the interstitial under the same placement key that finish() later uses to show
        // it.
        AdManager.getInstance().loadInterstitialAd(this, "I_AppManagerMain");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reapplies the bottom-bar visibility and button state for whichever tab is selected when
        // the activity becomes visible again.
        onPageSelected(this.tabLayout.getSelectedTabPosition());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.needPermissionGuide) {
            PermissionHelper.showPermissionGuide(this);
        }
    }

    @Override
    public void finish() {
        // The ad is requested before the activity finishes; titleBarListener's fallback branch
        // also ends up here.
        AdManager.getInstance().showInterstitialAd(this, "I_AppManagerMain");
        super.finish();
    }

    @Override
    public void onDestroy() {
        // Pairs with register() in onCreate.
        this.runtimePermissionHelper.unregister();
        if (this.needPermissionGuide) {
            PermissionHelper.showPermissionGuide(this);
        }
        super.onDestroy();
    }

    @Override
    public final void showLoading() {
        // Nothing happens until the current tab's fragment exists. Once it does, the buttons are
        // updated and every other tab's adapter is told to redraw; the current tab's adapter is
        // not notified here.
        int position = this.tabLayout.getSelectedTabPosition();
        AppListFragment fragment = this.pagerAdapter.getFragment(position);
        if (fragment != null) {
            updateActionButtons();
            // refresh the lists of all other tabs
            AppManagerPagerAdapter adapter = this.pagerAdapter;
            int size = adapter.fragments.size();
            for (int i = 0; i < size; i++) {
                AppListFragment otherFragment = adapter.fragments.get(i);
                if (otherFragment != fragment) {
                    otherFragment.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public final void showLoading2() {
        // updateEmptyViews lets each fragment re-check the flag, which isEmpty reports.
        this.state.loading = true;
        this.pagerAdapter.updateEmptyViews();
    }

    @Override
    public final void hideLoading() {
        this.state.loading = false;
        this.pagerAdapter.updateEmptyViews();
    }

    @Override
    public final void showEmptyView() {
        // Sets selectionMode and refreshes the fragments; hideEmptyView clears the same flag, and
        // onPageSelected and the info dialog read it.
        setSelectionMode(true);
    }

    @Override
    public final void hideEmptyView() {
        setSelectionMode(false);
    }

    @Override
    public final void showAppList(final List<AppItem> array) {
        // A new list also clears the selection, so no package names from the old list stay
        // selected, and the fragments reload from getAppItems.
        this.state.appItems = array;
        resetSelection();
    }

    @Override
    public final boolean isEmpty() {
        // Returns the loading flag that showLoading2 sets and hideLoading clears.
        return this.state.loading;
    }

    @Override
    public final boolean isAllSelected() {
        // Returns the selectionMode flag set by showEmptyView and hideEmptyView.
        return this.state.selectionMode;
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        // Results for request code 1, which come from the delete intent in showCleanedApp, stop
        // the presenter's scan; every other code goes to the base class.
        if (REQUEST_CODE_UNINSTALL_APP == requestCode) {
            this.presenterHolder.getPresenter().stopScan();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // In search mode, back only leaves search, and the title listener then clears the filter;
        // otherwise it behaves as the normal back press.
        if (this.titleBar.getTitleMode() == TitleBar.TitleMode.Search) {
            this.titleBar.setTitleMode(TitleBar.TitleMode.View);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final Context getContext() {
        return this;
    }

    @Override
    public final List<AppItem> getAppItems() {
        return this.state.appItems;
    }

    @Override
    public final AppListAdapter.SelectionListener getSortOption() {
        // Returns the shared selectionListener.
        return selectionListener;
    }

    @Override
    public final void showCleanedApp(final String packageName) {
        // Launches the system uninstall screen for one package through a package: URI; its result
        // comes back to onActivityResult with request code 1.
        Uri uri = Uri.parse("package:" + packageName);
        Intent intent = new Intent("android.intent.action.DELETE", uri);
        startActivityForResult(intent, 1);
    }

    @Override
    public final void showError(final String content) {
        // Hands the text to any app that accepts a plain-text send action.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    @Override
    public final void showAppCacheSize(String title, int count) {
        String message;
        // With more than one item the counted format starts at 1, so a count of 5 gives the
        // arguments (1, 5); a single item uses the uncounted message.
        if (count > 1) {
            message = getString(R.string.b0, 1, count);
        } else {
            message = getString(R.string.b1);
        }

        // Cancelling is disabled so the dialog stays open until showSelectionState dismisses it,
        // and its tag lets showProgress find it.
        ProgressDialogFragment.Builder builder = new ProgressDialogFragment.Builder(this)
                .setMessage(message)
                .disableCancel();
        builder.build(title).showWithTag(this, DIALOG_TAG_BACKUP_PROGRESS);
    }

    @Override
    public final void showProgress(int current, int count) {
        // If no progress dialog is showing under this tag, or the tagged fragment is of another
        // type, the update is dropped.
        DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_BACKUP_PROGRESS);
        if (!(dialogFragment instanceof ProgressDialogFragment)) {
            return;
        }

        ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) dialogFragment;
        String message;
        if (count > 1) {
            message = getString(R.string.b0, current, count);
        } else {
            message = getString(R.string.b1);
        }

        // Updates both the stored parameter and the visible text. For example, current 3 of count
        // 10 gives the format arguments (3, 10); a count of 1 uses the single-item text.
        progressDialogFragment.parameter.message = message;
        progressDialogFragment.messageView.setText(progressDialogFragment.parameter.message);
    }

    @Override
    public final void showSelectionState(boolean result, int totalCount, int countToBackup) {
        // The progress dialog is dismissed first, so the result dialog replaces it rather than
        // stacking on top.
        FormatUtils.dismissDialogByTag(this, DIALOG_TAG_BACKUP_PROGRESS);
        BackupResultDialogFragment fragment = BackupResultDialogFragment.newInstance(result, totalCount, countToBackup);
        fragment.showWithTag(this, DIALOG_TAG_BACKUP_RESULT);
    }

    private void resetSelection() {
        // Clearing comes before updateActionButtons, so both buttons end up disabled and show the
        // plain uninstall label.
        this.selectedPackages.clear();
        updateActionButtons();
        this.pagerAdapter.reloadFragments();
    }

    private void onPageSelected(final int position) {
        // Positions past TAB_TYPES are ignored, and so are tabs whose fragment is not created yet,
        // which leaves the bottom bar as it was.
        if (position >= AppManagerPagerAdapter.TAB_TYPES.length) {
            return;
        }
        AppListFragment fragment = this.pagerAdapter.getFragment(position);
        if (fragment == null) {
            return;
        }

        // The bottom bar is hidden only when selectionMode is on and the default tab is showing;
        // every other combination shows it.
        if (this.state.selectionMode && position == AppManagerPagerAdapter.findDefaultTabPosition()) {
            this.bottomBar.setVisibility(View.GONE);
        } else {
            this.bottomBar.setVisibility(View.VISIBLE);
        }

        updateActionButtons();
    }

    private void setSelectionMode(final boolean value) {
        this.state.selectionMode = value;
        this.pagerAdapter.refreshFragments();
    }

    private void updateActionButtons() {
        Set<String> selectedPackages = this.selectedPackages;
        // A non-empty set puts the count in the uninstall label (3 selected gives the counted
        // string with 3) and enables both buttons; an empty set disables them.
        if (selectedPackages != null && selectedPackages.size() > 0) {
            this.uninstallButton.setText(getString(R.string.a63, this.selectedPackages.size()));
            this.uninstallButton.setEnabled(true);
            this.backupButton.setEnabled(true);
        } else {
            this.uninstallButton.setText(getString(R.string.a62));
            this.uninstallButton.setEnabled(false);
            this.backupButton.setEnabled(false);
        }
    }

    private void filterApps(String query) {
        AppManagerPagerAdapter adapter = this.pagerAdapter;
        // Every fragment gets the query, and its adapter filters on it; a null query, as sent when
        // leaving search mode, is applied the same way to every tab.
        int size = adapter.fragments.size();
        for (int i = 0; i < size; i++) {
            AppListFragment fragment = adapter.fragments.get(i);
            fragment.searchQuery = query;
            fragment.adapter.getFilter().filter(fragment.searchQuery);
        }
    }

    private void backupApp(final String packageName) {
        // With permission already held, the presenter call happens at once; otherwise it runs only
        // if the request comes back with every permission granted.
        if (this.runtimePermissionHelper.checkPermissions(this.storagePermissions)) {
            this.presenterHolder.getPresenter().clearAppCache(packageName);
            return;
        }
        this.runtimePermissionHelper.requestPermissions(this.storagePermissions, new RuntimePermissionHelper.PermissionResultListener() {
            @Override
            public void onPermissionsRequestResults(List<String> grantedPermissions, List<String> deniedPermissions, boolean allGranted) {
                if (allGranted) {
                    AppManagerActivity.this.presenterHolder.getPresenter().clearAppCache(packageName);
                }
            }
        });
    }

    /**
     * Mutable view state shared by the view callbacks and read by AppInfoDialogFragment through
     * the activity reference.
     */
    final class State {
        List<AppItem> appItems;
        boolean loading = false;
        boolean selectionMode = false;
    }

    public static final class AppInfoDialogFragment extends BaseDialogFragment {

        /**
         * Copies the app's name, package, install time and version into arguments, so the dialog
         * does not need the AppItem after recreation.
         */
        public static AppInfoDialogFragment newInstance(AppItem appItem) {
            AppInfoDialogFragment dialogFragment = new AppInfoDialogFragment();
            Bundle args = new Bundle();
            args.putString("APP_PKG_NAME", appItem.packageName);
            args.putLong("APP_DATE", appItem.installTime);
            args.putString("APP_VERSION", appItem.versionName);
            args.putString("APP_NAME", appItem.appName);
            dialogFragment.setArguments(args);
            return dialogFragment;
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle arguments = getArguments();
            FragmentActivity fragmentActivity = getActivity();
            // Without arguments, or when the host is not this activity, the base class's dialog is
            // returned instead.
            if (arguments != null && fragmentActivity instanceof AppManagerActivity) {
                final AppManagerActivity activity = (AppManagerActivity) fragmentActivity;
                final String packageName = arguments.getString("APP_PKG_NAME");
                long installTime = arguments.getLong("APP_DATE");
                String appName = arguments.getString("APP_NAME");
                String versionName = arguments.getString("APP_VERSION");
                // A bare AppItem built from the package name is enough to load the icon through
                // the app's Glide request manager and to look up its cached size.
                AppItem appItem = new AppItem(packageName);
                View view = View.inflate(getActivity(), R.layout.dm, null);
                ImageView iconView = (ImageView) view.findViewById(R.id.iy);
                TextView nameView = (TextView) view.findViewById(R.id.xj);
                TextView packageNameView = (TextView) view.findViewById(R.id.a0k);
                TextView sizeView = (TextView) view.findViewById(R.id.xo);
                TextView dateView = (TextView) view.findViewById(R.id.xg);
                TextView versionView = (TextView) view.findViewById(R.id.xp);
                ((AppRequestManager) Glide.with((Activity) fragmentActivity)).load(appItem).into(iconView);
                nameView.setText(appName);
                packageNameView.setText(packageName);
                dateView.setText(FormatUtils.formatDateTime(fragmentActivity, installTime));
                versionView.setText(versionName);
                // A cached size is formatted; without one, the text depends on the activity's
                // selectionMode flag.
                AppStorageSize appStorageSize = AppStorageSizeCache.getInstance().getAppStorageSize(appItem.packageName);
                if (appStorageSize != null) {
                    sizeView.setText(FileSizeUtils.formatFileSize(appStorageSize.size));
                } else if (activity.state.selectionMode) {
                    sizeView.setText(R.string.aj);
                } else {
                    sizeView.setText(R.string.ai);
                }
                // Each action button does its work and then dismisses the dialog;
                // dismissAllowingStateLoss avoids an exception if the activity has already saved
                // its state.
                view.findViewById(R.id.a30).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.backupApp(packageName);
                        AppInfoDialogFragment.this.dismissAllowingStateLoss();
                    }
                });
                view.findViewById(R.id.a4q).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // open the system app details page
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                                Uri.fromParts("package", packageName, null));
                        // The settings screen is built with a package URI and opened as a new task
                        // from the activity.
                        intent.addCategory("android.intent.category.DEFAULT");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        AppInfoDialogFragment.this.dismissAllowingStateLoss();
                    }
                });
                // Asks the presenter to uninstall just this one package.
                view.findViewById(R.id.a4p).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.presenterHolder.getPresenter().uninstallApp(packageName);
                        AppInfoDialogFragment.this.dismissAllowingStateLoss();
                    }
                });
                // The title is hidden because the custom view carries the app name; the positive
                // button opens the system uninstall screen, and the neutral button has no
                // listener, so it only closes the dialog.
                DialogBuilder builder = new DialogBuilder(activity);
                builder.titleVisibility = View.GONE;
                builder.customView = view;
                return builder.setPositiveButton(R.string.a62, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                activity.showCleanedApp(packageName);
                            }
                        })
                        .setNeutralButton(R.string.cg, null)
                        .create();
            }
            return this.createAlertDialog();
        }
    }

    public static final class UninstallConfirmDialogFragment extends BaseDialogFragment {

        public static UninstallConfirmDialogFragment newInstance(int uninstallAppCount, long totalAppSize) {
            UninstallConfirmDialogFragment dialogFragment = new UninstallConfirmDialogFragment();
            Bundle args = new Bundle();
            args.putInt("UNINSTALL_APPS_COUNT", uninstallAppCount);
            args.putLong("FREE_UP_SPACE_SIZE", totalAppSize);
            dialogFragment.setArguments(args);
            return dialogFragment;
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // Without a host activity or arguments, the base class's dialog is returned.
            Bundle arguments = getArguments();
            Context context = getActivity();
            if (context == null || arguments == null) {
                return this.createAlertDialog();
            }

            int uninstallCount = arguments.getInt("UNINSTALL_APPS_COUNT");
            long freeUpSize = arguments.getLong("FREE_UP_SPACE_SIZE");

            CharSequence message;
            // Only a positive size adds the freed-space sentence, and the combined text is parsed
            // as HTML. For example, 3 apps with size 0 give just the plain count message.
            if (freeUpSize > 0) {
                message = Html.fromHtml(getString(R.string.k_, uninstallCount) + getString(R.string.a24, FileSizeUtils.formatFileSize(freeUpSize)));
            } else {
                message = getString(R.string.k_, uninstallCount);
            }

            DialogBuilder builder = new DialogBuilder(getActivity())
                    .setTitle(R.string.a62);
            builder.message = message;
            return builder.setPositiveButton(R.string.a62, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // The activity is fetched again at click time because the dialog may
                            // have been recreated; the selection is read then too, so it can
                            // differ from the count shown in the message.
                            Context context = getActivity();
                            if (!(context instanceof AppManagerActivity)) {
                                return;
                            }

                            AppManagerActivity activity = (AppManagerActivity) context;
                            Set<String> appItems = activity.selectedPackages;
                            LOG.info("uninstall selectedPackages: " + ((appItems != null) ? appItems.size() : 0));
                            if (appItems != null) {
                                activity.presenterHolder.getPresenter().clearAppsCache(appItems);
                            }
                        }
                    })
                    .setNeutralButton(R.string.cg, null)
                    .create();
        }
    }

    public static final class BackupConfirmDialogFragment extends BaseDialogFragment {

        /**
         * Only the count is stored; the packages are read from the activity when the user
         * confirms.
         */
        public static BackupConfirmDialogFragment newInstance(int backupAppCount) {
            BackupConfirmDialogFragment dialogFragment = new BackupConfirmDialogFragment();
            Bundle args = new Bundle();
            args.putInt("BACKUP_APPS_COUNT", backupAppCount);
            dialogFragment.setArguments(args);
            return dialogFragment;
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // Without a host activity or arguments, the base class's dialog is returned.
            Bundle arguments = getArguments();
            Context context = getActivity();
            if (context == null || arguments == null) {
                return this.createAlertDialog();
            }

            int backupCount = arguments.getInt("BACKUP_APPS_COUNT");
            // The message is formatted with the selection count captured when the dialog was
            // created.
            String message = getString(R.string.j4, backupCount);

            DialogBuilder builder = new DialogBuilder(getActivity())
                    .setTitle(R.string.b2);
            builder.message = message;
            return builder.setPositiveButton(R.string.b2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            Context context = getActivity();
                            if (!(context instanceof AppManagerActivity)) {
                                return;
                            }

                            AppManagerActivity activity = (AppManagerActivity) context;
                            Set<String> appItems = activity.selectedPackages;
                            LOG.info("backup selectedPackages: " + ((appItems != null) ? appItems.size() : 0));
                            if (appItems != null) {
                                activity.presenterHolder.getPresenter().uninstallApps(appItems);
                            }
                        }
                    })
                    .setNeutralButton(R.string.cg, null)
                    .create();
        }
    }

    public static final class BackupResultDialogFragment extends BaseDialogFragment {
        /**
         * The first int parameter is stored as SUCCESS_COUNT and the second as TOTAL_COUNT;
         * onCreateDialog reads them back under those same keys.
         */
        public static BackupResultDialogFragment newInstance(boolean result, int totalCount, int countToBackup) {
            BackupResultDialogFragment dialogFragment = new BackupResultDialogFragment();
            Bundle args = new Bundle();
            args.putBoolean("RESULT", result);
            args.putInt("SUCCESS_COUNT", totalCount);
            args.putInt("TOTAL_COUNT", countToBackup);
            dialogFragment.setArguments(args);
            return dialogFragment;
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle arguments = getArguments();
            Context context = getActivity();
            // Only missing arguments trigger the fallback; the layout is then inflated with
            // whatever getActivity returns.
            if (arguments == null) {
                return this.createAlertDialog();
            }

            boolean result = arguments.getBoolean("RESULT");
            int successCount = arguments.getInt("SUCCESS_COUNT");
            int totalCount = arguments.getInt("TOTAL_COUNT");
            final View view = View.inflate(context, R.layout.dk, null);
            TextView titleView = view.findViewById(R.id.xt);
            TextView descView = view.findViewById(R.id.xs);

            // A successful result shows the success count. A failed one shows the difference:
            // total 5 with success 3 gives 2.
            if (result) {
                titleView.setText(getString(R.string.b6, successCount));
            } else {
                titleView.setText(getString(R.string.b3, totalCount - successCount));
            }
            // The description always shows the device's currently available storage, whatever the
            // result.
            descView.setText(getString(R.string.b5, StorageInfo.getAvailableSize()));

            DialogBuilder builder = new DialogBuilder(getActivity())
                    .setTitle(R.string.kj);
            builder.customView = view;
            // A null listener means the positive button only dismisses the dialog.
            return builder.setPositiveButton(R.string.tx, (DialogInterface.OnClickListener) null)
                    .create();
        }
    }
}
