/*
 * Wires the order screen's views into the activity's fields and its three buttons to their click
 * handlers, then undoes that wiring on unbind. bind returns an InnerUnbinder whose constructor
 * looks up each required view in source, casts it, stores it on the target and attaches debounced
 * click listeners. unbind nulls those fields and detaches the listeners. The unbinder keeps its
 * own references to the three clickable views, so it can still clear their listeners after the
 * target's fields are nulled.
 */
package com.melnozo.menuapp;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class OrderActivity$$ViewBinder<T extends OrderActivity> implements ViewBinder<T> {
  /**
   * All binding happens in the InnerUnbinder constructor, so the views are on the target by the
   * time this returns.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends OrderActivity> implements Unbinder {
    /**
     * Non-null until unbind; null marks the bindings as cleared.
     */
    protected T target;

    /**
     * Continue button view, kept so unbind can remove its click listener.
     */
    private View view2131755464;

    /**
     * Add-meal button view, kept for the same reason.
     */
    private View view2131755462;

    /**
     * Cancel button view, kept for the same reason.
     */
    private View view2131755463;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // The string describes the field and is used in the error if the view is missing or has the
      // wrong type.
      target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
      target.cartRecyclerView = finder.findRequiredViewAsType(source, R.id.cart_recycler_view, "field 'cartRecyclerView'", RecyclerView.class);
      // Fetched as a plain View first because this view is both a field and a click target;
      // castView then gives it the field's type.
      view = finder.findRequiredView(source, R.id.continue_order_btn, "field 'continueOrderBtn' and method 'onClick'");
      target.continueOrderBtn = (Button) finder.castView(view, R.id.continue_order_btn, "field 'continueOrderBtn'");
      view2131755464 = view;
      // The debouncing listener drops repeated clicks that arrive in quick succession, so onClick
      // is not run twice for one double tap.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick();
        }
      });
      target.totalTv = finder.findRequiredViewAsType(source, R.id.total_tv, "field 'totalTv'", TextView.class);
      target.emptyBox = finder.findRequiredViewAsType(source, R.id.empty_box, "field 'emptyBox'", ImageView.class);
      target.currencyTv = finder.findRequiredViewAsType(source, R.id.currency_tv, "field 'currencyTv'", TextView.class);
      view = finder.findRequiredView(source, R.id.add_meal_to_order_btn, "field 'addMealToOrderBtn' and method 'onViewClicked'");
      target.addMealToOrderBtn = (Button) finder.castView(view, R.id.add_meal_to_order_btn, "field 'addMealToOrderBtn'");
      view2131755462 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onViewClicked();
        }
      });
      view = finder.findRequiredView(source, R.id.cancel_order_btn, "field 'cancelOrderBtn' and method 'onViewClicked3'");
      target.cancelOrderBtn = (Button) finder.castView(view, R.id.cancel_order_btn, "field 'cancelOrderBtn'");
      view2131755463 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onViewClicked3();
        }
      });
      target.feeTv = finder.findRequiredViewAsType(source, R.id.fee_tv, "field 'feeTv'", TextView.class);
      target.total2Tv = finder.findRequiredViewAsType(source, R.id.total2_tv, "field 'total2Tv'", TextView.class);
      target.currency2Tv = finder.findRequiredViewAsType(source, R.id.currency2_tv, "field 'currency2Tv'", TextView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // A second unbind fails here instead of silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.toolbar = null;
      target.cartRecyclerView = null;
      target.continueOrderBtn = null;
      target.totalTv = null;
      target.emptyBox = null;
      target.currencyTv = null;
      target.addMealToOrderBtn = null;
      target.cancelOrderBtn = null;
      target.feeTv = null;
      target.total2Tv = null;
      target.currency2Tv = null;

      // Removing the listeners stops the buttons from holding a reference to the target through
      // the anonymous listener classes.
      view2131755464.setOnClickListener(null);
      view2131755464 = null;
      view2131755462.setOnClickListener(null);
      view2131755462 = null;
      view2131755463.setOnClickListener(null);
      view2131755463 = null;

      this.target = null;
    }
  }
}
