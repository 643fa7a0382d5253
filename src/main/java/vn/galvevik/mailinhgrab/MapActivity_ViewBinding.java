/*
 * Looks up MapActivity's map-screen views under a root view and stores them in the activity's
 * fields. It gives thirteen of those views a click listener that forwards to the activity's
 * onClick. Binding happens once, in a constructor on the UI thread. unbind later reverses it: it
 * nulls the activity's fields and detaches each listener through views this object kept for
 * itself. Calls must go construct, then unbind, each once; a second unbind throws.
 */
package vn.galvevik.mailinhgrab;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds MapActivity's views and routes every clickable one to the single onClick, which tells
 * views apart by id. v_link_card, imv_sub and imv_plus are bound for clicks only.
 */
public class MapActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound, set by the constructor and set back to null by unbind, which uses
   * that null to tell that the bindings were already cleared.
   */
  private MapActivity target;

  /**
   * These thirteen fields hold the views that got a click listener, kept apart from the activity's
   * fields so unbind can still detach the listeners after those fields are nulled; the last three
   * views have no activity field at all.
   */
  private View viewBtnCallCar;

  private View viewVMyLocation;

  private View viewTvAction;

  private View viewVChoseLocation;

  private View viewVEstimate;

  private View viewVPromotion;

  private View viewVTips;

  private View viewRltButton;

  private View viewBtnContact;

  private View viewBtnCancel;

  private View viewVLinkCard;

  private View viewImvSub;

  private View viewImvPlus;

  /**
   * Delegates to the two-argument constructor, with the window's root as the place to search.
   */
  @UiThread
  public MapActivity_ViewBinding(MapActivity target) {
    // The window's decor view is the root, so the content view must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each required lookup throws if its id is absent from source, so a layout missing any one of
   * these ids fails here, with the fields before it already assigned.
   */
  @UiThread
  public MapActivity_ViewBinding(final MapActivity target, View source) {
    this.target = target;

    // Scratch reference reused for each clickable view: it is looked up once, cast into its field,
    // kept for unbind and given its listener.
    View view;
    // map is the id of the map <fragment>; the fragment's view is bound as a plain View.
    target.mapView = Utils.findRequiredView(source, R.id.map, "field 'mapView'");
    target.viewRoot = Utils.findRequiredView(source, R.id.container, "field 'viewRoot'");
    target.imvAvatar = Utils.findRequiredViewAsType(source, R.id.imv_avatar, "field 'imvAvatar'", ImageView.class);
    target.tvNameDriver = Utils.findRequiredViewAsType(source, R.id.tv_name_driver, "field 'tvNameDriver'", TextView.class);
    target.tvNameCar = Utils.findRequiredViewAsType(source, R.id.tv_name_car, "field 'tvNameCar'", TextView.class);
    target.tvCarNo = Utils.findRequiredViewAsType(source, R.id.tv_number_car, "field 'tvCarNo'", TextView.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar1, "field 'ratingBar'", RatingBar.class);
    target.vDriverInfo = Utils.findRequiredView(source, R.id.ll_info_driver, "field 'vDriverInfo'");
    target.tvTypeCar = Utils.findRequiredViewAsType(source, R.id.tv_type_car, "field 'tvTypeCar'", TextView.class);
    // The description names both the field and the method, so a failed lookup says which binding
    // needed the view; castView below then checks that the same view is a Button.
    view = Utils.findRequiredView(source, R.id.btn_call_car, "field 'btnCallCar' and method 'onClick'");
    target.btnCallCar = Utils.castView(view, R.id.btn_call_car, "field 'btnCallCar'", Button.class);
    viewBtnCallCar = view;
    // ButterKnife's debouncing base ignores further clicks, on any of these listeners, until the
    // UI thread has handled the first one, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.vWait = Utils.findRequiredView(source, R.id.v_wait, "field 'vWait'");
    // No cast here: the field takes v_my_location as a plain View, so any view type in the layout
    // is accepted, and the same holds for the other View-typed fields.
    view = Utils.findRequiredView(source, R.id.v_my_location, "field 'vMyLocation' and method 'onClick'");
    target.vMyLocation = view;
    viewVMyLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.vOptionMore = Utils.findRequiredView(source, R.id.v_option_more, "field 'vOptionMore'");
    // The id tv_action fills the field tvActionLinkCard, so renaming the layout id breaks this
    // lookup even if the field keeps its name.
    view = Utils.findRequiredView(source, R.id.tv_action, "field 'tvActionLinkCard' and method 'onClick'");
    target.tvActionLinkCard = Utils.castView(view, R.id.tv_action, "field 'tvActionLinkCard'", TextView.class);
    viewTvAction = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.imvTypePay = Utils.findRequiredViewAsType(source, R.id.imv_type_pay, "field 'imvTypePay'", ImageView.class);
    // The seat option is cast to Gallery, so the layout element with this id must be one, or
    // binding throws.
    target.vOptionSeat = Utils.findRequiredViewAsType(source, R.id.v_option_seat, "field 'vOptionSeat'", Gallery.class);
    target.vStart = Utils.findRequiredView(source, R.id.v_start, "field 'vStart'");
    target.vEnd = Utils.findRequiredView(source, R.id.v_end, "field 'vEnd'");
    view = Utils.findRequiredView(source, R.id.v_chose_location, "field 'vChoseLocation' and method 'onClick'");
    target.vChoseLocation = view;
    viewVChoseLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.vPoint = Utils.findRequiredView(source, R.id.point, "field 'vPoint'");
    target.tvInfoFunction = Utils.findRequiredViewAsType(source, R.id.tv_info_function, "field 'tvInfoFunction'", TextView.class);
    target.vEndLocation = Utils.findRequiredView(source, R.id.v_find_end_location, "field 'vEndLocation'");
    target.vStartLocation = Utils.findRequiredView(source, R.id.v_find_start_location, "field 'vStartLocation'");
    target.tvStartLocation = Utils.findRequiredViewAsType(source, R.id.tv_start_location, "field 'tvStartLocation'", TextView.class);
    target.tvEndLocation = Utils.findRequiredViewAsType(source, R.id.tv_end_location, "field 'tvEndLocation'", TextView.class);
    target.tvInfoWait = Utils.findRequiredViewAsType(source, R.id.tv_info_wait, "field 'tvInfoWait'", TextView.class);
    target.mapCover = Utils.findRequiredView(source, R.id.cover_map, "field 'mapCover'");
    view = Utils.findRequiredView(source, R.id.v_estimate, "field 'vEstimate' and method 'onClick'");
    target.vEstimate = view;
    viewVEstimate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvEstimate = Utils.findRequiredViewAsType(source, R.id.tv_estimate, "field 'tvEstimate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.v_promotion, "field 'vPromotion' and method 'onClick'");
    target.vPromotion = view;
    viewVPromotion = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.v_tips, "field 'vTips' and method 'onClick'");
    target.vTips = view;
    viewVTips = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvPromotion = Utils.findRequiredViewAsType(source, R.id.tv_promotion, "field 'tvPromotion'", TextView.class);
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
    // The id rlt_button fills vControlButton and is itself clickable, so a tap on it reaches
    // onClick with R.id.rlt_button.
    view = Utils.findRequiredView(source, R.id.rlt_button, "field 'vControlButton' and method 'onClick'");
    target.vControlButton = view;
    viewRltButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.vBtnOption = Utils.findRequiredView(source, R.id.ll_btn_option, "field 'vBtnOption'");
    target.tvAboutTime = Utils.findRequiredViewAsType(source, R.id.tv_about_time, "field 'tvAboutTime'", TextView.class);
    target.tvEstimateTime = Utils.findRequiredViewAsType(source, R.id.tv_estimate_time, "field 'tvEstimateTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_contact, "field 'btnContact' and method 'onClick'");
    target.btnContact = Utils.castView(view, R.id.btn_contact, "field 'btnContact'", Button.class);
    viewBtnContact = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The cancel button goes to the same onClick as the call button; only the view id sets the two
    // apart there.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onClick'");
    target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", Button.class);
    viewBtnCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvLinkCard = Utils.findRequiredViewAsType(source, R.id.tv_link_card, "field 'tvLinkCard'", TextView.class);
    // No field takes v_link_card: the description names only the method, and viewVLinkCard is the
    // only reference to it, kept for unbind.
    view = Utils.findRequiredView(source, R.id.v_link_card, "method 'onClick'");
    viewVLinkCard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // imv_sub and imv_plus are bound the same way and reach the activity only through onClick.
    view = Utils.findRequiredView(source, R.id.imv_sub, "method 'onClick'");
    viewImvSub = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imv_plus, "method 'onClick'");
    viewImvPlus = view;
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
    MapActivity target = this.target;
    // Checked and cleared first, so a repeated unbind throws here instead of reaching
    // viewBtnCallCar, which is already null and would throw a NullPointerException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity's view fields read null, so its code must not touch them once
    // unbound.
    target.mapView = null;
    target.viewRoot = null;
    target.imvAvatar = null;
    target.tvNameDriver = null;
    target.tvNameCar = null;
    target.tvCarNo = null;
    target.ratingBar = null;
    target.vDriverInfo = null;
    target.tvTypeCar = null;
    target.btnCallCar = null;
    target.vWait = null;
    target.vMyLocation = null;
    target.vOptionMore = null;
    target.tvActionLinkCard = null;
    target.imvTypePay = null;
    target.vOptionSeat = null;
    target.vStart = null;
    target.vEnd = null;
    target.vChoseLocation = null;
    target.vPoint = null;
    target.tvInfoFunction = null;
    target.vEndLocation = null;
    target.vStartLocation = null;
    target.tvStartLocation = null;
    target.tvEndLocation = null;
    target.tvInfoWait = null;
    target.mapCover = null;
    target.vEstimate = null;
    target.tvEstimate = null;
    target.vPromotion = null;
    target.vTips = null;
    target.tvPromotion = null;
    target.tvTips = null;
    target.vControlButton = null;
    target.vBtnOption = null;
    target.tvAboutTime = null;
    target.tvEstimateTime = null;
    target.btnContact = null;
    target.btnCancel = null;
    target.tvLinkCard = null;

    // Listeners are removed through the kept views, not through the activity's fields, which are
    // null by now; each listener is detached before its reference is dropped.
    viewBtnCallCar.setOnClickListener(null);
    viewBtnCallCar = null;
    viewVMyLocation.setOnClickListener(null);
    viewVMyLocation = null;
    viewTvAction.setOnClickListener(null);
    viewTvAction = null;
    viewVChoseLocation.setOnClickListener(null);
    viewVChoseLocation = null;
    viewVEstimate.setOnClickListener(null);
    viewVEstimate = null;
    viewVPromotion.setOnClickListener(null);
    viewVPromotion = null;
    viewVTips.setOnClickListener(null);
    viewVTips = null;
    viewRltButton.setOnClickListener(null);
    viewRltButton = null;
    viewBtnContact.setOnClickListener(null);
    viewBtnContact = null;
    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;
    viewVLinkCard.setOnClickListener(null);
    viewVLinkCard = null;
    viewImvSub.setOnClickListener(null);
    viewImvSub = null;
    viewImvPlus.setOnClickListener(null);
    viewImvPlus = null;
  }
}
