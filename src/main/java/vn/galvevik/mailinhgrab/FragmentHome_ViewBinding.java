/*
 * Attaches FragmentHome to its layout: the constructor finds five required views and stores them
 * in the fragment. For the four with click handling it also keeps a private reference and sets a
 * debouncing listener. unbind, which may run only once, nulls the fragment's fields and then uses
 * those private references to take the listeners off.
 */
package vn.galvevik.mailinhgrab;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds FragmentHome's menu views and sends the clicks of four of them to onClick, which tells
 * them apart by id. v_current_route is bound as a field only.
 */
public class FragmentHome_ViewBinding implements Unbinder {
  private FragmentHome target;

  /**
   * These copies are needed because unbind nulls the fragment's fields before removing the
   * listeners.
   */
  private View viewVCallCenter;

  private View viewVFindCar;

  private View viewVSchedule;

  private View viewBtnHistoryRoute;

  @UiThread
  public FragmentHome_ViewBinding(final FragmentHome target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.v_call_center, "field 'vCallCenter' and method 'onClick'");
    target.vCallCenter = view;
    viewVCallCenter = view;
    // DebouncingOnClickListener ignores further clicks on debounced views until the main thread
    // has finished with the current one, so a quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.v_find_car, "field 'vFindCar' and method 'onClick'");
    target.vFindCar = view;
    viewVFindCar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.v_schedule, "field 'vSchedule' and method 'onClick'");
    target.vSchedule = view;
    viewVSchedule = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.vCurrRoute = Utils.findRequiredView(source, R.id.v_current_route, "field 'vCurrRoute'");
    view = Utils.findRequiredView(source, R.id.btn_history_route, "field 'btnHistoryRoute' and method 'onClick'");
    // The view is found once to attach the listener and cast separately to fill the typed field.
    // If btn_history_route is not a Button, the cast fails at bind time.
    target.btnHistoryRoute = Utils.castView(view, R.id.btn_history_route, "field 'btnHistoryRoute'", Button.class);
    viewBtnHistoryRoute = view;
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
    FragmentHome target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vCallCenter = null;
    target.vFindCar = null;
    target.vSchedule = null;
    target.vCurrRoute = null;
    target.btnHistoryRoute = null;

    // Removing the listeners lets the views drop the anonymous listeners, which hold a reference
    // to the fragment.
    viewVCallCenter.setOnClickListener(null);
    viewVCallCenter = null;
    viewVFindCar.setOnClickListener(null);
    viewVFindCar = null;
    viewVSchedule.setOnClickListener(null);
    viewVSchedule = null;
    viewBtnHistoryRoute.setOnClickListener(null);
    viewBtnHistoryRoute = null;
  }
}
