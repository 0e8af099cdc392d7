/*
 * Fills the view fields of an OrdersActivity from its layout and clears them again. bind creates
 * an InnerUnbinder. Its constructor looks up each required view by id through the Finder and casts
 * it to the field's type. unbind later sets those same three fields to null and drops its target,
 * so it works once per bind.
 */
package com.melnozo.menuapp;

import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class OrdersActivity$$ViewBinder<T extends OrdersActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends OrdersActivity> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.ordersRecyclerView = finder.findRequiredViewAsType(source, R.id.orders_recycler_view, "field 'ordersRecyclerView'", RecyclerView.class);
      target.toolbarLayout = finder.findRequiredViewAsType(source, R.id.toolbar_layout, "field 'toolbarLayout'", CollapsingToolbarLayout.class);
      target.tablesSwipeRefresh = finder.findRequiredViewAsType(source, R.id.tables_swipe_refresh, "field 'tablesSwipeRefresh'", SwipeRefreshLayout.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // A second unbind finds target already null and throws instead of quietly doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.ordersRecyclerView = null;
      target.toolbarLayout = null;
      target.tablesSwipeRefresh = null;

      this.target = null;
    }
  }
}
