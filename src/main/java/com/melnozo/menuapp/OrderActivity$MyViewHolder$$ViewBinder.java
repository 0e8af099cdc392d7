/*
 * Binds the six views of one cart row into a MyViewHolder's fields and clears them again on
 * unbind. No click listeners are attached here; the cart adapter sets the row's handlers itself
 * each time it binds a row.
 */
package com.melnozo.menuapp;

import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import de.hdodenhof.circleimageview.CircleImageView;

public class OrderActivity$MyViewHolder$$ViewBinder<T extends OrderActivity.MyViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Holds the row's holder until unbind; null afterwards.
   */
  protected static class InnerUnbinder<T extends OrderActivity.MyViewHolder> implements Unbinder {
    protected T target;

    /**
     * source is the row's item view, so every lookup searches only inside that row.
     */
    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.removeCartItemButton = finder.findRequiredViewAsType(source, R.id.remove_cart_item_button, "field 'removeCartItemButton'", Button.class);
      target.priceTv = finder.findRequiredViewAsType(source, R.id.product_item_price_tv, "field 'priceTv'", TextView.class);
      target.mealNameTv = finder.findRequiredViewAsType(source, R.id.meal_name_tv, "field 'mealNameTv'", TextView.class);
      target.quantityTv = finder.findRequiredViewAsType(source, R.id.quantity_tv, "field 'quantityTv'", TextView.class);
      target.cartItemImageTv = finder.findRequiredViewAsType(source, R.id.cart_item_image_tv, "field 'cartItemImageTv'", CircleImageView.class);
      // The row has its own currency_tv, separate from the activity's view of the same id, because
      // the search is limited to the row.
      target.currency_tv = finder.findRequiredViewAsType(source, R.id.currency_tv, "field 'currency_tv'", TextView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // Unbinding twice fails here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.removeCartItemButton = null;
      target.priceTv = null;
      target.mealNameTv = null;
      target.quantityTv = null;
      target.cartItemImageTv = null;
      target.currency_tv = null;

      this.target = null;
    }
  }
}
