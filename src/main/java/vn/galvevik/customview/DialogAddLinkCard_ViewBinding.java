/*
 * Connects DialogAddLinkCard's card, cardholder and address inputs, its web view, toggle and
 * loading view to the dialog's fields. Taps on three views all go to the dialog's single
 * onClick(View), and each tap passes the tapped view. unbind() reverses all of this and may run
 * only once; the dialog must not touch these fields afterwards.
 */
package vn.galvevik.customview;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import vn.galvevik.mailinhgrab.R;

/**
 * Binds DialogAddLinkCard's card form and routes btn_cancel, btn_ok and the view with the literal
 * id 2131296577 to onClick. That id is pinned in res/values/public.xml to a view of
 * view_add_link_card, so it stays a literal as the annotation gives it.
 */
public class DialogAddLinkCard_ViewBinding implements Unbinder {
  private DialogAddLinkCard target;

  /**
   * The three clicked views are kept so unbind() can remove their listeners; the view with the
   * literal id has no field on the dialog, so view2131296577 is its only reference.
   */
  private View viewBtnCancel;

  private View viewBtnOk;

  private View view2131296577;

  @UiThread
  public DialogAddLinkCard_ViewBinding(final DialogAddLinkCard target, View source) {
    this.target = target;

    View view;
    target.edtCardNumber = Utils.findRequiredViewAsType(source, R.id.edt_card_number, "field 'edtCardNumber'", EditText.class);
    target.edtMM = Utils.findRequiredViewAsType(source, R.id.edt_mm, "field 'edtMM'", EditText.class);
    target.edtYY = Utils.findRequiredViewAsType(source, R.id.edt_yy, "field 'edtYY'", EditText.class);
    target.edtCVV = Utils.findRequiredViewAsType(source, R.id.edt_cvv, "field 'edtCVV'", EditText.class);
    target.edtPhone = Utils.findRequiredViewAsType(source, R.id.edt_phone, "field 'edtPhone'", EditText.class);
    target.edtFirstName = Utils.findRequiredViewAsType(source, R.id.edt_first_name, "field 'edtFirstName'", EditText.class);
    target.edtLastName = Utils.findRequiredViewAsType(source, R.id.edt_last_name, "field 'edtLastName'", EditText.class);
    target.edtAddress = Utils.findRequiredViewAsType(source, R.id.edt_address, "field 'edtAddress'", EditText.class);
    target.edtCity = Utils.findRequiredViewAsType(source, R.id.edt_city, "field 'edtCity'", EditText.class);
    target.edtCountry = Utils.findRequiredViewAsType(source, R.id.edt_country, "field 'edtCountry'", EditText.class);
    // The local view is reused for each clickable lookup: findRequiredView fetches it untyped,
    // then castView checks its type for the field, while the same View gets the listener.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onClick'");
    target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", Button.class);
    viewBtnCancel = view;
    // DebouncingOnClickListener ignores further clicks, on this or any other debounced view, until
    // the main thread has run once after the first click, so a fast double tap calls onClick a
    // single time.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'onClick'");
    target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", Button.class);
    viewBtnOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    target.togglebutton = Utils.findRequiredViewAsType(source, R.id.togglebutton, "field 'togglebutton'", ToggleButton.class);
    // loadingView is taken as a plain View, so any view type in the layout fits.
    target.loadingView = Utils.findRequiredView(source, R.id.ll_loading, "field 'loadingView'");
    // This view is wired for clicks only, and no field receives it.
    view = Utils.findRequiredView(source, 2131296577, "method 'onClick'");
    view2131296577 = view;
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
    DialogAddLinkCard target = this.target;
    // A second unbind() throws instead of clearing twice; target is nulled first so that this
    // guard sees the earlier call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtCardNumber = null;
    target.edtMM = null;
    target.edtYY = null;
    target.edtCVV = null;
    target.edtPhone = null;
    target.edtFirstName = null;
    target.edtLastName = null;
    target.edtAddress = null;
    target.edtCity = null;
    target.edtCountry = null;
    target.btnCancel = null;
    target.btnOk = null;
    target.webView = null;
    target.togglebutton = null;
    target.loadingView = null;

    // Clearing the listeners drops the closures that hold the dialog, so views that outlive this
    // binding no longer keep the dialog reachable.
    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;
    viewBtnOk.setOnClickListener(null);
    viewBtnOk = null;
    view2131296577.setOnClickListener(null);
    view2131296577 = null;
  }
}
