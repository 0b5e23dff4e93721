/*
 * Reacts to package install and removal events on behalf of the game-boost feature. When an
 * installed package is a game, it stores each of the package's launcher activities through
 * GameAppManager. It then sets the new-games reminder flag, posts a GameBoostEmptyModel event and
 * tries to show a reminder notification using the game's icon with a badge. Removal deletes the
 * package's stored rows, and replacement does nothing.
 */
package com.alsato.boost.gameboost.business;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Html;
import android.text.TextUtils;

import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.common.receiver.RecommendReceiverRegistry;
import com.alsato.boost.gameboost.GameBoostPrefs;
import com.alsato.boost.gameboost.model.GameApp;
import com.alsato.boost.gameboost.model.GameBoostEmptyModel;
import com.alsato.boost.main.notification.NotificationInfo;
import com.alsato.boost.main.reminder.RemindManager;
import com.alsato.boost.main.reminder.ReminderNotifier;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.util.AndroidUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GameBoostInstallReceiver implements RecommendReceiverRegistry.RecommendReceiverCallback {

    private static final ThinkLog LOG = ThinkLog.getLogger(GameBoostInstallReceiver.class);

    /**
     * Packages that isGame rejects fall straight through to the return with no side effects.
     */
    @Override
    public final boolean onAppInstalled(Context context, String pkgName, boolean isFromSdCard) {
        LOG.detail("==> onAppInstalled");
        GameAppManager gameAppManager = GameAppManager.getInstance(context);
        if (gameAppManager.isGame(pkgName)) {
            LOG.detail("Game is installed: " + pkgName);
            List<GameApp> installedApps = new ArrayList<>();
            Bitmap notificationBitmap = null;
            // Find the launcher activities of the installed game
            Intent it = new Intent(Intent.ACTION_MAIN, null);
            it.addCategory(Intent.CATEGORY_LAUNCHER);
            // Queries every launcher activity on the device and filters them in the loop; a null
            // result from a failed query just leaves installedApps empty.
            List<ResolveInfo> launcherActivities = GameAppManager.queryLauncherActivities
                    (gameAppManager.packageManager, it);
            if (launcherActivities != null) {
                for (ResolveInfo resolveInfo : launcherActivities) {
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    // Keeps only activities of the installed package (case-insensitive) and never
                    // this app's own, so a game with several launcher activities yields one row
                    // each.
                    if (!gameAppManager.isSelfPackage(activityInfo.packageName)) {
                        if (pkgName.equalsIgnoreCase(activityInfo.packageName)) {
                            GameApp installedApp = new GameApp(activityInfo.packageName, activityInfo.name);
                            installedApp.isNew = true;
                            installedApps.add(installedApp);
                        }
                    }
                }
            }
            if (!CollectionUtils.isEmpty(installedApps)) {
                // Insert the game to database
                for (GameApp gameApp : installedApps) {
                    gameAppManager.addBoostGame(gameApp);
                }
            }

            // Set even when no launcher activity was found and nothing was inserted.
            GameBoostPrefs.setShouldRemindNewGames(context, true);
            // Posted on the default EventBus; the event object is built with no arguments.
            EventBus.getDefault().post(new GameBoostEmptyModel());
            // Notify user
            RemindManager remindManager = RemindManager.getInstance(context);
            if (TextUtils.isEmpty(pkgName)) {
                RemindManager.LOG.detail("game package name is empty");
            } else {
                NotificationInfo notificationInfo = new NotificationInfo();
                // The title, text and subtext come from string resources read through
                // RemindManager's context.
                notificationInfo.title = Html.fromHtml(remindManager.context.getResources().getString(R.string.a49));
                notificationInfo.text = remindManager.context.getString(R.string.tl);
                notificationInfo.subText = remindManager.context.getString(R.string.bd);
                GameAppManager iconManager = GameAppManager.getInstance(remindManager.context);
                Resources res = iconManager.context.getResources();
                // The installed game's own app icon is used; if it cannot be loaded,
                // notificationBitmap stays null and no notification is shown.
                Bitmap appBitmap = AndroidUtils.drawableToBitmap(iconManager.getAppIcon(pkgName));
                if (appBitmap != null) {
                    // A mutable ARGB_8888 copy is needed because Canvas can only draw onto a
                    // mutable bitmap.
                    notificationBitmap = appBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    int width = notificationBitmap.getWidth();
                    int height = notificationBitmap.getHeight();

                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setFilterBitmap(true);
                    paint.setDither(true);

                    Canvas canvas = new Canvas(notificationBitmap);

                    // Draw badge
                    Bitmap badgeBitmap = BitmapFactory.decodeResource(res, R.drawable.pc)
                            .copy(Bitmap.Config.ARGB_8888, true);
                    int badgeWidth = badgeBitmap.getWidth();
                    int badgeHeight = badgeBitmap.getHeight();

                    Rect src = new Rect(0, 0, badgeWidth, badgeHeight);
                    // Rect of drawing area
                    Rect dst = new Rect((int) (width * 0.75), (int) (height * 0.75), width, height);
                    canvas.drawBitmap(badgeBitmap, src, dst, paint);
                }
                if (notificationBitmap == null) {
                    RemindManager.LOG.detail("cannot create game boost notification when bitmap is null");
                } else {
                    notificationInfo.icon = notificationBitmap;
                    // A drawable resource id serves as the notification id, and the packageName
                    // field is given an action string rather than a package name.
                    notificationInfo.notificationId = R.drawable.q2;
                    notificationInfo.packageName = "action_jump_feature_page_game_boost";
                    // The reminder is logged only when showReminderNotification reports success.
                    if (ReminderNotifier.showReminderNotification(remindManager.context, notificationInfo, 190111)) {
                        RemindManager.logNotifyEvent(5);
                    }
                }
            }
        }

        // Returns false in every case, including after a game was recorded.
        return false;
    }

    @Override
    public final boolean onAppRemoved(Context context, String pkgName, boolean isFromSdCard) {
        // Remove the package from the boost list
        GameAppManager.getInstance(context).removeBoostGame(pkgName);
        return false;
    }

    @Override
    public final boolean onAppReplaced(Context context, String pkgName, boolean isFromSdCard) {
        return false;
    }
}
