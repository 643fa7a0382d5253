/*
 * Shows a time picker dialog preset to the current local hour and minute and forwards the user's
 * choice to a listener. Callers create the fragment with newInstanceTimePickerFragment, set the
 * listener through setObjectCallBack, and then show it. The dialog uses 24-hour display when the
 * device setting asks for it.
 */
package vn.galvevik.mailinhgrab;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private final String TAG = TimePickerFragment.class.getName();
    OnTimePickerListener mCallbackTimePicker;

    public static TimePickerFragment newInstanceTimePickerFragment() {
        return new TimePickerFragment();
    }

    public void setObjectCallBack(OnTimePickerListener setTimePicker) {
        mCallbackTimePicker = setTimePicker;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        final Calendar c = getCalendar();
        // HOUR_OF_DAY gives 0 to 23 whatever the display format, so a 2 PM default is passed as
        // 14.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // With no listener set, the chosen time is dropped. hourOfDay arrives as 0 to 23 even in
        // 12-hour display.
        if (mCallbackTimePicker != null)
            mCallbackTimePicker.setTimePicker(hourOfDay, minute);
    }

    public interface OnTimePickerListener {
        public void setTimePicker(int hourOfDay, int minute);
    }

    /**
     * Uses the device's default time zone and locale, so the preset time matches the local clock.
     */
    private Calendar getCalendar() {
        return Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
    }
}
