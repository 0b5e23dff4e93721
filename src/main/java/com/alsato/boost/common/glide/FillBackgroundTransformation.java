/*
 * Draws each bitmap over a solid rectangle of backgroundColor, so transparent pixels show that
 * color. The output keeps the source size and ignores outWidth and outHeight. equals, hashCode and
 * the disk cache key all include the color, so the cache keys follow it.
 */
package com.alsato.boost.common.glide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Glide transformation. Fill the background of bitmap with the specified color while keeping the bitmap itself.
 */
public final class FillBackgroundTransformation extends BitmapTransformation {

    private int backgroundColor = Color.WHITE;

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A pooled bitmap may hold old pixels; the full-size fill below overwrites all of them
        // before the source is drawn.
        Bitmap bitmap = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setColor(backgroundColor);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);

        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);

        return bitmap;
    }

    @Override
    public String toString() {
        return "FillBackgroundTransformation(backgroundColor=" + this.backgroundColor + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FillBackgroundTransformation)) return false;
        final FillBackgroundTransformation other = (FillBackgroundTransformation) o;
        // Only the color is compared, matching the field used in hashCode and the disk key.
        if (other.backgroundColor != this.backgroundColor) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Key text plus the color as a decimal int; Color.WHITE is 0xFFFFFFFF, so the suffix is
        // -1.
        final String id = "com.alsato.boost.glide.transformations.FillBackgroundTransformation.1" + backgroundColor;
        return id.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(("com.alsato.boost.glide.transformations.FillBackgroundTransformation.1" + backgroundColor).getBytes(CHARSET));
    }
}
