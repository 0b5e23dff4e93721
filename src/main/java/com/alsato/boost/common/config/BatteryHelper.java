/*
 * Reads battery state from the sticky ACTION_BATTERY_CHANGED broadcast and turns it into a
 * percentage, a details object with localized texts, or a display color. Both readers register a
 * throwaway receiver only to get the sticky intent that registerReceiver returns, then unregister
 * it at once, so no later broadcasts are handled. getBatteryPercent honours a fake percent stored
 * in AppPrefs before reading the system, while getBatteryDetails also takes the design capacity
 * from the hidden PowerProfile class through reflection.
 */
package com.alsato.boost.common.config;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.BatteryChangedReceiver;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;

public class BatteryHelper
{
    private static final ThinkLog log = ThinkLog.getLogger(BatteryHelper.class);

    /**
     * 获取当前电量百分比。失败返回-1
     *
     * @param context {@link Context}
     * @return 当前电量百分比
     */
    public static int getBatteryPercent(Context context)
    {

        // A stored value of zero or above overrides the real reading; a negative value such as -1
        // falls through to the system query.
        int fakeBatteryPercent = AppPrefs.getFakeBatteryPercent(context);
        if (fakeBatteryPercent >= 0)
        {
            log.detail("Use fake battery percent, value:" + fakeBatteryPercent);
            return fakeBatteryPercent;
        }

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        BroadcastReceiver broadcastReceiver = new BatteryChangedReceiver();
        // For a sticky broadcast, registerReceiver returns the last sent intent, which carries the
        // current battery extras; the receiver is needed only to make this call.
        Intent iBatteryIntent = context.registerReceiver(broadcastReceiver, intentFilter);

        // Unregistering right away keeps the receiver from staying registered after this one-shot
        // read.
        context.unregisterReceiver(broadcastReceiver);

        if (iBatteryIntent == null)
        {
            return -1;
        }

        float percent;
        int levelIndex = iBatteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scaleIndex = iBatteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Float division of level by scale: level 45 with scale 50 gives 90.0, returned as 90;
        // fractions are truncated, so 99.9 becomes 99.
        percent = (float) levelIndex / (float) scaleIndex * 100;

        return (int) (percent);
    }

    @SuppressLint("PrivateApi")
    private static double getBatteryCapacity(Context context)
    {
        Object mPowerProfile;
        double batteryCapacity = 0;
        try
        {
            mPowerProfile = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class).newInstance(context);

            batteryCapacity = (Double) Class.forName("com.android.internal.os.PowerProfile")
                    .getMethod("getBatteryCapacity")
                    .invoke(mPowerProfile);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return batteryCapacity;
    }

    /**
     * @param context {@link Context}
     * @return {@link BatteryDetails}
     * 获取当前电池的详细信息
     */
    public static BatteryDetails getBatteryDetails(Context context)
    {
        BatteryDetails batteryDetails = new BatteryDetails();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        BroadcastReceiver broadcastReceiver = new BatteryChangedReceiver();
        Intent iBatteryIntent = context.registerReceiver(broadcastReceiver, intentFilter);

        context.unregisterReceiver(broadcastReceiver);

        if (iBatteryIntent == null)
        {
            // Unlike getBatteryPercent, this returns null when no sticky intent is available, and
            // it never consults the fake percent.
            return null;
        }

        int healthIndex = iBatteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
        // A health code other than the seven listed leaves healthText null.
        switch (healthIndex)
        {
            case BatteryManager.BATTERY_HEALTH_COLD:
                batteryDetails.healthText = context.getString(R.string.de);
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                batteryDetails.healthText = context.getString(R.string.fn);
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                batteryDetails.healthText = context.getString(R.string.nw);
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                batteryDetails.healthText = context.getString(R.string.u5);
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                batteryDetails.healthText = context.getString(R.string.u2);
                break;
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                batteryDetails.healthText = context.getString(R.string.a64);
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                batteryDetails.healthText = context.getString(R.string.a67);
                break;
        }

        int levelIndex = iBatteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scaleIndex = iBatteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // The design capacity is 0 whenever the reflection lookup fails, which makes
        // remainingCapacity 0 as well.
        batteryDetails.designCapacity = (int) getBatteryCapacity(context);
        // Integer arithmetic truncates: level 45 of scale 50 gives 4500 / 50 = 90, while level 1
        // of scale 3 gives 33.
        batteryDetails.levelPercent = levelIndex * 100 / scaleIndex;
        // Estimated from the percentage: a design capacity of 3000 at 90 percent gives 3000 * 90 /
        // 100 = 2700.
        batteryDetails.remainingCapacity = batteryDetails.designCapacity * batteryDetails.levelPercent / 100;

        batteryDetails.voltage = iBatteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
        batteryDetails.temperature = iBatteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        // The extra is in tenths of a degree Celsius, so 325 becomes 32 after integer division;
        // the -1 default is left as is.
        if (batteryDetails.temperature >= 0)
        {
            batteryDetails.temperature /= 10;
        }

        // getStringExtra returns null when the extra is absent, so technology may be null.
        batteryDetails.technology = iBatteryIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        int statusIndex = iBatteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A status code other than the five listed leaves statusText null.
        switch (statusIndex)
        {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                batteryDetails.statusText = context.getString(R.string.cs);
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                batteryDetails.statusText = context.getString(R.string.l4);
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                batteryDetails.statusText = context.getString(R.string.np);
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                batteryDetails.statusText = context.getString(R.string.tb);
                break;
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                batteryDetails.statusText = context.getString(R.string.a64);
                break;
        }
        // chargingText reduces the status to two cases: charging or full shows the same text as
        // the charging status, and every other status, including unknown, shows the not-charging
        // text.
        if (statusIndex == BatteryManager.BATTERY_STATUS_CHARGING ||
                statusIndex == BatteryManager.BATTERY_STATUS_FULL)
        {
            batteryDetails.chargingText = context.getString(R.string.cs);
        }
        else
        {
            batteryDetails.chargingText = context.getString(R.string.tb);
        }

        return batteryDetails;
    }

    /**
     * @param percent 电池电量百分比,0~100
     * @return 根据电池电量选取合适的颜色
     */
    public static int getBatteryColor(float percent)
    {
        if (percent > 80.0f)
        {
            return 0xFF009944;
        }
        else if (percent > 60.0f)
        {
            return 0xFF339AFF;
        }
        else if (percent > 30.0f)
        {
            return 0xFFFF8A42;
        }
        return 0xFFEF6C60;
    }

    /**
     * Plain result holder filled by getBatteryDetails; its text fields stay null when the reported
     * code matches no case.
     */
    public final static class BatteryDetails
    {
        public String healthText;
        public String statusText;
        public String chargingText;
        public int designCapacity;
        public int remainingCapacity;
        public int voltage;
        public int temperature;
        public String technology;
        public int levelPercent;
    }
}
