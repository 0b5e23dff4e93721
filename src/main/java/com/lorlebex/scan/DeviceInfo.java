package com.lorlebex.scan;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cloudscan.sdk.BaseUtils;
import com.cloudscan.sdk.data.DeviceProperty;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Helpers that read device identifiers, network state, location and the SDK API key from the host
 * app's manifest.
 */
public final class DeviceInfo extends BaseUtils {
    /**
     * Returns "" when the package lookup fails or the app has no meta-data bundle, and null when
     * the bundle lacks the key.
     */
    protected static String getApiKey(Context context) {
        String appId = "";
        try {
            ApplicationInfo ai;
            ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            appId = ai.metaData.getString("com.lorlebex.ApiKey");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("TL", "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e("TL", "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        return appId;
    }

    /**
     * Builds one DeviceProperty per requested name, in input order. Duplicates give duplicate
     * entries, and an empty array gives an empty list.
     */
    protected static List<DeviceProperty> collectDeviceInfo(Context context, String[] properties) {
        List<DeviceProperty> devicePropertyList = new ArrayList<>();
        for(String property: properties) {
            DeviceProperty deviceProperty = new DeviceProperty(property);

            // Names not listed here still produce an entry, but its value is never assigned.
            // Phone-state values fall back to "" without READ_PHONE_STATE.
            switch (property) {
                case "imsi":
                    String imsi = "";
                    if(hasPhoneStatePermission(context)) {
                        TelephonyManager telephonyManager = (TelephonyManager) context
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        imsi = telephonyManager.getSubscriberId();
                    }
                    deviceProperty.value = imsi;
                    break;
                case "imei":
                    String imei = "";
                    if(hasPhoneStatePermission(context)) {
                        TelephonyManager telephonyManager = (TelephonyManager) context
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        imei = telephonyManager.getDeviceId();
                    }
                    deviceProperty.value =  imei;
                    break;
                case "mac_address":
                    deviceProperty.value = getMacAddress("wlan0");
                    break;
                case "sim_serial":
                    String iccid = "";
                    if (hasPhoneStatePermission(context)) {
                        TelephonyManager telephonyManager = (TelephonyManager) context
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        iccid = telephonyManager.getSimSerialNumber();
                    }
                    deviceProperty.value = iccid;
                    break;
                case "network_type":
                    ConnectivityManager cm =
                            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    String network_name = "";
                    // With no active network, the value stays "".
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    if(activeNetwork != null)
                        network_name = activeNetwork.getTypeName();
                    deviceProperty.value = network_name;
                    break;
                case "phone_number":
                    String phoneNumber = "";
                    if(hasPhoneStatePermission(context)) {
                        TelephonyManager m_telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        phoneNumber = m_telephonyManager.getLine1Number();
                    }
                    deviceProperty.value = phoneNumber;
                    break;
                case "carrier":
                    String carrierName = "";
                    if(hasPhoneStatePermission(context)) {
                        TelephonyManager t = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        carrierName = t.getNetworkOperatorName();
                    }
                    deviceProperty.value = carrierName;
                    break;
                // Without either location permission, no value is assigned. Each coordinate makes
                // its own location lookup, so asking for both queries twice.
                case "longitude":
                    if(hasFineLocationPermission(context) || hasCoarseLocationPermission(context)) {
                        deviceProperty.value= getCoordinates(context)[0].toString();
                    }
                    break;
                case "latitude":
                    if(hasFineLocationPermission(context) || hasCoarseLocationPermission(context)) {
                        deviceProperty.value = getCoordinates(context)[1].toString();
                    }
                    break;
            }
            devicePropertyList.add(deviceProperty);
        }
        return devicePropertyList;
    }

    /**
     * Shifts each lowercase letter and digit forward by 2, wrapping around. For example, "a9fz"
     * gives "c1hb". Returns null when the setting is absent.
     */
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (androidId != null) {
            // rotate letters
            String originalAndroidId = androidId.toLowerCase(Locale.getDefault());
            char r;
            StringBuffer modAndroidIdBuffer = new StringBuffer();
            for (int i = 0, len = originalAndroidId.length(); i < len; ++i) {
                r = originalAndroidId.charAt(i);
                if (r >= 'a' && r <= 'z') {
                    r += 2;
                    if (r > 'z') r -= 26;
                }
                if (r >= '0' && r <= '9') {
                    r += 2;
                    if (r > '9') r -= 10;
                }
                modAndroidIdBuffer.append(r);
            }
            androidId = modAndroidIdBuffer.toString();
        }
        return androidId;
    }

    /**
     * Returns the named interface's address as colon-separated uppercase hex, for example bytes
     * 0x0A, 0xFF give "0A:FF". Returns "" if the interface is not found, has no hardware address,
     * or any exception is thrown.
     */
    private static String getMacAddress(String intestName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (intf.getName().equalsIgnoreCase(intestName)){
                    byte[] mac = intf.getHardwareAddress();
                    if (mac==null) return "";
                    StringBuilder buf = new StringBuilder();
                    // %X on a negative byte prints it unsigned, so -1 gives "FF" and not a sign.
                    for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                    // Drops the trailing colon left by the last byte.
                    if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
                    return buf.toString();
                }
            }
        } catch (Exception e) { }
        return "";
    }

    private static boolean hasPhoneStatePermission(Context context){
        return (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
    }

    private static boolean hasFineLocationPermission(Context context){
        return (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    private static boolean hasCoarseLocationPermission(Context context){
        return (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns {longitude, latitude}. Both are 0.0 when no provider is enabled or no last-known fix
     * exists.
     */
    private static Double[] getCoordinates(Context context) {
        Double[] coord = {0.0, 0.0};

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        LocationListener locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {}

            public void onProviderEnabled(String provider) {}

            public void onProviderDisabled(String provider) {}
        };

        // The network provider is preferred, and GPS is used only when it is disabled. Only the
        // cached last-known location is read, so nothing waits for a new fix.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                coord[0] = location.getLongitude();
                coord[1] = location.getLatitude();
            }
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                coord[0] = location.getLongitude();
                coord[1] = location.getLatitude();
            }
        }
        // The listener is removed in every case, so no updates outlive this call.
        locationManager.removeUpdates(locationListener);
        return coord;
    }

    /**
     * Inverse of the shift in getAndroidId: "c1hb" gives "a9fz". The output is always lowercase,
     * because the input is lowered first.
     */
    public static String rotateLettersBack(String androidId) {
        String originalAndroidId = androidId.toLowerCase(Locale.getDefault());

        char r;
        StringBuffer modAndroidIdBuffer = new StringBuffer();
        for (int i = 0, len = originalAndroidId.length(); i < len; ++i) {
            r = originalAndroidId.charAt(i);
            if (r >= 'a' && r <= 'z') {
                r -= 2;
                if (r < 'a') r += 26;
            }
            if (r >= '0' && r <= '9') {
                r -= 2;
                if (r < '0') r += 10;
            }
            modAndroidIdBuffer.append(r);
        }
        return modAndroidIdBuffer.toString();
    }

    /**
     * Hidden strings stay as written: the text comes back unchanged, nothing is decoded here.
     */
    static String decode(String text) {
        return text;
    }
}
