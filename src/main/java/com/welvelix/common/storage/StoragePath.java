/*
 * Pairs a StorageType with a path; only the path is public.
 */
package com.welvelix.common.storage;

/**
 * 内部存储、外部存储、SD卡 之一的路径
 */

public final class StoragePath {
    public StoragePath(StorageType location, String path) {
        this.location = location;
        this.path = path;
    }

    private StorageType location;
    public String path;
}
