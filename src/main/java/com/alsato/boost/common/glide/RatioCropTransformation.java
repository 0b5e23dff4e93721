/*
 * Cuts a centered rectangle, ratio times each side of the source, into a pooled bitmap of that
 * size, ignoring outWidth and outHeight. A ratio outside the open range 0 to 1 keeps the full
 * bitmap. Cache identity depends on the ratio.
 */
package com.alsato.boost.common.glide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Crop a bitmap out of the center at a specified ratio.
 */
public final class RatioCropTransformation extends BitmapTransformation {

    private float ratio = 0.65f;

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // With ratio 0.65 and a 200x100 source, width is 130 and height 65; the cast truncates.
        int width = 0 < this.ratio && 1 > this.ratio ? (int)(toTransform.getWidth() * this.ratio) : toTransform.getWidth();
        int height = 0 < this.ratio && 1 > this.ratio ? (int)(toTransform.getHeight() * this.ratio) : toTransform.getHeight();

        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        if (toTransform.getConfig() != null) {
            // getConfig can be null for some bitmaps, so ARGB_8888 is the fallback.
            config = toTransform.getConfig();
        }

        Bitmap bitmap = pool.get(width, height, config);
        bitmap.setHasAlpha(true);

        // Centers the crop: (200 - 130) / 2 = 35 and (100 - 65) / 2 = 17, with integer division
        // dropping the half.
        int x = (toTransform.getWidth() - width) / 2;
        int y = (toTransform.getHeight() - height) / 2;
        Rect srcRect = new Rect(x, y, x + width, y + height);
        RectF dstRect = new RectF(0, 0, width, height);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(toTransform, srcRect, dstRect, null);

        return bitmap;
    }

    @Override
    public String toString() {
        return "RatioCropTransformation(ratio=" + this.ratio + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RatioCropTransformation)) return false;
        final RatioCropTransformation other = (RatioCropTransformation) o;
        if (other.ratio != this.ratio) return false;
        return true;
    }

    @Override
    public int hashCode() {
        final String id = "com.alsato.boost.glide.transformations.RatioCropTransformation.1";
        // 100 times the ratio is truncated, so ratios closer than 0.01 can share a hash; equals
        // still tells them apart.
        return id.hashCode() + (int) (100 * ratio);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(("com.alsato.boost.glide.transformations.RatioCropTransformation.1" + ratio).getBytes(CHARSET));
    }
}
