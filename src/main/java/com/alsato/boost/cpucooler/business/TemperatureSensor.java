package com.alsato.boost.cpucooler.business;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;

import com.alsato.boost.common.receiver.ScreenStateReceiver;
import com.alsato.boost.cpucooler.CpuCoolerManager;
import com.alsato.boost.cpucooler.CpuCoolerPrefs;
import com.alsato.boost.cpucooler.event.TemperatureEvent;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.model.ScanResult2;

import org.greenrobot.eventbus.EventBus;

/**
 * The CPU temperature source of the cooler. Temperatures are in degrees Celsius unless converted.
 */
public class TemperatureSensor {

    public Context context;

    private TemperatureSensor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static TemperatureSensor create(Context context) {
        return new TemperatureSensor(context);
    }

    /**
     * Celsius to Fahrenheit, e.g. 40 gives 104.
     */
    public static float convertTemperature(float originTemperature) {
        return originTemperature * 9f / 5f + 32f;
    }

    /**
     * 0 below 40 °C (normal), 1 below 50 °C (warm), 2 from 50 °C on (hot).
     */
    public static int getTemperatureLevel(float temperature) {
        if (temperature < 40f) {
            return 0;
        }
        return temperature < 50f ? 1 : 2;
    }

    public boolean started = false;
    public long startTime;

    /**
     * The shared sensor of CpuCoolerManager.
     */
    public static TemperatureSensor getInstance(Context context) {
        return CpuCoolerManager.getInstance(context).cooler;
    }

    public static float celsiusToFahrenheit(float celsius) {
        return convertTemperature(celsius);
    }

    public static float fahrenheitToCelsius(float fahrenheit) {
        return (fahrenheit - 32f) * 5f / 9f;
    }

    /**
     * Green when normal, orange when warm, red when hot (see getTemperatureLevel).
     */
    public static int getTemperatureColor(float celsius) {
        switch (getTemperatureLevel(celsius)) {
            case 0:
                return Color.rgb(0x4C, 0xAF, 0x50);
            case 1:
                return Color.rgb(0xFF, 0x98, 0x00);
            default:
                return Color.rgb(0xF4, 0x43, 0x36);
        }
    }

    /**
     * The battery temperature from the last ACTION_BATTERY_CHANGED broadcast, in Celsius, or 0
     * when there is none.
     */
    private float readCelsius() {
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus == null) {
            return 0f;
        }
        return batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
    }

    /**
     * unit 1 is Celsius; any other value gives Fahrenheit.
     */
    public final float getTemperature(int unit) {
        float celsius = readCelsius();
        return unit == 1 ? celsius : convertTemperature(celsius);
    }

    /**
     * Cools down by stopping the running apps that may be stopped, records the cool-down and
     * returns the degrees (Celsius) the temperature dropped meanwhile. Runs off the main thread.
     */
    public final int getProgress() {
        float before = readCelsius();
        PhoneBoostManager boostManager = PhoneBoostManager.getInstance(context);
        ScanResult2 runningApps = boostManager.getRunningAppsByFilter(null);
        if (runningApps.hasRunningApps()) {
            boostManager.getTotalMemory(runningApps.runningApps);
        }
        float after = readCelsius();
        CpuCoolerPrefs.setLastCoolDownTime(context, System.currentTimeMillis());
        CpuCoolerPrefs.setLastCoolDownTemperature(context, after);
        refresh();
        return Math.max(0, Math.round(before - after));
    }

    /**
     * Posts the current temperature (Celsius) as a TemperatureEvent.
     */
    public final void refresh() {
        EventBus.getDefault().post(new TemperatureEvent(readCelsius()));
    }

    /**
     * Refreshes the temperature each time the screen turns on.
     */
    public static final class StateListener implements ScreenStateReceiver.Listener {
        private final TemperatureSensor sensor;

        public StateListener(TemperatureSensor sensor) {
            this.sensor = sensor;
        }

        @Override
        public void onScreenOn() {
            sensor.refresh();
        }

        @Override
        public void onScreenOff() {
        }
    }
}
