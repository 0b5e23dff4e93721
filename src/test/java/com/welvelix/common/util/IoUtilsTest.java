package com.welvelix.common.util;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Stream comparison behind FileUtils' content checks, across its read buffer's boundary.
 */
public class IoUtilsTest {

    @Test
    public void streamsAreEqualOnlyWithTheSameBytesAndLength() throws Exception {
        byte[] a = new byte[10000];
        Arrays.fill(a, (byte) 7);
        byte[] lastDiffers = a.clone();
        lastDiffers[9999] = 8;

        assertTrue(IoUtils.isContentEqual(new ByteArrayInputStream(a), new ByteArrayInputStream(a.clone())));
        assertFalse(IoUtils.isContentEqual(new ByteArrayInputStream(a), new ByteArrayInputStream(lastDiffers)));
        assertFalse(IoUtils.isContentEqual(new ByteArrayInputStream(a), new ByteArrayInputStream(Arrays.copyOf(a, 4096))));
        assertTrue(IoUtils.isContentEqual(new ByteArrayInputStream(new byte[0]), new ByteArrayInputStream(new byte[0])));
    }
}
