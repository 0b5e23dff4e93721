/*
 * Keeps EntryFragment.isAnimating true from the start to the end of the entry animation set, so
 * memory and color updates are skipped while it plays.
 */
package com.alsato.boost.main.ui.advanced;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class MemoryAnimatorListener extends AnimatorListenerAdapter
{

    final EntryFragment fragment;

    MemoryAnimatorListener(EntryFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animator animation)
    {
        fragment.isAnimating = true;
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        fragment.isAnimating = false;
    }
}
