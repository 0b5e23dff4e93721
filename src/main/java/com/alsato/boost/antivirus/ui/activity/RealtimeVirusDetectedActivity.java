/*
 * An alert screen for an app that real-time scanning has flagged. start2 puts the ScanResult into
 * the intent as a parcelable extra. handleIntent reads it in onCreate and again in onNewIntent,
 * closes the screen when it is missing, and otherwise fills in the views. From here the user can
 * close the screen, ignore the app, uninstall it, or use the icon's menu to open a confirmation
 * dialog that turns off real-time monitoring. Open and close animations are both turned off.
 */
package com.alsato.boost.antivirus.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.antivirus.model.IgnoredApp;
import com.alsato.boost.antivirus.protection.AntivirusPrefs;
import com.alsato.boost.antivirus.protection.IgnoredAppManager;
import com.alsato.boost.common.avengine.model.ScanResult;
import com.alsato.boost.common.avengine.scan.ThreatNameMapper;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.ActionPopup;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class RealtimeVirusDetectedActivity extends BaseActivity {
    private static final ThinkLog LOG = ThinkLog.getLogger(RealtimeVirusDetectedActivity.class);
    /**
     * Replaced by each handled intent. Click handlers read it at click time, so they always see
     * the latest result.
     */
    private ScanResult scanResult;
    private ImageView iconView;

    /**
     * Puts the result under the same extra key that handleIntent reads, adds a launch flag, starts
     * the activity, and then records an analytics event with no parameters.
     */
    public static void start2(Context context, ScanResult scanResult) {
        Intent intent = new Intent(context, RealtimeVirusDetectedActivity.class);
        intent.putExtra("realtime_scan_result", scanResult);
        intent.addFlags(268435456);
        context.startActivity(intent);
        AnalyticsManager.getInstance().sendEvent("show_realtime_scan_virus_detected", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Turns off the enter animation before the base setup runs.
        this.overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.c7);
        this.handleIntent(this.getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.handleIntent(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the exit animation is also turned off.
        this.overridePendingTransition(0, 0);
    }

    private void handleIntent(Intent intent) {
        // Both a missing intent and a missing scan result close the screen, so bindViews never
        // runs without a result.
        if (intent == null) {
            LOG.detail("intent is null");
            this.finish();
        } else {
            this.scanResult = (ScanResult)intent.getParcelableExtra("realtime_scan_result");
            if (this.scanResult == null) {
                LOG.detail("scan result is null");
                this.finish();
            } else {
                // Each call looks the views up again and re-registers every listener on them.
                this.bindViews();
            }
        }
    }

    private void bindViews() {
        this.iconView = (this.findViewById(R.id.ku));
        ImageView closeView = this.findViewById(R.id.je);
        TextView threatNameText = this.findViewById(R.id.a1k);
        ImageView appIconView = this.findViewById(R.id.k9);
        TextView appNameText = this.findViewById(R.id.xj);
        TextView threatDescriptionText = this.findViewById(R.id.a1a);
        Button uninstallButton = this.findViewById(R.id.db);
        TextView ignoreText = this.findViewById(R.id.xa);
        TextView packageNameText = this.findViewById(R.id.a0k);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                RealtimeVirusDetectedActivity.this.finish();
            }
        });
        // Opens a popup menu with one action, id 1. Choosing it shows the confirmation dialog
        // under a fixed tag.
        this.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                List<ActionPopup.ActionItem> items = new ArrayList<>(1);
                items.add(new ActionPopup.ActionItem(1, RealtimeVirusDetectedActivity.this.getString(R.string.l2)));
                RealtimeVirusDetectedActivity activity = RealtimeVirusDetectedActivity.this;
                ActionPopup popup = new ActionPopup(activity, activity.iconView);
                popup.usePopupMenu = true;
                popup.items = items;
                popup.itemSelectedListener = new ActionPopup.ItemSelectedListener() {
                    @Override
                    public final void onItemSelected(ActionPopup.ActionItem item) {
                        if (item.id == 1) {
                            ConfirmDisableRealtimeScanDialogFragment.newInstance().showWithTag(RealtimeVirusDetectedActivity.this, "ConfirmDisableRealtimeScanDialogFragment");
                        }
                    }
                };
                popup.show();
            }
        });
        appIconView.setImageDrawable(AndroidUtils.getAppIcon(this, this.scanResult.packageName));
        String threatName = this.scanResult.virusName;
        // An empty or null virus name is replaced by a string resource.
        if (TextUtils.isEmpty(threatName)) {
            threatNameText.setText(R.string.a27);
        } else {
            threatNameText.setText(threatName);
        }

        packageNameText.setText(this.scanResult.packageName);
        String packageName = this.scanResult.packageName;
        // Falls back to the raw package name when the app label is empty or null.
        String appLabel = AndroidUtils.getAppName(this, packageName);

        appNameText.setText(TextUtils.isEmpty(appLabel) ? packageName: appLabel);
        String mappedThreatName = ThreatNameMapper.getThreatName(this, scanResult.virusName);
        // Uses the mapped threat name when the mapper returns one, and otherwise the result's
        // displayName.
        threatDescriptionText.setText(TextUtils.isEmpty(mappedThreatName) ? scanResult.displayName: mappedThreatName);
        ignoreText.setText(R.string.yp);
        ignoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The app is added to the ignore list on a worker thread, and the screen closes
                // right away without waiting for that write.
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        IgnoredAppManager manager = IgnoredAppManager.getInstance(RealtimeVirusDetectedActivity.this);
                        manager.addIgnoredApp(new IgnoredApp(RealtimeVirusDetectedActivity.this.scanResult.packageName));
                    }
                }).start();
                RealtimeVirusDetectedActivity.this.finish();
            }
        });
        uninstallButton.setText(R.string.a62);
        uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // A "package:" URI with the DELETE action asks the system to uninstall that app.
                // This screen closes as soon as the request is sent.
                Uri uri = Uri.parse("package:" + RealtimeVirusDetectedActivity.this.scanResult.packageName);
                Intent intent = new Intent("android.intent.action.DELETE", uri);
                RealtimeVirusDetectedActivity.this.startActivity(intent);
                RealtimeVirusDetectedActivity.this.finish();
            }
        });
    }

    /**
     * A confirmation dialog hosted by this activity, reached from the icon's popup menu.
     */
    public static final class ConfirmDisableRealtimeScanDialogFragment extends BaseDialogFragment<RealtimeVirusDetectedActivity> {
        public static ConfirmDisableRealtimeScanDialogFragment newInstance() {
            return new ConfirmDisableRealtimeScanDialogFragment();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            DialogBuilder builder = (new DialogBuilder(getActivity())).setTitle(R.string.f_);
            builder.messageResId = R.string.ij;
            // The positive button has an empty handler and changes no setting.
            return builder.setPositiveButton(R.string.a2a, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                }
            }).setNeutralButton(R.string.l2, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // The neutral button is the only path in this dialog that turns real-time
                    // monitoring off.
                    AntivirusPrefs.setRealtimeMonitorEnabled(ConfirmDisableRealtimeScanDialogFragment.this.getContext(), false);
                }
            }).create();
        }
    }
}
