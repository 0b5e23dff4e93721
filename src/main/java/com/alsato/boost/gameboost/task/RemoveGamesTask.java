/*
 * Deletes the chosen games from game_boost_app one at a time, matching each by package and
 * activity, and notifies the listener when the task reports success.
 */
package com.alsato.boost.gameboost.task;

import android.content.Context;

import com.alsato.boost.common.appnamedb.BaseDatabaseHelper;
import com.alsato.boost.gameboost.business.GameAppManager;
import com.alsato.boost.gameboost.model.GameApp;
import com.welvelix.common.task.BaseAsyncTask;

import java.util.List;

/**
 * 用于将选定的游戏列表从本地数据库中删除；
 */
public final class RemoveGamesTask extends BaseAsyncTask
{
    public Listener listener;
    private GameAppManager gameAppManager;
    private List<GameApp> apps;

    public RemoveGamesTask(Context context, List<GameApp> honorApps)
    {
        this.gameAppManager = GameAppManager.getInstance(context);
        this.apps = honorApps;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onFinish(Object result)
    {
        boolean success = (boolean) result;

        if (success && listener != null)
        {
            listener.onGamesRemoved();
        }
    }

    @Override
    public Object runTask(Object[] params)
    {
        // A null or empty selection returns false, so the listener is never called for it.
        if (this.apps == null || this.apps.isEmpty())
        {
            return false;
        }

        //从数据库中删掉
        for (GameApp honorApp: this.apps)
        {
            // Each delete matches package and activity together, so other activities of the same
            // package stay in the list.
            BaseDatabaseHelper gameAppDao = gameAppManager.dbHelper;
            String packageName = honorApp.packageName;
            String activityName = honorApp.activityName;
            gameAppDao.database.getReadableDatabase().delete("game_boost_app",
                    "package_name=? AND activity_name=?", new String[]{packageName, activityName});
        }

        // Returns true once every delete has run, even if some of them matched no rows.
        return true;
    }

    public interface Listener
    {
        void onGamesRemoved();
    }
}
