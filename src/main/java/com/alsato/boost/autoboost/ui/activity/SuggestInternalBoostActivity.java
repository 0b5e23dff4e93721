/*
 * Shows the same layout as SuggestBoostActivity as a manual offer with no countdown: the user must
 * press the action button to open CleanMemoryActivity with the passed app list and mode. launch
 * passes the memory size and mode as extras and the app list through TransientDataStore. onCreate
 * reads them, sets the button label at once, and fills either the per-app title or the memory
 * summary. A popup on the more button offers one item that shows DisableAutoBoostDialogFragment,
 * whose neutral button turns auto boost off through AutoBoostSettings. onStop finishes the
 * activity, so it does not survive leaving the foreground.
 */
package com.alsato.boost.autoboost.ui.activity;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsato.boost.autoboost.core.AutoBoostSettings;
import com.alsato.boost.autoboost.ui.adapter.RunningAppsAdapter;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.ui.activity.CleanMemoryActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.TransientDataStore;
import com.welvelix.common.ui.ActionPopup;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.view.ThinkRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SuggestInternalBoostActivity extends BaseActivity implements View.OnClickListener {
    private static final ThinkLog logger = ThinkLog.getLogger(SuggestInternalBoostActivity.class);
    private List<RunningApp> runningApps;
    private long memorySize;
    private boolean appMode;
    /**
     * Holds the ActionPopup built in onCreate; onClick shows it when the more button is pressed.
     */
    private ActionPopup dialog;

    public static void launch(Context context, long memory, boolean appModel, List<RunningApp> apps) {
        Intent intent = new Intent(context, SuggestInternalBoostActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("remind_boost://memory", memory);
        intent.putExtra("remind_boost://is_app_mode", appModel);
        TransientDataStore.getInstance().put("remind_boost://apps", apps);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aj);
        Intent intent = getIntent();
        // The return is needed because finish alone does not stop the rest of onCreate from
        // reading a null intent.
        if (intent == null) {
            finish();
            return;
        }
        // A missing memory extra becomes 0, which forces the summary branch below.
        memorySize = intent.getLongExtra("remind_boost://memory", 0);
        appMode = intent.getBooleanExtra("remind_boost://is_app_mode", false);
        // init button
        Button actionButton = findViewById(R.id.c3);
        ImageView moreButton = findViewById(R.id.cp);
        ImageView closeButton = findViewById(R.id.c9);

        final TextView boostButton = actionButton;
        final TextView titleView = findViewById(R.id.yt);
        final TextView summaryView = findViewById(R.id.yu);
        ThinkRecyclerView recyclerView = findViewById(R.id.s7);

        moreButton.setOnClickListener(this);
        boostButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // One item with id 1; the listener's switch matches that id and shows the
        // disable-confirmation dialog under a fixed tag.
        List<ActionPopup.ActionItem> items = new ArrayList<>(1);
        items.add(new ActionPopup.ActionItem(1, this.getString(R.string.l2)));
        ActionPopup popup = new ActionPopup(this, moreButton);
        popup.usePopupMenu = true;
        popup.items = items;
        popup.itemSelectedListener = new ActionPopup.ItemSelectedListener() {
            @Override
            public void onItemSelected(ActionPopup.ActionItem item) {
                switch (item.id) {
                    case 1:
                        DisableAutoBoostDialogFragment.newInstance().showWithTag(SuggestInternalBoostActivity.this, "DisableAutoBoostDialogFragment");
                        break;
                }
            }
        };
        dialog = popup;
        // The label is final from the start because this screen never counts down; app mode uses
        // fixed text, otherwise the formatted memory size.
        if (appMode) {
            boostButton.setText(R.string.bd);
        } else {
            boostButton.setText(getString(R.string.bs,
                AndroidUtils.formatFileSize(memorySize)));
        }

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        final RunningAppsAdapter adapter = new RunningAppsAdapter(this);
        recyclerView.setAdapter(adapter);

        // Unchecked cast of the list put by launch; a null or empty result is covered by
        // showStopApps.
        runningApps = (List<RunningApp>) TransientDataStore.getInstance().pop("remind_boost://apps");

        // Needs memory above 0 and a non-empty list; otherwise the list view is hidden and only
        // the summary shows.
        boolean showStopApps = memorySize > 0 && runningApps != null && !runningApps.isEmpty();

        if (showStopApps) {
            titleView.setVisibility(View.VISIBLE);
            summaryView.setVisibility(View.GONE);
            String template = this.getString(R.string.g2, runningApps.size());
            titleView.setText(template);
            int stopColor = 0xFFEF6C60;
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(stopColor);
            SpannableStringBuilder text = new SpannableStringBuilder(titleView.getText().toString());
            // Digit width of the app count, e.g. 7 apps gives 1, so the colour and 20 dip size
            // cover only the first character.
            int stopLength = String.valueOf(runningApps.size()).length();
            // 33 equals Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, the flag named on the size span in the
            // summary branch.
            text.setSpan(colorSpan, 0, stopLength, 33);
            AbsoluteSizeSpan textSizeSpan = new AbsoluteSizeSpan(20, true);
            text.setSpan(textSizeSpan, 0, stopLength, 33);
            titleView.setText(text);
            adapter.apps = runningApps;
            adapter.notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            summaryView.setVisibility(View.VISIBLE);
            String memorySizeStr = AndroidUtils.formatFileSize(memorySize);
            String summary = this.getString(R.string.g5, memorySizeStr);
            summaryView.setText(summary);
            int stopColor = 0xFFEF6C60;
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(stopColor);
            SpannableStringBuilder text = new SpannableStringBuilder(summaryView.getText().toString());
            // Colour, 21 dip size and bold cover the first memorySizeStr.length() characters of
            // the summary.
            text.setSpan(colorSpan, 0, memorySizeStr.length(), 33);
            text.setSpan(new AbsoluteSizeSpan(21, true),
                0, memorySizeStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, memorySizeStr.length(), 33);
            summaryView.setText(text);
        }
    }

    /**
     * Confirmation dialog whose neutral button disables auto boost; the positive button only
     * closes it.
     */
    public static final class DisableAutoBoostDialogFragment extends BaseDialogFragment<SuggestInternalBoostActivity> {

        public static DisableAutoBoostDialogFragment newInstance() {
            return new DisableAutoBoostDialogFragment();
        }

        @Override
        public void onStart() {
            super.onStart();
            Context context = getContext();
            // getContext is null once the fragment is detached, so the recolouring is skipped
            // then; -2 is DialogInterface.BUTTON_NEGATIVE.
            if (context != null) {
                ((AlertDialog) getDialog())
                    .getButton(-2).setTextColor(ContextCompat.getColor(context, R.color.jl));
            }
        }

        @Override
        public final Dialog onCreateDialog() {
            BaseDialogFragment.DialogBuilder builder = new BaseDialogFragment.DialogBuilder(getActivity());
            builder.setTitle(R.string.a38);
            builder.messageResId = R.string.gi;
            builder.setNeutralButton(R.string.l2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The activity can be gone when the button is clicked, so both the settings
                    // change and the "disable_auto_boost" event need it present.
                    if (getActivity() != null) {
                        AutoBoostSettings.setAutoBoostEnabled(getActivity(), false);
                        AnalyticsManager
                            .getInstance()
                            .sendEvent("disable_auto_boost", new AnalyticsManager.ParamsBuilder()
                                .put("where", "AutoBoostPage")
                                .params);
                    }
                }
            });
            // A null listener still closes the dialog, because AlertDialog buttons dismiss on
            // click.
            return builder.setPositiveButton(R.string.td, (DialogInterface.OnClickListener) null).create();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        logger.detail("==> showDialog");
        View partRoot = findViewById(R.id.qy);
        // Slides the root up from its own height to 0 over 1000 ms at constant speed.
        int y = partRoot.getHeight();
        ObjectAnimator animator = ObjectAnimator.ofFloat(partRoot,
            View.TRANSLATION_Y, y, 0);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Finishing on stop means the prompt is closed rather than left in the background.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the transition animation for every finish, including from onStop and onClick.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.c3:
                // Passes the popped list and mode on, then closes this screen; the analytics event
                // is sent after finish is requested.
                CleanMemoryActivity.launchWithSelection(this, runningApps, appMode);
                finish();
                AnalyticsManager.getInstance().sendEvent("click_boost_in_auto_internal_boost", null);
                break;
            case R.id.cp:
                // Opens the popup menu whose single item leads to DisableAutoBoostDialogFragment.
                dialog.show();
                break;
            case R.id.c9:
                // Closes without launching anything and without sending an event.
                finish();
                break;
            default:
                break;
        }
    }
}
