/*
 * Reads processor details from the Linux /proc/cpuinfo text and the cpufreq files under /sys, and
 * turns them into display strings or integers. getHardware and getCpuModel parse cpuinfo the same
 * way: every line is joined with an "ndeviceinfo" marker, the whole text is split on colons, and a
 * key's value is taken from the next segment up to the marker. getMaxCpuFreq and getCpuLoadPercent
 * read kilohertz values from sysfs. All methods are static and keep no state; string getters fall
 * back to R.string.a64 and the load getter to 0.
 */
package com.alsato.boost.devicestatus.hardware;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

public class CpuInfo {
    private static final ThinkLog logger = ThinkLog.forTag(CpuInfo.class.getSimpleName());

    public static String getHardware(Context context) {
        String hardware = "";
        try {
            StringBuilder deviceInfoTxt = new StringBuilder();
            if (new File("/proc/cpuinfo").exists()) {
                try {
                    BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
                    String aLine;
                    while ((aLine = br.readLine()) != null) {
                        // The marker replaces the line break that readLine removes, so it shows
                        // where each value ends once the text is split on colons.
                        deviceInfoTxt.append(aLine + "ndeviceinfo");

                    }
                    br.close();
                } catch (IOException e) {
                    logger.error(e);

                }
                String[] deviceInfoMap = deviceInfoTxt.toString().split(":");
                for (int i = 0; i < deviceInfoMap.length; i++) {
                    String detailsName = deviceInfoMap[i];
                    if (detailsName.toLowerCase().contains("hardware")) {
                        // Segment i ends with a key and segment i+1 starts with its value;
                        // substring(1, ...) drops the space after the colon and stops at the
                        // marker. For example "Hardware\t: Qcom" followed by another line gives
                        // the segment " Qcomndeviceinfo...", which yields "Qcom".
                        int indexOf = deviceInfoMap[i + 1].indexOf("ndeviceinfo");
                        hardware = deviceInfoMap[i + 1].substring(1, indexOf);
                        break;
                    } else {
                        // Each non-matching segment resets the result to the fallback, so the
                        // fallback remains only when no segment matches, including when reading
                        // failed and the text is empty.
                        hardware = context.getString(R.string.a64);
                    }
                }
            } else {
                hardware = context.getString(R.string.a64);
            }
        } catch (Exception e) {
            logger.error(e);

        }
        return hardware;
    }

    public static String getCpuModel(Context context) {
        String cpuModel = "";
        try {
            StringBuilder deviceInfoTxt = new StringBuilder();
            if (new File("/proc/cpuinfo").exists()) {
                try {
                    BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
                    String aLine;
                    while ((aLine = br.readLine()) != null) {
                        deviceInfoTxt.append(aLine + "ndeviceinfo");
                    }
                    br.close();
                } catch (IOException e) {
                    logger.error(e);

                }
                String[] deviceInfoMap = deviceInfoTxt.toString().split(":");
                for (int i = 0; i < deviceInfoMap.length; i++) {
                    String detailsName = deviceInfoMap[i];
                    // The first "processor" value can be a core index such as "0"; that value or
                    // an empty result sends the search on to the case-sensitive "model name" entry
                    // below.
                    if (detailsName.toLowerCase().contains("processor")) {
                        int indexOf = deviceInfoMap[i + 1].indexOf("ndeviceinfo");
                        cpuModel = deviceInfoMap[i + 1].substring(1, indexOf);
                        break;
                    } else {
                        cpuModel = "";
                    }
                }
                if (cpuModel.equals("0") || cpuModel.equals("")) {
                    for (int i = 0; i < deviceInfoMap.length; i++) {
                        String detailsName = deviceInfoMap[i];
                        if (detailsName.contains("model name")) {
                            int indexOf = deviceInfoMap[i + 1].indexOf("ndeviceinfo");
                            cpuModel = deviceInfoMap[i + 1].substring(1, indexOf);
                            break;
                        }
                    }
                }
                if (cpuModel.equals("") || cpuModel.equals("0")) {
                    cpuModel = context.getString(R.string.a64);
                }
            } else {
                cpuModel = context.getString(R.string.a64);
            }
        } catch (Exception e) {
            logger.error(e);

        }
        return cpuModel;
    }

    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();

    }

    @SuppressLint("DefaultLocale")
    public static String getMaxCpuFreq(Context context) {
        try {
            // cpuinfo_max_freq holds kilohertz for core 0; dividing by 1000 gives MHz, so
            // "1804800" becomes 1804.8 and prints as "1805 MHz" with no decimals.
            RandomAccessFile topFreqFile = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "r");
            String ftmp = topFreqFile.readLine();
            double mhzMaxCPUFreq = Double.parseDouble(ftmp) / 1000;
            return String.format(Locale.US, "%.0f", mhzMaxCPUFreq) + " MHz";
        } catch (Exception e) {
            logger.error(e);

        }
        return context.getString(R.string.a64);
    }

    public static int getCpuLoadPercent() {
        try {
            // Load is approximated as the sum of each core's current frequency over core 0's
            // maximum times the core count. With 4 cores, a maximum of 2000000 and each core at
            // 1000000, the result is 4000000 * 100 / 8000000 = 50.
            RandomAccessFile maxFreqFile = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "r");
            String tmp = maxFreqFile.readLine();
            double maxFreq = Double.parseDouble(tmp);
            logger.detail("maxfreq: " + maxFreq);
            maxFreqFile.close();

            int cpuCount = Runtime.getRuntime().availableProcessors();
            double totalFreq = 0d;
            for (int count = 0; count < cpuCount; count++) {
                // A core whose file cannot be read adds 0 to the sum but still counts in the
                // divisor, which lowers the percentage.
                try {
                    RandomAccessFile p = new RandomAccessFile("/sys/devices/system/cpu/cpu"
                            + count + "/cpufreq/scaling_cur_freq", "r");
                    String temp = p.readLine();
                    logger.detail("curfreg " + count + ": " + temp);
                    double tempDouble = Double.parseDouble(temp);
                    totalFreq += tempDouble;
                    p.close();
                } catch (Exception e) {
                    logger.error(e);
                }
            }
            //总使用率
            return ((int) ((totalFreq * 100) / (maxFreq * cpuCount)));
        } catch (Exception e) {
            logger.error(e);
        }
        return 0;
    }

}
