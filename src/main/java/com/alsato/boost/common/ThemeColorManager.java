/*
 * Picks one of three color triples (safe, warning, danger) for the app theme and posts changes
 * over EventBus. Two sources feed it. updateMemoryLevel stores a level and a byte size that
 * getCurrentColors maps to a triple, and onMemoryUsageUpdateEvent maps a MemoryInfo's used
 * percentage through getColorsForScore. RemoteConfig.shouldShowCleanInEntry selects the live
 * source, and the matching shouldReflectColor flag decides whether a ColorChangedEvent is posted.
 * resolveColors applies the same choice when a caller asks directly. The singleton keeps the
 * application context and the triples loaded once from resources.
 */
package com.alsato.boost.common;

import android.animation.ArgbEvaluator;
import android.animation.TypeEvaluator;
import android.annotation.SuppressLint;
import android.content.Context;

import androidx.core.content.ContextCompat;

import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.model.MemoryInfo;
import com.alsato.boost.phoneboost.model.MemoryInfoHolder;
import com.alsato.boost.prime.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 负责获取和更改全局主题色(不分页面类型)
 * level 取值
 * 0 --- 统一是红色(danger)
 * 1 --- 统一是绿色(safe)
 * 2 --- 按 memorySize 取高中低
 */

public class ThemeColorManager {

    /**
     * The singleton keeps only the application context, although the constructor reads colors
     * through whatever context was first passed to getInstance.
     */
    @SuppressLint("StaticFieldLeak")
    private static ThemeColorManager instance;

    public Context appContext;
    public final ColorTriple safeColors;
    public final ColorTriple warningColors;
    public final ColorTriple dangerColors;

    /**
     * memorySize (in bytes) and level are written by updateMemoryLevel and read by
     * getCurrentColors; level starts at 1, the all-safe setting.
     */
    public long memorySize = 0L;
    public int level = 1;

    private ThemeColorManager(Context context) {
        this.appContext = context.getApplicationContext();
        safeColors = new ColorTriple(
                ContextCompat.getColor(context, R.color.ea),
                ContextCompat.getColor(context, R.color.e_),
                ContextCompat.getColor(context, R.color.e9));
        warningColors = new ColorTriple(
                ContextCompat.getColor(context, R.color.ed),
                ContextCompat.getColor(context, R.color.ec),
                ContextCompat.getColor(context, R.color.eb));
        dangerColors = new ColorTriple(
                ContextCompat.getColor(context, R.color.eg),
                ContextCompat.getColor(context, R.color.ef),
                ContextCompat.getColor(context, R.color.ee));
    }

    public static ThemeColorManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ThemeColorManager.class) {
                if (instance == null) {
                    instance = new ThemeColorManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * A score at or below 60 is safe; the warning and blended bands end 10 and 20 points above it.
     */
    public static int getSafeThreshold() {
        return 60;
    }

    public final ColorTriple getCurrentColors() {
        if (this.level == 0) {
            return dangerColors;
        }
        if (this.level == 1) {
            return safeColors;
        }
        if (this.level == 2) {
            // Thresholds in bytes: below 52428800 is safe, 52428800 up to and including 314572800
            // is warning, and anything above is danger; for example, 200 MB (209715200) gives
            // warning.
            if (memorySize < 50 * 1048576) { //50M
                return safeColors;
            } else if (memorySize <= 300 * 1048576) { // 300M
                return warningColors;
            } else {
                return dangerColors;
            }
        }
        // Reached only when level is something other than 0, 1 or 2.
        return safeColors;
    }

    public final ColorTriple getColorsForModel(MemoryInfo memoryInfo) {
        // The low-memory flag returns safe regardless of the used percentage.
        if (memoryInfo.lowMemory) {
            return safeColors;
        }
        int score = memoryInfo.getUsedPercent();
        return getColorsForScore(score);
    }

    public final ColorTriple getColorsForScore(int score) {
        ColorTriple triple;
        // Bands: scores up to 60 are safe, 61 to 70 warning, 71 to 80 blended, and above 80
        // danger; for example, 85 gives danger.
        if (score <= getSafeThreshold()) {
            triple = safeColors;
        } else if (score <= getSafeThreshold() + 10) {
            triple = warningColors;
        } else if (score <= getSafeThreshold() + 20) {
            triple = interpolateColors(warningColors, dangerColors, score);
        } else {
            triple = dangerColors;
        }
        return triple;
    }

    private static ColorTriple interpolateColors(ColorTriple from, ColorTriple to, int score) {
        int first;
        int second;
        int third;
        int start = getSafeThreshold() + 10;
        int end = getSafeThreshold() + 20;
        // fraction = (score - 70) / 10, so 75 gives 0.5 (halfway between warning and danger) and
        // 80 gives 1.0 (exactly the danger colors).
        float fraction = (float) (score - start) / (float) (end - start);
        // A new evaluator is created per call; each of the three colors is blended by ARGB
        // component with the same fraction.
        ArgbEvaluator argbEvaluator = new ArgbEvaluator();
        first = (int) argbEvaluator.evaluate(fraction, from.firstColor, to.firstColor);
        second = (int) argbEvaluator.evaluate(fraction, from.secondColor, to.secondColor);
        third = (int) argbEvaluator.evaluate(fraction, from.thirdColor, to.thirdColor);

        return new ColorTriple(first, second, third);
    }

    public final void updateMemoryLevel(int memoryLevel, long memorySize) {
        // Level and size are stored before the remote-config checks, so getCurrentColors and
        // resolveColors see them even when no event is posted.
        level = memoryLevel;
        this.memorySize = memorySize;
        if (!RemoteConfig.shouldShowCleanInEntry(appContext)) {
            return;
        }
        if (RemoteConfig.shouldReflectColorWithJunk(appContext)) {
            ColorChangedEvent event = new ColorChangedEvent(getCurrentColors());
            EventBus.getDefault().post(event);
        }
    }

    public final ColorTriple resolveColors(Context context) {
        if (RemoteConfig.shouldShowCleanInEntry(context)) {
            return (RemoteConfig.shouldReflectColorWithJunk(context)) ? getCurrentColors() : safeColors;
        }
        // In memory mode, reads the current used percentage from PhoneBoostManager's storage
        // instead of waiting for the next MemoryInfoHolder event.
        return (RemoteConfig.shouldReflectColorWithMem(context)) ? getColorsForScore(PhoneBoostManager.getInstance(context).storage.getMemoryInfo().getUsedPercent()) : safeColors;
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMemoryUsageUpdateEvent(MemoryInfoHolder memoryInfoHolder) {
        // In clean-in-entry mode memory updates are ignored, so only updateMemoryLevel drives
        // color changes.
        if (RemoteConfig.shouldShowCleanInEntry(appContext)) return;
        if (RemoteConfig.shouldReflectColorWithMem(appContext)) {
            ColorChangedEvent event = new ColorChangedEvent(getColorsForModel(memoryInfoHolder.memoryInfo));
            EventBus.getDefault().post(event);
        }
    }

    public static final class ColorTriple {

        public int firstColor;
        public int secondColor;
        public int thirdColor;

        public ColorTriple(int first, int second, int third) {
            this.firstColor = first;
            this.secondColor = second;
            this.thirdColor = third;
        }
    }

    /**
     * Lets an animator move between two ColorTriple values by blending all three colors with one
     * fraction; both ends must be ColorTriple, or the casts throw ClassCastException.
     */
    public static final class ColorTripleEvaluator implements TypeEvaluator {

        private ArgbEvaluator argbEvaluator = new ArgbEvaluator();

        @Override
        public final Object evaluate(float fraction, Object from, Object to) {
            ColorTriple fromColorTriple = (ColorTriple) from;
            ColorTriple toColorTriple = (ColorTriple) to;
            int first = (int) argbEvaluator.evaluate(fraction, fromColorTriple.firstColor, toColorTriple.firstColor);
            int second = (int) argbEvaluator.evaluate(fraction, fromColorTriple.secondColor, toColorTriple.secondColor);
            int third = (int) argbEvaluator.evaluate(fraction, fromColorTriple.thirdColor, toColorTriple.thirdColor);
            return new ColorTriple(first, second, third);
        }
    }

    /**
     * A non-static inner class, so each event also references the ThemeColorManager that created
     * it; its constructor is package-private.
     */
    public class ColorChangedEvent {

        public ColorTriple colors;

        ColorChangedEvent(ColorTriple colors) {
            this.colors = colors;
        }
    }
}
