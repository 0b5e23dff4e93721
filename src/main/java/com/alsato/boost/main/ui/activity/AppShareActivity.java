/*
 * Hosts a share dialog over a click-to-dismiss activity, passing the cleaned junk size from the
 * launching intent's "clean_junk_size" extra into the dialog's arguments. The dialog shows a
 * message with that size. Its share button sends a plain-text ACTION_SEND intent made of a
 * formatted message and a web market link for this package, logs an analytics event and closes the
 * dialog. When the dialog is dismissed it also finishes the host activity, so the host does not
 * stay open after the dialog.
 */
package com.alsato.boost.main.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.prime.R;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.MarketHelper;
import com.welvelix.common.ui.activity.ClickToDismissActivity;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

public class AppShareActivity extends ClickToDismissActivity {

    @Override
    public final void onSetupContent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Without an intent no dialog is shown and the activity stays as it is.
            ShareDialog.newInstance(intent.getStringExtra("clean_junk_size"))
                    .showWithTag(this, "AppShareDialogFragment");
        }
    }

    public static final class ShareDialog extends BaseDialogFragment<AppShareActivity> {
        public static ShareDialog newInstance(String garbageSize) {
            ShareDialog dialog = new ShareDialog();
            Bundle args = new Bundle();
            // The size is stored in the arguments rather than in a field, so it survives the
            // system recreating the fragment.
            args.putString("clean_junk_size", garbageSize);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public final void onDismiss(DialogInterface dialogInterface) {
            super.onDismiss(dialogInterface);
            Activity activity = this.getActivity();
            // Guards against a fragment that is detached or a host that is already finishing.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.e7, container);
            assert this.getArguments() != null;
            String cleanJunkSize = this.getArguments().getString("clean_junk_size");
            Button shareNowButton = (Button) rootView.findViewById(R.id.d4);
            ImageView exitImageView = (ImageView) rootView.findViewById(R.id.je);
            TextView shareTextView = (TextView) rootView.findViewById(R.id.yx);
            // The message template receives the app name resource first and the junk size second.
            String sharePrefix = getString(R.string.rg, getString(R.string.af), cleanJunkSize);
            shareTextView.setText(sharePrefix);

            shareNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppShareActivity activity = (AppShareActivity) ShareDialog.this.getActivity();
                    if (activity != null) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);

                        // The shared text is the message carrying the size followed directly by
                        // the market URL, with no separator added here, and the package name is
                        // passed to the URL builder twice.
                        String text = activity.getString(R.string.hy, cleanJunkSize)
                                + MarketHelper.buildMarketUrl(MarketHelper.MarketType.WEB, activity.getPackageName(),
                                                 activity.getPackageName(), "share", "SelfPromotion");
                        intent.putExtra(Intent.EXTRA_TEXT, text);
                        intent.setType("text/plain");
                        activity.startActivity(intent);

                        AnalyticsManager.getInstance().sendEvent("share_alsato", null);
                    }
                    // The preference update and the dismissal run even when the fragment had no
                    // activity and nothing was shared.
                    AppPrefs.setRateNeverShowed(activity);
                    ShareDialog.this.dismissInHost(activity);
                }
            });

            exitImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The exit icon closes the dialog without sharing or touching preferences.
                    ShareDialog.this.dismissInHost(ShareDialog.this.getActivity());
                }
            });

            return rootView;
        }
    }
}
