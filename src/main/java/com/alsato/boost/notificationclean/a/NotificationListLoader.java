/*
 * Static loaders that read notification-clean data for the UI. The config queries open the config
 * database and walk a NotificationConfigCursor. getPackagesList merges launcher apps from
 * PackageManager with the saved configs, creates any missing configs through
 * NotificationCleanManager, and emits the sorted list from an Observable. getNotificationSummary
 * counts recent notification records, takes up to four rows grouped by package, and loads their
 * app icons through Glide, blocking until each icon loads or fails.
 */
package com.alsato.boost.notificationclean.a;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.bumptech.glide.Glide;
import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.notificationclean.db.NotificationConfigCursor;
import com.alsato.boost.notificationclean.db.NotificationConfigDatabase;
import com.alsato.boost.notificationclean.db.NotificationInfoCursor;
import com.alsato.boost.notificationclean.db.NotificationManageDatabase;
import com.alsato.boost.notificationclean.model.AppNotificationConfig;
import com.alsato.boost.notificationclean.model.NotificationInfo;
import com.alsato.boost.notificationclean.model.NotificationJunkSummary;
import com.welvelix.common.ThinkLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * 用于加载通知管理相关列表
 */
public class NotificationListLoader {

    private static final ThinkLog log = ThinkLog.getLogger(NotificationListLoader.class);

    /**
     * 查询有配置的包名
     */
    public static Set<String> queryConfiguredPackages(Context context) {
        // A set, so a package stored in several config rows appears only once.
        Set<String> packages = new HashSet<>();
        Cursor cursor = new NotificationConfigDatabase(context).getAllConfigs();
        // Declared outside the try so that finally closes it only if the wrapper was built.
        NotificationConfigCursor configCursor = null;
        try {
            configCursor = new NotificationConfigCursor(cursor);
            if (configCursor.moveToFirst()) {
                do {
                    packages.add(configCursor.getPackageName());
                } while (configCursor.moveToNext());
            }
        } finally {
            if (configCursor != null) {
                configCursor.close();
            }
        }
        return packages;
    }


    /**
     * 查询所有已保存的通知配置
     */
    private static List<AppNotificationConfig> queryPackageConfigs(Context context) {
        List<AppNotificationConfig> configs = new ArrayList<>();
        Cursor cursor = new NotificationConfigDatabase(context).getAllConfigs();
        NotificationConfigCursor configCursor = null;
        try {
            configCursor = new NotificationConfigCursor(cursor);
            if (configCursor.moveToFirst()) {
                do {
                    AppNotificationConfig config = new AppNotificationConfig(
                            configCursor.getPackageName());
                    // Only the package name and intercept type are copied; getPackagesList fills
                    // in labels later.
                    config.interceptType = configCursor.getInterceptType();
                    configs.add(config);
                } while (configCursor.moveToNext());
            }
        } finally {
            if (configCursor != null) {
                configCursor.close();
            }
        }
        return configs;
    }


    /**
     * 查询配置列表, 这个接口会去查询所有具有 launch Activity 的程序, 并组合已有的通知配置还返回成一个列表.
     *
     * @param context        上下文
     * @param packageManager 包管理器，用来查询所有具有 launch activity 的应用程序
     */
    public static Observable<List<AppNotificationConfig>> getPackagesList(
            final Context context, final PackageManager packageManager) {
        log.detail("==> getPackagesList");
        // The work runs at subscription time on whatever scheduler the subscriber chooses, and the
        // list is emitted once through onNext.
        return Observable.create(new ObservableOnSubscribe<List<AppNotificationConfig>>() {
            @Override
            public final void subscribe(ObservableEmitter<List<AppNotificationConfig>> emitter) {
                Intent getAllPackageIntent = new Intent();
                getAllPackageIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                getAllPackageIntent.setAction(Intent.ACTION_MAIN);
                // MAIN activities in the launcher category stand for user-visible apps; an app
                // with several launcher activities appears several times in this result.
                List<ResolveInfo> resolvedInfos = packageManager.queryIntentActivities(getAllPackageIntent, 0);
                List<AppNotificationConfig> configs = queryPackageConfigs(context);

                List<AppNotificationConfig> packageConfigs = new ArrayList<>();
                Set<String> addedPackages = new HashSet<>();
                for (ResolveInfo info : resolvedInfos) {
                    String packageName = info.activityInfo.packageName;
                    // Skips this app's own package and any package already handled, so each app
                    // enters the list once.
                    if (packageName.equalsIgnoreCase("com.alsato.boost.prime") ||
                            addedPackages.contains(packageName)) {
                        continue;
                    }
                    boolean hasConfig = false;
                    // Linear scan of the saved configs; the first config with an exactly equal
                    // package name is reused with the current label.
                    for (AppNotificationConfig config : configs) {
                        if (config.packageName.equals(packageName)) {
                            config.setLabel(info.loadLabel(packageManager).toString().trim());
                            packageConfigs.add(config);
                            hasConfig = true;
                            addedPackages.add(packageName);
                            break;
                        }
                    }
                    if (!hasConfig) {
                        // A package with no saved config gets one created and stored now (type 0
                        // if whitelisted), so later loads find it in queryPackageConfigs.
                        AppNotificationConfig config =
                                NotificationCleanManager.getInstance(context).addPackageConfig(packageName);
                        config.setLabel(info.loadLabel(packageManager).toString().trim());
                        packageConfigs.add(config);

                        addedPackages.add(packageName);
                    }

                }

                // The order comes from AppNotificationConfig's own compareTo.
                Collections.sort(packageConfigs);
                log.detail("Get packages, size: " + packageConfigs.size());
                emitter.onNext(packageConfigs);
            }

        });
    }

    /**
     * 获取统计信息
     *
     * @param context 上下文
     */
    public static NotificationJunkSummary getNotificationSummary(Context context) {
        log.detail("==> getNotificationsSummary");
        NotificationManageDatabase db = new NotificationManageDatabase(context);
        // Only the row count of this cursor is used, as the total number of recent notifications.
        Cursor c = db.getRecentNotifications();
        // 按包名分组，取最近的 4 条
        Cursor cursor = db.database.getReadableDatabase()
                .query("notification_manage", null, null, null, "pkg", null, "time DESC", "4");
        NotificationInfoCursor infoCursor = new NotificationInfoCursor(c);
        // The grouped query yields at most four rows, one per pkg value, and each row becomes a
        // NotificationInfo below.
        NotificationInfoCursor mostFour = new NotificationInfoCursor(cursor);
        int count = infoCursor.getCount();
        // The count cursor is closed right after counting because its rows are never read.
        infoCursor.close();

        List<NotificationInfo> infos = new ArrayList<>();
        try {
            if (mostFour.moveToFirst()) {
                do {
                    infos.add(mostFour.toNotificationInfo());
                } while (mostFour.moveToNext());
            }
        } finally {
            mostFour.close();
        }

        // There can be fewer icons than infos when a load fails, so list positions need not line
        // up.
        List<Bitmap> icons = loadIcons(context, infos);

        return new NotificationJunkSummary(count, infos, icons);
    }

    private static List<Bitmap> loadIcons(Context context, List<NotificationInfo> infos) {
        log.detail("==> getIcons");
        List<Bitmap> bitmaps = new ArrayList<>();
        // Null or empty infos give an empty icon list.
        if (!CollectionUtils.isEmpty(infos)) {
            for (NotificationInfo info : infos) {
                Bitmap bitmap = loadIcon(context, info.packageName);
                if (bitmap != null) {
                    bitmaps.add(bitmap);
                }
            }
        }
        return bitmaps;
    }

    /**
     * 同步加载图标
     */
    private static Bitmap loadIcon(Context context, String packageName) {
        // A null context or an empty package name yields null, which loadIcons drops.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            // submit().get() blocks the calling thread until Glide produces the bitmap. The load
            // model is an AppNotificationConfig holding only the package name, and the cast
            // expects Glide.with to return an AppRequestManager.
            return ((AppRequestManager) Glide.with(context)).asBitmap()
                    .load(new AppNotificationConfig(packageName)).submit().get();
        } catch (InterruptedException exception) {
            // Interruption and load failures are logged and turn into a null icon.
            log.error(exception);
        } catch (ExecutionException exception) {
            log.error(exception);
        }
        return null;
    }
}
