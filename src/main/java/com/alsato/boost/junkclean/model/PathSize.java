/*
 * Simple pair of a path string and a long size.
 */
package com.alsato.boost.junkclean.model;

public final class PathSize {
    public PathSize(String p, long s) {
        path = p;
        size = s;
    }
    public String path;
    public long size;
}
