/*
 * Shows the agreement screen. Tapping the agree control records acceptance in AppPrefs, opens
 * LandingActivity and finishes this screen, while a clickable span in the description opens the
 * privacy policy. The logo's top margin is worked out from a container's measured height once
 * layout has run.
 */
package com.alsato.boost.main.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.DensityUtils;

public class AgreementActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a7);

        findViewById(R.id.c0).setOnClickListener(this::onAgreeClick);

        ImageView iconView = (ImageView)findViewById(R.id.kq);
        View view = findViewById(R.id.a46);
        // Posted to the view's message queue because getHeight returns 0 until the view has been
        // laid out.
        view.post(() -> adjustLogoMargin(iconView, view));

        TextView desView = (TextView) findViewById(R.id.xd);
        AndroidUtils.setClickableText(desView, getString(R.string.fb), ContextCompat.getColor(this, R.color.e3),
                this::onPrivacyPolicyClick);
    }

    private void adjustLogoMargin(ImageView iconView, View view) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        // The top margin is a quarter of the container height minus 80dp: a 1600px container at 2x
        // density gives 400 - 160 = 240px, while a container shorter than 320dp gives a negative
        // margin. The cast requires the icon's parent to be a RelativeLayout.
        params.setMargins(0, view.getHeight() / 4 - DensityUtils.dpToPx(this, 80.0F), 0, 0);
        iconView.setLayoutParams(params);
    }

    private void onAgreeClick(View view) {
        AppPrefs.setAgreementAgreed(this);

        Intent intent = new Intent(this, LandingActivity.class);
        startActivity(intent);
        // Finishing means that going back from the landing screen does not return to the
        // agreement.
        finish();
    }

    private void onPrivacyPolicyClick(View view) {
        Intent intent = new Intent(this, PrivacyPolicyActivity.class);
        startActivity(intent);
    }
}
