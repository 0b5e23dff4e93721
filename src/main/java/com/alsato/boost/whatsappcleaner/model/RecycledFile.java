/*
 * Mirrors one file_recycle_bin row: its database id, original path, uuid, category type and
 * deletion time.
 */
package com.alsato.boost.whatsappcleaner.model;

public final class RecycledFile {
    public long deletedTime;
    public long id;
    public String sourcePath;
    public int type;
    public String uuid;

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // A record with id 0, as before it is stored, prints without the id part; type is never
        // printed.
        if (this.id > 0) {
            sb.append("id: ").append(this.id).append(", ");
        }
        sb.append("sourcePath: ").append(this.sourcePath);
        sb.append(", uuid: ").append(this.uuid);
        sb.append(", deletedTime: ").append(this.deletedTime);
        return sb.toString();
    }
}
