package com.alsato.boost.prime;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import com.cloudscan.sdk.data.PrefsUtil;
import com.alsato.boost.common.avengine.cloud.CloudScanClient;

/**
 * The start command (README): boots the application named in the manifest (MainApplication) under Robolectric, launches an
 * activity (the manifest's launcher, or -Dactivity=class name, with -Dextras=key=value,...), prints the texts
 * its screen shows (-Dcloudscan.host=URL points the antivirus servers at a local one) (and those of the dialogs it shows) and writes a screenshot PNG. Not a test: surefire runs it only when named with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = com.alsato.boost.application.MainApplication.class)
public class Start {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "");
        Intent intent = new Intent();
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) throw new IllegalStateException("no launcher activity in the manifest; name one with -Dactivity=");
            name = found.get(0).activityInfo.name;
            intent = main;
        }
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        String cloudScanHost = System.getProperty("cloudscan.host", "");
        if (!cloudScanHost.isEmpty()) {
            // The start's engine init stores its region's host in host_url first; the local server replaces it.
            for (int i = 0; i < 500 && PrefsUtil.getString(RuntimeEnvironment.getApplication(), "host_url", null) == null; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            PrefsUtil.putString(RuntimeEnvironment.getApplication(), "host_url", cloudScanHost);
            CloudScanClient.setApiBaseUrl(cloudScanHost);
        }
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        intent.setClass(RuntimeEnvironment.getApplication(), cls);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("== " + name + (activity.isFinishing() ? " (finishing)" : ""));
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        int width = decor.getWidth() > 0 ? decor.getWidth() : 480, height = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            View dialogView = dialog.getWindow().getDecorView();
            System.out.println("== dialog");
            printTexts(dialogView);
            canvas.save();
            canvas.translate((width - dialogView.getWidth()) / 2f, (height - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
        }
        File png = new File(System.getProperty("screenshotDir", "target"), "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
