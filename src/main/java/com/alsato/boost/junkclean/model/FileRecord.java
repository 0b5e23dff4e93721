package com.alsato.boost.junkclean.model;

/**
 * Plain holder for one file's path, name, MIME type and size; for an apk also the app's name and
 * package.
 */
public final class FileRecord {
    public String path;

    public String name;

    public String mimeType;

    public long size;

    public String appName;

    public String packageName;
}
