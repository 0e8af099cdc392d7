/*
 * Connects an InnerSettingsDialog to the views in its layout through ButterKnife, and later
 * disconnects it. bind hands the target, finder and source to InnerUnbinder. Its constructor looks
 * up each required view by id, stores it in the matching field of the target, and routes clicks on
 * the change-table, logout and close buttons to the target's onViewClicked. unbind reverses that:
 * it nulls the target's view fields, removes the three click listeners and drops its own
 * references, so it may run only once per binding.
 */
package com.melnozo.menuapp.custom;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melnozo.menuapp.R;

public class InnerSettingsDialog$$ViewBinder<T extends InnerSettingsDialog> implements ViewBinder<T> {

  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Keeps the target and the three clickable views so that unbind can detach their listeners; the
   * other views get no listener and are not kept.
   */
  protected static class InnerUnbinder<T extends InnerSettingsDialog> implements Unbinder {
    protected T target;

    private View changeTableBtnView;

    private View logoutBtnView;

    private View closeBtnView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // findRequiredView and its typed form fail when the id is absent from source; the quoted
      // text names the field and method for that failure message.
      target.confirmCheckbox = finder.findRequiredViewAsType(source, R.id.confirm_checkbox, "field 'confirmCheckbox'", AppCompatCheckBox.class);
      View view;
      view = finder.findRequiredView(source, R.id.change_table_btn, "field 'changeTableBtn' and method 'onViewClicked'");
      target.changeTableBtn = finder.castView(view, R.id.change_table_btn, "field 'changeTableBtn'");
      changeTableBtnView = view;
      // DebouncingOnClickListener ignores repeated taps that arrive before the main thread runs
      // its reset, so a quick double tap calls onViewClicked once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.logout_btn, "field 'logoutBtn' and method 'onViewClicked'");
      target.logoutBtn = finder.castView(view, R.id.logout_btn, "field 'logoutBtn'");
      logoutBtnView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      target.asNadelCheck = finder.findRequiredViewAsType(source, R.id.as_nadel_check, "field 'asNadelCheck'", AppCompatCheckBox.class);
      target.as_nadel_layout = finder.findRequiredViewAsType(source, R.id.as_nadel_layout, "field 'as_nadel_layout'", LinearLayout.class);
      target.isConfirmOrdersLayout = finder.findRequiredViewAsType(source, R.id.is_confirm_orders_layout, "field 'isConfirmOrdersLayout'", LinearLayout.class);
      view = finder.findRequiredView(source, R.id.close_btn, "field 'closeBtn' and method 'onViewClicked'");
      target.closeBtn = finder.castView(view, R.id.close_btn, "field 'closeBtn'");
      closeBtnView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      target.lockAppCheck = finder.findRequiredViewAsType(source, R.id.lock_app_check, "field 'lockAppCheck'", AppCompatCheckBox.class);
      target.requestPassTablesCheck = finder.findRequiredViewAsType(source, R.id.request_pass_tables_check, "field 'requestPassTablesCheck'", AppCompatCheckBox.class);
      target.requestPassTablesLayout = finder.findRequiredViewAsType(source, R.id.request_pass_tables_layout, "field 'requestPassTablesLayout'", LinearLayout.class);
      target.directConfirmationCheck = finder.findRequiredViewAsType(source, R.id.direct_confirmation_check, "field 'directConfirmationCheck'", AppCompatCheckBox.class);
      target.directConfirmationLayout = finder.findRequiredViewAsType(source, R.id.direct_confirmation_layout, "field 'directConfirmationLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A null target marks a binding that is already cleared, so a second unbind throws instead
      // of touching nulled fields.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.confirmCheckbox = null;
      target.changeTableBtn = null;
      target.logoutBtn = null;
      target.asNadelCheck = null;
      target.as_nadel_layout = null;
      target.isConfirmOrdersLayout = null;
      target.closeBtn = null;
      target.lockAppCheck = null;
      target.requestPassTablesCheck = null;
      target.requestPassTablesLayout = null;
      target.directConfirmationCheck = null;
      target.directConfirmationLayout = null;

      // Clearing the listeners drops the anonymous classes that hold target, so the views no
      // longer reach the dialog.
      changeTableBtnView.setOnClickListener(null);
      changeTableBtnView = null;
      logoutBtnView.setOnClickListener(null);
      logoutBtnView = null;
      closeBtnView.setOnClickListener(null);
      closeBtnView = null;

      this.target = null;
    }
  }
}
