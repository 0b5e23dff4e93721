package com.alsato.boost.gameboost;

import static com.alsato.boost.prime.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.gameboost.db.GameBoostDatabase;
import com.alsato.boost.gameboost.ui.activity.AddGameActivity;
import com.alsato.boost.gameboost.ui.activity.GameBoostMainActivity;
import com.alsato.boost.gameboost.ui.activity.RemoveGameActivity;
import com.alsato.boost.gameboost.ui.adapter.CollapsibleGameAdapter;
import com.alsato.boost.prime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * The game boost list: a game added on the add screen is stored in gameboost.db and listed on the
 * main screen, and the remove screen deletes it from the table.
 */
@RunWith(RobolectricTestRunner.class)
public class GameBoostJobTest {

    private static final String GAME = "com.example.spacegame";
    private static final String GAME_ACTIVITY = GAME + ".MainActivity";

    @Test
    public void addedGameIsStoredListedAndRemoved() {
        Context context = ApplicationProvider.getApplicationContext();
        installGame(context.getPackageManager());

        AddGameActivity addActivity = Robolectric.buildActivity(AddGameActivity.class).setup().get();
        RecyclerView candidates = addActivity.findViewById(R.id.rr);
        waitFor(() -> candidates.getAdapter().getItemCount() == 1 && candidates.getChildCount() == 1);
        assertEquals("Space Game", ((TextView) candidates.getChildAt(0).findViewById(R.id.zq)).getText().toString());
        candidates.getChildAt(0).findViewById(R.id.bz).performClick();
        waitFor(() -> candidates.getAdapter().getItemCount() == 0);
        assertEquals(1, rowCount(context));

        GameBoostMainActivity mainActivity = Robolectric.buildActivity(GameBoostMainActivity.class).setup().get();
        RecyclerView games = mainActivity.findViewById(R.id.rz);
        waitFor(() -> ((CollapsibleGameAdapter) games.getAdapter()).getAppCount() == 1);

        RemoveGameActivity activity = Robolectric.buildActivity(RemoveGameActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rr);
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        Button removeButton = activity.findViewById(R.id.cy);
        list.getChildAt(0).performClick();
        assertTrue(removeButton.isEnabled());
        removeButton.performClick();
        waitFor(activity::isFinishing);
        assertEquals(0, rowCount(context));
    }

    private static void installGame(PackageManager pm) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = GAME;
        appInfo.flags = ApplicationInfo.FLAG_IS_GAME;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = GAME;
        packageInfo.applicationInfo = appInfo;
        shadowOf(pm).installPackage(packageInfo);
        ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.packageName = GAME;
        activityInfo.name = GAME_ACTIVITY;
        activityInfo.nonLocalizedLabel = "Space Game";
        activityInfo.applicationInfo = appInfo;
        shadowOf(pm).addOrUpdateActivity(activityInfo);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = activityInfo;
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addResolveInfoForIntent(intent, launcher);
    }

    private static long rowCount(Context context) {
        return DatabaseUtils.queryNumEntries(GameBoostDatabase.getInstance(context).getReadableDatabase(), "game_boost_app");
    }
}
