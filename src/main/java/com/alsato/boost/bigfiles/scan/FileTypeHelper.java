/*
 * Maps MIME types to an icon drawable and a numeric category, and maps categories to display
 * strings and to size and age thresholds. A static block fills two maps, one for each lookup, and
 * registers each type in both with its group's icon and category. Lookups try the exact type
 * first. When the type is not registered, they fall back on the part before the slash for audio,
 * image, text and video. Registering the same type twice throws, which makes class initialization
 * fail.
 */
package com.alsato.boost.bigfiles.scan;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.ArrayMap;

import androidx.annotation.DrawableRes;
import androidx.appcompat.content.res.AppCompatResources;

import com.alsato.boost.prime.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FileTypeHelper {

    /**
     * Maps an exact MIME type to a drawable resource id; it is filled only during static
     * initialization.
     */
    private static Map<String, Integer> mimeIcons = new ArrayMap<>();
    /**
     * Maps an exact MIME type to a category id; it stays in step with mimeIcons because every
     * registration in the static block writes to both.
     */
    private static Map<String, Integer> mimeCategories = new ArrayMap<>();

    /**
     * Category ids, used both as map values and as switch keys. getCategoryIdByMime never returns
     * OTHER_CATEGORY_ID; types it cannot place get UNKNOWN_CATEGORY_ID.
     */
    public static final int OTHER_CATEGORY_ID = 0;
    public static final int APK_CATEGORY_ID = 1;
    public static final int MUSIC_CATEGORY_ID = 2;
    public static final int SECURITY_CATEGORY_ID = 3;
    public static final int SOURCE_CATEGORY_ID = 4;
    public static final int COMPRESS_CATEGORY_ID = 5;
    public static final int VCARD_CATEGORY_ID = 6;
    public static final int VCALENDAR_CATEGORY_ID = 7;
    public static final int FONTS_CATEGORY_ID = 8;
    public static final int IMAGE_CATEGORY_ID = 9;
    public static final int PDF_CATEGORY_ID = 10;
    public static final int DOC_CATEGORY_ID = 11;
    public static final int MOVIE_CATEGORY_ID = 12;
    public static final int WORD_CATEGORY_ID = 13;
    public static final int EXCEL_CATEGORY_ID = 14;
    public static final int PPT_CATEGORY_ID = 15;

    // other
    public static final int UNKNOWN_CATEGORY_ID = 16;

    static {
        // One scratch list is reused for every group. It is cleared before each group; otherwise
        // the previous group's types would be registered again and the duplicate check would
        // throw.
        List<String> mimes = new ArrayList<>();

        // APK, and PDF further down, have one type each, so they call registerIcon and
        // registerCategory directly instead of registerAll.
        registerIcon("application/vnd.android.package-archive", R.drawable.g1);
        registerCategory("application/vnd.android.package-archive", APK_CATEGORY_ID);

        // Audio
        mimes.clear();
        // These audio types need their own entries because their top-level type is application,
        // which the audio fallback would not catch.
        mimes.add("application/ogg");
        mimes.add("application/x-flac");
        registerAll(mimes, R.drawable.g3, MUSIC_CATEGORY_ID);

        // certificate
        mimes.clear();
        mimes.add("application/pgp-keys");
        mimes.add("application/pgp-signature");
        mimes.add("application/x-pkcs12");
        mimes.add("application/x-pkcs7-certreqresp");
        mimes.add("application/x-pkcs7-crl");
        mimes.add("application/x-x509-ca-cert");
        mimes.add("application/x-x509-user-cert");
        mimes.add("application/x-pkcs7-certificates");
        mimes.add("application/x-pkcs7-mime");
        mimes.add("application/x-pkcs7-signature");
        registerAll(mimes, R.drawable.g4, SECURITY_CATEGORY_ID);

        // Text source
        mimes.clear();
        mimes.add("application/rdf+xml");
        mimes.add("application/rss+xml");
        mimes.add("application/x-object");
        mimes.add("application/xhtml+xml");
        mimes.add("text/css");
        // text/html and the other text types in this group land in SOURCE; without these entries
        // the text fallback would file them under DOC.
        mimes.add("text/html");
        mimes.add("text/xml");
        mimes.add("text/x-c++hdr");
        mimes.add("text/x-c++src");
        mimes.add("text/x-chdr");
        mimes.add("text/x-csrc");
        mimes.add("text/x-dsrc");
        mimes.add("text/x-csh");
        mimes.add("text/x-haskell");
        mimes.add("text/x-java");
        mimes.add("text/x-literate-haskell");
        mimes.add("text/x-pascal");
        mimes.add("text/x-tcl");
        mimes.add("text/x-tex");
        mimes.add("application/x-latex");
        mimes.add("application/x-texinfo");
        mimes.add("application/atom+xml");
        mimes.add("application/ecmascript");
        mimes.add("application/json");
        mimes.add("application/javascript");
        mimes.add("application/xml");
        mimes.add("text/javascript");
        mimes.add("application/x-javascript");
        registerAll(mimes, R.drawable.gd, SOURCE_CATEGORY_ID);

        // Archive
        mimes.clear();
        mimes.add("application/mac-binhex40");
        mimes.add("application/rar");
        mimes.add("application/zip");
        mimes.add("application/x-apple-diskimage");
        mimes.add("application/x-debian-package");
        mimes.add("application/x-gtar");
        mimes.add("application/x-iso9660-image");
        mimes.add("application/x-lha");
        mimes.add("application/x-lzh");
        mimes.add("application/x-lzx");
        mimes.add("application/x-stuffit");
        mimes.add("application/x-tar");
        mimes.add("application/x-webarchive");
        mimes.add("application/x-webarchive-xml");
        mimes.add("application/gzip");
        mimes.add("application/x-7z-compressed");
        mimes.add("application/x-deb");
        mimes.add("application/x-rar-compressed");
        registerAll(mimes, R.drawable.g2, COMPRESS_CATEGORY_ID);

        // Vcard
        mimes.clear();
        mimes.add("text/x-vcard");
        mimes.add("text/vcard");
        registerAll(mimes, R.drawable.g5, VCARD_CATEGORY_ID);

        // Vcalendar
        mimes.clear();
        mimes.add("text/calendar");
        mimes.add("text/x-vcalendar");
        registerAll(mimes, R.drawable.g7, VCALENDAR_CATEGORY_ID);

        // Fonts
        mimes.clear();
        mimes.add("application/x-font");
        mimes.add("application/font-woff");
        mimes.add("application/x-font-woff");
        mimes.add("application/x-font-ttf");
        registerAll(mimes, R.drawable.g9, FONTS_CATEGORY_ID);

        // Image
        mimes.clear();
        // These drawing formats are registered under IMAGE even though their top-level type is
        // application.
        mimes.add("application/vnd.oasis.opendocument.graphics");
        mimes.add("application/vnd.oasis.opendocument.graphics-template");
        mimes.add("application/vnd.oasis.opendocument.image");
        mimes.add("application/vnd.stardivision.draw");
        mimes.add("application/vnd.sun.xml.draw");
        mimes.add("application/vnd.sun.xml.draw.template");
        registerAll(mimes, R.drawable.g_, IMAGE_CATEGORY_ID);

        // PDF
        registerIcon("application/pdf", R.drawable.ga);
        registerCategory("application/pdf", PDF_CATEGORY_ID);

        // Document
        mimes.clear();
        mimes.add("application/vnd.oasis.opendocument.text");
        mimes.add("application/vnd.oasis.opendocument.text-master");
        mimes.add("application/vnd.oasis.opendocument.text-template");
        mimes.add("application/vnd.oasis.opendocument.text-web");
        mimes.add("application/vnd.stardivision.writer");
        mimes.add("application/vnd.stardivision.writer-global");
        mimes.add("application/vnd.sun.xml.writer");
        mimes.add("application/vnd.sun.xml.writer.global");
        mimes.add("application/vnd.sun.xml.writer.template");
        mimes.add("application/x-abiword");
        mimes.add("application/x-kword");
        registerAll(mimes, R.drawable.gf, DOC_CATEGORY_ID);

        // Movie
        mimes.clear();
        // Both types are filed under MOVIE by explicit entry, since the video fallback covers only
        // types that begin with video.
        mimes.add("application/x-quicktimeplayer");
        mimes.add("application/x-shockwave-flash");
        registerAll(mimes, R.drawable.gg, MOVIE_CATEGORY_ID);

        // Word
        mimes.clear();
        mimes.add("application/msword");
        mimes.add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        mimes.add("application/vnd.openxmlformats-officedocument.wordprocessingml.template");
        registerAll(mimes, R.drawable.gh, WORD_CATEGORY_ID);

        // Excel
        mimes.clear();
        mimes.add("application/vnd.ms-excel");
        mimes.add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        mimes.add("application/vnd.openxmlformats-officedocument.spreadsheetml.template");
        registerAll(mimes, R.drawable.g8, EXCEL_CATEGORY_ID);

        // PPT
        mimes.clear();
        mimes.add("application/vnd.ms-powerpoint");
        mimes.add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
        mimes.add("application/vnd.openxmlformats-officedocument.presentationml.template");
        mimes.add("application/vnd.openxmlformats-officedocument.presentationml.slideshow");
        registerAll(mimes, R.drawable.gb, PPT_CATEGORY_ID);
    }

    private static void registerIcon(String mime, int iconId) {
        // Map.put returns the previous value, so a non-null result means the type was already
        // present. A throw inside the static block surfaces as ExceptionInInitializerError.
        if (mimeIcons.put(mime, iconId) != null) {
            throw new RuntimeException(mime + " already registered!");
        }
    }

    private static void registerCategory(String mime, int typeId) {
        if (mimeCategories.put(mime, typeId) != null) {
            throw new RuntimeException(mime + " already registered!");
        }
    }

    private static void registerAll(List<String> mimes, int iconId, int typeId) {
        for (String mime : mimes) {
            registerIcon(mime, iconId);
            registerCategory(mime, typeId);
        }
    }

    // Guards against mimeCategories being null after abnormal initialization
    public static int getCategoryIdByMime(String mimeType) {
        if (mimeCategories == null) {
            return UNKNOWN_CATEGORY_ID;
        }

        if (mimeType == null) {
            return UNKNOWN_CATEGORY_ID;
        }

        // Example: application/zip is found in the map and returns COMPRESS_CATEGORY_ID, while
        // audio/mpeg is not, so it splits to "audio" and returns MUSIC_CATEGORY_ID.
        Integer category = mimeCategories.get(mimeType);
        if (category == null) {
            // A type with no slash is compared as a whole, so a bare "video" still maps to
            // MOVIE_CATEGORY_ID.
            String[] groups = mimeType.split("/");

            if ("audio".equals(groups[ 0 ])) {
                return MUSIC_CATEGORY_ID;
            } else if ("image".equals(groups[ 0 ])) {
                return IMAGE_CATEGORY_ID;
            } else if ("text".equals(groups[ 0 ])) {
                // Unregistered text types count as documents, while registered ones such as
                // text/css stay in SOURCE.
                return DOC_CATEGORY_ID;
            } else if ("video".equals(groups[ 0 ])) {
                return MOVIE_CATEGORY_ID;
            } else {
                return UNKNOWN_CATEGORY_ID;
            }
        } else {
            return category;
        }
    }

    public static Drawable getIconByMime(Context context, String mimeType) {
        // Registered types go through getIconSafe; the fallbacks below load their drawables
        // directly.
        Integer iconId = mimeIcons.get(mimeType);
        if (iconId != null) {
            return getIconSafe(context, iconId);
        }

        // This is reached only after the map lookup misses; a null type gets the generic g6 icon
        // instead of reaching split.
        if (mimeType == null) {
            return AppCompatResources.getDrawable(context, R.drawable.g6);
        }

        // Uses the same top-level fallback as getCategoryIdByMime, with the icon each of those
        // categories was registered with. For example, audio/mpeg gets g3, the music icon.
        String[] groups = mimeType.split("/");
        if ("audio".equals(groups[ 0 ])) {
            return AppCompatResources.getDrawable(context, R.drawable.g3);

        } else if ("image".equals(groups[ 0 ])) {
            return AppCompatResources.getDrawable(context, R.drawable.g_);

        } else if ("text".equals(groups[ 0 ])) {
            return AppCompatResources.getDrawable(context, R.drawable.gf);

        } else if ("video".equals(groups[ 0 ])) {
            return AppCompatResources.getDrawable(context, R.drawable.gg);

        } else {
            // g6 is the icon for null types and for unmatched types.
            return AppCompatResources.getDrawable(context, R.drawable.g6);
        }
    }

    // Mainly used to prevent abnormal resources from failing to be found and cause crashes
    private static Drawable getIconSafe(Context context, @DrawableRes int iconId) {
        try {
            return AppCompatResources.getDrawable(context, iconId);
        } catch (Resources.NotFoundException e) {
            return AppCompatResources.getDrawable(context, R.drawable.g6);
        }
    }

    /**
     * 根据类目ID 获取类目名称
     */
    public static String getCategoryName(Context context, int categoryId) {
        // Only some categories have a name of their own. IMAGE, PDF, DOC, MOVIE, WORD, EXCEL, PPT,
        // FONTS and UNKNOWN all fall to the default string a64, which the description and tip
        // methods also use as their default.
        switch (categoryId) {
            case MUSIC_CATEGORY_ID:
                return context.getString(R.string.a6p);
            case SOURCE_CATEGORY_ID:
                return context.getString(R.string.l9);
            case COMPRESS_CATEGORY_ID:
                return context.getString(R.string.ar);
            case SECURITY_CATEGORY_ID:
                return context.getString(R.string.av);
            case VCARD_CATEGORY_ID:
                return context.getString(R.string.ac);

            case VCALENDAR_CATEGORY_ID:
                return context.getString(R.string.a18);
            case APK_CATEGORY_ID:
                return context.getString(R.string.a1y);
            case OTHER_CATEGORY_ID:
                return context.getString(R.string.ys);
            default:
                return context.getString(R.string.a64);
        }
    }

    public static String getCategoryDescription(Context context, int categoryId) {
        // Covers five categories (SOURCE, SECURITY, MUSIC, OTHER and APK); any other id gets a64.
        switch (categoryId) {
            case SOURCE_CATEGORY_ID:
                return context.getString(R.string.a0b);
            case SECURITY_CATEGORY_ID:
                return context.getString(R.string.a0c);
            case MUSIC_CATEGORY_ID:
                return context.getString(R.string.a0_);
            case OTHER_CATEGORY_ID:
                return context.getString(R.string.a0a);
            case APK_CATEGORY_ID:
                return context.getString(R.string.a0d);
            default:
                return context.getString(R.string.a64);
        }
    }

    public static String getCategoryTip(Context context, int categoryId) {
        // Covers the same five categories as getCategoryDescription, plus COMPRESS.
        switch (categoryId) {
            case COMPRESS_CATEGORY_ID:
                return context.getString(R.string.a0k);
            case SOURCE_CATEGORY_ID:
                return context.getString(R.string.a0m);
            case SECURITY_CATEGORY_ID:
                return context.getString(R.string.a0l);
            case OTHER_CATEGORY_ID:
                return context.getString(R.string.yr);
            case APK_CATEGORY_ID:
                return context.getString(R.string.a0j);
            case MUSIC_CATEGORY_ID:
                return context.getString(R.string.a0i);
            default:
                return context.getString(R.string.a64);
        }
    }

    /**
     * Each product is computed in int and then widened to long. The largest, 1024*1024*1024 =
     * 1073741824, is below Integer.MAX_VALUE, so none overflow. SECURITY gives 512*1024*1000 =
     * 524288000, and categories not listed return 0.
     */
    public static long getSizeThreshold(int categoryId) {
        switch (categoryId) {
            case SOURCE_CATEGORY_ID:
                return 1024 * 1024 * 1024;
            case SECURITY_CATEGORY_ID:
                return 512 * 1024 * 1000;
            case OTHER_CATEGORY_ID:
                return 1024 * 1024 * 10;
            case APK_CATEGORY_ID:
                return 50 * 1024 * 1024;
            case MUSIC_CATEGORY_ID:
                return 100 * 1024 * 1024;
            default:
                return 0L;
        }
    }

    /**
     * Results are in milliseconds, the unit FileScanner.scanBigFiles takes for minLastModifyTime,
     * where zero or below turns off the date filter. OTHER returns 0 and unlisted ids return -1.
     */
    public static long getAgeThreshold(int categoryId) {
        switch (categoryId) {
            case COMPRESS_CATEGORY_ID:
                // The L suffix on the first factor makes the whole product long: 364 days is
                // 31449600000 ms, which is beyond int range.
                return 364L * 24 * 60 * 60 * 1000;
            case SOURCE_CATEGORY_ID:
                return 168L * 24 * 60 * 60 * 1000;
            case SECURITY_CATEGORY_ID:
                return 84L * 24 * 60 * 60 * 1000;
            case OTHER_CATEGORY_ID:
                return 0L;
            case APK_CATEGORY_ID:
                // The int product 7*24*60*60 = 604800 is computed first and then multiplied by
                // 1000L, giving 604800000 ms.
                return 7 * 24 * 60 * 60 * 1000L;
            case MUSIC_CATEGORY_ID:
                // 3*24*60*60*1000 = 259200000 is computed in int, which fits, before *7L widens it
                // to long: 1814400000 ms, or 21 days.
                return 3 * 24 * 60 * 60 * 1000 * 7L;
            default:
                return -1L;
        }
    }
}
