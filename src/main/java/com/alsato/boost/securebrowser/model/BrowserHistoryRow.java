/*
 * Reusable holder that BrowserHistoryCursor.fillRow fills from a history row; it also acts as an
 * image-loading model whose path and disk cache key are both the host text.
 */
package com.alsato.boost.securebrowser.model;

import android.database.CharArrayBuffer;

import com.alsato.boost.common.glide.SecureStreamModelLoader;

import java.security.MessageDigest;

public final class BrowserHistoryRow implements SecureStreamModelLoader.SecureStreamModel {
    public long id;
    public CharArrayBuffer urlBuffer;
    public CharArrayBuffer hostBuffer;
    public CharArrayBuffer titleBuffer;
    {
        urlBuffer = new CharArrayBuffer(256);
        hostBuffer = new CharArrayBuffer(20);
        titleBuffer = new CharArrayBuffer(256);
    }

    @Override
    public final String getPath() {
        // Only sizeCopied chars are current: after "example" then "ab", data may still hold
        // trailing old chars, but this returns "ab".
        return String.valueOf(hostBuffer.data, 0, hostBuffer.sizeCopied);
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        // Rows with the same host share one cache key.
        messageDigest.update(getPath().getBytes(CHARSET));
    }
}
