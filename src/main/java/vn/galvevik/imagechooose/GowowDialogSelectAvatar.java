/*
 * Shows a title-less dialog on a transparent window with two buttons, one for picking an image
 * from the SD card and one for the camera. setContentCustom builds the layout lazily, guarded by a
 * flag, so it runs only once whether onCreate or a listener setter comes first. Each button starts
 * out only dismissing the dialog. The two setters replace that with the caller's listener, which
 * must dismiss the dialog itself if it should close.
 */
package vn.galvevik.imagechooose;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import vn.galvevik.mailinhgrab.R;

public class GowowDialogSelectAvatar extends Dialog{

    private Context         context;

    /**
     * Set on the first call to setContentCustom. Later calls then neither inflate the layout again
     * nor reset the buttons to the default dismiss listener.
     */
    private boolean setContentCustom = false;

    public GowowDialogSelectAvatar(Context context) {
        super(context);
        this.context    = context;
    }

    public GowowDialogSelectAvatar(Context context, int themeResId) {
        super(context, themeResId);
        this.context    = context;
    }

    protected GowowDialogSelectAvatar(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context    = context;
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If a listener setter already built the content before show, this call finds the flag set
        // and keeps the caller's listeners.
        setContentCustom();
    }

    private void setContentCustom() {
        if (!setContentCustom) {
            setContentCustom = true;
            // Must come before setContentView, or requesting the feature fails.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_layout_select_image);
            this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            Button btnSelectFromSDCard  = (Button)findViewById(R.id.btn_select_image_from_sdcard);
            Button btnSelectFromCamera  = (Button)findViewById(R.id.btn_select_image_from_camera);
            btnSelectFromSDCard       .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            btnSelectFromCamera       .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }


    public void setOnClickListenerDialogSDCard(View.OnClickListener onClickListener) {
        setContentCustom();
        // Building the content first ensures the button exists. A view holds one click listener,
        // so this one replaces the default dismiss.
        Button btnSelectFromSDCard     = (Button)findViewById(R.id.btn_select_image_from_sdcard);
            btnSelectFromSDCard       .setOnClickListener(onClickListener);
    }

    public void setOnClickListenerDialogCamera(View.OnClickListener onClickListener) {
        setContentCustom();
        Button btnSelectFromCamera     = (Button)findViewById(R.id.btn_select_image_from_camera);
        btnSelectFromCamera           .setOnClickListener(onClickListener);
    }

}
