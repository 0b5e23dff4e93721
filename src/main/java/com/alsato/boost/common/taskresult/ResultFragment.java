/*
 * Shows the result screen after a task finishes: a title bar, a message, a stack of suggestion
 * cards built by TaskResultView, and an icon that flies from where it sat on the calling screen
 * into its place in this layout. newInstance packs the source code, texts, ad text and the
 * on-screen Y of the caller's icon into the arguments, and onCreate reads them back.
 * onActivityCreated binds the views through populateView and schedules a rate-or-share prompt for
 * 1.5 seconds later. onStart then runs the icon animation once, using the targetIcon, resultIcon
 * and contentView fields that populateView has already set.
 */
package com.alsato.boost.common.taskresult;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.config.CountryCodeProvider;
import com.alsato.boost.common.taskresult.model.ResultAdInfo;
import com.alsato.boost.common.taskresult.model.TaskResultType;
import com.alsato.boost.common.taskresult.view.TaskResultView;
import com.alsato.boost.common.ui.FormatUtils;
import com.alsato.boost.common.ui.activity.RateStartsActivity;
import com.alsato.boost.junkclean.JunkCleanSettings;
import com.alsato.boost.main.ui.activity.AppShareActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.AndroidUtils;

public class ResultFragment extends Fragment {

    static final ThinkLog LOG = ThinkLog.getLogger(ResultFragment.class);
    private String title;
    private String message;
    private String adPresenter;
    /**
     * Task origin code read from the arguments. The value 1 makes the share prompt possible, and
     * TaskResultView leaves out the card that matches it.
     */
    int source;
    /**
     * On-screen Y of the caller's icon, taken in newInstance. populateView uses it as resultIcon's
     * starting Y after subtracting the status bar height.
     */
    private int resultViewY;
    private TaskResultView resultView;
    ImageView targetIcon;
    ImageView resultIcon;
    View contentView;
    private Handler handler;

    /**
     * Set to true when the icon animator set starts and back to false in its end callback.
     */
    public boolean animating = false;

    /**
     * Whether the icon animation is still to run; it runs only once.
     */
    private boolean pendingAnimation = true;

    /**
     * resultIcon must already be laid out on screen, because its location is read right away and
     * only the Y coordinate is kept. type and adInfo are dereferenced, so they must not be null.
     * adInfo.text may be null, and TaskResultView then adds no ad card.
     */
    public static ResultFragment newInstance(
            int source, TaskResultType type, ResultAdInfo adInfo, ImageView resultIcon) {
        ResultFragment fragment = new ResultFragment();
        Bundle args = new Bundle();
        args.putInt("source", source);
        args.putString("title", type.title);
        args.putString("message", type.message);
        args.putString("ad_presenter_str_native_top_card", adInfo.text);
        int[] locationTmp = new int[2];
        resultIcon.getLocationOnScreen(locationTmp);
        args.putInt("result_view_y", locationTmp[1]);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Handler is bound to the looper of the thread running onCreate, which is the main
        // thread. Both the delayed prompt and the animation post run there, so they can touch
        // views directly.
        handler = new Handler();
        Bundle args = getArguments();
        if (args != null) {
            // The default of 2 applies only when the key is missing; newInstance always writes it.
            source = args.getInt("source", 2);
            title = args.getString("title");
            message = args.getString("message");
            adPresenter = args.getString("ad_presenter_str_native_top_card");
            resultViewY = args.getInt("result_view_y", 0);
        }
    }

    @Nullable
    @Override
    public final View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ev, container, false);
    }

    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        // getView cannot be null here, because onCreateView always returns an inflated view. The
        // assert is only checked when assertions are enabled.
        assert view != null;
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.w7);
        // The back button does nothing unless the host activity implements TaskResultListener,
        // which then receives onActionClick.
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, title)
                .setBackButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentActivity activity = getActivity();
                        if (activity instanceof TaskResultListener) {
                            ((TaskResultListener) activity).onActionClick();
                        }
                    }
                })
                .apply();
        // populateView must run here, before onStart's posted animation reads targetIcon,
        // resultIcon and contentView. It also bumps the show count before the delayed prompt below
        // reads that count.
        populateView(view);

        // Show review or share dialog
        // Show review dialog at first, if not show then show share dialog
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 1500 ms delay can outlive the screen, so the runnable stops if the activity
                // is gone or finishing.
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    LOG.detail("Activity finished. Cancel showing rate");
                    return;
                }
                boolean showed = false;

                // The rating prompt wins whenever the provider allows it. The current show count
                // is stored as the count at which the rating dialog was shown.
                if (CountryCodeProvider.shouldShowRateStars(getContext())) {
                    int showTimes = AppPrefs.getTaskResultShowTimes(getContext());
                    AppPrefs.setOperationCountWhenShowRateDialog(getContext(), showTimes);

                    startActivity(new Intent(getActivity(), RateStartsActivity.class));
                    showed = true;
                }

                if (!showed) {
                    // The share prompt is tried only when no rating prompt was started and the
                    // task source is 1. It carries the last cleaned junk size as the two parts of
                    // the formatted pair, joined with no separator.
                    if (source == 1) {
                        if (CountryCodeProvider.shouldShowAppShare(getContext())) {
                            long cleanedJunkSize = JunkCleanSettings.getLastCleanJunkSize(getContext());
                            Pair<String, String> p = FormatUtils.formatFileSize(cleanedJunkSize);
                            String fileSizeString = p.first + p.second;
                            Intent intent = new Intent(getActivity(), AppShareActivity.class);
                            intent.putExtra("clean_junk_size", fileSizeString);
                            startActivity(intent);

                            // The show count is recorded only after the share activity has been
                            // started.
                            int showTimes = AppPrefs.getTaskResultShowTimes(getContext());
                            AppPrefs.setOperationCountWhenShowShare(getContext(), showTimes);
                        }
                    }
                }
            }
        }, 1500);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // onStart runs again each time the fragment becomes visible, for example on returning from
        // the rate or share activity. Clearing the flag first makes the flight animation run only
        // once.
        if (pendingAnimation) {
            pendingAnimation = false;
            // Posting moves the measuring of positions and widths to a later main-thread message,
            // after onStart returns, instead of reading them inside onStart.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Context context = getContext();
                    // The context is null if the fragment was detached before the posted runnable
                    // ran, so nothing is animated.
                    if (context == null) {
                        return;
                    }

                    int[] locationTmp = new int[2];
                    targetIcon.getLocationInWindow(locationTmp);
                    ObjectAnimator locationXAnimator = ObjectAnimator.ofFloat(resultIcon, View.X, resultIcon.getX(), locationTmp[0]);
                    // Window coordinates include the status bar height, so the same height is
                    // subtracted here as in populateView. This keeps the target Y in the same
                    // frame as resultIcon's starting Y.
                    ObjectAnimator locationYAnimator = ObjectAnimator.ofFloat(resultIcon, View.Y, resultIcon.getY(), locationTmp[1] - AndroidUtils.getStatusBarHeight(context));
                    // The scale factor maps resultIcon's width onto targetIcon's width. For
                    // example, a 48 px target and a 96 px icon give 0.5. If both widths are 0, the
                    // division 0/0 gives NaN, which is replaced by 1 so the size stays unchanged.
                    float scaleFactor = ((float) targetIcon.getWidth()) / resultIcon.getWidth();
                    if (Float.isNaN(scaleFactor)) {
                        scaleFactor = 1f;
                    }
                    ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(resultIcon, View.SCALE_X, scaleFactor);
                    ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(resultIcon, View.SCALE_Y, scaleFactor);
                    // A top-left pivot keeps the icon's top-left corner on the animated X/Y target
                    // while it shrinks. Scaling around the center would leave it offset from
                    // targetIcon.
                    resultIcon.setPivotX(0);
                    resultIcon.setPivotY(0);

                    // contentView fades from fully opaque to transparent over the same 500 ms as
                    // the move and scale.
                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(contentView, View.ALPHA, 1, 0);

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(locationXAnimator, locationYAnimator, scaleXAnimator, scaleYAnimator, alphaAnimator);
                    animatorSet.setDuration(500);
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            animating = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // At the end the moving copy is hidden and the real targetIcon, kept
                            // INVISIBLE since populateView, is shown in its place. The faded
                            // content is then removed from layout.
                            resultIcon.setVisibility(View.GONE);
                            targetIcon.setVisibility(View.VISIBLE);
                            contentView.setVisibility(View.GONE);
                            animating = false;
                        }
                    });
                    animatorSet.start();
                }
            });
        }
    }

    @Override
    public final void onDestroyView() {
        // Lets each card view release its resources through recycle before the fragment's view
        // hierarchy is torn down.
        if (resultView != null) {
            resultView.refresh();
        }
        super.onDestroyView();
    }

    /**
     * Finds and stores the views that the animation needs. It adds a new TaskResultView filled for
     * this source and ad text, places resultIcon at its starting height, and increments the stored
     * show count.
     */
    private void populateView(View fragmentView) {
        Context context = getContext();
        assert context != null;
        targetIcon = (ImageView) fragmentView.findViewById(R.id.l9);
        targetIcon.setImageResource(R.drawable.iv);
        TextView messageTextView = (TextView) fragmentView.findViewById(R.id.a16);
        messageTextView.setText(message);
        LinearLayout viewContainer = (LinearLayout) fragmentView.findViewById(R.id.mt);

        resultView = new TaskResultView(context);
        viewContainer.addView(resultView);
        resultView.populate(source, adPresenter);

        contentView = fragmentView.findViewById(R.id.a4z);
        resultIcon = (ImageView) fragmentView.findViewById(R.id.lt);

        // The target stays invisible so that only the flying resultIcon is seen until the
        // animation ends.
        targetIcon.setVisibility(View.INVISIBLE);
        // resultViewY is a screen coordinate that includes the status bar. For example, a screen Y
        // of 600 with a 72 px status bar gives setY(528).
        resultIcon.setY(resultViewY - AndroidUtils.getStatusBarHeight(context));

        // Each result screen shown adds one to the count. The prompt code records this count when
        // it shows the rating or share screen.
        AppPrefs.setTaskResultShowTimes(getContext(), AppPrefs.getTaskResultShowTimes(getContext()) + 1);
    }

    /**
     * Implemented by the host activity to receive the title bar's back-button click.
     */
    public interface TaskResultListener {
        void onActionClick();
    }
}
