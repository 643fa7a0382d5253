package vn.galvevik.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts through one Toast, so a new message replaces the one still showing. Works
 * with an Activity or the application context; a null message (a server error without text)
 * shows an empty toast.
 */
public class ToastUtil {

    Context context;
    Toast toast;

    public ToastUtil(Context context) {
        this.context = context;
    }

    public void showToast(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, msg == null ? "" : msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
