/*
 * Developer screen for junk-clean settings, built as a list whose toggles and rows share two
 * listeners that route on item IDs. Toggles write straight to JunkCleanSettings, while the two
 * action rows call into the presenter, and the View2 callbacks below show toasts and a progress
 * dialog for the results. Turning on the debug reminder interval opens a nested dialog that takes
 * a number of seconds, stores it in milliseconds and redraws the list. populateList rebuilds every
 * item from the stored settings, so it is called again after each change that should show up on
 * screen.
 */
package com.alsato.boost.junkclean.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.alsato.boost.common.ui.FormatUtils;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.junkclean.JunkCleanSettings;
import com.alsato.boost.junkclean.ui.contract.JunkCleanDeveloperContract;
import com.alsato.boost.junkclean.ui.presenter.JunkCleanDeveloperPresenter;
import com.alsato.boost.prime.R;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.dialog.ProgressDialogFragment;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.thinklist.TextThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItemAdapter;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListListeners;
import com.welvelix.common.ui.thinklist.ToggleThinkItem;
import com.welvelix.common.ui.thinklist.ValueThinkItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The annotation names the presenter class, which the activity then reaches through
 * presenterHolder.
 */
@ProvidedBy(JunkCleanDeveloperPresenter.class)
public class JunkCleanDeveloperActivity extends BaseActivity<JunkCleanDeveloperContract.Presenter>
        implements JunkCleanDeveloperContract.View2 {
    /**
     * These IDs are how the shared listeners tell rows apart; the reminder value row is built
     * without an ID and gets no listener.
     */
    private static final int ITEM_ID_SHOW_JUNK_PATHS = 1;
    private static final int ITEM_ID_CREATE_JUNKS = 2;
    private static final int ITEM_ID_CLEAN_EMPTY_FOLDERS = 3;
    private static final int ITEM_ID_DEBUG_JUNK_CLEAN_REMINDER_INTERVAL = 4;

    private final ToggleThinkItem.OnToggleButtonClickListener toggleListener = new ToggleThinkItem.OnToggleButtonClickListener() {
        @Override
        public boolean onToggleButtonClick(int itemId, boolean isChecked) {
            // If the item is already checked, the click goes through and onToggleChanged clears
            // the interval. If it is unchecked, the dialog is opened and false is returned, so the
            // on state only appears after a value is saved and populateList redraws the row.
            if (itemId == ITEM_ID_DEBUG_JUNK_CLEAN_REMINDER_INTERVAL) {
                if (isChecked) {
                    return true;
                }

                ChangeAutoBoostIntervalDialogFragment.newInstance()
                        .showWithTag(JunkCleanDeveloperActivity.this, "ChangeAutoBoostIntervalDialogFragment");
                return false;
            }

            return true;
        }

        @Override
        public void onToggleChanged(int itemId, boolean isOn) {
            if (itemId == ITEM_ID_SHOW_JUNK_PATHS) {
                JunkCleanSettings.setShowJunkPathsEnabled(JunkCleanDeveloperActivity.this, isOn);
            } else if (itemId == ITEM_ID_DEBUG_JUNK_CLEAN_REMINDER_INTERVAL) {
                if (!isOn) {
                    // -1 marks "no debug interval"; because populateList checks for a value above
                    // 0, the redraw shows the toggle off and drops the seconds comment.
                    JunkCleanSettings.setDebugRemindJunkCleanInterval(JunkCleanDeveloperActivity.this, -1);
                    populateList();
                }
            }
        }
    };

    private final ThinkListListeners.OnThinkItemClickListener itemClickListener = new ThinkListListeners.OnThinkItemClickListener() {
        @Override
        public void onThinkItemClick(View view, int position, int itemId) {
            if (itemId == ITEM_ID_CREATE_JUNKS) {
                // The "Create Junks" row calls scanDeveloperJunk; showScanFinished is the callback
                // whose toast reports "Create junks complete."
                JunkCleanDeveloperActivity.this.presenterHolder.getPresenter().scanDeveloperJunk();

            } else if (itemId == ITEM_ID_CLEAN_EMPTY_FOLDERS) {
                // The "Clean Empty Folders" row calls createTestLogs; by their text, the progress
                // dialog and the "empty folders cleaned" toast belong to this action.
                JunkCleanDeveloperActivity.this.presenterHolder.getPresenter().createTestLogs();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cj);

        TitleBar titleBar = findViewById(R.id.w7);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, "Junk Clean")
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .apply();

        populateList();
    }

    /**
     * Each call builds new items and a new adapter from the stored settings rather than updating
     * rows in place. It is called from onCreate, when the debug toggle is turned off, and after
     * the dialog saves an interval.
     */
    private void populateList() {
        List<ThinkItem> thinkItems = new ArrayList<>();

        ToggleThinkItem showJunkPathsThinkItem = new ToggleThinkItem(this, ITEM_ID_SHOW_JUNK_PATHS, "Show Junk Paths",
                JunkCleanSettings.isShowJunkPathsEnabled(this));
        showJunkPathsThinkItem.setToggleButtonClickListener(toggleListener);
        thinkItems.add(showJunkPathsThinkItem);

        TextThinkItem createJunksThinkItem = new TextThinkItem(this, ITEM_ID_CREATE_JUNKS, "Create Junks");
        createJunksThinkItem.setThinkItemClickListener(itemClickListener);
        thinkItems.add(createJunksThinkItem);

        TextThinkItem cleanEmptyFoldersThinkItem = new TextThinkItem(this, ITEM_ID_CLEAN_EMPTY_FOLDERS,
                "Clean Empty Folders");
        cleanEmptyFoldersThinkItem.setThinkItemClickListener(itemClickListener);
        thinkItems.add(cleanEmptyFoldersThinkItem);

        // Show junk clean reminder interval
        long remindInterval = JunkCleanSettings.getRemindJunkInterval(this);
        // Read-only display of the stored reminder interval; no listener is set on it.
        ValueThinkItem junkCleanReminderItem = new ValueThinkItem(this,
                "Junk Clean Reminder Interval",
                FormatUtils.formatDuration(remindInterval));
        thinkItems.add(junkCleanReminderItem);

        long debugRemindJunkCleanInterval = JunkCleanSettings
                .getDebugRemindJunkCleanInterval(this);
        ToggleThinkItem debugJunkCleanReminderItem = new ToggleThinkItem(this,
                ITEM_ID_DEBUG_JUNK_CLEAN_REMINDER_INTERVAL, "Debug Auto Boost Interval",
                debugRemindJunkCleanInterval > 0);
        // The stored value is in milliseconds and integer division drops the remainder, e.g. 90000
        // shows "90s" and 1500 shows "1s".
        if (debugRemindJunkCleanInterval > 0) {
            long second = debugRemindJunkCleanInterval / 1000;
            debugJunkCleanReminderItem.setComment(second + "s");
        }
        debugJunkCleanReminderItem.setToggleButtonClickListener(toggleListener);
        thinkItems.add(debugJunkCleanReminderItem);

        ThinkList thinkList = findViewById(R.id.wf);

        ThinkItemAdapter thinkItemAdapter = new ThinkItemAdapter(thinkItems);
        thinkList.setAdapter(thinkItemAdapter);
    }

    @Override
    public final void showScanFinished() {
        Toast.makeText(this, "Create junks complete.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void showTaskMessage(String message) {
        // Shown under a tag that showTaskProgress later dismisses, so that tag string has to stay
        // identical in both methods.
        new ProgressDialogFragment.Builder(this)
                .setMessage("Cleaning...")
                .build(message)
                .show(getSupportFragmentManager(), "cleaning_empty_folders_progress_dialog");

    }

    @Override
    public final void showTaskProgress(int progress) {
        dismissDialogByTag("cleaning_empty_folders_progress_dialog");
        // The progress value is shown as the count of folders cleaned.
        Toast.makeText(this, progress + " empty folders cleaned!", Toast.LENGTH_LONG).show();
    }

    @Override
    public final Context getContext() {
        // Satisfies the contract's getContext by handing back the activity itself.
        return this;
    }

    public static final class ChangeAutoBoostIntervalDialogFragment extends BaseDialogFragment<JunkCleanDeveloperActivity> {

        public static ChangeAutoBoostIntervalDialogFragment newInstance() {
            return new ChangeAutoBoostIntervalDialogFragment();
        }

        private MaterialEditText intervalEditText;

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = getContext();
            if (context == null) {
                // When detached, a plain dialog is returned and intervalEditText is never created.
                return createAlertDialog();
            }

            intervalEditText = new MaterialEditText(getContext());
            intervalEditText.setMetTextColor(ContextCompat.getColor(getContext(), R.color.in));
            intervalEditText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
            intervalEditText.setHint("Interval seconds");
            intervalEditText.setFloatingLabelText(null);
            // A plain number input class accepts digits only, so the text parsed later has no sign
            // or decimal point.
            intervalEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            intervalEditText.setSingleLine(true);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(
                    requireActivity().getResources().getDimensionPixelSize(R.dimen.kc),
                    requireActivity().getResources().getDimensionPixelSize(R.dimen.kd),
                    requireActivity().getResources().getDimensionPixelSize(R.dimen.kc),
                    requireActivity().getResources().getDimensionPixelSize(R.dimen.kd));

            intervalEditText.setLayoutParams(lp);

            DialogBuilder builder = new DialogBuilder(getActivity());
            builder.title = "Debug Junk Clean Reminder Interval";
            builder.customView = intervalEditText;
            // The empty listener only makes the positive button exist; onStart replaces its click
            // handling so that empty input does not close the dialog, which a normal AlertDialog
            // button click would do.
            return builder.setPositiveButton(R.string.tx, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Nothing
                }
            }).create();
        }

        @Override
        public final void onStart() {
            super.onStart();

            // The AlertDialog buttons can be fetched here because the dialog has been shown by the
            // time onStart runs.
            AlertDialog dialog = (AlertDialog) getDialog();
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JunkCleanDeveloperActivity activity = (JunkCleanDeveloperActivity) getActivity();

                    String intervalString = intervalEditText.getText().toString();
                    // Empty input shakes the field and leaves the dialog open for another try.
                    if (TextUtils.isEmpty(intervalString)) {
                        Animation shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.ag);
                        intervalEditText.startAnimation(shakeAnimation);
                    } else {
                        // Seconds are turned into milliseconds, e.g. "30" is stored as 30000.
                        // populateList then shows the debug toggle on with the comment "30s".
                        JunkCleanSettings.setDebugRemindJunkCleanInterval(activity,
                                Long.parseLong(intervalString.trim()) * 1000);
                        activity.populateList();

                        // The dialog is closed only after the value has been saved and the list
                        // redrawn.
                        dismissInHost(getActivity());
                    }
                }
            });
        }
    }
}
