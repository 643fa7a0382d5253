/*
 * Binds FragmentOccInputCode's layout: the constructor finds the card field at edt_occ, the
 * password field and the view button, each required, and stores them in the fragment; unbind nulls
 * them. No click listener is wired here.
 */
package vn.galvevik.mailinhgrab;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds FragmentOccInputCode's card and password fields; btn_view goes into btnView.
 */
public class FragmentOccInputCode_ViewBinding implements Unbinder {
  private FragmentOccInputCode target;

  @UiThread
  public FragmentOccInputCode_ViewBinding(FragmentOccInputCode target, View source) {
    this.target = target;

    target.edtCard = Utils.findRequiredViewAsType(source, R.id.edt_occ, "field 'edtCard'", EditText.class);
    target.edtPass = Utils.findRequiredViewAsType(source, R.id.edt_pass, "field 'edtPass'", EditText.class);
    target.btnView = Utils.findRequiredViewAsType(source, R.id.btn_view, "field 'btnView'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentOccInputCode target = this.target;
    // Only the first unbind succeeds; later calls throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtCard = null;
    target.edtPass = null;
    target.btnView = null;
  }
}
