package animators.recyclerview.item.impl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * An item animator that slides removed rows out to the right; other changes animate as in
 * DefaultItemAnimator.
 */
public class ItemRemoveAnimator extends DefaultItemAnimator {

    @Override
    public boolean animateRemove(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        dispatchRemoveStarting(holder);
        view.animate().translationX(view.getWidth()).setDuration(getRemoveDuration())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.animate().setListener(null);
                        view.setTranslationX(0);
                        dispatchRemoveFinished(holder);
                    }
                }).start();
        return false;
    }
}
