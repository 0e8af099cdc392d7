// Stand-in for recyclerview-animators (jp.wasabeef.recyclerview.animators), not the real library:
// an item animator that lets AnimateViewHolder rows run their own add/remove animations (with the given
// interpolator) and reports them finished to the RecyclerView; other rows and moves/changes animate as in
// DefaultItemAnimator.
package jp.wasabeef.recyclerview.animators;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.holder.AnimateViewHolder;

public class SlideInUpAnimator extends DefaultItemAnimator {

    private final ArrayList<AnimateViewHolder> pendingAdditions = new ArrayList<AnimateViewHolder>();
    private final ArrayList<AnimateViewHolder> pendingRemovals = new ArrayList<AnimateViewHolder>();
    private final ArrayList<AnimateViewHolder> addAnimations = new ArrayList<AnimateViewHolder>();
    private final ArrayList<AnimateViewHolder> removeAnimations = new ArrayList<AnimateViewHolder>();
    private final Interpolator interpolator;

    public SlideInUpAnimator() {
        this(null);
    }

    public SlideInUpAnimator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof AnimateViewHolder)) {
            // Rows that are not AnimateViewHolder fall back to DefaultItemAnimator's fade-in here,
            // unlike the library's SlideInUpAnimator, which slides every added row up from below
            // by its own height.
            return super.animateAdd(holder);
        }
        endAnimation(holder);
        resetView(holder.itemView);
        ((AnimateViewHolder) holder).preAnimateAddImpl();
        pendingAdditions.add((AnimateViewHolder) holder);
        return true;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof AnimateViewHolder)) {
            return super.animateRemove(holder);
        }
        endAnimation(holder);
        resetView(holder.itemView);
        ((AnimateViewHolder) holder).preAnimateRemoveImpl();
        pendingRemovals.add((AnimateViewHolder) holder);
        return true;
    }

    @Override
    public void runPendingAnimations() {
        super.runPendingAnimations();
        boolean removals = !pendingRemovals.isEmpty();
        for (AnimateViewHolder holder : new ArrayList<AnimateViewHolder>(pendingRemovals)) {
            startRemove(holder);
        }
        pendingRemovals.clear();
        if (pendingAdditions.isEmpty()) {
            return;
        }
        final ArrayList<AnimateViewHolder> additions = new ArrayList<AnimateViewHolder>(pendingAdditions);
        pendingAdditions.clear();
        addAnimations.addAll(additions);
        Runnable adder = new Runnable() {
            @Override
            public void run() {
                for (AnimateViewHolder holder : additions) {
                    if (addAnimations.contains(holder)) {
                        startAdd(holder);
                    }
                }
            }
        };
        // Only pending removals delay the added rows here; the library's animator also waits out
        // the longer of the move and change durations before starting additions.
        if (removals) {
            // new rows come in after the removed ones have gone
            ViewCompat.postOnAnimationDelayed(additions.get(0).itemView, adder, getRemoveDuration());
        } else {
            adder.run();
        }
    }

    private void startAdd(final AnimateViewHolder holder) {
        prepareAnimator(holder.itemView, getAddDuration());
        holder.animateAddImpl(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
                dispatchAddStarting(holder);
            }

            @Override
            public void onAnimationEnd(View view) {
                finishAdd(holder);
            }

            @Override
            public void onAnimationCancel(View view) {
                resetView(view);
            }
        });
    }

    private void startRemove(final AnimateViewHolder holder) {
        removeAnimations.add(holder);
        prepareAnimator(holder.itemView, getRemoveDuration());
        holder.animateRemoveImpl(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
                dispatchRemoveStarting(holder);
            }

            @Override
            public void onAnimationEnd(View view) {
                finishRemove(holder);
            }

            @Override
            public void onAnimationCancel(View view) {
            }
        });
    }

    private void prepareAnimator(View view, long duration) {
        ViewPropertyAnimatorCompat animator = ViewCompat.animate(view).setDuration(duration).setStartDelay(0);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
    }

    private void finishAdd(AnimateViewHolder holder) {
        if (!addAnimations.remove(holder)) {
            return;
        }
        ViewCompat.animate(holder.itemView).setListener(null);
        resetView(holder.itemView);
        dispatchAddFinished(holder);
        dispatchFinishedWhenIdle();
    }

    private void finishRemove(AnimateViewHolder holder) {
        if (!removeAnimations.remove(holder)) {
            return;
        }
        ViewCompat.animate(holder.itemView).setListener(null);
        // the view goes back to the pool: give it its normal state
        resetView(holder.itemView);
        dispatchRemoveFinished(holder);
        dispatchFinishedWhenIdle();
    }

    private void dispatchFinishedWhenIdle() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    private static void resetView(View view) {
        view.setAlpha(1f);
        view.setTranslationY(0f);
        view.setTranslationX(0f);
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        if (item instanceof AnimateViewHolder) {
            AnimateViewHolder holder = (AnimateViewHolder) item;
            ViewCompat.animate(holder.itemView).cancel();
            if (pendingAdditions.remove(holder)) {
                resetView(holder.itemView);
                dispatchAddFinished(holder);
            }
            if (pendingRemovals.remove(holder)) {
                resetView(holder.itemView);
                dispatchRemoveFinished(holder);
            }
            // cancel() reports the end only for animations that had started
            finishAdd(holder);
            finishRemove(holder);
        }
        super.endAnimation(item);
    }

    @Override
    public boolean isRunning() {
        return super.isRunning() || !pendingAdditions.isEmpty() || !pendingRemovals.isEmpty()
                || !addAnimations.isEmpty() || !removeAnimations.isEmpty();
    }

    @Override
    public void endAnimations() {
        ArrayList<AnimateViewHolder> all = new ArrayList<AnimateViewHolder>();
        all.addAll(pendingAdditions);
        all.addAll(pendingRemovals);
        all.addAll(addAnimations);
        all.addAll(removeAnimations);
        for (AnimateViewHolder holder : all) {
            endAnimation(holder);
        }
        super.endAnimations();
        dispatchFinishedWhenIdle();
    }
}
