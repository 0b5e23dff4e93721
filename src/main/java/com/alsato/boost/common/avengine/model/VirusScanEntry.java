package com.alsato.boost.common.avengine.model;

/**
 * All fields are strings, including size and version, stored exactly as passed.
 */
public final class VirusScanEntry
{
    public String name;
    public String path;
    public String size;
    public String signature;
    public String version;

    public VirusScanEntry(String name, String path, String size, String signature, String version)
    {
        this.name = name;
        this.path = path;
        this.size = size;
        this.signature = signature;
        this.version = version;
    }
}
