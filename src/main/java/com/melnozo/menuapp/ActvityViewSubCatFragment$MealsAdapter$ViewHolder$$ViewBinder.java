/*
 * Fills the eight view fields of one meal-list row holder from its row view, and clears them
 * later. bind hands the work to InnerUnbinder. Its constructor finds each view by id within source
 * as the expected widget type and throws if a view is absent. It keeps the holder so that unbind
 * can set every field back to null. A second unbind throws, since the first leaves no target.
 */
package com.melnozo.menuapp;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class ActvityViewSubCatFragment$MealsAdapter$ViewHolder$$ViewBinder<T extends ActvityViewSubCatFragment.MealsAdapter.ViewHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new InnerUnbinder<>(target, finder, source);
    }

    protected static class InnerUnbinder<T extends ActvityViewSubCatFragment.MealsAdapter.ViewHolder> implements Unbinder {
        /**
         * Non-null only from construction until the first unbind call.
         */
        protected T target;

        protected InnerUnbinder(T target, Finder finder, Object source) {
            this.target = target;
            // source is the row view the holder was built from, so each id is searched within that
            // single row rather than the whole screen.
            target.catElmIv = finder.findRequiredViewAsType(source, R.id.cat_elm_iv, "field 'catElmIv'", ImageView.class);
            target.productItemNameTv = finder.findRequiredViewAsType(source, R.id.product_item_name_tv, "field 'productItemNameTv'", TextView.class);
            target.productItemPriceTv = finder.findRequiredViewAsType(source, R.id.product_item_price_tv, "field 'productItemPriceTv'", TextView.class);
            target.quantityIncBtn = finder.findRequiredViewAsType(source, R.id.quantity_inc_btn, "field 'quantityIncBtn'", Button.class);
            target.quantityTv = finder.findRequiredViewAsType(source, R.id.quantity_tv, "field 'quantityTv'", TextView.class);
            target.quantityDecBtn = finder.findRequiredViewAsType(source, R.id.quantity_dec_btn, "field 'quantityDecBtn'", Button.class);
            target.cartImageView = finder.findRequiredViewAsType(source, R.id.cartImageView, "field 'cartImageView'", ImageView.class);
            target.currencyTv = finder.findRequiredViewAsType(source, R.id.currency_tv, "field 'currencyTv'", TextView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            if (target == null) {
                // Reached when unbind runs again on the same binding, after the reference below
                // has been dropped.
                throw new IllegalStateException("Bindings already cleared.");
            }
            target.catElmIv = null;
            target.productItemNameTv = null;
            target.productItemPriceTv = null;
            target.quantityIncBtn = null;
            target.quantityTv = null;
            target.quantityDecBtn = null;
            target.cartImageView = null;
            target.currencyTv = null;
            // Dropping the holder reference marks the binding as cleared for the null check above.
            this.target = null;
        }
    }
}
