package com.alsato.boost;

import com.alsato.boost.prime.R;

/**
 * The app's styleables, for the views that read their own attributes.
 */
public final class AppResources {

    private AppResources() {
    }

    public static final class StyleableRes {
        /**
         * 0: drawable when checked, 1: drawable when unchecked.
         */
        public static final int[] CheckBox = R.styleable.CheckBox;
        /**
         * 0: top image, 1: bottom image, 2: share of the width the images take (float).
         */
        public static final int[] ScanAnimationView = R.styleable.ScanAnimationView;

        private StyleableRes() {
        }
    }
}
