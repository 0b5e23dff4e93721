package com.welvelix.ads.core;

import com.alsato.boost.prime.R;

/**
 * String ids of the ad framework, as its screens name them. Each points at R.
 */
public final class StringIds {

    private StringIds() {
    }

    public static final class Labels {
        public static final int get_it = R.string.get_it;
    }
}
