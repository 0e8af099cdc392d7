/*
 * Gathers delivery details before an order is sent. It collects an address and mobile number
 * prefilled from preferences, a comment, a checkbox flag, and a choice between sending now or at a
 * chosen later time. The send-later button opens DateDialog: a non-empty result is stored in Datet
 * and shown on the button, while an empty result switches back to send-now. Choosing send-now
 * clears the stored date. Confirm requires a non-empty address and mobile number, hands all values
 * to every registered listener, and dismisses the dialog. setTitle must be called before the
 * dialog is shown, because the title is read only in onCreateDialog.
 */
package com.melnozo.menuapp.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melnozo.menuapp.R;
import com.melnozo.menuapp.utils.Utility;

import java.util.ArrayList;

public class adreessDialog extends DialogFragment {

    EditText adress;
    CheckBox lcoction;
    EditText comment;
    EditText mobile_edit;
    ArrayList<OnItemSelectedListener> listener = new ArrayList<>();
    TextView tv;
    String title;
    RadioGroup radioGroup;
    RadioButton chec_send_later, chec_send_now;
    private boolean Alert_enabled = true;
    /**
     * An empty string means send now; it is passed to listeners as future_send.
     */
    String Datet = "";

    Boolean Is_Check_Send_later = false;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.adrees_confirmation, null, false);
        adress = (EditText) v.findViewById(R.id.password_edit);
        lcoction = (CheckBox) v.findViewById(R.id.lcoction);
        comment = (EditText) v.findViewById(R.id.comment);
        mobile_edit = (EditText) v.findViewById(R.id.mobile_edit);
        mobile_edit.setText(Utility.getStringFromPref(getActivity(), "mobile"));
        radioGroup = (RadioGroup) v.findViewById(R.id.ridioo);
        chec_send_later = (RadioButton) v.findViewById(R.id.chec_send_later);
        chec_send_now = (RadioButton) v.findViewById(R.id.chec_send_now);
        adress.setText(Utility.getStringFromPref(getActivity(),"address"));


        Button confirmBtn = (Button) v.findViewById(R.id.confirm_button);


        // This fires for programmatic checks too, so the setChecked call after an empty date
        // result also runs onChangeRidio and clears the date.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onChangeRidio(checkedId);

            }
        });

        // A click listener is used instead of a check change, so tapping send-later again while it
        // is already selected still reopens the picker.
        chec_send_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateDialog newFragment = new DateDialog();
                newFragment.show(getActivity().getFragmentManager(), "Date Picker");
                newFragment.setOnItemSelectedListener(new DateDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(String Date) {
                        Datet = Date;
                        // Only a non-null, non-empty result counts as a scheduled time; anything
                        // else falls back to send-now.
                        if (Datet != null && !Datet.equals("") && !Datet.isEmpty()) {
                            Is_Check_Send_later = true;
                            chec_send_later.setText(Datet);


                        } else {

                            chec_send_now.setChecked(true);
                            chec_send_later.setText(getText(R.string.send_to_latewr));


                        }


                    }
                });

            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Fields are checked in order and only the first empty one gets an error; the
                // comment may be empty.
                if (adress.getText().toString().isEmpty()) {
                    adress.setError(getString(R.string.empty_msg));
                } else if (mobile_edit.getText().toString().isEmpty()) {
                    mobile_edit.setError(getString(R.string.empty_msg));
                } else {
                    if (listener != null) {
                        for (OnItemSelectedListener l : listener) {

                            // Datet is "" for send-now, or the text returned by DateDialog for
                            // send-later.
                            l.onItemSelected(adress.getText().toString(), comment.getText().toString(), mobile_edit.getText().toString(), lcoction.isChecked(), Datet);
                        }

                        // Runs only after all listeners have been called, and the dialog stays
                        // open while a field is still empty.
                        dismiss();
                    }
                }


            }
        });


        builder.setView(v);
        // Uses the title set before showing; a null title means the builder adds no title.
        builder.setTitle(title);

        return builder.create();

    }


    public interface OnItemSelectedListener {
        public void onItemSelected(String address, String comment, String mobile, boolean checked, String future_send);
    }


    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener.add(listener);
    }


    /**
     * Only send-now needs handling here, since send-later is handled by the click listener that
     * opens the date picker. Resetting both labels and Datet keeps the buttons and the value
     * passed on confirm in step.
     */
    public void onChangeRidio(int checkedId) {
        switch (checkedId) {
            case R.id.chec_send_now:
                Is_Check_Send_later = false;
                chec_send_later.setText(getText(R.string.send_to_latewr));
                chec_send_now.setText(getText(R.string.send_to_now));
                Datet = "";

                break;

        }

    }

    public void disableAlert() {
        Alert_enabled = false;
    }

    public void setTitle(final String title) {
        this.title = title;
    }


}
