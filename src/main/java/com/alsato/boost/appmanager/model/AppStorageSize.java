package com.alsato.boost.appmanager.model;

/**
 * The storage an app takes: code, data and cache together.
 */
public class AppStorageSize {
    public long size;

    public AppStorageSize(long size) {
        this.size = size;
    }
}
