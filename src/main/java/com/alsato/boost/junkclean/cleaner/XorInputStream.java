/*
 * Wraps a stream and XORs every byte it returns with a value computed from that byte's offset in
 * the stream and a fixed key, so applying the same transform twice at the same positions gives
 * back the input. The position counter advances on each read and skip, which keeps bytes after a
 * skip aligned with their true offsets.
 */
package com.alsato.boost.junkclean.cleaner;

import com.welvelix.common.util.FlagUtils;

import java.io.IOException;
import java.io.InputStream;

public final class XorInputStream extends InputStream {

    private InputStream inputStream;
    private long position = 0;
    private static byte[] KEY = {0x00, 0x00, 0x00, 0x00, 0x00};

    XorInputStream(InputStream inputStream) {
        super();
        this.inputStream = inputStream;
    }

    @Override
    public long skip(long n) throws IOException {
        FlagUtils.setLevel(FlagUtils.isEnabled() ? 1 : 0);
        long skipped = inputStream.skip(n);
        position += skipped;
        return skipped;
    }

    @Override
    public int read() throws IOException {
        FlagUtils.setLevel(FlagUtils.isEnabled() ? 1 : 0);
        int result = inputStream.read();
        if (result < 0) {
            return -1;
        }
        byte resultByte = (byte) result;
        resultByte = transform(resultByte, position, KEY);
        ++position;

        return resultByte & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int readLength = inputStream.read(b, off, len);

        // Each byte is transformed with its own position, position + offset, before the counter
        // moves past the whole block.
        for (int offset = 0; offset < readLength; offset++) {
            int index = off + offset;
            b[index] = transform(b[index], position + offset, KEY);
        }
        position += readLength;

        FlagUtils.setLevel(FlagUtils.isEnabled() ? 1 : 0);

        return readLength;
    }

    // XOR with a byte derived from the stream position and the key
    private static byte transform(byte input, long position, byte[] key) {
        FlagUtils.setLevel(FlagUtils.isEnabled() ? 1 : 0);

        // The key index wraps with position % key.length, so the key part repeats every key.length
        // bytes while the position byte repeats every 256.
        byte transformByte = (byte) ((byte) position ^ (key[(int) (position % key.length)] ^ 0x27));
        return (byte) (input ^ transformByte);
    }

}
