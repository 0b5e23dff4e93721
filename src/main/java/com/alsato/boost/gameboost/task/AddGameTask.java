/*
 * Adds one game to the boost list through GameAppManager and notifies the listener only when that
 * add reports success.
 */
package com.alsato.boost.gameboost.task;

import android.content.Context;

import com.alsato.boost.gameboost.business.GameAppManager;
import com.alsato.boost.gameboost.model.GameApp;
import com.welvelix.common.task.BaseAsyncTask;

public final class AddGameTask extends BaseAsyncTask
{
    /**
     * Assigned by the caller after construction; while it is null, the result is dropped.
     */
    public Listener listener;
    private GameAppManager gameAppManager;
    private GameApp app;

    public AddGameTask(Context context, GameApp app)
    {
        gameAppManager = GameAppManager.getInstance(context);
        this.app = app;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onFinish(Object result)
    {
        // Expects the Boolean from runTask; a failed add produces no callback at all.
        boolean success = (boolean) result;

        if (success && listener != null)
        {
            listener.onGameAdded(app);
        }
    }

    @Override
    public Object runTask(Object[] params)
    {
        // A null game returns false without touching the database.
        if (this.app != null)
        {
            return gameAppManager.addBoostGame(this.app);
        }
        return false;
    }

    public interface Listener
    {
        void onGameAdded(GameApp app);
    }
}
