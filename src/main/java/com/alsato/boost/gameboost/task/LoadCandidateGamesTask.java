/*
 * Builds the list of launcher activities the user could still add: everything launchable outside
 * this app's own package, minus entries already in the boost list, sorted. The listener is first
 * told of the start with the task id, then receives the sorted list.
 */
package com.alsato.boost.gameboost.task;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.alsato.boost.gameboost.business.GameAppManager;
import com.alsato.boost.gameboost.model.GameApp;
import com.welvelix.common.task.BaseAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用于加载系统中符合条件的候选游戏列表，即和本地数据库中不重叠的game apps
 * 且要根据app的字母进行升序排序
 */
public final class LoadCandidateGamesTask extends BaseAsyncTask
{
    public Listener listener;
    private GameAppManager gameAppManager;

    public LoadCandidateGamesTask(Context context)
    {
        this.gameAppManager = GameAppManager.getInstance(context);
    }

    @Override
    public void onStart()
    {
        if (listener != null)
        {
            // Reports the start with this task's id before any result arrives.
            listener.onLoadStart(taskId);
        }
    }

    @Override
    public void onFinish(Object result)
    {
        Result res = (Result) result;

        if (listener != null)
        {
            listener.onCandidatesLoaded(res.apps);
        }
    }

    @Override
    public Object runTask(Object[] params)
    {
        List<GameApp> gameApps = new ArrayList<>();
        Intent intent = new Intent("android.intent.action.MAIN", null);
        intent.addCategory("android.intent.category.LAUNCHER");
        List<ResolveInfo> resolveInfos = GameAppManager.queryLauncherActivities(gameAppManager.packageManager, intent);
        if (resolveInfos != null)
        {
            gameApps = new ArrayList<>();
            for (ResolveInfo info : resolveInfos)
            {
                ActivityInfo activityInfo = info.activityInfo;
                // There is no isGame check here, unlike InitGamesTask, so non-game apps are
                // candidates too.
                if (!gameAppManager.isSelfPackage(activityInfo.packageName))
                {
                    gameApps.add(new GameApp(activityInfo.packageName, activityInfo.name));
                }
            }
            //去除数据库中已经存在的
            List<GameApp> boostGames = gameAppManager.getBoostGames();

            // removeAll uses GameApp.equals, so an entry is dropped when both its package and its
            // activity match a stored game.
            gameApps.removeAll(boostGames);
        }

        //升序排序
        Collections.sort(gameApps);

        // These objects carry neither label nor sort key, so the sort above orders them by package
        // name; for example, com.a.puzzle comes before com.b.chess.
        Result result = new Result();
        result.apps = gameApps;

        return result;
    }

    /**
     * Wraps the list so runTask can return it as a single Object for onFinish to unpack.
     */
    final class Result
    {
        List<GameApp> apps;
    }

    public interface Listener
    {
        void onLoadStart(String taskId);

        void onCandidatesLoaded(List<GameApp> apps);
    }
}
