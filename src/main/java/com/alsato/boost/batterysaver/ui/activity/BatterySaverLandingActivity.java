/*
 * Plays a rotating icon and a dotted loading label while an app-list scan runs in the background,
 * then hands off to the next screen. A 4-second timer opens the battery saver main page. If the
 * scan first reports no apps, the timer is cancelled and the hibernation screen opens after 1.5
 * seconds without hibernating anything. On Android O and later the scan starts only when usage
 * access is granted; without it, only the timer runs. onDestroy cancels the timer and both
 * animators.
 */
package com.alsato.boost.batterysaver.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.batterysaver.engine.AppListLoadTask;
import com.alsato.boost.batterysaver.engine.BatterySaverSettings;
import com.alsato.boost.batterysaver.model.PackageName;
import com.alsato.boost.common.PermissionHelper;
import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.networkanalysis.ui.view.CircleGradientView;
import com.alsato.boost.prime.R;
import com.welvelix.common.TaskRunner;

import java.util.List;
import java.util.Set;

/**
 * Shows a short scanning animation, then opens the battery saver main page.
 */
public class BatterySaverLandingActivity extends BaseActivity {
    private Handler handler;
    private ObjectAnimator rotateAnimator;
    private ValueAnimator dotsAnimator;
    private ImageView rotateIcon;
    TextView loadingText;

    /**
     * Four dot frames indexed by the dots animator's value; each is five characters wide, so the
     * label keeps its length as the dots change.
     */
    static final String[] loadingDots = {"     ", ".    ", ". .  ", ". . ."};

    private final Runnable openMainRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips the hand-off if the activity is already finishing when the delay ends.
            if (isFinishing()) {
                return;
            }
            Intent intent = new Intent(BatterySaverLandingActivity.this, BatterySaverMainActivity.class);
            startActivity(intent);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ak);

        handler = new Handler();

        rotateIcon = findViewById(R.id.lb);
        loadingText = findViewById(R.id.ys);

        CircleGradientView circleGradientView = findViewById(R.id.a3a);
        circleGradientView.setShudWave(false);

        BatterySaverSettings.setLastTimeEnterBatterySaver(this, System.currentTimeMillis());
        // on Android O and above, scan only when the permission is granted
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startScan();
        } else {
            if (PermissionHelper.isUsageGranted((Context) this)) {
                startScan();
            }
        }

        //delay 4 second show main
        handler.postDelayed(openMainRunnable, 4000);

        // rotate
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        // One full turn every 2000 ms, repeated forever; the linear interpolator keeps the speed
        // constant across each restart.
        rotateAnimator = ObjectAnimator.ofFloat(rotateIcon, View.ROTATION, 0, 360);
        rotateAnimator.setDuration(2000);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.start();

        // animate the loading dots
        if (dotsAnimator == null) {
            // Animates 0 to 4 over 2000 ms; the modulo below maps the final value 4 back to frame
            // 0, so the cycle reads no dots, one, two, three dots.
            dotsAnimator = ValueAnimator.ofInt(0, 4).setDuration(2000);
            dotsAnimator.setRepeatCount(ValueAnimator.INFINITE);
            dotsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int)animation.getAnimatedValue();
                    String s = getString(R.string.hr)
                            + loadingDots[value % loadingDots.length];
                    loadingText.setText(s);
                }
            });
        }
        dotsAnimator.start();
    }

    @Override
    public void onDestroy() {
        // Removing the pending hand-off keeps the main page from opening after this activity is
        // gone; the animators are cancelled and dropped for the same reason.
        handler.removeCallbacks(openMainRunnable);
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        if (dotsAnimator != null) {
            dotsAnimator.cancel();
            dotsAnimator = null;
        }
        super.onDestroy();
    }

    private void startScan() {
        // Runs through TaskRunner with no parameters and reports back through scanCallback.
        AppListLoadTask task = new AppListLoadTask(this);
        task.callback = scanCallback;
        TaskRunner.execute(task, new Void[0]);
    }

    private final AppListLoadTask.ScanCallback scanCallback = new AppListLoadTask.ScanCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onScanFinished(List<PackageName> packageNames, Set<PackageName> selectedPackageNames) {
            // Only an empty or missing list changes the flow; when apps are found, the 4-second
            // timer still opens the main page, which runs its own scan through its presenter.
            if (CollectionUtils.isEmpty(packageNames)) {
                // cancel opening the main page
                handler.removeCallbacks(openMainRunnable);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HibernateAppActivity.startWithoutHibernation(BatterySaverLandingActivity.this);
                        finish();
                    }
                }, 1500L);
            }
        }
    };
}
