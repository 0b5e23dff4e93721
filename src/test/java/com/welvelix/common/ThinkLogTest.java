package com.welvelix.common;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;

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
        ThinkLog.restoreLevel();
    }

    @Test
    public void afterInitALineLandsInTheLogFile() throws Exception {
        File dir = folder.newFolder("logs");
        ThinkLog.registerDefault();
        ThinkLog.setLogDirs(dir.getAbsolutePath(), dir.getAbsolutePath());
        ThinkLog.applyConfig();
        ThinkLog.setLogLevel(4);

        ThinkLog log = ThinkLog.forTag("ThinkLogTest");
        log.error("disk is full");
        log.detail("below the level");

        File file = new File(dir, "debug_log.txt");
        String text = "";
        // The file appender sits behind an async appender: wait for its worker.
        for (int i = 0; i < 100 && !text.contains("disk is full"); i++) {
            Thread.sleep(50);
            text = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        }
        assertTrue(text, text.contains("[ERROR],[ThinkLogTest] disk is full"));
        assertTrue(text, !text.contains("below the level"));
    }
}
