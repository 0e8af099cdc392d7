/*
 * Binds and releases the views of one meals-list row holder. bind only creates an InnerUnbinder,
 * whose constructor does all the work: it finds each required view in source by its id and stores
 * it, cast to the expected type, in the matching field of the target holder. unbind reverses this
 * by setting the same ten fields to null and then dropping its own target, so the holder no longer
 * refers to the row's views.
 */
package com.melnozo.menuapp.fragment;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melnozo.menuapp.R;

public class OffersFragment$MealsAdapter$ViewHolder$$ViewBinder<T extends OffersFragment.MealsAdapter.ViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // The returned Unbinder is the only handle for clearing these fields later; the holder keeps
    // its views until unbind is called on it.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends OffersFragment.MealsAdapter.ViewHolder> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // In Butter Knife a required lookup throws when the id is not in source or the view has
      // another type, and the quoted text names the field in that error.
      target.catElmIv = finder.findRequiredViewAsType(source, R.id.cat_elm_iv, "field 'catElmIv'", ImageView.class);
      target.productItemNameTv = finder.findRequiredViewAsType(source, R.id.product_item_name_tv, "field 'productItemNameTv'", TextView.class);
      target.productItemPriceTv = finder.findRequiredViewAsType(source, R.id.product_item_price_tv, "field 'productItemPriceTv'", TextView.class);
      target.currencyTv = finder.findRequiredViewAsType(source, R.id.currency_tv, "field 'currencyTv'", TextView.class);
      target.quantityTv = finder.findRequiredViewAsType(source, R.id.quantity_tv, "field 'quantityTv'", TextView.class);
      target.quantityIncBtn = finder.findRequiredViewAsType(source, R.id.quantity_inc_btn, "field 'quantityIncBtn'", Button.class);
      target.quantityDecBtn = finder.findRequiredViewAsType(source, R.id.quantity_dec_btn, "field 'quantityDecBtn'", Button.class);
      target.cartImageView = finder.findRequiredViewAsType(source, R.id.cartImageView, "field 'cartImageView'", ImageView.class);
      target.namerest = finder.findRequiredViewAsType(source, R.id.namerest, "field 'namerest'", TextView.class);
      target.ofrefd = finder.findRequiredViewAsType(source, R.id.ofrefd, "field 'ofrefd'", TextView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // A second unbind finds target already null and throws instead of clearing twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.catElmIv = null;
      target.productItemNameTv = null;
      target.productItemPriceTv = null;
      target.currencyTv = null;
      target.quantityTv = null;
      target.quantityIncBtn = null;
      target.quantityDecBtn = null;
      target.cartImageView = null;
      target.namerest = null;
      target.ofrefd = null;

      this.target = null;
    }
  }
}
