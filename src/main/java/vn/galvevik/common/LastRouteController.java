package vn.galvevik.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.HashMap;
import java.util.Map;

import vn.galvevik.common.json.LastRouteJson;
import vn.galvevik.customview.VoteDialog;
import vn.galvevik.utils.Config;
import vn.galvevik.utils.Util;

/**
 * Asks the server for the passenger's last route: the waiting status, the driver of a pending
 * request, the current route and the last finished route not yet rated.
 */
public class LastRouteController {

    String tag = "LastRouteController";
    Context context;

    /**
     * context must be an Activity when the vote dialog may be shown.
     */
    public LastRouteController(Context c) {
        this.context = c;
    }

    public interface CallbackCheckLastRoute {
        public void onSuccess(LastRouteJson lastRoute);

        public void onFail();
    }

    /**
     * Same as the four-argument form with isShowVote true.
     */
    public void checkLastRouteInfo(String passengerId, int type, CallbackCheckLastRoute cb) {
        checkLastRouteInfo(passengerId, type, cb, true);
    }

    /**
     * cb.onSuccess gets the answer when its code is "1000"; any other code, a network failure or
     * an expired session calls cb.onFail. With isShowVote, an answer that carries an unrated
     * finished route (routeInfo with a routeId) also opens the VoteDialog for it.
     */
    public void checkLastRouteInfo(final String passengerId, int type, final CallbackCheckLastRoute cb,
                                   final boolean isShowVote) {
        StringEntity entity = null;
        try {
            Map<String, String> maps = new HashMap<>();
            maps.put("serviceName", "PASSENGER_GET_LAST_ROUTE");
            maps.put("passengerId", passengerId);
            maps.put("type", String.valueOf(type));
            entity = new StringEntity(JsonCommon.createJsonSend(maps), "UTF-8");
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }

        MposRestClient.getInstance(context).post(context, Config.API_ML_2, entity, "application/json; charset=utf-8",
                new MyAsyncHttpResponseHandler(context) {

                    @Override
                    public void onFailTimeout() {
                        cb.onFail();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Util.LOGD(tag, "---onFailure checkLastRouteInfo---");
                        cb.onFail();
                    }

                    @Override
                    public void onSuccessOk(int statusCode, Header[] headers, byte[] responseBody) {
                        Util.LOGD(tag, "checkLastRouteInfo: " + new String(responseBody));
                        LastRouteJson lastRoute = new JsonParser().parseLastRouteJson(new String(responseBody));
                        if (!"1000".equals(lastRoute.code)) {
                            cb.onFail();
                            return;
                        }
                        cb.onSuccess(lastRoute);
                        if (isShowVote && lastRoute.routeInfo != null && !TextUtils.isEmpty(lastRoute.routeInfo.routeId)
                                && Util.canShowDialog(context)) {
                            VoteDialog voteDialog = VoteDialog.newInstanceVoteDialog(lastRoute.routeInfo, passengerId);
                            voteDialog.show(((Activity) context).getFragmentManager(), VoteDialog.class.getName());
                        }
                    }
                });
    }
}
