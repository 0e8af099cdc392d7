/*
 * Wires the login activity's view fields and click handlers to views found by id, and undoes that
 * wiring on request. bind creates an InnerUnbinder, whose constructor looks up each required view
 * in source, stores it in the target's field, and attaches a debouncing click listener that calls
 * the matching onViewClicked method. The unbinder also keeps its own references to the five views
 * that get listeners, so unbind can detach them. unbind then nulls the target's fields and its own
 * target reference, so a second call throws.
 */
package com.melnozo.menuapp;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class LoginBothActivity$$ViewBinder<T extends LoginBothActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // All binding happens in the InnerUnbinder constructor, and the returned object is the only
    // handle for clearing it.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends LoginBothActivity> implements Unbinder {
    protected T target;

    /**
     * These views are kept only so unbind can remove the click listeners set in the constructor.
     * action_settings has a listener but no target field, so this is the only reference to it.
     */
    private View view2131755260;

    private View view2131755259;

    private View view2131755262;

    private View view2131755263;

    private View view2131755261;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // Reused for each view that needs both a field and a click listener, so a single lookup
      // serves both the cast and the listener.
      View view;
      target.usernameEdit = finder.findRequiredViewAsType(source, R.id.username_edit, "field 'usernameEdit'", EditText.class);
      target.passwordEdit = finder.findRequiredViewAsType(source, R.id.password_edit, "field 'passwordEdit'", EditText.class);
      // findRequiredView fails with this description when the id is absent, so the layout must
      // contain every view listed here.
      view = finder.findRequiredView(source, R.id.login_btn, "field 'LoginBtn' and method 'onViewClicked'");
      target.LoginBtn = (Button) finder.castView(view, R.id.login_btn, "field 'LoginBtn'");
      view2131755260 = view;
      // DebouncingOnClickListener drops rapid repeat clicks before they reach doClick.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked();
        }
      });
      view = finder.findRequiredView(source, R.id.scan_qr_btn, "field 'scanQrBtn' and method 'onViewClicked2'");
      target.scanQrBtn = (Button) finder.castView(view, R.id.scan_qr_btn, "field 'scanQrBtn'");
      view2131755259 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked2();
        }
      });
      view = finder.findRequiredView(source, R.id.discover_tv, "field 'discoverTv' and method 'onViewClicked6'");
      target.discoverTv = (TextView) finder.castView(view, R.id.discover_tv, "field 'discoverTv'");
      view2131755262 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked6();
        }
      });
      view = finder.findRequiredView(source, R.id.resturants_tv, "field 'resturants_tv' and method 'onViewClicked7'");
      target.resturants_tv = (TextView) finder.castView(view, R.id.resturants_tv, "field 'resturants_tv'");
      view2131755263 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked7();
        }
      });
      // action_settings gets only a click listener; no target field is assigned for it.
      view = finder.findRequiredView(source, R.id.action_settings, "method 'onViewClicked5'");
      view2131755261 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked5();
        }
      });
    }

    @Override public void unbind() {
      T target = this.target;
      // A null target marks an unbinder that has already been cleared, so a repeated unbind fails
      // here instead of touching the views a second time.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.usernameEdit = null;
      target.passwordEdit = null;
      target.LoginBtn = null;
      target.scanQrBtn = null;
      target.discoverTv = null;
      target.resturants_tv = null;

      // Listeners are detached before the references are dropped; otherwise each view would keep
      // its anonymous listener, which holds the target.
      view2131755260.setOnClickListener(null);
      view2131755260 = null;
      view2131755259.setOnClickListener(null);
      view2131755259 = null;
      view2131755262.setOnClickListener(null);
      view2131755262 = null;
      view2131755263.setOnClickListener(null);
      view2131755263 = null;
      view2131755261.setOnClickListener(null);
      view2131755261 = null;

      this.target = null;
    }
  }
}
