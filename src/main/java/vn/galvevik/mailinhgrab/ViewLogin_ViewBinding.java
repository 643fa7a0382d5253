/*
 * Fills ViewLogin's view fields from the given source view and wires both login buttons to the
 * same target.onClick, which tells them apart by the clicked view. The constructor must run before
 * those fields are read. unbind reverses it: it nulls the fields, removes the two listeners, and
 * may be called only once.
 */
package vn.galvevik.mailinhgrab;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds ViewLogin's form under the root view it is given and routes the two login buttons to
 * onClick. The forget-password and register texts are fields only.
 */
public class ViewLogin_ViewBinding implements Unbinder {
  private ViewLogin target;

  /**
   * Kept so unbind can still reach the button and remove its listener after target.btnLogin has
   * been nulled.
   */
  private View viewBtnLogin;

  private View viewBtnGuestLogin;

  @UiThread
  public ViewLogin_ViewBinding(final ViewLogin target, View source) {
    this.target = target;

    View view;
    target.edtPass = Utils.findRequiredViewAsType(source, R.id.edt_password, "field 'edtPass'", EditText.class);
    target.atUserName = Utils.findRequiredViewAsType(source, R.id.actv_user_name, "field 'atUserName'", AutoCompleteTextView.class);
    // A missing id fails here at bind time, with the quoted description in the error.
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onClick'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
    viewBtnLogin = view;
    // Debounced: a second tap is ignored until the main looper has run again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_guest_login, "field 'btnGuestLogin' and method 'onClick'");
    target.btnGuestLogin = Utils.castView(view, R.id.btn_guest_login, "field 'btnGuestLogin'", Button.class);
    viewBtnGuestLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvForgetPass = Utils.findRequiredViewAsType(source, R.id.tv_forget_pass, "field 'tvForgetPass'", TextView.class);
    target.tvRegister = Utils.findRequiredViewAsType(source, R.id.tv_register, "field 'tvRegister'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewLogin target = this.target;
    // Because this.target is nulled right after, a second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtPass = null;
    target.atUserName = null;
    target.btnLogin = null;
    target.btnGuestLogin = null;
    target.tvForgetPass = null;
    target.tvRegister = null;

    // Removing the listeners stops the buttons from keeping a reference to the unbound target.
    viewBtnLogin.setOnClickListener(null);
    viewBtnLogin = null;
    viewBtnGuestLogin.setOnClickListener(null);
    viewBtnGuestLogin = null;
  }
}
