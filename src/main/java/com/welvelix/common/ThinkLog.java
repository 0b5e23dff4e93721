package com.welvelix.common;

import android.util.Log;

import com.welvelix.common.collection.ListWrapper;

import b.a.a.b.h.f;
import b.a.a.b.h.i;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Tagged logger. Until init runs it writes to logcat under logTag, and after that it writes to the
 * file-backed loggers.
 */
public final class ThinkLog
{
  /**
   * Key for decrypt, built once from hex when the class loads.
   */
  private static final String xorKey = new String(hexToBytes("676F6F645F6776"));
  private static final Map<Class<?>, String> classTags = new HashMap();
  public static volatile boolean enabled = false;
  private static volatile boolean configured = false;
  private static Map<String, LoggerConfig> loggers = new HashMap(3);
  private static String logTag = "ThLog";
  private static boolean throwOnMissingTag = false;
  public static volatile boolean fileLoggingEnabled = false;
  private static ThinkLog.LogSink backend = null;
  public static String eventTag = "ThEvent";
  /**
   * A call is emitted only when logLevel is at or below its level number: error and debug are 5,
   * info and warn are 4, notice 3, detail 2, trace 1. The default of 6 silences everything, and 1
   * lets everything through.
   */
  private static volatile int logLevel = 6;
  private static volatile boolean initialized = false;
  private static String logDirPath = null;
  private static String eventDirPath = null;
  /**
   * Fetched by name in the constructor, so a later setTag only affects loggers created afterwards.
   * The logcat fallback reads logTag on every write.
   */
  private org.c.b_2 fileLogger = null;
  public org.c.b_2 eventLogger = null;
  private LoggerConfig config;
  private String tag;

  private ThinkLog(LoggerConfig paramLoggerConfig, String paramString)
  {
    this.config = paramLoggerConfig;
    this.tag = paramString;
    fileLogger = org.c.c_2.a(logTag);
    eventLogger = org.c.c_2.a(eventTag);
  }

  /**
   * configured is set true first, so initLoggers always runs from here. From then on every write
   * goes to the file loggers instead of logcat.
   */
  public static synchronized void init(String paramString1, String paramString2)
  {
    logDirPath = paramString1;
    eventDirPath = paramString2;
    configured = true;
    fileLoggingEnabled = false;
    if (configured || fileLoggingEnabled)
      initLoggers();
  }

  // Sets up rolling file appenders for the log and event loggers, once.
  private static synchronized void initLoggers()
  {
    // Repeated init calls return here, so appenders are never attached twice.
    if (initialized)
    {
      return;
    }
    String logDir = logDirPath;
    String eventDir = eventDirPath;
    // If the logging factory has no context, all appender setup is skipped.
    b.a.a.a.d_2 loggerContext = (b.a.a.a.d_2) org.c.c_2.a();
    if (loggerContext != null)
    {
      loggerContext.a();
      b.a.a.b.h.b_2 logFileAppender = new b.a.a.b.h.b_2<>();
      logFileAppender.g();
      logFileAppender.a(loggerContext);
      logFileAppender.a(logDir + "/debug_log.txt");
      ListWrapper sizePolicy = new ListWrapper<>();
      // Each log file rolls over at 5mb, and archives are named by month plus an index.
      sizePolicy.a("5mb");
      i rollingPolicy = new i<>();
      rollingPolicy.a(logDir + "/log.%d{yyyy-MM}.%i.zip");
      rollingPolicy.i = sizePolicy;
      rollingPolicy.h_3 = 12;
      rollingPolicy.d = logFileAppender;
      rollingPolicy.a(loggerContext);
      rollingPolicy.c();
      logFileAppender.a(rollingPolicy);
      b.a.a.a.b.a_2 logEncoder = new b.a.a.a.b.a_2();
      logEncoder.d = "%d{yyyy-MM-dd HH:mm:ss} [%level],%msg%n";
      logEncoder.a(loggerContext);
      logEncoder.c();
      logFileAppender.a(logEncoder);
      logFileAppender.c();
      b.a.a.a.a_2 asyncLogAppender = new b.a.a.a.a_2();
      asyncLogAppender.f = 0;
      asyncLogAppender.d = 1024;
      asyncLogAppender.a(logFileAppender);
      asyncLogAppender.c();
      b.a.a.a.b.a_2 consoleEncoder = new b.a.a.a.b.a_2();
      consoleEncoder.a(loggerContext);
      consoleEncoder.d = "[%level], %msg%n";
      consoleEncoder.c();
      b.a.a.a.a.a_2 consoleAppender = new b.a.a.a.a.a_2();
      consoleAppender.a(loggerContext);
      consoleAppender.a = consoleEncoder;
      consoleAppender.c();
      b.a.a.a.c_2 logLogger = (b.a.a.a.c_2) org.c.c_2.a(logTag);
      logLogger.a(b.a.a.a.b_2.e);
      logLogger.a(consoleAppender);
      logLogger.a(asyncLogAppender);
      b.a.a.b.h.b_2 eventFileAppender = new b.a.a.b.h.b_2<>();
      eventFileAppender.g();
      eventFileAppender.a(loggerContext);
      eventFileAppender.a(eventDir + "/event_log.txt");
      f eventSizePolicy = new f<>();
      eventSizePolicy.a("5mb");
      i eventRollingPolicy = new i<>();
      eventRollingPolicy.a(eventDir + "/event_log.%d{yyyy-MM}.%i.zip");
      eventRollingPolicy.i = eventSizePolicy;
      eventRollingPolicy.h_3 = 12;
      eventRollingPolicy.d = eventFileAppender;
      eventRollingPolicy.a(loggerContext);
      eventRollingPolicy.c();
      eventFileAppender.a(eventRollingPolicy);
      b.a.a.a.b.a_2 eventEncoder = new b.a.a.a.b.a_2();
      eventEncoder.d = "%d{yyyy-MM-dd HH:mm:ss} %msg%n";
      eventEncoder.a(loggerContext);
      eventEncoder.c();
      eventFileAppender.a(eventEncoder);
      eventFileAppender.c();
      b.a.a.a.a_2 asyncEventAppender = new b.a.a.a.a_2();
      asyncEventAppender.f = 0;
      asyncEventAppender.d = 1024;
      asyncEventAppender.a(eventFileAppender);
      asyncEventAppender.c();
      b.a.a.a.c_2 eventLogLogger = (b.a.a.a.c_2) org.c.c_2.a(eventTag);
      eventLogLogger.a(b.a.a.a.b_2.e);
      eventLogLogger.a(asyncEventAppender);
    }
    // Set even when no context was found, so setup is never retried.
    initialized = true;
  }

  public static void setLevel(int paramInt)
  {
    logLevel = paramInt;
  }

  public static int getLevel()
  {
    return logLevel;
  }

  /**
   * Returns null when the class has no registered tag, because throwOnMissingTag is false here.
   * registerTag must therefore run before a class's static LOG field initializes. Stored tags are
   * hex and are decoded with decrypt.
   */
  public static ThinkLog getLogger(Class<?> paramClass)
  {
    String str = (String)classTags.get(paramClass);
    if (str == null)
    {
      if (throwOnMissingTag)
        throw new NullPointerException("You must define the ThLogTag of the class, " + paramClass.getName());
      return null;
    }
    return createLogger("Common", decrypt(classTags.get(paramClass)));
  }

  public static ThinkLog forTag(String paramString)
  {
    return createLogger("Common", paramString);
  }

  public static void registerTag(Class<?> paramClass, String paramString)
  {
    classTags.put(paramClass, paramString);
  }

  public static void registerDefault()
  {
    loggers.put("Common", new LoggerConfig());
  }

  public static synchronized void setTag(String paramString)
  {
    logTag = paramString;
  }

  public static String nullToEmpty(String paramString)
  {
    if (paramString == null)
      paramString = "";
    return paramString;
  }

  /**
   * The config is looked up by group name and captured once. A group not registered yet, for
   * example before registerDefault, gives a null config, and that logger stays silent for good.
   */
  public static ThinkLog createLogger(String paramString1, String paramString2)
  {
    return new ThinkLog((LoggerConfig)loggers.get(paramString1), paramString2);
  }

  public static void enableVerbose()
  {
    logLevel = 1;
  }

  public static void restoreLevel()
  {
    logLevel = 6;
  }

  /**
   * Hex is turned into bytes, each byte i is XORed with key byte i % keyLength, and the result is
   * read as UTF-8. Six hex characters give a three-byte result.
   */
  public static String decrypt(String paramString)
  {
    return new String(xor(hexToBytes(paramString), xorKey.getBytes()), Charset.forName("UTF-8"));
  }

  private static byte[] xor(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
  {
    byte[] arrayOfByte = new byte[paramArrayOfByte1.length];
    for (int i = 0; i < paramArrayOfByte1.length; i++)
      arrayOfByte[i] = (byte)(paramArrayOfByte1[i] ^ paramArrayOfByte2[(i % paramArrayOfByte2.length)]);
    return arrayOfByte;
  }

  /**
   * An odd-length input drops its last character. An unparsable pair leaves that byte at 0 and
   * only prints a trace.
   */
  private static byte[] hexToBytes(String paramString)
  {
    byte[] arrayOfByte = new byte[paramString.length() / 2];
    for (int i = 0; i < arrayOfByte.length; i++)
      try
      {
        arrayOfByte[i] = ((byte)Integer.valueOf(paramString.substring(i * 2, i * 2 + 2), 16).intValue());
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    return arrayOfByte;
  }

  public final boolean isEnabled()
  {
    LoggerConfig localConfig = this.config;
    return (localConfig != null) && (localConfig.enabled);
  }

  /**
   * debug shares error's threshold and output level.
   */
  public final void debug(String paramString)
  {
    if (logLevel > 5)
      return;
    if (!isEnabled())
      return;
    writeError(nullToEmpty(paramString));
  }

  public final void error(String paramString, Throwable paramThrowable)
  {
    if (logLevel > 5)
      return;
    if (!isEnabled())
      return;
    // Log.getStackTraceString returns an empty string for a null throwable.
    writeError(nullToEmpty(paramString) + "\n" + Log.getStackTraceString(paramThrowable));
  }

  public final void error(Throwable paramThrowable)
  {
    if (logLevel > 5)
      return;
    if (!isEnabled())
      return;
    if (paramThrowable == null)
      return;
    writeError(Log.getStackTraceString(paramThrowable));
  }

  /**
   * info is written at warn level, sharing warn's threshold.
   */
  public final void info(String paramString)
  {
    if (logLevel > 4)
      return;
    if (!isEnabled())
      return;
    writeWarn(nullToEmpty(paramString));
  }

  public final void warn(Throwable paramThrowable)
  {
    if (logLevel > 4)
      return;
    if (!isEnabled())
      return;
    writeWarn(Log.getStackTraceString(paramThrowable));
  }

  public final void warn(String paramString, Throwable paramThrowable)
  {
    if (logLevel > 4)
      return;
    if (!isEnabled())
      return;
    writeWarn(nullToEmpty(paramString) + "\n" + Log.getStackTraceString(paramThrowable));
  }

  public final void notice(String paramString)
  {
    if (logLevel > 3)
      return;
    if (!isEnabled())
      return;
    writeInfo(nullToEmpty(paramString));
  }

  public final void detail(String paramString)
  {
    if (logLevel > 2)
      return;
    if (!isEnabled())
      return;
    writeDetail(nullToEmpty(paramString));
  }

  public final void trace(String paramString)
  {
    if (logLevel > 1)
      return;
    if (!isEnabled())
      return;
    writeTrace(nullToEmpty(paramString));
  }

  private void writeError(String paramString)
  {
    String str1 = formatMessage(paramString);
    if (configured)
    {
      org.c.b_2 localb = fileLogger;
      String str2 = formatMessage(paramString);
      localb.d(str2);
      return;
    }
    Log.e(logTag, str1);
  }

  private void writeWarn(String paramString)
  {
    String str1 = formatMessage(paramString);
    if (configured)
    {
      fileLogger.f(str1);
      return;
    }
    Log.w(logTag, str1);
  }

  private void writeInfo(String paramString)
  {
    String str1 = formatMessage(paramString);
    if (configured)
    {
      fileLogger.e(str1);
      return;
    }
    Log.i(logTag, str1);
  }

  private void writeDetail(String paramString)
  {
    String str1 = formatMessage(paramString);
    if (configured)
    {
      fileLogger.c(str1);
      return;
    }
    // detail and trace also fall back to Log.i when not configured.
    Log.i(logTag, str1);
  }

  private void writeTrace(String paramString)
  {
    String str1 = formatMessage(paramString);
    if (configured)
    {
      fileLogger.b(str1);
      return;
    }
    Log.i(logTag, str1);
  }

  /**
   * Example: tag "Net" and message "x" give "[Net] x".
   */
  public final String formatMessage(String paramString)
  {
    return "[" + this.tag + "] " + paramString;
  }

  static final class LoggerConfig
  {
    volatile boolean enabled = false;

    /**
     * Any registered config therefore starts enabled.
     */
    public LoggerConfig()
    {
      enabled = true;
    }
  }

  public static abstract interface LogSink
  {
  }
}
