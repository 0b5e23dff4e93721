package com.alsato.boost.applock.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.alsato.boost.applock.business.PasswordHasher;
import com.alsato.boost.applock.config.LockConfig;
import com.alsato.boost.applock.ui.view.PatternLockListener;
import com.alsato.boost.applock.ui.view.PatternLockViewFixed;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.view.TitleBar;

import java.util.List;

/**
 * Unlocks with the pattern. A drawn pattern is checked against the stored pattern hash when it is
 * complete; a wrong one is shown as wrong and cleared when the next one starts.
 */
public class ConfirmLockPatternActivity extends LockVerifyBaseActivity {

    private PatternLockViewFixed patternLockView;
    private ViewGroup rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.applock_confirm_lock_pattern);

        ((TitleBar) findViewById(R.id.w7)).getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.a36)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .apply();

        rootView = findViewById(R.id.r4);
        patternLockView = findViewById(R.id.pr);
        patternLockView.setInStealthMode(LockConfig.isHidePatternPathEnabled(this));
        patternLockView.setTactileFeedbackEnabled(LockConfig.isVibrationFeedbackEnabled(this));
        patternLockView.addPatternLockListener(new PatternLockListener() {
            @Override
            public void onPatternStarted() {
            }

            @Override
            public void onPatternComplete(List<PatternLockViewFixed.Dot> pattern) {
                String patternString = PatternLockViewFixed.patternToString(patternLockView, pattern);
                if (PasswordHasher.verifyPassword(patternString, LockConfig.getPatternCodeHash(ConfirmLockPatternActivity.this))) {
                    patternLockView.setViewMode(0);
                    unlockAndProceed();
                    finish();
                } else {
                    patternLockView.setViewMode(2);
                }
            }

            @Override
            public void onPatternCleared() {
            }
        });
    }

    @Override
    protected final View getContentView() {
        return rootView;
    }
}
