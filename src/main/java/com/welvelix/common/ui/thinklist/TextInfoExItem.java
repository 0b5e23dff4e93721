package com.welvelix.common.ui.thinklist;

import android.content.Context;

/**
 * A TextThinkItem that shows a title and its value.
 */
public class TextInfoExItem extends TextThinkItem {

    public TextInfoExItem(Context context, String title, String value) {
        super(context, title, value);
    }
}
