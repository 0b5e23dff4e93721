/*
 * Shows a post-call alert for one contact, started through start() with a ContactInfo, a blacklist
 * flag and a call time that handleIntent reads before initViews binds them to the views. The alert
 * offers close, settings, call, SMS, add-to-contacts and block actions, and each one except block
 * finishes the activity after launching its target. Blocking goes through a confirmation dialog
 * that stores a BlockContactsTask on the activity, so onDestroy can cancel it and detach its
 * callback. While the activity is started, and only if phone boost is enabled, a
 * LoadRunningAppsTask runs and reveals a boost offer when it finds running apps; onStop cancels
 * it.
 */
package com.alsato.boost.callassistant.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.alsato.boost.autoboost.task.LoadRunningAppsTask;
import com.alsato.boost.autoboost.ui.activity.AutoBoostActivity;
import com.alsato.boost.callassistant.task.BlockContactsTask;
import com.alsato.boost.callassistant.model.ContactInfo;
import com.alsato.boost.common.config.CountryCodeProvider;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.main.ui.activity.MainActivity;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.prime.R;
import com.welvelix.common.TaskRunner;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.view.FlashButton;

import java.util.Collections;
import java.util.List;

public class CallIdleAlertActivity extends BaseActivity implements View.OnClickListener {
    private static final ThinkLog LOG = ThinkLog.getLogger(CallIdleAlertActivity.class);

    /**
     * Intent extra keys that start() writes and handleIntent reads back, so the two must stay in
     * step.
     */
    private static final String EXTRA_CONTACT_INFO = "contact_info";
    private static final String EXTRA_IS_NUMBER_IN_BLACKLIST = "is_number_in_blacklist";
    private static final String EXTRA_CALL_TIME = "call_time";
    /**
     * Kept as a field because the block task's callback hides it when it finishes.
     */
    private LinearLayout mBlacklistHintLayout;
    private ContactInfo mContactInfo;
    private boolean mIsNumberInBlacklist;
    /**
     * 0 means no call time was supplied; initViews then shows the current time instead.
     */
    private long mCallTime = 0L;
    /**
     * Assigned by the confirmation dialog's positive button, and read by onDestroy to cancel the
     * task and clear its callback.
     */
    private BlockContactsTask mBlockTask;
    /**
     * Runs when blocking completes: it hides the block hint, since the number is now blocked, and
     * shows a short toast.
     */
    private final BlockContactsTask.Callback mBlockTaskListener = new BlockContactsTask.Callback() {
        @Override
        public final void onFinished() {
            mBlacklistHintLayout.setVisibility(View.GONE);
            Toast.makeText(CallIdleAlertActivity.this, R.string.yo, Toast.LENGTH_SHORT).show();
        }
    };
    private View mBoostContainer;
    private TextView mBoostText;
    private FlashButton mBoostButton;

    /**
     * Non-null only between onStart and onStop, and only when boost is enabled.
     */
    private LoadRunningAppsTask mBoostTask;
    private final LoadRunningAppsTask.ResultListener mBoostTaskListener = new LoadRunningAppsTask.ResultListener() {

        @Override
        public void onLoadStart() {
            LOG.detail("==> onScanStart");
        }

        @Override
        public void onResult(long memoryToFree, boolean isAppMode, List<RunningApp> runningAppList) {
            LOG.detail("==> onScanComplete, memoryToFree: " + memoryToFree + ", isAppMode: " + isAppMode);
            // A null or empty list leaves the boost container hidden, as initViews set it, so the
            // offer appears only when there are apps to stop.
            if (runningAppList != null && !runningAppList.isEmpty()) {
                AnalyticsManager.getInstance().sendEvent("show_boost_in_call_idle_alert", null);

                final int appCount = runningAppList.size();
                // The count picks the plural form and also fills the format argument; for example,
                // 3 apps gives getQuantityString(R.plurals.i, 3, 3), and Html.fromHtml renders any
                // markup in that string.
                mBoostText.setText(Html.fromHtml(getResources().getQuantityString(R.plurals.i, appCount, appCount)));
                mBoostContainer.setVisibility(View.VISIBLE);

                mBoostButton.setFlashEnabled(true);
                // Each result installs a fresh click listener on the button, capturing this
                // result's list so that a click boosts exactly the apps that were shown.
                final List<RunningApp> finalRunningAppList = runningAppList;
                mBoostButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsManager.getInstance().sendEvent("click_boost_in_call_idle_alert", null);

                        AutoBoostActivity.start(CallIdleAlertActivity.this, isAppMode, finalRunningAppList);
                        finish();

                    }
                });

            }
        }
    };

    /**
     * Callers may pass a non-activity context, which is why FLAG_ACTIVITY_NEW_TASK is set;
     * handleIntent closes the screen if contactInfo is null.
     */
    public static void start(Context context, ContactInfo contactInfo, boolean isNumberInBlacklist, long callTime) {
        Intent intent = new Intent(context, CallIdleAlertActivity.class);
        intent.putExtra(EXTRA_CONTACT_INFO, contactInfo);
        intent.putExtra(EXTRA_IS_NUMBER_IN_BLACKLIST, isNumberInBlacklist);
        intent.putExtra(EXTRA_CALL_TIME, callTime);
        // If an existing instance receives this intent instead of a new one being created,
        // onNewIntent runs handleIntent again, so the alert shows the latest call.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate to suppress the window's opening transition.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.au);

        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The scan restarts on every onStart, so the boost offer is recalculated each time the
        // alert comes back to the foreground.
        if (PhoneBoostManager.getInstance(this).storage.isEnabled()) {
            mBoostTask = new LoadRunningAppsTask(this);
            mBoostTask.listener = mBoostTaskListener;
            TaskRunner.execute(mBoostTask, new Void[0]);
        }
    }

    @Override
    public void onStop() {
        // Cancelling here and dropping the reference means a result that arrives late cannot be
        // attached after onStop; the next onStart creates a new task.
        if (mBoostTask != null) {
            mBoostTask.cancel(true);
            mBoostTask = null;
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (mBlockTask != null) {
            mBlockTask.cancel(true);
            // Clearing the callback stops mBlockTaskListener from touching views after the
            // activity is gone, even if the task has already passed the point where cancellation
            // applies.
            mBlockTask.callback = null;
            mBlockTask = null;
        }

        super.onDestroy();
    }

    private void initViews() {
        ImageView contactThumbImage = findViewById(R.id.jk);
        TextView contactNameText = findViewById(R.id.yc);
        TextView timeText = findViewById(R.id.a1y);
        ImageView closeButton = findViewById(R.id.je);
        ImageView settingButton = findViewById(R.id.lg);

        LinearLayout addToContactsLayout = findViewById(R.id.mj);
        mBlacklistHintLayout = findViewById(R.id.mo);

        ImageView callButton = findViewById(R.id.j_);
        ImageView addToContactsButton = findViewById(R.id.iv);
        ImageView addToBlacklistButton = findViewById(R.id.j7);
        ImageView messageButton = findViewById(R.id.kt);

        mBoostContainer = findViewById(R.id.a33);
        // Starts hidden on every bind, including a rebind from onNewIntent; only a non-empty scan
        // result makes it visible.
        mBoostContainer.setVisibility(View.GONE);
        mBoostText = mBoostContainer.findViewById(R.id.xx);
        mBoostButton = findViewById(R.id.c3);

        // 加载头像
        if (!TextUtils.isEmpty(mContactInfo.photoUri)) {
            ((AppRequestManager) Glide.with(this))
                    .loadString(mContactInfo.photoUri)
                    .into(contactThumbImage);
        }

        contactNameText.setText(mContactInfo.name);
        // A call time of 0, which is also the default when the extra is missing, falls back to the
        // current time.
        timeText.setText(CountryCodeProvider.formatTime(mCallTime == 0 ? System.currentTimeMillis() : mCallTime));

        // The add-to-contacts row is pointless for a number that is already a saved contact.
        if (mContactInfo.isContact) {
            addToContactsLayout.setVisibility(View.GONE);
        }

        // The block hint is hidden for a number that is already blacklisted; otherwise it stays
        // visible until the block task finishes.
        if (mIsNumberInBlacklist) {
            mBlacklistHintLayout.setVisibility(View.GONE);
        }

        closeButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        addToContactsButton.setOnClickListener(this);
        addToBlacklistButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
    }

    /**
     * Both creation and onNewIntent come through here; a null intent or a missing contact finishes
     * the activity before any view is bound, so initViews can assume mContactInfo is non-null.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            LOG.detail("intent is null");
            finish();
            return;
        }

        mContactInfo = intent.getParcelableExtra(EXTRA_CONTACT_INFO);
        if (mContactInfo == null) {
            LOG.detail("ContactInfo is null");
            finish();
            return;
        }

        mIsNumberInBlacklist = intent.getBooleanExtra(EXTRA_IS_NUMBER_IN_BLACKLIST, false);
        // Both extras default when absent: false for the blacklist flag and 0 for the time.
        mCallTime = intent.getLongExtra(EXTRA_CALL_TIME, 0);
        AnalyticsManager.getInstance().sendEvent("show_call_idle_alert", null);

        initViews();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the ids that initViews registered this activity on; an unmatched id does
        // nothing.
        switch (view.getId()) {
            case R.id.je:
                finish();
                break;
            case R.id.lg:
                AnalyticsManager.getInstance().sendEvent("click_call_idle_setting", null);
                Intent intent = new Intent(this, MainActivity.class);
                intent.setAction("action_jump_feature_page_call_assistant");
                startActivity(intent);
                finish();
                break;
            case R.id.j7:
                AnalyticsManager.getInstance().sendEvent("click_call_idle_block", null);

                ConfirmBlockNumberDialogFragment.newInstance().showWithTag(this, "ConfirmBlockNumberDialogFragment");
                break;

            case R.id.j_:
                AnalyticsManager.getInstance().sendEvent("click_call_idle_call", null);
                Intent intentCall = new Intent();
                // ACTION_CALL dials the number directly rather than opening the dialer, which on
                // Android requires the CALL_PHONE permission.
                intentCall.setAction("android.intent.action.CALL");
                intentCall.setData(Uri.parse("tel:" + mContactInfo.phoneNumber));
                startActivity(intentCall);
                finish();
                break;
            case R.id.iv:
                AnalyticsManager.getInstance().sendEvent("click_call_idle_add_contact", null);
                Intent insertIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
                insertIntent.setType("vnd.android.cursor.dir/person");
                // Each setType call replaces the previous MIME type, so the intent is sent with
                // RawContacts.CONTENT_TYPE.
                insertIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                insertIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                insertIntent.putExtra(ContactsContract.Intents.Insert.PHONE, mContactInfo.phoneNumber);
                startActivity(insertIntent);
                finish();
                break;
            case R.id.kt:
                AnalyticsManager.getInstance().sendEvent("click_call_idle_msg", null);

                // SENDTO with an smsto: URI opens a messaging app addressed to the contact's
                // number.
                Intent messageIntent = new Intent(Intent.ACTION_SENDTO);
                messageIntent.setData(Uri.parse("smsto:" + mContactInfo.phoneNumber));
                startActivity(messageIntent);
                finish();
                break;
        }
    }

    /**
     * The host activity's mContactInfo is what gets blocked; the fragment itself carries no
     * arguments.
     */
    public static final class ConfirmBlockNumberDialogFragment extends BaseDialogFragment<CallIdleAlertActivity> {

        public static ConfirmBlockNumberDialogFragment newInstance() {
            return new ConfirmBlockNumberDialogFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            DialogBuilder builder = new DialogBuilder(getContext())
                    .setTitle(R.string.a2z);
            builder.messageResId = R.string.zd;
            return builder
                    .setPositiveButton(R.string.f_, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CallIdleAlertActivity activity = (CallIdleAlertActivity) getActivity();

                            // The task is stored on the activity, not the fragment, so the
                            // activity's onDestroy can cancel it; the contact is wrapped in a
                            // singleton collection because the task takes a collection.
                            activity.mBlockTask = new BlockContactsTask(activity, false, Collections.singleton(activity.mContactInfo));
                            activity.mBlockTask.callback = activity.mBlockTaskListener;
                            TaskRunner.execute(activity.mBlockTask, new Void[0]);
                        }
                    })
                    .setNeutralButton(R.string.cg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismisses the dialog and does nothing else, so the number is not
                            // blocked.
                            dismissInHost(getActivity());
                        }
                    })
                    .create();
        }
    }
}
