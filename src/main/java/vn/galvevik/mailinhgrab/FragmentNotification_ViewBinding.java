/*
 * Fills FragmentNotification's view fields from the inflated layout and clears them in unbind. No
 * listeners are attached here, so unbinding only nulls fields. The refresh layout comes from
 * swipe_refresh_layout_see_notify, not the swipe_refresh_layout id that other bindings use.
 */
package vn.galvevik.mailinhgrab;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds FragmentNotification's list, its pull-to-refresh wrapper and the empty text.
 */
public class FragmentNotification_ViewBinding implements Unbinder {
  private FragmentNotification target;

  @UiThread
  public FragmentNotification_ViewBinding(FragmentNotification target, View source) {
    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout_see_notify, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.listViewNotifi = Utils.findRequiredViewAsType(source, R.id.lv_notification, "field 'listViewNotifi'", ListView.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentNotification target = this.target;
    // unbind works once; after that target is null and a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.listViewNotifi = null;
    target.tvEmpty = null;
  }
}
