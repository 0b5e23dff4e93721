/*
 * Builds the RemoteViews for the toolbar notification. It has four parts: a background picked from
 * the stored style, a circular score gauge drawn into a bitmap, a score text tinted with the theme
 * color for that score, and clickable areas that open MainActivity on various feature pages.
 * buildRemoteViews calls createProgressBitmap and getLevelColor for the score. The singleton
 * reuses one off-screen CircleProgressView across calls and keeps the last built RemoteViews in a
 * public field.
 */
package com.alsato.boost.toolbar.a;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.alsato.boost.common.ThemeColorManager;
import com.alsato.boost.common.ui.view.CircleProgressView;
import com.alsato.boost.main.ui.activity.MainActivity;
import com.alsato.boost.prime.R;
import com.alsato.boost.toolbar.ToolbarPrefs;
import com.welvelix.common.util.DensityUtils;

public class ToolbarNotification {

    @SuppressLint("StaticFieldLeak")
    private static ToolbarNotification instance;
    /**
     * Created on the first createProgressBitmap call and reused after that, so measuring and
     * styling happen only once.
     */
    private CircleProgressView circleView;
    public Context appContext;
    /**
     * Replaced by a fresh RemoteViews on every buildRemoteViews call.
     */
    public RemoteViews remoteViews;
    private int accentColor;
    private int subColor;


    private ToolbarNotification(Context context) {
        this.appContext = context.getApplicationContext();
        this.accentColor = ContextCompat.getColor(context, R.color.k7);
        this.subColor = ContextCompat.getColor(context, R.color.k6);
    }

    /**
     * Only the first caller's context is used; later calls return the existing instance.
     */
    public static ToolbarNotification getInstance(Context context) {
        if (instance == null) {
            synchronized (ToolbarNotification.class) {
                if (instance == null) {
                    instance = new ToolbarNotification(context);
                }
            }
        }
        return instance;
    }

    /**
     * Each call builds the whole layout from scratch. The same score drives the gauge bitmap, the
     * formatted score text and the tint of both.
     */
    public final RemoteViews buildRemoteViews(int score) {
        this.remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.hq);

        int style = ToolbarPrefs.getStyle(appContext);

        //Default color
        int bgColor = 0;

        //Light or dark mode.
        switch (style) {
            // Style 1 keeps 0, which as an ARGB color is fully transparent. Style 2 gives white,
            // style 3 black, and any unlisted style stays at 0.
            case 1:
                bgColor = 0;
                break;
            case 2:
                bgColor = Color.WHITE;
                break;
            case 3:
                bgColor = Color.BLACK;
                break;
        }

        // RemoteViews applies this by calling setBackgroundColor(int) on the view a46 when the
        // notification is inflated.
        remoteViews.setInt(R.id.a46, "setBackgroundColor", bgColor);
        remoteViews.setImageViewBitmap(R.id.l5, createProgressBitmap(score));
        // The score is passed as the format argument of string a2i, and the text takes the same
        // level color as the gauge ring.
        remoteViews.setTextViewText(R.id.a10, appContext.getString(R.string.a2i, score));
        remoteViews.setTextColor(R.id.a10, getLevelColor(score));
        remoteViews.setImageViewResource(R.id.jv, R.drawable.qb);
        remoteViews.setTextViewText(R.id.za, appContext.getString(R.string.d4));
        remoteViews.setTextViewText(R.id.xw, appContext.getString(R.string.bd));

        // The button row gets one fixed color for every style except 3, and a different fixed
        // color for the black style 3.
        int btnLayoutColor = -1644826;
        if (style == 3) {
            btnLayoutColor = -13421773;
        }
        remoteViews.setInt(R.id.a3g, "setBackgroundColor", btnLayoutColor);
        // This intent has no action and no extras, so it opens MainActivity plainly.
        Intent intent = new Intent(appContext, MainActivity.class);

        //Junk Cleaning
        Intent junkCleanIntent = new Intent(appContext, MainActivity.class);
        // The feature intents differ only in their action; each one also carries the extra source
        // = "Toolbar".
        junkCleanIntent.setAction("action_jump_feature_page_junk_clean");
        junkCleanIntent.putExtra("source", "Toolbar");

        //Phone Booster
        Intent phoneBoosterIntent = new Intent(appContext, MainActivity.class);
        phoneBoosterIntent.setAction("action_jump_feature_page_phone_booster");
        phoneBoosterIntent.putExtra("source", "Toolbar");

        //CPU Cooler
        Intent cpuCoolerIntent = new Intent(appContext, MainActivity.class);
        cpuCoolerIntent.setAction("action_jump_feature_page_cpu_cooler");
        cpuCoolerIntent.putExtra("source", "Toolbar");

        //Anti-Virus
        Intent antiVirusIntent = new Intent(appContext, MainActivity.class);
        antiVirusIntent.setAction("action_jump_feature_page_antivirus");
        antiVirusIntent.putExtra("source", "Toolbar");

        //Network Analysis
        Intent networkIntent = new Intent(appContext, MainActivity.class);
        networkIntent.setAction("action_jump_feature_page_network_analysis");
        networkIntent.putExtra("source", "Toolbar");

        Intent settingsIntent = new Intent(appContext, MainActivity.class);
        settingsIntent.setAction("action_jump_feature_page_toolbar_setting");
        settingsIntent.putExtra("source", "Toolbar");


        // From Android 12 (S) a PendingIntent must say whether it is mutable.
        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // Below Lollipop, FLAG_CANCEL_CURRENT is used alone; it cancels any matching PendingIntent
        // and creates a new one instead of updating it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            pendingIntentFlags = PendingIntent.FLAG_CANCEL_CURRENT;
        }

        // All seven use request code 0. They stay separate because PendingIntent matching compares
        // the action, and every intent here has a different action, or no action at all for the
        // main page. Two intents with the same action would share one PendingIntent, and with
        // FLAG_UPDATE_CURRENT the later one would overwrite the earlier one's extras.
        PendingIntent mainPage = PendingIntent.getActivity(appContext.getApplicationContext(), 0, intent, pendingIntentFlags);
        PendingIntent junkClean = PendingIntent.getActivity(appContext.getApplicationContext(), 0, junkCleanIntent, pendingIntentFlags);
        PendingIntent phoneBooster = PendingIntent.getActivity(appContext.getApplicationContext(), 0, phoneBoosterIntent, pendingIntentFlags);
        PendingIntent cpuCooler = PendingIntent.getActivity(appContext.getApplicationContext(), 0, cpuCoolerIntent, pendingIntentFlags);
        PendingIntent antivirus = PendingIntent.getActivity(appContext.getApplicationContext(), 0, antiVirusIntent, pendingIntentFlags);
        PendingIntent networkData = PendingIntent.getActivity(appContext.getApplicationContext(), 0, networkIntent, pendingIntentFlags);
        PendingIntent settings = PendingIntent.getActivity(appContext.getApplicationContext(), 0, settingsIntent, pendingIntentFlags);

        // Mapping of click targets: nd opens the main page, mu junk clean, my CPU cooler, mp phone
        // booster, mk antivirus, a48 network analysis, and lq toolbar settings.
        remoteViews.setOnClickPendingIntent(R.id.nd, mainPage);
        remoteViews.setOnClickPendingIntent(R.id.mu, junkClean);
        remoteViews.setOnClickPendingIntent(R.id.my, cpuCooler);
        remoteViews.setOnClickPendingIntent(R.id.mp, phoneBooster);
        remoteViews.setOnClickPendingIntent(R.id.mk, antivirus);
        remoteViews.setOnClickPendingIntent(R.id.a48, networkData);
        remoteViews.setOnClickPendingIntent(R.id.lq, settings);

        return remoteViews;
    }

    /**
     * The view is never attached to a window. On first use it is measured with EXACTLY specs to a
     * 36dp square (for example 108px at a 3.0 density), laid out at 0,0 and given a 3dp stroke.
     * That fixed size is what the drawing cache renders. Every call then updates the progress and
     * the ring color before reading the cache.
     */
    public final Bitmap createProgressBitmap(int score) {
        if (circleView == null) {
            circleView = new CircleProgressView(appContext);
            circleView.measure(
                    View.MeasureSpec.makeMeasureSpec(DensityUtils.dpToPx(appContext, 36.0F), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(DensityUtils.dpToPx(appContext, 36.0F), View.MeasureSpec.EXACTLY));
            circleView.layout(0, 0, circleView.getMeasuredWidth(), circleView.getMeasuredHeight());
            circleView.setCircleStrokeWidth(DensityUtils.dpToPx(appContext, 3.0F));
            circleView.setCircleProgressBgColor(ContextCompat.getColor(appContext, R.color.k5));
            circleView.setDrawingCacheEnabled(true);
        }
        circleView.setProgress(score);
        circleView.setCirclePaintColor(getLevelColor(score));
        return circleView.getDrawingCache();
    }

    /**
     * Asks ThemeColorManager for the color triple that belongs to this score and returns its
     * secondColor. The gauge ring and the score text both use it, so they always match.
     */
    public final int getLevelColor(int score) {
        ThemeColorManager themeColorManager = ThemeColorManager.getInstance(appContext);
        ThemeColorManager.ColorTriple themeColor = themeColorManager.getColorsForScore(score);
        return themeColor.secondColor;
    }
}
