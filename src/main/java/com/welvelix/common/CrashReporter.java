/*
 * Uncaught-exception handler that writes a time-stamped stack trace to logPath, if one is set, and
 * then passes the exception on to defaultHandler. Both fields are public and are set by the
 * caller. getInstance creates one shared instance lazily, checking under the class lock.
 */
package com.welvelix.common;

import android.text.TextUtils;

import com.welvelix.common.util.FileUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashReporter implements Thread.UncaughtExceptionHandler
{
    private static final ThinkLog logger = ThinkLog.forTag(ThinkLog.decrypt("241D0E17372F17090B03012D"));
    private static CrashReporter instance;

    /**
     * A null or empty path skips the file write.
     */
    public String logPath;
    public static Thread.UncaughtExceptionHandler defaultHandler;

    private CrashReporter()
    {
    }

    public static CrashReporter getInstance()
    {
        if (instance == null)
        {
            synchronized (CrashReporter.class)
            {
                if (instance == null)
                    instance = new CrashReporter();
            }
        }
        return instance;
    }

    @Override    public void uncaughtException(Thread thread, Throwable ex)
    {
        try
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);

            // Layout: a header line with the current time between "==== " and " ====", the full
            // stack trace, then a closing line of '=' characters.
            String error = "";
            error += ("==== " + new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault()).format(new Date(
                    System.currentTimeMillis())) + " ====\n");
            error += sw.toString();
            error += "=============================\n";
            if (!TextUtils.isEmpty(logPath))
                FileUtils.writeStringToFile(error, new File(logPath));
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
        }
        // Runs after every crash, whether the file write worked or not.
        defaultHandler.uncaughtException(thread, ex);
    }
}
