/*
 * Shows the passenger's route history in a pull-to-refresh list with a local text filter.
 * onCreateView binds the views, creates the shared arrRouteInfo list and its adapter, attaches the
 * search watcher to that same list, and then posts one history request. The response handler
 * refills the list in place, so the watcher sees new data without being registered again. Loading,
 * search, empty and failure states switch visibility between the refresh layout and the
 * empty-state layout, and tapping the failure message calls onRefresh, which clears the list and
 * requests again.
 */
package vn.galvevik.mailinhgrab;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import vn.galvevik.common.json.RouteHistoryJson;
import vn.galvevik.common.json.RouteInfo;
import vn.galvevik.customview.CustomEditText;
import vn.galvevik.utils.Config;
import vn.galvevik.utils.MyTextUtils;
import vn.galvevik.utils.Util;
import vn.galvevik.view.adapter.RouteHistoryAdapter;

/**
 * Implements the refresh listener itself, so a swipe-down gesture calls onRefresh.
 */
public class FragmentRouteHistory extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	private final String TAG = FragmentRouteHistory.class.getName();
	private View v;
	@BindView(R.id.edt_search)
	CustomEditText edtSearch;
	@BindView(R.id.layoutEmptyHistory)
	LinearLayout linearLayoutParentEmpty;
	@BindView(R.id.tv_empty)
	TextView tvEmpty;
	@BindView(R.id.swipe_refresh_layout)
	SwipeRefreshLayout swipeRefreshLayout;
	@BindView(R.id.lv_content)
	ListView lvContent;
	/**
	 * arrRouteInfo holds the last fetched history and is the list the adapter starts with and the
	 * search filters; arrResultSearchItem is reused across keystrokes and cleared before each
	 * filter pass.
	 */
	private ArrayList<RouteInfo> arrRouteInfo, arrResultSearchItem;
	private DataStoreApp dataStore;

	private MyApplication myApplication;
	private RouteHistoryAdapter routeHistoryAdapter;

	public static Fragment newInstance(int num) {
		FragmentRouteHistory fragment = new FragmentRouteHistory();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataStore = new DataStoreApp(context);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_route_history, container, false);
		myApplication = (MyApplication) ((Activity) context).getApplication();
		initView();
		// initView must run first because it creates arrRouteInfo, and initSearch captures that
		// reference; if it captured null, the watcher's null check would skip every search.
		initSearch(arrRouteInfo);
		getRouteHistory();
		return v;
	}

	private void initView() {
		ButterKnife.bind(this, v);
		try {
			// A failure while setting the colors is printed and ignored, so the rest of the setup
			// still runs.
			swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue, R.color.white);
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
		swipeRefreshLayout.setOnRefreshListener(this);
		arrRouteInfo = new ArrayList<>();
		routeHistoryAdapter = new RouteHistoryAdapter(myApplication, context, arrRouteInfo);
		lvContent.setAdapter(routeHistoryAdapter);
		// When the adapter holds no rows, the list shows tvEmpty in its place.
		lvContent.setEmptyView(tvEmpty);
	}

	@Override
	public void onRefresh() {
		// Clearing the text fires the search watcher while the old data is still present, which
		// points the adapter back at arrRouteInfo before the list is emptied below.
		edtSearch.setText("");
		arrRouteInfo.clear();
		routeHistoryAdapter.notifyDataSetChanged();
		getRouteHistory();
	}

	private void getRouteHistory() {
		StringEntity entity = null;
		try {
			JSONObject jo = new JSONObject();
			// Asks for the first page of up to 100 entries with the fixed "MONTH" and "ALL"
			// values; only the passenger id changes between calls.
			jo.put("serviceName", "API_LIST_ROUTE_HISTORY");
			jo.put("passengerId", dataStore.getPassengerId());
			jo.put("timeStamp", "MONTH");
			jo.put("transactionsType", "ALL");
			jo.put("pagingNo", "1");
			jo.put("itemsPerPage", "100");
			Util.LOGD("Data: ", jo.toString());
			entity = new StringEntity(jo.toString(), "UTF-8");
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
		MposRestClient.getInstance(context).post(context, Config.API_ML_2, entity,
				"application/json; charset=utf-8", new MyAsyncHttpResponseHandler(context) {

					@Override
					public void onStart() {
						super.onStart();
						swipeRefreshLayout.setVisibility(View.VISIBLE);
						swipeRefreshLayout.setRefreshing(true);
						// Search stays disabled while loading, and existDataHistory is what turns
						// it back on.
						edtSearch.setEnabled(false);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						swipeRefreshLayout.setRefreshing(false);
						loadDataHistoryFailed();
					}

					@Override
					public void onFailTimeout() {
						swipeRefreshLayout.setRefreshing(false);
					}

					@Override
					public void onSuccessOk(int statusCode, Header[] headers, byte[] responseBody) {
						// This runs before the body is checked, so a success with no routes first
						// shows the list state and then notExistDataHistory replaces it.
						existDataHistory();
						JsonParser jsonParser = new JsonParser();
						RouteHistoryJson routeHistory = jsonParser.parseRouteHistory(new String(responseBody));
						if (routeHistory != null && routeHistory.arrRoute != null && routeHistory.arrRoute.size() > 0) {
							// Clear and addAll keep the same list object that the search watcher
							// and the adapter hold; assigning a new list would leave the watcher
							// filtering stale data.
							arrRouteInfo.clear();
							arrRouteInfo.addAll(routeHistory.arrRoute);
							routeHistoryAdapter.addData(routeHistory.arrRoute);
							routeHistoryAdapter.notifyDataSetChanged();
						} else {
							notExistDataHistory();
						}
					}
				});
	}

	private void existDataHistory() {
		Util.LOGD(TAG, "## existDataHistory");
		edtSearch.setEnabled(true);
		swipeRefreshLayout.setRefreshing(false);
		linearLayoutParentEmpty.setVisibility(View.GONE);
	}

	private void notExistDataHistory() {
		Util.LOGD(TAG, "## notExistDataHistory");
		swipeRefreshLayout.setVisibility(View.GONE);
		linearLayoutParentEmpty.setVisibility(View.VISIBLE);
		tvEmpty.setVisibility(View.VISIBLE);
		tvEmpty.setText(getString(R.string.txt_empty_route_history));
	}

	private void loadDataHistoryFailed() {
		Util.LOGD(TAG, "## loadDataHistoryFailed");
		swipeRefreshLayout.setVisibility(View.GONE);
		linearLayoutParentEmpty.setVisibility(View.VISIBLE);
		tvEmpty.setVisibility(View.VISIBLE);
		tvEmpty.setText(getString(R.string.error_wrong_data_touch_to_reload));
		// Lets the user retry by tapping the error message, which takes the same path as a swipe
		// refresh.
		tvEmpty.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRefresh();
			}
		});
	}

	private void initSearch(final ArrayList<RouteInfo> arrRouteHistory) {
		if (arrResultSearchItem == null) {
			arrResultSearchItem = new ArrayList<>();
		}

		edtSearch.addTextChangedListener(new TextWatcher() {
			MyTextUtils textUtils = new MyTextUtils();
			String keyword = "";
			boolean showEmpty = false;
			boolean showIconDeleteEdt = false;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// With no loaded history the watcher does nothing, so typing before the first
				// successful load leaves the view unchanged.
				if (arrRouteHistory != null && arrRouteHistory.size() != 0) {
					arrResultSearchItem.clear();
					keyword = Util.getTextInEdt(edtSearch).toLowerCase();
					// The keyword is lowercased, passed through convertString and stripped of all
					// spaces before matching.
					keyword = textUtils.convertString(keyword).replaceAll(" ", "");
					Util.LOGD(TAG, "keyword: " + keyword);

					if (!TextUtils.isEmpty(keyword)) {
						for (int i = 0; i < arrRouteHistory.size(); i++) {
							if (!TextUtils.isEmpty(arrRouteHistory.get(i).infoSearch)) {
								Util.LOGD(TAG, "infoSearch: " + arrRouteHistory.get(i).infoSearch.toLowerCase());
								// The length compared is the normalized keyword's, so "a b" matches
								// an infoSearch "ab".
								if (keyword.length() <= arrRouteHistory.get(i).infoSearch.length()) {
									if (arrRouteHistory.get(i).infoSearch.toLowerCase().contains(keyword)) {
										arrResultSearchItem.add(arrRouteHistory.get(i));
									}
								}
							}
						}

						// show list result
						if (arrResultSearchItem == null || arrResultSearchItem.size() == 0) {
							showEmpty = true;
							notFoundResult(keyword);
						} else {
							foundResult(arrResultSearchItem);
						}

						// The flag keeps the clear-text listener from being installed again on
						// every later keystroke that yields a keyword.
						if (!showIconDeleteEdt) {
							// clear the search text when the drawable is tapped
							edtSearch.setDrawableClickListener(new CustomEditText.DrawableClickListener() {
								@Override
								public void onClick(final CustomEditText.DrawableClickListener.DrawablePosition target) {
									edtSearch.setText("");
								}
							});
							showIconDeleteEdt = true;
						}
					} else {
						// An emptied field restores the full history in the adapter and shows the
						// list again.
						routeHistoryAdapter.setArrRoute(arrRouteInfo);
						routeHistoryAdapter.notifyDataSetChanged();
						linearLayoutParentEmpty.setVisibility(View.GONE);
						swipeRefreshLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	private void notFoundResult(String keyword) {
		swipeRefreshLayout.setVisibility(View.GONE);
		linearLayoutParentEmpty.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(keyword)) {
			// The message is built from the normalized keyword, not the raw typed text, and is
			// parsed as HTML so markup in the string resource renders.
			Spanned notice = Html.fromHtml(getString(R.string.alert_not_result_search, keyword));
			tvEmpty.setText(notice);
			tvEmpty.setVisibility(View.VISIBLE);
		}
	}

	private void foundResult(ArrayList<RouteInfo> arrSearchItem) {
		linearLayoutParentEmpty.setVisibility(View.GONE);
		swipeRefreshLayout.setVisibility(View.VISIBLE);
		// The adapter is given the filtered result list, which is cleared and refilled on the next
		// keystroke.
		routeHistoryAdapter.setArrRoute(arrSearchItem);
		routeHistoryAdapter.notifyDataSetChanged();
	}
}
