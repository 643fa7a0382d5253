package vn.galvevik.customview;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import vn.galvevik.mailinhgrab.R;

/**
 * One reused, non-cancelable loading dialog. context must be an Activity; both methods run on the
 * UI thread.
 */
public class MyProgressDialog {

    Context context;
    ProgressDialog pgDialog;

    public MyProgressDialog(Context context) {
        this.context = context;
    }

    /**
     * An empty text shows the default loading text. A dialog that is already showing is cancelled
     * first so only one stays visible.
     */
    public void showLoading(String str) {
        if (pgDialog == null) {
            pgDialog = new ProgressDialog(context);
        }

        if (TextUtils.isEmpty(str)) {
            pgDialog.setMessage(context.getString(R.string.txt_loading));
        } else {
            pgDialog.setMessage(str);
        }

        if (pgDialog.isShowing()) {
            pgDialog.cancel();
        }
        pgDialog.setCancelable(false);
        pgDialog.show();
    }

    /**
     * Safe when nothing is showing, and after the activity has gone, when dismissing throws.
     */
    public void hideLoading() {
        if (pgDialog != null && pgDialog.isShowing()) {
            try {
                pgDialog.dismiss();
            } catch (Exception e) {
                System.err.println(e.getMessage());
            }
        }
    }
}
