/*
 * Data for one scanned photo: its file, byte size, hash and thumbnail, plus the clarity, date and
 * distance used to rank it within a group. compareTo orders photos by dateModified in ascending
 * order.
 */
package com.alsato.boost.similarphoto.model;

import android.graphics.Bitmap;

import com.welvelix.common.util.FileSizeUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 相似图片的数据类
 */
public final class SimilarPhoto implements Comparable {
    // 图片文件
    public File file;
    // 图片文件长度，单位是字节
    public long size;
    // 图片哈希值
    public byte[] hash;
    // 图片缩略图
    public Bitmap thumbnail;

    // 清晰度（数值越高越清晰）
    public int clarity = -1;
    // 图片日期
    public long dateModified = 0;
    // 距离
    public int distance;

    public int mark = 0;
    public int rank = 0;

    public SimilarPhoto(File file) {
        this.file = file;
    }

    public String describe() {
        // Builds multi-line debug text. A dateModified that is not positive prints null instead of
        // a date.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm:ss", Locale.US);
        StringBuilder stringBuilder = new StringBuilder()
                .append("Dist: ").append(distance).append('\n')
                .append("Clarify: ").append(clarity).append('\n')
                .append("Size: ").append(FileSizeUtils.formatSize(size)).append('\n')
                .append("DateTime: ").append(dateModified > 0 ? sdf.format(new Date(dateModified)) : "null");
        return stringBuilder.toString();
    }

    @Override
    public int compareTo(Object obj) {
        // obj must be a SimilarPhoto, otherwise a ClassCastException is thrown. Example: dates 300
        // and 300 compare as 0, and 200 against 300 gives -1.
        SimilarPhoto another = (SimilarPhoto) obj;
        long d = dateModified - another.dateModified;
        if (d > 0) {
            return 1;
        }
        if (dateModified == another.dateModified) {
            return 0;
        }
        return -1;
    }

}
