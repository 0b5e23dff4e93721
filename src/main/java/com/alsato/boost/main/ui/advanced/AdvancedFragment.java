/*
 * Builds the Advanced tab page: a grid of tool shortcuts plus three item lists (a promoted app
 * wall, the feature and tool entries, and an entry for an external companion app). Each list is
 * filled in onActivityCreated from runtime checks such as remote config, device support and
 * installed packages. The views are looked up in onCreateView, so onActivityCreated relies on
 * those fields already being set. Grid taps arrive as an index in onGridItemClick and list taps
 * arrive as an item id in onThinkItemClick; most cases start an activity and log an entry event.
 * onResume refreshes the new-item remarks on the two cleaner entries kept as fields, and the
 * permission guide is registered and unregistered across resume and pause.
 */
package com.alsato.boost.main.ui.advanced;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.alsato.boost.appdiary.report.AppDiaryManager;
import com.alsato.boost.appdiary.ui.activity.AppDiaryActivity;
import com.alsato.boost.appmanager.ui.activity.AppManagerActivity;
import com.alsato.boost.applock.AppLockManager;
import com.alsato.boost.bigfiles.ui.activity.ScanBigFilesActivity;
import com.alsato.boost.callassistant.business.CallAssistantManager;
import com.alsato.boost.callassistant.business.CallAssistantPrefs;
import com.alsato.boost.callassistant.ui.activity.CallAssistantMainActivity;
import com.alsato.boost.clipboardmanager.business.ClipboardMonitor;
import com.alsato.boost.clipboardmanager.ui.activity.ClipboardManagerActivity;
import com.alsato.boost.common.EventLogger;
import com.alsato.boost.common.PermissionHelper;
import com.alsato.boost.common.RemoteConfig;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.common.config.CountryCodeProvider;
import com.alsato.boost.common.ThemeColorManager;
import com.alsato.boost.common.ui.presenter.BasePresenterActivity;
import com.alsato.boost.duplicatefiles.DuplicateFilesPrefs;
import com.alsato.boost.duplicatefiles.ui.activity.DuplicateFilesMainActivity;
import com.alsato.boost.emptyfolder.EmptyFolderPrefs;
import com.alsato.boost.emptyfolder.ui.activity.EmptyFolderMainActivity;
import com.alsato.boost.gameboost.GameBoostPrefs;
import com.alsato.boost.gameboost.ui.activity.GameBoostMainActivity;
import com.alsato.boost.main.ui.activity.MainActivity;
import com.alsato.boost.main.ui.contract.SettingsContract;
import com.alsato.boost.main.ui.presenter.AdvancedPresenter;
import com.alsato.boost.main.ui.view.AdvancedToolsGridView;
import com.alsato.boost.main.ui.view.TitleValueItemView;
import com.alsato.boost.networkanalysis.ui.activity.NetworkAnalysisMainActivity;
import com.alsato.boost.notificationclean.a.NotificationCleanManager;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanMainActivity;
import com.alsato.boost.prime.R;
import com.alsato.boost.securebrowser.ui.activity.WebBrowserActivity;
import com.alsato.boost.similarphoto.ui.activity.SimilarPhotoMainActivity;
import com.alsato.boost.whatsappcleaner.ui.activity.WhatsAppCleanerMainActivity;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.think.AppPromotionController;
import com.welvelix.common.ad.think.ui.ThinkAppWallActivity;
import com.welvelix.common.config.RemoteConfigKey;
import com.welvelix.common.config.RemoteConfigManager;
import com.welvelix.common.runtimepermissionguide.request.RuntimePermissionHelper;
import com.welvelix.common.ui.activity.tabactivity.TabManager;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.thinklist.TextThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItemAdapter;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListListeners;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The annotation names AdvancedPresenter as the presenter behind this view, and showResult and
 * setLoading are the SettingsContract.View2 callbacks implemented further down.
 */
@ProvidedBy(AdvancedPresenter.class)
public class AdvancedFragment extends BasePresenterActivity<SettingsContract.Presenter> implements SettingsContract.View2 {
    /**
     * Used only to log failures when launching the external app for item id 301.
     */
    private static final ThinkLog LOG = ThinkLog.getLogger(AdvancedFragment.class);

    private TitleBar titleBar;
    private AdvancedToolsGridView toolsGridView;

    private ThinkList appWallList;
    private ThinkList featureList;
    private ThinkList toolsList;
    private ThinkList galleryVaultList;

    /**
     * Kept so onResume can show or hide the new-item remark after the user returns. Both fields
     * stay null until onActivityCreated builds the tool list, which is why onResume null-checks
     * them.
     */
    private TextThinkItem duplicateFilesItem;
    private TextThinkItem emptyFolderItem;

    /**
     * Created and registered in onCreateView, unregistered in onPause, and registered again in
     * onResume.
     */
    private RuntimePermissionHelper permissionGuide;

    /**
     * Tab appearance for this page. Both the unselected and the selected icon switch drawables at
     * API 21 (LOLLIPOP), and the title is a fixed literal rather than a string resource.
     */
    public static TabManager.TabAppearance createTabInfo() {
        return new TabManager.TabAppearance() {

            @Override
            public final int getUnselectedIconRes() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return R.drawable.eb;
                } else {
                    return R.drawable.ph;
                }
            }

            @Override
            public final int getSelectedIconRes() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return R.drawable.ec;
                } else {
                    return R.drawable.pi;
                }
            }

            @Override
            public final String getTitle() {
                return "Advanced";
            }
        };
    }

    /**
     * Returns true when any game or cleaner entry still has something to point out: games were
     * initialized but game boost was never opened, new games should be reminded, or the
     * duplicate-files or empty-folder cleaner was never entered. For example, a user who has
     * opened game boost and both cleaners but has a pending new-game reminder still gets true.
     */
    @Override
    public final boolean shouldInterceptBack(Context context) {
        return (!GameBoostPrefs.hasOpenedGameBoost(context) && GameBoostPrefs.hasInitGames(context)) || GameBoostPrefs.shouldRemindNewGames(context) || !DuplicateFilesPrefs.hasEnteredCleaner(context) || !EmptyFolderPrefs.hasEnteredEmptyFolderCleaner(context);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching (false), and the view is returned for the caller to attach.
        // Every grid and list field is bound here before onActivityCreated uses it.
        View view = inflater.inflate(R.layout.en, container, false);
        titleBar = view.findViewById(R.id.w7);
        toolsGridView = view.findViewById(R.id.ww);
        appWallList = view.findViewById(R.id.wa);
        featureList = view.findViewById(R.id.wd);
        toolsList = view.findViewById(R.id.w_);
        galleryVaultList = view.findViewById(R.id.wg);

        // Register permission guide
        permissionGuide = new RuntimePermissionHelper(getContext(), R.string.a3y);
        permissionGuide.register();

        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.a8)
                .apply();

        toolsGridView.setAdvancedToolsGridViewListener(gridViewListener);

        // App wall area
        Context context = getContext();
        // Each of the three sections re-reads the context and skips all its work when the context
        // is null, which leaves that section's list without an adapter.
        if (context != null) {
            List<ThinkItem> thinkItemList = new ArrayList<>();
            int iconColorFilter = ContextCompat.getColor(context, R.color.br);

            TitleValueItemView appWallItem = new TitleValueItemView(context, getString(R.string.fc));
            appWallItem.setIcon(R.drawable.h1);
            appWallItem.setIconColorFilter(iconColorFilter);
            appWallItem.setThinkItemClickListener(itemClickListener);

            AppPromotionController appPromotionController = AppPromotionController.getInstance(context);
            List<AppPromotionController.PromotionApp> promotionAppList = appPromotionController.getPromotionApps();
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // At most two promotion icons are loaded: the first promotion app fills the first
                // image slot and the second fills the second. With one promotion app only the
                // first slot is loaded, and with none neither is.
                if (promotionAppList.size() > 0) {
                    // The cast assumes Glide.with returns an AppRequestManager here; otherwise it
                    // throws ClassCastException before loadString is reached.
                    AppRequestManager requestManager = (AppRequestManager) Glide.with((Activity) activity);
                    requestManager.loadString(promotionAppList.get(0).appIconUrl).into(appWallItem.getValueImageView1());
                }

                if (promotionAppList.size() >= 2) {
                    AppRequestManager requestManager = (AppRequestManager) Glide.with((Activity) activity);
                    requestManager.loadString(promotionAppList.get(1).appIconUrl).into(appWallItem.getValueImageView2());
                }

                RemoteConfigKey remoteConfigKey = RemoteConfig.buildConfigParam(getContext(), "IsAppWallEnabled");
                // The remote flag falls back to true, so the app-wall item is shown unless the
                // flag is explicitly false. When it is false the list is hidden and its adapter
                // still receives the empty list.
                if (RemoteConfigManager.getInstance().getBoolean(remoteConfigKey, true)) {
                    thinkItemList.add(appWallItem);

                    appWallList.setVisibility(View.VISIBLE);
                } else {
                    appWallList.setVisibility(View.GONE);
                }

                ThinkItemAdapter appWallAdapter = new ThinkItemAdapter(thinkItemList);
                appWallList.setAdapter(appWallAdapter);
            }
        }

        // Features list
        Context mContext = getContext();
        if (mContext != null) {
            List<ThinkItem> featureThinkItemList = new ArrayList<>();
            List<ThinkItem> toolThinkItemList = new ArrayList<>();

            int iconColorFilter = ContextCompat.getColor(mContext, R.color.br);

            // Feature items (ids 201 to 203) are each added only when their check passes, so this
            // list can end up empty. Tool items (ids 204 to 208) are always added. For example,
            // without usage-stats support and with call assistant off, the feature list holds only
            // the clipboard item, and only if clipboard monitoring is supported.
            if (AppDiaryManager.isUsageStatsSupported()) {
                // The numeric id passed here is the value onThinkItemClick switches on, so each
                // item's id must match a case there.
                TextThinkItem appDiaryItem = new TextThinkItem(mContext, 201, getString(R.string.a35));
                appDiaryItem.setIcon(R.drawable.ek);
                appDiaryItem.setIconColorFilter(iconColorFilter);
                appDiaryItem.setThinkItemClickListener(itemClickListener);
                featureThinkItemList.add(appDiaryItem);
            }

            CallAssistantManager callAssistantManager = CallAssistantManager.getInstance(mContext);
            if (callAssistantManager.isCallAssistantFeatureOn()) {
                TextThinkItem callAssistantItem = new TextThinkItem(mContext, 202, getString(R.string.a3c));
                callAssistantItem.setIcon(R.drawable.f5);
                callAssistantItem.setIconColorFilter(iconColorFilter);
                callAssistantItem.setThinkItemClickListener(itemClickListener);
                featureThinkItemList.add(callAssistantItem);
            }

            if (ClipboardMonitor.getInstance(mContext).isMonitorSupported()) {
                TextThinkItem clipboardItem = new TextThinkItem(mContext, 203, getString(R.string.a3g));
                clipboardItem.setIcon(R.drawable.fg);
                clipboardItem.setIconColorFilter(iconColorFilter);
                clipboardItem.setThinkItemClickListener(itemClickListener);
                featureThinkItemList.add(clipboardItem);
            }

            TextThinkItem similarPhotoItem = new TextThinkItem(mContext, 204, getString(R.string.a4p));
            similarPhotoItem.setIcon(R.drawable.ir);
            similarPhotoItem.setIconColorFilter(iconColorFilter);
            similarPhotoItem.setThinkItemClickListener(itemClickListener);
            toolThinkItemList.add(similarPhotoItem);

            TextThinkItem bigFilesItem = new TextThinkItem(mContext, 205, getString(R.string.a3_));
            bigFilesItem.setIcon(R.drawable.eu);
            bigFilesItem.setIconColorFilter(iconColorFilter);
            bigFilesItem.setThinkItemClickListener(itemClickListener);
            toolThinkItemList.add(bigFilesItem);

            TextThinkItem whatsAppItem = new TextThinkItem(mContext, 206, getString(R.string.a4x));
            whatsAppItem.setIcon(R.drawable.j_);
            whatsAppItem.setIconColorFilter(iconColorFilter);
            whatsAppItem.setThinkItemClickListener(itemClickListener);
            toolThinkItemList.add(whatsAppItem);

            // This local shadows the field of the same name and is copied into it after being
            // added, so that onResume can later update its remark.
            TextThinkItem duplicateFilesItem = new TextThinkItem(mContext, 207, getString(R.string.a3r));
            duplicateFilesItem.setIcon(R.drawable.gj);
            duplicateFilesItem.setThinkItemClickListener(itemClickListener);
            // The remark image is attached only when the country check allows it. onResume still
            // calls showRemark or hideRemark on the item either way.
            if (!CountryCodeProvider.shouldHideRemark(getContext())) {
                duplicateFilesItem.setRemarkImageView(R.drawable.kw);
            }
            toolThinkItemList.add(duplicateFilesItem);
            this.duplicateFilesItem = duplicateFilesItem;

            TextThinkItem emptyFolderItem = new TextThinkItem(mContext, 208, getString(R.string.a3u));
            emptyFolderItem.setIcon(R.drawable.gl);
            emptyFolderItem.setIconColorFilter(iconColorFilter);
            emptyFolderItem.setThinkItemClickListener(itemClickListener);
            if (!CountryCodeProvider.shouldHideRemark(getContext())) {
                emptyFolderItem.setRemarkImageView(R.drawable.kw);
            }
            toolThinkItemList.add(emptyFolderItem);
            this.emptyFolderItem = emptyFolderItem;

            ThinkItemAdapter featureAdapter = new ThinkItemAdapter(featureThinkItemList);
            featureList.setAdapter(featureAdapter);

            ThinkItemAdapter toolAdapter = new ThinkItemAdapter(toolThinkItemList);
            toolsList.setAdapter(toolAdapter);
        }

        Context galleryContext = getContext();
        if (galleryContext != null) {
            List<ThinkItem> thinkItemList = new ArrayList<>();
            int iconColorFilter = ContextCompat.getColor(galleryContext, R.color.br);

            // The entry for the external app is offered only when its package is installed. Its id
            // 301 is opened through a custom-scheme intent in onThinkItemClick.
            boolean isGalleryVaultInstalled = AndroidUtils.isAppInstalled(galleryContext, "com.welvelix.galleryvault");
            if (isGalleryVaultInstalled) {
                TextThinkItem galleryVaultItem = new TextThinkItem(galleryContext, 301, getString(R.string.lw));
                galleryVaultItem.setIcon(R.drawable.gw);
                galleryVaultItem.setIconColorFilter(iconColorFilter);
                galleryVaultItem.setThinkItemClickListener(itemClickListener);
                thinkItemList.add(galleryVaultItem);
            }

            // With no items the list is hidden and no adapter is set.
            if (thinkItemList.size() > 0) {
                galleryVaultList.setVisibility(View.VISIBLE);

                ThinkItemAdapter galleryAdapter = new ThinkItemAdapter(thinkItemList);
                galleryVaultList.setAdapter(galleryAdapter);
            } else {
                galleryVaultList.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onPause() {
        // Pairs with the register call in onResume, so the guide is only registered while the page
        // is resumed.
        permissionGuide.unregister();

        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // onPause unregisters the guide, so each return to the page registers it again.
        permissionGuide.register();

        // Each remark tracks whether its cleaner has been entered: showRemark until the prefs flag
        // is set and hideRemark after, so returning from a cleaner clears its badge. The null
        // checks cover a resume before onActivityCreated built the items, or a run where the
        // context was null there.
        if (duplicateFilesItem != null) {
            if (!DuplicateFilesPrefs.hasEnteredCleaner(getContext())) {
                duplicateFilesItem.showRemark();
            } else {
                duplicateFilesItem.hideRemark();
            }
        }

        if (emptyFolderItem != null) {
            if (!EmptyFolderPrefs.hasEnteredEmptyFolderCleaner(getContext())) {
                emptyFolderItem.showRemark();
            } else {
                emptyFolderItem.hideRemark();
            }
        }
    }

    /**
     * A method reference, so the grid reports taps by index to onGridItemClick.
     */
    private final AdvancedToolsGridView.ToolClickListener gridViewListener = this::onGridItemClick;

    /**
     * Indices 1 to 6 each open one tool, and any other index falls through the switch and does
     * nothing.
     */
    private void onGridItemClick(int itemIndex) {
        switch (itemIndex) {
            case 6:
                Context notificationContext = getContext();
                if (notificationContext != null) {
                    // Without notification access, notification cleaning is switched off before
                    // the cleaner opens, so the cleaner starts from the disabled state. With no
                    // context this check is skipped, but the activity is still started.
                    if (!PermissionHelper.isNotificationGranted(getContext())) {
                        NotificationCleanManager.getInstance(getContext()).disableNotificationClean();
                    }
                }

                startActivity(new Intent(getContext(), NotificationCleanMainActivity.class));
                EventLogger.logEnter("notification_cleaner", "AdvancedPage");
                break;

            case 1:
                // App lock is started through its manager with the host activity instead of
                // through a direct intent.
                AppLockManager appLockManager = AppLockManager.getInstance(getContext());
                appLockManager.startAppLock(getActivity());
                EventLogger.logEnter("app_lock", "AdvancedPage");
                break;

            case 2:
                startActivity(new Intent(getContext(), NetworkAnalysisMainActivity.class));
                EventLogger.logEnter("network_analysis", "AdvancedPage");
                break;

            case 3:
                startActivity(new Intent(getContext(), WebBrowserActivity.class));
                EventLogger.logEnter("safe_browser", "AdvancedPage");
                break;

            case 4:
                startActivity(new Intent(getContext(), AppManagerActivity.class));
                EventLogger.logEnter("app_manager", "AdvancedPage");
                break;

            case 5:
                startActivity(new Intent(getContext(), GameBoostMainActivity.class));
                EventLogger.logEnter("battery_saver", "AdvancedPage");

                break;
        }
    }

    /**
     * Items from all three lists share this listener and are told apart by the id passed when each
     * item was built.
     */
    private final ThinkListListeners.OnThinkItemClickListener itemClickListener = this::onThinkItemClick;

    /**
     * Returns early when the page has no context, and ids with no case are ignored.
     */
    private void onThinkItemClick(View view, int position, int id) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        switch (id) {
            case 1:
                startActivity(new Intent(getContext(), ThinkAppWallActivity.class));

                break;

            case 201:
                startActivity(new Intent(context, AppDiaryActivity.class));
                EventLogger.logEnter("app_diary", "AdvancedPage");

                break;

            case 202:
                // The call assistant opens only when it is enabled and needs no permission
                // request; otherwise a permission dialog is shown instead. The cast requires the
                // host activity to be MainActivity, and any other host throws ClassCastException.
                if (CallAssistantPrefs.isCallAssistantEnabled(getContext()) && !CallAssistantManager.getInstance(getContext()).needsPermissionRequest()) {
                    startActivity(new Intent(context, CallAssistantMainActivity.class));
                } else {
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }

                    MainActivity.CallAssistantPermissionDialogFragment fragment = MainActivity.CallAssistantPermissionDialogFragment.newInstance();
                    fragment.showSafely((MainActivity) activity, "showSuggestCallAssistantDialog");
                }
                break;

            case 203:
                startActivity(new Intent(context, ClipboardManagerActivity.class));
                EventLogger.logEnter("clip_board", "AdvancedPage");

                break;


            case 204:
                // Ids 204 to 208 each start one tool screen built from getActivity and log its
                // entry with the AdvancedPage source.
                startActivity(new Intent(getActivity(), SimilarPhotoMainActivity.class));
                EventLogger.logEnter("similar_photos", "AdvancedPage");

                break;

            case 205:
                startActivity(new Intent(getActivity(), ScanBigFilesActivity.class));
                EventLogger.logEnter("big_files", "AdvancedPage");

                break;

            case 206:
                startActivity(new Intent(getActivity(), WhatsAppCleanerMainActivity.class));
                EventLogger.logEnter("whatsapp_cleaner", "AdvancedPage");

                break;

            case 207:
                startActivity(new Intent(getActivity(), DuplicateFilesMainActivity.class));
                EventLogger.logEnter("duplicate_files", "AdvancedPage");

                break;

            case 208:
                startActivity(new Intent(getActivity(), EmptyFolderMainActivity.class));
                EventLogger.logEnter("empty_folder_cleaner", "AdvancedPage");

                break;

            case 301:
                try {
                    // Opens the external app through a custom URI scheme with an open_from extra.
                    // If nothing handles the scheme, startActivity throws
                    // ActivityNotFoundException; that and any other exception are logged and not
                    // rethrown.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("thgv://open"));
                    intent.putExtra("open_from", "AlsaTo");
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LOG.error("Error when open GalleryVault", e);
                } catch (Exception e) {
                    LOG.error("Exception occurs.", e);
                }
                break;
        }
    }

    @Override
    public final void showResult(ThemeColorManager.ColorTriple colorTriple) {
        // The first color is set as the style on the configure object, then update() is called on
        // the title bar.
        titleBar.getConfigure().setStyle(colorTriple.firstColor);
        titleBar.update();
    }

    @Override
    public final void setLoading(boolean visible) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        int mainColor = ContextCompat.getColor(context, R.color.h7);

        AdvancedToolsGridView gridView = toolsGridView;
        int viewIndex = 5;
        View view = gridView.toolViews.get(viewIndex);
        if (view != null) {
            AdvancedToolsGridView.ToolTag tag = (AdvancedToolsGridView.ToolTag) view.getTag();
            if (visible) {
                tag.icon.setVisibility(View.VISIBLE);
                if (mainColor == 0) {
                    mainColor = ContextCompat.getColor(gridView.getContext(), R.color.h7);
                }
                // setImageTintList exists only from API 21, so older devices tint through
                // AppCompatImageView, which requires the icon to be of that type.
                if (Build.VERSION.SDK_INT < 21) {
                    ((AppCompatImageView) tag.icon).setSupportImageTintList(ColorStateList.valueOf(mainColor));
                } else {
                    tag.icon.setImageTintList(ColorStateList.valueOf(mainColor));
                }
            } else {
                tag.icon.setVisibility(View.GONE);
            }
        }
    }
}
