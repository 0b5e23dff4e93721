package com.alsato.boost.applock.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alsato.boost.applock.business.PasswordHasher;
import com.alsato.boost.applock.config.LockConfig;
import com.alsato.boost.applock.ui.view.PatternLockListener;
import com.alsato.boost.applock.ui.view.PatternLockViewFixed;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.view.TitleBar;

import java.util.List;

/**
 * Sets a new unlock pattern: drawn once, then again to confirm. The confirmed pattern goes to
 * onPatternConfirmed, which saves it as the pattern lock. With the extra "to_reset" (forgotten
 * password) the main screen opens after saving.
 */
public class ChooseLockPatternActivity extends AppLockBaseActivity {

    private static final ThinkLog LOG = ThinkLog.getLogger(ChooseLockPatternActivity.class);
    private static final int MIN_DOTS = 4;

    private PatternLockViewFixed patternLockView;
    private TextView hintView;
    private String firstPattern;
    private boolean toReset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_choose_lock_pattern);
        toReset = getIntent().getBooleanExtra("to_reset", false);

        ((TitleBar) findViewById(R.id.w7)).getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.a36)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .apply();

        hintView = findViewById(R.id.a0x);
        hintView.setText(R.string.applock_draw_pattern);
        findViewById(R.id.cs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        patternLockView = findViewById(R.id.pr);
        patternLockView.setTactileFeedbackEnabled(LockConfig.isVibrationFeedbackEnabled(this));
        patternLockView.addPatternLockListener(new PatternLockListener() {
            @Override
            public void onPatternStarted() {
            }

            @Override
            public void onPatternComplete(List<PatternLockViewFixed.Dot> pattern) {
                onPatternDrawn(pattern);
            }

            @Override
            public void onPatternCleared() {
            }
        });
    }

    final void onPatternDrawn(List<PatternLockViewFixed.Dot> pattern) {
        if (pattern.size() < MIN_DOTS) {
            patternLockView.setViewMode(2);
            hintView.setText(R.string.applock_pattern_too_short);
            return;
        }
        String patternString = PatternLockViewFixed.patternToString(patternLockView, pattern);
        if (firstPattern == null) {
            firstPattern = patternString;
            patternLockView.clearPattern();
            hintView.setText(R.string.applock_draw_pattern_again);
        } else if (firstPattern.equals(patternString)) {
            patternLockView.setViewMode(0);
            onPatternConfirmed(patternString);
        } else {
            LOG.detail("Patterns do not match");
            firstPattern = null;
            patternLockView.setViewMode(2);
            hintView.setText(R.string.applock_pattern_not_match);
        }
    }

    /**
     * Saves the pattern as the pattern lock and closes the screen.
     */
    protected void onPatternConfirmed(String patternString) {
        PasswordHasher.savePassword(this, patternString);
        Toast.makeText(this, R.string.applock_password_saved, Toast.LENGTH_SHORT).show();
        if (toReset) {
            startActivity(new Intent(this, AppLockMainActivity.class));
        }
        finish();
    }
}
