/*
 * A non-cancelable, title-less dialog over a transparent window. The showing flag is set in show()
 * and cleared by every dismissal path, including onDismiss, so a later show() works again after
 * any kind of close.
 */
package com.melnozo.menuapp.custom;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.melnozo.menuapp.R;

/**
 * A spinner the user cannot dismiss. Screens keep one instance and call show() for every request,
 * so a show() while it is already shown is ignored.
 */
public class ProgressDialog extends DialogFragment {
    private boolean showing = false;

    public ProgressDialog() {
        // Set in the constructor so a back press cannot close the spinner while a request runs.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // showing catches a second call made before the fragment transaction commits, while
        // isAdded is still false. isAdded covers the case where the fragment is already attached.
        if (showing || isAdded()) {
            return;
        }
        showing = true;
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        showing = false;
        super.dismiss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        showing = false;
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Also reset here because the dialog can close without dismiss() being called on the
        // fragment.
        showing = false;
        super.onDismiss(dialog);
    }
}
