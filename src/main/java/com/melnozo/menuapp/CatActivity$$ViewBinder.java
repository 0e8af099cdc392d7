/*
 * Binds CatActivity's views by resource id into its fields and connects the orders button's click
 * to onViewClicked2. The unbinder it returns later clears those fields and the listener. bind
 * creates an InnerUnbinder whose constructor does every lookup, so the activity's layout must
 * already be inflated when bind runs, or the required lookups fail.
 */
package com.melnozo.menuapp;

import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class CatActivity$$ViewBinder<T extends CatActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends CatActivity> implements Unbinder {
    protected T target;

    /**
     * Holds the orders button apart from target.ordersFab, so unbind can still remove its listener
     * after that field is nulled.
     */
    private View ordersFabView;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.tabs = finder.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
      target.viewpager = finder.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
      target.toolbarLayout = finder.findRequiredViewAsType(source, R.id.toolbar_layout, "field 'toolbarLayout'", CollapsingToolbarLayout.class);
      target.companyTv = finder.findRequiredViewAsType(source, R.id.company_tv, "field 'companyTv'", TextView.class);
      // One lookup serves both the field and the click handler, which is why the message names
      // both uses.
      View view = finder.findRequiredView(source, R.id.orders_fab, "field 'ordersFab' and method 'onViewClicked2'");
      target.ordersFab = (FloatingActionButton) finder.castView(view, R.id.orders_fab, "field 'ordersFab'");
      ordersFabView = view;
      // The debouncing listener filters repeated taps arriving in quick succession, so a double
      // tap calls onViewClicked2 once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onViewClicked2();
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind finds target null and throws, so each unbinder can be unbound only once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tabs = null;
      target.viewpager = null;
      target.toolbarLayout = null;
      target.companyTv = null;
      target.ordersFab = null;

      ordersFabView.setOnClickListener(null);
      ordersFabView = null;

      this.target = null;
    }
  }
}
