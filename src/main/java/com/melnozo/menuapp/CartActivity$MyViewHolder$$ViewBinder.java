/*
 * Binds the seven views of one cart row into a CartActivity.MyViewHolder and clears them again on
 * unbind. bind delegates to InnerUnbinder, whose constructor looks up each view by id under the
 * given source, casts it to the field's type, and fails at once if a view is missing. No listeners
 * are set here, because the adapter attaches the remove button's click when it binds a row. unbind
 * nulls every field and then the target, so a second call throws.
 */
package com.melnozo.menuapp;

import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import de.hdodenhof.circleimageview.CircleImageView;

@SuppressWarnings("all")
public class CartActivity$MyViewHolder$$ViewBinder<T extends com.melnozo.menuapp.CartActivity.MyViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends com.melnozo.menuapp.CartActivity.MyViewHolder> implements Unbinder {
    protected T target;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      target.removeCartItemButton = finder.findRequiredViewAsType(source, R.id.remove_cart_item_button, "field 'removeCartItemButton'", Button.class);
      target.priceTv = finder.findRequiredViewAsType(source, R.id.product_item_price_tv, "field 'priceTv'", TextView.class);
      target.mealNameTv = finder.findRequiredViewAsType(source, R.id.meal_name_tv, "field 'mealNameTv'", TextView.class);
      target.quantityTv = finder.findRequiredViewAsType(source, R.id.quantity_tv, "field 'quantityTv'", TextView.class);
      target.cartItemImageTv = finder.findRequiredViewAsType(source, R.id.cart_item_image_tv, "field 'cartItemImageTv'", CircleImageView.class);
      // The lookup is scoped to the row view passed as source, so this id reaching the holder is
      // separate from the activity's currencyTv, which uses the same id.
      target.currency_tv = finder.findRequiredViewAsType(source, R.id.currency_tv, "field 'currency_tv'", TextView.class);
      target.contents_tv = finder.findRequiredViewAsType(source, R.id.contents_tv, "field 'contents_tv'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A null target means this binding was already cleared by an earlier unbind call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.removeCartItemButton = null;
      target.priceTv = null;
      target.mealNameTv = null;
      target.quantityTv = null;
      target.cartItemImageTv = null;
      target.currency_tv = null;
      target.contents_tv = null;

      this.target = null;
    }
  }
}
