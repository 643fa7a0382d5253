/*
 * A Dialog wrapper over the dialog_base layout with a title, body text, an optional name field, a
 * web view and OK/Cancel buttons. setContentCustom sets up the layout once, guarded by a flag. The
 * setters, getEditName and loadUrl call it first, so they work before show(), and the call from
 * onCreate then does nothing. Both buttons close the dialog until a listener replaces theirs.
 * getBodyTextView and getBodyEditName do not set up the layout, so they find their view only after
 * another call has done so.
 */
package vn.galvevik.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import vn.galvevik.mailinhgrab.R;

public class MyDialog extends Dialog {

    /**
     * Set on the first set-up, so later calls neither inflate the layout again nor reset listeners
     * the caller has set.
     */
    private boolean setContentCustom = false;

    public MyDialog(Context context) {
        super(context);
    }

    public MyDialog(Context context, int theme) {
        super(context, theme);
    }

    protected MyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentCustom();
    }

    private void setContentCustom() {
        if (setContentCustom == false) {
            setContentCustom = true;
            // The no-title feature has to be requested before setContentView, which is why the two
            // calls come in this order.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_base);

            // These default listeners make both buttons simply close the dialog.
            Button buttonCancel = (Button) findViewById(R.id.btnDialogCancel);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            Button buttonOk = (Button) findViewById(R.id.btnDialogOk);
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * With false, the back key no longer cancels and the Cancel button is hidden. With true, the
     * dismiss listener is put back, replacing any custom Cancel listener, but a button hidden
     * earlier stays hidden.
     */
    public void setCancelButton(boolean cancelable) {
        setContentCustom();
        Button buttonCancel = (Button) findViewById(R.id.btnDialogCancel);
        if (cancelable) {
            setCancelable(true);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            setCancelable(false);
            buttonCancel.setVisibility(View.GONE);
        }
    }

    /**
     * This replaces the default dismiss, so the given listener has to close the dialog itself if
     * that is wanted.
     */
    public void setOnClickListenerOk(View.OnClickListener onClickListener) {
        setContentCustom();
        Button buttonOk = (Button) findViewById(R.id.btnDialogOk);
        buttonOk.setOnClickListener(onClickListener);
    }

    /**
     * A null listener hides the Cancel button and the ll_center view. Any other listener replaces
     * the default dismiss.
     */
    public void setOnClickListenerCancel(View.OnClickListener onClickListener) {
        setContentCustom();
        if (onClickListener == null) {
            Button buttonCancel = (Button) findViewById(R.id.btnDialogCancel);
            buttonCancel.setVisibility(View.GONE);
            View lineBtn = findViewById(R.id.ll_center);
            lineBtn.setVisibility(View.GONE);
        } else {
            Button buttonCancel = (Button) findViewById(R.id.btnDialogCancel);
            buttonCancel.setOnClickListener(onClickListener);
        }
    }

    public void setTitle(String title) {
        setContentCustom();
        TextView txtViewDialog = (TextView) findViewById(R.id.txtTitleDialog);
        txtViewDialog.setText(title);
    }

    public void setBodyText(String body) {
        setContentCustom();
        TextView txtViewDialog = (TextView) findViewById(R.id.txtDesDialog);
        txtViewDialog.setText(body);
    }

    public TextView getBodyTextView() {
        return (TextView) findViewById(R.id.txtDesDialog);
    }

    public void setTextOk(String textBtnOk) {
        setContentCustom();
        Button buttonOk = (Button) findViewById(R.id.btnDialogOk);
        buttonOk.setText(textBtnOk);
    }

    public void setTextCancel(String textBtnCancel) {
        setContentCustom();
        Button buttonCancel = (Button) findViewById(R.id.btnDialogCancel);
        buttonCancel.setText(textBtnCancel);
    }

    public void setVisibleEditName() {
        setVisibleEditName("");
    }

    public void setVisibleEditName(String hint) {
        setContentCustom();
        // An empty or null hint keeps the hint set in the layout. The field is shown either way.
        if (TextUtils.isEmpty(hint) == false) {
            EditText edit_txt = (EditText) findViewById(R.id.edt_set_name);
            edit_txt.setHint(hint);
        }
        findViewById(R.id.edt_set_name).setVisibility(View.VISIBLE);
    }

    public EditText getBodyEditName() {
        return (EditText) findViewById(R.id.edt_set_name);
    }

    public String getEditName() {
        setContentCustom();
        EditText edit_txt = (EditText) findViewById(R.id.edt_set_name);
        return edit_txt.getText().toString().trim();
    }

    /**
     * The web view is hidden in the layout until this call makes it visible and starts the load.
     */
    public void loadUrl(String url) {
        setContentCustom();
        ((WebView) findViewById(R.id.webView1)).setVisibility(View.VISIBLE);
        ((WebView) findViewById(R.id.webView1)).loadUrl(url);    
    }

}
