/*
 * Lets the user type into a field under the stored security question and, on a match, moves on to
 * choosing a new lock. The typed text is checked with PasswordHasher.isSecretMatch. A mismatch
 * shakes the field and keeps the screen open. A match opens the pattern or PIN chooser with the
 * "to_reset" extra and then closes this screen.
 */
package com.alsato.boost.applock.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.alsato.boost.applock.business.PasswordHasher;
import com.alsato.boost.applock.config.LockConfig;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.view.TitleBar;

public class AppLockResetPasswordActivity extends BaseActivity {
    /**
     * Kept as a field so the click listener can read the current text and run the shake animation
     * on it.
     */
    EditText passwordInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.af);

        TitleBar titleBar = findViewById(R.id.w7);
        titleBar.getConfigure()
                .setTitleName(TitleBar.TitleMode.View, R.string.a4g).setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        })
                .apply();

        TextView securityQuestionView = findViewById(R.id.a0x);
        securityQuestionView.setText(LockConfig.getSecurityQuestion(this));

        passwordInput = findViewById(R.id.fq);

        View resetPasswordModeButton = findViewById(R.id.c_);
        resetPasswordModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The text is read at click time, so an empty field is passed as an empty string
                // and the outcome rests only on isSecretMatch.
                final boolean isMatchPassword = PasswordHasher.isSecretMatch(AppLockResetPasswordActivity.this, passwordInput.getText().toString());
                if (!isMatchPassword) {
                    // On a mismatch the typed text stays in place and nothing else changes; the
                    // animation is the only feedback.
                    Animation shakeAnimation = AnimationUtils.loadAnimation(AppLockResetPasswordActivity.this, R.anim.al);
                    passwordInput.startAnimation(shakeAnimation);
                } else {
                    Intent intent;
                    // Lock type 1 is the pattern lock, anything else falls back to the PIN lock
                    if (LockConfig.getLockType(AppLockResetPasswordActivity.this) == 1) {
                        intent = new Intent(AppLockResetPasswordActivity.this, ChooseLockPatternActivity.class);
                        // Both branches put the same "to_reset" extra; only the target activity
                        // differs.
                        intent.putExtra("to_reset", true);
                    } else {
                        intent = new Intent(AppLockResetPasswordActivity.this, ChooseLockPinActivity.class);
                        intent.putExtra("to_reset", true);
                    }
                    startActivity(intent);
                    // Finishing right after starting the chooser takes this screen off the back
                    // stack, so going back from the chooser does not land here again.
                    finish();
                }
            }
        });
    }
}
