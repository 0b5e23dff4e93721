package com.alsato.boost.securebrowser.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;

import androidx.i.a.a_2;
import androidx.i.a.b_2;

import com.alsato.boost.securebrowser.database.WebUrlDao;
import com.alsato.boost.securebrowser.model.WebUrl;
import com.welvelix.common.ThinkLog;

import java.util.Collections;
import java.util.List;

/**
 * Computes a display color for each bookmark off the main thread, keyed by bookmark id. Cached
 * colors are reused, and newly extracted ones are written back to colorStore.
 */
public final class LoadBookmarkFavIconColorsTask extends AsyncTask<Void, Void, androidx.b.d_2<Integer>> {
    private static final ThinkLog logger = ThinkLog.forTag("LoadBookmarkFavIconColorsAsyncTask");
    public ColorCallback callback;
    private int defaultColor;
    @SuppressLint("StaticFieldLeak")
    private Context context;
    private List<WebUrl> bookmarks;
    private BookmarkManager colorStore;

    @Override
    protected final androidx.b.d_2<Integer> doInBackground(Void... voids) {
        // A null or empty bookmark list yields a null result, not an empty map.
        if (bookmarks != null && bookmarks.size() > 0) {
            WebUrlDao webUrlDao = new WebUrlDao(context);
            androidx.b.d_2<Integer> result = new androidx.b.d_2<>();
            for (WebUrl webUrl : bookmarks) {
                long id = webUrl.id;

                String colorKey = BookmarkManager.getFavColorKey(id);
                // A stored value of 0 means no color is cached for this id, so 0 can never be kept
                // as a real color.
                int color = colorStore.prefs.getInt(colorStore.context, colorKey, 0);
                if (color == 0) {
                    Bitmap bitmap = null;
                    try {
                        // Any exception while reading or decoding the icon or building the palette
                        // is caught below. Color then stays 0 and the default applies.
                        byte[] ba = webUrlDao.getFavIcon(id);
                        if (ba != null) {
                            bitmap = BitmapFactory.decodeByteArray(ba, 0, ba.length);
                        }

                        if (bitmap != null && !bitmap.isRecycled()) {
                            if (bitmap != null && !bitmap.isRecycled()) {
                                b_2.a_2 paletteBuilder = new b_2.a_2(bitmap);
                                paletteBuilder.d = 1;
                                List<b_2.c_2> swatchList;
                                if (paletteBuilder.b == null) {
                                    if (paletteBuilder.a == null) {
                                        throw new AssertionError();
                                    }

                                    swatchList = paletteBuilder.a;
                                } else {
                                    // Scale the bitmap down to the builder's resize limits before quantizing
                                    Bitmap scaledBitmap = paletteBuilder.b;
                                    if (paletteBuilder.e > 0) {
                                        int area = scaledBitmap.getWidth() * scaledBitmap.getHeight();
                                        double scale;
                                        // Shrink only when the area is over the limit. The square
                                        // root keeps the aspect ratio: a limit of 10000 on a
                                        // 200x200 icon (area 40000) gives scale 0.5, so 100x100.
                                        if (area > paletteBuilder.e) {
                                            scale = Math.sqrt((double) paletteBuilder.e / (double) area);
                                        } else {
                                            scale = -1.0D;
                                        }

                                        if (scale > 0.0D) {
                                            scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, (int) Math.ceil((double) scaledBitmap.getWidth() * scale), (int) Math.ceil((double) scaledBitmap.getHeight() * scale), false);
                                        }
                                    } else if (paletteBuilder.f > 0) {
                                        int maxDimension = Math.max(scaledBitmap.getWidth(), scaledBitmap.getHeight());
                                        // Otherwise cap the longer side at f. With f of 100, a
                                        // 300x150 icon gets scale 1/3 and becomes 100x50.
                                        if (maxDimension > paletteBuilder.f) {
                                            double scale = (double) paletteBuilder.f / (double) maxDimension;
                                            scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, (int) Math.ceil((double) scaledBitmap.getWidth() * scale), (int) Math.ceil((double) scaledBitmap.getHeight() * scale), false);
                                        }
                                    }

                                    // Map the region onto the scaled bitmap
                                    Rect region = paletteBuilder.h;
                                    // The builder's region is changed in place, and only when a
                                    // scaled copy was made. Left and top round down, and right and
                                    // bottom round up but are clamped to the scaled size, so the
                                    // region stays inside the bitmap.
                                    if (scaledBitmap != paletteBuilder.b && region != null) {
                                        double scaledWidth = (double) scaledBitmap.getWidth();
                                        Bitmap sourceBitmap = paletteBuilder.b;
                                        double sourceWidth = (double) sourceBitmap.getWidth();
                                        double scaleRatio = (scaledWidth / sourceWidth);
                                        region.left = (int) Math.floor((double) region.left * scaleRatio);
                                        region.top = (int) Math.floor((double) region.top * scaleRatio);
                                        region.right = Math.min((int) Math.ceil((double) region.right * scaleRatio), scaledBitmap.getWidth());
                                        region.bottom = Math.min((int) Math.ceil((double) region.bottom * scaleRatio), scaledBitmap.getHeight());
                                    }

                                    b_2.b_3[] filters;
                                    if (paletteBuilder.g.isEmpty()) {
                                        filters = null;
                                    } else {
                                        filters = paletteBuilder.g.toArray(new b_2.b_3[paletteBuilder.g.size()]);
                                    }

                                    a_2 quantizer = new a_2(paletteBuilder.a(scaledBitmap), paletteBuilder.d, filters);
                                    // Only the scaled copy is recycled here. The decoded source
                                    // bitmap is recycled after the color is read.
                                    if (scaledBitmap != paletteBuilder.b) {
                                        scaledBitmap.recycle();
                                    }

                                    swatchList = quantizer.c;
                                }

                                b_2 palette = new b_2(swatchList, paletteBuilder.c);
                                palette.a();
                                List<b_2.c_2> swatches = Collections.unmodifiableList(palette.a);
                                if (!swatches.isEmpty()) {
                                    // The first swatch's color is taken as the bookmark color.
                                    color = (swatches.get(0)).a;
                                    logger.detail("main swatches color " + color);
                                } else {
                                    logger.detail("no main swatches colors found");
                                }
                            }

                            // Only a nonzero color is stored, which keeps the 0-means-uncached
                            // rule.
                            if (color != 0) {
                                colorStore.isFavColor(id, color);
                            }

                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }

                        }
                    } catch (Exception e) {
                        logger.error("Palette get bookmark color error", e);
                    }

                    // The default is returned but not stored, so the icon is tried again on the
                    // next run.
                    if (color == 0) {
                        color = defaultColor;
                    }
                }

                // Every bookmark gets an entry, whether its color came from the cache, from
                // extraction or from the default.
                result.b(webUrl.id, color);
            }

            return result;
        } else {
            return null;
        }
    }

    @Override
    protected final void onPostExecute(final androidx.b.d_2<Integer> result) {
    }

    public interface ColorCallback {
    }
}
