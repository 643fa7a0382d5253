/*
 * Lists a passenger's notifications in a pull-to-refresh list fetched by posting a
 * GET_LIST_NOTIFICATION request with the stored passenger id. onCreate creates the data store, and
 * onCreateView binds the views through initView and starts the first load; onRefresh clears the
 * list and loads again. The adapter shares notificationObjectArrayList, and tvEmpty, set as the
 * list's empty view, shows a failure or empty message depending on the last reply; tapping it
 * reloads.
 */
package vn.galvevik.mailinhgrab;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;

import org.json.JSONObject;

import vn.galvevik.common.DataStoreApp;
import vn.galvevik.common.JsonParser;
import vn.galvevik.common.MposRestClient;
import vn.galvevik.common.MyAsyncHttpResponseHandler;
import vn.galvevik.common.NotificationObject;
import vn.galvevik.common.json.NotificationJson;
import vn.galvevik.utils.Config;
import vn.galvevik.utils.Util;
import vn.galvevik.view.adapter.NotificationAdapter;

public class FragmentNotification extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private View view;
    @BindView(R.id.swipe_refresh_layout_see_notify)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.lv_notification)
    ListView listViewNotifi;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    private NotificationAdapter notificationAdapter;
    private ArrayList<NotificationObject> notificationObjectArrayList;
    private MyApplication myApplication;
    private DataStoreApp dataStore;
    private final String TAG = FragmentNotification.class.getName();

    public static Fragment newInstance() {
        return new FragmentNotification();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it already exists when onCreateView's first request reads the
        // passenger id.
        dataStore = new DataStoreApp(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_promotion_history, container, false);
        myApplication = (MyApplication) ((Activity) context).getApplication();
        initView();
        getListNotification();
        return view;
    }

    /**
     * Clearing and notifying before the request makes the list show tvEmpty while the reload is
     * pending.
     */
    @Override
    public void onRefresh() {
        notificationObjectArrayList.clear();
        notificationAdapter.notifyDataSetChanged();
        getListNotification();
    }

    private void initView() {
        ButterKnife.bind(this, view);
        swipeRefreshLayout.setOnRefreshListener(this);
        notificationObjectArrayList = new ArrayList<>();
        notificationAdapter = new NotificationAdapter(context, notificationObjectArrayList);
        listViewNotifi.setAdapter(notificationAdapter);
        // The ListView shows tvEmpty on its own whenever the adapter has no rows, so the text set
        // later only matters while the list is empty.
        listViewNotifi.setEmptyView(tvEmpty);
    }

    /**
     * If building the JSON body throws, the exception is printed and the post still goes out with
     * a null entity.
     */
    private void getListNotification() {
        StringEntity entity = null;

        try {
            JSONObject mData = new JSONObject();
            mData.put("serviceName", "GET_LIST_NOTIFICATION");
            mData.put("passengerId", dataStore.getPassengerId());

            Util.LOGD("Data: ", mData.toString());
            entity = new StringEntity(mData.toString(), "UTF-8");

        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
        MposRestClient.getInstance(context).post(context, Config.API_ML_2, entity,
                "application/json; charset=utf-8", new MyAsyncHttpResponseHandler(context) {

                    @Override
                    public void onStart() {
                        super.onStart();
                        swipeRefreshLayout.setRefreshing(true);
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                        Util.LOGD(TAG, "onFailure");
                        swipeRefreshLayout.setRefreshing(false);
                        showViewFail();
                    }

                    // A timeout only stops the spinner, so tvEmpty keeps the text and listener of
                    // the previous result.
                    @Override
                    public void onFailTimeout() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onSuccessOk(int arg0, Header[] arg1, byte[] arg2) {
                        swipeRefreshLayout.setRefreshing(false);
                        JsonParser jsonParser = new JsonParser();
                        Util.LOGD(TAG, "RES: " + new String(arg2));
                        NotificationJson notificationJson = jsonParser.parserNotificationJson(new String(arg2));
                        // The list is replaced only when the reply holds at least one
                        // notification. A null parse and an empty list both go to emptyNotice, so
                        // the list stays as it was, which is empty after onRefresh.
                        if (notificationJson != null && notificationJson.arrNotification != null && notificationJson.arrNotification.size() > 0) {
                            notificationObjectArrayList.clear();
                            notificationObjectArrayList.addAll(notificationJson.arrNotification);
                            notificationAdapter.notifyDataSetChanged();

                        } else {
                            Util.LOGD(TAG, "emptyNotice");
                            emptyNotice();
                        }
                    }
                });
    }

    private void showViewFail() {
        // Turns the empty view into a reload button. The text comes through the view, as the
        // reply may arrive after the fragment has left its activity. The listener stays attached
        // after later loads.
        tvEmpty.setText(R.string.error_wrong_data_touch_to_reload);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRefresh();
            }
        });
    }

    /**
     * Same as the failure view but with the empty-list text; tapping it also triggers a reload.
     */
    private void emptyNotice() {
        tvEmpty.setText(R.string.txt_empty_notification);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRefresh();
            }
        });
    }
}
