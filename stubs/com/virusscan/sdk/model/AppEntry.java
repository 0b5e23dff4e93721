// Stand-in for the antivirus engine SDK's scan request entry: package name, APK path and size.
package com.virusscan.sdk.model;

public class AppEntry {
    public String name;
    public String path;
    public String size;

    public AppEntry(String name) {
        this.name = name;
    }
}
