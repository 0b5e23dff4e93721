package com.alsato.boost.appmanager;

import static com.alsato.boost.prime.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.appmanager.business.AppManagerPaths;
import com.alsato.boost.appmanager.ui.activity.AppManagerActivity;
import com.alsato.boost.appmanager.ui.adapter.AppListAdapter;
import com.alsato.boost.prime.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app manager job: the screen lists the apps the user installed; uninstalling the selected
 * ones asks the system to delete each, and backing them up copies their APK files.
 */
@RunWith(RobolectricTestRunner.class)
public class AppManagerJobTest {
    private Application app;
    private AppManagerActivity activity;
    private AppListAdapter adapter;

    @Before
    public void setUp() throws IOException {
        app = ApplicationProvider.getApplicationContext();
        install("com.example.notes", "Notes");
        install("com.example.maps", "Maps");
        activity = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rs);
        adapter = (AppListAdapter) list.getAdapter();
        waitFor(() -> adapter.getItemCount() == 2);
    }

    @Test
    public void listsInstalledAppsAndUninstallsTheSelectedOne() {
        RecyclerView list = activity.findViewById(R.id.rs);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("Maps", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.xj)).getText().toString());

        list.getChildAt(1).findViewById(R.id.di).performClick();
        activity.findViewById(R.id.db).performClick();
        clickPositive("uninstall_confirm_dialog");

        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals("package:com.example.notes", intent.getDataString());
    }

    @Test
    public void backsUpTheSelectedAppAsApk() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        adapter.notifyItemSelectionChanged(0);
        activity.findViewById(R.id.c2).performClick();
        clickPositive("backup_confirm_dialog");

        File backup = new File(AppManagerPaths.getRootDirPath(), "Maps_1.0.apk");
        // The copy creates the file before it writes; the result dialog opens once the copy is done.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("backup_apk_result_dialog") != null);
        assertTrue(backup.length() > 0);
    }

    private void install(String packageName, String label) throws IOException {
        File apk = new File(app.getCacheDir(), packageName + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(packageName.getBytes());
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void clickPositive(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
