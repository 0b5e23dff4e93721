/*
 * Names the package whose icon to load; as a Key it is also the cache key.
 */
package com.alsato.boost.common.glide;

import com.bumptech.glide.load.Key;

public interface PackageIconModel extends Key {

    String getPackageName();
}
