/*
 * Static helpers built on Android system services and the package manager. They query device state
 * (network, screen, power, telephony), inspect installed or archived packages, format sizes and
 * dates, and build file URIs and clickable text. Two static caches hold state across calls: the
 * process name, resolved once and reused, and the screen layout class, computed on the first
 * isTablet call. Neither cache is ever reset. Package lookups catch their failures and return
 * false or null instead of throwing.
 */
package com.welvelix.common.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Selection;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.welvelix.common.ThinkLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class AndroidUtils {

    /**
     * Logger shared by the helpers below that log an exception instead of throwing it.
     */
    private static final ThinkLog log = ThinkLog.forTag(ThinkLog.decodeTag("26010B16300E12321B06082C"));
    /**
     * Cached result of getProcessName. Null means not yet resolved, so a lookup that found nothing
     * is tried again on the next call.
     */
    private static String processName;
    /**
     * Cache for isTablet: 0 means not yet computed, 1 means not a tablet, 2 means a tablet.
     */
    private static int screenLayoutType;

    static {
        AndroidUtils.processName = null;
        AndroidUtils.screenLayoutType = 0;
    }

    public static void vibrate(final Context context) {
        final Vibrator vibrator = (Vibrator) context.getSystemService("vibrator");
        if (vibrator != null) {
            // A 50 ms pulse. When no vibrator service exists, the call does nothing.
            vibrator.vibrate(50L);
        }
    }

    public static String formatDate(final long time) {
        final Date date = new Date();
        date.setTime(time);
        // Keeps only month and day in the default locale, so a time on March 5 gives "03/05" and
        // the year and time of day are dropped.
        return new SimpleDateFormat("MM/dd", Locale.getDefault()).format(date);
    }

    public static boolean isNetworkAvailable(final Context context) {
        // Returns true only when an active network exists and reports itself available. A missing
        // service or no active network gives false.
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService("connectivity");
        if (connectivityManager == null) {
            return false;
        }
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
    }

    public static boolean isAppInstalled(final Context context, final String packageName) {
        final PackageManager packageManager = context.getApplicationContext().getPackageManager();
        if (packageManager == null) {
            return false;
        }
        try {
            // Flag 0 requests no extra data, since only existence matters. NameNotFoundException
            // means the package is not installed.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    public static boolean isRtlLayout(final Context context) {
        // Layout direction exists from API 17, and 1 is the RTL value. Older versions always give
        // false.
        return Build.VERSION.SDK_INT >= 17 && context.getResources().getConfiguration().getLayoutDirection() == 1;
    }

    public static int getStatusBarHeight(final Context context) {
        if (context == null) {
            return 0;
        }
        // Looks up the platform's status bar dimension by name, where identifier 0 means not
        // found.
        final int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0) {
            return context.getResources().getDimensionPixelSize(identifier);
        }
        // Falls back to 25dp in pixels, so density 2.0 gives 50 px.
        return (int)(25.0f * context.getResources().getDisplayMetrics().density);
    }

    // 1 = portrait, 2 = landscape, 3 = square
    public static int getScreenOrientation(final Context context) {
        int orientation = 2;
        if (context instanceof Activity) {
            // For an Activity, compares the display's width and height: 1080x1920 gives 1,
            // 1920x1080 gives 2, and equal sides give 3.
            final Display defaultDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
            if (defaultDisplay.getWidth() == defaultDisplay.getHeight()) {
                orientation = 3;
            }
            else if (defaultDisplay.getWidth() < defaultDisplay.getHeight()) {
                return 1;
            }
            return orientation;
        }
        // Other contexts return Configuration.orientation, which uses the same 1/2/3 numbering.
        return context.getResources().getConfiguration().orientation;
    }

    public static String getAndroidId(final Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "android_id");
    }

    // 0x81 = FLAG_SYSTEM | FLAG_UPDATED_SYSTEM_APP
    public static boolean isSystemApp(final Context context, final String packageName) {
        try {
            // Any of the two flag bits counts as system. An unknown package gives false.
            return (context.getApplicationContext().getPackageManager().getApplicationInfo(packageName, 0).flags & 0x81) != 0x0;
        }
        catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    public static Set<String> getLauncherPackageNames(final Context context) {
        // Collects the packages owning a MAIN/HOME activity, i.e. launchers. A package with
        // several such activities appears once.
        final HashSet set = new HashSet();
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        final Iterator<ResolveInfo> iterator = packageManager.queryIntentActivities(intent, 0).iterator();
        while (iterator.hasNext()) {
            set.add(iterator.next().activityInfo.packageName);
        }
        return (Set<String>)set;
    }

    public static String getCountryCode(final Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService("phone");
        String upperCase = null;
        // The network country is read only when the SIM country is non-empty. Otherwise the result
        // comes from the default locale's country, uppercased, which may be empty.
        if (telephonyManager != null && !TextUtils.isEmpty((CharSequence)telephonyManager.getSimCountryIso())) {
            final String networkCountryIso = telephonyManager.getNetworkCountryIso();
            if (!TextUtils.isEmpty((CharSequence)networkCountryIso)) {
                upperCase = networkCountryIso.toUpperCase();
            }
        }
        if (!TextUtils.isEmpty((CharSequence)upperCase)) {
            return upperCase;
        }
        return Locale.getDefault().getCountry().toUpperCase();
    }

    public static String formatFileSize(final long lng) {
        if (lng == 0L) {
            return "0";
        }
        if (lng < 1024L) {
            return lng + " B";
        }
        // The exponent is the floor of log base 1024. For example, 1536 gives exponent 1 ('K') and
        // "1.5 KB", and 5,000,000 gives exponent 2 ('M') and 5,000,000/1,048,576 = "4.8 MB". Zero
        // gives a bare "0", and under 1024 gives raw bytes such as "512 B".
        final int exponent = (int)(Math.log(lng) / Math.log(1024.0));
        final String unit = "" + "KMGTPE".charAt(exponent - 1);
        // The app's override locale decides the decimal separator.
        final Locale locale = LocaleUtils.getLocale();
        final Object[] args = new Object[2];
        final double pow = Math.pow(1024.0, exponent);
        final double size = (double) lng;
        Double.isNaN(size);
        args[0] = size / pow;
        args[1] = unit;
        return String.format(locale, "%.1f %sB", args);
    }

    @TargetApi(13)
    public static Point getScreenSize(final Context context) {
        final Display defaultDisplay = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
        final Point point = new Point();
        defaultDisplay.getSize(point);
        return point;
    }

    public static void setStatusBarColor(final Window window, final int statusBarColor) {
        boolean supported;
        if (Build.VERSION.SDK_INT >= 21) {
            supported = true;
        }
        else {
            supported = false;
        }
        // Below API 21 the call does nothing.
        if (supported) {
            window.setStatusBarColor(statusBarColor);
        }
    }

    public static String getSystemProperty(final String key) {
        try {
            // Calls the hidden SystemProperties.get(String) through reflection. Any failure is
            // logged and gives null.
            return (String)Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
        }
        catch (Exception ex) {
            AndroidUtils.log.error(ex);
        }
        return null;
    }

    public static String getProcessName(final Context context) {
        if (AndroidUtils.processName != null) {
            return AndroidUtils.processName;
        }
        String string = null;
        BufferedReader bufferedReader = null;
        try {
            // ISO-8859-1 maps each byte to exactly one char. Reading stops at the first NUL or at
            // end of stream, since read() then returns 0 or -1.
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + android.os.Process.myPid() + "/cmdline"), "iso-8859-1"));
            final StringBuilder sb = new StringBuilder();
            int read;
            // cmdline is NUL-terminated
            while ((read = bufferedReader.read()) > 0) {
                sb.append((char)read);
            }
            string = sb.toString();
        }
        catch (IOException ex) {
            AndroidUtils.log.error(ex);
        }
        finally {
            IoUtils.closeQuietly(bufferedReader);
        }
        // Fallback: scans the running app processes for the entry whose pid matches this process.
        if (TextUtils.isEmpty((CharSequence)string)) {
            AndroidUtils.log.error("Fail to get process name by /proc/{pid}/cmdline, fallback to list all process mode!");
            final int myPid = android.os.Process.myPid();
            final ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
            if (activityManager != null) {
                final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
                if (runningAppProcesses != null) {
                    final Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningAppProcesses.iterator();
                    while (iterator.hasNext()) {
                        final ActivityManager.RunningAppProcessInfo runningAppProcessInfo = iterator.next();
                        if (runningAppProcessInfo.pid == myPid) {
                            string = runningAppProcessInfo.processName;
                            break;
                        }
                    }
                }
            }
        }
        // Caches the result, even null.
        final String s = AndroidUtils.processName = string;
        return s;
    }

    public static boolean isScreenOn(final Context context) {
        final PowerManager powerManager = (PowerManager) context.getSystemService("power");
        if (powerManager == null) {
            // Without a PowerManager the screen is assumed on.
            AndroidUtils.log.warn("PowerManager is null, return true as default");
            return true;
        }
        // isInteractive replaces isScreenOn from API 20.
        if (Build.VERSION.SDK_INT < 20) {
            return powerManager.isScreenOn();
        }
        return powerManager.isInteractive();
    }

    public static AppInfo getApkInfo(final PackageManager packageManager, final File file) {
        final String absolutePath = file.getAbsolutePath();
        final PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo(absolutePath, 0);
        // Null when the file is not a parseable package.
        if (packageArchiveInfo == null) {
            return null;
        }
        // Pointing both source paths at the archive lets loadLabel read the label from the APK's
        // own resources.
        packageArchiveInfo.applicationInfo.sourceDir = absolutePath;
        packageArchiveInfo.applicationInfo.publicSourceDir = absolutePath;
        final AppInfo appInfo = new AppInfo();
        appInfo.label = packageArchiveInfo.applicationInfo.loadLabel(packageManager).toString();
        appInfo.versionName = packageArchiveInfo.versionName;
        appInfo.packageName = packageArchiveInfo.packageName;
        appInfo.versionCode = packageArchiveInfo.versionCode;
        return appInfo;
    }

    // Makes the part of the text enclosed in [ ] clickable; the brackets are removed
    public static void setClickableText(final TextView textView, final String text, final int color, final View.OnClickListener onClickListener) {
        final int index = text.indexOf("[");
        final int end = text.indexOf("]") - 1;
        if (index < 0 || end <= index) {
            textView.setText((CharSequence)text);
            return;
        }
        final String plainText = text.replace("[", "").replace("]", "");
        final SpannableString spannableString = new SpannableString((CharSequence)plainText);
        final ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public final void onClick(final View view) {
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
                // Moves the selection to 0 so the tapped span is not left selected.
                Selection.setSelection(spannableString, 0);
            }

            @Override
            public final void updateDrawState(final TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setColor(color);
            }
        };
        // 18 is SPAN_INCLUSIVE_INCLUSIVE.
        spannableString.setSpan(clickableSpan, index, end, 18);
        // LinkMovementMethod routes taps to the ClickableSpan. Highlight color 0 hides the tap
        // background.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText((CharSequence) spannableString);
        textView.setHighlightColor(0);
    }

    public static VersionInfo getVersionInfo(final Context context, final String packageName) {
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            final VersionInfo versionInfo = new VersionInfo();
            versionInfo.versionCode = packageInfo.versionCode;
            versionInfo.versionName = packageInfo.versionName;
            return versionInfo;
        }
        catch (PackageManager.NameNotFoundException ex) {
            AndroidUtils.log.error(ex);
            // Null when the package is not installed.
            return null;
        }
    }

    public static Bitmap drawableToBitmap(final Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // Returns the drawable's own backing bitmap.
            return ((BitmapDrawable)drawable).getBitmap();
        }
        // Clamped to at least 1, because some drawables report -1 and createBitmap rejects 0.
        final int intrinsicWidth = Math.max(drawable.getIntrinsicWidth(), 1);
        final int intrinsicHeight = Math.max(drawable.getIntrinsicHeight(), 1);
        final Bitmap.Config config;
        // Opacity -1 is OPAQUE, which needs no alpha and uses RGB_565. Any other opacity gets
        // ARGB_8888.
        if (drawable.getOpacity() != -1) {
            config = Bitmap.Config.ARGB_8888;
        }
        else {
            config = Bitmap.Config.RGB_565;
        }
        final Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, config);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        drawable.draw(canvas);
        return bitmap;
    }

    public static String getAppName(final Context context, final String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        try {
            // Any failure is logged as a warning and gives null. getAppIcon does the same.
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
        }
        catch (Exception ex) {
            AndroidUtils.log.warn(ex);
            return null;
        }
    }

    public static Drawable getAppIcon(final Context context, final String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getPackageInfo(packageName, 0).applicationInfo.loadIcon(packageManager);
        }
        catch (Exception ex) {
            AndroidUtils.log.warn(ex);
            return null;
        }
    }

    public static Uri getUriForFile(final Context context, final File file) {
        boolean useFileProvider = false;
        if (Build.VERSION.SDK_INT >= 24) {
            useFileProvider = true;
        }
        return buildFileUri(context, file, useFileProvider);
    }

    private static Uri buildFileUri(final Context context, final File file, final boolean useFileProvider) {
        if (file == null) {
            return null;
        }
        if (!useFileProvider || Build.VERSION.SDK_INT < 24) {
            return Uri.fromFile(file);
        }
        // The authority is the package name plus ".core.fileProvider" and must match a provider
        // declared in the manifest. A null file gives null.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".core.fileProvider", file);
    }

    // Large or xlarge screen layout counts as tablet; result is cached
    public static boolean isTablet(final Context context) {
        if (AndroidUtils.screenLayoutType == 0) {
            // The low 4 bits are the screen size class, where 3 is large and 4 is xlarge. The
            // result is computed once and kept.
            final int screenSize = context.getResources().getConfiguration().screenLayout & 0xF;
            if (screenSize != 3 && screenSize != 4) {
                AndroidUtils.screenLayoutType = 1;
            }
            else {
                AndroidUtils.screenLayoutType = 2;
            }
        }
        return AndroidUtils.screenLayoutType == 2;
    }

    /**
     * Version data returned by getVersionInfo.
     */
    public static final class VersionInfo
    {
        public int versionCode;
        public String versionName;
    }

    /**
     * Package data that getApkInfo reads from an APK file.
     */
    public static final class AppInfo
    {
        public String label;
        public String versionName;
        public String packageName;
        public int versionCode;
    }
}
