/*
 * Plays a scripted animation in which icons shrink, slide and pop while a counter climbs from 1 to
 * 3, then lets the user turn on notification cleaning. onCreate binds the views, hides the three
 * pop icons at zero scale and calls startGuideAnimation. That method builds nine animator sets and
 * chains them with playSequentially. Listeners on three sets update the summary and count texts, a
 * delayed Handler post starts the button flash, and the chain's end listener starts the star view.
 * onClick and onActivityResult check the notification permission and either enable cleaning and
 * open the main screen or send the user to a permission guide.
 */
package com.alsato.boost.notificationclean.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.common.PermissionHelper;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.notificationclean.business.intercept.NotificationAccessChecker;
import com.alsato.boost.notificationclean.a.NotificationCleanManager;
import com.alsato.boost.notificationclean.a.NotificationPrefs;
import com.alsato.boost.notificationclean.ui.view.ShiningStarView;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.DensityUtils;
import com.welvelix.common.ui.view.FlashButton;

public class NotificationCleanGuideActivity extends BaseActivity implements View.OnClickListener {
    private static final ThinkLog logger = ThinkLog.getLogger(NotificationCleanGuideActivity.class);
    /**
     * Starts with flashing off; a delayed post in startGuideAnimation turns it on near the end of
     * the animation chain.
     */
    FlashButton enableButton;
    /**
     * Shown and started only after the whole animation chain ends; onDestroy cancels its animator.
     */
    ShiningStarView shiningStarView;
    /**
     * Created in onCreate and used only to delay enabling the button flash until near the end of
     * the animation.
     */
    private Handler handler;
    private TextView titleText;
    private TextView hintText;
    /**
     * Rewritten with the same string by each of the three removal-phase end listeners.
     */
    TextView summaryText;
    /**
     * Shows 1, 2 and then 3 as the three removal phases finish.
     */
    TextView countText;
    /**
     * Scaled up to 1.32 early in the chain and back to 1.0 in the last step.
     */
    private ViewGroup scalingContainer;
    private ImageView fadingIcon;
    private ImageView risingIcon;
    private ImageView sinkingIcon;
    /**
     * The three pop icons start at zero scale and appear one by one, each after the matching
     * removal phase.
     */
    private ImageView firstPopIcon;
    private ImageView secondPopIcon;
    private ImageView thirdPopIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById call below, or every lookup returns
        // null.
        setContentView(R.layout.c0);
        handler = new Handler();

        ImageView bgImage = findViewById(R.id.j4);
        ViewGroup.LayoutParams layoutParams = bgImage.getLayoutParams();
        // The background height follows the screen width, not its height; for example, a 1080 px
        // wide screen gives int(1080 * 1.3) = 1404 px.
        layoutParams.height = (int) (AndroidUtils.getScreenSize(this).x * 1.3);
        bgImage.setLayoutParams(layoutParams);

        enableButton = (FlashButton) findViewById(R.id.cv);
        // Flashing stays off during the animation; startGuideAnimation enables it later through
        // the handler.
        enableButton.setFlashEnabled(false);
        enableButton.setOnClickListener(this);
        // This second clickable view leads to the branch in onClick that sets RESULT_OK and
        // closes.
        findViewById(R.id.c9).setOnClickListener(this);
        shiningStarView = (ShiningStarView) findViewById(R.id.u4);
        titleText = (TextView) findViewById(R.id.yv);
        hintText = (TextView) findViewById(R.id.zm);
        summaryText = (TextView) findViewById(R.id.zo);
        countText = (TextView) findViewById(R.id.zn);
        scalingContainer = (ViewGroup) findViewById(R.id.rl);
        fadingIcon = (ImageView) findViewById(R.id.kj);
        risingIcon = (ImageView) findViewById(R.id.kk);
        sinkingIcon = (ImageView) findViewById(R.id.kl);
        firstPopIcon = (ImageView) findViewById(R.id.k_);
        secondPopIcon = (ImageView) findViewById(R.id.ka);
        thirdPopIcon = (ImageView) findViewById(R.id.kb);

        // Zero scale hides the pop icons without changing visibility, so their later 0 to 1 scale
        // animations make them appear.
        firstPopIcon.setScaleX(0.0f);
        firstPopIcon.setScaleY(0.0f);
        secondPopIcon.setScaleX(0.0f);
        secondPopIcon.setScaleY(0.0f);
        thirdPopIcon.setScaleX(0.0f);
        thirdPopIcon.setScaleY(0.0f);

        // The chain starts at once, so every view field above must already be bound.
        startGuideAnimation();
    }

    /**
     * Each step is built as its own AnimatorSet. They are then run one after another, so each
     * step's timing adds to the total and controls when the count texts change.
     */
    private void startGuideAnimation() {
        logger.detail("==> startGuideAnimation");

        // Negative translation moves a view up. At density 3 this is -201 px; the rising and
        // sinking icons move to this offset, and the sinking icon later moves to twice it.
        final int sinkingStartYPx = -DensityUtils.dpToPx(this, 67);
        final int scalePivotXPx = DensityUtils.dpToPx(this, 112);
        // This pivot lies 7 dp above the icon's top edge at 112 dp across, so the icons shrink
        // toward that point rather than toward their centre.
        final int scalePivotXPy = -DensityUtils.dpToPx(this, 7);

        //标题文字：淡入线程

        ObjectAnimator titleTextTranslateYAnimator = ObjectAnimator.ofFloat(titleText, View.TRANSLATION_Y, new float[]{100.0F, 0.0F});
        titleTextTranslateYAnimator.setDuration(1000L);
        titleTextTranslateYAnimator.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator titleTextAlphaAnimator = ObjectAnimator.ofFloat(titleText, View.ALPHA, new float[]{0.0F, 1.0F});
        titleTextAlphaAnimator.setDuration(1000L);
        titleTextAlphaAnimator.setInterpolator(new DecelerateInterpolator());

        final AnimatorSet introAnimatorSet = new AnimatorSet();
        // Step 1 lasts 1000 ms: the title slides up from 100 px below its place while fading in.
        introAnimatorSet.playTogether(new Animator[]{titleTextTranslateYAnimator, titleTextAlphaAnimator});

        //图标放大缩小
        ObjectAnimator scaleInXAnimator = ObjectAnimator.ofFloat(scalingContainer, View.SCALE_X, new float[]{1.0F, 1.32F});
        // With the pivot at (112 dp, 60 dp), the container grows around that point instead of its
        // centre.
        scalingContainer.setPivotX((float) DensityUtils.dpToPx(this, 112));
        scalingContainer.setPivotY((float) DensityUtils.dpToPx(this, 60));
        scaleInXAnimator.setDuration(500L);
        scaleInXAnimator.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator scaleInYAnimator = ObjectAnimator.ofFloat(scalingContainer, View.SCALE_Y, new float[]{1.0F, 1.32F});
        scaleInYAnimator.setDuration(500L);
        scaleInYAnimator.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator hintAlphaAnimator = ObjectAnimator.ofFloat(hintText, View.ALPHA, new float[]{1.0F, 0.0F});
        titleTextAlphaAnimator.setDuration(1000L);
        titleTextAlphaAnimator.setInterpolator(new DecelerateInterpolator());

        final AnimatorSet scalingAnimatorSet = new AnimatorSet();
        // Step 2 scales the container to 1.32 over 500 ms while the hint text fades out; the set
        // lasts as long as its longest child.
        scalingAnimatorSet.playTogether(scaleInXAnimator, scaleInYAnimator, hintAlphaAnimator);

        //Fading 图标线程
        ObjectAnimator fadingScaleXOut = ObjectAnimator.ofFloat(fadingIcon, View.SCALE_X, new float[]{1.0F, 0.0F});
        fadingIcon.setPivotX(scalePivotXPx);
        fadingIcon.setPivotY(scalePivotXPy);
        fadingScaleXOut.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator fadingScaleYOut = ObjectAnimator.ofFloat(fadingIcon, View.SCALE_Y, new float[]{1.0F, 0.0F});
        fadingScaleYOut.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator fadingAlphaOut = ObjectAnimator.ofFloat(fadingIcon, View.ALPHA, new float[]{1.0F, 0.0F});
        fadingAlphaOut.setInterpolator(new DecelerateInterpolator());

        final AnimatorSet fadingOutAnimatorSet = new AnimatorSet();
        fadingOutAnimatorSet.playTogether(new Animator[]{fadingScaleXOut, fadingScaleYOut, fadingAlphaOut});
        // setDuration on the set overrides the children's durations, so all three fading animators
        // run for 800 ms.
        fadingOutAnimatorSet.setDuration(800L);

        //升起图标： Rising 线程
        ObjectAnimator risingTranslateOut = ObjectAnimator.ofFloat(risingIcon, View.TRANSLATION_Y, new float[]{0.0F, sinkingStartYPx});
        risingTranslateOut.setDuration(800L);
        risingTranslateOut.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator sinkingTranslateIn = ObjectAnimator.ofFloat(sinkingIcon, View.TRANSLATION_Y, new float[]{0.0F, sinkingStartYPx});
        sinkingTranslateIn.setDuration(800L);
        sinkingTranslateIn.setInterpolator(new DecelerateInterpolator());

        final AnimatorSet risingOutAnimatorSet = new AnimatorSet();
        // Step 3 runs the fading-icon set and the upward moves of the rising and sinking icons
        // side by side, each 800 ms long, so the set lasts 800 ms.
        risingOutAnimatorSet.playTogether(new Animator[]{fadingOutAnimatorSet, risingTranslateOut, sinkingTranslateIn});

        //增加提示数量
        final AnimatorSet firstIncAnimatorSet = new AnimatorSet();
        ObjectAnimator firstIncrScaleXIAnimator = ObjectAnimator.ofFloat(firstPopIcon, View.SCALE_X, new float[]{0.0F, 1.0F});
        firstIncrScaleXIAnimator.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator firstIncrScaleYIAnimator = ObjectAnimator.ofFloat(firstPopIcon, View.SCALE_Y, new float[]{0.0F, 1.0F});
        firstIncrScaleYIAnimator.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator firstIncrAlphaIAnimator = ObjectAnimator.ofFloat(firstPopIcon, View.ALPHA, new float[]{0.0F, 1.0F});
        firstIncrAlphaIAnimator.setInterpolator(new DecelerateInterpolator());
        firstIncAnimatorSet.playTogether(new Animator[]{firstIncrScaleXIAnimator, firstIncrScaleYIAnimator, firstIncrAlphaIAnimator});
        // Step 4 pops the first icon from zero to full size and opacity in 100 ms, since the set
        // duration overrides the children's.
        firstIncAnimatorSet.setDuration(100L);

        //移除的图标线程
        ObjectAnimator risingScaleXOut = ObjectAnimator.ofFloat(risingIcon, View.SCALE_X, new float[]{1.0F, 0.0F});
        risingIcon.setPivotX(scalePivotXPx);
        risingIcon.setPivotY(scalePivotXPy);
        risingScaleXOut.setDuration(800L);
        risingScaleXOut.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator risingScaleYOut = ObjectAnimator.ofFloat(risingIcon, View.SCALE_Y, new float[]{1.0F, 0.0F});
        risingScaleYOut.setDuration(800L);
        risingScaleYOut.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator risingAlphaOut = ObjectAnimator.ofFloat(risingIcon, View.ALPHA, new float[]{1.0F, 0.0F});
        risingAlphaOut.setDuration(800L);
        risingAlphaOut.setInterpolator(new DecelerateInterpolator());

        // The sinking icon starts from where step 3 left it, so this moves it a further 67 dp up;
        // at density 3 that is from -201 px to -402 px.
        ObjectAnimator sinkingTranslateOut = ObjectAnimator.ofFloat(sinkingIcon, View.TRANSLATION_Y,
                new float[]{sinkingStartYPx, sinkingStartYPx * 2});
        sinkingTranslateOut.setDuration(800L);
        sinkingTranslateOut.setInterpolator(new DecelerateInterpolator());

        final AnimatorSet risingOutSet2 = new AnimatorSet();
        risingOutSet2.playTogether(new Animator[]{risingScaleXOut, risingScaleYOut, risingAlphaOut});

        final AnimatorSet risingOutAnimatorSet2 = new AnimatorSet();
        // Step 5 lasts 800 ms: the rising icon shrinks and fades toward its pivot while the
        // sinking icon moves up once more.
        risingOutAnimatorSet2.playTogether(new Animator[]{risingOutSet2, sinkingTranslateOut});

        //弹出第二个减少的提示
        ObjectAnimator secondIncrScaleXIAnimator = ObjectAnimator.ofFloat(secondPopIcon, View.SCALE_X, new float[]{0.0F, 1.0F});
        secondIncrScaleXIAnimator.setDuration(100L);
        secondIncrScaleXIAnimator.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator secondIncrScaleYIAnimator = ObjectAnimator.ofFloat(secondPopIcon, View.SCALE_Y, new float[]{0.0F, 1.0F});
        secondIncrScaleYIAnimator.setDuration(100L);
        secondIncrScaleYIAnimator.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator secondIncrAlphaIAnimator = ObjectAnimator.ofFloat(secondPopIcon, View.ALPHA, new float[]{0.0F, 1.0F});
        secondIncrAlphaIAnimator.setDuration(100L);
        secondIncrAlphaIAnimator.setInterpolator(new DecelerateInterpolator());

        final AnimatorSet secondIncrAnimatorSet = new AnimatorSet();
        // Step 6 pops the second icon in 100 ms.
        secondIncrAnimatorSet.playTogether(new Animator[]{secondIncrScaleXIAnimator, secondIncrScaleYIAnimator, secondIncrAlphaIAnimator});

        //下沉图标缩小淡出
        ObjectAnimator sinkingScaleXOut = ObjectAnimator.ofFloat(sinkingIcon, View.SCALE_X, new float[]{1.0F, 0.0F});
        sinkingIcon.setPivotX(scalePivotXPx);
        sinkingIcon.setPivotY(scalePivotXPy);
        sinkingScaleXOut.setDuration(800L);
        // Linear scaling with a decelerating alpha makes the icon shrink at a steady rate while
        // its fade slows at the end.
        sinkingScaleXOut.setInterpolator(new LinearInterpolator());
        ObjectAnimator sinkingScaleYOut = ObjectAnimator.ofFloat(sinkingIcon, View.SCALE_Y, new float[]{1.0F, 0.0F});
        sinkingScaleYOut.setDuration(800L);
        sinkingScaleYOut.setInterpolator(new LinearInterpolator());
        ObjectAnimator sinkinAlphaOut = ObjectAnimator.ofFloat(sinkingIcon, View.ALPHA, new float[]{1.0F, 0.0F});
        sinkinAlphaOut.setDuration(800L);
        sinkinAlphaOut.setInterpolator(new DecelerateInterpolator());

        final AnimatorSet sinkingAnimatorSet = new AnimatorSet();
        // Step 7 lasts 800 ms and removes the sinking icon by shrinking and fading it in place.
        sinkingAnimatorSet.playTogether(new Animator[]{sinkingScaleXOut, sinkingScaleYOut, sinkinAlphaOut});

        //弹出第三个减少的提示
        ObjectAnimator thirdIncrScaleXIAnimator = ObjectAnimator.ofFloat(thirdPopIcon, View.SCALE_X, new float[]{0.0F, 1.0F});
        thirdIncrScaleXIAnimator.setDuration(100L);
        thirdIncrScaleXIAnimator.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator thirdIncrScaleYIAnimator = ObjectAnimator.ofFloat(thirdPopIcon, View.SCALE_Y, new float[]{0.0F, 1.0F});
        thirdIncrScaleYIAnimator.setDuration(100L);
        thirdIncrScaleYIAnimator.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator thirdIncrAlphaIAnimator = ObjectAnimator.ofFloat(thirdPopIcon, View.ALPHA, new float[]{0.0F, 1.0F});
        thirdIncrAlphaIAnimator.setDuration(100L);
        thirdIncrAlphaIAnimator.setInterpolator(new DecelerateInterpolator());

        final AnimatorSet thirdIncrAnimatorSet = new AnimatorSet();
        // Step 8 pops the third icon in 100 ms.
        thirdIncrAnimatorSet.playTogether(new Animator[]{thirdIncrScaleXIAnimator, thirdIncrScaleYIAnimator, thirdIncrAlphaIAnimator});

        //图标放大缩小结束线程
        ObjectAnimator scaleOutXAnimator = ObjectAnimator.ofFloat(scalingContainer, View.SCALE_X, new float[]{1.32F, 1.0F});
        scaleOutXAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator scaleOutYAnimator = ObjectAnimator.ofFloat(scalingContainer, View.SCALE_Y, new float[]{1.32F, 1.0F});
        scaleOutYAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        final AnimatorSet scalingEndAnimatorSet = new AnimatorSet();
        scalingEndAnimatorSet.playTogether(new Animator[]{scaleOutXAnimator, scaleOutYAnimator});
        // The 500 ms delay holds the enlarged view on screen before it shrinks back, and the delay
        // counts toward the chain's total duration.
        scalingEndAnimatorSet.setStartDelay(500L);
        // Step 9 takes 1300 ms in all, 500 ms of delay plus 800 ms of scaling back from 1.32 to
        // 1.0.
        scalingEndAnimatorSet.setDuration(800L);

        // The three listeners change the texts only when their step ends, so the count climbs 1,
        // 2, 3 in step with each icon removal.
        risingOutAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                summaryText.setText(getString(R.string.hg));
                countText.setText(String.valueOf(1));
            }

        });
        risingOutAnimatorSet2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                summaryText.setText(getString(R.string.hg));
                countText.setText(String.valueOf(2));
            }
        });

        sinkingAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                summaryText.setText(getString(R.string.hg));
                countText.setText(String.valueOf(3));
            }
        });

        final AnimatorSet allAnimatorSet = new AnimatorSet();
        // playSequentially starts each set only after the previous one ends. Adding up the steps
        // gives 1000 + 500 + 800 + 100 + 800 + 100 + 800 + 100 + 1300 = 5500 ms in total.
        allAnimatorSet.playSequentially(new Animator[]{introAnimatorSet, scalingAnimatorSet, risingOutAnimatorSet, firstIncAnimatorSet, risingOutAnimatorSet2, secondIncrAnimatorSet, sinkingAnimatorSet, thirdIncrAnimatorSet, scalingEndAnimatorSet});

        // getTotalDuration exists only from API 24. Older devices use this fixed 3000 ms; newer
        // ones start the flash 2000 ms before the chain ends, which is 3500 ms with the durations
        // above.
        long flashTiming = 3000L;
        if (Build.VERSION.SDK_INT >= 24) {
            flashTiming = allAnimatorSet.getTotalDuration() - 2000L;
        }
        logger.detail("flashTiming: " + flashTiming);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The post can fire after the user has left the screen, so the button is touched
                // only while the activity is still alive.
                if (!isDestroyed() && !isFinishing()) {
                    enableButton.setFlashEnabled(true);
                }
            }
        }, flashTiming);
        allAnimatorSet.start();
        // The end listener runs once, when the final step finishes. The star view is then shown
        // and started only if the activity is still alive.
        allAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isDestroyed() && !isFinishing()) {
                    shiningStarView.setVisibility(View.VISIBLE);
                    shiningStarView.startShining();
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        // With the permission already granted, cleaning is enabled and the main screen replaces
        // this one. Otherwise cleaning is turned off first, so it is never left on without the
        // permission.
        if (view.getId() == R.id.cv) {
            if (PermissionHelper.isNotificationGranted(NotificationCleanGuideActivity.this)) {
                NotificationCleanManager.getInstance(NotificationCleanGuideActivity.this).enableNotificationClean();
                NotificationCleanMainActivity.start(NotificationCleanGuideActivity.this);
                NotificationCleanGuideActivity.this.finish();
            } else {
                NotificationCleanManager.getInstance(NotificationCleanGuideActivity.this).disableNotificationClean();
                // When NotificationAccessChecker reports true, a preference flag is stored and the
                // permission guide opens after 200 ms; when it reports false, the screen just
                // closes.
                if (NotificationAccessChecker.isNotificationAccessGranted(NotificationCleanGuideActivity.this)) {
                    NotificationPrefs.setShouldJumpNotificationList(NotificationCleanGuideActivity.this, true);
                    // This local handler shadows the field; the Runnable reaches the activity
                    // through NotificationCleanGuideActivity.this.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            logger.detail("Open Guide Window");
                            PermissionEnableGuideActivity.start(NotificationCleanGuideActivity.this);
                        }
                    }, 200L);
                } else {
                    logger.detail("Failed to find Notification Access Permissions");

                    finish();
                }
            }
        } else if (view.getId() == R.id.c9) {
            // The value -1 equals Activity.RESULT_OK, so the caller sees a normal result even
            // though nothing was enabled.
            setResult(-1);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled the same way as the other close control: RESULT_OK and finish.
        setResult(-1);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        // Only request code 101 is handled here; every other code goes to the base class.
        if (requestCode == 101) {
            boolean granted = PermissionHelper.isNotificationGranted(this);
            // On denial the activity stays open so the user can try again. The grant result is
            // logged in both cases.
            if (granted) {
                NotificationCleanManager.getInstance(this).enableNotificationClean();
                startActivity(new Intent(this, NotificationCleanMainActivity.class));
                finish();
            }
            PermissionHelper.logPermissionGrant("Notification4NC", granted);
        } else {
            super.onActivityResult(requestCode, resultCode, returnIntent);
        }
    }

    @Override
    public void onDestroy() {
        ShiningStarView shiningStarView = this.shiningStarView;
        // The star view's animator may still be running or may never have been created if the
        // chain did not finish. It is cancelled and cleared before the activity goes away.
        if (shiningStarView.animator != null) {
            shiningStarView.animator.cancel();
            shiningStarView.animator = null;
        }
        super.onDestroy();
    }
}
