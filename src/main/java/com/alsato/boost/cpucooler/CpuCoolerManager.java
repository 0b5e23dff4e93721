/*
 * Lazily builds one shared holder for a TemperatureSensor created from the first context passed
 * in, using double-checked locking, and forwards two static temperature helpers straight to
 * TemperatureSensor.
 */
package com.alsato.boost.cpucooler;

import android.content.Context;

import com.alsato.boost.cpucooler.business.TemperatureSensor;

public class CpuCoolerManager {

    private static CpuCoolerManager instance;

    /**
     * Shared sensor whose getProgress TemperatureTask calls on its worker.
     */
    public TemperatureSensor cooler;

    private CpuCoolerManager(Context context) {
        cooler = TemperatureSensor.create(context);
    }

    /**
     * Only the context from the first call is used; later calls return the existing instance
     * whatever context they pass.
     */
    public static CpuCoolerManager getInstance(Context applicationContext) {
        if (instance == null) {
            synchronized (CpuCoolerManager.class) {
                if (instance == null) {
                    instance = new CpuCoolerManager(applicationContext);
                }
            }
        }
        return instance;
    }

    public static float convertTemperature(float originTemperature) {
        return TemperatureSensor.convertTemperature(originTemperature);
    }

    public static int getTemperatureLevel(float temperature) {
        return TemperatureSensor.getTemperatureLevel(temperature);
    }
}
