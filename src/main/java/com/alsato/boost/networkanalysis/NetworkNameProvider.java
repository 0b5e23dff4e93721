/*
 * Produces a display name for the current network connection, reading connectivity and telephony
 * state through the shared NetworkMonitor. A single process-wide instance is created on the first
 * getInstance call and holds that monitor. getNetworkName starts from a fallback string resource
 * and replaces it only when the active network is connected Wi-Fi or connected mobile data.
 */
package com.alsato.boost.networkanalysis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.alsato.boost.networkanalysis.monitor.NetworkMonitor;
import com.alsato.boost.prime.R;

public class NetworkNameProvider
{
    @SuppressLint("StaticFieldLeak")
    private static NetworkNameProvider instance;

    /**
     * Double-checked lock: only the first caller's context is used, and later calls return the
     * existing instance and ignore their argument.
     */
    public static NetworkNameProvider getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (NetworkNameProvider.class)
            {
                if (instance == null)
                {
                    instance = new NetworkNameProvider(context);
                }
            }
        }

        return instance;
    }

    public NetworkMonitor helper;
    private NetworkNameProvider(Context context)
    {
        helper = NetworkMonitor.getInstance(context);
    }

    /**
     * Returns the fallback string when there is no active network, when it is not connected, when
     * it is neither Wi-Fi nor mobile, or when mobile data is not usable.
     */
    public final String getNetworkName()
    {
        NetworkMonitor monitor = helper;
        String name = monitor.context.getString(R.string.h_);
        NetworkInfo activeNetworkInfo = monitor.connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
        {
            int type = activeNetworkInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI)
            {
                if (activeNetworkInfo.isConnected())
                {
                    // On API 26 and below the SSID comes from the network info's extra info with
                    // its quotes stripped, so a quoted value such as "home" in quotes becomes
                    // home, and an empty value keeps the fallback. Newer versions use a fixed
                    // string resource instead.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O)
                    {
                        String extraInfo = activeNetworkInfo.getExtraInfo();
                        if (!TextUtils.isEmpty(extraInfo))
                        {
                            name = extraInfo.replace("\"", "");
                        }
                    }
                    else
                    {
                        name = monitor.context.getString(R.string.a29);
                    }
                    NetworkMonitor.logger.info("SSID: ".concat(String.valueOf(name)));
                    return name;
                }
            }
            else if (type == ConnectivityManager.TYPE_MOBILE)
            {
                // Without READ_PHONE_STATE the telephony calls are skipped and only a debug line
                // is logged. With it, and with data connected, the name is the operator name, a
                // space and the network subtype name, such as LTE.
                if (ActivityCompat.checkSelfPermission(monitor.context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED)
                {
                    if (monitor.telephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED)
                    {
                        String mobileName = monitor.telephonyManager.getNetworkOperatorName() + " " + activeNetworkInfo.getSubtypeName();
                        NetworkMonitor.logger.info("Mobile Network: ".concat(String.valueOf(mobileName)));
                        return mobileName;
                    }
                }
                else
                {
                    NetworkMonitor.logger.debug("Failed to get network operator name by TelephonyManager, no READ_PHONE_STATE permission");
                }
            }
        }
        return name;
    }
}
