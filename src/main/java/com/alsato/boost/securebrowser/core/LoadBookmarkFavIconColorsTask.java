/*
 * Works out one display colour per bookmark on a background thread and collects the colours in a
 * LongSparseArray keyed by bookmark id. For each bookmark it first reads a stored colour through
 * colorStore. When none is stored, it decodes the favicon bytes from WebUrlDao, takes a one-colour
 * Palette swatch, and hands the colour it finds back to colorStore. doInBackground reads the
 * context, bookmarks, colorStore and defaultColor fields, so they need values before the task
 * runs.
 */
package com.alsato.boost.securebrowser.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;

import androidx.palette.graphics.Palette;

import com.alsato.boost.securebrowser.database.WebUrlDao;
import com.alsato.boost.securebrowser.model.WebUrl;
import com.welvelix.common.ThinkLog;

import java.util.Collections;
import java.util.List;

public final class LoadBookmarkFavIconColorsTask extends AsyncTask<Void, Void, androidx.collection.LongSparseArray<Integer>> {
    private static final ThinkLog logger = ThinkLog.forTag("LoadBookmarkFavIconColorsAsyncTask");
    public ColorCallback callback;
    private int defaultColor;
    @SuppressLint("StaticFieldLeak")
    private Context context;
    private List<WebUrl> bookmarks;
    private BookmarkManager colorStore;

    @Override
    protected final androidx.collection.LongSparseArray<Integer> doInBackground(Void... voids) {
        // A null or empty list yields null, not an empty array.
        if (bookmarks != null && bookmarks.size() > 0) {
            WebUrlDao webUrlDao = new WebUrlDao(context);
            androidx.collection.LongSparseArray<Integer> result = new androidx.collection.LongSparseArray<>();
            for (WebUrl webUrl : bookmarks) {
                long id = webUrl.id;

                String colorKey = BookmarkManager.getFavColorKey(id);
                // A stored value of 0 counts as no cached colour, because 0 is also the default
                // returned for a missing key.
                int color = colorStore.favColorCache.getInt(colorStore.context, colorKey, 0);
                if (color == 0) {
                    Bitmap bitmap = null;
                    try {
                        byte[] ba = webUrlDao.getFavIcon(id);
                        if (ba != null) {
                            bitmap = BitmapFactory.decodeByteArray(ba, 0, ba.length);
                        }

                        // A missing favicon, or bytes that fail to decode, leave color at 0, so
                        // the bookmark falls back to defaultColor below.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            if (bitmap != null && !bitmap.isRecycled()) {
                                // One-colour palette of the icon.
                                List<Palette.Swatch> swatches = Palette.from(bitmap).maximumColorCount(1).generate().getSwatches();
                                if (!swatches.isEmpty()) {
                                    color = swatches.get(0).getRgb();
                                    logger.detail("main swatches color " + color);
                                } else {
                                    logger.detail("no main swatches colors found");
                                }
                            }

                            // Only a colour taken from the icon is handed to colorStore; the
                            // defaultColor fallback is applied later and never reaches this call.
                            if (color != 0) {
                                colorStore.isFavColor(id, color);
                            }

                            // The bitmap is only needed for the palette, so it is recycled here to
                            // free its pixel memory at once.
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }

                        }
                    } catch (Exception e) {
                        // A failure while reading, decoding or building the palette is logged and
                        // the loop moves on to the next bookmark; color keeps the value it had,
                        // and 0 still leads to the default.
                        logger.error("Palette get bookmark color error", e);
                    }

                    if (color == 0) {
                        color = defaultColor;
                    }
                }

                // Every bookmark gets an entry: the cached colour, the extracted colour or
                // defaultColor.
                result.put(webUrl.id, color);
            }

            return result;
        } else {
            return null;
        }
    }

    @Override
    protected final void onPostExecute(final androidx.collection.LongSparseArray<Integer> result) {
    }

    public interface ColorCallback {
    }
}
