package com.alsato.boost.applock.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alsato.boost.applock.business.PasswordHasher;
import com.alsato.boost.applock.config.LockConfig;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.ui.view.dialpad.DialPadTheme;
import com.welvelix.common.ui.view.dialpad.DialPadView;

/**
 * Sets a new PIN of at least 4 digits: typed once, then again to confirm, each time ended with
 * the dial pad's OK key. The confirmed PIN is saved as the PIN lock. With the extra "to_reset"
 * (forgotten password) the main screen opens after saving.
 */
public class ChooseLockPinActivity extends AppLockBaseActivity {

    private static final int MIN_LENGTH = 4;
    private static final int KEY_OK = 256;

    EditText pinEditText;
    private TextView hintView;
    private String firstPin;
    private boolean toReset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_choose_lock_pin);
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
        hintView.setText(R.string.applock_enter_pin);
        pinEditText = findViewById(R.id.pp);

        DialPadView dialPadView = findViewById(R.id.fb);
        dialPadView.populate(DialPadTheme.create(this),
                DialPadView.Entry.createSpacer(),
                DialPadView.Entry.createIconKey(true, KEY_OK),
                LockConfig.isRandomPasswordKeyboardEnabled(this));
        dialPadView.setTactileFeedbackEnabled(LockConfig.isVibrationFeedbackEnabled(this));
        dialPadView.setOnDialPadListener(new DialPadView.DialPadListener() {
            @Override
            public void onDialKey(int vkCode) {
                if (vkCode == KEY_OK) {
                    onPinEntered(pinEditText.getText().toString());
                } else {
                    pinEditText.append(String.valueOf(vkCode));
                }
            }
        });

        findViewById(R.id.cy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = pinEditText.getText().toString();
                if (pin.length() > 0) {
                    pinEditText.setText(pin.substring(0, pin.length() - 1));
                }
            }
        });
    }

    final void onPinEntered(String pin) {
        pinEditText.setText("");
        if (pin.length() < MIN_LENGTH) {
            hintView.setText(R.string.applock_enter_pin);
            return;
        }
        if (firstPin == null) {
            firstPin = pin;
            hintView.setText(R.string.applock_enter_pin_again);
        } else if (firstPin.equals(pin)) {
            PasswordHasher.saveSecondPassword(this, pin);
            Toast.makeText(this, R.string.applock_password_saved, Toast.LENGTH_SHORT).show();
            if (toReset) {
                startActivity(new Intent(this, AppLockMainActivity.class));
            }
            finish();
        } else {
            firstPin = null;
            hintView.setText(R.string.applock_pin_not_match);
        }
    }
}
