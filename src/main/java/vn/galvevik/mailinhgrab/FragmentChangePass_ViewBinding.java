/*
 * Connects FragmentChangePass to its layout: the constructor looks up the three password fields
 * and the save button in source and writes them into the fragment's fields, and unbind sets them
 * back to null. Each lookup is required, so a layout missing one of these ids fails when binding
 * rather than later.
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
 * Binds FragmentChangePass's form fields. The save button is only bound here; the fragment sets
 * its own listener after binding.
 */
public class FragmentChangePass_ViewBinding implements Unbinder {
  private FragmentChangePass target;

  @UiThread
  public FragmentChangePass_ViewBinding(FragmentChangePass target, View source) {
    this.target = target;

    target.edtOldPass = Utils.findRequiredViewAsType(source, R.id.edt_old_pass, "field 'edtOldPass'", EditText.class);
    target.edtNewPass = Utils.findRequiredViewAsType(source, R.id.edt_new_pass, "field 'edtNewPass'", EditText.class);
    target.edtReNewPass = Utils.findRequiredViewAsType(source, R.id.edt_re_new_pass, "field 'edtReNewPass'", EditText.class);
    target.btnSave = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btnSave'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentChangePass target = this.target;
    // unbind may run only once; a second call throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtOldPass = null;
    target.edtNewPass = null;
    target.edtReNewPass = null;
    target.btnSave = null;
  }
}
