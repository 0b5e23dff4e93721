/*
 * Keeps a database table of games to boost and answers package queries about them through
 * PackageManager. A single shared instance holds the context, the PackageManager and a GameAppDao.
 * Rows are added on game install and removed on uninstall. They are read newest first, and rows
 * whose app has been uninstalled are pruned during the read. The same instance also builds a
 * composite launcher icon from the first four games and looks up app icons and activity labels,
 * returning null when a lookup fails.
 */
package com.alsato.boost.gameboost.business;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.crashlytics.android.Crashlytics;
import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.gameboost.db.GameAppCursor;
import com.alsato.boost.gameboost.db.GameAppDao;
import com.alsato.boost.gameboost.model.GameApp;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class GameAppManager {

    public static final ThinkLog LOG = ThinkLog.getLogger(GameAppManager.class);

    @SuppressLint("StaticFieldLeak")
    private static GameAppManager sInstance;
    Context context;
    public PackageManager packageManager;
    public GameAppDao dbHelper;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building an instance.
     */
    public static GameAppManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (GameAppManager.class) {
                if (sInstance == null) {
                    sInstance = new GameAppManager(context);
                }
            }
        }
        return sInstance;
    }

    private GameAppManager(Context context) {
        this.context = context;
        packageManager = context.getPackageManager();
        dbHelper = new GameAppDao(context);
    }

    /**
     * Inserts a row with the current time as its timestamp, which getBoostGames sorts on to return
     * the newest first; isNew is stored as 1 or 0.
     */
    public final boolean addBoostGame(GameApp gameApp) {
        ContentValues values = new ContentValues();
        values.put("package_name", gameApp.packageName);
        values.put("activity_name", gameApp.activityName);
        values.put("timestamp", System.currentTimeMillis());
        values.put("is_new", gameApp.isNew ? 1 : 0);
        // SQLiteDatabase.insert returns -1 when the row could not be added, so any other row id
        // counts as success.
        boolean success = dbHelper.database.getWritableDatabase().insert("game_boost_app", null, values) != -1L;
        LOG.detail("==> addBoostGame " + success);
        return success;
    }

    /**
     * Looks up the package's ApplicationInfo and tests its FLAG_IS_GAME bit; an unknown package or
     * any other exception is logged and treated as not a game.
     */
    public final boolean isGame(String packageNameStr) {
        LOG.detail("check if pkg is game: " + packageNameStr);
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageNameStr, 0);
            if ((appInfo.flags & ApplicationInfo.FLAG_IS_GAME) == ApplicationInfo.FLAG_IS_GAME) {
                LOG.detail(packageNameStr + " is a game");
                return true;
            }
        } catch (Exception e) {
            LOG.error(e);
        }
        LOG.detail(packageNameStr + " is not a game");
        return false;
    }

    /**
     * Walks the stored rows newest first, keeping those whose package is still installed and
     * deleting the rows of uninstalled ones, so reading also prunes the table.
     */
    public final List<GameApp> getBoostGames() {
        List<GameApp> appArrayList = new ArrayList<>();
        // try-with-resources closes the cursor even if an exception escapes the loop.
        try (GameAppCursor appCursor = new GameAppCursor(dbHelper.database.getReadableDatabase()
                .query("game_boost_app", null, null, null, null, null, "timestamp DESC"))) {
            // moveToFirst returns false on an empty table, so the loop is skipped and an empty
            // list is returned.
            if (appCursor.moveToFirst()) {
                do {
                    String packageName = appCursor.getPackageName();
                    try {
                        if (AndroidUtils.isAppInstalled(context, packageName)) {
                            GameApp boostApp = new GameApp(appCursor.getPackageName(), appCursor.getActivityName());
                            boostApp.isNew = appCursor.isNew();
                            appArrayList.add(boostApp);
                        } else {
                            removeBoostGame(packageName);
                        }
                    } catch (Exception e) {
                        // A failure on one row is reported and that row is skipped; the rest of
                        // the cursor is still read.
                        Crashlytics.logException(e);
                    }
                } while (appCursor.moveToNext());
            }
        }
        LOG.detail("load " + appArrayList.size() + " games");
        return appArrayList;
    }

    final void removeBoostGame(String packageName) {
        dbHelper.removeByPackageName(packageName);
    }

    /**
     * Returns null rather than an empty list when the query throws, so callers must check for
     * null, as the install receiver does.
     */
    public static List<ResolveInfo> queryLauncherActivities(PackageManager packageManager, Intent intent) {
        List<ResolveInfo> launcherActivities;
        try {
            launcherActivities = packageManager.queryIntentActivities(intent, 0);
        } catch (Exception e) {
            LOG.error("exception happens when queryIntentActivities", e);
            launcherActivities = null;
        }
        return launcherActivities;
    }

    /**
     * Case-insensitive match against this app's own package name, used to keep this app out of the
     * stored games.
     */
    public final boolean isSelfPackage(String packageName) {
        return context.getPackageName().equalsIgnoreCase(packageName);
    }

    /**
     * Draws onto a mutable copy of a base drawable: the icons of up to the first four games in a
     * two-by-two layout, then a badge in the bottom-right corner. Returns null when the copy fails
     * or the games list is empty.
     */
    public final Bitmap createBoostIcon(List<GameApp> games) {
        Resources res = context.getResources();
        Bitmap originBitmap = BitmapFactory.decodeResource(res, R.drawable.bj);
        Bitmap bitmap = originBitmap.copy(Bitmap.Config.ARGB_8888, true);

        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // Canvas to use to create composite image
        Canvas canvas = new Canvas(bitmap);

        // With no games nothing is drawn and null is returned, so callers get no icon rather than
        // a bare base image.
        if (CollectionUtils.isEmpty(games)) {
            return null;
        }

        // Draw icon 1
        if (games.size() > 0) {
            Drawable app = getAppIcon(games.get(0).packageName);
            Bitmap bitmapApp = AndroidUtils.drawableToBitmap(app);
            // If the icon could not be turned into a bitmap, this slot is left blank and drawing
            // continues with the next game.
            if (bitmapApp != null) {
                int bitmapWidth = bitmapApp.getWidth();
                int bitmapHeight = bitmapApp.getHeight();

                // src covers the whole app icon, so drawBitmap scales the icon into the
                // destination slot whatever its native size.
                Rect src = new Rect(0, 0, bitmapWidth, bitmapHeight);
                // Rect of drawing area
                Rect dst = new Rect((int) (width * 0.0625), (int) (height * 0.0625), (int) (width * 0.4375), (int) (height * 0.4375));
                canvas.drawBitmap(bitmapApp, src, dst, paint);
            }
        }

        // Draw icon 2
        if (games.size() >= 2) {
            Drawable app = getAppIcon(games.get(1).packageName);
            Bitmap bitmapApp = AndroidUtils.drawableToBitmap(app);
            if (bitmapApp != null) {
                int bitmapWidth = bitmapApp.getWidth();
                int bitmapHeight = bitmapApp.getHeight();

                Rect src = new Rect(0, 0, bitmapWidth, bitmapHeight);
                // Rect of drawing area
                Rect dst = new Rect((int) (width * 0.5625), (int) (height * 0.0625), (int) (width * 0.9375), (int) (width * 0.4375));
                canvas.drawBitmap(bitmapApp, src, dst, paint);
            }
        }

        // Draw icon 3
        if (games.size() >= 3) {
            Drawable app = getAppIcon(games.get(2).packageName);
            Bitmap bitmapApp = AndroidUtils.drawableToBitmap(app);
            if (bitmapApp != null) {
                int bitmapWidth = bitmapApp.getWidth();
                int bitmapHeight = bitmapApp.getHeight();

                Rect src = new Rect(0, 0, bitmapWidth, bitmapHeight);
                // Rect of drawing area
                Rect dst = new Rect((int) (width * 0.0625), (int) (height * 0.5625),
                        (int) (width * 0.4375), (int) (height * 0.9375));
                canvas.drawBitmap(bitmapApp, src, dst, paint);
            }
        }

        // Draw icon 4
        if (games.size() >= 4) {
            Drawable app = getAppIcon(games.get(3).packageName);
            Bitmap bitmapApp = AndroidUtils.drawableToBitmap(app);
            if (bitmapApp != null) {
                int bitmapWidth = bitmapApp.getWidth();
                int bitmapHeight = bitmapApp.getHeight();

                Rect src = new Rect(0, 0, bitmapWidth, bitmapHeight);
                // Rect of drawing area
                int topRightSide = (int) (width * 0.5625);
                int bottomLeftSide = (int) (width * 0.9375);
                // Both axes take the same width-based bounds, so on a 96 px square base this slot
                // spans 54 to 90 in x and y.
                Rect dst = new Rect((topRightSide), (topRightSide), (bottomLeftSide), (bottomLeftSide));
                canvas.drawBitmap(bitmapApp, src, dst, paint);
            }
        }

        // Draw badge
        Bitmap originBadgeBitmap = BitmapFactory.decodeResource(res, R.drawable.pc);
        int bitmapW = originBadgeBitmap.getWidth();
        int bitmapH = originBadgeBitmap.getHeight();

        Rect src = new Rect(0, 0, bitmapW, bitmapH);
        // Rect of drawing area
        Rect dst = new Rect((int) (width * 0.75), (int) (height * 0.75), width, height);
        canvas.drawBitmap(originBadgeBitmap, src, dst, paint);

        return bitmap;
    }

    /**
     * Returns null for a package that is not installed; callers convert the result with
     * AndroidUtils.drawableToBitmap and check that bitmap for null.
     */
    final Drawable getAppIcon(String appPackageName) {
        try {
            return packageManager.getApplicationIcon(appPackageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads the activity's label through PackageManager; any failure, including an unknown
     * component, yields null.
     */
    public final String getActivityLabel(String packageName, String activityName) {
        ComponentName componentName = new ComponentName(packageName, activityName);
        String activityLabel = null;
        try {
            activityLabel = packageManager.getActivityInfo(componentName, 0).loadLabel(packageManager).toString();
        } catch (Exception e) {
            LOG.error(e);
        }
        return activityLabel;
    }
}
