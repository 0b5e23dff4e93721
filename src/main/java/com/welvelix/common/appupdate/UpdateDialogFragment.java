/*
 * Builds the update prompt from a VersionInfo in the fragment's arguments and maps its update mode
 * to the positive button's action: open a link or the market, start a foreground download service,
 * or install a downloaded apk. The other button always delegates to
 * UpdateController.onNegativeClick; it reads skip or not now, or exit when the update is forced.
 * The body is either a list of description lines under a title, or a plain title and message.
 * UpdateController.getInstance supplies the force, skip and image-loading decisions, and it is
 * consulted again at click time.
 */
package com.welvelix.common.appupdate;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.welvelix.common.ui.MarketHelper;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.util.AndroidUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateDialogFragment extends BaseDialogFragment {

    public static UpdateDialogFragment newInstance(final UpdateController.VersionInfo versionInfo) {
        UpdateDialogFragment fragment = new UpdateDialogFragment();
        Bundle args = createArgs(versionInfo);
        fragment.setArguments(args);

        // When the controller says the update is forced, the dialog cannot be dismissed with back
        // or an outside touch.
        if (UpdateController.getInstance().isForceUpdateRequired(versionInfo)) {
            fragment.setCancelable(false);
        }
        return fragment;
    }

    protected static Bundle createArgs(UpdateController.VersionInfo versionInfo) {
        Bundle args = new Bundle();
        // The key must match the one onCreateDialog reads.
        args.putParcelable("versionInfo", versionInfo);
        return args;
    }

    @Override
    public final void onStart() {
        super.onStart();

        Context context = getContext();
        // Skips styling when the fragment has no context. Otherwise the negative button is
        // recoloured each time the fragment starts.
        if(context == null){
            return;
        }
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(ContextCompat.getColor(context, R.color.th_text_quaternary));
    }

    @Override
    public final Dialog onCreateDialog() {
        Bundle args = getArguments();
        // Missing arguments, host activity or version info fall back to createAlertDialog instead
        // of the update layout.
        if (args == null) {
            return createAlertDialog();
        }

        if (getActivity() == null) {
            return createAlertDialog();
        }

        final UpdateController.VersionInfo versionInfo = args.getParcelable("versionInfo");
        if (versionInfo == null) {
            return createAlertDialog();
        }

        View view = View.inflate(getActivity(), R.layout.dialog_update, null);

        // Create positive button
        int btnText;
        // In background mode the apk already exists, so the button reads install rather than
        // update.
        if (versionInfo.updateMode == UpdateController.UpdateMode.DownloadBackground) {
            btnText = R.string.install;
        } else {
            btnText = R.string.update;
        }

        DialogBuilder builder = new DialogBuilder(getActivity())
                .setCustomView(R.layout.dialog_title_view, new DialogBuilder.CustomViewCallback() {

                    @Override
                    public void onViewInflated(View view) {
                        ImageView imageView = (ImageView) view.findViewById(R.id.iv_indicate_image);
                        // The header image loads only when an image url and an app info provider
                        // are both present. Otherwise the view keeps its layout default.
                        if (!TextUtils.isEmpty(versionInfo.imageUrl)) {
                            UpdateController controller = UpdateController.getInstance();
                            String imageUrl = versionInfo.imageUrl;
                            if (controller.appInfoProvider != null) {
                                controller.appInfoProvider.loadImage(imageUrl, imageView);
                            }
                        }
                    }
                })
                .setPositiveButton(btnText, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        UpdateController controller = UpdateController.getInstance();
                        UpdateDialogFragment fragment = UpdateDialogFragment.this;
                        // A missing provider is treated as an uninitialised controller and throws,
                        // even in modes that never use it.
                        if (controller.appInfoProvider == null) {
                            throw new IllegalStateException("Not inited");
                        }
                        if (versionInfo == null || fragment == null) {
                            return;
                        }
                        Activity activity = fragment.getActivity();
                        if (activity == null) {
                            return;
                        }

                        // OpenUrl hands the url to any activity that can view it, and a missing
                        // viewer is only logged. With no url, the market page for this app's own
                        // package opens.
                        if (versionInfo.updateMode == UpdateController.UpdateMode.OpenUrl) {
                            if (!TextUtils.isEmpty(versionInfo.downloadUrl)) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(versionInfo.downloadUrl));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    fragment.getActivity().startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    UpdateController.logger.error("Exception when open url", e);
                                }
                                return;
                            }
                            // No url given, open the app's page in the market
                            MarketHelper.openMarket(activity, activity.getApplicationContext().getPackageName(),
                                    null, null, null, true);
                            return;
                        }

                        if (versionInfo.updateMode == UpdateController.UpdateMode.DownloadForeground) {
                            // A foreground download needs both url and md5. The apk path is
                            // derived from the url before the service starts; missing data only
                            // logs a warning.
                            if (!TextUtils.isEmpty(versionInfo.downloadUrl) && !TextUtils.isEmpty(versionInfo.md5)) {
                                versionInfo.apkFilePath = UpdateController.getApkFilePath(
                                        activity.getApplicationContext(), versionInfo.downloadUrl);
                                DownloadForegroundService4Update.start(activity.getApplicationContext(), versionInfo);
                                return;
                            }
                            UpdateController.logger.warn("No downloadUrl or md5 information for update");
                            return;
                        }

                        if (versionInfo.updateMode == UpdateController.UpdateMode.DownloadBackground) {
                            // Install the already downloaded apk
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The file is shared through a content uri with read permission
                            // granted, so the installer can open it.
                            intent.setDataAndType(AndroidUtils.getUriForFile(activity, new File(versionInfo.apkFilePath)),
                                    "application/vnd.android.package-archive");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            activity.startActivity(intent);
                        }
                    }
                });

        // Create negative button
        if (!UpdateController.getInstance().isForceUpdateRequired(versionInfo)) {
            int neutralBtnTextId;
            if (UpdateController.getInstance().canSkip(versionInfo)) {
                neutralBtnTextId = R.string.skip;
            } else {
                neutralBtnTextId = R.string.not_now;
            }
            builder.setNeutralButton(neutralBtnTextId, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    UpdateController.getInstance().onNegativeClick(UpdateDialogFragment.this, versionInfo);
                }
            });
        } else {
            builder.setNeutralButton(R.string.exit, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    UpdateController.getInstance().onNegativeClick(UpdateDialogFragment.this, versionInfo);
                }
            });
        }

        // With descriptions, the custom layout shows them as a list with its own title. Without
        // them, the builder's plain title and a generic message are used.
        if (versionInfo.descriptions != null && versionInfo.descriptions.length > 0) {
            ListView lvUpdate = (ListView) view.findViewById(R.id.lv_update);
            String[] from = {"ItemMessage"};
            int[] to = {R.id.tv_list_item_update_content};

            //Add message array to a list
            List<Map<String, String>> messageList = new ArrayList<>();
            for (String message : versionInfo.descriptions) {
                // SimpleAdapter needs one map per row, so each line is stored under the key in
                // from, which the adapter binds to the text view in to.
                Map<String, String> messageMap = new HashMap<>();
                messageMap.put(from[0], message);
                messageList.add(messageMap);
            }

            //create a SimpleAdapter
            SimpleAdapter adapter = new SimpleAdapter(getActivity(), messageList, R.layout.dialog_update_item, from, to);
            adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data, String textRepresentation) {

                    // Returning false lets SimpleAdapter apply its default binding. Returning true
                    // for any other view id claims it without setting anything.
                    if (data == null) {
                        return false;
                    }

                    if (view.getId() == R.id.tv_list_item_update_content) {
                        TextView tv = (TextView) view;
                        tv.setText(((String) data));
                    }
                    return true;
                }
            });

            //set adapter for listview
            lvUpdate.setAdapter(adapter);

            // Add version name if empty
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            // An empty title falls back to the formatted title that includes versionName.
            if (TextUtils.isEmpty(versionInfo.title)) {
                tvTitle.setText(getString(R.string.update_title_with_version, versionInfo.versionName));
            } else {
                tvTitle.setText(versionInfo.title);
            }

            builder.customView = view;
        } else {
            String title;
            if (TextUtils.isEmpty(versionInfo.title)) {
                title = getString(R.string.update_title_with_version, versionInfo.versionName);
            } else {
                title = versionInfo.title;
            }
            String message = getString(R.string.dialog_message_update_new_version);
            builder.title = title;
            builder.message = message;
        }

        final AlertDialog dialog = builder.create();

        if (UpdateController.getInstance().isForceUpdateRequired(versionInfo)) {
            // Replacing the button's View click listener after show supersedes AlertDialog's own
            // handler, which would otherwise dismiss the dialog after the click. For forced
            // updates, the negative click only calls onNegativeClick, and the dialog stays open
            // unless that call closes it.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {

                    Button button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UpdateController.getInstance().onNegativeClick(UpdateDialogFragment.this, versionInfo);
                        }
                    });
                }
            });
        }

        return dialog;
    }
}
