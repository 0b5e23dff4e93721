package com.alsato.boost.common.taskresult;

import android.view.View;

/**
 * What a result card does when it, or its button, is clicked. The view is the card.
 */
public interface CardAction {
    void onClick(View view);
}
