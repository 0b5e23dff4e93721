/*
 * Runs the notification-clean screen: it lists junk notifications from the presenter's cursor,
 * lets the user open or filter entries, and plays a timed clean-up sequence that ends in a result
 * view and an ad. The presenter is reached through presenterHolder, and it calls back into
 * showCursor, showCleanComplete and onCleanFinished. A click on the clean button starts
 * cleanJunkNotifications, and onCleanFinished then chains delayed runnables on handler2 that
 * animate row removals, clear the adapter, show the result and finally an interstitial or the task
 * result. The shared counters and isAnimating only mean something while that chain is running.
 */
package com.alsato.boost.notificationclean.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.service.notification.NotificationListenerService;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import animators.recyclerview.item.impl.ItemRemoveAnimator;

import com.alsato.boost.common.PermissionHelper;
import com.alsato.boost.common.taskresult.model.ResultAdInfo;
import com.alsato.boost.common.taskresult.model.TaskResultType;
import com.alsato.boost.common.ui.activity.BaseTaskResultActivity;
import com.alsato.boost.notificationclean.a.NotificationCleanManager;
import com.alsato.boost.notificationclean.a.NotificationPrefs;
import com.alsato.boost.notificationclean.db.NotificationInfoCursor;
import com.alsato.boost.notificationclean.model.event.NotificationCleanAllCompleteEvent;
import com.alsato.boost.notificationclean.ui.adapter.ItemTouchCallback;
import com.alsato.boost.notificationclean.ui.adapter.NotificationCleanAdapter;
import com.alsato.boost.notificationclean.ui.contract.NotificationCleanMainContract;
import com.alsato.boost.notificationclean.ui.presenter.NotificationCleanMainPresenter;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

@ProvidedBy(NotificationCleanMainPresenter.class)
public class NotificationCleanMainActivity extends BaseTaskResultActivity<NotificationCleanMainContract.Presenter>
        implements NotificationCleanMainContract.View2 {
    private static final ThinkLog logger = ThinkLog.getLogger(NotificationCleanMainActivity.class);
    /**
     * Shown only while the adapter has rows, and set invisible once the result view appears.
     */
    Button cleanButton;
    ImageView resultImage;
    RelativeLayout resultLayout;
    TextView resultText;
    /**
     * Title and message for the task result; stays null until the clean sequence builds it.
     */
    TaskResultType resultInfo;
    Handler handler2;
    private ThinkRecyclerView recyclerView;
    private CardView cardView;

    NotificationCleanAdapter adapter;

    /**
     * Row count captured when cleaning finishes, shown in the result message.
     */
    int totalCount = 0;
    /**
     * Rows still to remove with animation; the delayed runnable counts it down.
     */
    int remainingCount;
    /**
     * Starts at 1 and goes up once per animated removal; removal stops once it passes 5.
     */
    int removedCount;
    /**
     * Ad placement data; its text is used as the key when the native banner ad is preloaded.
     */
    private ResultAdInfo taskResult = new ResultAdInfo("NB_NotificationCleanTaskResult");
    /**
     * True from the start of the result scale animation until 500 ms after it ends; onBackPressed
     * ignores back while it is set.
     */
    boolean isAnimating = false;

    private final NotificationCleanAdapter.ListActionListener itemActionListener = new NotificationCleanAdapter.ListActionListener() {
        @Override
        public void onItemClick(int notificationType) {
            // Tapping a row only narrows the list to that notification type; the presenter decides
            // what to reload.
            presenterHolder.getPresenter().setNotificationTypeFilter(notificationType);
        }

        @Override
        public void onCleanClick() {
            // Stores the choice so that showCursor does not show the header again on the next
            // reload.
            NotificationPrefs.setShowOpenSuccessInList(NotificationCleanMainActivity.this, false);
            adapter.setHeaderShown(false);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onItemDetailClick(int notificationType, String packageName) {
            presenterHolder.getPresenter().setNotificationTypeFilter(notificationType);
            NotificationCleanManager notificationCleanManager = NotificationCleanManager.getInstance(NotificationCleanMainActivity.this);
            String notificationId = String.valueOf(notificationType);
            // Pending intents are kept by the manager under the notification type as a string, so
            // an int type of 7 is looked up as "7".
            PendingIntent pendingIntent = notificationCleanManager.pendingIntents.get(notificationId);
            if (pendingIntent != null) {
                try {
                    pendingIntent.send();
                    logger.detail("PendingIntent sent");
                    // A successful send skips the launcher fallback below; a cancelled intent
                    // falls through to it.
                    return;
                } catch (PendingIntent.CanceledException e) {
                    logger.error("PendingIntent cannot be sent with NotificationId " + notificationType, e);
                }
            }
            Intent launcherIntent = getPackageManager().getLaunchIntentForPackage(packageName);
            // If the package has no launch intent either, the tap does nothing beyond applying the
            // filter.
            if (launcherIntent != null) {
                logger.detail("LauncherIntent startScanning");
                startActivity(launcherIntent);
            }
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, NotificationCleanMainActivity.class);
        if (context instanceof NotificationListenerService) {
            // Start activity from notification listener should have this NEW_TASK flag
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // handleIntent reads this extra and sets the preference that shows the header in the list.
        intent.putExtra("remind_open_success", true);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the title bar with a back button that finishes, and a settings button that opens
        // NotificationCleanSettingActivity.
        setContentView(R.layout.c1);
        List<TitleBar.ButtonInfo> items = new ArrayList<>();
        items.add(new TitleBar.ButtonInfo(new TitleBar.ButtonIcon(R.drawable.io),
                new TitleBar.ButtonText(R.string.x1), new TitleBar.OnTitleButtonClickListener<TitleBar.ButtonInfo>() {
            @Override
            public void onTitleButtonClick(View view, TitleBar.ButtonInfo titleAction, int index) {
                Intent intent = new Intent(NotificationCleanMainActivity.this, NotificationCleanSettingActivity.class);
                startActivity(intent);
            }
        }));
        TitleBar titleBar = findViewById(R.id.w7);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, R.string.a48).setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setButtons(items).apply();

        recyclerView = findViewById(R.id.s2);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter gets the shared listener and the empty view before any cursor arrives;
        // showCursor fills it in later.
        adapter = new NotificationCleanAdapter(this);
        adapter.listener = itemActionListener;
        recyclerView.setAdapter(adapter);
        recyclerView.bindEmptyView(findViewById(R.id.r2), adapter);

        resultLayout = findViewById(R.id.ri);
        resultText = findViewById(R.id.a1r);
        resultImage = findViewById(R.id.kx);

        // ItemTouchCallback gets the adapter, so row gestures go straight to the adapter and not
        // through the presenter.
        ItemTouchCallback callback = new ItemTouchCallback(adapter);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);

        cleanButton = findViewById(R.id.c6);
        cleanButton.setOnClickListener(cleanClickListener);

        // A no-argument Handler uses the main thread's looper, so every step of the clean sequence
        // runs on the UI thread.
        handler2 = new Handler();

        // With notification access granted and cleaning enabled, the interstitial is requested and
        // the banner preloaded right away. Otherwise the guide is opened with request code 101,
        // and onActivityResult handles what happens next.
        if (PermissionHelper.isNotificationGranted(this)
                && NotificationPrefs.isNotificationCleanEnabled(NotificationCleanManager.getInstance(this).context)) {
            showInterstitialAd("I_NotificationCleanTaskResult");
            AdManager.getInstance().preloadNativeBannerAd(NotificationCleanMainActivity.this, taskResult.text);
        } else {
            Intent guideIntent = new Intent(NotificationCleanMainActivity.this, NotificationCleanGuideActivity.class);
            startActivityForResult(guideIntent, 101);
        }
        // Runs on first launch too, so the "remind_open_success" extra from start() takes effect
        // before the first cursor is shown.
        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            // Hands the adapter a null cursor so that it stops holding the presenter's cursor past
            // the activity's lifetime.
            adapter.setCursor(null);
        }
        super.onDestroy();
    }

    @Override
    public void onAdClosedOnResume() {
        // Uses resultInfo built at the end of the clean sequence; this path is also taken when no
        // interstitial could be shown.
        showTaskResultDelayed(5, resultInfo, taskResult, resultImage, 500);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 101 is the guide opened from onCreate. A result other than RESULT_OK requests
        // the ads, and RESULT_OK finishes this screen.
        if (requestCode == 101) {
            if (resultCode != RESULT_OK) {
                showInterstitialAd("I_NotificationCleanTaskResult");
                AdManager.getInstance().preloadNativeBannerAd(NotificationCleanMainActivity.this, taskResult.text);
            } else {
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the result animation and its 500 ms tail run, so the ad or
        // result step that follows it is not cut off.
        if (!isAnimating) {
            super.onBackPressed();
        }
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Only a true extra changes the preference; an intent without the extra leaves it as it
        // was.
        boolean remindOpenSuccess = intent.getBooleanExtra("remind_open_success", false);
        if (remindOpenSuccess) {
            NotificationPrefs.setShowOpenSuccessInList(this, true);
        }
    }

    @Override
    public void showCursor(NotificationInfoCursor cursor) {
        // When cleaning is disabled the list is emptied and the header hidden, so old rows are not
        // shown.
        if (NotificationPrefs.isNotificationCleanEnabled(NotificationCleanManager.getInstance(this).context)) {
            logger.detail("=> showJunkNotifications with list size: " + cursor.getCount());

            // The header is only ever switched on here; it is switched off by onCleanClick, the
            // clean button, or the disabled branch.
            if (NotificationPrefs.isShowOpenSuccessInList(NotificationCleanMainActivity.this)) {
                adapter.setHeaderShown(true);
            }
            adapter.setCursor(cursor);
            adapter.notifyDataSetChanged();

            // The emptiness check comes after setCursor so that it sees the new rows. A cursor
            // with no rows hides the clean button.
            if (adapter.isEmpty()) {
                cleanButton.setVisibility(View.GONE);
            } else {
                cleanButton.setVisibility(View.VISIBLE);
            }

            if (adapter.hasAdHeader) {
                adapter.hasAdHeader = true;
                adapter.adView = cardView;
                adapter.notifyDataSetChanged();
            }

        } else {
            adapter.setCursor(null);
            adapter.setHeaderShown(false);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showCleanComplete() {
        // After a clean completes, the list is refreshed by asking the presenter for junk
        // notifications again.
        presenterHolder.getPresenter().loadJunkNotifications();
    }

    @Override
    public void onCleanFinished() {
        // Scrolls to the top and locks interaction, because the removals below always target the
        // first data row.
        recyclerView.smoothScrollToPosition(0);
        recyclerView.setIsInteractive(false);
        // Both counts come from adapter.getItemCount() before anything is removed.
        remainingCount = adapter.getItemCount();
        totalCount = adapter.getItemCount();
        removedCount = 1;

        // Waits 300 ms and then another 500 ms before the first removal, leaving time for the
        // scroll to the top.
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }

                        // Animate the removal of at most five items, then clear the rest at once
                        if (remainingCount > 0) {
                            remainingCount--;
                            // The adapter's offset grows with each removal while the cursor stays
                            // the same, which is how the rows appear to shrink.
                            adapter.offset = removedCount;
                            removedCount++;
                            if (adapter.hasAdHeader) {
                                // With an ad header in position 0, the first data row is at
                                // position 1.
                                adapter.notifyItemRemoved(1);
                            } else {
                                adapter.notifyItemRemoved(0);
                            }
                            // Example: with 3 rows, three removals run 500 ms apart, the fourth
                            // run finds remainingCount 0 and falls through to the clear. With 8
                            // rows, the fifth removal raises removedCount to 6, so the other 3
                            // rows are cleared at once.
                            if (removedCount <= 5) {
                                handler2.postDelayed(this, 500);
                                return;
                            }
                        }

                        // Resets the offset before dropping the cursor so that a later cursor is
                        // not shown shifted.
                        adapter.offset = 0;
                        adapter.setCursor(null);
                        adapter.notifyDataSetChanged();

                        handler2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) {
                                    return;
                                }

                                // Posts the completion event on the default EventBus for any
                                // subscribers, then swaps the button for the result view.
                                EventBus.getDefault().post(new NotificationCleanAllCompleteEvent());
                                cleanButton.setVisibility(View.INVISIBLE);
                                resultLayout.setVisibility(View.VISIBLE);
                                resultText.setVisibility(View.VISIBLE);
                                // The message is formatted with totalCount, the row count captured
                                // before the removals.
                                resultText.setText(getString(R.string.ga, totalCount));
                                resultImage.setVisibility(View.VISIBLE);
                                resultInfo = new TaskResultType(getString(R.string.a48), getString(R.string.ga, totalCount));

                                // Scales the result image from 0 to full size over 1000 ms.
                                ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        float scale = (float) animation.getAnimatedValue();
                                        resultImage.setScaleX(scale);
                                        resultImage.setScaleY(scale);
                                    }
                                });
                                animator.setDuration(1000);
                                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                                animator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        isAnimating = true;
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // After a further 500 ms the back button works again. An
                                        // interstitial is shown if one is available; otherwise the
                                        // task result is shown directly.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                isAnimating = false;
                                                if (isFinishing()) {
                                                    return;
                                                }

                                                if (!showInterstitialAdInTaskResult()) {
                                                    onAdClosedOnResume();
                                                }
                                            }
                                        }, 500);
                                    }
                                });
                                animator.start();
                            }
                        }, 500);
                    }
                }, 500);

            }
        }, 300);
    }

    @Override
    public Context getContext() {
        return this;
    }

    private final View.OnClickListener cleanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.c6) {
                // The removal animator is set before cleaning starts, so the notifyItemRemoved
                // calls in onCleanFinished animate.
                recyclerView.setItemAnimator(new ItemRemoveAnimator());
                // Detaches the empty view bound in onCreate, so the list does not switch to it
                // while the clean sequence empties it.
                recyclerView.setEmptyView(null);

                if (NotificationPrefs.isShowOpenSuccessInList(NotificationCleanMainActivity.this)) {
                    // The header is hidden 200 ms after the click, and only if it was on.
                    handler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            adapter.setHeaderShown(false);
                            adapter.notifyDataSetChanged();
                        }
                    }, 200);
                }

                presenterHolder.getPresenter().cleanJunkNotifications();

                final View bottomBar = findViewById(R.id.a3b);
                // Slides the bottom bar down by its own height over 500 ms. A bar that has not
                // been laid out yet has height 0 and does not move.
                ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(bottomBar, View.TRANSLATION_Y,
                        new float[]{0.0F, (float) bottomBar.getHeight()});
                hideAnimator.setDuration(500);
                hideAnimator.start();
            }
        }
    };
}
