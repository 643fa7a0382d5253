package vn.galvevik.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import vn.galvevik.utils.ToastUtil;

public class UtilNetwork {

    /**
     * True when a network is connected. Otherwise the message is toasted and false returned.
     */
    public static boolean checkInternet(Context context, String messageIfOffline) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        new ToastUtil(context).showToast(messageIfOffline);
        return false;
    }
}
