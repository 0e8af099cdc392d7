// Stand-in for recyclerview-animators (jp.wasabeef.recyclerview.animators.holder), not the real library:
// a ViewHolder that runs its own add/remove animations; SlideInUpAnimator calls these methods and passes the
// listener that must be set on the animation so the animator learns when it has finished.
package jp.wasabeef.recyclerview.animators.holder;

import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class AnimateViewHolder extends RecyclerView.ViewHolder {

    public AnimateViewHolder(View itemView) {
        super(itemView);
    }

    /** Puts the item view in its start state before an add animation. */
    public void preAnimateAddImpl() {
    }

    /** Puts the item view in its start state before a remove animation. */
    public void preAnimateRemoveImpl() {
    }

    public abstract void animateAddImpl(ViewPropertyAnimatorListener listener);

    public abstract void animateRemoveImpl(ViewPropertyAnimatorListener listener);
}
