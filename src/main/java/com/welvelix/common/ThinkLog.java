/*
 * Logging facade that prefixes each message with its logger's tag and sends it to logcat, or to
 * logback loggers with rolling file output once init has run. Each instance holds a tag and a
 * LoggerConfig taken from a named group; only "Common" is registered here. A level method writes
 * only when the global logLevel is at or below its threshold and the group is enabled. getLogger
 * looks up a hex-encoded tag for the class and decodes it with a repeating XOR against a fixed
 * key. setTag renames the logger that writes go to, and rebuilds the appenders if they were
 * already built.
 */
package com.welvelix.common;

import android.util.Log;

import ch.qos.logback.classic.AsyncAppender;
import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeAndTimeBasedFNATP;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;
import ch.qos.logback.core.util.FileSize;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public final class ThinkLog
{
  /**
   * Fixed XOR key used by decrypt, converted once from hex at class load.
   */
  private static final String xorKey = new String(hexToBytes("676F6F645F6776"));
  /**
   * Filled by registerTag; the values stay hex-encoded until getLogger decodes them.
   */
  private static final Map<Class<?>, String> classTags = new HashMap();
  public static volatile boolean enabled = false;
  /**
   * True once init has run; from then on every write goes to logback instead of logcat.
   */
  private static volatile boolean configured = false;
  /**
   * Maps a group name to its config; createLogger looks the group up here.
   */
  private static Map<String, LoggerConfig> loggers = new HashMap(3);

  // The "Common" group every logger joins, there before the first logger is created.
  static
  {
    // Static initializers run in textual order, so this runs after loggers is assigned; placing
    // this block above that field would hit a null map.
    registerDefault();
  }

  /**
   * Name used both as the logcat tag and as the logback logger name, read at every write.
   */
  private static String logTag = "ThLog";
  /**
   * When true, getLogger throws for a class with no registered tag instead of returning null.
   */
  private static boolean throwOnMissingTag = false;
  public static volatile boolean fileLoggingEnabled = false;
  private static ThinkLog.LogSink backend = null;
  public static String eventTag = "ThEvent";
  /**
   * With the default 6, every level method returns early; 1, set by enableVerbose, lets all levels
   * through.
   */
  private static volatile int logLevel = 6;
  /**
   * Set by initLoggers so the appenders are built only once; setTag clears it to force a rebuild.
   */
  private static volatile boolean initialized = false;
  private static String logDirPath = null;
  private static String eventDirPath = null;
  /**
   * Looked up by eventTag when the instance is created, so a later change to eventTag does not
   * affect existing instances.
   */
  public Logger eventLogger = null;
  private LoggerConfig config;
  private String tag;

  private ThinkLog(LoggerConfig paramLoggerConfig, String paramString)
  {
    this.config = paramLoggerConfig;
    this.tag = paramString;
    eventLogger = LoggerFactory.getLogger(eventTag);
  }

  /**
   * Stores both directories, marks the class configured and then calls initLoggers, which returns
   * at once if the appenders are already built; directories given after the first build therefore
   * take effect only through a rebuild.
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
    if (initialized)
    {
      return;
    }
    String logDir = logDirPath;
    String eventDir = eventDirPath;
    // The cast assumes logback is the SLF4J backend; reset removes any appenders and configuration
    // the context had before.
    LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
    if (loggerContext != null)
    {
      loggerContext.reset();
      RollingFileAppender<ILoggingEvent> logFileAppender = new RollingFileAppender<>();
      logFileAppender.setAppend(true);
      logFileAppender.setContext(loggerContext);
      logFileAppender.setFile(logDir + "/debug_log.txt");
      SizeAndTimeBasedFNATP<ILoggingEvent> sizePolicy = new SizeAndTimeBasedFNATP<>();
      sizePolicy.setMaxFileSize(FileSize.valueOf("5mb"));
      TimeBasedRollingPolicy<ILoggingEvent> rollingPolicy = new TimeBasedRollingPolicy<>();
      // The %d{yyyy-MM} token makes the rollover period one month, %i numbers the size-triggered
      // rolls within that month, and maxHistory 12 therefore keeps about a year of archives.
      rollingPolicy.setFileNamePattern(logDir + "/log.%d{yyyy-MM}.%i.zip");
      rollingPolicy.setTimeBasedFileNamingAndTriggeringPolicy(sizePolicy);
      rollingPolicy.setMaxHistory(12);
      rollingPolicy.setParent(logFileAppender);
      rollingPolicy.setContext(loggerContext);
      // The policy gets its parent and context before it starts, and the appender gets the started
      // policy and encoder before its own start.
      rollingPolicy.start();
      logFileAppender.setRollingPolicy(rollingPolicy);
      PatternLayoutEncoder logEncoder = new PatternLayoutEncoder();
      logEncoder.setPattern("%d{yyyy-MM-dd HH:mm:ss} [%level],%msg%n");
      logEncoder.setContext(loggerContext);
      logEncoder.start();
      logFileAppender.setEncoder(logEncoder);
      logFileAppender.start();
      AsyncAppender asyncLogAppender = new AsyncAppender();
      asyncLogAppender.setContext(loggerContext);
      // A discarding threshold of 0 means a full queue drops no events by level; callers wait for
      // space instead.
      asyncLogAppender.setDiscardingThreshold(0);
      asyncLogAppender.setQueueSize(1024);
      asyncLogAppender.addAppender(logFileAppender);
      asyncLogAppender.start();
      PatternLayoutEncoder consoleEncoder = new PatternLayoutEncoder();
      consoleEncoder.setContext(loggerContext);
      consoleEncoder.setPattern("[%level], %msg%n");
      consoleEncoder.start();
      // The logcat copy carries only the level and the message, with no timestamp.
      LogcatAppender consoleAppender = new LogcatAppender();
      consoleAppender.setContext(loggerContext);
      consoleAppender.setEncoder(consoleEncoder);
      consoleAppender.start();
      ch.qos.logback.classic.Logger logLogger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(logTag);
      // Only the logger named logTag gets these appenders, and its DEBUG level drops trace writes
      // from writeTrace.
      logLogger.setLevel(Level.DEBUG);
      logLogger.addAppender(consoleAppender);
      logLogger.addAppender(asyncLogAppender);
      // Event output mirrors the log setup under eventDir, with no logcat copy and no level in its
      // pattern.
      RollingFileAppender<ILoggingEvent> eventFileAppender = new RollingFileAppender<>();
      eventFileAppender.setAppend(true);
      eventFileAppender.setContext(loggerContext);
      eventFileAppender.setFile(eventDir + "/event_log.txt");
      SizeAndTimeBasedFNATP<ILoggingEvent> eventSizePolicy = new SizeAndTimeBasedFNATP<>();
      eventSizePolicy.setMaxFileSize(FileSize.valueOf("5mb"));
      TimeBasedRollingPolicy<ILoggingEvent> eventRollingPolicy = new TimeBasedRollingPolicy<>();
      eventRollingPolicy.setFileNamePattern(eventDir + "/event_log.%d{yyyy-MM}.%i.zip");
      eventRollingPolicy.setTimeBasedFileNamingAndTriggeringPolicy(eventSizePolicy);
      eventRollingPolicy.setMaxHistory(12);
      eventRollingPolicy.setParent(eventFileAppender);
      eventRollingPolicy.setContext(loggerContext);
      eventRollingPolicy.start();
      eventFileAppender.setRollingPolicy(eventRollingPolicy);
      PatternLayoutEncoder eventEncoder = new PatternLayoutEncoder();
      eventEncoder.setPattern("%d{yyyy-MM-dd HH:mm:ss} %msg%n");
      eventEncoder.setContext(loggerContext);
      eventEncoder.start();
      eventFileAppender.setEncoder(eventEncoder);
      eventFileAppender.start();
      AsyncAppender asyncEventAppender = new AsyncAppender();
      asyncEventAppender.setContext(loggerContext);
      asyncEventAppender.setDiscardingThreshold(0);
      asyncEventAppender.setQueueSize(1024);
      asyncEventAppender.addAppender(eventFileAppender);
      asyncEventAppender.start();
      ch.qos.logback.classic.Logger eventLogLogger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(eventTag);
      eventLogLogger.setLevel(Level.DEBUG);
      eventLogLogger.addAppender(asyncEventAppender);
    }
    // Set even when no context was found, so the build is not tried again until setTag clears the
    // flag.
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

  public static ThinkLog getLogger(Class<?> paramClass)
  {
    String str = (String)classTags.get(paramClass);
    if (str == null)
    {
      // When this check is off, callers get null for an unregistered class and must handle it.
      if (throwOnMissingTag)
        throw new NullPointerException("You must define the ThLogTag of the class, " + paramClass.getName());
      return null;
    }
    return createLogger("Common", decrypt(classTags.get(paramClass)));
  }

  /**
   * Takes the tag as plain text, unlike getLogger, which decodes it.
   */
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
    // Rebuilds only if the appenders were already built; otherwise the first init picks up the new
    // name.
    if (initialized)
    {
      initialized = false;
      initLoggers();
    }
  }

  public static String nullToEmpty(String paramString)
  {
    if (paramString == null)
      paramString = "";
    return paramString;
  }

  /**
   * The config is looked up by group name and captured once. A group not registered gives a null
   * config, and that logger stays silent for good.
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

  // Other names callers use for the statics above.
  public static String decode(String hex) { return decrypt(hex); }
  public static String DownCast(String hex) { return decrypt(hex); }
  public static String decodeName(String hex) { return decrypt(hex); }
  public static String decodeTag(String hex) { return decrypt(hex); }
  public static ThinkLog fromClass(Class<?> cls) { return getLogger(cls); }
  public static ThinkLog createLogger(Class<?> cls) { return getLogger(cls); }
  public static ThinkLog createLogger(String tag) { return forTag(tag); }
  public static void setLogLevel(int level) { setLevel(level); }
  public static void setLogTag(String tag) { setTag(tag); }
  /**
   * Only stores the paths; they take effect at the next applyConfig, or through init, and are used
   * only if the appenders have not been built yet.
   */
  public static void setLogDirs(String logDir, String eventDir) { logDirPath = logDir; eventDirPath = eventDir; }
  public static void applyConfig() { init(logDirPath, eventDirPath); }

  /**
   * Each pair of hex digits becomes one byte, byte i is XORed with key byte i mod key length, and
   * the result is read as UTF-8; the key is 7 bytes, so input byte 7 reuses key byte 0.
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

  private static byte[] hexToBytes(String paramString)
  {
    // An odd-length string drops its last hex digit, and a pair that fails to parse prints a stack
    // trace and leaves that byte 0.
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
    // A null config, from a group that was never registered, counts as disabled.
    return (localConfig != null) && (localConfig.enabled);
  }

  public final void debug(String paramString)
  {
    // debug shares error's threshold and writes at error level; with logLevel 5, debug and error
    // write but info returns early.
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

  public final void info(String paramString)
  {
    // info writes through writeWarn, so its messages land at warn level.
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
    // notice writes at info level.
    if (logLevel > 3)
      return;
    if (!isEnabled())
      return;
    writeInfo(nullToEmpty(paramString));
  }

  public final void detail(String paramString)
  {
    // detail writes at debug level in logback and with Log.i in logcat.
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

  public final void error(String paramString)
  {
    if (logLevel > 5)
      return;
    if (!isEnabled())
      return;
    writeError(nullToEmpty(paramString));
  }

  public final void warn(String paramString)
  {
    if (logLevel > 4)
      return;
    if (!isEnabled())
      return;
    writeWarn(nullToEmpty(paramString));
  }

  // Other names callers use for the methods above.
  public final void d(String msg) { debug(msg); }
  public final void w(String msg) { warn(msg); }
  public final void e(Throwable t) { error(t); }
  /**
   * debug(Throwable) routes to error(Throwable), so it is gated at 5 and drops a null throwable.
   */
  public final void debug(Throwable t) { error(t); }

  private void writeError(String paramString)
  {
    // Formatted before the branch for the logcat path; the configured branch formats the message a
    // second time.
    String str1 = formatMessage(paramString);
    if (configured)
    {
      Logger localb = fileLogger();
      String str2 = formatMessage(paramString);
      localb.error(str2);
      return;
    }
    Log.e(logTag, str1);
  }

  private void writeWarn(String paramString)
  {
    String str1 = formatMessage(paramString);
    if (configured)
    {
      fileLogger().warn(str1);
      return;
    }
    Log.w(logTag, str1);
  }

  private void writeInfo(String paramString)
  {
    String str1 = formatMessage(paramString);
    if (configured)
    {
      fileLogger().info(str1);
      return;
    }
    Log.i(logTag, str1);
  }

  private void writeDetail(String paramString)
  {
    String str1 = formatMessage(paramString);
    if (configured)
    {
      fileLogger().debug(str1);
      return;
    }
    Log.i(logTag, str1);
  }

  private void writeTrace(String paramString)
  {
    String str1 = formatMessage(paramString);
    if (configured)
    {
      fileLogger().trace(str1);
      return;
    }
    // detail and trace both fall back to Log.i when logback is not configured.
    Log.i(logTag, str1);
  }

  /**
   * Fetched by name on every write, like the logcat fallback, so setTag applies to loggers created
   * before it too.
   */
  private static Logger fileLogger()
  {
    return LoggerFactory.getLogger(logTag);
  }

  /**
   * Example: tag "Net" with message "ok" gives "[Net] ok".
   */
  public final String formatMessage(String paramString)
  {
    return "[" + this.tag + "] " + paramString;
  }

  static final class LoggerConfig
  {
    /**
     * Each constructed config starts enabled; the field is volatile, so a change from another
     * thread is seen by isEnabled.
     */
    volatile boolean enabled = false;

    public LoggerConfig()
    {
      enabled = true;
    }
  }

  public static abstract interface LogSink
  {
  }
}
