/*
 * Screen that toggles the camera torch. It toggles once on first creation, again on each click of
 * the icon and on each new intent delivered to the running instance, and turns the torch off in
 * onDestroy. toggleFlashlight does the work on every path: it updates the icon, vibrates on
 * switch-on and posts a FlashlightStateEvent. The saved-state flag lets a recreated instance turn
 * the torch back on.
 */
package com.alsato.boost.toolbar.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.alsato.boost.common.EventLogger;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.prime.R;
import com.alsato.boost.toolbar.a.a.CameraTorch;
import com.alsato.boost.toolbar.a.a.Camera2Torch;
import com.alsato.boost.toolbar.a.a.TorchController;
import com.alsato.boost.toolbar.event.FlashlightStateEvent;
import com.welvelix.common.ThinkLog;

import org.greenrobot.eventbus.EventBus;

/** this activity turns the flashlight on and off **/
public class FlashlightActivity extends BaseActivity implements View.OnClickListener {

    private static final ThinkLog logger = ThinkLog.getLogger(FlashlightActivity.class);

    private Vibrator vibrator;
    private TorchController flashlight;
    private ImageView flashlightIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bm);

        // The status bar color API exists only from Android 5.0 (API 21).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.aq));
        }

        flashlightIcon = (ImageView) findViewById(R.id.k3);
        flashlightIcon.setOnClickListener(this);

        EventLogger.logEnter("flashlight", "Toolbar");

        // flashlight setting lower than Build.VERSION_CODES.M (API LEVEL < 23)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            flashlight = new CameraTorch(this);

        // flashlight setting for Build.VERSION_CODES.M (API LEVEL >= 23)
        } else {
            flashlight = new Camera2Torch(this);
        }

        // Used only for a 200 ms pulse when the torch comes on.
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // The torch is toggled on first creation, and on recreation after a configuration change
        // only if it was on before, since onDestroy turned it off.
        if (savedInstanceState == null || savedInstanceState.getBoolean("flashlight_on")) {
            toggleFlashlight();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as on only when the torch is supported and lit; isOn is not queried on an
        // unsupported torch.
        outState.putBoolean("flashlight_on", flashlight.isSupported() && flashlight.isOn());
    }

    @Override
    public void onDestroy() {
        // flashlight must be turned off
        if (flashlight.isSupported() && flashlight.isOn()) {
            // Toggling instead of switching off directly also resets the icon and posts a
            // FlashlightStateEvent with false.
            toggleFlashlight();
        }

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Every new intent flips the current state; a second launch while the torch is lit turns
        // it off.
        toggleFlashlight();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.k3) {
            toggleFlashlight();
        }
    }

    /**
     * Update the UI and turn on/off the flashlight
     */
    private void toggleFlashlight() {
        // Without a supported torch nothing changes: there is no vibration, icon update or event.
        if (flashlight.isSupported()){
            flashlight.toggle();
            // The state is read back after toggle, so the icon and the event show what the torch
            // reports, not the intended state.
            boolean flag = flashlight.isOn();
            if(flag) vibrator.vibrate(200);
            flashlightIcon.setImageResource(flag? R.drawable.r3 : R.drawable.r2);
            EventBus.getDefault().post(new FlashlightStateEvent(flag));
        } else {
            logger.detail("No flashlight");
        }
    }

}
