/*
 * Keeps an app-wide override locale in a public static field. While the field is null, getLocale
 * returns the system default and the other two methods change nothing. applyLocale writes the
 * locale into the context's resource configuration in place. wrapContext returns a new configured
 * context only on API 24+ and otherwise returns its input unchanged.
 */
package com.welvelix.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public final class LocaleUtils {

    /**
     * Override locale. Null means follow the system default.
     */
    public static Locale locale;

    public static Locale getLocale() {
        Locale locale;
        if (LocaleUtils.locale != null) {
            locale = LocaleUtils.locale;
        }
        else {
            locale = Locale.getDefault();
        }
        return locale;
    }

    public static void applyLocale(final Context context) {
        if (locale == null) {
            return;
        }
        final Resources resources = context.getResources();
        final Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= 17)
            configuration.setLocale(locale);
        else {
            configuration.locale = locale;
        }
        // Pushes the changed configuration into the resources so later lookups use the locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static Context wrapContext(final Context context) {
        if (locale == null) {
            return context;
        }
        if (Build.VERSION.SDK_INT >= 24) {
            return createLocalizedContext(context);
        }
        return context;
    }

    @TargetApi(24)
    private static Context createLocalizedContext(final Context context) {
        final Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        // The override becomes the only entry in the locale list.
        configuration.setLocales(new LocaleList(new Locale[] { locale }));
        return context.createConfigurationContext(configuration);
    }
}
