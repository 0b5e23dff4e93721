/*
 * Asks for the numeric PIN before unlocking. Dial-pad digits are appended to a text field, and a
 * TextWatcher on that field compares the input with the stored PIN hash once it holds four or more
 * characters. A match calls unlockAndProceed and closes the screen. A two-second task wipes the
 * field when input pauses at four or more characters without a match. The dial pad, backspace
 * button, clear task and watcher all change the same field through setText, so every change
 * re-enters the watcher.
 */
package com.alsato.boost.applock.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.business.PasswordHasher;
import com.alsato.boost.applock.config.LockConfig;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.ui.view.dialpad.DialPadTheme;
import com.welvelix.common.ui.view.dialpad.DialPadView;

import java.util.ArrayList;
import java.util.List;

public class ConfirmLockPinActivity extends LockVerifyBaseActivity {

    EditText pinEditText;
    /**
     * Created in onCreate, so it posts to the looper of the thread that ran onCreate; it must
     * exist before the first text change reaches the watcher.
     */
    private Handler handler;
    private ViewGroup rootView;

    private final DialPadView.DialPadListener dialPadListener = new DialPadView.DialPadListener() {
        @Override
        public void onDialKey(int vkCode) {
            // Key code 256 is the icon key of the dial pad, it clears the input
            if (vkCode == 256) {
                pinEditText.setText("");
            } else {
                String oldPassword = pinEditText.getText().toString();
                // Appends the key code as decimal text, for example "12" followed by key 3 gives
                // "123".
                pinEditText.setText(String.format("%s%s", oldPassword, vkCode));
            }
        }
    };
    /**
     * Posted by the watcher and removed on each later change; emptying the field re-enters the
     * watcher, which then resets its stored length to 0.
     */
    private Runnable clearPinTask = new Runnable() {
        @Override
        public void run() {
            pinEditText.setText("");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ba);
        handler = new Handler();

        List<TitleBar.TitleButtonInfo> configureItems = new ArrayList<>();
        // The reset-password button is offered only when a lock password already exists; otherwise
        // the title bar gets an empty button list.
        if (AppLockManager.getInstance(this).hasLockPassword()) {
            configureItems.add(new TitleBar.TitleButtonInfo(new TitleBar.IconInfo(R.drawable.qi), new TitleBar.TextInfo(R.string.nl),
                    new TitleBar.OnTitleButtonClickListener() {
                        @Override
                        public void onTitleButtonClick(View view, TitleBar.TitleButtonInfo item, int position) {
                            Intent intent = new Intent(ConfirmLockPinActivity.this, AppLockResetPasswordActivity.class);
                            startActivity(intent);
                        }
                    }));
        }

        ((TitleBar) findViewById(R.id.w7)).getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.a36)
                .setButtonInfoList(configureItems)
                .setTitleMode(TitleBar.TitleMode.View)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .apply();

        pinEditText = findViewById(R.id.pp);

        DialPadView dialPadView = findViewById(R.id.fb);
        // Besides the digits, the pad gets a spacer entry and an icon key that reports 256; the
        // last argument passes the random-keyboard setting.
        dialPadView.populate(DialPadTheme.create(this),
                DialPadView.Entry.createSpacer(),
                DialPadView.Entry.createIconKey(true, 256),
                LockConfig.isRandomPasswordKeyboardEnabled(this));
        dialPadView.setOnDialPadListener(dialPadListener);
        dialPadView.setTactileFeedbackEnabled(LockConfig.isVibrationFeedbackEnabled(this));
        pinEditText.addTextChangedListener(new PinTextWatcher());

        ImageButton buttonBackspace = findViewById(R.id.cy);
        buttonBackspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String oldPassword = pinEditText.getText().toString();
                // Guarded so backspace on an empty field does nothing instead of making substring
                // fail.
                if (oldPassword.length() > 0) {
                    pinEditText.setText(oldPassword.substring(0, oldPassword.length() - 1));
                }
            }
        });
        buttonBackspace.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the short-click handler does not also
                // run.
                pinEditText.setText("");
                return true;
            }
        });

        rootView = findViewById(R.id.r4);
    }

    /**
     * Returns the root container looked up at the end of onCreate; it is null before then.
     */
    @Override
    protected final View getContentView() {
        return rootView;
    }

    final class PinTextWatcher implements TextWatcher {
        /**
         * Length at the last check, used to tell typing from deletion; it stays 0 while the input
         * is shorter than four.
         */
        int pinLength;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Remove the pending clear task from the handler
            handler.removeCallbacks(clearPinTask);

            // Because the pending clear was just cancelled, each keystroke restarts the two-second
            // window instead of counting from the first.
            String pin = pinEditText.getText().toString();
            if (pin.length() < 4) {// Pin code length is at least 4
                this.pinLength = 0;
                return;
            }

            // Clear the input if nothing more is entered within 2 seconds
            handler.postDelayed(clearPinTask, 2000);

            // In case of deletion, pin.length will be lower than this.pinLength
            if (pin.length() < this.pinLength) {
                // Deletions skip the hash check: with pinLength 5, backspacing to 4 stores 4 and
                // returns, and typing back to 5 checks again.
                this.pinLength = pin.length();
                return;
            }

            this.pinLength = pin.length();

            // Every insertion at four or more characters is checked, so "12345" is tried after
            // "1234" fails, without clearing first.
            if (PasswordHasher.checkPassword(pin, LockConfig.getPinCodeHash(ConfirmLockPinActivity.this))) {
                // remove the pending clear task
                handler.removeCallbacks(clearPinTask);
                // pin matches
                unlockAndProceed();
                // Finishing after unlockAndProceed takes the PIN screen off the back stack.
                finish();
            }
        }
    }
}
