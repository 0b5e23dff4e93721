/*
 * Loads the saved boost games through GameAppManager and passes them to the listener, announcing
 * the start with the task id first.
 */
package com.alsato.boost.gameboost.task;

import android.content.Context;

import com.alsato.boost.gameboost.business.GameAppManager;
import com.alsato.boost.gameboost.model.GameApp;
import com.welvelix.common.task.BaseAsyncTask;

import java.util.List;

/**
 * 用于加载本地数据库中的游戏列表；
 */
public final class LoadGamesTask extends BaseAsyncTask
{
    public Listener listener;
    private GameAppManager gameAppManager;

    public LoadGamesTask(Context context)
    {
        this.gameAppManager = GameAppManager.getInstance(context);
    }

    @Override
    public void onStart()
    {
        if (listener != null)
        {
            // Fires before loading, so the listener must be attached before the task starts to
            // receive it.
            listener.onLoadStart(taskId);
        }
    }

    @Override
    public void onFinish(Object result)
    {
        Result res = (Result) result;

        if (listener != null)
        {
            listener.onGamesLoaded(res.apps);
        }
    }

    @Override
    public Object runTask(Object[] params)
    {
        Result res = new Result();

        //加载游戏列表
        List<GameApp> apps = gameAppManager.getBoostGames();
        // The list from getBoostGames is passed on as is; this task neither sorts nor filters it.
        res.apps = apps;

        return res;
    }

    final class Result
    {
        List<GameApp> apps;
    }

    public interface Listener
    {
        void onLoadStart(String taskId);

        void onGamesLoaded(List<GameApp> apps);
    }
}
