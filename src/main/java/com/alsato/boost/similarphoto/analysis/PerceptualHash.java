/*
 * Computes a 64-bit perceptual hash of a bitmap and compares two hashes. computeHash shrinks the
 * image to 16×16, converts it to gray and applies a 2D DCT. It then sets one bit for each
 * low-frequency coefficient above their mean. hammingDistance counts the bits that differ, so
 * similar images give small distances, from 0 to 64 for two such hashes.
 */
package com.alsato.boost.similarphoto.analysis;

import android.graphics.Bitmap;

import java.util.Arrays;

public final class PerceptualHash {

    /**
     * DCT-II normalisation factors: index 0, the zero-frequency term, gets 1/√2 and every other
     * index gets 1; computeHash reads this array by row and by column.
     */
    private static double[] dctScales = new double[16];

    static {
        Arrays.fill(dctScales, 1);
        dctScales[0] = 1 / Math.sqrt(2);
    }

    /**
     * 16*16 DCT计算，得到8字节哈希
     */
    static byte[] computeHash(Bitmap original) {
        Bitmap image = Bitmap.createScaledBitmap(original, 16, 16, false);
        final int w = image.getWidth();
        final int h = image.getHeight();

        int[] pixels = new int[w * h];
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                // 提取像素颜色
                int color = image.getPixel(j, i);
                int red = color >> 16 & 0xff;
                int green = color >> 8 & 0xff;
                int blue = color & 0xff;
                int gray = (int) ((red * 0.3) + (green * 0.59) + (blue * 0.11));
                // 最后，生成新的像素
                pixels[i * w + j] = gray | (0xff000000 | gray << 16 | gray << 8);
            }
        }

        // 基于灰度像素进行二维16*16 DCT变换
        int[] tempPixels = new int[256];
        for (int row = 0; row < 16; row++) { // U
            for (int col = 0; col < 16; col++) { // V
                double temp = 0.0D;
                for (int x = 0; x < 16; x++) {
                    for (int y = 0; y < 16; y++) {
                        temp += Math.cos(((2 * x + 1) / (double) 32) * row * Math.PI) * Math.cos(((2 * y + 1) / (double) 32) * col * Math.PI) * pixels[x * 16 + y];
                    }
                }
                // Each coefficient is a double sum over all 256 pixels, scaled by the two factors
                // and divided by 4; pixels[x * 16 + y] treats x as the row.
                tempPixels[row * 16 + col] = (int) (temp * (dctScales[row] * dctScales[col] / 4.0D));
            }
        }

        // 计算前64个系数的平均值,丢掉DC直流，因为它代表了图像变幻的最平缓特征
        int total = 0;
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                total += tempPixels[i * 16 + j];
            }
        }
        total -= tempPixels[0];
        final int average = total / 63;

        // 量化像素大小到0/1，大于均量取1写入，否则0写入，得到一个64位的二进制指纹
        byte[] fingerprints = new byte[8];
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                int idx = i * 8 + j;
                if (tempPixels[i * 16 + j] > average) {
                    // Bits are written most significant first, e.g. index 9 lands in byte 1 under
                    // mask 0x40.
                    fingerprints[idx / 8] |= (byte) (1 << (7 - idx % 8));
                }
            }
        }

        // createScaledBitmap can return the same instance when the source is already 16×16, so
        // only a separate copy is recycled.
        if (image != original) {
            image.recycle();
        }

        return fingerprints;
    }

    /**
     * 计算两张图片之间的汉明距离
     * 即两个byte数组之间对应bit不同的数目
     *
     * @return 参数为空或长度不同时返回-1
     */
    public static int hammingDistance(byte[] fp1, byte[] fp2) {
        if (fp1 == null || fp2 == null || fp1.length != fp2.length) {
            return -1;
        }
        int distance = 0;

        for (int i = 0; i < fp1.length; i++) {
            // Masking with 0xFF stops sign extension of negative bytes; each pass clears the
            // lowest set bit, so 0x0C takes two passes.
            int b = ((fp1[i] ^ fp2[i]) & 0xFF);
            while (b != 0) {
                distance++;
                b &= b - 1;
            }
        }
        return distance;
    }
}
