/*
 * Binds the four views that ActvityViewSubCatFragment reads into its fields, and releases them
 * again. bind creates an InnerUnbinder, whose constructor looks up each view by id in the given
 * source and casts it to the field's type, failing if a view is missing. unbind then sets those
 * fields back to null and may run only once per binding.
 */
package com.melnozo.menuapp;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

public class ActvityViewSubCatFragment$$ViewBinder<T extends ActvityViewSubCatFragment> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new InnerUnbinder<>(target, finder, source);
    }

    protected static class InnerUnbinder<T extends ActvityViewSubCatFragment> implements Unbinder {
        /**
         * Holds the activity whose fields are to be cleared; it becomes null after the first
         * unbind, which is how a second call is detected.
         */
        protected T target;

        protected InnerUnbinder(T target, Finder finder, Object source) {
            this.target = target;
            // Each lookup names its field in the failure message, so a missing or wrongly typed
            // view in the layout reports which field failed.
            target.mealsRecyclerView = finder.findRequiredViewAsType(source, R.id.meals_recycler_view, "field 'mealsRecyclerView'", RecyclerView.class);
            target.progressView = finder.findRequiredViewAsType(source, R.id.progress_view, "field 'progressView'", CircularProgressView.class);
            target.swipeToRefresh = finder.findRequiredViewAsType(source, R.id.swipe_to_refresh, "field 'swipeToRefresh'", SwipeRefreshLayout.class);
            target.emptyBox = finder.findRequiredViewAsType(source, R.id.empty_box, "field 'emptyBox'", ImageView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            if (target == null) {
                // A second unbind ends here, because the first call already cleared target.
                throw new IllegalStateException("Bindings already cleared.");
            }
            target.mealsRecyclerView = null;
            target.progressView = null;
            target.swipeToRefresh = null;
            target.emptyBox = null;
            this.target = null;
        }
    }
}
