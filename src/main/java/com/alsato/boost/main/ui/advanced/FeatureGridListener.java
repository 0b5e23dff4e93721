/*
 * Turns a feature-grid tap into the launch of one of six feature screens, logging each entry with
 * the grid as its source. It keeps the time of the last accepted tap, so a quick burst of taps
 * opens only one screen. It reaches the context and startActivity through the fragment it was
 * built with.
 */
package com.alsato.boost.main.ui.advanced;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.alsato.boost.antivirus.ui.activity.AntivirusMainActivity;
import com.alsato.boost.appmanager.ui.activity.AppManagerActivity;
import com.alsato.boost.batterysaver.ui.activity.BatterySaverLandingActivity;
import com.alsato.boost.common.EventLogger;
import com.alsato.boost.cpucooler.ui.activity.CpuCoolerActivity;
import com.alsato.boost.junkclean.ui.activity.ScanJunkActivity;
import com.alsato.boost.main.ui.view.FeaturesGridView;
import com.alsato.boost.phoneboost.ui.activity.ScanMemoryActivity;

final class FeatureGridListener implements FeaturesGridView.FeatureClickListener {

    final EntryFragment fragment;

    /**
     * Time of the last accepted tap, from SystemClock.elapsedRealtime; it stays zero before any
     * tap.
     */
    private long lastClickTime = 0;

    FeatureGridListener(EntryFragment fragment){
        this.fragment =fragment;
    }

    @Override
    public void onFeatureClicked(int featureId)
    {
        // A tap less than 1000 ms after the last accepted one is dropped: taps at 4500 and 5000 ms
        // give 500, so the second is ignored. Only accepted taps update the stored time, and a
        // clock reading earlier than the stored time always passes.
        long now = SystemClock.elapsedRealtime();
        // Ignore clicks within one second of the last one
        if(now >= lastClickTime && now - lastClickTime < 1000)
        {
            return;
        }
        lastClickTime = now;
        Context context = fragment. getContext();
        // With no context the fragment is detached; the tap is already recorded but opens nothing.
        if (context == null)
        {
            return;
        }

        // Ids 1 to 6 open junk clean, memory boost, CPU cooler, battery saver, app manager and
        // antivirus; any other id does nothing.
        switch (featureId)
        {
            case 1:
                Intent junkCleanIntent = new Intent(context, ScanJunkActivity.class);
                fragment.startActivity(junkCleanIntent);
                EventLogger.logEnter("junk_clean", "EntryGrid");
                break;

            case 2:
                Intent memoryIntent = new Intent(context, ScanMemoryActivity.class);
                fragment.startActivity(memoryIntent);
                EventLogger.logEnter("memory_boost", "EntryGrid");
                break;

            case 3:
                Intent cpuCoolerIntent = new Intent(context, CpuCoolerActivity.class);
                fragment.startActivity(cpuCoolerIntent);
                EventLogger.logEnter("cpu_cooler", "EntryGrid");
                break;


            case 4:
                Intent batteryIntent = new Intent(context, BatterySaverLandingActivity.class);
                fragment.startActivity(batteryIntent);
                EventLogger.logEnter("battery_saver", "EntryGrid");
                break;

            case 5:
                Intent appManagerIntent = new Intent(context, AppManagerActivity.class);
                fragment.startActivity(appManagerIntent);
                EventLogger.logEnter("app_manager", "EntryGrid");
                break;

            case 6:
                Intent antivirusIntent = new Intent(context, AntivirusMainActivity.class);
                fragment.startActivity(antivirusIntent);
                EventLogger.logEnter("antivirus", "EntryGrid");
                break;
        }
    }
}
