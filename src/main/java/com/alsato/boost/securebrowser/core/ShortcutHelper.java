/*
 * Asks the launcher to add a home-screen shortcut that opens WebBrowserActivity. It also picks the
 * browser colour and icon from the dark mode flag in SecureBrowserPrefs, and builds the favicon
 * folder paths under external storage.
 */
package com.alsato.boost.securebrowser.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.alsato.boost.prime.R;
import com.alsato.boost.securebrowser.ui.activity.WebBrowserActivity;
import com.alsato.boost.shortcutboost.receiver.ShortcutReceiver;

import java.io.File;

public final class ShortcutHelper {
    /**
     * Gives the path of the favicons folder inside safe_browser at the root of external storage;
     * the path is only built, and no folder is created.
     */
    static String getFaviconsDir() {
        StringBuilder builder = new StringBuilder();
        builder.append(Environment.getExternalStorageDirectory());
        builder.append(File.separator);
        builder.append("safe_browser");
        builder.append(File.separator);
        builder.append("favicons");
        return builder.toString();
    }

    /**
     * Same layout as getFaviconsDir but ending in favicons_temp, a sibling folder under the same
     * safe_browser parent.
     */
    static String getFaviconsTempDir() {
        StringBuilder builder = new StringBuilder();
        builder.append(Environment.getExternalStorageDirectory());
        builder.append(File.separator);
        builder.append("safe_browser");
        builder.append(File.separator);
        builder.append("favicons_temp");
        return builder.toString();
    }

    public static void createShortcut(Context context) {
        // API 26 and later use the pin-shortcut request; older versions send the legacy
        // INSTALL_SHORTCUT broadcast instead.
        if (Build.VERSION.SDK_INT >= 26) {
            // If the launcher cannot pin shortcuts, the method does nothing and the caller gets no
            // signal.
            if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
                Intent intent = new Intent(context, WebBrowserActivity.class);
                intent.setAction("android.intent.action.VIEW");
                ShortcutInfoCompat shortcutInfo = (new ShortcutInfoCompat.Builder(context, "browser")).setIcon(IconCompat.createWithResource(context, R.drawable.qg)).setShortLabel(context.getString(R.string.a4i)).setIntent(intent).build();
                // The pending intent is how the system notifies ShortcutReceiver once the shortcut
                // is pinned; FLAG_UPDATE_CURRENT reuses any pending intent with request code 0,
                // and FLAG_IMMUTABLE keeps its contents fixed.
                Intent intent2 = new Intent(context, ShortcutReceiver.class);
                PendingIntent callbackIntent = PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                ShortcutManagerCompat.requestPinShortcut(context, shortcutInfo, callbackIntent.getIntentSender());
            }
        } else {
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // With duplicate set to true, the launcher may add another shortcut even if one with
            // the same name already exists.
            shortcut.putExtra("duplicate", true);
            shortcut.putExtra("android.intent.extra.shortcut.NAME", context.getString(R.string.a4i));
            android.content.Intent.ShortcutIconResource iconResource = android.content.Intent.ShortcutIconResource.fromContext(context.getApplicationContext(), R.drawable.qg);
            shortcut.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", iconResource);
            Intent intent2 = new Intent(context, WebBrowserActivity.class);
            shortcut.putExtra("android.intent.extra.shortcut.INTENT", intent2);
            context.sendBroadcast(shortcut);
        }
    }

    /**
     * Returns a resolved colour value, not a resource id, whereas getBrowserIcon returns a
     * drawable id.
     */
    public static int getBrowserColor(Context context) {
        if (SecureBrowserPrefs.isDarkModeEnabled(context)) {
            return context.getResources().getColor(R.color.al);
        } else {
            return context.getResources().getColor(R.color.ak);
        }
    }

    public static int getBrowserIcon(Context context) {
        if (SecureBrowserPrefs.isDarkModeEnabled(context)) {
            return R.drawable.bp;
        }
        return R.drawable.bq;
    }
}
