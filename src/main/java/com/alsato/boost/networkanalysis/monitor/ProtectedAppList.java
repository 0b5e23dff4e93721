/*
 * Keeps a process-wide list of default package names that getDefaultPackages fills the first time
 * it is asked.
 */
package com.alsato.boost.networkanalysis.monitor;

import android.annotation.SuppressLint;

import com.welvelix.common.ThinkLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认的App包名列表。
 */
public class ProtectedAppList
{
    private static final ThinkLog log = ThinkLog.fromClass(ProtectedAppList.class);

    @SuppressLint("StaticFieldLeak")
    private static ProtectedAppList instance;

    public static ProtectedAppList getInstance()
    {
        if (instance == null)
        {
            synchronized (ProtectedAppList.class)
            {
                if (instance == null)
                {
                    instance = new ProtectedAppList();
                }
            }
        }

        return instance;
    }

    private List<String> packageNames = new ArrayList<>();

    private ProtectedAppList()
    {

    }

    /**
     * Fills the list only while it is empty, so repeated calls do not add duplicates. The same
     * mutable list is returned every time, so a caller that changes it changes what every later
     * caller sees. If a caller empties it, the next call refills it with the nine defaults.
     */
    final List<String> getDefaultPackages()
    {
        if(packageNames.isEmpty()) {
            packageNames.add("com.cleanmaster.mguard");
            packageNames.add("com.lionmobi.powerclean");
            packageNames.add("com.whatsapp");
            packageNames.add("com.instagram.android");
            packageNames.add("com.android.chrome");
            packageNames.add("com.facebook.katana");
            packageNames.add("com.tencent.mm");
            packageNames.add("com.facebook.orca");
            packageNames.add("com.tencent.mobileqq");
        }
        return packageNames;
    }
}
