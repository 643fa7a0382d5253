/*
 * Binds LoginActivity's views by id and wires three text views to the activity's doOnClick
 * handler, then undoes all of it in unbind. The constructor writes each looked-up view into a
 * field of the target and also keeps its own reference to each clickable view. unbind clears the
 * target's fields first, then detaches the listeners through those kept references. Construction
 * must happen after the activity's layout is set, because every lookup is required and throws if
 * its id is absent.
 */
package vn.galvevik.mailinhgrab;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run; unbind checks this and rejects a second call.
   */
  private LoginActivity target;

  /**
   * Kept here so unbind can detach the click listener without going through the target, whose
   * fields it has already cleared by then.
   */
  private View view2131296612;

  private View view2131296630;

  private View view2131296625;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Searches the whole window's decor view, so every bound id must exist somewhere in the
    // activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing; the quoted text names both the field and the handler in that
    // error message.
    view = Utils.findRequiredView(source, R.id.tv_forget_pass, "field 'tvForgetPass' and method 'doOnClick'");
    target.tvForgetPass = Utils.castView(view, R.id.tv_forget_pass, "field 'tvForgetPass'", TextView.class);
    view2131296612 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All three text views share doOnClick, which receives the clicked view and can tell the
        // views apart by it.
        target.doOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_register, "field 'tvRegister' and method 'doOnClick'");
    target.tvRegister = Utils.castView(view, R.id.tv_register, "field 'tvRegister'", TextView.class);
    view2131296630 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_new_register, "field 'tvNewRegister' and method 'doOnClick'");
    target.tvNewRegister = Utils.castView(view, R.id.tv_new_register, "field 'tvNewRegister'", TextView.class);
    view2131296625 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doOnClick(p0);
      }
    });
    target.vLogin = Utils.findRequiredView(source, R.id.layout_login, "field 'vLogin'");
    target.vRegister = Utils.findRequiredView(source, R.id.layout_register, "field 'vRegister'");
    target.vForgetPass = Utils.findRequiredView(source, R.id.layout_forget_pass, "field 'vForgetPass'");
    target.vToolBar = Utils.findRequiredView(source, R.id.ll_toolbar, "field 'vToolBar'");
    target.vSplashView = Utils.findRequiredView(source, R.id.layout_splash_login, "field 'vSplashView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvForgetPass = null;
    target.tvRegister = null;
    target.tvNewRegister = null;
    target.vLogin = null;
    target.vRegister = null;
    target.vForgetPass = null;
    target.vToolBar = null;
    target.vSplashView = null;

    view2131296612.setOnClickListener(null);
    view2131296612 = null;
    view2131296630.setOnClickListener(null);
    view2131296630 = null;
    view2131296625.setOnClickListener(null);
    view2131296625 = null;
  }
}
