/*
 * Helpers for decoding photos into small bitmaps: computing a sample size, reading EXIF capture
 * time and orientation, and decoding a file at roughly 128 pixels per side with its EXIF rotation
 * applied. decodeBitmapCorrectOrientation first decodes only the bounds to pick inSampleSize, then
 * decodes the pixels, then reads the orientation through getExifOrientation. For a rotated image
 * it replaces the decoded bitmap with a rotated copy and recycles the original.
 */
package com.alsato.boost.common.config;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.welvelix.common.ThinkLog;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BitmapUtils
{
    private static final ThinkLog log = ThinkLog.getLogger(BitmapUtils.class);

    /**
     * 压缩图片时计算预期采样大小
     *
     * @param bitmapFactoryOptions {@link BitmapFactory.Options}
     * @param reqSize              当前屏幕宽高乘积
     * @return 预期采样大小
     */
    public static int calculateInSampleSize(BitmapFactory.Options bitmapFactoryOptions, int reqSize)
    {
        // Raw width and height of image
        final double width = bitmapFactoryOptions.outWidth;
        final double height = bitmapFactoryOptions.outHeight;
        int initialSize;

        // A reqSize of -1 means no target, giving a sample size of 1.
        if (reqSize == -1)
        {
            initialSize = 1;
        }
        else
        {
            // Calculate the approximate sample size
            double sampleSize = Math.sqrt((width * height) / reqSize);
            // The square root of total pixels over the target area gives a per-side shrink factor:
            // a 4000x3000 image with reqSize 1920*1080 = 2073600 gives sqrt(5.787) ≈ 2.41, rounded
            // up to 3.
            initialSize = (int) Math.ceil(sampleSize);
        }

        if (128 >= initialSize && reqSize == -1)
        {
            initialSize = 1;
        }

        int roundedSize;
        // Sizes up to 8 are rounded up to a power of two, e.g. 3 becomes 4 and 5 becomes 8; larger
        // ones are rounded up to a multiple of 8, e.g. 9 becomes 16 and 17 becomes 24.
        if (initialSize <= 8)
        {
            // Round up to the next power of 2
            roundedSize = 1;
            while (roundedSize < initialSize)
            {
                roundedSize <<= 1;
            }
        }
        else
        {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * 将bitmap旋转指定角度
     *
     * @param current 原图bitmap
     * @param degrees 旋转的角度大小
     * @return 旋转后的bitmap
     */
    public static Bitmap rotateBitmap(Bitmap current, float degrees)
    {
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setRotate(degrees);
        // Besides rotating, postScale(-1, 1) mirrors the result horizontally, so the output is a
        // flipped rotation. The new bitmap is created with filtering, and current is not recycled
        // here.
        matrix.postScale(-1, 1);
        return Bitmap.createBitmap(current, 0, 0, current.getWidth(), current.getHeight(), matrix, true);
    }

    /**
     * 获取图片的拍摄时间
     *
     * @param file 图片的文件
     * @return 创建时间
     */
    public static long getExifDateTime(File file)
    {
        try
        {
            // EXIF writes DateTime as "yyyy:MM:dd HH:mm:ss" with colons in the date; the tag
            // carries no time zone, so parsing uses the device's default zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
            ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());
            String dateTimeString = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            if (dateTimeString != null)
            {
                Date date = simpleDateFormat.parse(dateTimeString);
                return date.getTime();
            }
        }
        catch (IOException ioe)
        {
            log.error(ioe);
        }
        catch (ParseException pe)
        {
            log.notice(pe.getMessage());
        }

        // 0 is returned when the tag is missing, the file cannot be read or the text does not
        // parse.
        return 0;
    }

    /**
     * 获得图片的方向
     *
     * @param srcImagePath 图片路径
     * @return 图片方向, 0-Unknown
     */
    private static int getExifOrientation(File srcImagePath)
    {
        try
        {
            ExifInterface exif = new ExifInterface(srcImagePath.getAbsolutePath());
            // ORIENTATION_UNDEFINED is 0, so a missing tag and a read failure both give 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            return orientation;
        }
        catch (IOException e)
        {
            log.error(e);
            return 0;
        }
    }

    /**
     * 从文件中解析并得到Bitmap,同时矫正它.
     *
     * @param srcImage 图片文件对应的File.
     * @return 矫正过的Bitmap,采样目标尺寸为128*128.
     */
    public static Bitmap decodeBitmapCorrectOrientation(File srcImage)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixel memory
        // is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcImage.getAbsolutePath(), options);
        int height = options.outHeight;
        int width = options.outWidth;
        int targetHeight = 128;
        int targetWidth = 128;

        int inSampleSize = 1;
        if (height > targetHeight || width > targetWidth)
        {
            int halfHeight = Math.round((float) height / (float) targetHeight);
            int halfWidth = Math.round((float) width / (float) targetWidth);
            // The smaller of the two rounded ratios is used so the shorter side stays near 128: a
            // 4000x3000 image gives round(3000/128) = 23 and round(4000/128) = 31, so inSampleSize
            // is 23.
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
        }
        options.inSampleSize = inSampleSize;
        // The flag must be cleared before the second decode, or no pixels would be returned.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        try
        {
            bitmap = BitmapFactory.decodeFile(srcImage.getAbsolutePath(), options);
        }
        catch (OutOfMemoryError outOfMemoryError)
        {
            log.error(outOfMemoryError);
            // Running out of memory during the decode yields null instead of propagating the
            // error.
            return null;
        }

        // 矫正图片
        int orientation = getExifOrientation(srcImage);

        Bitmap tempBitmap = bitmap;
        // Only the three pure rotations are handled; mirrored or undefined orientations return the
        // decoded bitmap unchanged.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_180 || orientation == ExifInterface.ORIENTATION_ROTATE_270)
        {
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
            {
                // 90 degrees
                matrix.postRotate(90, 0, 0);
                matrix.postTranslate(-bitmap.getHeight(), 0);
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
            {
                // 180 degrees
                matrix.postRotate(180, 0, 0);
                matrix.postTranslate(-bitmap.getWidth(), -bitmap.getHeight());
            }
            else
            {
                // 270 degrees
                matrix.postRotate(270, 0, 0);
                matrix.postTranslate(0, -bitmap.getWidth());
            }

            // For 90 and 270 degrees the copy has width and height swapped relative to the decoded
            // bitmap.
            tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        }

        if (tempBitmap != bitmap)
        {
            // The original is recycled only when a rotated copy replaced it, so the caller owns a
            // single live bitmap.
            bitmap.recycle();
        }
        return tempBitmap;
    }

}
