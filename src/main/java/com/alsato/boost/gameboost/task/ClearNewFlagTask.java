/*
 * Clears a game's new flag in memory and in game_boost_app, then scans running apps and reports
 * their total memory figure to the listener. The database update runs before the scan. The scan's
 * callback does nothing except let the scan stop once the task is cancelled.
 */
package com.alsato.boost.gameboost.task;

import android.content.ContentValues;
import android.content.Context;

import com.alsato.boost.common.appnamedb.BaseDatabaseHelper;
import com.alsato.boost.gameboost.business.GameAppManager;
import com.alsato.boost.gameboost.model.GameApp;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.business.AppScanCallback;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.welvelix.common.task.BaseAsyncTask;

/**
 * 清除对应app的isNew标志位，然后清理正在运行的应用，并在返回结果中返回清理的结果值；
 */
public final class ClearNewFlagTask extends BaseAsyncTask
{
    public Listener listener;
    private PhoneBoostManager phoneBoostManager;
    private GameAppManager gameAppManager;
    private GameApp app;


    public ClearNewFlagTask(Context context, GameApp app)
    {
        this.app = app;
        this.phoneBoostManager = PhoneBoostManager.getInstance(context);
        this.gameAppManager = GameAppManager.getInstance(context);
    }


    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onFinish(Object result)
    {
        // runTask returns a Long in both branches, including 0L, so this cast holds; the value is
        // then unboxed into onResult.
        Long value = (Long) result;
        if (listener != null)
        {
            listener.onResult(value);
        }
    }

    @Override
    public Object runTask(Object[] params)
    {
        if (app != null)
        {
            // Set first so the value written below is 0 and the in-memory object matches the
            // stored row.
            app.isNew = false;
            BaseDatabaseHelper gameAppDao = gameAppManager.dbHelper;
            ContentValues values = new ContentValues();
            values.put("is_new", Integer.valueOf(app.isNew ? 1 : 0));
            // Matches on both package and activity, the same pair that defines GameApp equality;
            // zero matching rows is not treated as an error.
            gameAppDao.database.getWritableDatabase().update("game_boost_app", values,
                    "package_name=? AND activity_name=?", new String[]{app.packageName, app.activityName});
        }

        // Runs even when app is null, so the listener still receives a memory figure.
        com.alsato.boost.phoneboost.model.ScanResult2 scanResult = phoneBoostManager.getRunningAppsByFilter(runningAppCallback);
        if (scanResult.hasRunningApps())
        {
            return phoneBoostManager.storage.getTotalMemory(scanResult.runningApps, true);
        } else
        {
            // Written as 0L so it boxes to Long; a plain 0 would box to Integer and fail the cast
            // in onFinish.
            return 0L;
        }
    }

    /**
     * Ignores each scanned app; it only tells the scan to stop once this task is cancelled.
     */
    private final AppScanCallback runningAppCallback = new AppScanCallback()
    {
        @Override
        public void onAppScanned(long frequency, boolean finished, RunningApp app)
        {

        }

        @Override
        public boolean shouldCancel()
        {
            return isCancelled();
        }
    };

    public interface Listener
    {
        void onResult(long value);
    }
}
