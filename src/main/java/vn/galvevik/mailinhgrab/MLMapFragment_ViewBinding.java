/*
 * Binds MLMapFragment's views under a given root and sends every clickable one to the fragment's
 * single onClick method. Typed widgets come from findRequiredViewAsType, or from findRequiredView
 * followed by castView, and plain containers stay as View. Each view that is given a listener is
 * also kept in a field here. This lets unbind strip the listeners after it has nulled the
 * fragment's fields. There is no window-based constructor, so the caller supplies the inflated
 * root, and every id lookup is required.
 */
package vn.galvevik.mailinhgrab;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;

public class MLMapFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value means the bindings are already gone, and a further unbind
   * throws.
   */
  private MLMapFragment target;

  /**
   * This field and the fourteen below each keep one view that received a click listener, fifteen
   * in all, matching the fifteen setOnClickListener calls in the constructor.
   */
  private View view2131296295;

  private View view2131296300;

  private View view2131296297;

  private View view2131296667;

  private View view2131296654;

  private View view2131296595;

  private View view2131296659;

  private View view2131296671;

  private View view2131296677;

  private View view2131296678;

  private View view2131296674;

  private View view2131296658;

  private View view2131296417;

  private View view2131296416;

  private View view2131296666;

  /**
   * source must already contain every referenced id. An absent id throws during construction, and
   * the fields assigned before it stay set on the target.
   */
  @UiThread
  public MLMapFragment_ViewBinding(final MLMapFragment target, View source) {
    this.target = target;

    View view;
    // Plain View fields get no type check, so a view of any class with this id is accepted.
    target.viewRoot = Utils.findRequiredView(source, R.id.container, "field 'viewRoot'");
    // The description names both the field and the handler, so a missing id produces an error that
    // says which binding failed.
    view = Utils.findRequiredView(source, R.id.btn_call_car, "field 'btnCallCar' and method 'onClick'");
    target.btnCallCar = Utils.castView(view, R.id.btn_call_car, "field 'btnCallCar'", Button.class);
    view2131296295 = view;
    // The debouncing listener forwards to doClick, which hands the clicked view to onClick; the
    // fragment tells its clickable views apart by that argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_contact, "field 'btnContact' and method 'onClick'");
    target.btnContact = Utils.castView(view, R.id.btn_contact, "field 'btnContact'", Button.class);
    view2131296300 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onClick'");
    target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", Button.class);
    view2131296297 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // findRequiredViewAsType combines the lookup and the cast, so a view of the wrong class throws
    // instead of being stored.
    target.tvAboutTime = Utils.findRequiredViewAsType(source, R.id.tv_about_time, "field 'tvAboutTime'", TextView.class);
    // mapView is the Google Maps MapView widget. Only the reference is stored here; none of its
    // lifecycle methods are called.
    target.mapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", MapView.class);
    target.mapCover = Utils.findRequiredView(source, R.id.cover_map, "field 'mapCover'");
    target.vControlButton = Utils.findRequiredView(source, R.id.rlt_button, "field 'vControlButton'");
    target.vBtnOption = Utils.findRequiredView(source, R.id.ll_btn_option, "field 'vBtnOption'");
    target.vDriverInfo = Utils.findRequiredView(source, R.id.ll_info_driver, "field 'vDriverInfo'");
    target.vOptionSeat = Utils.findRequiredViewAsType(source, R.id.v_option_seat, "field 'vOptionSeat'", Gallery.class);
    target.tvTypeCar = Utils.findRequiredViewAsType(source, R.id.tv_type_car, "field 'tvTypeCar'", TextView.class);
    view = Utils.findRequiredView(source, R.id.v_my_location, "field 'vMyLocation' and method 'onClick'");
    // Stored as a bare View but still clickable, so no cast is needed.
    target.vMyLocation = view;
    view2131296667 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.vOptionMore = Utils.findRequiredView(source, R.id.v_option_more, "field 'vOptionMore'");
    view = Utils.findRequiredView(source, R.id.v_chose_location, "field 'vChoseLocation' and method 'onClick'");
    target.vChoseLocation = view;
    view2131296654 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.vPoint = Utils.findRequiredView(source, R.id.point, "field 'vPoint'");
    target.tvInfoFunction = Utils.findRequiredViewAsType(source, R.id.tv_info_function, "field 'tvInfoFunction'", TextView.class);
    target.tvEstimateTime = Utils.findRequiredViewAsType(source, R.id.tv_estimate_time, "field 'tvEstimateTime'", TextView.class);
    target.imvAvatar = Utils.findRequiredViewAsType(source, R.id.imv_avatar, "field 'imvAvatar'", ImageView.class);
    target.tvNameDriver = Utils.findRequiredViewAsType(source, R.id.tv_name_driver, "field 'tvNameDriver'", TextView.class);
    target.tvBienSoXe = Utils.findRequiredViewAsType(source, R.id.tv_biensoxe, "field 'tvBienSoXe'", TextView.class);
    target.tvSoTai = Utils.findRequiredViewAsType(source, R.id.tv_sotai, "field 'tvSoTai'", TextView.class);
    target.tvNameCar = Utils.findRequiredViewAsType(source, R.id.tv_name_car, "field 'tvNameCar'", TextView.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar1, "field 'ratingBar'", RatingBar.class);
    target.imvTypePay = Utils.findRequiredViewAsType(source, R.id.imv_type_pay, "field 'imvTypePay'", ImageView.class);
    // The id tv_action fills a field with a different name, tvActionLinkCard, so searching by id
    // and searching by field name lead to the same view.
    view = Utils.findRequiredView(source, R.id.tv_action, "field 'tvActionLinkCard' and method 'onClick'");
    target.tvActionLinkCard = Utils.castView(view, R.id.tv_action, "field 'tvActionLinkCard'", TextView.class);
    view2131296595 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvLinkCard = Utils.findRequiredViewAsType(source, R.id.tv_link_card, "field 'tvLinkCard'", TextView.class);
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
    target.tvEstimate = Utils.findRequiredViewAsType(source, R.id.tv_estimate, "field 'tvEstimate'", TextView.class);
    target.tvPromotionDes = Utils.findRequiredViewAsType(source, R.id.tv_promotion, "field 'tvPromotionDes'", TextView.class);
    target.tvPromotionCode = Utils.findRequiredViewAsType(source, R.id.tv_promotion_code, "field 'tvPromotionCode'", TextView.class);
    // vEstimate, vPromotion, vTips and vWait each get their own kept view and the same onClick
    // target.
    view = Utils.findRequiredView(source, R.id.v_estimate, "field 'vEstimate' and method 'onClick'");
    target.vEstimate = view;
    view2131296659 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.v_promotion, "field 'vPromotion' and method 'onClick'");
    target.vPromotion = view;
    view2131296671 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.v_tips, "field 'vTips' and method 'onClick'");
    target.vTips = view;
    view2131296677 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The checkbox gets no listener here, so its changes do not reach onClick.
    target.cbPti = Utils.findRequiredViewAsType(source, R.id.checkbox_pti, "field 'cbPti'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.v_wait, "field 'vWait' and method 'onClick'");
    target.vWait = view;
    view2131296678 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvInfoWait = Utils.findRequiredViewAsType(source, R.id.tv_info_wait, "field 'tvInfoWait'", TextView.class);
    view = Utils.findRequiredView(source, R.id.v_start, "field 'vStart' and method 'onClick'");
    target.vStart = view;
    view2131296674 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.v_end, "field 'vEnd' and method 'onClick'");
    target.vEnd = view;
    view2131296658 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The plus image is kept in view2131296416 and the minus image further down in view2131296417.
    // unbind clears the plus image before the minus image.
    view = Utils.findRequiredView(source, R.id.imv_plus, "field 'imgPlusLocation' and method 'onClick'");
    target.imgPlusLocation = Utils.castView(view, R.id.imv_plus, "field 'imgPlusLocation'", ImageView.class);
    view2131296416 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The start and end labels and search areas are bound without listeners; of this group, only
    // vStart and vEnd above are clickable.
    target.tvStartLocation = Utils.findRequiredViewAsType(source, R.id.tv_start_location, "field 'tvStartLocation'", TextView.class);
    target.tvEndLocation = Utils.findRequiredViewAsType(source, R.id.tv_end_location, "field 'tvEndLocation'", TextView.class);
    target.vStartLocation = Utils.findRequiredView(source, R.id.v_find_start_location, "field 'vStartLocation'");
    target.vEndLocation = Utils.findRequiredView(source, R.id.v_find_end_location, "field 'vEndLocation'");
    // Click-only binding: no fragment field receives this view, so unbind has nothing to null for
    // it and only removes its listener.
    view = Utils.findRequiredView(source, R.id.imv_sub, "method 'onClick'");
    view2131296417 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Also click-only; the fragment reaches this view only through the clicked view passed to
    // onClick.
    view = Utils.findRequiredView(source, R.id.v_link_card, "method 'onClick'");
    view2131296666 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MLMapFragment target = this.target;
    // target is read into a local first so its fields can still be nulled after this.target is
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields drops its references to the old view tree; fragment code that
    // reads them afterwards sees null.
    target.viewRoot = null;
    target.btnCallCar = null;
    target.btnContact = null;
    target.btnCancel = null;
    target.tvAboutTime = null;
    target.mapView = null;
    target.mapCover = null;
    target.vControlButton = null;
    target.vBtnOption = null;
    target.vDriverInfo = null;
    target.vOptionSeat = null;
    target.tvTypeCar = null;
    target.vMyLocation = null;
    target.vOptionMore = null;
    target.vChoseLocation = null;
    target.vPoint = null;
    target.tvInfoFunction = null;
    target.tvEstimateTime = null;
    target.imvAvatar = null;
    target.tvNameDriver = null;
    target.tvBienSoXe = null;
    target.tvSoTai = null;
    target.tvNameCar = null;
    target.ratingBar = null;
    target.imvTypePay = null;
    target.tvActionLinkCard = null;
    target.tvLinkCard = null;
    target.tvTips = null;
    target.tvEstimate = null;
    target.tvPromotionDes = null;
    target.tvPromotionCode = null;
    target.vEstimate = null;
    target.vPromotion = null;
    target.vTips = null;
    target.cbPti = null;
    target.vWait = null;
    target.tvInfoWait = null;
    target.vStart = null;
    target.vEnd = null;
    target.imgPlusLocation = null;
    target.tvStartLocation = null;
    target.tvEndLocation = null;
    target.vStartLocation = null;
    target.vEndLocation = null;

    // Removing each listener ends the anonymous listener's hold on the fragment. This step relies
    // on the kept views, which unbind has not cleared yet.
    view2131296295.setOnClickListener(null);
    view2131296295 = null;
    view2131296300.setOnClickListener(null);
    view2131296300 = null;
    view2131296297.setOnClickListener(null);
    view2131296297 = null;
    view2131296667.setOnClickListener(null);
    view2131296667 = null;
    view2131296654.setOnClickListener(null);
    view2131296654 = null;
    view2131296595.setOnClickListener(null);
    view2131296595 = null;
    view2131296659.setOnClickListener(null);
    view2131296659 = null;
    view2131296671.setOnClickListener(null);
    view2131296671 = null;
    view2131296677.setOnClickListener(null);
    view2131296677 = null;
    view2131296678.setOnClickListener(null);
    view2131296678 = null;
    view2131296674.setOnClickListener(null);
    view2131296674 = null;
    view2131296658.setOnClickListener(null);
    view2131296658 = null;
    view2131296416.setOnClickListener(null);
    view2131296416 = null;
    view2131296417.setOnClickListener(null);
    view2131296417 = null;
    view2131296666.setOnClickListener(null);
    view2131296666 = null;
  }
}
