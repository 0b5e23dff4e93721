/*
 * Lists every sensor the device reports through the SensorManager and checks such a list for a
 * sensor type, so one fetched list can answer several type queries.
 */
package com.alsato.boost.devicestatus.hardware;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.welvelix.common.ThinkLog;

import java.util.List;

public class SensorUtils {

    private static final ThinkLog logger = ThinkLog.forTag(SensorUtils.class.getSimpleName());

    public static List<Sensor> getSensorList2(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager.getSensorList(Sensor.TYPE_ALL);
    }

    /**
     * A null or empty list gives false; otherwise the scan stops at the first matching type.
     */
    public static boolean hasSensorType(List<Sensor> sensorList, int type) {
        if (sensorList == null || sensorList.isEmpty()) {
            return false;
        }
        for (Sensor sensor : sensorList) {
            if (sensor.getType() == type) {
                return true;
            }
        }
        return false;
    }
}
