/*
 * Shows a one-time feature prompt that can also switch on auto boost. The auto boost row appears
 * only when remote config allows it and the prompt has not been shown before. The action button
 * enables auto boost if its checkbox is ticked, and both the action button and the close icon
 * finish the screen and send an "enable_features" event, each with its own result value. Back is
 * ignored, so those buttons are the way out, and finish records that the prompt was shown.
 */
package com.alsato.boost.main.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alsato.boost.autoboost.core.AutoBoostManager;
import com.alsato.boost.autoboost.core.AutoBoostSettings;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.RemoteConfig;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.util.AndroidUtils;

public class EnableFeaturesActivity extends BaseActivity {

	/**
	 * Read once from remote config in onCreate; it controls both hiding the auto boost row and
	 * whether finish marks the prompt as shown.
	 */
	private boolean autoBoostEnabled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bk);

		autoBoostEnabled = RemoteConfig.isAutoBoostEnabled(this);

		Button actionButton = (Button) findViewById(R.id.dc);
		actionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox openAutoBoostCheckBox = (CheckBox) findViewById(R.id.dj);
				boolean isEnableAutoBoostChecked = openAutoBoostCheckBox.isChecked();
				if (isEnableAutoBoostChecked) {
					// Auto boost is enabled only when its stored setting is off, so a ticked box
					// does nothing once the feature is already on.
					if (!AutoBoostSettings.isAutoBoostEnabled(AutoBoostManager.getInstance(getApplicationContext()).appContext)) {
						AutoBoostManager.getInstance(getApplicationContext()).enableAutoBoost();
					}
				}

				// Finishing first still lets the analytics event below be sent, since the activity
				// is not destroyed until this handler returns.
				finish();

				AnalyticsManager.getInstance().sendEvent("enable_features",
						new AnalyticsManager.ParamsBuilder().put("result", "StartToUse").params);
			}
		});

		ImageView closeView = (ImageView) findViewById(R.id.je);
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

				AnalyticsManager.getInstance().sendEvent("enable_features",
						new AnalyticsManager.ParamsBuilder().put("result", "DirectClose").params);
			}
		});

		TextView privacyPolicyTextView = (TextView) findViewById(R.id.xd);
		String privacyPolicyString = getString(R.string.fb);
		AndroidUtils.setClickableText(privacyPolicyTextView, privacyPolicyString, ContextCompat.getColor(this, R.color.e3), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EnableFeaturesActivity.this, PrivacyPolicyActivity.class);
				startActivity(intent);
			}
		});

		// The row is hidden when remote config turns the feature off or the prompt has already
		// been shown.
		if (!autoBoostEnabled || AppPrefs.hasShownEnablePromptForAutoBoost(this)) {
			View enableAutoBoostLayout = findViewById(R.id.qt);
			enableAutoBoostLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public void finish() {
		// The shown flag is written only while remote config has the feature on, so if it is
		// switched on later the row still appears once.
		if (autoBoostEnabled) {
			AppPrefs.setShownEnablePromptForAutoBoost(this, true);
		}

		super.finish();
	}

	@Override
	public void onBackPressed() {
		// Ignore
	}
}
