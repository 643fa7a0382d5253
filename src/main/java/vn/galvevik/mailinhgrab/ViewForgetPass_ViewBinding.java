/*
 * Connects ViewForgetPass to its layout. The constructor finds each view by id in source, casts it
 * to the field's type and assigns it to target. It also gives the checkbox and the submit button
 * listeners that forward to target.onClick. unbind nulls every field and both listeners; a second
 * call throws IllegalStateException because target is already cleared.
 */
package vn.galvevik.mailinhgrab;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ViewForgetPass_ViewBinding implements Unbinder {
  private ViewForgetPass target;

  /**
   * Kept so that unbind can remove the click listeners from these same view objects after the
   * target fields have been nulled.
   */
  private View checkboxView;
  private View btnReGetPassView;

  @UiThread
  public ViewForgetPass_ViewBinding(final ViewForgetPass target, View source) {
    this.target = target;

    View view;
    target.edtEmail = Utils.findRequiredViewAsType(source, R.id.edt_email, "field 'edtEmail'", EditText.class);
    target.edtPassNew = Utils.findRequiredViewAsType(source, R.id.edt_new_pass, "field 'edtPassNew'", EditText.class);
    target.edtRePassNew = Utils.findRequiredViewAsType(source, R.id.edt_renew_pass, "field 'edtRePassNew'", EditText.class);
    target.edtActiveCode = Utils.findRequiredViewAsType(source, R.id.edt_activation_code, "field 'edtActiveCode'", EditText.class);
    // One lookup serves both the cbOption field and the click handler. The description string
    // names both, for the error raised when the id is missing.
    view = Utils.findRequiredView(source, R.id.checkbox, "field 'cbOption' and method 'onClick'");
    target.cbOption = Utils.castView(view, R.id.checkbox, "field 'cbOption'", CheckBox.class);
    checkboxView = view;
    // DebouncingOnClickListener merges rapid repeat taps into one onClick call, so a double tap
    // does not run validation and start the flow twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_re_get_pass, "field 'btnReGetPass' and method 'onClick'");
    target.btnReGetPass = Utils.castView(view, R.id.btn_re_get_pass, "field 'btnReGetPass'", Button.class);
    btnReGetPassView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.vResetPass = Utils.findRequiredView(source, R.id.v_reset_pass, "field 'vResetPass'");
    target.spnChooser = Utils.findRequiredViewAsType(source, R.id.spn_chooser, "field 'spnChooser'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewForgetPass target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtEmail = null;
    target.edtPassNew = null;
    target.edtRePassNew = null;
    target.edtActiveCode = null;
    target.cbOption = null;
    target.btnReGetPass = null;
    target.vResetPass = null;
    target.spnChooser = null;

    checkboxView.setOnClickListener(null);
    checkboxView = null;
    btnReGetPassView.setOnClickListener(null);
    btnReGetPassView = null;
  }
}
