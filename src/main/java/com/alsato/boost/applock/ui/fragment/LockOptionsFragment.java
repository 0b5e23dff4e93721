/*
 * Builds a settings-style list of lock features and routes taps to the matching screens. Item id
 * 1, break-in alerts, appears only when BreakInCapture reports a front camera; item id 2, disguise
 * lock, is always added. A RuntimePermissionHelper for the camera permission is registered in
 * onCreate and unregistered in onDestroy, and the click handler uses it between those calls.
 * LockConfig flags then choose between a guide screen and the feature screen for both items.
 */
package com.alsato.boost.applock.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsato.boost.applock.business.BreakInCapture;
import com.alsato.boost.applock.config.LockConfig;
import com.alsato.boost.applock.ui.activity.BreakInAlertListActivity;
import com.alsato.boost.applock.ui.activity.BreakInAlertPermissionGuideActivity;
import com.alsato.boost.applock.ui.activity.DisguiseLockActivity;
import com.alsato.boost.applock.ui.activity.DisguiseLockGuideActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.runtimepermissionguide.request.RuntimePermissionHelper;
import com.welvelix.common.ui.mvp.MvpFragment;
import com.welvelix.common.ui.thinklist.TextThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItemAdapter;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListListeners;

import java.util.ArrayList;
import java.util.List;

public final class LockOptionsFragment extends MvpFragment {

    private RuntimePermissionHelper permissionHelper;
    /**
     * The only permission checked, and only when the break-in item is tapped.
     */
    private String[] permissions = {Manifest.permission.CAMERA};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionHelper = new RuntimePermissionHelper(getContext(), R.string.a3a);
        // Paired with unregister in onDestroy; checkPermissions in the click handler is called
        // while it is registered.
        permissionHelper.register();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ep, container, false);

        Context context = getContext();
        List<ThinkItem> lockItemList = new ArrayList<>();

        // Break-in alerts
        BreakInCapture breakInCapture = BreakInCapture.getInstance(context);
        // Without a front camera the item is left out, so id 1 never reaches the click handler.
        if (breakInCapture.hasFrontCamera()) {
            // The id 1 given here, and 2 for the disguise item below, are the values the click
            // handler switches on.
            TextThinkItem breakInAlertsItem = new TextThinkItem(getContext(), 1, getString(R.string.oz));
            breakInAlertsItem.setComment(getString(R.string.ou));
            breakInAlertsItem.setBigIcon(R.drawable.f8);
            breakInAlertsItem.setThinkItemClickListener(this.itemClickListener);
            lockItemList.add(breakInAlertsItem);
        }

        // Disguise Lock
        TextThinkItem disguiseLockItem = new TextThinkItem(getContext(), 2, getString(R.string.p0));
        disguiseLockItem.setComment(getString(R.string.ov));
        disguiseLockItem.setBigIcon(R.drawable.fx);
        disguiseLockItem.setThinkItemClickListener(this.itemClickListener);
        lockItemList.add(disguiseLockItem);

        ThinkItemAdapter adapter = new ThinkItemAdapter(lockItemList);
        ThinkList itemList = view.findViewById(R.id.w9);
        itemList.setAdapter(adapter);
        return view;
    }

    private final ThinkListListeners.OnThinkItemClickListener itemClickListener = new ThinkListListeners.OnThinkItemClickListener() {
        @Override
        public void onThinkItemClick(View view, int position, int id) {
            Activity activity = getActivity();
            Intent intent;
            // Any id other than 1 or 2 matches no case and the tap does nothing.
            switch (id) {
                case 1:
                    // An intent needs the activity, so a tap after detaching is ignored.
                    if (activity == null) {
                        return;
                    }

                    // Show the permission guide until it has been shown, or while break-in alerts
                    // are on without the camera permission.
                    boolean shouldShowBreakInAlertGuide = !LockConfig.hasShownBreakInAlertPermissionGuide(getContext()) ||
                            (LockConfig.isBreakInAlertEnabled(getContext()) && !permissionHelper.checkPermissions(permissions));

                    // With the guide already shown, alerts on and camera denied, the guide opens
                    // again; with alerts off, the alert list opens even without the permission.
                    if (shouldShowBreakInAlertGuide) {
                        intent = new Intent(activity, BreakInAlertPermissionGuideActivity.class);
                    } else {
                        intent = new Intent(activity, BreakInAlertListActivity.class);
                    }

                    activity.startActivity(intent);
                    break;
                case 2:
                    if (activity == null) {
                        return;
                    }

                    // The first visit opens the guide with should_open_disguise_lock_after_done
                    // set true; once the guide is marked shown, taps go straight to
                    // DisguiseLockActivity.
                    if (LockConfig.hasShownDisguiseLockGuide(activity)) {
                        intent = new Intent(activity, DisguiseLockActivity.class);
                    } else {
                        intent = new Intent(activity, DisguiseLockGuideActivity.class);
                        intent.putExtra("should_open_disguise_lock_after_done", true);
                    }
                    activity.startActivity(intent);
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        // Undoes the register from onCreate before the base class tears down.
        permissionHelper.unregister();
        super.onDestroy();
    }
}
