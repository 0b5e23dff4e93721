/*
 * Saves the first lock pattern together with the apps the user chose, then turns app lock on.
 * start() passes the selected app set through TransientDataStore under a fixed key and not through
 * the intent, and onCreate pops it. When the parent reports a confirmed pattern,
 * SaveLockPatternTask stores the pattern, adds the package names and marks the lock as set up in
 * the background. Its onFinish calls the listener, which enables the lock, starts the monitor
 * service, opens AppLockMainActivity and finishes. onDestroy detaches the listener and cancels the
 * task, so a task that finishes late does nothing to a destroyed activity.
 */
package com.alsato.boost.applock.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.business.PasswordHasher;
import com.alsato.boost.applock.config.LockConfig;
import com.alsato.boost.applock.c.PackageItem;
import com.welvelix.common.TaskRunner;
import com.welvelix.common.task.BaseAsyncTask;
import com.welvelix.common.util.TransientDataStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class InitLockPatternActivity extends ChooseLockPatternActivity {

    /**
     * Kept so that onDestroy can detach and cancel a save that is still running.
     */
    private InitLockPatternActivity.SaveLockPatternTask mSaveTask;
    /**
     * Null when nothing was stored under the key; the task then adds no packages.
     */
    private Set<PackageItem> mSelectedApps;
    /**
     * Runs only through SaveLockPatternTask.onFinish, after the pattern, packages and inited flag
     * are all stored.
     */
    private final InitLockPatternActivity.SaveLockPatternTask.SaveListener mSaveListener =
            new InitLockPatternActivity.SaveLockPatternTask.SaveListener() {
                @Override
                public void onSaved() {
                    // Enable app lock
                    AppLockManager.getInstance(InitLockPatternActivity.this).setLockEnabled(true);
                    AppLockManager.getInstance(InitLockPatternActivity.this).startMonitorService();

                    // Open app lock main page
                    Intent intent = new Intent(InitLockPatternActivity.this, AppLockMainActivity.class);
                    startActivity(intent);

                    // Finishing takes the pattern setup screen off the back stack once the main
                    // page is open.
                    finish();
                }
            };

    public static void start(Activity activity, Set<PackageItem> selectedApps) {
        Intent intent = new Intent(activity, InitLockPatternActivity.class);
        // Stored before startActivity so it is already in place when onCreate pops it.
        TransientDataStore.getInstance().put(TRANSIENT_KEY_SELECTED_APPS, selectedApps);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSelectedApps = (Set<PackageItem>) TransientDataStore.getInstance().pop(TRANSIENT_KEY_SELECTED_APPS);
    }

    @Override
    public void onDestroy() {
        if (mSaveTask != null) {
            // The listener is cleared before cancel so that onFinish, if it still runs, finds it
            // null and does not start other screens.
            mSaveTask.mListener = null;
            mSaveTask.cancel(true);
            mSaveTask = null;
        }

        super.onDestroy();
    }

    @Override
    protected final void onPatternConfirmed(String patternString) {
        // Each confirmation creates a new task and replaces the held reference.
        mSaveTask = new InitLockPatternActivity.SaveLockPatternTask(this, patternString, mSelectedApps);
        mSaveTask.mListener = mSaveListener;
        TaskRunner.execute(mSaveTask, new Void[0]);
    }

    private static final String TRANSIENT_KEY_SELECTED_APPS = "init_applock_pattern://selected_apps";

    /**
     * A static nested class holds no hidden reference to the activity; it keeps only the
     * application context and the listener, which onDestroy nulls.
     */
    static final class SaveLockPatternTask extends BaseAsyncTask<Void, Void, Void> {
        InitLockPatternActivity.SaveLockPatternTask.SaveListener mListener;
        @SuppressLint("StaticFieldLeak")
        private Context mAppContext;
        private String mPatternString;
        private Set<PackageItem> mSelectedApps;

        SaveLockPatternTask(Context context, String patternString, Set<PackageItem> selectedApps) {
            // The application context outlives the activity, so the background work does not keep
            // the activity alive.
            mAppContext = context.getApplicationContext();
            mPatternString = patternString;
            mSelectedApps = selectedApps;
        }

        @Override
        protected final void onFinish(Void aVoid) {
            if (mListener != null) {
                mListener.onSaved();
            }
        }

        @Override
        protected final Void runTask(Void... voids) {
            // The inited flag is written last, so setup only counts as done after the pattern and
            // packages have been stored.
            PasswordHasher.savePassword(mAppContext, mPatternString);

            if (mSelectedApps != null) {
                // Only package names are passed on. Example: two selected items give a list of
                // their two packageName values.
                List<String> packageList = new ArrayList<>(mSelectedApps.size());
                for (PackageItem item : mSelectedApps) {
                    packageList.add(item.packageName);
                }
                AppLockManager.getInstance(mAppContext).addPackages(packageList);
            }
            LockConfig.setInited(mAppContext, true);
            return null;
        }

        @Override
        protected final void onStart() {
        }

        public interface SaveListener {
            void onSaved();
        }
    }

}
