/*
 * Binds FragmentChangeLanguage's list field to the lv_content view under the source, and throws if
 * it is missing. unbind clears the field; a second unbind throws because a null target marks the
 * bindings as cleared.
 */
package vn.galvevik.mailinhgrab;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FragmentChangeLanguage_ViewBinding implements Unbinder {
  private FragmentChangeLanguage target;

  @UiThread
  public FragmentChangeLanguage_ViewBinding(FragmentChangeLanguage target, View source) {
    this.target = target;

    target.lv = Utils.findRequiredViewAsType(source, R.id.lv_content, "field 'lv'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentChangeLanguage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lv = null;
  }
}
