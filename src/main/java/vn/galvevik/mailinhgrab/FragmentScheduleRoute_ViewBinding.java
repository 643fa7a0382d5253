/*
 * Fills every view field of FragmentScheduleRoute from a root view and clears them again later.
 * The constructor looks up each id and requires it to exist with the expected type. unbind then
 * sets the same fields back to null. It must be constructed before the fragment uses its views,
 * and unbind may run only once per binding.
 */
package vn.galvevik.mailinhgrab;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import vn.galvevik.customview.RoundedImageView;

public class FragmentScheduleRoute_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private FragmentScheduleRoute target;

  @UiThread
  public FragmentScheduleRoute_ViewBinding(FragmentScheduleRoute target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the given field when the id is missing
    // or has another type, so the layout must hold every id listed.
    target.lvContent = Utils.findRequiredViewAsType(source, R.id.lv_content, "field 'lvContent'", ListView.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.lnlDetailScheduleRoute = Utils.findRequiredViewAsType(source, R.id.lnl_detail_schedule_route, "field 'lnlDetailScheduleRoute'", LinearLayout.class);
    target.tvTimeStart = Utils.findRequiredViewAsType(source, R.id.tv_time_start, "field 'tvTimeStart'", TextView.class);
    target.tvAddresstart = Utils.findRequiredViewAsType(source, R.id.tv_address_start, "field 'tvAddresstart'", TextView.class);
    target.btnCancelSchedule = Utils.findRequiredViewAsType(source, R.id.btn_cancel_schedule, "field 'btnCancelSchedule'", Button.class);
    target.lnlInfoDriverAccept = Utils.findRequiredViewAsType(source, R.id.lnl_info_driver_accept, "field 'lnlInfoDriverAccept'", LinearLayout.class);
    target.imvAvatar = Utils.findRequiredViewAsType(source, R.id.imv_avatar, "field 'imvAvatar'", RoundedImageView.class);
    target.tvNameDriver = Utils.findRequiredViewAsType(source, R.id.tv_name_driver, "field 'tvNameDriver'", TextView.class);
    // The ratingBar field is bound to the ratingBar1 id, so its field name and id do not match.
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar1, "field 'ratingBar'", RatingBar.class);
    target.tvNumberCar = Utils.findRequiredViewAsType(source, R.id.tv_number_car, "field 'tvNumberCar'", TextView.class);
    target.tvNameCar = Utils.findRequiredViewAsType(source, R.id.tv_name_car, "field 'tvNameCar'", TextView.class);
    target.btnCancelScheduleAccept = Utils.findRequiredViewAsType(source, R.id.btn_cancel_shedule_accepted, "field 'btnCancelScheduleAccept'", Button.class);
    target.btnCallDriver = Utils.findRequiredViewAsType(source, R.id.btn_call_driver_accept, "field 'btnCallDriver'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the target to a local and clears the field first, so a second unbind call hits the
    // check and throws.
    FragmentScheduleRoute target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fields to null releases the fragment's references to the old view tree.
    target.lvContent = null;
    target.tvEmpty = null;
    target.swipeRefreshLayout = null;
    target.lnlDetailScheduleRoute = null;
    target.tvTimeStart = null;
    target.tvAddresstart = null;
    target.btnCancelSchedule = null;
    target.lnlInfoDriverAccept = null;
    target.imvAvatar = null;
    target.tvNameDriver = null;
    target.ratingBar = null;
    target.tvNumberCar = null;
    target.tvNameCar = null;
    target.btnCancelScheduleAccept = null;
    target.btnCallDriver = null;
  }
}
