/*
 * Three storage kinds, each holding a fixed integer code 0, 1 or 2.
 */
package com.welvelix.common.storage;

/**
 * 存储类型（内部存储、外部存储、SD卡）
 */

public enum StorageType {
    InternalStorage(0),
    ExternalStorage(1),
    SdCard(2),;

    int value;

    StorageType(int value) {
        this.value = value;
    }
}
