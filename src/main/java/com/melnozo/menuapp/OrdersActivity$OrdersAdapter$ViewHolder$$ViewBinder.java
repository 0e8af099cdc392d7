/*
 * Binds the five views of an order row in OrdersActivity.OrdersAdapter.ViewHolder and releases
 * them. bind hands off to InnerUnbinder, whose constructor resolves each id through the Finder.
 * findRequiredViewAsType fails when a required view is missing or has the wrong class. unbind sets
 * the same five fields to null in turn and then drops its own target reference.
 */
package com.melnozo.menuapp;

import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class OrdersActivity$OrdersAdapter$ViewHolder$$ViewBinder<T extends OrdersActivity.OrdersAdapter.ViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends OrdersActivity.OrdersAdapter.ViewHolder> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.tableNameTv = finder.findRequiredViewAsType(source, R.id.table_name_tv, "field 'tableNameTv'", TextView.class);
      target.cancelOrderBtn = finder.findRequiredViewAsType(source, R.id.cancel_order_btn, "field 'cancelOrderBtn'", Button.class);
      target.confrimOrderBtn = finder.findRequiredViewAsType(source, R.id.confrim_order_btn, "field 'confrimOrderBtn'", Button.class);
      target.statusTv = finder.findRequiredViewAsType(source, R.id.status_tv, "field 'statusTv'", TextView.class);
      target.dateTv = finder.findRequiredViewAsType(source, R.id.date_tv, "field 'dateTv'", TextView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // Throws when called a second time, because the first call already set target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tableNameTv = null;
      target.cancelOrderBtn = null;
      target.confrimOrderBtn = null;
      target.statusTv = null;
      target.dateTv = null;

      this.target = null;
    }
  }
}
