/*
 * Converts a Drawable resource to bytes by checking its runtime type and handing it to one of two
 * injected transcoders. A BitmapDrawable has its bitmap rewrapped as a pooled BitmapResource for
 * the bitmap transcoder. A GifDrawable resource goes unchanged to the gif transcoder. Any other
 * drawable type yields null.
 */
package com.bumptech.glide.load.resource.transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {
    private final BitmapPool bitmapPool;
    private final ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder;
    private final ResourceTranscoder<GifDrawable, byte[]> gifTranscoder;

    public DrawableBytesTranscoder(BitmapPool bitmapPool, ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder, ResourceTranscoder<GifDrawable, byte[]> gifTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapTranscoder;
        this.gifTranscoder = gifTranscoder;
    }

    @Override
    public final Resource<byte[]> transcode(Resource<Drawable> toTranscode, Options options) {
        Drawable drawable = toTranscode.b();
        if (drawable instanceof BitmapDrawable) {
            // The bitmap is rewrapped with bitmapPool so the bitmap transcoder receives the
            // Resource<Bitmap> it requires.
            return this.bitmapTranscoder.transcode(BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(), this.bitmapPool), options);
        }
        if (drawable instanceof GifDrawable) {
            // Java generics do not allow a direct cast from Resource<Drawable> to
            // Resource<GifDrawable>, so the cast goes through the raw Resource type. The
            // instanceof check above is what makes the cast hold.
            return this.gifTranscoder.transcode((Resource<GifDrawable>) (Resource) toTranscode, options);
        }
        // Drawables that are neither kind give callers null, not an exception.
        return null;
    }
}
