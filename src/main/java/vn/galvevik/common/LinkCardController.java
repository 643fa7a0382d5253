/*
 * Sends a passenger's card actions to the app's server as JSON posts and reports the outcome.
 * activeLinkCard() and removeLinkCard() only fill a map with a serviceName and their own fields,
 * then share sendRequest(), which posts through the MposRestClient singleton. The answer passes
 * through MyAsyncHttpResponseHandler, so an expired session lands in onFailTimeout() and never
 * reaches the code check. A network failure, or any code other than "1000", ends in showError().
 */
package vn.galvevik.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import vn.galvevik.common.json.BaseObjJson;
import vn.galvevik.customview.MyDialogShow;
import vn.galvevik.mailinhgrab.R;
import vn.galvevik.utils.Config;
import vn.galvevik.utils.ToastUtil;
import vn.galvevik.utils.Util;

/**
 * Activates, deactivates and removes a linked card. The callback runs only when the server
 * answers "1000"; otherwise its message is shown in a dialog, or in a toast when the context is
 * not an Activity.
 */
public class LinkCardController {

    String tag = "LinkCardController";
    Context context;
    /**
     * One callback serves every action sent through this instance, so onSuccess() does not say
     * which action succeeded.
     */
    CallBackLinkCard cb;

    public LinkCardController(Context c, CallBackLinkCard cb) {
        this.context = c;
        this.cb = cb;
    }

    public interface CallBackLinkCard {
        public void onSuccess();
    }

    /**
     * status 0 makes the card the active one, 1 makes it inactive.
     */
    public void activeLinkCard(String passengerId, String cardId, int status) {
        Map<String, String> maps = new HashMap<>();
        maps.put("serviceName", "PASSENGER_ACTIVE_LINKCARD");
        maps.put("passengerId", passengerId);
        maps.put("cardId", cardId);
        maps.put("status", String.valueOf(status));
        sendRequest(maps);
    }

    public void removeLinkCard(String passengerId, String cardId, String userName) {
        Map<String, String> maps = new HashMap<>();
        maps.put("serviceName", "PASSENGER_REMOVE_LINKCARD");
        maps.put("passengerId", passengerId);
        maps.put("cardId", cardId);
        maps.put("username", userName);
        sendRequest(maps);
    }

    private void sendRequest(Map<String, String> maps) {
        StringEntity entity = null;
        try {
            entity = new StringEntity(JsonCommon.createJsonSend(maps), "UTF-8");
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }

        // Every action posts to the same Config.API_ML_2 address; only the serviceName and the
        // fields in the body differ between them.
        MposRestClient.getInstance(context).post(context, Config.API_ML_2, entity, "application/json; charset=utf-8",
                new MyAsyncHttpResponseHandler(context) {

                    @Override
                    public void onFailTimeout() {
                        // The expired-session message is already shown; the card list stays as it was.
                        Util.LOGD(tag, "onFailTimeout");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Util.LOGD(tag, "---onFailure linkcard action---");
                        // A network or HTTP failure carries no server message, so the default
                        // error text is shown.
                        showError(context.getString(R.string.error_default));
                    }

                    @Override
                    public void onSuccessOk(int statusCode, Header[] headers, byte[] responseBody) {
                        Util.LOGD(tag, "linkcard action: " + new String(responseBody));
                        BaseObjJson objJson = new BaseObjJson();
                        // A body that is not JSON only prints its exception, with no separate
                        // error shown for it, and the code check below still runs.
                        try {
                            new JsonParser().checkHaveError(new JSONObject(new String(responseBody)), objJson);
                        } catch (Exception e) {
                            System.err.println(e.getMessage());
                        }
                        // Only "1000" counts as success; any other code, including a missing one,
                        // shows objJson.message.
                        if ("1000".equals(objJson.code)) {
                            cb.onSuccess();
                        } else {
                            showError(objJson.message);
                        }
                    }
                });
    }

    private void showError(String msg) {
        // TextUtils.isEmpty is true for both null and "", so a reply without a message still shows
        // the default error text.
        if (TextUtils.isEmpty(msg)) {
            msg = context.getString(R.string.error_default);
        }
        // A dialog needs an Activity window, so from a service or the application context only a
        // toast can be shown.
        if (context instanceof Activity) {
            MyDialogShow.showDialogError(msg, context);
        } else {
            new ToastUtil(context).showToast(msg);
        }
    }
}
