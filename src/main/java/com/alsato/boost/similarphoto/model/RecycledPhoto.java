/*
 * Record of one photo moved into the recycle bin: its original path, the uuid that names its file
 * in the bin, and the time it was deleted.
 */
package com.alsato.boost.similarphoto.model;

public final class RecycledPhoto {

    // ID
    public long id;

    // 来源路径
    public String sourcePath;
    // 回收站中的文件标识
    public String uuid;

    // 照片删除日期
    public long deletedTime;

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // The id is printed only when it is positive.
        if (id > 0) {
            stringBuilder.append("id: ").append(id).append(", ");
        }
        stringBuilder.append("sourcePath: ").append(sourcePath).append(", ")
                .append("uuid: ").append(uuid).append(", ")
                .append("deletedTime: ").append(deletedTime);
        return stringBuilder.toString();
    }
}
