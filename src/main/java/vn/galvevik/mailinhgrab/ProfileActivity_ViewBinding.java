/*
 * Finds ProfileActivity's name, email and phone fields, save button, change-avatar text and avatar
 * image under a root view, checks each view's type and stores it in the activity; unbind nulls
 * them again, once.
 */
package vn.galvevik.mailinhgrab;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds ProfileActivity's profile form and avatar views. ButterKnife.bind(this) uses the
 * one-argument constructor.
 */
public class ProfileActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and null after unbind, which is how a second unbind is caught.
   */
  private ProfileActivity target;

  @UiThread
  public ProfileActivity_ViewBinding(ProfileActivity target) {
    // The window's decor view is the root, so the content view must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A missing id or a view of another type throws, leaving the earlier fields already set.
   */
  @UiThread
  public ProfileActivity_ViewBinding(ProfileActivity target, View source) {
    this.target = target;

    target.edtName = Utils.findRequiredViewAsType(source, R.id.edt_name, "field 'edtName'", EditText.class);
    target.edtEmail = Utils.findRequiredViewAsType(source, R.id.edt_email, "field 'edtEmail'", EditText.class);
    // The id edt_mobile fills edtPhone.
    target.edtPhone = Utils.findRequiredViewAsType(source, R.id.edt_mobile, "field 'edtPhone'", EditText.class);
    target.btnSave = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btnSave'", Button.class);
    target.tvChangeAvatar = Utils.findRequiredViewAsType(source, R.id.tv_change_avatar, "field 'tvChangeAvatar'", TextView.class);
    // The id thumb fills imvAvatar.
    target.imvAvatar = Utils.findRequiredViewAsType(source, R.id.thumb, "field 'imvAvatar'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtName = null;
    target.edtEmail = null;
    target.edtPhone = null;
    target.btnSave = null;
    target.tvChangeAvatar = null;
    target.imvAvatar = null;
  }
}
