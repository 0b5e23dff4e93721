/*
 * Performs a bulk import: lists launcher activities, keeps those GameAppManager classifies as
 * games outside this app's own package, and adds each one to the boost list. The listener learns
 * only whether any game was found.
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
import java.util.List;

/**
 * 用于首次扫描游戏，对所有游戏进行扫描并加入GameBoost列表；
 */
public final class InitGamesTask extends BaseAsyncTask
{
    public Listener listener;
    private GameAppManager gameAppManager;

    public InitGamesTask(Context context)
    {
        this.gameAppManager = GameAppManager.getInstance(context);
    }

    @Override
    public void onFinish(Object result)
    {
        boolean inited = (boolean) result;
        if (listener != null)
        {
            listener.onGamesInitialized(inited);
        }
    }

    @Override
    public Object runTask(Object[] params)
    {
        List<GameApp> gameApps = new ArrayList<>();
        Intent intent = new Intent("android.intent.action.MAIN", null);
        intent.addCategory("android.intent.category.LAUNCHER");
        List<ResolveInfo> resolveInfos = GameAppManager.queryLauncherActivities(gameAppManager.packageManager, intent);
        // A null query result leaves the list empty, so the task returns false.
        if (resolveInfos != null)
        {
            gameApps = new ArrayList<>();
            for (ResolveInfo info : resolveInfos)
            {
                ActivityInfo activityInfo = info.activityInfo;
                // The own package is skipped before the game check; each launcher activity of a
                // game package becomes a separate entry.
                if (!gameAppManager.isSelfPackage(activityInfo.packageName)
                        && gameAppManager.isGame(activityInfo.packageName))
                {
                    GameApp app = new GameApp(activityInfo.packageName, activityInfo.name);
                    // Setting the label here means getLabel never computes a sort key for these
                    // objects.
                    app.label = activityInfo.loadLabel(gameAppManager.packageManager).toString();
                    gameApps.add(app);
                }
            }
            GameAppManager.LOG.debug("getInitGames size: " + gameApps.size());
        }
        for (GameApp app: gameApps)
        {
            // The add result is ignored, so a failed insert does not change the returned value.
            gameAppManager.addBoostGame(app);
        }
        // True means at least one game was found, not that every add succeeded; for example, three
        // games found with one failed insert still returns true.
        return gameApps.size() > 0 ? true : false;
    }

    public interface Listener
    {
        void onGamesInitialized(boolean inited);
    }
}
