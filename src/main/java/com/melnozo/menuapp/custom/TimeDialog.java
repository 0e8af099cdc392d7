/*
 * Wraps a 24-hour TimePickerDialog that starts at the current time. It reports the choice to one
 * listener as a zero-padded string, or null when the picker is cancelled. The fragment is itself
 * the OnTimeSetListener, so onTimeSet and onCancel are the only two places that notify.
 */
package com.melnozo.menuapp.custom;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TimePicker;

import com.melnozo.menuapp.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Time picker shown by DateDialog. The listener is set after show(), so it is read only when the
 * time is picked: "HH:mm" on OK, null on cancel.
 */
public class TimeDialog extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    OnItemSelectedListener listener;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        TimePickerDialog time = new TimePickerDialog(getActivity(), this,
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
        time.setTitle(getString(R.string.select_time));
        time.setCancelable(true);
        return time;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null)
            listener.onItemSelected(null);
    }

    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (listener != null)
            listener.onItemSelected(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
    }

    public interface OnItemSelectedListener {
        void onItemSelected(String Time);
    }
}
