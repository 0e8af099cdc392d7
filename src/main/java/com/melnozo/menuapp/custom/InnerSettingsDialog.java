/*
 * Shows a bottom-anchored settings dialog whose checkboxes read and write app preferences, plus
 * logout and close buttons. onCreateDialog inflates the layout and binds its views through
 * ButterKnife, and onDestroyView undoes that binding. It loads each stored flag into its checkbox,
 * then attaches listeners that write every later change straight back to preferences.
 * onActivityCreated adds the window animation once the dialog exists. onDismiss notifies an
 * optional OnDismissListener and ends the hosting activity when it is a SplashActivity.
 */
package com.melnozo.menuapp.custom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.melnozo.menuapp.R;
import com.melnozo.menuapp.SplashActivity;
import com.melnozo.menuapp.utils.Utility;

public class InnerSettingsDialog extends DialogFragment {
    @BindView(R.id.confirm_checkbox)
    AppCompatCheckBox confirmCheckbox;
    @BindView(R.id.change_table_btn)
    Button changeTableBtn;
    @BindView(R.id.logout_btn)
    Button logoutBtn;
    @BindView(R.id.as_nadel_check)
    AppCompatCheckBox asNadelCheck;
    @BindView(R.id.as_nadel_layout)
    LinearLayout as_nadel_layout;
    @BindView(R.id.is_confirm_orders_layout)
    LinearLayout isConfirmOrdersLayout;
    @BindView(R.id.close_btn)
    Button closeBtn;
    /**
     * Holds the binding made in onCreateDialog; onDestroyView releases it.
     */
    Unbinder unbinder;
    Unbinder unbinder1;
    Unbinder unbinder2;
    Unbinder unbinder3;
    Unbinder unbinder4;
    Unbinder unbinder5;
    Unbinder unbinder6;
    /**
     * Optional callback set through setOnDismissListener and called on each dismiss; null means
     * none.
     */
    OnDismissListener onDismissListener;
    @BindView(R.id.lock_app_check)
    AppCompatCheckBox lockAppCheck;
    @BindView(R.id.request_pass_tables_check)
    AppCompatCheckBox requestPassTablesCheck;
    @BindView(R.id.request_pass_tables_layout)
    LinearLayout requestPassTablesLayout;
    @BindView(R.id.direct_confirmation_check)
    AppCompatCheckBox directConfirmationCheck;
    @BindView(R.id.direct_confirmation_layout)
    LinearLayout directConfirmationLayout;
    private boolean view_tables = true;

    private boolean pro = false;

    @Override
    public Dialog onCreateDialog(Bundle icicle) {
        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = mInflater.inflate(R.layout.lite_settings_dialog, null);
        // Binding must come before any field use below; the @BindView fields are null until then.
        unbinder = ButterKnife.bind(this, view);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Stored as a string; the default "1" means the confirm-orders section shows when nothing
        // is saved.
        String is_confirm_orders = Utility.getStringFromPref(getActivity(), "is_confirm_order", "1");
        Log.i("is_confirm_orders", is_confirm_orders);
        // The confirm checkbox is hidden when Utility.hasOrders reports false; its stored state is
        // still loaded below.
        if (!Utility.hasOrders(getActivity())) {
            confirmCheckbox.setVisibility(View.GONE);
        }
        boolean can_confirm_orders = Utility.getBooleanFromPref(getActivity(), "can_confirm_orders", false);
        boolean as_nadel = Utility.getBooleanFromPref(getActivity(), "as_nadel", false);
        // Unlike the other flags, the table-password flag defaults to true when nothing is stored.
        boolean req_pass_tables = Utility.getBooleanFromPref(getActivity(), "tables_request_pass", true);
        boolean direct_confirmation = Utility.getBooleanFromPref(getActivity(), "direct_confirmation", false);

        // Initial states are applied before the listeners are attached, so loading them does not
        // write the same values back to preferences.
        directConfirmationCheck.setChecked(direct_confirmation);
        asNadelCheck.setChecked(as_nadel);
        confirmCheckbox.setChecked(can_confirm_orders);
        requestPassTablesCheck.setChecked(req_pass_tables);

        directConfirmationCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Utility.addToPref(getActivity(), "direct_confirmation", isChecked);
            }
        });

        requestPassTablesCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Utility.addToPref(getActivity(), "tables_request_pass", isChecked);
            }
        });

        asNadelCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Utility.addToPref(getActivity(), "as_nadel", isChecked);
            }
        });

        boolean lockApp = Utility.getBooleanFromPref(getActivity(), "lock_app", false);
        lockAppCheck.setChecked(lockApp);
        lockAppCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Utility.addToPref(getActivity(), "lock_app", isChecked);
                // Besides saving the flag, this sends a broadcast with this action so any
                // registered receiver learns the lock setting changed.
                getActivity().sendBroadcast(new Intent("com.melnozo.restuaranttalabati.lockapp"));
            }
        });

        // Any stored value other than exactly "1", such as "0", hides the whole confirm-orders
        // layout.
        if (!is_confirm_orders.equals("1")) {
            isConfirmOrdersLayout.setVisibility(View.GONE);
        }

        confirmCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Utility.addToPref(getActivity(), "can_confirm_orders", isChecked);
            }
        });

        // The change-table button is always hidden, whatever its binding sets up.
        changeTableBtn.setVisibility(View.GONE);
        // A plain Dialog, not an AlertDialog, is returned, with the bound view as its content and
        // no title bar.
        Dialog dialog = new Dialog(getActivity());
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // The attributes are anchored to the bottom edge, and the flag that dims what lies behind
        // is cleared.
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Rect displayRectangle = new Rect();
        Window wi = dialog.getWindow();
        wi.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int maxWidth = size.x - 20;
        int maxHeight = size.y - 20;
        wlp.copyFrom(dialog.getWindow().getAttributes());
        // Width is the display width minus 100 pixels; for example, 1080 gives 980.
        wlp.width = size.x - 100;
        // A transparent window background lets the layout's own shape show without the default
        // frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound fields are null, and a second unbind would throw
        // IllegalStateException.
        unbinder.unbind();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog window exists only after onCreateDialog, so the animation style is set here
        // rather than there.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
        // Dismissing the dialog also finishes the host when it is a SplashActivity, so that
        // activity does not stay open once the settings close.
        if (getActivity() instanceof SplashActivity) {
            getActivity().finish();
        }
    }

    @OnClick({R.id.logout_btn, R.id.close_btn, R.id.change_table_btn})
    public void onViewClicked(View view) {
        // Logout delegates to Utility.logout; close uses finishAffinity to finish this activity
        // and the ones below it in the task; change_table_btn matches no case.
        switch (view.getId()) {
            case R.id.logout_btn:
                Utility.logout(getActivity());
                break;
            case R.id.close_btn:
                getActivity().finishAffinity();
                break;
        }
    }

    public OnDismissListener getOnDismissListener() {
        return onDismissListener;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void view_table_change(boolean b) {
        view_tables = b;
    }

    public void pro(boolean b) {
        pro = b;
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
