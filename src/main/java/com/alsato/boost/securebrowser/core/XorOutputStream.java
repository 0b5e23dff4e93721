/*
 * Writes to the wrapped stream after XORing each byte with the same fixed key XorInputStream uses,
 * so passing data through both gives back the original bytes.
 */
package com.alsato.boost.securebrowser.core;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class XorOutputStream extends FilterOutputStream
{
    private byte xorKey = (byte)0x9a;

    public XorOutputStream(OutputStream out)
    {
        super(out);
    }

    /**
     * The underlying stream writes only the low 8 bits of the XORed int.
     */
    public final void write(int oneByte) throws IOException
    {
        out.write(oneByte ^ xorKey);
    }

    public final void write(byte[] buffer, int byteOffset, int byteCount) throws IOException
    {
        // A negative offset, count, end index or remaining length sets the sign bit of the OR, so
        // this single check rejects out-of-range arguments.
        if ((byteOffset | byteCount | (buffer.length - (byteCount + byteOffset)) | (byteCount + byteOffset)) < 0) {
            throw new IndexOutOfBoundsException();
        }

        // The caller's array is XORed in place, so it holds the encoded bytes after the call.
        for(int i = 0; i < byteCount; i++)
            buffer[byteOffset + i] ^= xorKey;

        out.write(buffer, byteOffset, byteCount);
    }
}
