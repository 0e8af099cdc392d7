/*
 * Binds the offer list, empty-state image and progress view of an OffersFragment and clears them
 * again. The InnerUnbinder constructor resolves each view by id through the Finder, which fails on
 * a missing or wrongly typed view. unbind sets the three fields and its own target to null, so a
 * second call throws.
 */
package com.melnozo.menuapp.fragment;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.melnozo.menuapp.R;

public class OffersFragment$$ViewBinder<T extends OffersFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends OffersFragment> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // mealsRecyclerView is looked up under the id order_traking_list, so the fragment's layout
      // must define that id as a RecyclerView.
      target.mealsRecyclerView = finder.findRequiredViewAsType(source, R.id.order_traking_list, "field 'mealsRecyclerView'", RecyclerView.class);
      target.emptyBox = finder.findRequiredViewAsType(source, R.id.empty_box, "field 'emptyBox'", ImageView.class);
      target.progressView = finder.findRequiredViewAsType(source, R.id.progress_view, "field 'progressView'", CircularProgressView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mealsRecyclerView = null;
      target.emptyBox = null;
      target.progressView = null;

      this.target = null;
    }
  }
}
