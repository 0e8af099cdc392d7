/*
 * Binds the cart screen's views by resource id into CartActivity's fields and connects the
 * continue-order button to the activity's onClick, then undoes both on unbind. bind only creates
 * an InnerUnbinder, and its constructor does every lookup. Each lookup is required, so a missing
 * id or a view of the wrong type fails during binding instead of leaving a field null. The button
 * view is also kept in a field of the unbinder so unbind can detach its listener. unbind works
 * once per binding and throws on a second call.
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

@SuppressWarnings("all")
public class CartActivity$$ViewBinder<T extends com.melnozo.menuapp.CartActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The returned unbinder is the only handle that can later clear the fields and the click
    // listener set up here.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends com.melnozo.menuapp.CartActivity> implements Unbinder {
    protected T target;

    /**
     * Holds the continue-order button view so that unbind can remove the click listener the
     * constructor attaches.
     */
    private View view2131755464;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
      target.cartRecyclerView = finder.findRequiredViewAsType(source, R.id.cart_recycler_view, "field 'cartRecyclerView'", RecyclerView.class);
      // The button is fetched untyped first because the same view is both cast into a field and
      // given a listener. The description string names both uses for the error message.
      view = finder.findRequiredView(source, R.id.continue_order_btn, "field 'continueOrderBtn' and method 'onClick'");
      target.continueOrderBtn = (Button) finder.castView(view, R.id.continue_order_btn, "field 'continueOrderBtn'");
      view2131755464 = view;
      // DebouncingOnClickListener passes a click on to doClick, which calls the activity's
      // no-argument onClick.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick();
        }
      });
      target.totalTv = finder.findRequiredViewAsType(source, R.id.total_tv, "field 'totalTv'", TextView.class);
      target.emptyBox = finder.findRequiredViewAsType(source, R.id.empty_box, "field 'emptyBox'", ImageView.class);
      target.currencyTv = finder.findRequiredViewAsType(source, R.id.currency_tv, "field 'currencyTv'", TextView.class);
      target.feeTv = finder.findRequiredViewAsType(source, R.id.fee_tv, "field 'feeTv'", TextView.class);
      target.total2Tv = finder.findRequiredViewAsType(source, R.id.total2_tv, "field 'total2Tv'", TextView.class);
      target.currency2Tv = finder.findRequiredViewAsType(source, R.id.currency2_tv, "field 'currency2Tv'", TextView.class);
      target.deliver_tv = finder.findRequiredViewAsType(source, R.id.deliver_tv, "field 'deliver_tv'", TextView.class);
      target.currnacy = finder.findRequiredViewAsType(source, R.id.currnacy, "field 'currnacy'", TextView.class);
      target.sdsdsdsd = finder.findRequiredViewAsType(source, R.id.sdsdsdsd, "field 'sdsdsdsd'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // target is set to null at the end of a successful unbind, so this check makes a second call
      // fail.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.toolbar = null;
      target.cartRecyclerView = null;
      target.continueOrderBtn = null;
      target.totalTv = null;
      target.emptyBox = null;
      target.currencyTv = null;
      target.feeTv = null;
      target.total2Tv = null;
      target.currency2Tv = null;
      target.deliver_tv = null;
      target.currnacy = null;
      target.sdsdsdsd = null;

      // Removing the listener drops the anonymous listener's reference to the activity before the
      // stored view is cleared.
      view2131755464.setOnClickListener(null);
      view2131755464 = null;

      this.target = null;
    }
  }
}
