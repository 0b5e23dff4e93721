/*
 * Base activity that carries a profile id through a chain of screens. It reads the id from its own
 * launch intent and stamps it onto intents started through the four overridden start methods when
 * they lack one. It closes itself when a local "profile_id_changed" broadcast arrives. The
 * receiver is registered in onCreate and removed in onDestroy, so it is active for the activity's
 * lifetime.
 */
package com.alsato.boost.emptyfolder.ui.activity.sd;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alsato.boost.common.ui.activity.BaseActivity;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.presenter.Presenter;
import com.welvelix.common.ui.dialog.ProgressDialogFragment;

public abstract class ProfileBoundActivity<P extends Presenter> extends BaseActivity<P> implements ProgressDialogFragment.ProgressHost {
    private static final ThinkLog LOG = ThinkLog.getLogger(ProfileBoundActivity.class);

    /**
     * Zero means no profile; the field stays zero when the launch intent lacks the extra.
     */
    private long profileId;
    /**
     * Any broadcast matching the filter finishes the activity; the contents of the received intent
     * are not examined.
     */
    private BroadcastReceiver profileChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if(getIntent() != null) {
            // Read before super.onCreate runs, so the id is already set during the base class's
            // initialisation.
            profileId = getIntent().getLongExtra("profile_id", 0);
        }
        super.onCreate(savedInstanceState);

        // Registered through the application context's manager; the matching unregister call in
        // onDestroy removes it.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(profileChangedReceiver, new IntentFilter("profile_id_changed"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(profileChangedReceiver);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void startActivity(Intent intent) {
        attachProfileId(intent);
        super.startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void startActivity(Intent intent, Bundle options) {
        attachProfileId(intent);
        super.startActivity(intent, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        attachProfileId(intent);
        super.startActivityForResult(intent, requestCode);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        attachProfileId(intent);
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Fills in the id only when the intent lacks a nonzero one and this activity has one. For
     * example, with profileId 5 an intent without the extra gets 5, an intent already carrying 7
     * keeps 7, and with profileId 0 nothing is added.
     */
    private void attachProfileId(Intent intent) {
        if (intent.getLongExtra("profile_id", 0) == 0) {
            if (profileId != 0) {
                intent.putExtra("profile_id", profileId);
            }
        }
    }
}
