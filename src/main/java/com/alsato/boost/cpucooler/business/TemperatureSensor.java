package com.alsato.boost.cpucooler.business;

import android.content.Context;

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
}
