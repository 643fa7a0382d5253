package vn.galvevik.common;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

import vn.galvevik.common.json.BaseObjJson;
import vn.galvevik.mailinhgrab.R;
import vn.galvevik.utils.ToastUtil;
import vn.galvevik.utils.Util;

/**
 * Response handler for the app's server. A reply whose error code is "1002" means the session has
 * expired: the session message is toasted here and onFailTimeout() is called instead of
 * onSuccessOk(). Every other reply, including one that is not JSON, goes to onSuccessOk(). The
 * context may be the application context.
 */
public abstract class MyAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

    public static final String CODE_SESSION_TIMEOUT = "1002";
    String tag = "MyAsyncHttpResponseHandler";
    Context context;

    public MyAsyncHttpResponseHandler(Context context) {
        this.context = context;
    }

    public abstract void onSuccessOk(int statusCode, Header[] headers, byte[] responseBody);

    /**
     * The session has expired; the message has already been shown.
     */
    public abstract void onFailTimeout();

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        BaseObjJson objError = new BaseObjJson();
        try {
            new JsonParser().checkHaveError(new JSONObject(new String(responseBody)), objError);
        } catch (Exception e) {
            Util.LOGD(tag, "response is not JSON: " + e.getMessage());
        }
        if (CODE_SESSION_TIMEOUT.equals(objError.code)) {
            new ToastUtil(context).showToast(context.getString(R.string.error_timeout_content));
            onFailTimeout();
        } else {
            onSuccessOk(statusCode, headers, responseBody);
        }
    }
}
