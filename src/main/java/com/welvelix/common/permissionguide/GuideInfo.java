package com.welvelix.common.permissionguide;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * What the guide dialogs show of the app: its name, its icon, the picture of it in the header and
 * the colour the header panel is tinted with. Taken from the installed app.
 */
public class GuideInfo {

    private final Context context;

    public GuideInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getAppName() {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return String.valueOf(applicationInfo.loadLabel(packageManager));
    }

    public Drawable getAppIcon() {
        return context.getApplicationInfo().loadIcon(context.getPackageManager());
    }

    /**
     * The app stands in the header pictures with its icon.
     */
    public Drawable getAppImage() {
        return getAppIcon();
    }

    public int getBackgroundColor() {
        return ContextCompat.getColor(context, R.color.th_guide_background_panel);
    }
}
