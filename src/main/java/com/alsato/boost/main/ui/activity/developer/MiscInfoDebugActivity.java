/*
 * Builds a developer screen of diagnostic values and lets some of them be edited, with most rows
 * wired to one click listener. populateList builds a fresh list and adapter from stored prefs and
 * platform services. It runs again after each change, whether made by a click or by one of the two
 * nested dialog fragments. Those dialogs write to AppPrefs, then cast their activity to this class
 * and call populateList. The advertising id is fetched on a background thread and written back to
 * the row field advertisingIdItem on the UI thread. The id and push token fields are kept so their
 * rows can copy them to the clipboard.
 */
package com.alsato.boost.main.ui.activity.developer;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.AsyncTask;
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

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.ChannelHelper;
import com.alsato.boost.common.config.CountryCodeProvider;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.prime.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.iid.FirebaseInstanceId;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.thinklist.InfoThinkItem;
import com.welvelix.common.ui.thinklist.TextThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItemAdapter;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListListeners;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.AndroidUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MiscInfoDebugActivity extends BaseActivity {

    private static final ThinkLog logger = ThinkLog.forTag(ThinkLog.decrypt("2A061C07160910082B0A062A0037041B061236130F"));

    /**
     * Written from the background load and read by the copy action for id 7. It stays null until a
     * load succeeds, and stays null if the lookup fails.
     */
    private String advertisingId;
    /**
     * Field copy of the push token for the clipboard action. The local row variable in
     * populateList shares this name, so that code reaches the field through this.
     */
    private String pushInstanceToken;
    /**
     * Replaced on every populateList call. The background callback reads this field only when it
     * runs, so it updates whichever row is current at that moment.
     */
    private TextThinkItem advertisingIdItem;

    /**
     * getAdvertisingIdInfo blocks, so it runs on AsyncTask's background executor. The result is
     * posted back with runOnUiThread because list rows may only be changed on the main thread.
     */
    private void loadAdvertisingId() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(MiscInfoDebugActivity.this);
                    // A null info object leaves the id null, so the row shows no comment and id 7
                    // copies nothing.
                    advertisingId = adInfo != null ? adInfo.getId() : null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            advertisingIdItem.setComment(advertisingId);
                        }
                    });
                } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                    // The advertising id stays unavailable
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bw);

        TitleBar titleBar = findViewById(R.id.w7);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, "Misc Infos")
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).apply();

        populateList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void populateList() {
        List<ThinkItem> thinkItems = new LinkedList<>();

        // App Build Type
        CountryCodeProvider.getInstance();
        InfoThinkItem buildTypeItem = new InfoThinkItem(this, "Build Type", "Release");
        thinkItems.add(buildTypeItem);

        // Android Id
        String androidId = AndroidUtils.getAndroidId(this);
        InfoThinkItem androidIdItem = new InfoThinkItem(this, "Android Id", androidId);
        thinkItems.add(androidIdItem);

        // Launch count
        TextThinkItem launchCountItem = new TextThinkItem(this, 1, "Launch Count");
        // Concatenating with "" turns the stored int into the row's text.
        launchCountItem.setValue("" + AppPrefs.getLaunchTimes(this));
        launchCountItem.setThinkItemClickListener(itemClickListener);
        thinkItems.add(launchCountItem);

        // Fresh install version code
        TextThinkItem freshInstallVersionCodeItem = new TextThinkItem(this, 10, "Fresh Install Version Code");
        freshInstallVersionCodeItem.setValue(String.valueOf(AppPrefs.getFreshInstallVersionCode(this)));
        freshInstallVersionCodeItem.setThinkItemClickListener(itemClickListener);
        thinkItems.add(freshInstallVersionCodeItem);

        // Initial channel
        TextThinkItem initialChannelItem = new TextThinkItem(this, 2, "Initial Channel");
        initialChannelItem.setValue(ChannelHelper.loadChannel(this).channelName);
        initialChannelItem.setThinkItemClickListener(itemClickListener);
        thinkItems.add(initialChannelItem);

        TextThinkItem channelItem = new TextThinkItem(this, 3, "Build Channel");
        // Unlike the initial channel above, this row takes its value from getPrimeChannel. Tapping
        // it runs saveChannel and rebuilds the list.
        channelItem.setValue(ChannelHelper.getPrimeChannel().channelName);
        channelItem.setThinkItemClickListener(itemClickListener);
        thinkItems.add(channelItem);

        // Advertising ID
        advertisingIdItem = new TextThinkItem(this, 7, "Google Advertising Id");
        advertisingIdItem.setThinkItemClickListener(itemClickListener);
        thinkItems.add(advertisingIdItem);
        // Starts the fetch only after the row exists, so the callback has a row to update. Every
        // rebuild of the list starts another fetch.
        loadAdvertisingId();

        // Push Instance Token
        TextThinkItem pushInstanceToken = new TextThinkItem(this, 9, "Push Instance Token");
        FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
        // The token may still be null here, and the row then shows the literal text "null".
        if (firebaseInstanceId != null) {
            String token = firebaseInstanceId.getToken();
            logger.detail("Refreshed token: " + token);
            this.pushInstanceToken = token;
        } else {
            logger.debug("firebaseInstanceId is null");
        }
        // The field is never reset. If a later rebuild finds no Firebase instance, the token from
        // an earlier call is still shown and copied.
        pushInstanceToken.setComment(this.pushInstanceToken != null ? this.pushInstanceToken : "null");
        pushInstanceToken.setThinkItemClickListener(itemClickListener);
        thinkItems.add(pushInstanceToken);

        // Installer
        TextThinkItem appInstallerItem = new TextThinkItem(this, 8, "BatteryDrainApp Installer");
        String installer = getInstallerPackageName2();
        // getInstallerPackageName returns null when no installer is recorded, and the row shows
        // "unknown" in that case.
        appInstallerItem.setValue(installer != null ? installer : "unknown");
        appInstallerItem.setThinkItemClickListener(itemClickListener);
        thinkItems.add(appInstallerItem);

        // Promotion source
        TextThinkItem promotionSourceItem = new TextThinkItem(this, 41, "Promotion Source");
        // This row has no click listener, so tapping it does nothing.
        promotionSourceItem.setValue(AppPrefs.getPromotionSource(this));
        thinkItems.add(promotionSourceItem);

        ThinkList thinkList = findViewById(R.id.ws);
        ThinkItemAdapter thinkItemAdapter = new ThinkItemAdapter(thinkItems);
        thinkList.setAdapter(thinkItemAdapter);
    }

    private ThinkListListeners.OnThinkItemClickListener itemClickListener = new ThinkListListeners.OnThinkItemClickListener() {
        @Override
        public void onThinkItemClick(View view, int position, int id) {
            switch (id) {
                case 1:
                    LaunchCountDialog.newInstance().showWithTag(MiscInfoDebugActivity.this, "LaunchCountDialogFragment");
                    break;
                case 2:
                    // Flips the stored channel: NineApps becomes Global, and any other stored
                    // channel, Global included, becomes NineApps.
                    ChannelHelper.Channel newChannel =
                            ChannelHelper.loadChannel(getApplicationContext()) == ChannelHelper.Channel.NineApps ?
                            ChannelHelper.Channel.Global : ChannelHelper.Channel.NineApps;
                    // Writes both the channel id and name, then rebuilds the list so the Initial
                    // Channel row is read again.
                    AppPrefs.setChannelId(MiscInfoDebugActivity.this, newChannel.channelId);
                    AppPrefs.setChannelName(MiscInfoDebugActivity.this, newChannel.channelName);
                    populateList();
                    break;
                case 3:
                    ChannelHelper.saveChannel(MiscInfoDebugActivity.this);
                    populateList();
                    break;
                case 7:
                    // A null or empty id means the advertising id lookup has not finished or
                    // failed. The tap then does nothing, unlike id 9, which shows a toast.
                    if (!TextUtils.isEmpty(MiscInfoDebugActivity.this.advertisingId)) {
                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, MiscInfoDebugActivity.this.advertisingId));
                        Toast.makeText(MiscInfoDebugActivity.this, "Already copied to ClipBoard.", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 9:
                    if (!TextUtils.isEmpty(MiscInfoDebugActivity.this.pushInstanceToken)) {
                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, MiscInfoDebugActivity.this.pushInstanceToken));
                        Toast.makeText(MiscInfoDebugActivity.this, "Already copied to ClipBoard.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MiscInfoDebugActivity.this, "PushInstanceToken is not found", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 10:
                    // Passes the currently stored code so the dialog opens prefilled with it.
                    VersionCodeDialog.newInstance(AppPrefs.getFreshInstallVersionCode(MiscInfoDebugActivity.this)).showWithTag(MiscInfoDebugActivity.this, "UpdateVersionCodeDialogFragment");
                    break;
            }
        }
    };

    // UTIL
    private String getInstallerPackageName2() {
        String packageName = getPackageName();
        String installer = getPackageManager().getInstallerPackageName(packageName);
        logger.detail("app installer: " + installer);
        return installer;
    }


    /**
     * Offers two actions, where position 0 resets the launch count and position 1 adds one to it.
     * Both cast the host to MiscInfoDebugActivity to rebuild its list, so the dialog must be shown
     * from that activity.
     */
    public static final class LaunchCountDialog extends BaseDialogFragment {

        public static LaunchCountDialog newInstance() {
            return new LaunchCountDialog();
        }

        @Override
        public Dialog onCreateDialog() {
            List<ListItem> listItems = new ArrayList<>();
            listItems.add(new ListItem(0, "Reset to 0"));
            listItems.add(new ListItem(1, "Increase"));

            DialogBuilder builder = new DialogBuilder(getActivity());
            builder.title = "Launch Count";
            return builder.setItems(listItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            AppPrefs.setLaunchTimes(getActivity(), 0);
                            ((MiscInfoDebugActivity) getActivity()).populateList();
                            break;
                        case 1: {
                            // The pre-increment stores one more than the current count; a stored 5
                            // becomes 6.
                            int launchCount = AppPrefs.getLaunchTimes(getActivity());
                            AppPrefs.setLaunchTimes(getActivity(), ++launchCount);
                            ((MiscInfoDebugActivity) getActivity()).populateList();
                            break;
                        }
                    }
                }
            }).create();
        }
    }

    /**
     * Edits the fresh-install version code. The starting value travels in the fragment arguments
     * so it is still there if the fragment is recreated.
     */
    public static final class VersionCodeDialog extends BaseDialogFragment<MiscInfoDebugActivity> {

        public static VersionCodeDialog newInstance(long fromVersion) {
            VersionCodeDialog screen = new VersionCodeDialog();
            Bundle args = new Bundle();
            args.putLong("version_code", fromVersion);
            screen.setArguments(args);
            return screen;
        }

        @Override
        public Dialog onCreateDialog() {
            Bundle args = getArguments();
            // getLong returns 0 if the key is missing, so the field would then start at 0.
            final long from = args.getLong("version_code");

            final MaterialEditText editText = new MaterialEditText(getActivity());
            editText.setMetTextColor(ContextCompat.getColor(getActivity(), R.color.in));
            editText.setFloatingLabel(2);
            editText.setHint("Version Code");
            editText.setText(String.valueOf(from));
            editText.setFloatingLabelText(null);
            editText.setSingleLine(true);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            layoutParams.setMargins(getContext().getResources().getDimensionPixelSize(R.dimen.kc),
                    getContext().getResources().getDimensionPixelSize(R.dimen.kd),
                    getContext().getResources().getDimensionPixelSize(R.dimen.kc),
                    getContext().getResources().getDimensionPixelSize(R.dimen.kd)
            );
            editText.setLayoutParams(layoutParams);
            // The number input type limits the keyboard to digits. The failures left are an empty
            // field and a value too large for an int.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);

            final DialogBuilder builder = new DialogBuilder(getActivity());
            builder.title = "Update Version Code";
            builder.customView = editText;

            // Passing a null listener here and attaching the real one in onShow stops the default
            // auto-dismiss. Invalid input can then shake the field while the dialog stays open.
            // The button exists only once the dialog is shown.
            builder.setPositiveButton(R.string.tx, (DialogInterface.OnClickListener) null);

            final AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialogInterface) {
                    Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String versionCodeText = editText.getText().toString();
                            // Empty text shakes the field and returns without saving, so the
                            // dialog stays open.
                            if (TextUtils.isEmpty(versionCodeText)) {
                                Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.ag);
                                editText.startAnimation(shake);
                                return;
                            }

                            logger.detail("version code: " + versionCodeText);
                            try {
                                // A value outside the int range, such as 3000000000, throws
                                // NumberFormatException. That lands in the catch below, which
                                // shakes the field and keeps the dialog open.
                                int versionCodeInt = Integer.parseInt(versionCodeText);
                                AppPrefs.setFreshInstallVersionCode(getActivity(), versionCodeInt);
                                ((MiscInfoDebugActivity) getActivity()).populateList();
                                dialog.dismiss();
                            } catch (NumberFormatException e) {
                                Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.ag);
                                editText.startAnimation(shake);
                            }
                        }
                    });
                }
            });
            return dialog;
        }
    }

}
