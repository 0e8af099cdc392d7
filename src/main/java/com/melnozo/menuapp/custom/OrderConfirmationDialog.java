/*
 * A password dialog. Callers set the message and listener, then show it. onCreateDialog builds the
 * dialog, and its OK button compares the typed text with the stored "password" pref. A match
 * dismisses the dialog and notifies the listener; a mismatch marks the field and keeps the dialog
 * open.
 */
package com.melnozo.menuapp.custom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melnozo.menuapp.R;
import com.melnozo.menuapp.utils.Utility;

/**
 * Password gate: the listener runs only when the typed password equals the stored "password".
 */
public class OrderConfirmationDialog extends DialogFragment {
    /**
     * Read only in onCreateDialog, so setMessage has no effect once the dialog is built. It is a
     * plain field, not an argument, so it is lost if the fragment is recreated.
     */
    String message;
    OnOrderConfirmListener onOrderConfirmListener;
    EditText passwordEdit;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_order_confirmation, null);
        passwordEdit = (EditText) view.findViewById(R.id.order_confirmation_pass_edit);
        Button okBtn = (Button) view.findViewById(R.id.order_confirmation_ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An exact, case-sensitive string comparison with the saved password.
                if (passwordEdit.getText().toString().equals(Utility.getStringFromPref(getActivity(), "password", ""))) {
                    dismiss();
                    // A null listener is allowed; the dialog then just closes.
                    if (onOrderConfirmListener != null)
                        onOrderConfirmListener.onOrderConfirmed();
                } else {
                    passwordEdit.setError(getString(R.string.order_confirmation_wrong_pass));
                }
            }
        });
        builder.setMessage(message);
        builder.setView(view);
        return builder.create();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOnOrderConfirmListener(OnOrderConfirmListener onOrderConfirmListener) {
        this.onOrderConfirmListener = onOrderConfirmListener;
    }

    public interface OnOrderConfirmListener {
        void onOrderConfirmed();
    }
}
