/*
 * Row model for the web_url table plus its table and column name constants, which WebUrlTable uses
 * to build the schema and WebUrlDao uses in queries. It also acts as an image-loading model
 * identified by row id.
 */
package com.alsato.boost.securebrowser.model;

import com.alsato.boost.common.glide.IdModelLoader;

import java.security.MessageDigest;

public class WebUrl implements IdModelLoader.IdModel {

    public static final String TABLE_NAME = "web_url";

    public static final String COLUMN_ID = "_id";
    /**
     * No field mirrors this column; the blob is read and written separately by id.
     */
    public static final String COLUMN_FAV_ICON = "fav_icon";
    public static final String COLUMN_FAV_ICON_URL = "fav_icon_url";
    public static final String COLUMN_CREATE_TIME_UTC = "create_time_utc";
    public static final String COLUMN_LAST_VISIT_TIME_UTC = "last_visit_time_utc";
    public static final String COLUMN_VISIT_COUNT = "visit_count";


    public static final String COLUMN_URL = "url";

    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_SCREENSHOT_NAME = "screenshot_name";

    /**
     * Holds the _id value; left at 0 until loaded from a row.
     */
    public long id;

    public String url;

    public String title;

    public String screenshotName;

    public String favIconUrl;

    public int visitCount;

    public long lastVisitTimeUtc;

    public long createTimeUtc;

    @Override
    public final long getId() {
        return this.id;
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key is the decimal id, e.g. id 42 gives the bytes of "42", so objects with equal ids
        // share cached images whatever their url.
        messageDigest.update(String.valueOf(id).getBytes(CHARSET));
    }
}
