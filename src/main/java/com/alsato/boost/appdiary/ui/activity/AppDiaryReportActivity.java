/*
 * Shows a usage report as a popup. startReport puts an AppUsageReport into an Intent, opens this
 * activity and cancels the report notification. The activity only reads the report back and shows
 * ReportDialogFragment, whose dismissal finishes the host, so the activity lives exactly as long
 * as the dialog. The dialog fills three rows and a matching three-slice pie chart from the report.
 * It also offers a menu leading to ConfirmDisableReportDialogFragment, which can switch the daily
 * report off in DiaryPrefs.
 */
package com.alsato.boost.appdiary.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.alsato.boost.appdiary.config.DiaryPrefs;
import com.alsato.boost.appdiary.model.AppUsageReport;
import com.alsato.boost.appdiary.report.UsageTimeFormatter;
import com.alsato.boost.main.reminder.RemindManager;
import com.alsato.boost.prime.R;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.ActionPopup;
import com.welvelix.common.ui.PopupShowClickListener;
import com.welvelix.common.ui.activity.ClickToDismissActivity;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

public class AppDiaryReportActivity extends ClickToDismissActivity {
    
    public static void startReport(Context context, AppUsageReport report) {
        Intent intent = new Intent(context, AppDiaryReportActivity.class);
        intent.putExtra("report", report);
        // Starting an activity from a non-activity context, such as a service or receiver,
        // requires NEW_TASK because there is no current task to join.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

        // Dismiss the daily report notification
        NotificationManager notificationManager = (NotificationManager) RemindManager.getInstance(context).context
                .getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService can return null, so the cancel is guarded; cancel removes only a
        // notification posted under this same id.
        if (notificationManager != null) {
            notificationManager.cancel(190307);
        }
    }

    @Override
    public final void onSetupContent() {
        // The report comes only from the extra set in startReport. Without it there is nothing to
        // show, so the activity closes at once.
        AppUsageReport report = getIntent().getParcelableExtra("report");
        if (report == null) {
            finish();
            return;
        }

        ReportDialogFragment.newInstance(report)
                .showWithTag(this, "AppDiaryReportDialogFragment");
    }

    public static final class ReportDialogFragment extends BaseDialogFragment {
        /**
         * The report travels in the fragment arguments rather than in a field, so it is still
         * there if the system recreates the fragment.
         */
        public static ReportDialogFragment newInstance(AppUsageReport report) {
            ReportDialogFragment fragment = new ReportDialogFragment();
            Bundle args = new Bundle();
            args.putParcelable("report", report);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Closes the host activity whenever the dialog goes away, whether by the close button,
            // the feature-page button or any other dismissal.
            finishHostActivity();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = getContext();
            // Java asserts are checked only when assertions are enabled. With them off, a missing
            // context, argument bundle or report shows up later as a null failure.
            assert context != null;

            Bundle args = getArguments();
            assert args != null;

            AppUsageReport report = args.getParcelable("report");
            assert report != null;

            View view = View.inflate(context, R.layout.dl, null);
            View viewMore = view.findViewById(R.id.cp);

            // The popup is anchored to the more button and has one action, id 0. Choosing it opens
            // the confirmation dialog on the host activity without closing this one.
            ActionPopup popup = new ActionPopup(context, viewMore);
            popup.usePopupMenu = true;
            popup.items = Collections.singletonList(
                    new ActionPopup.ActionItem(0, getString(R.string.l2))
            );
            popup.itemSelectedListener = new ActionPopup.ItemSelectedListener() {
                @Override
                public void onItemSelected(ActionPopup.ActionItem item) {
                    ConfirmDisableReportDialogFragment.newInstance()
                            .showWithTag(getActivity(), "ConfirmDisableAppDiaryReportDialogFragment");
                }
            };
            viewMore.setOnClickListener(new PopupShowClickListener(popup));

            view.findViewById(R.id.c9)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissAllowingStateLoss();
                        }
                    });

            TextView tvTodayUsedAppName = (TextView) view.findViewById(R.id.xk);
            // Each row pairs an app with a duration: packageName with excludedTime, label with
            // otherTime, and this app's own name with getUsageTime().
            tvTodayUsedAppName.setText(AndroidUtils.getAppName(context, report.packageName));
            TextView tvTodayUsedAppDesc = (TextView) view.findViewById(R.id.a2d);
            tvTodayUsedAppDesc.setText(UsageTimeFormatter.formatDuration(context, report.excludedTime));

            TextView tvTodayStillActiveAppName = (TextView) view.findViewById(R.id.xl);
            tvTodayStillActiveAppName.setText(AndroidUtils.getAppName(context, report.label));
            TextView tvTodayStillActiveAppcDesc = (TextView) view.findViewById(R.id.a2e);
            tvTodayStillActiveAppcDesc.setText(UsageTimeFormatter.formatDuration(context, report.otherTime));

            TextView tvTodayMyAppName = (TextView) view.findViewById(R.id.xm);
            tvTodayMyAppName.setText(context.getString(R.string.u0));
            TextView tvTodayMyAppDesc = (TextView) view.findViewById(R.id.a2f);
            tvTodayMyAppDesc.setText(UsageTimeFormatter.formatDuration(context, report.getUsageTime()));

            PieChartView pvUsage = (PieChartView) view.findViewById(R.id.q0);
            List<SliceValue> sliceList = new ArrayList<>();
            // Slices are added in the same order as the three rows above, so each colour matches
            // one row. Slice sizes are relative, so the chart shows each time's share of the three
            // together.
            sliceList.add(new SliceValue(report.excludedTime, ContextCompat.getColor(context, R.color.a5)));
            sliceList.add(new SliceValue(report.otherTime, ContextCompat.getColor(context, R.color.a6)));
            sliceList.add(new SliceValue(report.getUsageTime(), ContextCompat.getColor(context, R.color.a7)));
            pvUsage.setPieChartData(new PieChartData(sliceList));
            // Rotation and touch are turned off and the start angle is fixed at -90 degrees
            // without animation, so the chart is a static picture.
            pvUsage.setChartRotationEnabled(false);
            pvUsage.setValueTouchEnabled(false);
            pvUsage.setChartRotation(-90, false);

            TextView tvRanking = (TextView) view.findViewById(R.id.a06);
            // totalTime is divided by 60000 with integer division, so 150000 becomes 2 and the
            // remainder is dropped. The formatted string is then parsed as HTML so its markup is
            // rendered.
            tvRanking.setText(Html.fromHtml(context.getString(R.string.ix, report.uid, report.totalTime / 60000L)));

            view.findViewById(R.id.dd)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the full diary through MainActivity, then dismisses the
                            // dialog, which also finishes this host activity.
                            AppDiaryActivity.startFeaturePage(getActivity());
                            dismissAllowingStateLoss();

                            AnalyticsManager.getInstance().sendEvent("click_app_diary_in_report", null);
                        }
                    });

            DialogBuilder builder = new DialogBuilder(getContext());
            builder.titleVisibility = View.GONE;
            builder.customView = view;
            return builder.create();
        }
    }

    public static final class ConfirmDisableReportDialogFragment extends BaseDialogFragment {
        public static ConfirmDisableReportDialogFragment newInstance() {
            return new ConfirmDisableReportDialogFragment();
        }

        @Override
        public final void onStart() {
            super.onStart();

            Context context = getContext();
            // The context is null once the fragment is detached, and the button styling is skipped
            // in that case.
            if (context == null) {
                return;
            }

            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(ContextCompat.getColor(context, R.color.jl));
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            DialogBuilder builder = new DialogBuilder(getContext()).setTitle(R.string.a35);
            builder.messageResId = R.string.j7;
            return builder
                    .setNeutralButton(R.string.l2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FragmentActivity activity = getActivity();
                            // The click can arrive after the fragment has left its activity, and
                            // then nothing is saved.
                            if (activity == null) {
                                return;
                            }

                            // Turns the daily report off in the stored preferences, then records
                            // that it was turned off from the report.
                            DiaryPrefs.setDailyReportEnabled(activity, false);

                            AnalyticsManager.getInstance().sendEvent("disable_app_diary_report",
                                    new AnalyticsManager.ParamsBuilder().put("where", "AppDiaryReport").params);
                        }
                    })
                    .setPositiveButton(R.string.td, (DialogInterface.OnClickListener) null)
                    .create();
        }
    }
}
