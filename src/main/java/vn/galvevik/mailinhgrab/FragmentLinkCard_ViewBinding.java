/*
 * Binds FragmentLinkCard: the constructor writes the refresh layout, list, save button and
 * empty-state text into the fragment and wires the save click through a debouncing listener.
 * viewBtnSave keeps the raw view so unbind can remove that listener after nulling the fragment's
 * fields. All four lookups are required, so a missing id fails on bind.
 */
package vn.galvevik.mailinhgrab;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds FragmentLinkCard's card list views and routes the btn_save click to onClick.
 */
public class FragmentLinkCard_ViewBinding implements Unbinder {
  private FragmentLinkCard target;

  private View viewBtnSave;

  @UiThread
  public FragmentLinkCard_ViewBinding(final FragmentLinkCard target, View source) {
    this.target = target;

    View view;
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.lvContent = Utils.findRequiredViewAsType(source, R.id.lv_content, "field 'lvContent'", ListView.class);
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onClick'");
    // The button is found once as a View for the listener, then cast to fill the typed field. A
    // non-Button at btn_save fails here.
    target.btnSave = Utils.castView(view, R.id.btn_save, "field 'btnSave'", Button.class);
    viewBtnSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvEmptyView = Utils.findRequiredViewAsType(source, R.id.tv_warn_empty, "field 'tvEmptyView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentLinkCard target = this.target;
    // A second unbind throws, since target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.lvContent = null;
    target.btnSave = null;
    target.tvEmptyView = null;

    viewBtnSave.setOnClickListener(null);
    viewBtnSave = null;
  }
}
