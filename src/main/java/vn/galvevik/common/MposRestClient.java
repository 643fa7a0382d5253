package vn.galvevik.common;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

/**
 * The one HTTP client of the app, created on first use. Callers post JSON with
 * post(Context, url, entity, contentType, handler) and read Google web services with get(url,
 * handler).
 */
public class MposRestClient extends AsyncHttpClient {

    /**
     * Connect and response timeout in milliseconds.
     */
    private static final int TIME_OUT = 30000;
    private static MposRestClient mInstance;

    private MposRestClient() {
        super();
        setTimeout(TIME_OUT);
    }

    /**
     * The context is not kept, so the application context is as good as an Activity.
     */
    public static synchronized MposRestClient getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MposRestClient();
        }
        return mInstance;
    }
}
