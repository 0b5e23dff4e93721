package com.alsato.boost.common.glide;

import com.bumptech.glide.load.Key;

/**
 * Glide models that are known by a database row id.
 */
public final class IdModelLoader {

    private IdModelLoader() {
    }

    /**
     * The id is the model's cache key, so updateDiskCacheKey must write it.
     */
    public interface IdModel extends Key {
        long getId();
    }
}
