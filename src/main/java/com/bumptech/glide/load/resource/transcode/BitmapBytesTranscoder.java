/*
 * Compresses a Bitmap resource in memory and wraps the bytes in a new byte-array resource. The
 * public constructor fixes the format to JPEG, and every instance uses quality 100.
 */
package com.bumptech.glide.load.resource.transcode;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;

import java.io.ByteArrayOutputStream;

public final class BitmapBytesTranscoder implements ResourceTranscoder<Bitmap, byte[]> {
    private final Bitmap.CompressFormat format;
    private final int quality;

    public BitmapBytesTranscoder() {
        this(Bitmap.CompressFormat.JPEG);
    }

    private BitmapBytesTranscoder(Bitmap.CompressFormat compressFormat) {
        this.format = compressFormat;
        this.quality = 100;
    }

    @Override
    public final Resource<byte[]> transcode(Resource<Bitmap> resource, Options options) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Quality 100 is the top of the 0 to 100 range that Bitmap.compress accepts. The stream
        // grows as needed, so no size is set in advance.
        resource.b().compress(this.format, this.quality, os);
        resource.d();
        // toByteArray returns a copy of the stream's buffer, and the new BytesResource holds that
        // copy.
        return new BytesResource(os.toByteArray());
    }
}
