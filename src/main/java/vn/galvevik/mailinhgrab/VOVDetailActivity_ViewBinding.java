/*
 * Looks up the activity's views by id, assigns them to its fields, and sends clicks on the photo
 * area, send button and back arrow to its onClick. Clicks go through a debouncing listener. unbind
 * clears the fields and listeners and may be called only once.
 */
package vn.galvevik.mailinhgrab;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class VOVDetailActivity_ViewBinding implements Unbinder {
  private VOVDetailActivity target;

  /**
   * Clickable views are kept here so unbind can remove their listeners.
   */
  private View rltSelectImageView;

  private View tvSendToVOVView;

  private View imgArrowLeftBackView;

  @UiThread
  public VOVDetailActivity_ViewBinding(VOVDetailActivity target) {
    // Uses the window's decor view as the root for all lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VOVDetailActivity_ViewBinding(final VOVDetailActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if the id is missing from the layout or the view has a different
    // type.
    target.tvNameGroup = Utils.findRequiredViewAsType(source, R.id.tvNameGroup, "field 'tvNameGroup'", TextView.class);
    target.edtDescriptionScene = Utils.findRequiredViewAsType(source, R.id.edtDescriptionScene, "field 'edtDescriptionScene'", EditText.class);
    view = Utils.findRequiredView(source, R.id.rltSelectImage, "field 'rltParentSelectImage' and method 'onClick'");
    target.rltParentSelectImage = Utils.castView(view, R.id.rltSelectImage, "field 'rltParentSelectImage'", RelativeLayout.class);
    rltSelectImageView = view;
    // DebouncingOnClickListener ignores clicks that arrive before a previous click has been fully
    // handled, across all bound views.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.imgConan = Utils.findRequiredViewAsType(source, R.id.imgConanPic, "field 'imgConan'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tvSendToVOV, "field 'tvSendToVOV' and method 'onClick'");
    target.tvSendToVOV = Utils.castView(view, R.id.tvSendToVOV, "field 'tvSendToVOV'", TextView.class);
    tvSendToVOVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.recyclerViewChileType = Utils.findRequiredViewAsType(source, R.id.rcv_child, "field 'recyclerViewChileType'", RecyclerView.class);
    // The back arrow is bound to the method only; the activity has no field for it.
    view = Utils.findRequiredView(source, R.id.imgArrowLeftBack, "method 'onClick'");
    imgArrowLeftBackView = view;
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
    VOVDetailActivity target = this.target;
    // A second call throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvNameGroup = null;
    target.edtDescriptionScene = null;
    target.rltParentSelectImage = null;
    target.imgConan = null;
    target.tvSendToVOV = null;
    target.recyclerViewChileType = null;

    // Removing the listeners stops the views from holding this binding and, through it, the
    // activity.
    rltSelectImageView.setOnClickListener(null);
    rltSelectImageView = null;
    tvSendToVOVView.setOnClickListener(null);
    tvSendToVOVView = null;
    imgArrowLeftBackView.setOnClickListener(null);
    imgArrowLeftBackView = null;
  }
}
