/*
 * Lazily creates one shared holder around the VirusScanner singleton, built from the application
 * context, and offers a score threshold check.
 */
package com.alsato.boost.common.avengine.scan;

import android.content.Context;

public class ScanEngineHolder
{
    private static ScanEngineHolder instance;

    public VirusScanner engine;

    private ScanEngineHolder(Context context)
    {
        Context appContext = context.getApplicationContext();
        engine = VirusScanner.getInstance(appContext);
    }

    public static ScanEngineHolder getInstance(Context context)
    {
        if (instance == null){
            synchronized (ScanEngineHolder.class){
                if (instance == null){
                    instance = new ScanEngineHolder(context);
                }
            }
        }
        return instance;
    }

    /**
     * True only for scores strictly above 5: a score of 5 gives false and 6 gives true.
     */
    public static boolean isAboveThreshold(int score)
    {
        return score > 5;
    }
}
