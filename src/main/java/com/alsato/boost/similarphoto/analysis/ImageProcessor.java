/*
 * Helpers for measuring bitmap sharpness. toGrayscalePixels writes one weighted gray value into
 * the red, green and blue bytes of each opaque ARGB pixel. laplacianFilter reads those packed
 * pixels as a w×h row-major matrix and returns edge strengths from 0 to 255. computeVariance gives
 * the population variance of such values, so a larger variance of the filtered output means more
 * edge detail.
 */
package com.alsato.boost.similarphoto.analysis;

import android.graphics.Bitmap;

/**
 * 灰度、拉普拉斯滤波与方差计算
 */
public final class ImageProcessor {

    /**
     * 将Bitmap转换为灰度矩阵
     */
    static int[] toGrayscalePixels(Bitmap bitmap) {
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                // 提取像素颜色
                int color = bitmap.getPixel(j, i);
                // Channels are taken from the packed ARGB int; the weights below sum to 1.0, so
                // gray stays within 0–255, e.g. pure red (255,0,0) gives (int) 76.5 = 76.
                int red = color >> 16 & 0xff;
                int green = color >> 8 & 0xff;
                int blue = color & 0xff;
                // 加权灰度
                int gray = (int) ((red * 0.3) + (green * 0.59) + (blue * 0.11));
                // 最后，生成新的像素
                pixels[i * w + j] = gray | (0xff000000 | gray << 16 | gray << 8);
            }
        }
        return pixels;
    }

    /**
     * 原矩阵乘以拉普拉斯因子得到新矩阵
     * @param pixels 原矩阵
     * @param w 原矩阵宽度
     * @param h 原矩阵高度
     */
    static int[] laplacianFilter(int[] pixels, int w, int h) {
        // 3 * 3 的矩阵因子
        int[] factor = {0, -1, 0, -1, 4, -1, 0, -1, 0};
        // 新建个新的矩阵作为新图像，新矩阵是原矩阵乘以因子后的矩阵
        int[] out = new int[w * h];

        // 原图周围留白一圈，矩阵因子需要遍历整图
        for (int y = 1; y < h - 1; y++) {
            // 获取当前行在整个矩阵内起始地址
            int idx = y * w;
            // 遍历整行资源
            for (int x = 1; x < w - 1; x++) {
                // 由于是灰度图，那么可以把取其中一种颜色，三个一样
                // 核心计算过程：
                // 左上角开始横向扫描，参看矩阵因子扫描顺序
                int sum = ((pixels[idx - w + x - 1] >> 16) & 0xff) * factor[0] +
                        (pixels[idx - w + x] & 0xff) * factor[1] +
                        (pixels[idx - w + x + 1] & 0xff) * factor[2] +
                        (pixels[idx + x - 1] & 0xff) * factor[3] +
                        (pixels[idx + x] & 0xff) * factor[4] +
                        (pixels[idx + x + 1] & 0xff) * factor[5] +
                        (pixels[idx + w + x - 1] & 0xff) * factor[6] +
                        (pixels[idx + w + x] & 0xff) * factor[7] +
                        (pixels[idx + w + x + 1] & 0xff) * factor[8];
                // 约束最大最小像素取值
                if (sum > 255)
                    sum = 255;
                else if (sum < 0)
                    sum = 0;

                // Before clamping, the sum ranges from -1020 (black centre, white neighbours) to
                // 1020; the first and last rows and columns are never written and stay 0, and the
                // stored values are plain intensities, not packed ARGB.
                out[idx + x] = sum;
            }
        }
        return out;
    }

    /**
     * 计算一系列灰度值的方差
     *
     * @param pixels 灰度图
     */
    static double computeVariance(int[] pixels) {
        final int n = pixels.length;

        double sum = 0.0D;
        for (int pixel : pixels) {
            sum += pixel;
        }

        final double mean = sum / n;
        double total = 0.0D;
        for (int pixel : pixels) {
            total += (pixel - mean) * (pixel - mean);
        }
        // Divides by n, giving the population variance; an empty array yields NaN. Example: {0,
        // 255} has mean 127.5 and variance 16256.25.
        return total / n;
    }

}
