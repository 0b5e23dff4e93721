/*
 * Shows one clip's time and text, received as a parcelable extra from start. Two buttons run tasks
 * on that clip through TaskRunner: ApplyClipTask, whose result is ignored, and InsertClipTask,
 * whose result closes the screen. The task references are kept so onDestroy can detach their
 * callbacks and cancel them.
 */
package com.alsato.boost.clipboardmanager.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alsato.boost.clipboardmanager.task.ApplyClipTask;
import com.alsato.boost.clipboardmanager.task.InsertClipTask;
import com.alsato.boost.clipboardmanager.model.ClipContent;
import com.alsato.boost.common.ui.FormatUtils;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.TaskRunner;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class ClipboardManagerContentActivity extends BaseActivity {
    ClipContent clipContent;
    /**
     * firstTask holds the insert task and pairs with secondTaskListener; secondTask holds the
     * apply task and pairs with firstTaskListener.
     */
    InsertClipTask firstTask;
    ApplyClipTask secondTask;

    public static void start(Activity activity, ClipContent clipContent) {
        Intent intent = new Intent(activity, ClipboardManagerContentActivity.class);
        // The extra key must match the one read in onCreate.
        intent.putExtra("clip_board_content", clipContent);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the clip text out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.b8);

        Intent intent = getIntent();
        if (intent != null) {
            clipContent = intent.getParcelableExtra("clip_board_content");
            // Without a clip in the extra, the activity closes and returns before any views are
            // bound.
            if (clipContent == null) {
                finish();
                return;
            }
        }

        List<TitleBar.TitleButton> titleItems = new ArrayList<>();

        TitleBar.TitleButton configureItem = new TitleBar.TitleButton(
                new TitleBar.ButtonIcon(R.drawable.io), new TitleBar.ButtonText(R.string.x1),
                new TitleBar.TitleButtonClickListener() {
                    @Override
                    public void onTitleButtonClick(View view, TitleBar.TitleButtonInfo titleItem_, int actionId) {
                        Intent intent = new Intent(ClipboardManagerContentActivity.this, ClipboardManagerSettingsActivity.class);
                        startActivity(intent);
                    }
                }
        );
        titleItems.add(configureItem);

        TitleBar titleBar = (TitleBar) findViewById(R.id.w7);
        TitleBar.TitleMode mode = TitleBar.TitleMode.View;
        titleBar.getConfigure()
                .setTitle(mode, R.string.a3g)
                .setBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .setTitleButtons(titleItems)
                .setMaxVisibleButtonCount(mode, 1)
                .setMode(mode)
                .apply();

        TextView timeText = findViewById(R.id.a1y);
        TextView contentText = findViewById(R.id.yd);
        Button applyBtn = findViewById(R.id.ca);
        Button insertBtn = findViewById(R.id.cd);

        timeText.setText(FormatUtils.formatRelativeTimeWithClock(this, clipContent.timestamp));
        contentText.setText(clipContent.text);

        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click creates a new task and replaces the previous reference, so onDestroy
                // cancels only the most recent one.
                secondTask = new ApplyClipTask(ClipboardManagerContentActivity.this);
                secondTask.callback = firstTaskListener;
                // The clip is passed as a single-element parameter array.
                TaskRunner.execute(secondTask, new ClipContent[]{clipContent});
            }
        });

        insertBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstTask = new InsertClipTask(ClipboardManagerContentActivity.this);
                firstTask.callback = secondTaskListener;
                TaskRunner.execute(firstTask, new ClipContent[]{clipContent});
            }
        });
    }

    /**
     * Ignores the result, so the screen stays open after an apply.
     */
    final ApplyClipTask.ApplyClipCallback firstTaskListener = new ApplyClipTask.ApplyClipCallback() {
        @Override
        public void onResult(boolean success) {
        }
    };

    final InsertClipTask.InsertClipCallback secondTaskListener = new InsertClipTask.InsertClipCallback() {
        @Override
        public void onResult(boolean success) {
            // Closes the screen whether or not the insert succeeded.
            finish();
        }
    };

    @Override
    public void onDestroy() {
        if (firstTask != null) {
            // The callback is cleared before cancelling, so the task no longer holds this
            // activity's listener.
            firstTask.callback = null;
            firstTask.cancel(true);
            firstTask = null;
        }
        if (secondTask != null) {
            secondTask.callback = null;
            secondTask.cancel(true);
            secondTask = null;
        }
        super.onDestroy();
    }
}
