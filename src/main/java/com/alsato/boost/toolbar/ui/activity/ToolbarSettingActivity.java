/*
 * Settings screen with an on/off toggle for the toolbar and three theme choices. Turning the
 * toolbar on goes straight through the toggle listener, which starts ToolbarController and sets
 * ToolbarService on ServiceStarter. Turning it off goes through one of two dialog fragments, which
 * either ask for notification permission or stop the controller. Theme clicks store a style in
 * ToolbarPrefs, check the matching item and restart the controller when the toolbar is enabled.
 * The waitingForPermission flag, set when a permission request is launched, is read in onStart on
 * return, and onStart also rebuilds the toggle from prefs so it reflects the stored enabled state.
 */
package com.alsato.boost.toolbar.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.alsato.boost.common.PermissionHelper;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.prime.R;
import com.alsato.boost.toolbar.ToolbarPrefs;
import com.alsato.boost.toolbar.a.ToolbarController;
import com.alsato.boost.toolbar.service.ToolbarService;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.permissionguide.PermissionGuideHelper;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.thinklist.ThinkCheckItem;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItemAdapter;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListListeners;
import com.welvelix.common.ui.thinklist.ToggleThinkItem;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.ServiceStarter;

import java.util.ArrayList;
import java.util.List;

public class ToolbarSettingActivity extends BaseActivity {

    /**
     * Keyed by style value 1 to 3, not by item id 101 to 103, so updateThemeChecks can look up the
     * stored style directly.
     */
    private SparseArray<ThinkCheckItem> themeItems;
    /**
     * Set by the grant-permission buttons in both dialogs and cleared in onStart, which then stops
     * the controller if permission was granted.
     */
    private boolean waitingForPermission = false;

    private final ToggleThinkItem.OnToggleButtonClickListener toggleListener = new ToggleThinkItem.OnToggleButtonClickListener() {
        @Override
        public boolean onToggleClick(int itemId, boolean isOn) {
            // When isOn is true the listener shows a dialog and returns false, and the dialogs'
            // buttons are where ToolbarController.stop is called. Without notification permission
            // the suggestion dialog opens; with it, the confirmation dialog opens with
            // hasGrantedPermission true.
            if (isOn) {
                if (!PermissionHelper.isNotificationGranted(ToolbarSettingActivity.this)) {
                    SuggestGrantPermissionDialogFragment.newInstance().showWithTag(ToolbarSettingActivity.this,
                            "SuggestGrantPermissionDialogFragment");

                } else {
                    ConfirmDisableNotificationDialogFragment.newInstance(true).showWithTag(ToolbarSettingActivity.this,
                            "ConfirmDisableNotificationDialogFragment");
                }
                return false;
            }

            // When isOn is false the click is allowed, and onToggleChanged handles the change.
            return true;
        }

        @Override
        public void onToggleChanged(int itemId, boolean isOn) {
            // 1 is the id given to the only toggle item in initToggleList.
            if (itemId == 1) {
                // On switch-on the controller is started and ToolbarService becomes
                // ServiceStarter's resident service class; on switch-off only that class is
                // cleared here.
                if (isOn) {
                    ToolbarController.getInstance(ToolbarSettingActivity.this).start();

                    ServiceStarter.getInstance(ToolbarSettingActivity.this).residentServiceClass = ToolbarService.class;
                } else {
                    ServiceStarter.getInstance(ToolbarSettingActivity.this).residentServiceClass = null;
                }
            }
        }
    };

    private final ThinkListListeners.OnThinkItemClickListener themeItemClickListener = new ThinkListListeners.OnThinkItemClickListener() {
        @Override
        public final void onThinkItemClick(View view, int position, int itemId) {
            // Item ids 101, 102 and 103 map to styles 1, 2 and 3, each sending its own analytics
            // event; an unknown id falls back to style 1 without an event.
            int style;
            switch (itemId) {
                case 101:
                    style = 1;
                    AnalyticsManager.getInstance().sendEvent("toolbar_system_theme", null);
                    break;

                case 102:
                    style = 2;
                    AnalyticsManager.getInstance().sendEvent("toolbar_white_theme", null);
                    break;

                case 103:
                    style = 3;
                    AnalyticsManager.getInstance().sendEvent("toolbar_dark_theme", null);
                    break;

                default:
                    style = 1;
                    break;
            }

            // The style is saved before updateThemeChecks reads it back; tapping item 103 stores 3
            // and checks the themeItems entry under key 3.
            ToolbarPrefs.setStyle(ToolbarSettingActivity.this, style);
            updateThemeChecks();

            // if toolbar enabled, reinitialize the toolbar
            Context context = ToolbarSettingActivity.this;
            // Only an enabled toolbar is restarted, so a theme change never starts a disabled one.
            if (ToolbarPrefs.isEnabled(context)) {
                ToolbarController.getInstance(context).start();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp);

        TitleBar titleBar = (TitleBar) findViewById(R.id.w7);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, R.string.a4u)
                .setBackButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }).apply();

        // initToggleList runs before themeItems exists; updateThemeChecks is not called until
        // onStart, after themeItems is filled.
        initToggleList();

        themeItems = new SparseArray<>();

        List<ThinkItem> themeThinkItems = new ArrayList<>();

        ThinkCheckItem systemCheckItem = new ThinkCheckItem(this, 101,
                getString(R.string.nk));
        systemCheckItem.setThinkItemClickListener(themeItemClickListener);
        themeItems.put(1, systemCheckItem);
        themeThinkItems.add(systemCheckItem);

        ThinkCheckItem whiteCheckItem = new ThinkCheckItem(this, 102,
                getString(R.string.a6z));
        whiteCheckItem.setThinkItemClickListener(themeItemClickListener);
        themeItems.put(2, whiteCheckItem);
        themeThinkItems.add(whiteCheckItem);

        ThinkCheckItem darkCheckItem = new ThinkCheckItem(this, 103,
                getString(R.string.ba));
        darkCheckItem.setThinkItemClickListener(themeItemClickListener);
        themeItems.put(3, darkCheckItem);
        themeThinkItems.add(darkCheckItem);

        ThinkItemAdapter themeListAdapter = new ThinkItemAdapter(themeThinkItems);

        ThinkList themeList = (ThinkList) findViewById(R.id.wj);
        themeList.setAdapter(themeListAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        PermissionGuideHelper.check(this);
        // Runs on return from a permission request launched by a dialog: the flag is cleared first
        // so this acts once, and the controller is stopped only if permission is now granted.
        if (this.waitingForPermission) {
            this.waitingForPermission = false;
            if (PermissionHelper.isNotificationGranted(this)) {
                ToolbarController.getInstance(this).stop();
            }
        }
        // Rebuilding from ToolbarPrefs on each start makes the toggle show the stored enabled
        // state after any dialog or permission screen.
        this.initToggleList();
        this.updateThemeChecks();
    }

    /**
     * init toggle list to switch Toolbar ON/OFF
     */
    private void initToggleList() {

        // Each call replaces the previous adapter with a new ToggleThinkItem whose first state is
        // read from ToolbarPrefs.isEnabled.
        List<ThinkItem> toggleThinkItems = new ArrayList<>();

        ToggleThinkItem enableToggleItem = new ToggleThinkItem(this, 1,
                getString(R.string.ll), ToolbarPrefs.isEnabled(this));
        enableToggleItem.setToggleButtonClickListener(this.toggleListener);
        toggleThinkItems.add(enableToggleItem);

        ThinkItemAdapter toggleListAdapter = new ThinkItemAdapter(toggleThinkItems);

        ThinkList toggleList = (ThinkList) findViewById(R.id.wb);
        toggleList.setAdapter(toggleListAdapter);
    }

    private void updateThemeChecks() {
        // Returns early when called before onCreate has filled themeItems.
        if (this.themeItems == null) {
            return;
        }

        // update checked for theme style
        int style = ToolbarPrefs.getStyle(this);

        int length = this.themeItems.size();
        // All items are unchecked first, so only the stored style's item ends up checked.
        for(int i = 0; i < length; ++i) {
            ThinkCheckItem themeItem = this.themeItems.valueAt(i);
            themeItem.setChecked(false);
        }

        // The stored style is the key itself, so it must be 1, 2 or 3.
        this.themeItems.get(style).setChecked(true);
    }


    /**
     * Shown from the toggle when notification permission is missing; it offers to grant the
     * permission, to carry on with disabling, or to cancel.
     */
    public final static class SuggestGrantPermissionDialogFragment extends BaseDialogFragment<ToolbarSettingActivity> {
        public static SuggestGrantPermissionDialogFragment newInstance() {
            SuggestGrantPermissionDialogFragment fragment = new SuggestGrantPermissionDialogFragment();
            return fragment;
        }

        @Override
        public void onStart() {
            super.onStart();
            Activity activity = this.getActivity();
            // Returns early when detached, since the display size comes from the host activity's
            // window manager.
            if (activity == null) {
                return;
            }

            Window dialogWindow = this.getDialog().getWindow();
            WindowManager windowManager = activity.getWindowManager();
            if (dialogWindow != null) {
                Display display = windowManager.getDefaultDisplay();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // The dialog spans the display width less 96 pixels, e.g. 984 on a 1080-pixel
                // display, and the height -2 is WRAP_CONTENT.
                lp.width = display.getWidth() - 96;
                lp.height = -2;
                dialogWindow.setAttributes(lp);
            }

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.e4, container);
            Button disableGrantPermissionButton = (Button)root.findViewById(R.id.da);
            Button grantPermissionButton = (Button)root.findViewById(R.id.ck);
            Button cancelButton = (Button)root.findViewById(R.id.d5);
            TextView messageView = (TextView)root.findViewById(R.id.ys);
            // The message is a format string filled with another string resource.
            messageView.setText(this.getString(R.string.j9, new Object[]{this.getString(R.string.ag)}));
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        SuggestGrantPermissionDialogFragment.this.dismissInHost(getActivity());
                    }

                }
            });
            disableGrantPermissionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebuilds the toggle first. If permission is still missing, it hands over to
                    // the confirmation dialog with hasGrantedPermission false; if permission was
                    // granted meanwhile, it stops the controller and rebuilds the toggle again.
                    // The dialog is dismissed in both cases.
                    ToolbarSettingActivity activity = (ToolbarSettingActivity)SuggestGrantPermissionDialogFragment.this.getActivity();
                    if (activity != null) {
                        activity.initToggleList();
                        if (!PermissionHelper.isNotificationGranted(activity)) {
                            ConfirmDisableNotificationDialogFragment.newInstance(false).showWithTag(activity, "ConfirmDisableNotificationDialogFragment");
                        } else {
                            ToolbarController.getInstance(activity).stop();
                            activity.initToggleList();
                        }

                        SuggestGrantPermissionDialogFragment.this.dismissInHost(SuggestGrantPermissionDialogFragment.this.getActivity());
                    }

                }
            });
            grantPermissionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After the request is launched, the flag lets onStart stop the controller on
                    // return if permission was granted.
                    AnalyticsManager.getInstance().sendEvent("click_bind_notification", null);
                    PermissionHelper.requestNotificationPermission(SuggestGrantPermissionDialogFragment.this.getActivity());
                    ((ToolbarSettingActivity)SuggestGrantPermissionDialogFragment.this.getActivity()).waitingForPermission = true;
                    if (getActivity() != null) {
                        SuggestGrantPermissionDialogFragment.this.dismissInHost(getActivity());
                    }

                }
            });
            return root;
        }
    }

    /**
     * A dialog to confirm if to disable the notification. Ask to grant notification permission when it is disabled
     */
    public final static class ConfirmDisableNotificationDialogFragment extends BaseDialogFragment<ToolbarSettingActivity> {

        /**
         * The flag is kept in the fragment arguments, so it survives fragment recreation and
         * createDialog reads it back.
         */
        public static ConfirmDisableNotificationDialogFragment newInstance(boolean hasGrantedPermission) {
            ConfirmDisableNotificationDialogFragment fragment = new ConfirmDisableNotificationDialogFragment();
            Bundle args = new Bundle();
            args.putBoolean("has_granted_permission", hasGrantedPermission);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onStart() {
            super.onStart();
            Context context = this.getContext();
            if (context != null) {
                // -2 is DialogInterface.BUTTON_NEGATIVE; only that button is tinted, and only when
                // a context is attached.
                int btnColor = ContextCompat.getColor(context, R.color.jl);
                ((AlertDialog) this.getDialog()).getButton(-2).setTextColor(btnColor);
            }

        }

        @Override
        public final Dialog createDialog() {
            Bundle params = this.getArguments();

            assert params != null;

            final boolean hasGrantedPermission = params.getBoolean("has_granted_permission");
            BaseDialogFragment.DialogBuilder builder = (new BaseDialogFragment.DialogBuilder(this.getContext())).setTitle(R.string.ko);

            // With permission granted the dialog only confirms disabling, and its positive button
            // has no listener; without it, the positive button requests the permission and sets
            // waitingForPermission, as the grant button in the other dialog does.
            builder.message = hasGrantedPermission
                    ? this.getString(R.string.j8, new Object[]{this.getString(R.string.af)})
                    : this.getString(R.string.j_, new Object[]{this.getString(R.string.af)});
            builder = builder.setPositiveButton(hasGrantedPermission ? R.string.xq : R.string.by,
                            hasGrantedPermission ? null : new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AnalyticsManager.getInstance().sendEvent("click_bind_notification", null);
                                    PermissionHelper.requestNotificationPermission(ConfirmDisableNotificationDialogFragment.this.getActivity());
                                    ((ToolbarSettingActivity)
                                            ConfirmDisableNotificationDialogFragment.this.getActivity()).waitingForPermission = true;
                                }
                            });

            // The negative button, which stops the controller and rebuilds the toggle, is added
            // only below Android 8.0 or when permission is granted; on 8.0+ without permission the
            // dialog has no disable button.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || PermissionHelper.isNotificationGranted(this.getContext())) {
                builder.setNegativeButton(hasGrantedPermission ? R.string.a5u : R.string.c2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ToolbarSettingActivity settingActivity = (ToolbarSettingActivity) ConfirmDisableNotificationDialogFragment.this.getActivity();
                        if (settingActivity != null) {
                            ToolbarController.getInstance(settingActivity).stop();

                            settingActivity.initToggleList();
                        }

                    }
                });
            }

            return builder.create();
        }
    }

}
