/*
 * Posts a JSON request holding the appId and secretKey fields to the configured init address,
 * shows and hides a progress dialog around it, and reports the outcome to an optional callback.
 * The two flags, set before initConnection runs, choose whether the loading dialog and the retry
 * dialog appear. The retry button just calls initConnection again, with the same flags and
 * callback.
 */
package vn.galvevik.common;

import android.content.Context;
import android.view.View;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

import vn.galvevik.customview.MyDialogShow;
import vn.galvevik.customview.MyProgressDialog;
import vn.galvevik.mailinhgrab.R;
import vn.galvevik.utils.Config;
import vn.galvevik.utils.Util;

public class InitConnectionController {

	String tag = getClass().getSimpleName();
	Context context;
	MyProgressDialog mPrgdl;

	/**
	 * May be null; each use of the callback is checked first.
	 */
	CallbackInitConnection cb;
	boolean haveShowLoading = true;
	boolean haveShowRetry = true;

	public void setHaveShowLoading(boolean haveShowLoading) {
		this.haveShowLoading = haveShowLoading;
	}

	public void setHaveShowRetry(boolean haveShowRetry) {
		this.haveShowRetry = haveShowRetry;
	}

	public InitConnectionController(Context c, CallbackInitConnection cb) {
		this.context = c;
		this.mPrgdl = new MyProgressDialog(c);
		this.cb = cb;
	}

	public interface CallbackInitConnection {
		public void onSuccess();

		public void onFail();
	}

	public void initConnection() {

		// If building the body fails, the error is printed and the post still goes out with a null
		// entity.
		StringEntity entity = null;
		try {
			JSONObject jo = new JSONObject();
			jo.put("appId", "YOUR_APP_ID");
			jo.put("secretKey", "YOUR_SECRET_KEY");
			
			Util.LOGD("Data: ", "appId=" + jo.optString("appId"));
			entity = new StringEntity(jo.toString(), "UTF-8");
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}

		Util.LOGD(tag, "-runInit--Config.INIT_ML:" + Config.INIT_ML);
		MposRestClient.getInstance(context).post(context, Config.INIT_ML,
				entity, "application/json; charset=utf-8",
				new MyAsyncHttpResponseHandler(context) {

					@Override
					public void onFailTimeout() {
						// Hides the dialog whatever haveShowLoading says and calls neither
						// callback, so the caller is not told about a timeout.
						mPrgdl.hideLoading();
						Util.LOGD("onFailTimeout: 27_4 ", "onFailTimeout");
					}

					@Override
					public void onStart() {
						super.onStart();
						if (haveShowLoading) {
							mPrgdl.showLoading("");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (haveShowLoading) {
							mPrgdl.hideLoading();
						}

						// The caller hears of the failure before any retry dialog appears, and
						// again on each failed retry.
						if (cb != null) {
							cb.onFail();
						}

						if (haveShowRetry) {
							MyDialogShow.showDialogRetry(
									(context
											.getString(R.string.txt_notice)),
									(context
											.getString(R.string.error_default_server)),
									context, new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											initConnection();

										}
									});
							// The response body is logged only when the retry dialog is shown.
							if (responseBody != null) {
								Util.LOGD("27_4",
										new String(responseBody));
							}
						}

					}

					@Override
					public void onSuccessOk(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (haveShowLoading) {
							mPrgdl.hideLoading();
						}
						if (cb != null) {
							cb.onSuccess();
						}
					}
				});
	}
}
