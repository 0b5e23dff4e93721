package com.welvelix.common.ui.thinklist;

import android.content.Context;

/**
 * A TextThinkItem that shows a title and its value.
 */
public class ValueThinkItem extends TextThinkItem {

    public ValueThinkItem(Context context, String title, String value) {
        super(context, title, value);
    }
}
