/*
 * Tells the app-lock monitor service that a lock setting changed, but only while locking is
 * enabled. The kind of change travels as an int inside a parcelable extra on a config_changed
 * intent.
 */
package com.alsato.boost.applock.config;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.alsato.boost.applock.service.AppLockMonitorService;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.util.ServiceStarter;

public class ConfigChangeController {
    private static final ThinkLog logger = ThinkLog.getLogger(ConfigChangeController.class);

    public static void notifyConfigChanged(Context context, int type) {
        boolean lockEnabled = LockConfig.isLockEnabled(context);
        // With locking off, nothing is sent, so a change made at that time never reaches the
        // service.
        if (!lockEnabled) {
            return;
        }

        Intent intent = new Intent(context, AppLockMonitorService.class);
        intent.setAction("config_changed");
        ConfigChangedData data = new ConfigChangedData(type);
        intent.putExtra("config_changed_data", data);
        // A failed start is only logged; callers get no result.
        if (!ServiceStarter.getInstance(context).startServiceSafely(intent, false)) {
            logger.error("Failed to start AppLockMonitorService");
        }
    }

    @SuppressWarnings("unused")
    public static class ConfigChangedData implements Parcelable {

        public int changeType;

        ConfigChangedData(int changeType) {
            this.changeType = changeType;
        }

        ConfigChangedData(Parcel in) {
            this.changeType = in.readInt();
        }

        public static final Creator<ConfigChangedData> CREATOR = new Creator<ConfigChangedData>() {
            @Override
            public ConfigChangedData createFromParcel(Parcel in) {
                return new ConfigChangedData(in);
            }

            @Override
            public ConfigChangedData[] newArray(int size) {
                return new ConfigChangedData[size];
            }
        };

        @Override
        public int describeContents() {
            // Zero means the parcel carries no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.changeType);
        }
    }
}
