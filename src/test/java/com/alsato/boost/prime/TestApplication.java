package com.alsato.boost.prime;

import android.content.Context;

import com.welvelix.common.BaseApplication;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.analytics.AnalyticsManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Robolectric's application (robolectric.properties) for the tests that don't need the app's whole start (those run
 * under TestSupport.AppStart). Like MainApplication it is a BaseApplication; it does the first steps MainApplication takes: registering each
 * class's ThinkLog tag as MainApplication's initThinkLog lists it (read from its source), so static loggers are
 * never null whatever order the tests load classes in, and handing the application to AnalyticsManager.
 */
public class TestApplication extends BaseApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        registerTags();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AnalyticsManager.getInstance().application = this;
    }

    static void registerTags() {
        String source;
        try {
            source = new String(Files.readAllBytes(Paths.get("src/main/java/com/alsato/boost/application/MainApplication.java")), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Map<String, String> imports = new HashMap<>();
        Matcher m = Pattern.compile("import ([\\w.]+)\\.(\\w+);").matcher(source);
        while (m.find()) imports.put(m.group(2), m.group(1) + "." + m.group(2));
        m = Pattern.compile("ThinkLog\\.registerTag\\(([\\w.]+)\\.class, \"(\\w+)\"\\)").matcher(source);
        while (m.find()) {
            // A class named in full (two classes share its simple name) needs no import lookup.
            String name = m.group(1).contains(".") ? m.group(1)
                    : imports.getOrDefault(m.group(1), "com.alsato.boost.application." + m.group(1));
            try {
                ThinkLog.registerTag(Class.forName(name, false, TestApplication.class.getClassLoader()), m.group(2));
            } catch (ClassNotFoundException notInBuild) {
                // a class that is not in the build yet needs no tag
            }
        }
    }
}
