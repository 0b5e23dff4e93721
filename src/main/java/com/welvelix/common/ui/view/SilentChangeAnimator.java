/*
 * Item animator that shows no change animation: each changed holder is reported finished at once,
 * and RecyclerView is told no animation was queued.
 */
package com.welvelix.common.ui.view;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

public final class SilentChangeAnimator extends DefaultItemAnimator {
    @Override
    public final boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        // When both holders are the same object, the finish is dispatched once instead of twice.
        if (oldHolder == newHolder) {
            if (oldHolder != null) {
                dispatchAnimationFinished(oldHolder);
            }

        } else {
            if (oldHolder != null) {
                dispatchAnimationFinished(oldHolder);
            }

            if (newHolder != null) {
                dispatchAnimationFinished(newHolder);
            }
        }

        // Returning false means no runPendingAnimations call is needed for this change, since
        // nothing was queued.
        return false;
    }
}
