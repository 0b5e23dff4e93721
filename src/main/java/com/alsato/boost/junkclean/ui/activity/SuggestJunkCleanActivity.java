/*
 * Shows a reminder with the junk size given by the launching intent, and closes at once if that
 * size is missing or empty. The activity is the single click listener for three buttons. Clean
 * logs an analytics event and opens ScanJunkActivity; close just finishes. The disable button
 * opens DisableJunkReminderDialog, whose neutral button turns off junk clean reminders and logs
 * that choice.
 */
package com.alsato.boost.junkclean.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.junkclean.JunkCleanSettings;
import com.alsato.boost.prime.R;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

/**
 * 建议清理垃圾界面
 */
public class SuggestJunkCleanActivity extends BaseActivity implements View.OnClickListener {

    private TextView junkSizeText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cm);

        junkSizeText = findViewById(R.id.a06);
        ImageView closeBtn = findViewById(R.id.c9);
        ImageView disableReminderBtn = findViewById(R.id.cr);
        Button cleanButton = findViewById(R.id.c7);

        cleanButton.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        disableReminderBtn.setOnClickListener(this);

        Intent intent = getIntent();
        String junkSize = intent.getStringExtra("junk_size_to_clean");
        // The size string is put into the resource text and parsed as HTML, so markup in that
        // resource is rendered as styled text.
        if (!TextUtils.isEmpty(junkSize)) {
            junkSizeText.setText(Html.fromHtml(getString(R.string.rt, junkSize)));
        } else {
            // Without a size there is nothing to suggest, so the page closes, even though the
            // click listeners are already set.
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // All three buttons share this listener, so the view id picks the action.
        int id = v.getId();
        if (id == R.id.c7) {
            AnalyticsManager.getInstance().sendEvent("click_clean_in_junk_reminder", null);

            // The intent carries no is_auto_scan_clean extra, so the scan screen waits for the
            // user to tap clean.
            Intent scanJunkIntent = new Intent(this, ScanJunkActivity.class);
            startActivity(scanJunkIntent);
            finish();
        } else if (id == R.id.cr) {
            // The reminder page stays open behind the dialog; only confirming inside the dialog
            // changes the setting.
            DisableJunkReminderDialog.newInstance().showWithTag(this, "DisableJunkCleanReminderDialogFragment");
        } else if (id == R.id.c9) {
            finish();
        }
    }


    public static final class DisableJunkReminderDialog extends BaseDialogFragment<SuggestJunkCleanActivity> {

        public static DisableJunkReminderDialog newInstance() {
            return new DisableJunkReminderDialog();
        }

        @Override
        public void onStart() {
            super.onStart();

            Context context = getContext();
            if (context != null) {
                ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(ContextCompat.getColor(context, R.color.jl));
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            DialogBuilder builder = new DialogBuilder(getActivity()).setTitle(R.string.a41);
            builder.comment = builder.context.getString(R.string.gj);
            return builder.setNeutralButton(R.string.l2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FragmentActivity activity = getActivity();
                            // The dialog can outlive its activity, so the setting is written and
                            // logged only while an activity is attached.
                            if (activity != null) {
                                JunkCleanSettings.setRemindCleanJunkEnabled(activity, false);

                                // 取消通知勾选
                                AnalyticsManager.ParamsBuilder paramsBuilder = new AnalyticsManager.ParamsBuilder();
                                paramsBuilder.put("where", "JunkReminderPage");
                                AnalyticsManager.getInstance().sendEvent("disable_junk_reminder", paramsBuilder.params);
                            }
                        }
                    })
                    .setPositiveButton(R.string.td, null)
                    .create();
        }
    }
}
