package com.welvelix.common;

import static com.alsato.boost.prime.TestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import com.alsato.boost.prime.TestSupport;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * ThinkLog set up as the app sets it up: after init, lines go to the log file through
 * logback-android's rolling file appender.
 */
@RunWith(RobolectricTestRunner.class)
public class ThinkLogTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        TestSupport.clearAppStart();
    }

    @Test
    @Config(application = TestSupport.AppStart.class)
    public void afterTheAppStarts_aFeatureLineLandsInTheLogFile() {
        // The app's start turns the clipboard monitor on, which logs that it did.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logs/debug_log.txt");
        waitFor(() -> read(file).contains("] Start monitoring clipboard"));
    }

    @Test
    public void aLoggerMadeBeforeTheSetup_writesWithTheSetupsTagFolderAndLevel() throws Exception {
        // Loggers are static fields, most of them made before the app sets logging up.
        ThinkLog log = ThinkLog.forTag("ThinkLogTest");
        File dir = folder.newFolder("logs");
        ThinkLog.setLogTag("ThinkLogTestTag");
        ThinkLog.setLogDirs(dir.getAbsolutePath(), dir.getAbsolutePath());
        ThinkLog.applyConfig();
        ThinkLog.setLogLevel(4);

        log.error("disk is full");
        log.detail("below the level");

        File file = new File(dir, "debug_log.txt");
        // The file appender sits behind an async appender: wait for its worker.
        waitFor(() -> read(file).contains("disk is full"));
        String text = read(file);
        assertTrue(text, text.contains("[ERROR],[ThinkLogTest] disk is full"));
        assertTrue(text, !text.contains("below the level"));
    }

    private static String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
