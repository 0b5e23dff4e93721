/*
 * WebView subclass that adjusts its construction context and focus on Android 5.0 and 5.1, resets
 * a static BrowserFrame field on destroy below KitKat, and, when built with a FragmentActivity,
 * routes JavaScript alert, confirm, prompt, beforeunload and geolocation prompts into app dialogs.
 * The static initializer looks the reflective field up once, and destroy writes null into it after
 * super.destroy. DialogWebChromeClient holds its activity weakly and answers a JavaScript request
 * with cancel when the activity is gone or its dialogs are blocked. It keeps the last geolocation
 * dialog so the hide callback can dismiss it.
 */
package com.welvelix.common.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.welvelix.common.ThinkLog;
import com.welvelix.common.activity.BaseActivity;
import com.welvelix.common.ui.ThemeRes;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class ThWebView extends WebView {
    private static final ThinkLog logger = ThinkLog.forTag(ThinkLog.decrypt("290001283A061D0E0108333A05200E0A18"));

    /**
     * Set only below KitKat and only if the reflective lookup succeeds; otherwise it stays null,
     * and destroy then skips the reset.
     */
    private static Field sConfigCallbackField;

    static {
        // Runs once at class load; any failure, such as a missing class or field, is logged and
        // leaves the field null instead of failing class initialization.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            try {
                Class browserFrameClass = Class.forName("android.webkit.BrowserFrame");
                sConfigCallbackField = browserFrameClass.getDeclaredField("sConfigCallback");
                // setAccessible lets the later static set in destroy bypass Java access checks on
                // this declared field.
                sConfigCallbackField.setAccessible(true);
            } catch (Exception e) {
                logger.error(e);
            }
        }
    }

    public ThWebView(Context context) {
        // The superclass gets the compat context, while setup gets the caller's context, so the
        // FragmentActivity check still sees the activity and not a derived configuration context.
        super(createCompatContext(context));
        setup(context);
    }

    public ThWebView(Context context, AttributeSet attrs) {
        super(createCompatContext(context), attrs);
        setup(context);
    }

    public ThWebView(Context context, AttributeSet attrs, int defStyle) {
        super(createCompatContext(context), attrs, defStyle);
        setup(context);
    }

    private static Context createCompatContext(Context context) {
        // android 5.0, 5.1 使用新的 Configuration Context
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            // An empty Configuration carries no overrides, so the derived context keeps the base
            // configuration's resources.
            Context configurationContext = context.createConfigurationContext(new Configuration());
            return configurationContext;
        }

        return context;
    }

    /**
     * Called after super construction in every constructor; without a FragmentActivity context the
     * default WebChromeClient stays in place and JavaScript dialogs are not routed through
     * DialogWebChromeClient.
     */
    private void setup(Context context) {
        // 如果是在 FragmentActivity 中使用，设置自定义 WebChromeClient
        if (context instanceof FragmentActivity) {
            DialogWebChromeClient webChromeClient = new DialogWebChromeClient((FragmentActivity) context);
            this.setWebChromeClient(webChromeClient);
        }

        // android 5.0, 5.1
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            this.setFocusable(true);
            this.setFocusableInTouchMode(true);
        }
    }

    /**
     * The view is stopped, detached from its parent and emptied of children before super.destroy;
     * the static field reset comes last and only runs when the reflective lookup succeeded.
     */
    @Override
    public void destroy() {
        // Stops the current load.
        this.stopLoading();

        // getParent is cast to ViewGroup; a null parent means the view is already detached, so
        // removal is skipped.
        ViewGroup viewGroup = (ViewGroup) getParent();
        if (viewGroup != null) {
            viewGroup.removeView(this);
        }
        removeAllViews();

        super.destroy();

        // Clear the static config callback of BrowserFrame
        try {
            if (sConfigCallbackField != null) {
                // The field is static, so the target object is null; writing null drops whatever
                // reference the framework kept there.
                sConfigCallbackField.set(null, null);
            }
        } catch (Exception e) {
            // A reflection failure is rethrown unchecked, so it reaches the caller of destroy.
            throw new RuntimeException(e);
        }
    }

    /* 让WebView支持 alert confirm prompt 等对话框 */
    public static class DialogWebChromeClient extends WebChromeClient {

        /**
         * Weak, so the client does not keep the activity alive; every callback reads it again and
         * bails out once it has been collected.
         */
        WeakReference<FragmentActivity> activityRef;
        /**
         * Only the geolocation prompt stores its dialog here; a newer prompt overwrites the
         * reference, and onGeolocationPermissionsHidePrompt dismisses whichever one it holds.
         */
        private AlertDialog dialog;

        public DialogWebChromeClient(FragmentActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Returns null once the activity has been collected.
         */
        public final FragmentActivity getActivityRef() {
            return activityRef.get();
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            FragmentActivity activity = activityRef.get();
            if (activity == null) {
                result.cancel();
                return true;
            }
            // dialogBlocked is read only when the activity is a BaseActivity; any other
            // FragmentActivity never blocks dialogs.
            boolean dialogBlocked = activity instanceof BaseActivity && ((BaseActivity) activity).dialogBlocked;
            if (dialogBlocked) {
                result.cancel();
                return true;
            }
            BaseDialogFragment.DialogBuilder builder = new BaseDialogFragment.DialogBuilder(activity);
            builder.titleVisibility = View.GONE;
            builder.message = message;
            AlertDialog alertDialog = builder
                    .setPositiveButton(ThemeRes.string.ok, (DialogInterface.OnClickListener) null)
                    .create();
            if (activity instanceof Activity) {
                alertDialog.setOwnerActivity((Activity) activity);
            }
            alertDialog.show();
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            FragmentActivity activity = activityRef.get();
            if (activity == null) {
                result.cancel();
                return true;
            }
            boolean dialogBlocked = activity instanceof BaseActivity && ((BaseActivity) activity).dialogBlocked;
            if (dialogBlocked) {
                result.cancel();
                return true;
            }
            BaseDialogFragment.DialogBuilder builder = new BaseDialogFragment.DialogBuilder(activity);
            // The page URL serves as the title, kept to a single line.
            builder.title = url;
            builder.singleLineTitle = true;
            builder.message = message;
            AlertDialog alertDialog = builder
                    .setPositiveButton(ThemeRes.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setNeutralButton(ThemeRes.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    })
                    .create();
            alertDialog.setCancelable(false);
            alertDialog.setOwnerActivity(activity);
            alertDialog.show();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
            FragmentActivity activity = activityRef.get();
            if (activity == null) {
                result.cancel();
                return true;
            }
            boolean dialogBlocked = activity instanceof BaseActivity && ((BaseActivity) activity).dialogBlocked;
            if (dialogBlocked) {
                result.cancel();
                return true;
            }
            View contentView = View.inflate(activity, ThemeRes.layout.dialog_prompt, null);
            TextView messageTextView = contentView.findViewById(ThemeRes.id.tv_message);
            messageTextView.setText(message);
            // Final because the OK listener reads the field's text when it is clicked, not when
            // the dialog is built.
            final EditText editText = contentView.findViewById(ThemeRes.id.et_value);
            editText.setText(defaultValue);
            BaseDialogFragment.DialogBuilder builder = new BaseDialogFragment.DialogBuilder(activity)
                    .setTitle(ThemeRes.string.new_folder);
            builder.customView = contentView;
            AlertDialog alertDialog = builder
                    .setPositiveButton(ThemeRes.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String inputText = editText.getText().toString();
                            result.confirm(inputText);
                        }
                    })
                    .setNeutralButton(ThemeRes.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    })
                    .create();
            alertDialog.setCancelable(false);
            alertDialog.setOwnerActivity(activity);
            alertDialog.show();
            return true;
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, final JsResult result) {
            FragmentActivity activity = activityRef.get();
            if (activity == null) {
                result.cancel();
                return true;
            }
            boolean dialogBlocked = activity instanceof BaseActivity && ((BaseActivity) activity).dialogBlocked;
            if (dialogBlocked) {
                result.cancel();
                return true;
            }
            BaseDialogFragment.DialogBuilder builder = new BaseDialogFragment.DialogBuilder(activity);
            builder.titleVisibility = View.GONE;
            builder.message = message;
            AlertDialog alertDialog = builder
                    .setPositiveButton(ThemeRes.string.ok, (DialogInterface.OnClickListener) null)
                    .create();
            if (activity instanceof Activity) {
                alertDialog.setOwnerActivity((Activity) activity);
            }
            alertDialog.show();
            result.confirm();
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            FragmentActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            boolean dialogBlocked = activity instanceof BaseActivity && ((BaseActivity) activity).dialogBlocked;
            if (dialogBlocked) {
                return;
            }
            BaseDialogFragment.DialogBuilder builder = new BaseDialogFragment.DialogBuilder(activity)
                    .setTitle(ThemeRes.string.geo_location_title);
            builder.message = activity.getString(ThemeRes.string.geo_location_message, origin);
            // origin, allow, remember
            dialog = builder
                    .setPositiveButton(ThemeRes.string.accept, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, true);
                        }
                    })
                    .setNeutralButton(ThemeRes.string.decline, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining also passes retain as true, so the refusal is stored for
                            // this origin just as an accept would be.
                            callback.invoke(origin, false, true);
                        }
                    })
                    .create();
            dialog.setCancelable(false);
            dialog.setOwnerActivity(activity);
            dialog.show();
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

}
