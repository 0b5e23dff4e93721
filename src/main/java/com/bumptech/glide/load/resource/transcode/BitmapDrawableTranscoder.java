/*
 * Wraps a decoded Bitmap resource as a BitmapDrawable resource bound to the given Resources,
 * delegating the creation to LazyBitmapDrawableResource.
 */
package com.bumptech.glide.load.resource.transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.util.Preconditions;

public final class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
    private final Resources resources;

    public BitmapDrawableTranscoder(Resources resources) {
        // A null Resources fails here, when the transcoder is built, instead of later during a
        // transcode.
        this.resources = Preconditions.checkNotNull(resources, "Argument must not be null");
    }

    @Override
    public final Resource<BitmapDrawable> transcode(Resource<Bitmap> toTranscode, Options options) {
        // options is ignored, and every call uses the same Resources.
        return LazyBitmapDrawableResource.obtain(this.resources, toTranscode);
    }
}
