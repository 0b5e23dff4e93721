/*
 * Developer screen that lists the current auto-boost interval and a toggle for a debug interval
 * override. refreshList reads both values from AutoBoostSettings and rebuilds the list, and it
 * runs again whenever the override changes. Turning the toggle on goes through
 * ChangeAutoBoostIntervalDialog, which stores the typed seconds as milliseconds. Turning it off
 * stores -1, which refreshList shows as off because only positive values count as set.
 */
package com.alsato.boost.autoboost.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.alsato.boost.autoboost.core.AutoBoostSettings;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.prime.R;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.thinklist.TextThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItemAdapter;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ToggleThinkItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class AutoBoostDeveloperActivity extends BaseActivity {
    /**
     * Item 1 is the debug toggle, created with that id in refreshList; any other position toggles
     * freely.
     */
    private final ToggleThinkItem.OnToggleButtonClickListener toggleListener = new ToggleThinkItem.OnToggleButtonClickListener() {
        @Override
        public final boolean shouldToggle(int itemPosition, boolean isOn) {
            // When item 1 is reported off, the switch is refused and the interval dialog opens
            // instead; the toggle shows on only after the dialog saves a value and the list is
            // rebuilt.
            if (itemPosition == 1
                    && !isOn) {
                ChangeAutoBoostIntervalDialog.newInstance()
                        .showSafely(AutoBoostDeveloperActivity.this,
                                "ChangeAutoBoostIntervalDialogFragment");
                return false;
            }
            return true;
        }

        @Override
        public final void onToggled(int itemPosition, boolean isOn) {
            if (itemPosition == 1) {
                // Storing -1 clears the override, and rebuilding the list shows the toggle off
                // with no comment.
                if (!isOn) {
                    AutoBoostSettings.setDebugAutoBoostInterval(AutoBoostDeveloperActivity.this, -1);
                    refreshList();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cj);
        ((TitleBar) findViewById(R.id.w7)).getConfigure().setTitle(TitleBar.TitleMode.View, "Auto Boost").setBackButtonClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        }).apply();
        refreshList();
    }

    private void refreshList() {
        List thinkList = new ArrayList<>();
        long autoBoostInterval = AutoBoostSettings.getAutoBoostInterval(this);
        // Intervals are stored in milliseconds and shown in whole seconds: 90000 shows as "90s",
        // and 1500 shows as "1s".
        thinkList.add(new TextThinkItem(this, "Auto Boost Interval", autoBoostInterval / 1000 + "s"));

        long debugAutoBoostInterval = AutoBoostSettings.getDebugAutoBoostInterval(this);
        // The toggle is on exactly when a positive debug interval is stored, so -1 or 0 show it
        // off.
        ToggleThinkItem autoBoostDebugToggleItem = new ToggleThinkItem(this, 1, "Debug Auto Boost Interval", debugAutoBoostInterval > 0);
        if (debugAutoBoostInterval > 0) {
            autoBoostDebugToggleItem.setComment(debugAutoBoostInterval / 1000 + "s");
        }
        autoBoostDebugToggleItem.setToggleButtonClickListener(toggleListener);
        thinkList.add(autoBoostDebugToggleItem);
        ((ThinkList) findViewById(R.id.wf)).setAdapter(new ThinkItemAdapter(thinkList));
    }

    /**
     * Dialog that asks for the debug interval in seconds; input is checked and saved only by the
     * positive-button handler set in onStart.
     */
    public static final class ChangeAutoBoostIntervalDialog extends BaseDialogFragment<AutoBoostDeveloperActivity> {
        private MaterialEditText intervalInput;

        public static ChangeAutoBoostIntervalDialog newInstance() {
            return new ChangeAutoBoostIntervalDialog();
        }

        @Override
        public final void onStart() {
            // Replacing the shown dialog's positive-button listener stops a tap from closing it
            // automatically: the dialog stays open on bad input and closes only through dismiss()
            // after a valid value is saved.
            super.onStart();
            ((AlertDialog) getDialog())
                    .getButton(-1).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    AutoBoostDeveloperActivity activity = (AutoBoostDeveloperActivity) getActivity();
                    String textStr = intervalInput.getText().toString();
                    // Empty input plays animation ag on the field and leaves the dialog open.
                    if (TextUtils.isEmpty(textStr)) {
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.ag);
                        intervalInput.startAnimation(animation);
                        return;
                    }

                    long seconds;
                    try {
                        // Trimming happens only here, so input of just spaces passes the empty
                        // check but fails parsing; a decimal such as "1.5" also fails
                        // Long.parseLong and gets the same animation.
                        seconds = Long.parseLong(textStr.trim());
                    } catch (NumberFormatException e) {
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.ag);
                        intervalInput.startAnimation(animation);
                        return;
                    }
                    // Seconds become milliseconds: 30 is stored as 30000, which refreshList then
                    // shows as "30s" beside an on toggle.
                    AutoBoostSettings.setDebugAutoBoostInterval(activity, seconds * 1000);
                    activity.refreshList();
                    dismiss();
                }
            });
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = getContext();
            // Without a context, the base dialog from createAlertDialog is returned, with no input
            // field.
            if (context == null) {
                return createAlertDialog();
            }

            intervalInput = new MaterialEditText(context);
            intervalInput.setMetTextColor(ContextCompat.getColor(context, R.color.in));
            intervalInput.setFloatingLabel(2);
            intervalInput.setHint("Interval seconds");
            intervalInput.setFloatingLabelText(null);
            // Numeric keyboard; the decimal flag still lets a point be typed, which parsing then
            // rejects.
            intervalInput.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
            intervalInput.setSingleLine(true);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with the height fitted to
            // the text.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            layoutParams.setMargins(
                    requireActivity().getResources().getDimensionPixelSize(R.dimen.kc),
                    requireActivity().getResources().getDimensionPixelSize(R.dimen.kd),
                    requireActivity().getResources().getDimensionPixelSize(R.dimen.kc),
                    requireActivity().getResources().getDimensionPixelSize(R.dimen.kd));
            intervalInput.setLayoutParams(layoutParams);

            BaseDialogFragment.DialogBuilder builder = new BaseDialogFragment.DialogBuilder(getActivity());
            builder.title = "Debug Auto Boost Interval";
            builder.customView = intervalInput;
            // The button's working handler is the listener set on it in onStart().
            return builder.setPositiveButton(R.string.tx, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                }
            }).create();
        }
    }
}
