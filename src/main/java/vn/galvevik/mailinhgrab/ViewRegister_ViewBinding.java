/*
 * Wires a ViewRegister to its views. The constructor finds each required view under source, casts
 * it, stores it in the target's fields, and gives the register button a debouncing listener that
 * forwards to ViewRegister.onClick. unbind clears those fields and the listener and may be called
 * only once.
 */
package vn.galvevik.mailinhgrab;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ViewRegister_ViewBinding implements Unbinder {
  private ViewRegister target;

  private View btnRegisterClick;

  @UiThread
  public ViewRegister_ViewBinding(final ViewRegister target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or has another type. The quoted text
    // names the field in that error.
    target.edtMobile = Utils.findRequiredViewAsType(source, R.id.edt_mobile, "field 'edtMobile'", EditText.class);
    target.edtFullName = Utils.findRequiredViewAsType(source, R.id.edt_name, "field 'edtFullName'", EditText.class);
    target.edtInviteCode = Utils.findRequiredViewAsType(source, R.id.edt_invite_code, "field 'edtInviteCode'", EditText.class);
    target.edtPass = Utils.findRequiredViewAsType(source, R.id.edt_password, "field 'edtPass'", EditText.class);
    target.edtRePass = Utils.findRequiredViewAsType(source, R.id.edt_re_pass, "field 'edtRePass'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_register, "field 'btnRegister' and method 'onClick'");
    target.btnRegister = Utils.castView(view, R.id.btn_register, "field 'btnRegister'", Button.class);
    btnRegisterClick = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a fast double tap calls onClick
    // once.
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
    ViewRegister target = this.target;
    // A second unbind finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtMobile = null;
    target.edtFullName = null;
    target.edtInviteCode = null;
    target.edtPass = null;
    target.edtRePass = null;
    target.btnRegister = null;

    // Removing the listener stops the button from keeping the ViewRegister reachable after
    // unbinding.
    btnRegisterClick.setOnClickListener(null);
    btnRegisterClick = null;
  }
}
