/*
 * Attaches the booking schedule dialog's start and end location labels, booking button and date
 * and time pickers to BookingScheduleController's fields, and unbind() detaches them again. The
 * constructor must run on the UI thread after the layout holding these ids has been inflated. From
 * then on the controller can read the fields until unbind() is called, and unbind() may be called
 * only once.
 */
package vn.galvevik.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import vn.galvevik.mailinhgrab.R;

/**
 * Binds BookingScheduleController's views from the dialog's inflated layout.
 */
public class BookingScheduleController_ViewBinding implements Unbinder {
  private BookingScheduleController target;

  @UiThread
  public BookingScheduleController_ViewBinding(BookingScheduleController target, View source) {
    this.target = target;

    // Each lookup throws when its id is missing from source or belongs to another view type, so a
    // layout change fails here instead of leaving a null for later.
    target.tvStartLocation = Utils.findRequiredViewAsType(source, R.id.tv_start_location, "field 'tvStartLocation'", TextView.class);
    target.tvEndLocation = Utils.findRequiredViewAsType(source, R.id.tv_end_location, "field 'tvEndLocation'", TextView.class);
    target.btnBooking = Utils.findRequiredViewAsType(source, R.id.btn_booking, "field 'btnBooking'", Button.class);
    target.datepicker = Utils.findRequiredViewAsType(source, R.id.datepicker, "field 'datepicker'", DatePicker.class);
    target.timepicker = Utils.findRequiredViewAsType(source, R.id.timepicker, "field 'timepicker'", TimePicker.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookingScheduleController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvStartLocation = null;
    target.tvEndLocation = null;
    target.btnBooking = null;
    target.datepicker = null;
    target.timepicker = null;
  }
}
