/*
 * Reads a file and XORs each byte with a fixed key, undoing XorOutputStream, which uses the same
 * key.
 */
package com.alsato.boost.securebrowser.core;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class XorInputStream extends FileInputStream
{
    private byte xorKey = (byte)0x9a;

    public XorInputStream(String filePath) throws FileNotFoundException
    {
        super(filePath);
    }

    /**
     * End of file (-1) is passed through unchanged.
     */
    public final int read() throws IOException
    {
        int res = super.read();
        if(res == -1)
            return res;

        // 只保留低 8 位，避免返回负数
        return (res ^ xorKey) & 0xFF;
    }

    public final int read(byte[] buffer, int byteOffset, int byteCount) throws IOException
    {
        // At end of file byteCount is -1, so the loop body never runs and -1 is returned;
        // otherwise only the bytes actually read are decoded.
        byteCount = super.read(buffer, byteOffset, byteCount);
        for(int i = byteOffset; i < byteOffset + byteCount; i++)
            buffer[i] = (byte) (buffer[i] ^ xorKey);

        return byteCount;
    }
}
