/*
 * Lists the current passenger's schedules from the server in a pull-to-refresh list, and switches
 * to a detail panel when a waiting or accepted schedule is tapped. onCreateView binds the views
 * and starts getScheduleHistory. A pull to refresh, a tap on the error text and a successful
 * cancel all go through onRefresh, which returns to list mode and reloads. The fragment and its
 * adapter share one list. detailScheduleRoute stores the ids that both cancel buttons later send,
 * and isShowListView records whether the list or another panel is showing.
 */
package vn.galvevik.mailinhgrab;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;

import org.json.JSONObject;

import vn.galvevik.common.DataStoreApp;
import vn.galvevik.common.JsonParser;
import vn.galvevik.common.MposRestClient;
import vn.galvevik.common.MyAsyncHttpResponseHandler;
import vn.galvevik.common.json.ScheduleJson;
import vn.galvevik.customview.MyProgressDialog;
import vn.galvevik.customview.RoundedImageView;
import vn.galvevik.utils.Config;
import vn.galvevik.utils.ToastUtil;
import vn.galvevik.utils.Util;

public class FragmentScheduleRoute extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener {
	
	//static
	public static Fragment newInstance(int index){
		FragmentScheduleRoute fragment = new FragmentScheduleRoute();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
	//bind
	@BindView(R.id.lv_content)ListView lvContent;
	@BindView(R.id.tv_empty)TextView tvEmpty;
	@BindView(R.id.swipe_refresh_layout)SwipeRefreshLayout swipeRefreshLayout;
	//schedule detail
	@BindView(R.id.lnl_detail_schedule_route)LinearLayout lnlDetailScheduleRoute;
	@BindView(R.id.tv_time_start)TextView tvTimeStart;
	@BindView(R.id.tv_address_start)TextView tvAddresstart;
	@BindView(R.id.btn_cancel_schedule)Button btnCancelSchedule;
	
	@BindView(R.id.lnl_info_driver_accept)LinearLayout lnlInfoDriverAccept;
	@BindView(R.id.imv_avatar)RoundedImageView imvAvatar;
	@BindView(R.id.tv_name_driver)TextView tvNameDriver;
	@BindView(R.id.ratingBar1)	RatingBar ratingBar;
	@BindView(R.id.tv_number_car)TextView tvNumberCar;
	@BindView(R.id.tv_name_car)TextView tvNameCar;
	@BindView(R.id.btn_cancel_shedule_accepted)Button btnCancelScheduleAccept;
	@BindView(R.id.btn_call_driver_accept)Button btnCallDriver;
	
	//dataStore
	private DataStoreApp dataStore;
	private MyProgressDialog myProgressDialog;
	private ToastUtil toastUtil;
	/**
	 * Log tag taken from the runtime class name.
	 */
	String tag = getClass().getSimpleName();
	private View view;
	private ArrayList<ScheduleJson> arrItem;
	private ScheduleAdapter adapter;
	DisplayImageOptions defaultOptions;
	//dataShow after Load
	public boolean isShowListView;
	final String STATUS_SCHEDULE_WAITING = "WAITING";
	final String STATUS_SCHEDULE_CANCEL = "CANCEL";
	final String STATUS_SCHEDULE_ACCEPT = "ACCEPT";
	//dataSend
	private String phoneOfDriver;
	/**
	 * Set together with scheduleId by detailScheduleRoute; both cancel buttons send this pair.
	 */
	private String passengerId;
	private String scheduleId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataStore = new DataStoreApp(context);
		isShowListView = true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_schedule_route, container, false);
		myProgressDialog 	= new MyProgressDialog(context);
		toastUtil    = new ToastUtil(context);
		initView();
		// The history request starts every time the view is created, so there is nothing to show
		// until it answers.
		getScheduleHistory();
		return view;
	}
	
	private void initView(){
		// Built once per fragment, with no caching; the stub, an empty URI and a failed load all
		// show the default avatar.
		if (defaultOptions == null) {
			defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
					.cacheOnDisc(false)
					.showStubImage(R.drawable.ic_avatar_default)
					.showImageForEmptyUri(R.drawable.ic_avatar_default).showImageOnFail(R.drawable.ic_avatar_default)
					.build();
		}
		// Must run before any listener is attached, because the bound fields stay null until this
		// call.
		ButterKnife.bind(this, view);
		btnCancelSchedule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels whatever schedule detailScheduleRoute last opened, using its stored
				// passengerId and scheduleId.
				runServiceSchduleByName(passengerId, scheduleId);
			}
		});
		
		btnCancelScheduleAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runServiceSchduleByName(passengerId, scheduleId);
			}
		});
		
		btnCallDriver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dials only when a number is present; ACTION_CALL places the call directly
				// instead of opening the dialer.
				if (!TextUtils.isEmpty(phoneOfDriver)) {
					String uri = "tel:" + phoneOfDriver;
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse(uri));
					context.startActivity(intent);
				}
				
			}
		});

		// A failure to set the spinner colours is only printed and does not stop setup.
		try {
			swipeRefreshLayout.setColorScheme(R.color.orange, R.color.green,R.color.blue, R.color.white);
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
		
		swipeRefreshLayout.setOnRefreshListener(this);
		// The adapter receives this same list object, so clearing or filling arrItem also changes
		// what the adapter shows.
		arrItem	= new ArrayList<>();
		adapter	= new ScheduleAdapter(context, arrItem);
		lvContent.setAdapter(adapter);
		// The ListView switches tvEmpty on by itself whenever the adapter count is zero.
		lvContent.setEmptyView(tvEmpty);
		
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards against stale positions; rows with CANCEL or any other status do nothing
				// when clicked.
				if(arrItem != null && position < arrItem.size() && arrItem.get(position) != null){
					ScheduleJson item = arrItem.get(position);
					if (STATUS_SCHEDULE_WAITING.equalsIgnoreCase(item.status)) {
						// The passenger id comes from the stored app data, not from the tapped
						// item.
						detailScheduleRoute(dataStore.getPassengerId(), item, true);
					}else if (STATUS_SCHEDULE_ACCEPT.equalsIgnoreCase(item.status)) {
						detailScheduleRoute(dataStore.getPassengerId(), item, false);
					}
				}
				
			}
		});
	}
	
	/**
	 * function shows display Detail
	 * @param passengerId
	 * @param item
	 * @param isWaiting
	 */
	public void detailScheduleRoute(String passengerId, ScheduleJson item, boolean isWaiting) {
		this.passengerId = passengerId;
		this.scheduleId = item.scheduleId;
		// Hides the list container and shows the detail panel, so isShowListView becomes false.
		swipeRefreshLayout.setVisibility(View.GONE);
		isShowListView = false;
		tvEmpty.setVisibility(View.GONE);
		lnlDetailScheduleRoute.setVisibility(View.VISIBLE);
		// createDate must be a numeric string, because Long.parseLong throws on anything else and
		// nothing here catches it.
		tvTimeStart.setText(Util.convertTimestamp(Long.parseLong(item.createDate)));
		tvAddresstart.setText(item.startLocation);
		
		// A waiting schedule shows its own cancel button; an accepted one instead shows the driver
		// block, which holds its own cancel and call buttons.
		if (isWaiting) {
			btnCancelSchedule.setVisibility(View.VISIBLE);
			lnlInfoDriverAccept.setVisibility(View.GONE);
		}else {
			lnlInfoDriverAccept.setVisibility(View.VISIBLE);
			showInfoDriverAccept(item);
			btnCancelSchedule.setVisibility(View.GONE);
		}
	}
	
	
	public void showInfoDriverAccept(ScheduleJson item) {
		// driverMobile and driverName must be non-null, since toString() on null throws.
		phoneOfDriver = item.driverMobile.toString();
		tvNameDriver.setText(item.driverName.toString());
		// For example, a rating of "4.5" gives 4.5 stars; text that does not parse is only
		// printed, and the bar keeps its previous value.
		try {
			ratingBar.setRating(Float.parseFloat(item.rating));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Loads the avatar with defaultOptions, so an empty or failing URL shows the default
		// avatar.
		ImageLoader.getInstance().displayImage(item.avatarUrl, imvAvatar, defaultOptions);
	}
	
	@Override
	public void onRefresh() {
		// Returns to list mode, empties the shared list and notifies the adapter so the old rows
		// vanish at once, then reloads.
		lnlDetailScheduleRoute.setVisibility(View.GONE);
		tvEmpty.setVisibility(View.GONE);
		swipeRefreshLayout.setVisibility(View.VISIBLE);
		isShowListView = true;
		arrItem.clear();
		adapter.notifyDataSetChanged();
		getScheduleHistory();
	}
	
	/**
	 * function shows display ListView 
	 */
	public void showListViewSchedule() {
		tvEmpty.setVisibility(View.GONE);
		lnlDetailScheduleRoute.setVisibility(View.GONE);
		swipeRefreshLayout.setVisibility(View.VISIBLE);
		isShowListView = true;
	}
	
	/**
	 * Asks for page 1 with up to 100 schedules of every status for the stored passenger.
	 */
	private void getScheduleHistory(){
		StringEntity entity = null;
		try {
			JSONObject jo = new JSONObject();
			jo.put("serviceName", "API_VIEW_SCHEDULE_LIST");
			jo.put("passengerId", dataStore.getPassengerId());
			jo.put("scheduleStatus", "ALL");
			jo.put("pagingNo", "1");
			jo.put("itemsPerPage", "100");
			Util.LOGD("Data: ", jo.toString());
			// If building the body fails, the error is only printed and the post below still runs
			// with a null entity.
			entity = new StringEntity(jo.toString(), "UTF-8");
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
				
		MposRestClient.getInstance(context).post(context, Config.API_ML_2, entity, "application/json; charset=utf-8", new MyAsyncHttpResponseHandler(context) {
			@Override
			public void onStart() {
				super.onStart();
				// The refresh spinner shows for the whole request; each outcome below stops it.
				swipeRefreshLayout.setRefreshing(true);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] response, Throwable error) {
				swipeRefreshLayout.setRefreshing(false);
				showViewFail();
			}
			
			@Override
			public void onFailTimeout() {
				// A timeout only stops the spinner; whatever panel was showing stays.
				swipeRefreshLayout.setRefreshing(false);
			}
			
			@Override
			public void onSuccessOk(int statusCode, Header[] headers,
					byte[] response) {
				swipeRefreshLayout.setRefreshing(false);
				JsonParser jsonParser = new JsonParser();
				// Three outcomes follow: a non-empty list fills the rows, null shows the reload
				// error, and an empty list shows the no-history message.
				ArrayList<ScheduleJson> arrItemParse = jsonParser.parseListSchedule(new String(response));
				if(arrItemParse != null && arrItemParse.size() > 0){
					arrItem.clear();
					arrItem.addAll(arrItemParse);
					// arr is the same list as arrItem, so addData clears the rows just added and
					// adds them again; the list ends holding the parsed items once.
					adapter.addData(arrItemParse);
					adapter.notifyDataSetChanged();
					Util.LOGD(tag, "arrItemParse:" + arrItemParse.size() + " adapter.size:" + adapter.getCount());
				}else if(arrItemParse == null){
					showViewFail();
				}else{
					// Empty result: clears the rows, hides the list container and shows the
					// empty-history text in its place.
					arrItem.clear();
					adapter.clearData();
					adapter.notifyDataSetChanged();
					tvEmpty.setText(getString(R.string.txt_empty_schedule_history));
					swipeRefreshLayout.setVisibility(View.GONE);
					isShowListView = false;
					tvEmpty.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * Turns tvEmpty into a tap-to-reload message; the click listener is never removed, so later
	 * taps on the empty text also refresh.
	 */
	private void showViewFail(){
		isShowListView = false;
		swipeRefreshLayout.setVisibility(View.GONE);
		tvEmpty.setText(getString(R.string.error_wrong_data_touch_to_reload));
		tvEmpty.setVisibility(View.VISIBLE);
		tvEmpty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRefresh();
			}
		});
	}
	
	/**
	 * send API request to cancel the schedule
	 * @param passengerId
	 * @param scheduleId
	 */
	public void runServiceSchduleByName(String passengerId, String scheduleId) {
		// If the JSON fails to build, data stays null and the post still runs.
		StringEntity data = null;
		try {
			JSONObject jo = new JSONObject();
			jo.put("serviceName", "PASSENGER_CANCEL_SCHEDULE");
			jo.put("passengerId", passengerId);
			jo.put("scheduleId", scheduleId);
			data = new StringEntity(jo.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Uses the same endpoint as the history request; only serviceName and the body fields
		// differ.
		MposRestClient.getInstance(context).post(context, Config.API_ML_2, data, "application/json; charset=utf-8", new MyAsyncHttpResponseHandler(context) {
			
			@Override
			public void onStart() {
				super.onStart();
				myProgressDialog.showLoading("");
				
			}
			
			@Override
			public void onSuccessOk(int statusCode, Header[] headers,
					byte[] response) {
				myProgressDialog.hideLoading();
				Util.LOGD(tag, "-maps--onSuccess acceptSchdule---" + new String(response));
				String msg = "";
				boolean success = false;
				// Success only when error.code equals "1000", using error.message or the default
				// success text; any other code uses error.message or the default error text. With
				// no "error" key, msg stays "" and success stays false.
				try {
					JSONObject jroot = new JSONObject(new String(response));
					if (jroot.has("error")) {
						JSONObject jerror = jroot.getJSONObject("error");
						String code = JsonParser.getDataJson(jerror, "code");
						if ("1000".equals(code)) {
							if (jerror.has("message")) {
								msg = jerror.getString("message");
							} else {
								msg = context.getString(R.string.txt_success_default);
							}
							success = true;
						} else {
							if (jerror.has("message")) {
								msg = jerror.getString("message");
							} else {
								msg = getString(R.string.error_default);
							}
						}
					}
				} catch (Exception e) {
					System.err.println(e.getMessage());
				}
				// Reloads so the cancelled schedule shows its new status and the detail panel
				// closes.
				if (success) {
					onRefresh();
				}
				// Shown on every parsed reply, even when msg is still empty.
				toastUtil.showToast(msg);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				myProgressDialog.hideLoading();
				toastUtil.showToast(getString(R.string.error_default));
			}
			
			@Override
			public void onFailTimeout() {
				// A timeout closes the dialog without any toast.
				myProgressDialog.hideLoading();
			}
		});
	}
	
	
	
	/**
	 * Renders the shared schedule list; each row shows the time, a coloured status label and the
	 * start location.
	 */
	private class ScheduleAdapter extends BaseAdapter{
		
		/**
		 * Holds only the row currently being bound in getView.
		 */
		ScheduleJson item;
		LayoutInflater inflater = null;
		ArrayList<ScheduleJson> arr;
		
		public ScheduleAdapter(Context context, ArrayList<ScheduleJson> arr) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.arr = arr;
		}
		
		@Override
		public int getCount() {
			// Reports zero rows when arr is null, so the ListView then shows its empty view.
			Util.LOGD("", "size:" + (arr != null ? arr.size() : 0));
			return arr != null ? arr.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return arr != null ? arr.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they are not stable across reloads.
			return position;
		}
		
		/**
		 * Replaces the contents, creating a new list only when arr is null.
		 */
		public void addData(ArrayList<ScheduleJson> newArr){
			if(arr != null){
				arr.clear();
			}else{
				arr = new ArrayList<ScheduleJson>();
			}
			arr.addAll(newArr);
		}
		
		public void clearData(){
			if(arr != null){
				arr.clear();
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when there is none to recycle, and keeps its views in a
			// ViewHolder tag for reuse.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_list_schedule, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			item = arr.get(position);
			
			// Like the detail panel, this needs a numeric createDate.
			holder.tvTime.setText(Util.convertTimestamp(Long.parseLong(item.createDate)));
			
			// A status matching none of the three keeps whatever text and colour the recycled row
			// already had.
			if (STATUS_SCHEDULE_WAITING.equalsIgnoreCase(item.status)) {
				holder.tvStatus.setTextColor(getResources().getColor(R.color.orange));	
				holder.tvStatus.setText(getString(R.string.txt_waiting));
			}else if (STATUS_SCHEDULE_ACCEPT.equalsIgnoreCase(item.status)) {
				holder.tvStatus.setTextColor(getResources().getColor(R.color.blue_mailinh));	
				holder.tvStatus.setText(getString(R.string.txt_accepted));
			}else if (STATUS_SCHEDULE_CANCEL.equalsIgnoreCase(item.status)) {
				holder.tvStatus.setTextColor(getResources().getColor(R.color.black));	
				holder.tvStatus.setText(getString(R.string.txt_canceled));
			}
			holder.tvStartLocation.setText(getString(R.string.txt_start_location) + ": " + item.startLocation);
			return convertView;
		}

		/**
		 * Caches the three row views so recycled rows skip findViewById.
		 */
		class ViewHolder{
			public TextView tvStatus;
			public TextView tvTime;
			public TextView tvStartLocation;
			
			public ViewHolder(View view) {
				tvStatus = (TextView) view.findViewById(R.id.tv_status);
				tvTime = (TextView) view.findViewById(R.id.tv_time);
				tvStartLocation = (TextView) view.findViewById(R.id.tv_start_location);
			}
		}
	}
}
