/*
 * Singleton that forwards reported exceptions to one pluggable ExceptionLogger; with no logger
 * set, reportException does nothing. getInstance builds the instance lazily, checking again under
 * the class lock.
 */
package com.welvelix.common;

public class ExceptionReporter
{
    public static final ThinkLog LOG = ThinkLog.getLogger(ExceptionReporter.class);
    private static ExceptionReporter instance;

    /**
     * Set by the app; each report reads it once into a local variable.
     */
    public ExceptionLogger exceptionLogger;

    public static ExceptionReporter getInstance()
    {
        if (instance == null)
        {
            synchronized (ExceptionReporter.class)
            {
                if (instance == null)
                    instance = new ExceptionReporter();
            }
        }
        return instance;
    }

    public final void reportException(Throwable ex)
    {
        ExceptionLogger logger = this.exceptionLogger;
        if (logger != null)
            logger.logException(ex);
    }

    public interface ExceptionLogger
    {
        void logException(Throwable paramThrowable);
    }
}
