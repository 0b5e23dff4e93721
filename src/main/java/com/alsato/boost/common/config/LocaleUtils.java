/*
 * Turns stored language codes such as "en" or "pt_BR" into Locale objects, and into display names
 * written in that language itself.
 */
package com.alsato.boost.common.config;

import android.content.Context;
import android.text.TextUtils;

import com.alsato.boost.prime.R;

import java.util.Locale;

public final class LocaleUtils
{
    /**
     * 从字符串恢复语言信息
     *
     * @param language 语言信息字符串
     * @return 返回语言
     */
    public static Locale parseLocale(String language)
    {
        String country = null;

        // A null or empty code yields null, which getLocaleDisplayName turns into a fixed string
        // resource.
        if (TextUtils.isEmpty(language))
        {
            return null;
        }

        if (language.contains("_"))
        {
            // "pt_BR" becomes language "pt" and country "BR"; any parts after the second are
            // ignored.
            String[] values = language.split("_");

            language = values[0];
            country = values[1];
        }

        if (country != null)
        {
            return new Locale(language, country);
        }
        else
        {
            return new Locale(language);
        }
    }

    public static String getLocaleDisplayName(Context context, String language)
    {
        // Chinese variants use fixed display names
        if ("zh".equals(language))
        {
            // Only these three exact strings are special; another code such as "zh_CN" goes
            // through Locale like any other language.
            return "简体中文";
        }
        else if ("zh_TW".equals(language))
        {
            return "繁體中文（臺灣）";
        }
        else if ("zh_HK".equals(language))
        {
            return "繁體中文（香港）";
        }

        Locale locale = LocaleUtils.parseLocale(language);
        if (locale == null)
        {
            return context.getString(R.string.ay);
        }

        // getDisplayName(locale) names the locale in its own language, e.g. "français (France)"
        // for fr_FR, whose first letter is then capitalized to "Français (France)"; names shorter
        // than two characters are left unchanged.
        String localeDisplayName = locale.getDisplayName(locale);
        if (localeDisplayName.length() >= 2 && Character.isLowerCase(localeDisplayName.charAt(0)))
        {
            localeDisplayName = Character.toUpperCase(localeDisplayName.charAt(0)) + localeDisplayName.substring(1);
        }

        return localeDisplayName;
    }
}
