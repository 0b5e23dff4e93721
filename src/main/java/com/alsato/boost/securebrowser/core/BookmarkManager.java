/*
 * Keeps bookmarks in the web_url table through WebUrlDao, plus a per-bookmark colour value in a
 * PreferenceStore. One instance per process is created lazily and keeps the application context.
 * addBookmark skips URLs already stored, deleteBookmark removes the row and writes 0 as its
 * colour, and findBookmark looks up a URL.
 */
package com.alsato.boost.securebrowser.core;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.alsato.boost.common.appnamedb.BaseDatabaseHelper;
import com.alsato.boost.securebrowser.database.WebUrlDao;
import com.alsato.boost.securebrowser.model.WebUrl;
import com.welvelix.common.PreferenceStore;
import com.welvelix.common.ThinkLog;

public class BookmarkManager {
    private static final ThinkLog logger = ThinkLog.forTag(ThinkLog.decode("2500000F3206040C2C000A2B15190B030A16"));

    public WebUrlDao database;
    PreferenceStore favColorCache;


    private PreferenceStore onlineBookmarkCache;

    /**
     * Double-checked lazy creation; later callers get the first instance whatever context they
     * pass.
     */
    public static BookmarkManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BookmarkManager.class) {
                if (instance == null) {
                    instance = new BookmarkManager(context);
                }
            }
        }
        return instance;
    }

    Context context;

    private BookmarkManager(Context context) {
        this.context = context.getApplicationContext();
        database = new WebUrlDao(context);
        favColorCache = new PreferenceStore("BookmarkFavColorCache");
        onlineBookmarkCache = new PreferenceStore("OnlineBookmarkCache");
    }


    /**
     * Key for a bookmark's colour entry; e.g. id 42 gives BookmarkFavColor_42.
     */
    static String getFavColorKey(long id) {
        return "BookmarkFavColor_" + id;
    }

    /**
     * Stores color under the id's key and returns the result of PreferenceStore.putInt.
     */
    public final boolean isFavColor(long id, int color) {
        String key = getFavColorKey(id);
        return favColorCache.putInt(context, key, color);
    }


    public final void deleteBookmark(long id) {
        database.database.getWritableDatabase().delete("web_url",
                "_id=?", new String[]{String.valueOf(id)});
        // Writes 0 as the colour for the removed id.
        isFavColor(id, 0);
    }

    public final void addBookmark(WebUrl webUrl, byte[] imageFile) {
        // If the URL is already present, nothing is inserted, so this method never adds a second
        // row for the same url.
        WebUrl byUrl = database.getByUrl(webUrl.url);
        if (byUrl != null) {
            return;
        }

        BaseDatabaseHelper database = this.database;
        ContentValues contentValues = new ContentValues();
        contentValues.put("url", webUrl.url);
        // An empty or null title is stored as it is; any other title is trimmed.
        contentValues.put("title", TextUtils.isEmpty(webUrl.title) ? webUrl.title : webUrl.title.trim());
        contentValues.put("fav_icon", imageFile);
        contentValues.put("fav_icon_url", webUrl.favIconUrl);
        contentValues.put("screenshot_name", webUrl.screenshotName);
        contentValues.put("create_time_utc", webUrl.createTimeUtc);
        contentValues.put("visit_count", webUrl.visitCount);
        contentValues.put("last_visit_time_utc", webUrl.lastVisitTimeUtc);
        database.database.getWritableDatabase().insert("web_url", null, contentValues);

    }


    public final WebUrl findBookmark(String url) {
        return database.getByUrl(url);
    }

    private static BookmarkManager instance;
}
