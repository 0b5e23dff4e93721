package com.alsato.boost.junkclean.cleaner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static registry that maps a path to a list of paths.
 */
public final class PathRegistry {

    /**
     * Shared and unsynchronized; getEntries returns this same map, so any write through it changes
     * what lookup returns.
     */
    private static final Map<String, List<String>> entries = new HashMap<>();

    /**
     * Look up an exact path in the registry.
     * 
     * @return list of associated paths, or null if not found
     */
    /* package */ static List<String> lookup(String path) {
        return entries.get(path);
    }

    /**
     * Return a mutable reference to the registry map.
     */
    public static Map<String, List<String>> getEntries() {
        return entries;
    }
}
