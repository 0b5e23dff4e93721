/*
 * Walks the user through granting persistent read and write access to the SD card root through the
 * document tree picker. start launches it with a purpose, and onCreate shows a permission dialog.
 * The dialog's positive button opens a how-to screen; on MIUI, when the system documents app is
 * disabled, it opens a screen about enabling that app instead. onActivityResult chains the steps
 * by request code: documents app settings, the how-to screens, and finally the tree picker. The
 * picker's result must be the SD card root before the URI is saved and its permission persisted.
 * Purpose and state are passed as 1-based constants shifted to 0-based indexes.
 */
package com.alsato.boost.emptyfolder.ui.activity.sd;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.emptyfolder.EmptyFolderPrefs;
import com.alsato.boost.emptyfolder.util.StorageUtils;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.device.rom.MiuiRom;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

/**
 * Requests access to the SD card through the document tree API.
 */
public class RequireDocumentApiPermissionActivity extends BaseActivity {
    private static final ThinkLog LOG = ThinkLog.forTag("RequireDocumentApiPermissionActivity");

    /**
     * Request codes that route onActivityResult; the settings screen uses the literal code 1, so
     * these must stay distinct from it.
     */
    private static int REQUEST_OPEN_TREE = 2;
    private static int REQUEST_HOW_TO_ENABLE_API = 3;
    private static int REQUEST_HOW_TO_ENABLE_UI = 4;
    private static boolean hasOpenedHowTo = false;

    /**
     * Stores the purpose as a 0-based index, so PURPOSE_ANDROID_DATA (2) is stored as 1. The
     * activity launches with request code 42, which lets the caller recognise the result.
     */
    public static void start(Activity activity, int purpose) {
        Intent intent = new Intent(activity, RequireDocumentApiPermissionActivity.class);
        intent.putExtra("usage", purpose - 1);
        activity.startActivityForResult(intent, 42);
        activity.overridePendingTransition(R.anim.a5, R.anim.a6);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives -1, which finishes the activity at once. Otherwise the index maps
        // back to a constant, so 0 gives Purpose.values()[0] = PURPOSE_SDCARD_ROOT.
        int purpose = getIntent().getIntExtra("usage", -1);
        if(purpose < 0) {
            LOG.d("No purpose set.");
            finish();
            return;
        }

        // Only on first creation, because the fragment manager restores a shown dialog after
        // recreation.
        if (savedInstanceState == null) {
            PermissionDialogFragment.newInstance(Purpose.values()[purpose],
                    PermissionState.STATE_REQUEST)
                    .showWithTag(this, "dialog_tag_request_sdcard_permission");
        }
    }

    /**
     * Started for a result, so returning from the how-to screen opens the tree picker in
     * onActivityResult. It also raises the stored count of permission requests by one.
     */
    private void openHowToEnableDocumentApi() {
        Intent intentHowTo = new Intent(this, HowToEnableDocumentApiPermissionActivity.class);
        startActivityForResult(intentHowTo, REQUEST_HOW_TO_ENABLE_API);
        overridePendingTransition(R.anim.a5, R.anim.a6);

        EmptyFolderPrefs.setRequestSdcardPermissionTimes(
                this, EmptyFolderPrefs.getRequestSdcardPermissionTimes(this) + 1);

        hasOpenedHowTo = true;
    }

    /**
     * Reads the enabled flag of the system documents app; a missing package counts as disabled.
     */
    private boolean isDocumentsUiEnabled() {
        PackageManager packageManager = getPackageManager();
        try {
            ApplicationInfo info = packageManager.getApplicationInfo("com.android.documentsui", 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void openHowToEnableDocumentUi() {
        Intent intentHowTo = new Intent(RequireDocumentApiPermissionActivity.this, HowToEnableDocumentUIActivity.class);
        startActivityForResult(intentHowTo, REQUEST_HOW_TO_ENABLE_UI);
    }

    /**
     * Opens the system app details page for the documents app with request code 1. NO_HISTORY
     * keeps that page off the back stack once the user leaves it. Returns false when no activity
     * handles the intent, so the caller can fall back.
     */
    private boolean openDocumentsUiSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.parse("package:com.android.documentsui");
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivityForResult(intent, 1);
            return true;
        } catch (ActivityNotFoundException e) {
            LOG.e(e);
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Tree picker result. A cancel shows the denied dialog, and a folder other than the SD
        // card root shows the wrong-folder dialog. Both cases return so the activity stays open
        // for another try. Either re-shown dialog uses PURPOSE_SDCARD_ROOT whatever the original
        // purpose was.
        if (requestCode == REQUEST_OPEN_TREE) {
            if (resultCode != RESULT_OK) {
                PermissionDialogFragment.newInstance(Purpose.PURPOSE_SDCARD_ROOT, PermissionState.STATE_PERMISSION_DENIED)
                        .showWithTag(this, "dialog_tag_request_sdcard_permission");
                return;
            }

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }

            Uri directoryUri = intent.getData();
            if(directoryUri == null) {
                return;
            }
            // Check if it is sdcard root uri
            if (!StorageUtils.isSdcardRoot(this, directoryUri)) {
                PermissionDialogFragment.newInstance(Purpose.PURPOSE_SDCARD_ROOT, PermissionState.STATE_WRONG_FOLDER)
                        .showWithTag(this, "dialog_tag_request_sdcard_permission");
                return;
            }

            // The URI is stored in preferences, and takePersistableUriPermission keeps its read
            // and write grant across process and device restarts.
            EmptyFolderPrefs.setSdcardTopTreeUri(this, directoryUri);

            ContentResolver resolver = getContentResolver();
            resolver.takePersistableUriPermission(directoryUri, (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));

            // Reports success to the caller; control then falls through to finish() below.
            setResult(RESULT_OK);
        } else if(requestCode == 1) {
            if(isDocumentsUiEnabled()) {
                openHowToEnableDocumentApi();
            } else {
                openHowToEnableDocumentUi();
            }
            return;
        } else if(requestCode == REQUEST_HOW_TO_ENABLE_API) {

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent openTreeIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                openTreeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivityForResult(openTreeIntent, REQUEST_OPEN_TREE);
            }

            return;
        } else if(requestCode == REQUEST_HOW_TO_ENABLE_UI) {
            if(resultCode == RESULT_OK) {
                if(!openDocumentsUiSettings()) {
                    openHowToEnableDocumentApi();
                }
                return;
            }
        } else {
            // Unrecognised request codes leave the activity as it is.
            return;
        }
        // Reached only after a root folder is granted or the documents-app guide is declined.
        finish();
    }

    /**
     * Dialog that asks, or asks again, for SD card access. It is not cancelable, so only its
     * positive and neutral buttons close it.
     */
    public static final class PermissionDialogFragment extends BaseDialogFragment {

        private static String KEY_STATE = "state";
        private static String KEY_PURPOSE = "purpose";

        /**
         * Both arguments are stored shifted to 0-based indexes and read back through values() in
         * onCreateDialog. For example, STATE_WRONG_FOLDER (3) is saved as 2, and values()[2]
         * returns 3 again.
         */
        public static PermissionDialogFragment newInstance(int purpose, int state) {

            PermissionDialogFragment dialogFragment = new PermissionDialogFragment();
            Bundle args = new Bundle();
            args.putInt(KEY_STATE, state - 1);
            args.putInt(KEY_PURPOSE, purpose - 1);
            dialogFragment.setArguments(args);
            dialogFragment.setCancelable(false);
            return dialogFragment;
        }

        private static int getTitleResId(int purpose) {
            int titleResId;

            if (purpose == Purpose.PURPOSE_SDCARD_ROOT) {
                titleResId = R.string.ki;
            } else {
                titleResId = R.string.kw;
            }
            return titleResId;
        }

        /**
         * The state decides first: a denial or a wrong folder gets its own message whatever the
         * purpose, and only the initial request varies by purpose.
         */
        private static int getMessageResId(int purpose, int state) {
            int msgResId;

            if (state == PermissionState.STATE_PERMISSION_DENIED) {
                msgResId = R.string.rj;
            } else if (state == PermissionState.STATE_WRONG_FOLDER) {
                msgResId = R.string.rk;
            } else {
                if (purpose == Purpose.PURPOSE_SDCARD_ROOT) {
                    msgResId = R.string.rl;
                } else {
                    msgResId = R.string.ri;
                }
            }

            return msgResId;
        }

        @Override
        public final Dialog onCreateDialog() {

            int purpose = Purpose.values()[getArguments().getInt(KEY_PURPOSE)];
            final int state = PermissionState.values()[getArguments().getInt(KEY_STATE)];

            final DialogBuilder dialogBuilder = new DialogBuilder(getActivity());

            // The initial request uses a plain title and message. The denied and wrong-folder
            // states use a custom layout with an icon, the same title and message lookups, and an
            // optional guide link.
            if (state == PermissionState.STATE_REQUEST) {

                dialogBuilder.setTitle(getTitleResId(purpose));

                dialogBuilder.messageResId = getMessageResId(purpose, state);

            } else {

                View view = View.inflate(getActivity(), R.layout.dt, null);
                dialogBuilder.customView = view;

                dialogBuilder.setTitleIcon(R.drawable.kc);

                TextView titleTextView = (TextView) view.findViewById(R.id.a21);
                titleTextView.setText(getTitleResId(purpose));

                TextView descTextView = (TextView) view.findViewById(R.id.a02);
                descTextView.setText(getMessageResId(purpose, state));
                descTextView.setVisibility(View.VISIBLE);

                // Show the guide link if its URL is set
                final TextView linkTextView = (TextView) view.findViewById(R.id.a2l);
                final String guideUrl = EmptyFolderPrefs.getSdcardPermissionGuideVideoUrl(getActivity());
                // The link appears only when a guide URL is stored in preferences; otherwise its
                // view is set to GONE so it takes no space.
                if (!TextUtils.isEmpty(guideUrl)) {

                    final View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri uri = Uri.parse(guideUrl);
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }
                    };

                    // Without LinkMovementMethod the ClickableSpan would not receive taps.
                    linkTextView.setMovementMethod(LinkMovementMethod.getInstance());

                    final SpannableString spannableString = new SpannableString(getString(R.string.a6x));
                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            onClickListener.onClick(widget);
                            // Collapses the selection to the start after the tap, so the tapped
                            // text is left without a selection.
                            Selection.setSelection(spannableString, 0);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // Keeps the default link styling from super and overrides only the
                            // text colour.
                            ds.setColor(ContextCompat.getColor(getContext(), R.color.ia));
                        }
                    }, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    linkTextView.setText(spannableString);
                    linkTextView.setHighlightColor(ContextCompat.getColor(getContext(), R.color.k_));

                    linkTextView.setVisibility(View.VISIBLE);
                } else {
                    linkTextView.setVisibility(View.GONE);
                }
            }

            // The positive label differs between the first request and a retry; in both cases a
            // click leads to a how-to screen.
            dialogBuilder.setPositiveButton(
                    state == PermissionState.STATE_REQUEST ? R.string.aw : R.string.ax,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RequireDocumentApiPermissionActivity activity = (RequireDocumentApiPermissionActivity) getActivity();
                            // On MIUI the documents app's enabled flag is checked first, and a
                            // disabled app sends the user to the guide for enabling it. Other ROMs
                            // go straight to the permission guide.
                            if (MiuiRom.isCurrentRom()) {
                                if(!activity.isDocumentsUiEnabled()) {
                                    activity.openHowToEnableDocumentUi();
                                } else {
                                    activity.openHowToEnableDocumentApi();
                                }
                            } else {
                                activity.openHowToEnableDocumentApi();
                            }
                        }
                    });

            String neutralText = getString(R.string.cg);
            DialogInterface.OnClickListener neutralListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reports RESULT_CANCELED and closes the activity directly, without passing
                    // through onActivityResult.
                    getActivity().setResult(Activity.RESULT_CANCELED);
                    getActivity().finish();
                }
            };

            dialogBuilder.neutralButtonText = neutralText;
            dialogBuilder.neutralButtonListener = neutralListener;

            AlertDialog dialog = dialogBuilder.create();
            dialog.setCancelable(false);
            return dialog;
        }
    }

    /**
     * Int constants used in place of an enum. values() returns a copy, so callers cannot change
     * the table, and index i holds the constant i + 1.
     */
    static final class PermissionState
    {
        public static final int STATE_REQUEST;
        public static final int STATE_PERMISSION_DENIED;
        public static final int STATE_WRONG_FOLDER;
        private static final int[] VALUES;
        static
        {
            STATE_REQUEST = 1;
            STATE_PERMISSION_DENIED = 2;
            STATE_WRONG_FOLDER = 3;
            VALUES = new int[]{STATE_REQUEST, STATE_PERMISSION_DENIED, STATE_WRONG_FOLDER};
        }

        public static int[] values() {
            return VALUES.clone();
        }

        protected PermissionState() {
        }
    }

    /**
     * Follows the same pattern as PermissionState: PURPOSE_SDCARD_ROOT sits at index 0 and
     * PURPOSE_ANDROID_DATA at index 1.
     */
    public static final class Purpose
    {
        public static final int PURPOSE_SDCARD_ROOT;
        public static final int PURPOSE_ANDROID_DATA;
        private static final int[] VALUES;
        static
        {
            PURPOSE_SDCARD_ROOT = 1;
            PURPOSE_ANDROID_DATA = 2;
            VALUES = new int[]{PURPOSE_SDCARD_ROOT, PURPOSE_ANDROID_DATA};
        }

        public static int[] values() {
            return VALUES.clone();
        }

        protected Purpose() {
        }
    }
}
