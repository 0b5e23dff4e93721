/*
 * Background task that, in the path the constructor sets up, deletes one app's row from the
 * antivirus_ignore_app table by package name. On finish it tells the listener the app was
 * unignored, but only when a row was actually removed.
 */
package com.alsato.boost.antivirus.ignore;

import android.content.Context;

import com.alsato.boost.antivirus.model.IgnoredApp;
import com.alsato.boost.antivirus.protection.IgnoredAppManager;
import com.welvelix.common.task.BaseAsyncTask;

public final class IgnoreAppTask extends BaseAsyncTask {

    private IgnoredAppManager mManager;
    private boolean mAdding;
    private IgnoredApp mApp;
    public IgnoreCallback listener;

    public IgnoreAppTask(Context context, IgnoredApp app) {
        mManager = IgnoredAppManager.getInstance(context);
        mAdding = false;
        mApp = app;
    }

    @Override
    public final Object runTask(Object[] params) {
        // mAdding is always false from the constructor, so the else branch runs. delete returns
        // the count of removed rows, so a package that was not ignored gives 0 and yields false.
        if (mAdding) {
            return mManager.addIgnoredApp(mApp);
        } else {
            return mManager.dbHelper.database.getReadableDatabase()
                    .delete("antivirus_ignore_app", "package_name=?", new String[]{mApp.mPackageName}) > 0;
        }
    }

    @Override
    public final void onFinish(Object res) {
        Boolean changed = (Boolean) res;
        if (listener != null && changed) {
            listener.onAppUnignored(mApp);
        }
    }

    public interface IgnoreCallback {
        void onAppUnignored(IgnoredApp app);
    }
}
