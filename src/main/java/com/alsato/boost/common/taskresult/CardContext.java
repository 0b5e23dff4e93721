package com.alsato.boost.common.taskresult;

import android.content.Context;

/**
 * The context the result cards are built with: the screen's own, so the cards take its theme and
 * can start activities.
 */
public final class CardContext {
    public final Context context;

    public CardContext(Context context) {
        this.context = context;
    }
}
