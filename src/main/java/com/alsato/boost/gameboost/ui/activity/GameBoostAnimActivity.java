/*
 * Runs a two-second boost animation for one GameApp taken from the intent, then launches that
 * game, and when the user comes back shows how many minutes it ran. start packs the app into the
 * intent, and onCreate or onNewIntent calls startLoading, which runs the spinner rotation, the
 * icon shake and the percent counter together. When the progress animator ends, it stops the other
 * two animations and starts the game's activity, then sets returnedFromGame and startTime so
 * onResume switches to the result view. If the launch throws, a RemoveGamesTask drops the game;
 * onDestroy cancels that task and every animation.
 */
package com.alsato.boost.gameboost.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.gameboost.task.RemoveGamesTask;
import com.alsato.boost.gameboost.model.GameApp;
import com.alsato.boost.prime.R;
import com.welvelix.common.task.BaseAsyncTask;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.AdManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a boosting animation and then launches the selected game.
 */
public class GameBoostAnimActivity extends BaseActivity {
    static final ThinkLog logger = ThinkLog.getLogger(GameBoostAnimActivity.class);

    private ImageView spinnerIcon;
    private ImageView gameIcon;
    private TextView percentText;
    private View loadingView;
    private View resultView;
    private TextView minutesText;
    private ObjectAnimator rotateAnimator;
    private AnimatorSet shakeAnimator;
    private Handler handler;
    private ValueAnimator progressAnimator;

    private GameApp gameApp;
    private long startTime;
    private boolean returnedFromGame = false;
    private RemoveGamesTask removeTask;

    public static void start(Context context, GameApp app) {
        Intent intent = new Intent(context, GameBoostAnimActivity.class);
        // The GameApp travels as a Parcelable under this key, which onCreate and onNewIntent read
        // back.
        intent.putExtra("start_game_app", app);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Feature 1 is Window.FEATURE_NO_TITLE, and it must be requested before setContentView.
        this.requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.bo);
        this.gameApp = (GameApp) this.getIntent().getParcelableExtra("start_game_app");
        // Without a game there is nothing to boost or launch, so the activity closes before any
        // view is looked up.
        if (this.gameApp == null) {
            this.finish();
        } else {
            this.findViewById(R.id.c9).setOnClickListener(this::onBackClicked);
            this.minutesText = (TextView) this.findViewById(R.id.a04);
            this.loadingView = this.findViewById(R.id.a34);
            this.resultView = this.findViewById(R.id.a3q);
            this.spinnerIcon = (ImageView) this.findViewById(R.id.lb);
            this.gameIcon = (ImageView) this.findViewById(R.id.iw);
            this.percentText = (TextView) this.findViewById(R.id.a0m);
            // Glide loads the icon straight from the GameApp model; the progress animation then
            // fades it in through its image alpha.
            Glide.with(this).load(this.gameApp).into(this.gameIcon);
            // The handler posts the delayed toast that follows a successful launch.
            this.handler = new Handler();
            this.startLoading();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new request arriving while the activity is alive resets the result state and replays
        // the loading animations; an intent without a game keeps the current one.
        this.gameApp = (GameApp) intent.getParcelableExtra("start_game_app");
        if (this.gameApp != null) {
            this.returnedFromGame = false;
            this.startLoading();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This flag is set only after a successful launch, so the first resume after onCreate
        // still shows the loading view.
        if (this.returnedFromGame) {
            this.loadingView.setVisibility(View.GONE);
            this.resultView.setVisibility(View.VISIBLE);
            // The minutes are truncated: 150 seconds gives 150000 / 60000 = 2, and anything under
            // a minute gives 0, which is raised to 1 so the result never reads zero.
            int dt = (int) ((System.currentTimeMillis() - this.startTime) / 60000L);
            if (dt <= 0) {
                dt = 1;
            }

            this.minutesText.setText(String.valueOf(dt));
        }

    }

    @Override
    public void onBackPressed() {
        // Stopping the animations removes the progress end listener, so the game is not launched
        // after the user backs out.
        this.stopAnimations();
        this.finish();
    }

    @Override
    public void finish() {
        // Every exit passes through finish, so this interstitial placement is requested each time,
        // including the early exit in onCreate when no game was passed.
        AdManager.getInstance().showInterstitialAd(this, "I_GameBoostMainEnter");
        super.finish();
    }

    @Override
    public void onDestroy() {
        this.stopAnimations();
        // The task is cancelled and its listener detached so it holds no callback into the
        // destroyed activity.
        if (this.removeTask != null) {
            this.removeTask.cancel(true);
            this.removeTask.listener = null;
            this.removeTask = null;
        }

        super.onDestroy();
    }

    private void stopAnimations() {
        // Each cancel method checks for null, so this can run even when onCreate finished early
        // and no animator was created.
        this.cancelRotation();
        this.cancelShakeAnimation();
        this.cancelProgressAnimation();
    }

    private void onBackClicked(View view) {
        this.finish();
    }

    private void startLoading() {
        this.loadingView.setVisibility(View.VISIBLE);
        this.resultView.setVisibility(View.GONE);
        this.startRotation();
        this.startShakeAnimation();
        this.startProgressAnimation();
    }

    private void startShakeAnimation() {
        this.shakeAnimator = new AnimatorSet();
        // The icon steps through these pixel offsets on both axes; both animators repeat without
        // end at the set's 500 ms per cycle, so the shake stops only through cancelShakeAnimation.
        ObjectAnimator translateX = ObjectAnimator.ofFloat(this.gameIcon, View.TRANSLATION_X, new float[]{0.0F, 8.0F, -8.0F, 4.0F, -3.0F, 4.0F});
        translateX.setRepeatCount(ObjectAnimator.INFINITE);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(this.gameIcon, View.TRANSLATION_Y, new float[]{0.0F, 8.0F, 4.0F, -6.0F, 5.0F, -4.0F});
        translateY.setRepeatCount(ObjectAnimator.INFINITE);
        this.shakeAnimator.playTogether(translateX, translateY);
        this.shakeAnimator.setDuration(500L);
        this.shakeAnimator.start();
    }

    private void cancelShakeAnimation() {
        if (this.shakeAnimator != null) {
            // Listeners are removed before cancel, so the cancel's end callbacks reach nothing.
            this.shakeAnimator.removeAllListeners();
            this.shakeAnimator.cancel();
        }

    }

    private void startRotation() {
        // The previous rotation is cancelled so a replay from onNewIntent does not leave two
        // animators driving the same view.
        if (this.rotateAnimator != null) {
            this.rotateAnimator.cancel();
        }

        this.rotateAnimator = ObjectAnimator.ofFloat(this.spinnerIcon, View.ROTATION, new float[]{0.0F, 360.0F});
        // Linear timing keeps the spin at a steady 360 degrees per second across repeats.
        this.rotateAnimator.setInterpolator(new LinearInterpolator());
        this.rotateAnimator.setDuration(1000L);
        this.rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        this.rotateAnimator.start();
    }

    private void cancelRotation() {
        if (this.rotateAnimator != null) {
            this.rotateAnimator.removeAllListeners();
            this.rotateAnimator.cancel();
        }

    }

    private void startProgressAnimation() {
        this.progressAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        this.progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                // The value runs from 0 to 1 over 2000 ms; at 0.456 the int cast truncates 45.6
                // and the text reads 45%.
                float value = (Float) animation.getAnimatedValue();
                String percent = String.valueOf((int) (value * 100.0F)) + "%";
                GameBoostAnimActivity.this.percentText.setText(percent);
                float fraction = animation.getAnimatedFraction();
                // The image alpha follows the fraction from 0 to 255, fading the icon in; a
                // fraction of 0.5 gives 127.
                GameBoostAnimActivity.this.gameIcon.setImageAlpha((int) (fraction * 255.0F));
            }
        });
        this.progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // If the user left during the animation, nothing is cleaned up and the game is not
                // launched.
                if (!GameBoostAnimActivity.this.isFinishing()) {
                    GameBoostAnimActivity.this.cancelShakeAnimation();
                    GameBoostAnimActivity.this.cancelRotation();
                    GameBoostAnimActivity.this.spinnerIcon.setVisibility(View.GONE);
                    // Resetting the translation moves the icon back to centre from wherever the
                    // cancelled shake left it.
                    GameBoostAnimActivity.this.gameIcon.setTranslationX(0.0F);
                    GameBoostAnimActivity.this.gameIcon.setTranslationY(0.0F);
                    if (GameBoostAnimActivity.this.gameApp == null) {
                        GameBoostAnimActivity.this.finish();
                    } else {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(GameBoostAnimActivity.this.gameApp.packageName,
                                GameBoostAnimActivity.this.gameApp.activityName));
                        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, so the game opens in its own
                        // task.
                        intent.setFlags(268435456);

                        try {
                            GameBoostAnimActivity.this.startActivity(intent);
                            // The toast naming the game is posted 500 ms after the launch;
                            // duration 1 is Toast.LENGTH_LONG.
                            GameBoostAnimActivity.this.handler.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    Toast.makeText(GameBoostAnimActivity.this, GameBoostAnimActivity.this.getString(R.string.a5_,
                                            GameBoostAnimActivity.this.gameApp.getLabel(GameBoostAnimActivity.this)), 1).show();
                                }
                            }, 500L);
                            // These are set only after startActivity returns without throwing, so
                            // onResume shows the result and the minute count only for a launch
                            // that went through.
                            GameBoostAnimActivity.this.returnedFromGame = true;
                            GameBoostAnimActivity.this.startTime = System.currentTimeMillis();
                        } catch (Exception e) {
                            // The game can't be launched anymore, so drop it from the game list
                            final GameApp failedApp = GameBoostAnimActivity.this.gameApp;
                            GameBoostAnimActivity activity = GameBoostAnimActivity.this;
                            List<GameApp> list = new ArrayList<>();
                            list.add(failedApp);
                            activity.removeTask = new RemoveGamesTask(activity, list);
                            activity.removeTask.listener = new RemoveGamesTask.Listener() {
                                @Override
                                public final void onGamesRemoved() {
                                    logger.detail("==> onRemoveComplete " + failedApp.packageName);
                                }
                            };
                            // The removal runs asynchronously, and returnedFromGame stays false,
                            // so the screen does not switch to the result view.
                            BaseAsyncTask.runTask(activity.removeTask, new Void[0]);
                            logger.error("Failed to open game, e: ", e);
                        }
                    }
                }

            }
        });
        this.progressAnimator.setDuration(2000L);
        this.progressAnimator.start();
    }

    private void cancelProgressAnimation() {
        if (this.progressAnimator != null) {
            // Both update and end listeners are removed before cancel, so cancelling neither
            // touches the views nor triggers the launch in onAnimationEnd.
            this.progressAnimator.removeAllUpdateListeners();
            this.progressAnimator.removeAllListeners();
            this.progressAnimator.cancel();
        }

    }
}
