/*
 * Connects FragmentOccInfo's view fields and its action button to the inflated layout. The
 * constructor, marked for the UI thread, looks up each view by id and assigns it to the matching
 * field on the target. unbind reverses this and clears the click listener. The two calls must
 * happen in that order, once each.
 */
package vn.galvevik.mailinhgrab;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FragmentOccInfo_ViewBinding implements Unbinder {
  private FragmentOccInfo target;

  private View btnAction;

  @UiThread
  public FragmentOccInfo_ViewBinding(final FragmentOccInfo target, View source) {
    this.target = target;

    View view;
    // Each lookup throws an exception naming the field if the id is missing or the view has a
    // different type, so the layout must contain every one of these views.
    target.imvQrCode = Utils.findRequiredViewAsType(source, R.id.imgQRCode, "field 'imvQrCode'", ImageView.class);
    target.tvCard = Utils.findRequiredViewAsType(source, R.id.tv_number_car, "field 'tvCard'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time_use, "field 'tvTime'", TextView.class);
    target.tvCardType = Utils.findRequiredViewAsType(source, R.id.tv_card_type, "field 'tvCardType'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    target.tvAmoutUse = Utils.findRequiredViewAsType(source, R.id.tv_amount_use, "field 'tvAmoutUse'", TextView.class);
    target.tvAmountLimit = Utils.findRequiredViewAsType(source, R.id.tv_amount_limit, "field 'tvAmountLimit'", TextView.class);
    target.tvAmountRemaining = Utils.findRequiredViewAsType(source, R.id.tv_amount_remaining, "field 'tvAmountRemaining'", TextView.class);
    target.tvTitleAmount = Utils.findRequiredViewAsType(source, R.id.tv_title_balance, "field 'tvTitleAmount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_action, "method 'onClickView'");
    btnAction = view;
    // DebouncingOnClickListener drops clicks that arrive right after an earlier one, so rapid taps
    // reach onClickView only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentOccInfo target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imvQrCode = null;
    target.tvCard = null;
    target.tvTime = null;
    target.tvCardType = null;
    target.tvStatus = null;
    target.tvAmoutUse = null;
    target.tvAmountLimit = null;
    target.tvAmountRemaining = null;
    target.tvTitleAmount = null;

    // The listener is removed as well, since it holds a reference to the fragment.
    btnAction.setOnClickListener(null);
    btnAction = null;
  }
}
