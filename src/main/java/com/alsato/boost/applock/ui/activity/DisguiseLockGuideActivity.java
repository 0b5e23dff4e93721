/*
 * Plays a guide animation for the disguise lock and records that the guide was seen. A tap on one
 * view starts the TranslationView's first animator, or stops playback if it has already started.
 * While playback runs, both the title-bar back button and the system back key stop it instead of
 * leaving. A long press on another view marks the guide as shown and closes the screen, first
 * opening DisguiseLockActivity when the launching intent asked for that.
 */
package com.alsato.boost.applock.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alsato.boost.applock.config.LockConfig;
import com.alsato.boost.common.ui.view.TranslationView;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.view.TitleBar;

public class DisguiseLockGuideActivity extends AppLockBaseActivity {
    /**
     * Boolean intent extra read in onCreate; it decides whether the long press also opens the
     * disguise screen.
     */
    private static final String KEY_SHOULD_OPEN_ATMOSPHERE = "should_open_disguise_lock_after_done";
    TranslationView translationView;
    boolean shouldOpenDisguiseLockAfterDone = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bf);

        // Defaults to false, so launches without the extra never open the disguise screen
        // afterwards.
        shouldOpenDisguiseLockAfterDone = getIntent().getBooleanExtra(KEY_SHOULD_OPEN_ATMOSPHERE, false);

        ((TitleBar) findViewById(R.id.w7)).getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.a3q)
                .setBackButtonClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Matches onBackPressed, so both back paths stop a running
                                // animation before leaving.
                                if (translationView.isPlaying) {
                                    translationView.stop();
                                } else {
                                    finish();
                                }
                            }
                        })
                .apply();

        translationView = findViewById(R.id.x5);
        translationView.setShadowColor(ContextCompat.getColor(this, R.color.k_));

        findViewById(R.id.d8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not started yet: play the first animation
                if (translationView.currentIndex == -1) {
                    // Sets the view's playing flag and index directly, then starts animator 0;
                    // while currentIndex is not -1, later taps call stop() instead.
                    translationView.isPlaying = true;
                    translationView.currentIndex = 0;
                    translationView.animators.get(0).start();
                    return;
                }
                translationView.stop();
            }
        });

        ((TextView) findViewById(R.id.zg)).setText(getString(R.string.gs, getString(R.string.tx)));
        ((TextView) findViewById(R.id.a02)).setText(getString(R.string.io, getString(R.string.ug)));


        findViewById(R.id.cu).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The toast about the permission guide appears only when the disguise screen is
                // being opened and that guide has not been shown yet.
                if (shouldOpenDisguiseLockAfterDone) {
                    Intent intent = new Intent(DisguiseLockGuideActivity.this, DisguiseLockActivity.class);
                    startActivity(intent);

                    boolean hasShownAlertPermissionGuide = LockConfig.hasShownBreakInAlertPermissionGuide(DisguiseLockGuideActivity.this);
                    if (!hasShownAlertPermissionGuide) {
                        String tip = getString(R.string.a57, getString(R.string.a3q));
                        Toast.makeText(DisguiseLockGuideActivity.this, tip, Toast.LENGTH_SHORT).show();
                    }
                }

                // Runs on every long press, whether or not the disguise screen was opened.
                LockConfig.markShownDisguiseLockGuide(DisguiseLockGuideActivity.this);

                finish();

                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A first back press stops a running animation; only a press while nothing plays leaves
        // the screen.
        if (translationView.isPlaying) {
            translationView.stop();
            return;
        }
        super.onBackPressed();
    }
}
