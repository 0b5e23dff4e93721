/*
 * Reads and writes one boolean flag in the "virus_scan" preference store; VirusScanner shows its
 * per-stage summary toasts only while the flag is true.
 */
package com.alsato.boost.common.avengine.scan;

import android.content.Context;

import com.welvelix.common.PreferenceStore;

public final class ProcedureToastPrefs
{
    private static final String SHOULD_SHOW_PROCEDURE_TOAST = "should_show_procedure_toast";

    private static final PreferenceStore prefs = new PreferenceStore("virus_scan");

    public static boolean isProcedureToastShown(Context context)
    {
        // Defaults to false, so the toasts stay off until the flag is written.
        return prefs.getBoolean(context, SHOULD_SHOW_PROCEDURE_TOAST, false);
    }

    public static void setProcedureToastShown(Context context, boolean value)
    {
        prefs.putBoolean(context, SHOULD_SHOW_PROCEDURE_TOAST, value);
    }
}
