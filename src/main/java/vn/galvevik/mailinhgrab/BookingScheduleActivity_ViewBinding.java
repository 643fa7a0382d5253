/*
 * Links BookingScheduleActivity's annotated fields to views found under a source view. Clicks on
 * the booking button, the date row and the time row go to doOnClick through debouncing listeners.
 * The one-argument constructor uses the window's decor view as the source. unbind nulls every
 * field it set and detaches the three listeners; a second unbind throws IllegalStateException.
 */
package vn.galvevik.mailinhgrab;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BookingScheduleActivity_ViewBinding implements Unbinder {
  private BookingScheduleActivity target;

  /**
   * Kept so unbind can remove the click listeners from the same views.
   */
  private View viewBtnBooking;
  private View viewVTime;
  private View viewVDate;

  @UiThread
  public BookingScheduleActivity_ViewBinding(BookingScheduleActivity target) {
    // Searches the whole window's view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookingScheduleActivity_ViewBinding(final BookingScheduleActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if the id is absent or the view is of a different type.
    target.datepicker = Utils.findRequiredViewAsType(source, R.id.datepicker, "field 'datepicker'", DatePicker.class);
    target.timepicker = Utils.findRequiredViewAsType(source, R.id.timepicker, "field 'timepicker'", TimePicker.class);
    // One view serves as both the btnBooking field and a click source, so the error text names
    // both.
    view = Utils.findRequiredView(source, R.id.btn_booking, "field 'btnBooking' and method 'doOnClick'");
    target.btnBooking = Utils.castView(view, R.id.btn_booking, "field 'btnBooking'", Button.class);
    viewBtnBooking = view;
    // A debouncing listener collapses rapid repeat clicks, so one burst of taps sends at most one
    // booking request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.v_date, "field 'vDate' and method 'doOnClick'");
    target.vDate = view;
    viewVDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.v_time, "field 'vTime' and method 'doOnClick'");
    target.vTime = view;
    viewVTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doOnClick(p0);
      }
    });
    target.tvSelectedDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvSelectedDate'", TextView.class);
    target.tvSelectedTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvSelectedTime'", TextView.class);
    target.tvStartLocation = Utils.findRequiredViewAsType(source, R.id.tv_start_location, "field 'tvStartLocation'", TextView.class);
    target.tvEndLocation = Utils.findRequiredViewAsType(source, R.id.tv_end_location, "field 'tvEndLocation'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookingScheduleActivity target = this.target;
    // target doubles as the bound flag: null means bindings are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.datepicker = null;
    target.timepicker = null;
    target.btnBooking = null;
    target.vDate = null;
    target.vTime = null;
    target.tvSelectedDate = null;
    target.tvSelectedTime = null;
    target.tvStartLocation = null;
    target.tvEndLocation = null;

    // Removing the listeners means these views no longer hold the activity through their anonymous
    // listeners.
    viewBtnBooking.setOnClickListener(null);
    viewBtnBooking = null;
    viewVDate.setOnClickListener(null);
    viewVDate = null;
    viewVTime.setOnClickListener(null);
    viewVTime = null;
  }
}
