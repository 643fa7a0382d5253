package vn.galvevik.mailinhgrab;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private final String TAG = DatePickerFragment.class.getName();
    OnDatePickerListener mCallbackDatePicker;

    /**
     * Returns a bare instance. The listener must be set through setObjectCallBack after creation.
     */
    public static DatePickerFragment newInstanceDatePickerFragment() {
        return new DatePickerFragment();
    }

    public void setObjectCallBack(OnDatePickerListener setDatePicker) {
        mCallbackDatePicker = setDatePicker;
    }

    /**
     * The dialog opens at today's date in the device's default time zone.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default values for the picker
        final Calendar c = getCalendar();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    /**
     * monthOfYear is 0-based, as Calendar.MONTH.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // When no listener is set, the chosen date is dropped.
        if (mCallbackDatePicker != null)
            mCallbackDatePicker.setDatePicker(year, monthOfYear, dayOfMonth);
    }

    public interface OnDatePickerListener {
        public void setDatePicker(int year, int monthOfYear, int dayOfMonth);
    }

    private Calendar getCalendar() {
        return Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
    }
}
