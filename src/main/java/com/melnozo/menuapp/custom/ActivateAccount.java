/*
 * A dialog with a code field and a confirm button. An empty code only puts an error on the field.
 * A non-empty code closes the dialog and calls post_RegActview with the code and the "username"
 * and "pass" arguments. The host must be a LoginActivity and the arguments must be set, since the
 * cast and the argument reads are unchecked.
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

import com.melnozo.menuapp.LoginActivity;
import com.melnozo.menuapp.R;

/**
 * Asks for the activation code of the account in the arguments "username" and "pass" and hands
 * it to LoginActivity.post_RegActview, which posts activate.
 */
public class ActivateAccount extends DialogFragment {
    EditText codeEdit;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_activate_account, null);
        codeEdit = (EditText) view.findViewById(R.id.activate_code_edit);
        Button confirmBtn = (Button) view.findViewById(R.id.activate_confirm_btn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeEdit.getText().toString();
                if (code.isEmpty()) {
                    codeEdit.setError(getString(R.string.activate_empty_code));
                } else {
                    // The host is captured before dismiss(), since after the fragment is removed
                    // getActivity() may return null.
                    LoginActivity loginActivity = (LoginActivity) getActivity();
                    dismiss();
                    loginActivity.post_RegActview(code, getArguments().getString("username"), getArguments().getString("pass"));
                }
            }
        });
        // No builder buttons are set; the layout's confirm button is the only action.
        builder.setTitle(R.string.activate_title);
        builder.setView(view);
        return builder.create();
    }
}
