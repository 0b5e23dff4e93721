/*
 * Thin wrapper over one named SharedPreferences file. Setters write through an editor and commit
 * synchronously, returning false when no editor is available. Getters return the caller's default
 * when no preferences object is available. Every call first runs checkProcess, which does nothing
 * while targetProcess is null; setters run it twice, once themselves and again inside getEditor.
 */
package com.welvelix.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welvelix.common.util.AndroidUtils;

public final class PreferenceStore
{
    private String prefsName;

    /**
     * Process this store is meant for; while it is null, checkProcess does nothing.
     */
    private String targetProcess = null;
    /**
     * Cached after the first lookup, so the process name is resolved at most once per store.
     */
    private String currentProcess = null;

    public PreferenceStore(String name)
    {
        prefsName = name;
    }

    /**
     * A mismatch is only logged under "ConfigProxy", with the current stack trace so the calling
     * site shows in the log; the read or write still goes ahead.
     */
    public final void checkProcess(Context context)
    {
        if (targetProcess != null)
        {
            if (currentProcess == null)
                currentProcess = AndroidUtils.getProcessName(context);
            if (!targetProcess.equals(currentProcess))
            {
                Log.e("ConfigProxy", "Not target process! CurrentProcess: " + currentProcess + ", Target: " + targetProcess + Log.getStackTraceString(new Exception()));
            }
        }
    }

    /**
     * commit writes synchronously and returns whether the write succeeded.
     */
    public final boolean putString(Context context, String strKey, String strValue)
    {
        checkProcess(context);
        SharedPreferences.Editor editor = getEditor(context);
        if (editor == null)
            return false;
        editor.putString(strKey, strValue);
        return editor.commit();
    }

    public final boolean putBoolean(Context context, String strType, boolean boolValue)
    {
        checkProcess(context);
        SharedPreferences.Editor editor = getEditor(context);
        if (editor == null)
            return false;
        editor.putBoolean(strType, boolValue);
        return editor.commit();
    }

    public final boolean putLong(Context context, String strType, long longValue)
    {
        checkProcess(context);
        SharedPreferences.Editor editor = getEditor(context);
        if (editor == null)
            return false;
        editor.putLong(strType, longValue);
        return editor.commit();
    }

    public final boolean putInt(Context context, String strType, int longValue)
    {
        checkProcess(context);
        SharedPreferences.Editor editor = getEditor(context);
        if (editor == null)
            return false;
        editor.putInt(strType, longValue);
        return editor.commit();
    }

    public final String getString(Context activity, String strKey, String strDefault)
    {
        checkProcess(activity);
        // Mode 0 is Context.MODE_PRIVATE; getters return the given default both for a missing key
        // and for a null preferences object.
        SharedPreferences preferences = activity.getSharedPreferences(prefsName, 0);
        if (preferences == null)
            return strDefault;
        return preferences.getString(strKey, strDefault);
    }

    public final boolean getBoolean(Context activity, String strKey, boolean boolDefault)
    {
        checkProcess(activity);
        SharedPreferences preferences = activity.getSharedPreferences(prefsName, 0);
        if (preferences == null)
            return boolDefault;
        return preferences.getBoolean(strKey, boolDefault);
    }

    public final long getLong(Context activity, String strKey, long longDefault)
    {
        checkProcess(activity);
        SharedPreferences preferences = activity.getSharedPreferences(prefsName, 0);
        if (preferences == null)
            return longDefault;
        return preferences.getLong(strKey, longDefault);
    }

    public final int getInt(Context activity, String strKey, int longDefault)
    {
        checkProcess(activity);
        SharedPreferences preferences = activity.getSharedPreferences(prefsName, 0);
        if (preferences == null)
            return longDefault;
        return preferences.getInt(strKey, longDefault);
    }

    /**
     * Returns null when getSharedPreferences does, and each setter treats that as failure.
     */
    public final SharedPreferences.Editor getEditor(Context activity)
    {
        checkProcess(activity);
        SharedPreferences preferences = activity.getSharedPreferences(prefsName, 0);
        if (preferences == null)
            return null;
        return preferences.edit();
    }
}
