/*
 * Lets the user pick a date and then a time, and reports the combined value to every registered
 * listener. The DatePickerDialog built in onCreateDialog calls onDateSet, which formats the date,
 * opens a TimeDialog and, once that dialog reports back, passes either "yyyy-MM-dd <time>" or null
 * to the listeners. Cancelling the date dialog passes null too. The last combined value is also
 * kept in the static Date field, which all instances share.
 */
package com.melnozo.menuapp.custom;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.DatePicker;

import com.melnozo.menuapp.R;

import java.util.ArrayList;
import java.util.Calendar;

public class DateDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Filled by setOnItemSelectedListener, which adds rather than replaces, so every listener
     * added is called on each result.
     */
    ArrayList<OnItemSelectedListener> listener = new ArrayList<>();
    public static String Date;

    String new_date="";

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which matches what DatePickerDialog takes; onDateSet adds
        // one back before formatting.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog date = new DatePickerDialog(getActivity(), this, year, month, day);
        date.setTitle(getString(R.string.SelectDate));
        date.setCancelable(true);
        return date;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener.add(listener);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            for (OnItemSelectedListener listener : listener) {
                listener.onItemSelected(null);
            }
        }
    }

    public void onDateSet(DatePicker view, int year, int monthOfYeare, int dayOfMonth) {
        // The picker reports months from 0, so month 2 becomes 3; with zero padding, year Y, month
        // 2 and day 5 yield Y-03-05.
        int monthOfYear = monthOfYeare+1;
        String monthString = monthOfYear < 10 ? "0" + monthOfYear : "" + monthOfYear;
        String dayString = dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth;

        new_date = year + "-" + monthString + "-" + dayString;
        Log.d("newData1",new_date);

        TimeDialog newFragment = new TimeDialog();
        newFragment.show(getActivity().getFragmentManager(), "Date Picker");
        newFragment.setOnItemSelectedListener(new TimeDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String Time) {
                // new_date is read when the time arrives, so it holds the date chosen in this
                // dialog; a null Time means the time step ended without a value, and listeners get
                // null.
                Date = new_date + " " + Time;
                if (Time == null) {
                    if (listener != null) {
                        for (OnItemSelectedListener listener : listener) {
                            listener.onItemSelected(null);
                        }
                    }
                } else {
                    if (listener != null) {
                        for (OnItemSelectedListener listener : listener) {
                            listener.onItemSelected(Date);
                        }
                    }
                }
            }
        });

    }

    public interface OnItemSelectedListener {
        public void onItemSelected(String date);
    }
}
