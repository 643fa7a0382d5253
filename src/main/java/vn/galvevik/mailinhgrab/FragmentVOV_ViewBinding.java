/*
 * Binds and clears FragmentVOV's three annotated view fields for ButterKnife; the constructor
 * fills them from the given root view and unbind nulls them again.
 */
package vn.galvevik.mailinhgrab;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FragmentVOV_ViewBinding implements Unbinder {
  private FragmentVOV target;

  @UiThread
  public FragmentVOV_ViewBinding(FragmentVOV target, View source) {
    this.target = target;

    // findRequiredViewAsType fails at once if the id is missing or the view has another type, and
    // the quoted field name goes into that error.
    target.groupLayoutForUser = Utils.findRequiredViewAsType(source, R.id.groupLayoutForUserNormal, "field 'groupLayoutForUser'", LinearLayout.class);
    target.groupLayoutForReporter = Utils.findRequiredViewAsType(source, R.id.groupLayoutForReporter, "field 'groupLayoutForReporter'", RelativeLayout.class);
    target.recycleViewGroupVOV = Utils.findRequiredViewAsType(source, R.id.rcv_group_vov, "field 'recycleViewGroupVOV'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing target first means a second unbind call finds null and throws instead of clearing
    // twice.
    FragmentVOV target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupLayoutForUser = null;
    target.groupLayoutForReporter = null;
    target.recycleViewGroupVOV = null;
  }
}
