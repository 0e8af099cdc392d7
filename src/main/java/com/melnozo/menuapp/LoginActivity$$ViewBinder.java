/*
 * Binds the login screen's views into a LoginActivity and routes four of their clicks back to it.
 * bind creates an InnerUnbinder whose constructor looks up each required view by id, stores it in
 * the matching activity field, and gives the login, forgot-password, registration and skip views
 * debounced listeners that call onViewClicked, onViewClicked2, onViewClicked4 and onViewClicked5.
 * unbind reverses this by nulling every field and listener, and it can succeed only once per
 * binding.
 */
package com.melnozo.menuapp;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText;

/**
 * bind does all of its work in the InnerUnbinder constructor, and the returned Unbinder is the
 * only handle for clearing those bindings later.
 */
public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        return new InnerUnbinder<>(target, finder, source);
    }

    /**
     * Keeps the target and the four clickable views so that unbind can detach their listeners
     * after the activity's own fields have been cleared.
     */
    protected static class InnerUnbinder<T extends LoginActivity> implements Unbinder {
        protected T target;
         private View loginBtnView;
         private View forgetPassView;
         private View qrCodeView;
         private View skipView;

        /**
         * Each findRequired call fails at bind time if the id is missing from source or the view
         * has the wrong type, and the description string names the field in that error.
         */
        protected InnerUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            target.usernameEdit = finder.findRequiredViewAsType(source, R.id.username_edit, "field 'usernameEdit'", EditText.class);
            target.passwordEdit = finder.findRequiredViewAsType(source, R.id.password_edit, "field 'passwordEdit'", ShowHidePasswordEditText.class);
            View view;
            // One lookup serves both the field and the click handler; the view is also kept in
            // loginBtnView because unbind nulls target.LoginBtn before it removes the listener.
            view = finder.findRequiredView(source, R.id.reserve_table_btn, "field 'LoginBtn' and method 'onViewClicked'");
            target.LoginBtn = (Button) finder.castView(view, R.id.reserve_table_btn, "field 'LoginBtn'");
            loginBtnView = view;
            // DebouncingOnClickListener drops further clicks on any debounced view until its
            // posted re-enable runs on the main thread, so one burst of taps calls the handler
            // once.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.onViewClicked();
                }
            });
            view = finder.findRequiredView(source, R.id.forget_pass_tv, "field 'forgetPassTv' and method 'onViewClicked2'");
            target.forgetPassTv = (TextView) finder.castView(view, R.id.forget_pass_tv, "field 'forgetPassTv'");
            forgetPassView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.onViewClicked2();
                }
            });
            view = finder.findRequiredView(source, R.id.qr_code_tv, "field 'qrCodeTv' and method 'onViewClicked4'");
            target.qrCodeTv = (TextView) finder.castView(view, R.id.qr_code_tv, "field 'qrCodeTv'");
            qrCodeView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.onViewClicked4();
                }
            });
            view = finder.findRequiredView(source, R.id.skip, "field 'skip' and method 'onViewClicked5'");
            target.skip = (TextView) finder.castView(view, R.id.skip, "field 'skip'");
            skipView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.onViewClicked5();
                }
            });
            // The remaining views get no listeners here, because LoginActivity attaches its own
            // click handlers to the three role layouts in onCreate.
            target.delivery_lay = finder.findRequiredViewAsType(source, R.id.delivery_lay, "field 'delivery_lay'", RelativeLayout.class);
            target.user_lay = finder.findRequiredViewAsType(source, R.id.user_lay, "field 'user_lay'", RelativeLayout.class);
            target.admin_lay = finder.findRequiredViewAsType(source, R.id.admin_lay, "field 'admin_lay'", RelativeLayout.class);
            target.delivery = finder.findRequiredViewAsType(source, R.id.delivery, "field 'delivery'", ImageView.class);
            target.text_delivery = finder.findRequiredViewAsType(source, R.id.text_delivery, "field 'text_delivery'", TextView.class);
            target.user = finder.findRequiredViewAsType(source, R.id.user, "field 'user'", ImageView.class);
            target.text_user = finder.findRequiredViewAsType(source, R.id.text_user, "field 'text_user'", TextView.class);
            target.rust = finder.findRequiredViewAsType(source, R.id.rust, "field 'rust'", ImageView.class);
            target.text_rust = finder.findRequiredViewAsType(source, R.id.text_rust, "field 'text_rust'", TextView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A second call throws, because the first call sets target to null at its end.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.usernameEdit = null;
            target.passwordEdit = null;
            target.LoginBtn = null;
            target.forgetPassTv = null;
            target.qrCodeTv = null;
            target.skip = null;
            target.delivery_lay = null;
            target.user_lay = null;
            target.admin_lay = null;
            target.delivery = null;
            target.text_delivery = null;
            target.user = null;
            target.text_user = null;
            target.rust = null;
            target.text_rust = null;

            // Listeners are removed through the saved views because the matching target fields are
            // already null at this point, which also drops the anonymous listeners' references to
            // the activity.
            loginBtnView.setOnClickListener(null);
            loginBtnView = null;
            forgetPassView.setOnClickListener(null);
            forgetPassView = null;
            qrCodeView.setOnClickListener(null);
            qrCodeView = null;
            skipView.setOnClickListener(null);
            skipView = null;

            this.target = null;
        }
    }
}
