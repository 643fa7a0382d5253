/*
 * Connects FragmentRouteHistory to its inflated layout. Five required views are found in source
 * and stored in the fragment: the custom search box, the empty-history container and its text, the
 * refresh layout and the list. unbind clears them again, and no listeners are attached here.
 */
package vn.galvevik.mailinhgrab;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import vn.galvevik.customview.CustomEditText;

/**
 * Binds FragmentRouteHistory's search box, history list and empty-state views.
 */
public class FragmentRouteHistory_ViewBinding implements Unbinder {
  private FragmentRouteHistory target;

  @UiThread
  public FragmentRouteHistory_ViewBinding(FragmentRouteHistory target, View source) {
    this.target = target;

    // edt_search must be a CustomEditText, or the typed lookup fails at bind time.
    target.edtSearch = Utils.findRequiredViewAsType(source, R.id.edt_search, "field 'edtSearch'", CustomEditText.class);
    target.linearLayoutParentEmpty = Utils.findRequiredViewAsType(source, R.id.layoutEmptyHistory, "field 'linearLayoutParentEmpty'", LinearLayout.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.lvContent = Utils.findRequiredViewAsType(source, R.id.lv_content, "field 'lvContent'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentRouteHistory target = this.target;
    // A repeat unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtSearch = null;
    target.linearLayoutParentEmpty = null;
    target.tvEmpty = null;
    target.swipeRefreshLayout = null;
    target.lvContent = null;
  }
}
