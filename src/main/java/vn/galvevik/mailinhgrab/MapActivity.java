/*
 * Runs a passenger's ride-request screen on a Google map: it shows nearby cars of a chosen seat
 * type, lets the user pin start and end points, sends or cancels a car request, and follows the
 * accepted driver until pickup. Requests go out through baseAmqp via putMessage, and replies come
 * back on incomingMessageHandler, which dispatches on each message's serviceName. currShowView
 * holds the screen stage that showViewByType sets, and most handlers check it before they act.
 * hmWaitingTimeOut and handlerTimeOut work together to re-send unanswered requests and to report a
 * timeout. A background thread asks for nearby cars every ten seconds while the search or call
 * stage is showing.
 */
package vn.galvevik.mailinhgrab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import vn.galvevik.common.BaseAmqp;
import vn.galvevik.common.DataStoreApp;
import vn.galvevik.common.DirectionsJSONParser;
import vn.galvevik.common.GaController;
import vn.galvevik.common.JsonCommon;
import vn.galvevik.common.JsonParser;
import vn.galvevik.common.LastRouteController;
import vn.galvevik.common.MposRestClient;
import vn.galvevik.common.SoundEffects;
import vn.galvevik.common.UtilNetwork;
import vn.galvevik.common.json.DriverInfo;
import vn.galvevik.common.json.LastRouteJson;
import vn.galvevik.common.json.LinkCardJson;
import vn.galvevik.common.json.MyLatlngObj;
import vn.galvevik.common.json.NearCarJson;
import vn.galvevik.common.json.ObjDataSend;
import vn.galvevik.common.json.ObjSeat;
import vn.galvevik.common.json.OtherCarObj;
import vn.galvevik.common.json.VehicleJson;
import vn.galvevik.customview.DialogInfoEstimate;
import vn.galvevik.customview.DialogInputPromotionTip;
import vn.galvevik.customview.MyDialog;
import vn.galvevik.customview.MyDialogShow;
import vn.galvevik.customview.MyProgressDialog;
import vn.galvevik.utils.Config;
import vn.galvevik.utils.MapsUtil;
import vn.galvevik.utils.ToastUtil;
import vn.galvevik.utils.Util;
import vn.galvevik.view.adapter.OtherCarAdapter;
import vn.galvevik.view.adapter.SeatsAdapter;

/**
 * Acts as its own location, camera, marker-click, Google API failure and promotion/tip dialog
 * listener, so every map and dialog callback lands on this instance on the UI thread, except the
 * location thread's loop and the AsyncTask background steps.
 */
public class MapActivity extends FragmentActivity implements LocationListener,
		GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener, GoogleApiClient.OnConnectionFailedListener,
		DialogInputPromotionTip.CallbackSuccessInputPromotionTip {

	@BindView(R.id.map)
	View mapView;
	@BindView(R.id.container)
	View viewRoot;
	@BindView(R.id.imv_avatar)
	ImageView imvAvatar;
	@BindView(R.id.tv_name_driver)
	TextView tvNameDriver;
	@BindView(R.id.tv_name_car)
	TextView tvNameCar;
	@BindView(R.id.tv_number_car)
	TextView tvCarNo;
	@BindView(R.id.ratingBar1)
	RatingBar ratingBar;
	@BindView(R.id.ll_info_driver)
	View vDriverInfo;
	@BindView(R.id.tv_type_car)
	public TextView tvTypeCar;
	@BindView(R.id.btn_call_car)
	Button btnCallCar;

	@BindView(R.id.v_wait)
	View vWait;

	@BindView(R.id.v_my_location)
	View vMyLocation;
	@BindView(R.id.v_option_more)
	View vOptionMore;
	
	@BindView(R.id.tv_action)
	TextView tvActionLinkCard;
	@BindView(R.id.imv_type_pay)
	ImageView imvTypePay;
	
	@BindView(R.id.v_option_seat)
	public Gallery vOptionSeat;

	@BindView(R.id.v_start)
	View vStart;
	@BindView(R.id.v_end)
	View vEnd;
	
	@BindView(R.id.v_chose_location)
	View vChoseLocation;
	@BindView(R.id.point)
	View vPoint;
	@BindView(R.id.tv_info_function)
	TextView tvInfoFunction;
	@BindView(R.id.v_find_end_location)
	View vEndLocation;
	@BindView(R.id.v_find_start_location)
	View vStartLocation;
	@BindView(R.id.tv_start_location)
	TextView tvStartLocation;
	@BindView(R.id.tv_end_location)
	TextView tvEndLocation;
	@BindView(R.id.tv_info_wait)
	TextView tvInfoWait;
	@BindView(R.id.cover_map)
	View mapCover;
	@BindView(R.id.v_estimate)
	View vEstimate;
	@BindView(R.id.tv_estimate)
	TextView tvEstimate;
	@BindView(R.id.v_promotion)
	View vPromotion;
	@BindView(R.id.v_tips)
	View vTips;
	@BindView(R.id.tv_promotion)
	TextView tvPromotion;
	@BindView(R.id.tv_tips)
	TextView tvTips;
	@BindView(R.id.rlt_button)
	View vControlButton;
	
	@BindView(R.id.ll_btn_option)
	View vBtnOption;
	@BindView(R.id.tv_about_time)
	TextView tvAboutTime;
	@BindView(R.id.tv_estimate_time)
	TextView tvEstimateTime;
	@BindView(R.id.btn_contact)
	Button btnContact;
	@BindView(R.id.btn_cancel)
	Button btnCancel;
	@BindView(R.id.tv_link_card)
	TextView tvLinkCard;
	
	ToastUtil toastUtil;
	DataStoreApp dataStore;
	JsonParser jsonParser;
	
	DisplayImageOptions defaultOptions;
	OtherCarAdapter adapter;
	ArrayList<OtherCarObj> arrItem;
	/**
	 * These three maps describe the nearby-car markers and are kept in step: marker by vehicle id,
	 * vehicle by vehicle id, and vehicle by the marker's own id. onMarkerClick uses the last one.
	 * removeAllMarkerVehicle clears all three together.
	 */
	Map<String, Marker> mapMarkerByVehicleId;
	HashMap<String, VehicleJson> mapVehicleByVehicleId;
	HashMap<String, VehicleJson> mapVehicleByMarkerId;
	MyProgressDialog progressDialog;
	MyApplication myApplication;
	GoogleMap mMap;
	String tag = getClass().getSimpleName();
	/**
	 * Screen stages. showViewByType stores them in currShowView, and the polling thread,
	 * onLocationChanged, onMarkerClick and the direction parser all test that value.
	 */
	public static final int SHOW_SEARCH_CAR = 1;
	public static final int SHOW_CALL_CAR = 2;
	public static final int SHOW_ACCEPT_CAR = 3;
	public static final int SHOW_PICK_UP = 4;
	/**
	 * Stays 0 until the first showViewByType call, so before that no stage-gated request is sent.
	 */
	int currShowView=0;
	ViewToolBar viewToolBar;
	
	/**
	 * Tells which pin moves with the camera. selectFocusFindLocation sets it, and onCameraChange
	 * and GetNameLocationAT read it.
	 */
	public static final int SEARCH_START_LOCATION = 1;
	public static final int SEARCH_END_LOCATION = 2;
	int currSearchLocation=0;
	
	LocationManager locationManager;
	/**
	 * Becomes true after the first nearby-car request has been built. From then on a new location
	 * fix in changeLocation no longer starts a query of its own.
	 */
	boolean isFirstRunGetNear = false;
	LatLng currLatLng;
	Geocoder geo;
	List<Address> addresses;
	String currTypeCar;
	BaseAmqp baseAmqp;
	/**
	 * A new location fix must differ from currLatLng by more than this many degrees in latitude or
	 * longitude before onLocationChanged moves the camera. Of latitude, 0.00005 degrees is about
	 * 5.6 metres.
	 */
	double numWrong = 0.00005;
	/**
	 * Sleep time of the nearby-car polling thread, in milliseconds.
	 */
	final int TIME_DELAY_GET_NEAR_CAR = 10000;
	LatLng currTargetCamera,endLocationLatlng;
	LatLng startLocationLatlng;
	String passengerId = "";
	String startLocationName ="",endLocationName;
	/**
	 * promotionCodeShow is the text on the promotion label, promotionCode is the value sent with
	 * the request, and tips is the raw tip text. resetData empties all three.
	 */
	String promotionCodeShow = "", promotionCode = "", tips = ""; 
	Address addressCam;
	String currTypeGetNearCar = "";
	/**
	 * zoomCam(0) zooms to ZOOM_IN, and zoomCam(1) zooms to ZOOM_IN+ZOOM_INCREASE, which is
	 * 15+2=17.
	 */
	int ZOOM_IN = 15;
	int ZOOM_INCREASE=2;
	/**
	 * Read from the "booking" intent extra. In booking mode no message channel is opened and no
	 * nearby cars are fetched, and the main button opens the schedule screen.
	 */
	boolean isBooking = false;
	boolean haveLinkCard =false;
	LastRouteController routeControler;
	GoogleApiClient mGoogleApiClient;
	
	/**
	 * Request codes for startActivityForResult. onActivityResult checks them.
	 */
	final int RQ_CODE_BOOKING=1,RQ_CODE_LINKCARD=2;
	/**
	 * Key names used for the random per-message id and for the request key in outgoing JSON.
	 */
	String jvUdid="udid",jvRqCarKey="requestKey";
	/**
	 * Nearest car that MapsUtil finds in calculatorTime. Its bestTime feeds the time labels, and
	 * the estimate dialog receives the whole object.
	 */
	MyLatlngObj bestLatlng;
	
	/**
	 * Ids of the cars from the last accepted nearby-car reply, each followed by a semicolon, for
	 * example "12;34;". It is sent with car requests and with cancels of type 0.
	 */
	String vehicleList;
	
	Thread threadNearCar;
	
	Marker mkStart,mkEnd,mkDriverAccept;
	
	/**
	 * Set in onResume and cleared in onStop. The polling thread only posts work while this is
	 * true, so nothing is polled while the screen is hidden.
	 */
	boolean isRunning = false;
	//--parse direction
	ParserDirectionTask parserTask;
	Polyline lineDirection;
	
	VehicleJson currDriverAccept;
	
	/**
	 * Overwritten from every incoming message's requestKey field and sent back in cancel requests.
	 */
	String requestKey="";
	/**
	 * True while a tapped car's details are shown in place of the search controls. Back and the
	 * cancel button then return to search instead of cancelling anything.
	 */
	boolean isViewMarker = false;
	/**
	 * After the server confirms a car request, a driver has this many ms (60 s) to accept before
	 * checkCurrStatus runs. Tracked requests are re-sent every timeRetry ms while their numRetry
	 * is below maxRetry.
	 */
	int timeOutWaiting = 60000;
	int timeRetry = 10000;
	int maxRetry = 3;
	// messages awaiting a response, keyed by service name
	HashMap<String, ObjDataSend> hmWaitingTimeOut;
	/**
	 * Fires when a tracked request's timer runs out. msg.obj is the service name. The acceptance
	 * wait checks the server's route status; any other tracked request is re-sent with isNew
	 * false, or dropped with an error dialog once its retries are used up.
	 */
	Handler handlerTimeOut = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				String key = (String)msg.obj;
				Util.LOGD(tag, "---handleMessage:key="+key+" hmWaitingTimeOut.size:"+hmWaitingTimeOut.size());
				// A reply removes its key through removeItemMapWaiting, so a timer for an answered
				// request finds no key and is ignored.
				if(!TextUtils.isEmpty(key) && hmWaitingTimeOut.size()>0 && hmWaitingTimeOut.containsKey(key)){
					if("VEHICLE_ACCEPT_REQUEST".equals(key)){
						checkCurrStatus();
						hmWaitingTimeOut.remove(key);
					}else{
						ObjDataSend dataSend = hmWaitingTimeOut.get(key);
						Util.LOGD(tag, "dataSend.numRetry:"+dataSend.numRetry);
						if(dataSend.numRetry<maxRetry){
							// isNew false keeps the map entry and raises its numRetry instead of
							// starting over, so the retries count toward maxRetry.
							putMessage(dataSend.routingKey, dataSend.data, dataSend.serviceName, false);
						}else{
							hmWaitingTimeOut.remove(key);
							// A cancel that runs out of retries also hides the loading dialog that
							// cancelRequestCar showed.
							if("PASSENGER_CANCEL_REQUEST".equals(key)){
								progressDialog.hideLoading();
							}
							MyDialogShow.showDialogError(getString(R.string.error_timeout_rabit),MapActivity.this);
						}
					}
				}else{
					Util.LOGD(tag, "--hmWaitingTimeOut not contains key--:"+key);
				}
			}
		}
	};
	ScaleGestureDetector scaleGestureDetector;
	
	GetNameLocationAT getNameLocationAT; 
	/**
	 * Uptime stamps of the last camera move and the last seat-type change. The two debounce loops
	 * wait until 400 ms have passed since the latest stamp.
	 */
	long startTimeChangeLocatoin, startTimeChangeTypeSeat;
	/**
	 * Set by a tap on a seat. The selection callback that follows the tap then loads that type at
	 * once instead of debouncing, but only when the selected item matches currSeatClick.
	 */
	boolean isClickChoseSeat = false;
	public String currSeatClick = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake while the map is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_map);
		isFirstRunGetNear = false;
		ButterKnife.bind(this);
		viewToolBar = new ViewToolBar(this, viewRoot);
		viewToolBar.showButtonBack(true);
		isBooking = getIntent().getBooleanExtra("booking", false);
		scaleGestureDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				return true;
			}
		});
		// loadMap returns false when the map fragment yields no GoogleMap. The rest of the setup
		// is then skipped and the error dialog is shown.
		if (loadMap() == false) {
			MyDialogShow.showDialogErrorFinish(getString(R.string.error_not_support_map), this);
		} else {
			myApplication = (MyApplication) getApplication();
			routeControler = new LastRouteController(this);
			// enableAutoManage ties the client to this activity's lifecycle, and connection
			// failures are sent to onConnectionFailed.
			mGoogleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, 0, this).addApi(Places.GEO_DATA_API)
					.build();
			progressDialog = new MyProgressDialog(this);
			toastUtil = new ToastUtil(this);
			dataStore = new DataStoreApp(this);
			jsonParser = new JsonParser();
			mapMarkerByVehicleId = new HashMap<>();
			mapVehicleByVehicleId = new HashMap<>();
			mapVehicleByMarkerId = new HashMap<>();
			passengerId = dataStore.getPassengerId();

			// Only non-booking mode opens the message channel. Replies arrive on
			// incomingMessageHandler.
			if (!isBooking) {
				baseAmqp = BaseAmqp.getInstance(this);
				baseAmqp.initVariable();
				baseAmqp.setHandlerSubcribe(incomingMessageHandler);
			}
			
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			MapsInitializer.initialize(this);
			boolean isGPSEnabled = false;
			boolean isNetworkEnabled = false;
			boolean myLoc = false;
			Util.LOGD(tag, "---load my location false-----");
			isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			// Each enabled provider reports every 2000 ms with no minimum distance, to
			// onLocationChanged. myLoc stays false, so when both providers are enabled both are
			// registered.
			if (isGPSEnabled || isNetworkEnabled) {
				myLoc = false;
				Util.LOGD(tag, "gps or network enabled---");
				if (isGPSEnabled) {
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, this);
					Util.LOGD(tag, "RLOC: GPS Enabled");
				}

				if (isNetworkEnabled && !myLoc) {
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 0,this);
					Util.LOGD(tag, "LOC Network Enabled");
				}
			}

			// myLoc is false at this point, so this block always runs. It centres on the map's own
			// fix when there is one, or else installs a one-time listener that centres on the
			// first fix and then removes itself.
			if (!myLoc) {
				Util.LOGD(tag, "--location is null---");
				Location location = mMap.getMyLocation();
				if (location != null) {
					changeLocation(location);
				} else {
					mMap.getUiSettings().setMyLocationButtonEnabled(true);
					Util.LOGD(tag, "---van null location----");
					Toast.makeText(this, getString(R.string.txt_wait_get_location), Toast.LENGTH_LONG).show();
					mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
						@Override
						public void onMyLocationChange(Location location) {
							Util.LOGD(tag, "------on change my location");
							changeLocation(location);
							mMap.getUiSettings().setMyLocationButtonEnabled(false);
							mMap.setOnMyLocationChangeListener(null);
						}
					});
				}
			}
			// The launch intent picks the first stage. "waiting" together with "driverInfo"
			// resumes waiting for an accepted driver. "inRoute" together with a vehicle stored in
			// MyApplication resumes the pick-up stage. Anything else starts at search.
			boolean isWaiting = getIntent().getBooleanExtra("waiting", false);
			DriverInfo driverInfo = (DriverInfo) getIntent().getSerializableExtra("driverInfo");
			if (isWaiting && driverInfo != null) {
				showViewByType(SHOW_ACCEPT_CAR);
				VehicleJson vehicleJson = jsonParser.getVehicleByDriverInfo(driverInfo);
				vDriverInfo.setVisibility(View.VISIBLE);
				showDriverInfo(vehicleJson);
				removeAllMarkerVehicle();
				// The car icons are otherwise loaded only by initView, below.
				initImageMarker();
				addMarkerVehicleAccept(vehicleJson);
			} else {
				boolean isShowCurrRoute =getIntent().getBooleanExtra("inRoute", false);
				Util.LOGD(tag, "isShowCurrRoute="+isShowCurrRoute);
				VehicleJson vJson = myApplication.getVehicleJson();
				if(isShowCurrRoute && vJson != null){
					vDriverInfo.setVisibility(View.VISIBLE);
					showDriverInfo(vJson);
					showViewByType(SHOW_PICK_UP);
				}else{
					showViewByType(SHOW_SEARCH_CAR);	
				}
			}
			// Runs after the first stage is shown. It builds hmWaitingTimeOut, which putMessage
			// uses only for tracked requests and not for the nearby-car queries the search stage
			// starts.
			initView();
			GaController.sendTrackerScreenName(myApplication.getDefaultTracker(), "Map");// Send the screen name to Google Analytics
		}
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only pauses polling: the thread keeps sleeping and looping, and posts nothing until
		// onResume sets the flag again.
		isRunning = false;
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		Util.LOGD(tag, "------onSTOP-----------");
	}

	private void initView() {
		// A fresh waiting map, and all pending timeout messages dropped, so no timer from earlier
		// state fires.
		hmWaitingTimeOut = new HashMap<>();
		handlerTimeOut.removeCallbacksAndMessages(null);
		currSearchLocation = SEARCH_START_LOCATION;
		initImageMarker();
		// Sends the first nearby-car query for all types when a location and the search stage are
		// already there; otherwise getNearCarByType does nothing.
		showSeatCarByType("ALL");
		if(isBooking){
			showTextChoseLocation(getString(R.string.txt_pick),getString(R.string.txt_location));
		}else{
			showTextChoseLocation(getString(R.string.txt_wait_get_near_car),"");
		}
		
		initDataOptionSeat();
		final SeatsAdapter adapterSeats = new SeatsAdapter(this, arrSeat);
		vOptionSeat.setAdapter(adapterSeats);
		// Lets the Gallery's first automatic selection load right away in checkGetTypeSeat instead
		// of waiting out the 400 ms debounce.
		isFirstSelectedType =true;
		// Each selection marks only that seat as selected. A scroll selection is debounced through
		// checkGetTypeSeat. A tap loads immediately once the selected item is the tapped one, then
		// clears the tap flag.
		vOptionSeat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Util.LOGD(tag, mMapIsTouched+"<--on item selected="+arrSeat.get(position).type+" currSeatClick="+currSeatClick);
				for(int i=0;i<arrSeat.size();i++){
					if(i==position){
						arrSeat.get(i).setCurrTypeSelect(true);	
					}else{
						arrSeat.get(i).setCurrTypeSelect(false);
					}
				}
				adapterSeats.notifyDataSetChanged();
				if(!isClickChoseSeat){
					startTimeChangeTypeSeat = SystemClock.uptimeMillis();
					checkGetTypeSeat(arrSeat.get(position).type);
				}else{
					if(currSeatClick.equals(arrSeat.get(position).type)){
						showSeatCarByType(currSeatClick);
						isClickChoseSeat = false;
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// The item-click callback comes before the selection callback for that item, so the flag
		// and currSeatClick are ready when onItemSelected checks them.
		vOptionSeat.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				isClickChoseSeat = true;
				currSeatClick = arrSeat.get(position).type;
				Util.LOGD(tag, "-- click chose seat:"+position+" currSeatClick:"+currSeatClick);
			}
		});
	}
	

	/**
	 * Each icon is created once and kept in a field. An exception is printed and leaves the
	 * remaining icons null.
	 */
	private void initImageMarker() {
		try {
			if (icSeats4 == null) {
				icSeats4 = BitmapDescriptorFactory.fromResource(R.drawable.ic_car_4_seat);
			}
			if (icSeats7 == null) {
				icSeats7 = BitmapDescriptorFactory.fromResource(R.drawable.ic_car_7_seat);
			}
			if (icMarkerStart == null) {
				icMarkerStart = BitmapDescriptorFactory.fromResource(R.drawable.ic_location_start);
			}
			if (icMarkerEnd == null) {
				icMarkerEnd = BitmapDescriptorFactory.fromResource(R.drawable.ic_location_end);
			}
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
	}
	
	private void initTouchWrapper() {
	}
	
	/**
	 * Only "SEATS7" gets the 7-seat icon. Every other type, including null, "SEATS5", "VIP" and
	 * the airport types, is drawn with the 4-seat icon.
	 */
	private BitmapDescriptor getImageMarkerByVehicleType(String type){
		return "SEATS7".equals(type) ? icSeats7 : icSeats4;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Util.LOGD(tag, "------onRESUME-----------");
		isRunning = true;
		// GPS is checked on every resume, so coming back from the settings screen with GPS still
		// off shows the alert again.
		checkEnableGPS();
	}

	private void checkEnableGPS() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			buildAlertMessageNoGps();
		}
	}

	/**
	 * The dialog can't be dismissed by back or an outside tap. OK opens the system location
	 * settings, and No closes this screen.
	 */
	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.ALERT_LOCATION_SERVICE_ANDROID_MSG)).setCancelable(false)
				.setPositiveButton(getString(R.string.btn_alert_ok), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						dialog.cancel();
					}
				}).setNegativeButton(getString(R.string.btn_alert_no), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
						finish();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	@OnClick({R.id.v_estimate,R.id.v_promotion,R.id.v_tips,R.id.rlt_button,R.id.btn_cancel,R.id.btn_contact
		, R.id.tv_action, R.id.v_link_card, R.id.v_my_location, R.id.imv_sub, R.id.imv_plus, R.id.v_chose_location,R.id.btn_call_car})
	protected void onClick(View v) {
		Util.LOGD(tag, "--onclick------");
		// One handler for all bound views; the view id picks the action.
		switch (v.getId()) {
		    case R.id.v_estimate:
			   showViewEstimate();
			   break;
		    case R.id.v_chose_location:
				choseLocation();
				break;
		    case R.id.v_link_card:
				startSelectLinkCard();
				break;
		    // Both of these buttons only refocus the start pin.
		    case R.id.imv_sub:
				selectFocusFindLocation(SEARCH_START_LOCATION);
				break;
		    case R.id.imv_plus:
				selectFocusFindLocation(SEARCH_START_LOCATION);
				break;
		    case R.id.btn_cancel:
		    	// While a tapped car is being viewed, this returns to search. Otherwise it asks
		    	// for confirmation and a reason, and type 1 cancels the accepted car.
		    	if(isViewMarker){
		    		zoomCam(0);
		    		showSearchCarAndGetNearCar();
		    	}else{
		    		showDialogConfirmCancel(getString(R.string.txt_notice), getString(R.string.alert_cancel_request_car),1);
		    	}
		    	break;
		    case R.id.btn_contact:
		    	if(currDriverAccept !=null && !TextUtils.isEmpty(currDriverAccept.mobile)){
		    		showDialogInfoCall(getString(R.string.title_info_driver),currDriverAccept.mobile);
		    	}else{
		    		toastUtil.showToast(getString(R.string.txt_no_info_driver));
		    	}
		    	break;
		    case R.id.tv_action:
		    	// The label tells which action applies. Unlinking clears the stored pan and issuer
		    	// code and sets the placeholder.
		    	if(tvActionLinkCard.getText().equals(getString(R.string.btn_select_linkcard))){
		    		startSelectLinkCard();		    		
		    	}else{
		    		haveLinkCard = false;
		    		dataStore.createPan("");
		    		dataStore.createIssuserCode("");
		    		showLinkCard(null);
		    	}
		    	break;
			case R.id.v_my_location:// show my location
				// Moves without animation to the map's own fix at zoom 15, or shows a loading
				// toast when there is no fix yet.
				if (mMap != null && mMap.getMyLocation() != null) {
					LatLng latLng = new LatLng(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude());
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM_IN));
				} else {
					toastUtil.showToast(getString(R.string.txt_loading_location));
				}
				break;
			case R.id.v_promotion:
				DialogInputPromotionTip dialogInputPromotion = DialogInputPromotionTip.newInstanceDialogInputPromotionTip(DialogInputPromotionTip.DIALOG_PROMOTION, passengerId);
				dialogInputPromotion.setObjectCallBack(this);
				dialogInputPromotion.show(getFragmentManager(), DialogInputPromotionTip.class.getName());
				break;
				
			case R.id.v_tips:
				DialogInputPromotionTip dialogInputTip = DialogInputPromotionTip.newInstanceDialogInputPromotionTip(DialogInputPromotionTip.DIALOG_TIPS, passengerId);
				dialogInputTip.setObjectCallBack(this);
				dialogInputTip.show(getFragmentManager(), DialogInputPromotionTip.class.getName());
				break;
			case R.id.btn_call_car://request car or child activity booking
				// The button's text also holds the request state: the call label sends a request,
				// and any other label, which is the cancel text set below, asks to cancel the
				// pending request with type 0.
				if (isBooking) {
					showDialogBooking();
				} else {
					if(btnCallCar.getText().toString().equals(getString(R.string.btn_call_car))){
						// The wait overlay and the cancel label appear only when the message was
						// actually published.
						boolean isSuccess = requestCar(startLocationName, currTypeCar);
						if(isSuccess){
							showWaitConfirmRequestCar(true);
							btnCallCar.setText(getString(R.string.btn_cancel_call_car));
						}						
					}else{
						showDialogConfirmCancel(getString(R.string.txt_notice), getString(R.string.alert_cancel_request_car),0);
					}
				}
				break;
		}
	}
	private void showViewByType(int type){
		Util.LOGD(tag,"showViewByType:"+type);
		switch (type) {
		case SHOW_SEARCH_CAR:
			// clear() removes every marker and polyline on the map, including the start, end and
			// driver markers.
			mMap.clear();
			if (isBooking) {
				viewToolBar.showTextTitle(getString(R.string.txt_title_booking));
			} else {
				viewToolBar.showTextTitle(getString(R.string.txt_title_call_car));
			}
			// In search the camera no longer moves a pin or looks up names; camera moves only
			// refresh the time estimate.
			isGetLocationName = false;
			tvAboutTime.setVisibility(View.VISIBLE);
			vOptionSeat.setVisibility(View.VISIBLE);

			vDriverInfo.setVisibility(View.GONE);
			tvTypeCar.setVisibility(View.VISIBLE);
			vControlButton.setVisibility(View.GONE);
			
			vOptionMore.setVisibility(View.GONE);
			
			selectFocusFindLocation(SEARCH_START_LOCATION);
			vStartLocation.setVisibility(View.GONE);
			vEndLocation.setVisibility(View.GONE);
			
			vMyLocation.setVisibility(View.VISIBLE);
			tvEstimateTime.setVisibility(View.GONE);
			
			showViewChoseLocation(View.GONE);
			showWaitConfirmRequestCar(false);
			if(isBooking){
				showButtonBookingOrCallCar(true);
			}else{
				showButtonBookingOrCallCar(false);
			}
			showButtonBarCancel(false);
			// Resets the pins, route and extras, then makes sure the polling thread is running.
			resetData();
			if(!isBooking){
				runAutoGetNearCar();
			}
			break;
		// The call stage shows the start and end rows, the extras and the stored linked card, and
		// gives the toolbar a cancel button.
		case SHOW_CALL_CAR:
			vOptionSeat.setVisibility(View.GONE);
			tvTypeCar.setVisibility(View.GONE);
			
			vControlButton.setVisibility(View.VISIBLE);
			btnCallCar.setVisibility(View.VISIBLE);
			if(!isBooking){
				vOptionMore.setVisibility(View.VISIBLE);
			}
			
			vBtnOption.setVisibility(View.GONE);
			tvAboutTime.setVisibility(View.GONE);
			
			vDriverInfo.setVisibility(View.GONE);
			
			vMyLocation.setVisibility(View.GONE);
			vStartLocation.setVisibility(View.VISIBLE);
			vEndLocation.setVisibility(View.VISIBLE);
			
			showViewChoseLocation(View.GONE);
			showButtonBarCancel(true);
			// checkCardExist returns null unless both a pan and an issuer code are stored, and
			// null shows the no-card placeholder.
			showLinkCard(checkCardExist());
			break;
		case SHOW_ACCEPT_CAR:
			vOptionSeat.setVisibility(View.GONE);
			tvTypeCar.setVisibility(View.GONE);
			btnCallCar.setVisibility(View.GONE);
			vOptionMore.setVisibility(View.GONE);
			vControlButton.setVisibility(View.VISIBLE);
			vBtnOption.setVisibility(View.VISIBLE);
			tvAboutTime.setVisibility(View.GONE);

			vDriverInfo.setVisibility(View.VISIBLE);
			
			vMyLocation.setVisibility(View.GONE);
			tvEstimateTime.setVisibility(View.GONE);
			
			showWaitConfirmRequestCar(false);
			showViewChoseLocation(View.GONE);
			showButtonBarCancel(false);
			viewToolBar.showTextTitle(getString(R.string.txt_title_wait_pick));
			break;
		// Pick-up only hides the controls and shows the end row when its name is known; the other
		// views keep the state of the accept stage.
		case SHOW_PICK_UP:
			showViewChoseLocation(View.GONE);
			vControlButton.setVisibility(View.GONE);
			viewToolBar.showTextTitle(getString(R.string.txt_title_go_car));
			vStartLocation.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(endLocationName)){
				vEndLocation.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
		// The stage is recorded only after the case body, so calls made inside a case still see
		// the previous stage.
		currShowView = type;
	}
	
	private void resetData(){
		// startLocationLatlng is kept, so choseLocation reuses the old start point until the
		// camera moves again.
		zoomCam(0);
		removeMarkerStartEndLocation();
		currSearchLocation = SEARCH_START_LOCATION;
		endLocationLatlng = null;
		isViewMarker = false;
		removeLineDirection();
		promotionCode = "";
		tips = "";
		haveLinkCard = false;
		showLinkCard(null);
		setPromotionTipsByType(DialogInputPromotionTip.DIALOG_PROMOTION, "", "");
		setPromotionTipsByType(DialogInputPromotionTip.DIALOG_TIPS, "", "");
		startLocationName = "";
		endLocationName = "";
		tvStartLocation.setText(getString(R.string.txt_loading_location));
		tvEndLocation.setText(getString(R.string.txt_loading_location));
	}
	
	/**
	 * Puts the call label back so the next tap sends a new request instead of a cancel.
	 */
	private void showErrorTimeOutRequestCar(){
		MyDialogShow.showDialogError(getString(R.string.error_timeout_no_accept_request), this);
		showWaitConfirmRequestCar(false);
		btnCallCar.setText(getString(R.string.btn_call_car));
	}
	

	private void removeLineDirection(){
		if(lineDirection!=null){
			lineDirection.remove();
		}
	}
	/**
	 * Returns a card only when both stored values are non-empty; either one empty gives null.
	 */
	private LinkCardJson checkCardExist() {
		LinkCardJson json = null;
		String pan = dataStore.getPan();
		String issCode = dataStore.getIssuserCode();
		if(!TextUtils.isEmpty(pan) && !TextUtils.isEmpty(issCode)){
			 json = new LinkCardJson();
			 json.pan = pan;
			 json.issuerCode = issCode;
		}
		return json;
	}

	/**
	 * Returns to search and starts an "ALL" query. The Gallery's own selection is left as it is.
	 */
	private void showSearchCarAndGetNearCar(){
		showViewByType(SHOW_SEARCH_CAR);
		showSeatCarByType("ALL");
	}
	
	
	/**
	 * Shows "?" as the time until the reply arrives. getNearCarByType sends only in the search or
	 * call stage.
	 */
	private void showSeatCarByType(String type){
		Util.LOGD(tag, "--showSeatCarByType:"+type);
		if(isBooking){
			showTextChoseLocation(getString(R.string.txt_pick),getString(R.string.txt_location));
		}else{
			showAboutTime(-1);
			showTextChoseLocation(getString(R.string.txt_wait_get_near_car),"");
		}
		getNearCarByType(type);
	}
	
	private void showViewChoseLocation(int v){
		vChoseLocation.setVisibility(v);
		vPoint.setVisibility(v);
	}
	
	/**
	 * true puts a cancel button in the toolbar that runs handleOnclickBarCancel; false puts back
	 * the back button.
	 */
	private void showButtonBarCancel(boolean isCancel){
		if(isCancel){
			viewToolBar.showButtonCancel(true, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleOnclickBarCancel();
				}
			});
		}else{
			viewToolBar.showButtonBack(true);
		}
	}
	/**
	 * The parameter hides the field of the same name, so the caller picks the label and icons.
	 */
	private void showButtonBookingOrCallCar(boolean isBooking){
		if(isBooking){
			btnCallCar.setText(getString(R.string.btn_booking));
			btnCallCar.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_schedule_big, 0, R.drawable.ic_arrow_next, 0);
		}else{
			btnCallCar.setText(getString(R.string.btn_call_car));
			btnCallCar.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_car_big, 0, R.drawable.ic_arrow_next, 0);
		}
	}
	private void startSelectLinkCard() {
		Intent intent = new Intent(this, LinkCardActivity.class);
		startActivityForResult(intent, RQ_CODE_LINKCARD);
	}
	
	/**
	 * Issuer "0" and "1" pick their own images, any other non-empty code gets the default image,
	 * and an empty code leaves the image as it was. The null branch leaves haveLinkCard unchanged,
	 * so callers such as resetData clear it first.
	 */
	private void showLinkCard(LinkCardJson item){
		if(item != null){
			tvLinkCard.setText(item.pan);
			if ("0".equals(item.issuerCode))
				ImageLoader.getInstance().displayImage("assets://visa.png", imvTypePay);
			else if ("1".equals(item.issuerCode))
				ImageLoader.getInstance().displayImage("assets://master.png", imvTypePay);
			else if (!"".equals(item.issuerCode))
				ImageLoader.getInstance().displayImage("assets://default.png", imvTypePay);
			
			tvActionLinkCard.setText(getString(R.string.btn_cancel_linkcard));
			haveLinkCard = true;
		}else{
			tvLinkCard.setText(getString(R.string.error_no_linkcard));
			ImageLoader.getInstance().displayImage("assets://ic_card.png", imvTypePay);
			tvActionLinkCard.setText(getString(R.string.btn_select_linkcard));
		}
	}
	
	/**
	 * Needs both a start name and a start point. A RESULT_OK from the schedule screen closes this
	 * activity in onActivityResult.
	 */
	private void showDialogBooking(){
		if(!TextUtils.isEmpty(startLocationName) && startLocationLatlng != null){
			Intent i = new Intent(this, BookingScheduleActivity.class);
			i.putExtra("startName", startLocationName);
			i.putExtra("endName", endLocationName);
			Bundle args = new Bundle();
			args.putParcelable("latlng", startLocationLatlng);
			i.putExtra("bundle", args);
			startActivityForResult(i, RQ_CODE_BOOKING);
		}else{
			toastUtil.showToast(getString(R.string.error_no_start_location));
		}
	}
	
	/**
	 * Uses the same test as onBackPressed: a visible cancel label means a request is pending and
	 * needs confirmation; otherwise it returns to search.
	 */
	private void handleOnclickBarCancel(){
		if(btnCallCar.isShown() && btnCallCar.getText().equals(getString(R.string.btn_cancel_call_car))){
			showDialogConfirmCancel(getString(R.string.txt_notice), getString(R.string.alert_cancel_request_car),0);
		}else{
			zoomCam(0);
			showSearchCarAndGetNearCar();
		}
	}
	private void showWaitConfirmRequestCar(boolean show){
		if(show){
			vWait.setVisibility(View.VISIBLE);
			tvInfoWait.setText(getString(R.string.txt_wait_request_car));
		}else{
			vWait.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * With an end point and name, the estimate dialog gets the nearest car and both ends. Without
	 * them, the start and end markers are drawn again, and addMarkerStartEndLocation places both
	 * at startLocationLatlng.
	 */
	private void showViewEstimate(){
		if(!vEndLocation.isShown()){
			vEndLocation.setVisibility(View.VISIBLE);
		}
		if(endLocationLatlng !=null && !TextUtils.isEmpty(endLocationName)){
			DialogInfoEstimate dialogInfoEstimate = DialogInfoEstimate.newInstanceDialogInfoEstimate(bestLatlng, 
					startLocationName,endLocationName,startLocationLatlng,endLocationLatlng);
			dialogInfoEstimate.show(getFragmentManager(), DialogInfoEstimate.class.getName());
		}else{
			removeMarkerStartEndLocation();
			addMarkerStartEndLocation();
		}
	}
	
	/**
	 * Any value other than SEARCH_END_LOCATION selects the start row.
	 */
	private void selectFocusFindLocation(int selected){
		if(selected == SEARCH_END_LOCATION){
			vStartLocation.setSelected(false);
			vEndLocation.setSelected(true);
		}else{
			vStartLocation.setSelected(true);
			vEndLocation.setSelected(false);
		}
		currSearchLocation = selected;
	}

	/**
	 * True between the first finger down and the last finger up. Both debounce loops and
	 * onCameraChange wait while it is set.
	 */
	boolean mMapIsTouched = false;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Util.LOGD(tag, "---dispatchTouchEvent-----count:"+ev.getPointerCount()+" event:"+(ev.getAction() & MotionEvent.ACTION_MASK));
		// A second finger turns off map scrolling, so a pinch only zooms and the centre, which is
		// the chosen pin point, stays put until ACTION_UP turns scrolling back on.
		if(ev.getPointerCount() > 1){
			mMap.getUiSettings().setScrollGesturesEnabled(false);
			Util.LOGD(tag, "isScrollGesturesEnabled:"+mMap.getUiSettings().isScrollGesturesEnabled());
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mMapIsTouched = true;
			break;
		case MotionEvent.ACTION_UP:
			Util.LOGD(tag, "---action up-----");
			mMap.getUiSettings().setScrollGesturesEnabled(true);
			mMapIsTouched = false;
			break;
		default:
			break;
		}
		// Always passes the event on, so the map and the views still get every touch.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * The type is DialogInputPromotionTip's DIALOG_PROMOTION or DIALOG_TIPS; an empty text
	 * restores the placeholder. The tip is formatted with Util.zenMoney, while the promotion text
	 * is shown as given.
	 */
	private void setPromotionTipsByType(int type, String txt, String code){
		switch (type) {
		case DialogInputPromotionTip.DIALOG_PROMOTION:
			promotionCode = code;
			promotionCodeShow = txt;
			if(!TextUtils.isEmpty(promotionCodeShow)){
				// The promotion text is shown raw with a VND suffix, while the tip goes through
				// Util.zenMoney first.
				tvPromotion.setText(promotionCodeShow+" VND");	
			}else{
				tvPromotion.setText(getString(R.string.txt_promotion));
			}
			break;
		case DialogInputPromotionTip.DIALOG_TIPS:
			tips = txt;
			if(!TextUtils.isEmpty(tips)){
				tvTips.setText(Util.zenMoney(tips)+" VND");
			}else{
				tvTips.setText(getString(R.string.txt_tips));
			}
			break;
		default:
			break;
		}
	}
	/**
	 * With a second text, the two parts become HTML joined by a line break, the second styled by
	 * Util.formatStyleCss. With an empty second text only the first is shown, as plain text.
	 */
	private void showTextChoseLocation(String text1,String text2){
		Util.LOGD(tag, "showTextChoseLocation: t1="+text1+" t2="+text2);
		if(tvInfoFunction != null){
			if(!TextUtils.isEmpty(text2)){
				tvInfoFunction.setText(Html.fromHtml(text1+"<br/>"+Util.formatStyleCss(text2)));
			}else{
				tvInfoFunction.setText(text1);
			}
		}
	}
	
	/**
	 * 
	 * @param time -1=? -2 = clear
	 */
	private void showAboutTime(int time){
		// A positive time is shown followed by unit_time on both labels; -1 shows "?" with the
		// unit; 0 and any other negative clear both labels.
		Util.LOGD(tag, "show time:"+time);
		if(tvAboutTime != null){
			if(time > 0){
				tvAboutTime.setText(time + getString(R.string.unit_time));
				tvEstimateTime.setText(time + getString(R.string.unit_time));
			}else if(time == -1){
				tvAboutTime.setText( "?" + getString(R.string.unit_time));
				tvEstimateTime.setText( "?" + getString(R.string.unit_time));
			}else{
				tvAboutTime.setText("");
				tvEstimateTime.setText("");
			}
		}
	}
	private void showDriverInfo(VehicleJson vehicleJson) {
		// Also called for a car tapped in search, so the contact button then dials that car's
		// driver.
		currDriverAccept = vehicleJson;
		if (!TextUtils.isEmpty(vehicleJson.driverName))
			tvNameDriver.setText(vehicleJson.driverName);
		else
			tvNameDriver.setText("");

		if (!TextUtils.isEmpty(vehicleJson.brand))
			tvNameCar.setText(vehicleJson.brand);
		else
			tvNameCar.setText("");

		if (!TextUtils.isEmpty(vehicleJson.carNo))
			tvCarNo.setText(vehicleJson.carNo);
		else
			tvCarNo.setText("");

		// A rating that doesn't parse as a float hides the bar. An empty rating sets zero stars
		// and leaves the bar's visibility as it was.
		if (!TextUtils.isEmpty(vehicleJson.rating)) {
			try {
				Float numStar = Float.parseFloat(vehicleJson.rating);
				ratingBar.setRating(numStar);
				ratingBar.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				ratingBar.setVisibility(View.GONE);
			}
		} else
			ratingBar.setRating(0);

		if (!TextUtils.isEmpty(vehicleJson.avatar)) {
			if (defaultOptions == null) {
				defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(false)
						.showStubImage(R.drawable.ic_avatar_default)
						.showImageForEmptyUri(R.drawable.ic_avatar_default)
						.showImageOnFail(R.drawable.ic_avatar_default).build();
			}
			// A relative avatar path gets Config.BASE_URL_ML put in front, and the full URL is
			// written back into vehicleJson, so a later call doesn't add the prefix twice.
			if (!vehicleJson.avatar.startsWith("http")) {
				vehicleJson.avatar = Config.BASE_URL_ML + vehicleJson.avatar;
			}
			ImageLoader.getInstance().displayImage(vehicleJson.avatar, imvAvatar, defaultOptions);
		} else {
			ImageLoader.getInstance().displayImage("", imvAvatar, defaultOptions);
		}
	}

	private void choseLocation() {
		Util.LOGD(tag, "choseLocation:sizeVihicle="+(mapVehicleByVehicleId != null ? mapVehicleByVehicleId.size() :"null"));
		// Picking a location needs booking mode or at least one nearby car on the map. Otherwise
		// the tap does nothing.
		if (isBooking || (mapVehicleByVehicleId != null && mapVehicleByVehicleId.size() > 0)) {
			// Set before the stage switch, so the zoom's camera changes already move the start pin
			// and look up its name.
			isGetLocationName = true;
			showViewByType(SHOW_CALL_CAR);
			zoomCam(1);
			vPoint.setVisibility(View.VISIBLE);
			
			tvEstimateTime.setVisibility(View.VISIBLE);
			if(isBooking){
				showAboutTime(-2);
			}
			// Sets a start point at the current camera centre, so requestCar has a point even if
			// the camera never moves.
			if(startLocationLatlng == null){
				startLocationLatlng = mMap.getCameraPosition().target;
			}
		}
	}
	
	/**
	 * Returns true at once when the map already exists. Otherwise it takes the map from the
	 * fragment, sets up my-location, the listeners and a Geocoder in the default locale, and
	 * returns false when getMap gives null.
	 */
	private boolean loadMap() {
		Util.LOGD(tag, "---load map-------");
		boolean isSucess = false;
		if (mMap != null) {
			isSucess = true;
		} else {
			MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
			mMap = mapFragment.getMap();
			if (mMap == null) {
				isSucess = false;
			} else {
				mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				mMap.setMyLocationEnabled(true);
				mMap.setOnCameraChangeListener(this);
				mMap.getUiSettings().setMyLocationButtonEnabled(false);
				mMap.setOnMarkerClickListener(this);
				geo = new Geocoder(getApplicationContext(), Locale.getDefault());
				isSucess = true;
			}
		}
		return isSucess;
	}

	@Override
	public void onLocationChanged(Location location) {
		Util.LOGD(tag, "---onLocationChanged----currShowView="+currShowView);
		// The camera follows the device only after a driver has accepted. In search and call the
		// camera centre is the user's chosen point and must not jump.
		if (currShowView != SHOW_SEARCH_CAR && currShowView != SHOW_CALL_CAR) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			if (currLatLng != null) {
				// For example, with currLatLng at latitude 21.00000, a fix at 21.00003 is ignored
				// and one at 21.00010 re-centres the camera. Nothing happens while currLatLng is
				// still null.
				if (Math.abs(currLatLng.latitude - latitude) > numWrong || Math.abs(currLatLng.longitude - longitude) > numWrong) {
					currLatLng = new LatLng(location.getLatitude(), location.getLongitude());
					mMap.moveCamera(CameraUpdateFactory.newLatLng(currLatLng));
				}
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	private void changeLocation(Location location) {
		Util.LOGD(tag, "----change location-------");
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		Util.LOGD(tag, "---location:lat=" + latitude + "  long=" + longitude);
		LatLng latLng = new LatLng(latitude, longitude);
		if (currLatLng == null) {
			currLatLng = new LatLng(latitude, longitude);
		}
		// The camera centres on each reported fix at zoom 15. The first fix also starts an "ALL"
		// query if none has been built yet.
		currLatLng = latLng;
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM_IN));
		if (!isFirstRunGetNear) {
			showSeatCarByType("ALL");
		}
	}
	/**
	 * True only while pins can be placed. choseLocation sets it, and the search stage clears it.
	 */
	boolean isGetLocationName = false; 
	@Override
	public void onCameraChange(CameraPosition position) {
		Util.LOGD(tag, "---change camera-----" + mMapIsTouched+" isGetLocationName:"+isGetLocationName+" currSearchLocation:"+currSearchLocation+" currShowView:"+currShowView);
		// The map centre, not GPS, becomes the point for nearby-car queries and distance
		// estimates.
		currLatLng = position.target;
		if(!isGetLocationName){
			// Outside pin placement, a camera move refreshes the nearest-car time only once the
			// finger is lifted.
			if(!mMapIsTouched){
				calculatorTime();
			}
		}else{
			// This is a reference comparison, so only the same LatLng object is skipped; an equal
			// but new target is processed.
			if(currTargetCamera != null && position.target == currTargetCamera){
				return;
			}
			currTargetCamera = position.target;
			if(currSearchLocation == SEARCH_START_LOCATION){
				startLocationLatlng = position.target;
			}else if(currSearchLocation == SEARCH_END_LOCATION){
				endLocationLatlng = position.target;
			}
			// Stamps the move, so checkGetLocationName waits 400 ms after the last camera change
			// before geocoding.
			startTimeChangeLocatoin = SystemClock.uptimeMillis();
			if(currShowView == SHOW_CALL_CAR){
				checkGetLocationName(position.target);
			}
		}
	}

	Handler handlerGetNameLocation = new Handler();
	/**
	 * Debounce loop. While the map is touched, or less than 400 ms have passed since the last
	 * camera change, it drops every pending run on this handler and checks again in 100 ms. For
	 * example, a camera that stops at t=0 is rechecked at about 100, 200 and 300 ms and handled at
	 * about 400 ms. It then looks up the name, moves the active pin and fetches a new route.
	 */
	private void checkGetLocationName(final LatLng target) {
		Util.LOGD(tag, "checkGetLocationName------");
		handlerGetNameLocation.post(new Runnable() {
			@Override
			public void run() {
				if (mMapIsTouched || (SystemClock.uptimeMillis() - startTimeChangeLocatoin < 400)) {
					Util.LOGD(tag, "---run handler----11");
					handlerGetNameLocation.removeCallbacksAndMessages(null);
					handlerGetNameLocation.postDelayed(this, 100);
				} else {
					Util.LOGD(tag, "---run handler----22");
					getNameLocationByType(0, target);
					if(currSearchLocation == SEARCH_START_LOCATION){
						moveMarkerToLatlng(target, mkStart);
						getDirection(startLocationLatlng, endLocationLatlng);
					}else if(currSearchLocation == SEARCH_END_LOCATION){
						moveMarkerToLatlng(target, mkEnd);
						getDirection(startLocationLatlng, endLocationLatlng);
					}
				}
			}
		});
	}
	
	Handler handlerGetTypeSeat = new Handler();
	boolean isFirstSelectedType = false;
	/**
	 * Same debounce as checkGetLocationName, for seat types. isFirstSelectedType skips the wait
	 * once, for the Gallery's initial selection, and is cleared after that first load.
	 */
	private void checkGetTypeSeat(final String type) {
		Util.LOGD(tag, "checkGetTypeSeat------");
		handlerGetTypeSeat.post(new Runnable() {
			@Override
			public void run() {
				if (!isFirstSelectedType && (mMapIsTouched || (SystemClock.uptimeMillis() - startTimeChangeTypeSeat < 400))) {
					Util.LOGD(tag, "---run handler----aa");
					handlerGetTypeSeat.removeCallbacksAndMessages(null);
					handlerGetTypeSeat.postDelayed(this, 100);
				} else {
					Util.LOGD(tag, "---run handler----bb:type="+type);
					showSeatCarByType(type);
					isFirstSelectedType = false;
				}
			}
		});
	}
	
	/**
	 * Cancels any lookup still running before starting the new one, and refreshes the time
	 * estimate for the new centre.
	 */
	private void getNameLocationByType(int type, LatLng target){
		if(getNameLocationAT != null){
			getNameLocationAT.cancel(true);
		}
		getNameLocationAT = new GetNameLocationAT();
		getNameLocationAT.execute(""+target.latitude,""+target.longitude); 
		calculatorTime();
	}

	private class GetNameLocationAT extends AsyncTask<String, String, String> {

		/**
		 * Runs on the UI thread at creation, so the active pin's label shows the loading text
		 * until a name arrives.
		 */
		public GetNameLocationAT(){
			if(currSearchLocation == SEARCH_START_LOCATION){
				tvStartLocation.setText(getString(R.string.txt_loading_location));
			}else if(currSearchLocation == SEARCH_END_LOCATION){
				tvEndLocation.setText(getString(R.string.txt_loading_location));
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		double latitude,longitude;
		@Override
		protected String doInBackground(String... params) {
			String nameLocation = "";
			try {
				 latitude = Double.parseDouble(params[0]);
				 longitude = Double.parseDouble(params[1]);
				 nameLocation = getCurrNameLocation(latitude, longitude);
			} catch (Exception e) {
				System.err.println(e.getMessage());
			}
			return nameLocation;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Util.LOGD(tag, "---onPostExecute: result="+result);
			if(!TextUtils.isEmpty(result)){
				if(currSearchLocation == SEARCH_START_LOCATION){
					startLocationName= result;
					tvStartLocation.setText(result);
				}else if(currSearchLocation == SEARCH_END_LOCATION){
					endLocationName = result;
					tvEndLocation.setText(result);
				}
			}
		}

	}
	/**
	 * Builds a name from feature, sub-locality, thoroughfare, sub-admin area and admin area,
	 * skipping empty parts and parts the text already contains. For example, feature "12 Main" and
	 * thoroughfare "Main" give "12 Main, " followed only by the remaining areas. When the admin
	 * area is empty the name ends in ", ".
	 */
	private String getCurrNameLocation(double lat,double lng) {
		try {
			addresses = geo.getFromLocation(lat,lng, 1);
			if(addresses != null && !addresses.isEmpty()){
				if(addresses.size() > 0){
					addressCam = addresses.get(0);
					Util.LOGD(tag,"name location:"+addressCam.getPostalCode() + ", " + addressCam.getFeatureName() + ", " + addressCam.getSubAdminArea() 
							+ ", " + addressCam.getSubLocality()+ ", " + addressCam.getThoroughfare()+ ", " + addressCam.getSubThoroughfare()+ ", " + addressCam.getLocality()
							+ ", " + addressCam.getAdminArea() + ", " + addressCam.getCountryName());
					String tempLocationName = "";
					tempLocationName+= TextUtils.isEmpty(addressCam.getFeatureName()) ? "" : addressCam.getFeatureName()+", ";
					tempLocationName+= (!TextUtils.isEmpty(addressCam.getSubLocality()) && !tempLocationName.contains(addressCam.getSubLocality()) ? addressCam.getSubLocality()+", ":"");
					tempLocationName+= (!TextUtils.isEmpty(addressCam.getThoroughfare()) && !tempLocationName.contains(addressCam.getThoroughfare()) ? addressCam.getThoroughfare()+", ":"");
					tempLocationName+= (!TextUtils.isEmpty(addressCam.getSubAdminArea()) && !tempLocationName.contains(addressCam.getSubAdminArea())? addressCam.getSubAdminArea()+", " : "");
					tempLocationName+= TextUtils.isEmpty(addressCam.getAdminArea()) ? "" : addressCam.getAdminArea();
					
					return tempLocationName;
				}
				Util.LOGD(tag, "---not found address-----");
			}else{
				
				Util.LOGD(tag, "Waiting for Location");
			}
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
		return "";
	}

	private void runAutoGetNearCar() {
		Util.LOGI(tag, "runAutoGetNearCar()-----");
		// Starts a thread only when none is alive. Each loop posts one message to the UI handler
		// when the screen is running, the wait overlay is hidden and the stage is search or call;
		// then it sleeps 10 s. An interrupt, sent in onDestroy, ends the loop.
		if(threadNearCar==null || !threadNearCar.isAlive()){
			threadNearCar = new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						Util.LOGD(tag, "---runAutoGetNearCar----currTypeGetNearCar:"+currTypeGetNearCar+" currShowView:"+currShowView+" isRunning:"+isRunning);
						if(isRunning && !vWait.isShown() && (currShowView == SHOW_SEARCH_CAR || currShowView == SHOW_CALL_CAR)){    
							handlerAutoGetNearCar.sendEmptyMessage(1);
						}
						try {
							Thread.sleep(TIME_DELAY_GET_NEAR_CAR);
						} catch (InterruptedException e) {
							Util.LOGD(tag, "--Interrupted: location");
							return;
						}
					}
				}
			});
			threadNearCar.start();
		}
	}
	
	Handler handlerAutoGetNearCar = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Util.LOGD(tag, "--handlerAutoGetNearCar---");
			// Passes false, so the old markers stay until the reply comes in and
			// putArrVehicleToMap replaces them, and the map never sits empty between polls.
			getNearCarByType(currTypeGetNearCar, false);
		};
	};
	
	ArrayList<VehicleJson> arrVehicle;
	String idCurrMarkerVehicle = "";
	/**
	 * Every reply first removes the old car markers. A reply for a type other than
	 * currTypeGetNearCar is then dropped, so a late answer to an earlier seat choice draws
	 * nothing. A matching reply draws each car, records its position and seat for the time
	 * estimate, and builds vehicleList.
	 */
	private void putArrVehicleToMap(String content) {
		NearCarJson nearCarJson = jsonParser.parseArrayVehicle(content);
		arrVehicle = nearCarJson.arrVehicle;
		this.vehicleList = "";
		if (mapMarkerByVehicleId != null && mapMarkerByVehicleId.size() > 0) {
			removeAllMarkerVehicle();
		}
		if (arrVehicle != null && arrVehicle.size() > 0) {
			Util.LOGD(tag, "putArrVehicleToMap: currTypeNearCar:"+currTypeGetNearCar+" type response:"+nearCarJson.typeRequest);
			if(currTypeGetNearCar.equals(nearCarJson.typeRequest)){
				Util.LOGD(tag, "---arrVehicle.size:" + arrVehicle.size());
				arrLatlngTemp = new MyLatlngObj[arrVehicle.size()];
				for (int i = 0; i < arrVehicle.size(); i++) {
					VehicleJson tempVehicle = arrVehicle.get(i);
					// A car whose coordinates don't parse is skipped, and the others are still
					// drawn.
					try {
						LatLng tempLatlng = new LatLng(Double.parseDouble(tempVehicle.latitude),
								Double.parseDouble(tempVehicle.lngitude));
						arrLatlngTemp[i] = new MyLatlngObj();
						arrLatlngTemp[i].latLng = tempLatlng;
						arrLatlngTemp[i].seat = tempVehicle.vehicleType;
						addMarkerVehicleToMap(tempLatlng, tempVehicle);
						mapVehicleByVehicleId.put(tempVehicle.vehicleId, tempVehicle);
						this.vehicleList += tempVehicle.vehicleId + ";";
					} catch (Exception e) {
						System.err.println(e.getMessage());
					}
				}
				calculatorTime();
				showTextChoseLocation(getString(R.string.txt_pick),getString(R.string.txt_location));
			}
		} else {
			// An empty or missing car list shows the no-car message. A non-empty list of the wrong
			// type leaves the text unchanged.
			showTextChoseLocation(getString(R.string.txt_no_near_car),"");
		}
	}

	private void calculatorTime() {
		Util.LOGD(tag, "calculatorTime():size vehicle="+(arrLatlngTemp == null ? "0":arrLatlngTemp.length));
		// Distances are taken from the camera centre to every recorded car. MapsUtil picks the
		// best one, and its bestTime goes to both time labels.
		if (arrLatlngTemp != null && arrLatlngTemp.length > 0) {
			bestLatlng = MapsUtil.calculatorBestDistance(mMap.getCameraPosition().target,
					arrLatlngTemp);
			if (bestLatlng != null) {
				showAboutTime(bestLatlng.bestTime);
			}	
		}
	}

	private void addMarkerVehicleToMap(LatLng latLng, VehicleJson tempVehicle) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(latLng);
		markerOptions.icon(getImageMarkerByVehicleType(tempVehicle.vehicleType));
		markerOptions.draggable(false);
		Marker marker = mMap.addMarker(markerOptions);
		// Registering both ids lets removeAllMarkerVehicle remove the marker and lets
		// onMarkerClick find the vehicle.
		mapMarkerByVehicleId.put(tempVehicle.vehicleId, marker);
		mapVehicleByMarkerId.put(marker.getId(), tempVehicle);
		Util.LOGD(tag, "add marker to map: type=" + tempVehicle.vehicleType + " vehicleId:" + tempVehicle.vehicleId
				+" lat:"+marker.getPosition().latitude+" lng:"+marker.getPosition().longitude);
	}
	
	private void addMarkerStartEndLocation(){
		addMarkerByType(SEARCH_START_LOCATION,startLocationLatlng);
		addMarkerByType(SEARCH_END_LOCATION,startLocationLatlng);
	}
	
	
	BitmapDescriptor icMarkerStart;
	BitmapDescriptor icMarkerEnd;
	BitmapDescriptor icSeats4;
	BitmapDescriptor icSeats7;
	/**
	 * The created marker is kept in mkStart or mkEnd so it can be moved or removed later. Any
	 * other value adds nothing.
	 */
	private void addMarkerByType(int searchLocation,LatLng latlng){
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(latlng);
		markerOptions.draggable(false);
		if (searchLocation == SEARCH_START_LOCATION) {
			markerOptions.icon(icMarkerStart);
			mkStart = mMap.addMarker(markerOptions);
		} else if (searchLocation == SEARCH_END_LOCATION) {
			markerOptions.icon(icMarkerEnd);
			mkEnd = mMap.addMarker(markerOptions);
		}
	}
	
	/**
	 * The position is parsed before the old driver marker is removed, so bad coordinates throw
	 * first and leave the previous marker on the map.
	 */
	private void addMarkerVehicleAccept(VehicleJson vehicleJson){
		try {
			MarkerOptions options = new MarkerOptions();
			options.position(new LatLng(Double.parseDouble(vehicleJson.latitude),
					Double.parseDouble(vehicleJson.lngitude)));
			Util.LOGD(tag, "11 addMarkerVehicleAccept vehicleJson.vehicleType:"+vehicleJson.vehicleType);
			options.icon(getImageMarkerByVehicleType(vehicleJson.vehicleType));
			options.draggable(false);
			removeMarkerDriverAccept();
			mkDriverAccept = mMap.addMarker(options);
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
	}
	private void removeMarkerStartEndLocation(){
		removeMarkerByType(SEARCH_START_LOCATION);
		removeMarkerByType(SEARCH_END_LOCATION);
	}
	
	/**
	 * The marker is removed from the map, but the field keeps its reference.
	 */
	private void removeMarkerByType(int searchLocation){
		if (searchLocation == SEARCH_START_LOCATION) {
			if(mkStart != null)
				mkStart.remove();
		} else if (searchLocation == SEARCH_END_LOCATION) {
			if(mkEnd != null)
				mkEnd.remove();
		}
	}
	
	private void removeMarkerDriverAccept(){
		if(mkDriverAccept != null){
			mkDriverAccept.remove();
			mkDriverAccept = null;
		}
	}
	
	private void moveMarkerToLatlng(final LatLng target, final Marker marker){
		if (target != null && marker != null) {
			// animate the marker linearly over 500 ms, stepping every 100 ms
			final Handler handler = new Handler();
			// The start point is the marker position converted to a screen pixel and back, so it
			// is snapped to the pixel grid.
			final long start = SystemClock.uptimeMillis();
			final Projection proj = mMap.getProjection();
			final Point startPoint = proj.toScreenLocation(marker.getPosition());
			final LatLng startLatLng = proj.fromScreenLocation(startPoint);				
			final Interpolator interpolator = new LinearInterpolator();
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						Util.LOGD(tag, "target.latitude:"+target.latitude+" target.longitude:"+target.longitude);
						Util.LOGD(tag, "startLatLng.latitude:"+startLatLng.latitude+" startLatLng.longitude:"+startLatLng.longitude);
						long elapsed = SystemClock.uptimeMillis() - start;
						// For example, at 250 ms t is 0.5 and the marker sits halfway. At 500 ms
						// or later t is capped at 1, the marker reaches the target and no further
						// step is posted.
						float t = interpolator.getInterpolation(Math.min(1f, (float) elapsed / 500));
						double lng = t * target.longitude + (1 - t) * startLatLng.longitude;
						double lat = t * target.latitude + (1 - t) * startLatLng.latitude;
						marker.setPosition(new LatLng(lat, lng));
						if (t < 1.0) {
							handler.postDelayed(this, 100);
						}
					} catch (Exception e) {
						System.err.println(e.getMessage());
					}
				}
			});
		}else{
			Util.LOGD(tag, "moveMarkerToLatlng: target:"+(target == null ? "null":"ok")+" marker:"+(marker == null ? "null":"ok"));
		}
	}
	MyLatlngObj[] arrLatlngTemp;
	/**
	 * Removes every car marker, empties all three lookup maps, and nulls arrLatlngTemp so
	 * calculatorTime stops estimating until the next reply.
	 */
	private void removeAllMarkerVehicle() {
		try {
			Iterator<Map.Entry<String, Marker>> iterator = mapMarkerByVehicleId.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Marker> entry = iterator.next();
				String key = entry.getKey();
				System.out.printf("Key : %s and Value: %s %n", key, "");
				mapMarkerByVehicleId.get(key).remove();
			}
			mapMarkerByVehicleId.clear();
			mapVehicleByVehicleId.clear();
			mapVehicleByMarkerId.clear();
			arrLatlngTemp = null;
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		boolean isFound = true;
		// Reacts only in search or call, and only to a marker other than the last one tapped. A
		// second tap on the same marker returns true and does nothing.
		if(!idCurrMarkerVehicle.equals(marker.getId()) && (currShowView==SHOW_SEARCH_CAR || currShowView==SHOW_CALL_CAR)){
			idCurrMarkerVehicle = marker.getId();
			VehicleJson vj = mapVehicleByMarkerId.get(marker.getId());
			// A known car switches the panel to that car's details, in the same layout the accept
			// stage uses, centres on it and zooms to 17.
			if(vj != null){
				isViewMarker= true;
				showButtonBarCancel(true);
				vOptionSeat.setVisibility(View.GONE);
				tvTypeCar.setVisibility(View.GONE);
				btnCallCar.setVisibility(View.GONE);
				vOptionMore.setVisibility(View.GONE);
				vControlButton.setVisibility(View.VISIBLE);
				vBtnOption.setVisibility(View.VISIBLE);
				tvAboutTime.setVisibility(View.GONE);
				vDriverInfo.setVisibility(View.VISIBLE);
				vMyLocation.setVisibility(View.GONE);
				tvEstimateTime.setVisibility(View.GONE);
				showWaitConfirmRequestCar(false);
				showViewChoseLocation(View.GONE);
				showDriverInfo(vj);
				mMap.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
				zoomCam(1);
			}else{
				isFound = false;
			}
		}
		// Returning false for a marker that is not a car, such as a start or end pin, lets the map
		// run its default marker handling.
		return isFound;
	}
	/**
	 * 0 zooms to 15; any other value zooms to 17. Both animate over 1000 ms and keep the current
	 * centre.
	 */
	private void zoomCam(int type){
		if(type==0){
			mMap.animateCamera(CameraUpdateFactory.zoomTo(ZOOM_IN), 1000, null);
		}else{
			Util.LOGD(tag, "currzoom:"+mMap.getCameraPosition().zoom);
			mMap.animateCamera(CameraUpdateFactory.zoomTo(ZOOM_IN+ZOOM_INCREASE), 1000, null);
		}
	}
	
	//get direction;
	private void getDirection(LatLng origin,LatLng dest){
		// The old route line is removed first, so a missing start or end point leaves no line.
		removeLineDirection();
		if(origin!=null && dest!=null){
			// Getting URL to the Google Directions API
			String url = DirectionsJSONParser.getDirectionsUrl(origin, dest);
			MposRestClient.getInstance(getApplicationContext()).get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					Util.LOGD(tag, "-maps--onSuccess getDirection---" +Util.getStringUnicode(response));
					if (parserTask != null) {
						parserTask.cancel(true);
					}
					parserTask = new ParserDirectionTask();
					parserTask.execute(Util.getStringUnicode(response));
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
					Util.LOGD(tag, "---onFailure updateLocationDriver---");
					System.err.println(e.getMessage());
					Toast.makeText(getApplicationContext(), getString(R.string.error_not_found_direction), Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	private class ParserDirectionTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
		@Override
		protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
			JSONObject jObject;
			List<List<HashMap<String, String>>> routes = null;
			try {
				jObject = new JSONObject(jsonData[0]);
				DirectionsJSONParser parser = new DirectionsJSONParser();
				routes = parser.parse(jObject);
			} catch (Exception e) {
				System.err.println(e.getMessage());
			}
			return routes;
		}

		// Executed after the complete execution
		// of doInBackground() method
		@Override
		protected void onPostExecute(List<List<HashMap<String, String>>> result) {
			if (result == null) {
				Toast.makeText(getApplicationContext(), getString(R.string.error_parse_direction), Toast.LENGTH_LONG).show();
			} else {
				// Traversing through all the routes
				PolylineOptions lineOptions = null;
				String distance="",duration="";
				// In each route, the first two entries hold the distance and the duration, and
				// every later entry is one point. A path of five entries therefore gives three
				// points. lineOptions is rebuilt for each route, so only the last route is drawn.
				for (int i = 0; i < result.size(); i++) {
					ArrayList<LatLng> points = new ArrayList<LatLng>();
					lineOptions = new PolylineOptions();
					List<HashMap<String, String>> path = result.get(i);
					for (int j = 0; j < path.size(); j++) {
						HashMap<String, String> point = path.get(j);
						if (j == 0) { // Get distance from the list
							distance = point.get("distance");
							continue;
						} else if (j == 1) { // Get duration from the list
							duration = point.get("duration");
							continue;
						}
						double lat = Double.parseDouble(point.get("lat"));
						double lng = Double.parseDouble(point.get("lng"));
						LatLng position = new LatLng(lat, lng);
						points.add(position);
					}
					Util.LOGD(tag,"--distance:"+distance+" duration:"+duration);
					// Adding all the points in the route to LineOptions
					lineOptions.addAll(points);
					lineOptions.width(6);
					lineOptions.color(getResources().getColor(R.color.blue_mailinh));
				}
				if(lineOptions != null){
					removeLineDirection();
					// The line is drawn only if the user is still placing pins when the parse
					// finishes.
					if(currShowView == SHOW_CALL_CAR){
						lineDirection = mMap.addPolyline(lineOptions);
					}
				}
			}
		}
	}

	/**
	 * Records the type that the polling thread reuses and clears the old markers before asking.
	 * Outside search and call it does nothing.
	 */
	private void getNearCarByType(String typeCar) {
		Util.LOGD(tag, "getNearCarByType: typecar:"+typeCar+" currShowView:"+currShowView);
		if(currShowView == SHOW_SEARCH_CAR || currShowView == SHOW_CALL_CAR){
			currTypeGetNearCar = typeCar;
			getNearCarByType(typeCar,true);	
		}
	}
	/**
	 * Skips booking mode, a missing or empty type, and an unknown or exactly (0,0) position.
	 * Nearby-car queries are published without retry tracking.
	 */
	private void getNearCarByType(String typeCar, boolean isRemoveMarker) {
		if (!isBooking
				&& currLatLng != null 
				&& !TextUtils.isEmpty(typeCar) 
				&& !(currLatLng.latitude == 0 && currLatLng.longitude == 0)) {
			isFirstRunGetNear = true;
			// remove marker map
			if (isRemoveMarker && mapMarkerByVehicleId != null && mapMarkerByVehicleId.size() > 0) {
				removeAllMarkerVehicle();
			}
			this.currTypeCar = typeCar;
			Util.LOGD(tag, "getNearCar: arrMarker.size=" + mapMarkerByVehicleId.size() + " arrVehicle.size="
					+ mapVehicleByVehicleId.size());
			Map<String, String> maps = new HashMap<>();
			maps.put("serviceName", "PASSENGER_GET_NEARBY_CARS");
			maps.put("passengerId", passengerId);
			maps.put("latitude", currLatLng.latitude + "");
			maps.put("longitude", currLatLng.longitude + "");
			maps.put("type", typeCar);
			
			String data = "";
			try {
				data = JsonCommon.createJsonSend(maps);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			putMessage("PASSENGER_GET_NEARBY_CARS.city:HANOI", data, "PASSENGER_GET_NEARBY_CARS");
		} else {
			Util.LOGD(tag, "getNearCarByType: lat lng = 0; isBooking" + isBooking);
		}
	}

	/**
	 * Returns false when the start point or its name is missing, or when there is no internet to
	 * send the request. End point, end name, promotion, tip and card flag are sent only when
	 * present. The end name is taken from the label unless it still shows the loading text.
	 */
	private boolean requestCar(String location, String typeCar) {
		Util.LOGD(tag, "startLocationLatlng: latlng="+(startLocationLatlng == null ? "null":startLocationLatlng.latitude)+" lng="+(startLocationLatlng == null ? "null":startLocationLatlng.longitude));
		boolean isSuccess = false;
		if (startLocationLatlng != null && !TextUtils.isEmpty(location)) {
			// The end name is taken from the label unless the label still shows the loading text,
			// so a name that arrived after the last lookup is still sent.
			String endText = tvEndLocation.getText().toString();
			if (!TextUtils.isEmpty(endText) && !endText.equals(getString(R.string.txt_loading_location))) {
				endLocationName = endText;
			}
			Map<String, String> maps = new HashMap<>();
			maps.put("serviceName", "PASSENGER_REQUEST_CAR");
			maps.put("passengerId", passengerId);
			maps.put("latitude", startLocationLatlng.latitude + "");
			maps.put("longitude", startLocationLatlng.longitude + "");
			maps.put("passengerLocation", location);
			maps.put("vehicleList", vehicleList);
			maps.put("type", typeCar);

			maps.put("avatarUrl", dataStore.getAvatarUrlFull());
			maps.put("mobile", dataStore.getMobile());
			maps.put("name", dataStore.getName());
			// getUdid makes a new random UUID for each message.
			maps.put(jvUdid, getUdid());
			if(endLocationLatlng != null){
				maps.put("endLatitude", ""+endLocationLatlng.latitude);
				maps.put("endLongitude", ""+endLocationLatlng.longitude);
			}
			if (!TextUtils.isEmpty(endLocationName)) {
				maps.put("endLocation", endLocationName);
			}

			if (!TextUtils.isEmpty(promotionCode)) {
				maps.put("promotionCode", promotionCode);
			}

			if (!TextUtils.isEmpty(tips)) {
				maps.put("tip", tips);
			}
			
			if(haveLinkCard){
				maps.put("isLinkCard", "1");
			}

			String data = "";
			try {
				data = JsonCommon.createJsonSend(maps);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// Returns whether the message was published. putMessage also starts this request's
			// retry timer.
			isSuccess = putMessage("PASSENGER_REQUEST_CAR.city:HANOI", data, "PASSENGER_REQUEST_CAR");
		} else {
			toastUtil.showToast(getString(R.string.txt_loading_location));
		}
		return isSuccess;
	}
	
	/**
	 * Type 0 cancels a request that is still pending, sent to the cars in vehicleList. Any other
	 * type cancels an accepted car and includes the typed reason. The loading dialog appears only
	 * when the message was sent, and it is hidden by the reply or by the last timeout.
	 */
	private void cancelRequestCar(String vehicleId, String reason, int type) {
		Map<String, String> maps = new HashMap<>();
		maps.put("serviceName", "PASSENGER_CANCEL_REQUEST");
		maps.put("passengerId", passengerId);
		if(type==0){
			maps.put("vehicleList", vehicleList);
		}else{
			maps.put("vehicleId", vehicleId);
			maps.put("reason", reason);
		}
		maps.put(jvRqCarKey, requestKey);
		maps.put(jvUdid, getUdid());
		String data = "";
		try {
			data = JsonCommon.createJsonSend(maps);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		boolean result = putMessage("PASSENGER_CANCEL_REQUEST.city:HANOI", data, "PASSENGER_CANCEL_REQUEST");
		if(result){
			progressDialog.showLoading("");	
		}
	}
	
	final Handler incomingMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A newline is added after each quote-comma pair. This changes only the whitespace
			// between JSON tokens, so the parsed values stay the same.
			String content = msg.getData().getString("msg").replaceAll("\",", "\",\n");
			Util.LOGD(tag, "--msg recei:" + content);
			// isDestroyed is checked only from API 18 on. On older versions messages are still
			// handled after destroy.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && isDestroyed()) {
				Util.LOGD(tag, "--mapActivity is Destroyed-------");
			}else{
				// A message without a serviceName makes getString throw, and the catch below drops
				// that message.
				if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject jroot = new JSONObject(content);
						String serviceName = jroot.getString("serviceName");
						// Every incoming message overwrites requestKey, so a later cancel sends
						// the key from the most recent message.
						requestKey = JsonParser.getDataJson(jroot, "requestKey");
						// Clearing the waiting entry before dispatch stops that request's retry
						// timer from re-sending it.
						removeItemMapWaiting(serviceName);
						if(jroot.has("error")){
							
						}
						if ("RESPONSE_GET_NEARBY_CARS".equals(serviceName)) {
							putArrVehicleToMap(content);
						} else if ("PASSENGER_REQUEST_CAR".equals(serviceName)) {
							tvInfoWait.setText(getString(R.string.txt_wait_request_car_success));
						} else if ("VEHICLE_ACCEPT_REQUEST".equals(serviceName)) {
							handleAcceptRequestCar(content);
						} else if ("VEHICLE_PICK_PASSENGER".equals(serviceName)) {
							handlePickPassenger();
						} else if ("VEHICLE_FINISH_ROUTE".equals(serviceName)) {
							myApplication.clearStatusPassenger();
							showSearchCarAndGetNearCar();
						} else if ("PASSENGER_CANCEL_REQUEST".equals(serviceName)) {
							handlePassengerCancelRequest(content);
						} else if ("VEHICLE_CANCEL_REQUEST".equals(serviceName)) {
							showDialogAlertDriverQuit(content);
						} else if ("RESPONSE_UPDATE_LOCATION".equals(serviceName)) {
							updateLocationVehicle(content);
						} 
					} catch (JSONException e) {
						System.err.println(e.getMessage());
					}
				}
			}
		}
	};
	
	/**
	 * New messages are tracked as fresh requests.
	 */
	private boolean putMessage(String routingKey, String data, String serviceName){
		return putMessage(routingKey, data, serviceName, true);
	}
	private boolean putMessage(String routingKey, String data, String serviceName, boolean isNew){
		boolean isSuccess = false;
		// Nothing is published, tracked or timed when there is no internet, and the method returns
		// false.
		if (UtilNetwork.checkInternet(this, getString(R.string.check_internet))) {
			baseAmqp.publishMessage(routingKey, data);
			isSuccess = true;
			// Nearby-car queries are repeated by the polling thread, so they are never tracked.
			if(!serviceName.equals("PASSENGER_GET_NEARBY_CARS")){
				if(isNew){
					// A new tracked request replaces all earlier entries and pending timers, so
					// only one request is waited on at a time.
					hmWaitingTimeOut.clear();
					ObjDataSend dataSend = new ObjDataSend(routingKey, data,serviceName, true);
					hmWaitingTimeOut.put(serviceName, dataSend);
					Util.LOGD(tag, "put waiting timeout:"+serviceName+" hmWaitingTimeOut.size:"+hmWaitingTimeOut.size());
					handlerTimeOut.removeCallbacksAndMessages(null);
					Message msg = handlerTimeOut.obtainMessage(1, serviceName);
					handlerTimeOut.sendMessageDelayed(msg, timeRetry);
				}else{
					if(hmWaitingTimeOut != null && hmWaitingTimeOut.size()>0 
						&& hmWaitingTimeOut.containsKey(serviceName)){
						Util.LOGD(tag, "11--hmWaitingTimeOut.get(serviceName).numRetry:"+hmWaitingTimeOut.get(serviceName).numRetry);
						// A retry raises the stored count and starts a new 10 s timer. The count
						// is not raised if the entry was already answered.
						hmWaitingTimeOut.get(serviceName).numRetry++;
						Util.LOGD(tag, "22--hmWaitingTimeOut.get(serviceName).numRetry:"+hmWaitingTimeOut.get(serviceName).numRetry);
						handlerTimeOut.removeCallbacksAndMessages(null);
						Message msg = handlerTimeOut.obtainMessage(1, serviceName);
						handlerTimeOut.sendMessageDelayed(msg, timeRetry);
					}
				}	
			}
		}
		return isSuccess;
	}
	
	/**
	 * Converts a reply's service name to the request name it answers before removing that entry. A
	 * confirmed car request also starts the 60 s wait for a driver's acceptance.
	 */
	private void removeItemMapWaiting(String serviceName) {
		Util.LOGD(tag, "11---removeItemMapWaiting: sn="+serviceName);
		if("RESPONSE_GET_NEARBY_CARS".equals(serviceName)){
			serviceName = "PASSENGER_GET_NEARBY_CARS";
		}
		else if("PASSENGER_REQUEST_CAR".equals(serviceName)){
			serviceName = "PASSENGER_REQUEST_CAR";
			// wait for a driver to accept the request
			Util.LOGD(tag, " create timeout wait driver accept:");
			// Starts the acceptance timer without clearing handlerTimeOut. The request's own entry
			// is removed below, so when its pending retry message fires it finds no key and is
			// ignored.
			hmWaitingTimeOut.put("VEHICLE_ACCEPT_REQUEST",new ObjDataSend("", "", "", false));
			Message msg = handlerTimeOut.obtainMessage(1, "VEHICLE_ACCEPT_REQUEST");
			handlerTimeOut.sendMessageDelayed(msg, timeOutWaiting);			
		}else if("PASSENGER_CANCEL_REQUEST".equals(serviceName)){
			progressDialog.hideLoading();
			serviceName = "PASSENGER_CANCEL_REQUEST";
		}
		Util.LOGD(tag, "22---removeItemMapWaiting: sn="+serviceName+" hmWaitingTimeOut.size:"+hmWaitingTimeOut.size());
		if(!TextUtils.isEmpty(serviceName) && hmWaitingTimeOut.containsKey(serviceName)){
			hmWaitingTimeOut.remove(serviceName);
			Util.LOGD(tag, "--remove item: size="+hmWaitingTimeOut.size());
			// A cancel reply empties the whole map, so a pending acceptance timer also finds no
			// key and does nothing.
			if(serviceName.equals("PASSENGER_CANCEL_REQUEST")){
				hmWaitingTimeOut.clear();	
			}
		}
	}
	

	
	/**
	 * When the acceptance reply arrives, removeItemMapWaiting has already removed the
	 * VEHICLE_ACCEPT_REQUEST entry, so the 60 s timer is ignored. The driver marker is added only
	 * when the reply has both coordinates.
	 */
	private void handleAcceptRequestCar(String content) {
		try {
				showViewByType(SHOW_ACCEPT_CAR);
				removeAllMarkerVehicle();
				VehicleJson vehicleJson = jsonParser.parseVehicleJson(content);
				showDriverInfo(vehicleJson);
				SoundEffects.getInstance().playSound(SoundEffects.SOUND_DRIVER_ACCEPT);
				if (vehicleJson != null
						&& !TextUtils.isEmpty(vehicleJson.latitude)
						&& !TextUtils.isEmpty(vehicleJson.lngitude)) {
					addMarkerVehicleAccept(vehicleJson);
				}
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
	}
	
	/**
	 * Reads the error object's code. "1000" means the cancel succeeded and returns to search;
	 * "1037" means the passenger was already picked up and moves to the pick-up stage; any other
	 * code shows the server's message. A reply with no error object changes nothing.
	 */
	private void handlePassengerCancelRequest(String content){
		try {
			JSONObject jroot = new JSONObject(content);
			if(jroot.has("error")){
				JSONObject jerror = jroot.getJSONObject("error");
				String code = JsonParser.getDataJson(jerror, "code");
				if("1000".equals(code)){
					toastUtil.showToast(getString(R.string.alert_cancel_request_success));
					removeMarkerDriverAccept();
					showSearchCarAndGetNearCar();
				}else if("1037".equals(code)){
					toastUtil.showToast(getString(R.string.error_cancel_routed_picked));
					handlePickPassenger();
				}else{
					String msgError = JsonParser.getDataJson(jerror, "message");
					toastUtil.showToast(msgError);
				}
			}
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
	}
	
	
	
	/**
	 * Stores status 4 and the driver in MyApplication. onCreate reads that vehicle back when it is
	 * started with the inRoute extra.
	 */
	private void handlePickPassenger(){
		showViewByType(SHOW_PICK_UP);
		myApplication.setStatusPassenger(4);
		myApplication.setVehicleJson(currDriverAccept);
	}
	
	private void updateLocationVehicle(String msg) {
		try {
			JSONObject jRoot = new JSONObject(msg);
			String tempLat = JsonParser.getDataJson(jRoot, "latitude");
			String tempLng = JsonParser.getDataJson(jRoot, "longitude");
			String vehicleIdUpdate = JsonParser.getDataJson(jRoot, "vehicleId");
			Util.LOGD(tag, "currDriverAccept.vehicleId:"+(currDriverAccept !=null ? currDriverAccept.vehicleId : "null")+" vehicleIdUpdate:"+vehicleIdUpdate);
			// With no accepted driver, an update for any vehicle is used. Otherwise only updates
			// for the accepted vehicle's id move the marker.
			if(currDriverAccept == null || currDriverAccept.vehicleId.equals(vehicleIdUpdate)){	
				LatLng target = new LatLng(Double.parseDouble(tempLat), Double.parseDouble(tempLng));
				// An existing driver marker slides to the new point. If there is none, a marker is
				// made from the update's coordinates and type.
				if(mkDriverAccept != null ){
					moveMarkerToLatlng(target, mkDriverAccept);
				}else{
					VehicleJson vehicleJson = new VehicleJson();
					vehicleJson.latitude = tempLat;
					vehicleJson.lngitude = tempLng;
					vehicleJson.vehicleType = JsonParser.getDataJson(jRoot, "type");
					addMarkerVehicleAccept(vehicleJson);
				}
			}
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
	}
	
	private void showDialogConfirmCancel(String title, String desc, final int type){
		final MyDialog mdialog = new MyDialog(this, R.style.DialogRadius);
		mdialog.setCancelable(false);
		mdialog.setTitle(title);
		mdialog.setBodyText(desc);
		// Type 0 is the confirmation for a pending request and has no reason field. Other types
		// show a three-line reason field, whose text becomes the cancel reason.
		if(type != 0){
			mdialog.setVisibleEditName();
			mdialog.getBodyEditName().setLines(3);
		}
		mdialog.setOnClickListenerOk(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelRequestCar(
						currDriverAccept == null ? "" : currDriverAccept.vehicleId,
						mdialog.getEditName(),
						type);
				// Hides the keyboard that the reason field may have opened, on both buttons.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				mdialog.dismiss();
			}
		});
		mdialog.setOnClickListenerCancel(new View.OnClickListener() {
			@Override	
			public void onClick(View v) {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				mdialog.dismiss();
			}
		});
		mdialog.show();
	}

	/**
	 * The screen first resets to search and starts a new query, then tells the user, adding the
	 * driver's reason in quotes when the message has one.
	 */
	private void showDialogAlertDriverQuit(String content){
		// remove marker
		removeMarkerDriverAccept();
		showSearchCarAndGetNearCar();
		String title = getString(R.string.txt_notice);
		String desc = getString(R.string.alert_vehicle_cancel_request);
		try {
			JSONObject jroot = new JSONObject(content);
			String reason = JsonParser.getDataJson(jroot, "reason");
			if(!TextUtils.isEmpty(reason)){
				desc += "\n\""+ reason+"\"";
			}
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
		MyDialogShow.showDialogError(title, desc, this);
	}
	
	private void showDialogInfoCall(String title, final String mobile){
		final MyDialog mdialog = new MyDialog(this, R.style.DialogRadius);
		mdialog.setCancelable(false);
		mdialog.setTitle(title);
		mdialog.setBodyText(mobile);
		mdialog.getBodyTextView().setTypeface(null,Typeface.BOLD);
		mdialog.setTextOk(getString(R.string.btn_call));
		mdialog.setOnClickListenerOk(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				// ACTION_DIAL opens the dialer with the number filled in, without placing the
				// call.
				callIntent.setData(Uri.parse("tel:" + mobile));
				startActivity(callIntent);
				mdialog.dismiss();
			} 	
		});
		mdialog.setOnClickListenerCancel(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mdialog.dismiss();
			}
		});
		mdialog.show();
	}
	
	/**
	 * Returns a new random value on each call, so no two messages share one.
	 */
	private String getUdid() {
		return UUID.randomUUID().toString();
	}
	
	@Override
	public void onSuccessInputPromotionTip(int type, String txt, String code) {
		// An empty or null code is stored as "", so requestCar leaves promotionCode out.
		if (!TextUtils.isEmpty(code)) {
			setPromotionTipsByType(type, txt, code);
		} else {
			setPromotionTipsByType(type, txt, "");
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Util.LOGE(tag, "onConnectionFailed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
		toastUtil.showToast("Could not connect to Google API Client: Error " + connectionResult.getErrorCode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Util.LOGD(tag, "onactivityResult MapActivity: rq=" + requestCode + " rs=" + resultCode);
		// A successful booking closes the map. A linked card from the card screen is shown and
		// sets haveLinkCard. Other results and cancelled results are ignored.
		if (requestCode == RQ_CODE_BOOKING && resultCode == RESULT_OK) {
			finish();
		} else if (requestCode == RQ_CODE_LINKCARD && resultCode == RESULT_OK) {
			LinkCardJson linkCardJson = (LinkCardJson) data.getSerializableExtra("linkCardJson");
			showLinkCard(linkCardJson);
		}
	}

	@Override
	public void onBackPressed() {
		// A pending request asks for confirmation first. The call stage or a car's details return
		// to search. Only the search or later stages leave the screen.
		if(btnCallCar.isShown() && btnCallCar.getText().equals(getString(R.string.btn_cancel_call_car))){
			showDialogConfirmCancel(getString(R.string.txt_notice), getString(R.string.alert_cancel_request_car),0);
		}else{
			if(currShowView == SHOW_CALL_CAR || isViewMarker){
	    		zoomCam(0);
				showSearchCarAndGetNearCar();
			}else{
				super.onBackPressed();		
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Util.LOGD(tag, "ondestroy mapactivity--------");
		if(threadNearCar != null){
			// The interrupt wakes the polling thread from its sleep, and it returns. The handler
			// and location cleanup stop late timeouts and fixes from reaching this screen.
			threadNearCar.interrupt();
		}
		if(getNameLocationAT != null){
			getNameLocationAT.cancel(true);
		}
		handlerTimeOut.removeCallbacksAndMessages(null);
		if(locationManager!=null){
			locationManager.removeUpdates(this);
		}
	}
	
	ArrayList<ObjSeat> arrSeat = new ArrayList<>();
	/**
	 * The list order sets the Gallery positions 0 to 6. Each last argument is the type string sent
	 * as "type" and compared in putArrVehicleToMap.
	 */
	private void initDataOptionSeat(){
		arrSeat = new ArrayList<>();
		arrSeat.add(new ObjSeat(R.drawable.ic_all_seat_non_2,R.drawable.ic_all_seat_select,getString(R.string.btn_all_car),"ALL"));
		arrSeat.add(new ObjSeat(R.drawable.ic_4_seat_non,R.drawable.ic_4_seat_select,getString(R.string.btn_4_car),"SEATS4"));
		arrSeat.add(new ObjSeat(R.drawable.ic_5_seat_non,R.drawable.ic_5_seat_select,getString(R.string.btn_5_car),"SEATS5"));
		arrSeat.add(new ObjSeat(R.drawable.ic_seat_7_non,R.drawable.ic_7_seat_select,getString(R.string.btn_7_car),"SEATS7"));
		arrSeat.add(new ObjSeat(R.drawable.ic_vip_non,R.drawable.ic_vip_seat,getString(R.string.txt_car_vip),"VIP"));
		arrSeat.add(new ObjSeat(R.drawable.ic_4_seat_airport_non,R.drawable.ic_4_seat_airport_select,getString(R.string.btn_airport_4),"AIRPORT4SEATS"));
		arrSeat.add(new ObjSeat(R.drawable.ic_7_seat_airport_non,R.drawable.ic_7_seat_airport_select,getString(R.string.btn_airport_7),"AIRPORT7SEATS"));
	}
	/**
	 * Runs when no driver accepted within the 60 s wait. If the server's last route is "WAITING"
	 * (any case), a driver has accepted and is shown. Any other status or a failed check shows the
	 * timeout error and puts back the call button.
	 */
	private void checkCurrStatus(){
		routeControler.checkLastRouteInfo(dataStore.getPassengerId(), 1, new LastRouteController.CallbackCheckLastRoute() {
			@Override
			public void onSuccess(LastRouteJson lastRoute) {
				if ("WAITING".equalsIgnoreCase(lastRoute.waitCarStatus)) {
					showViewByType(SHOW_ACCEPT_CAR);
					VehicleJson vehicleJson = jsonParser.getVehicleByDriverInfo(lastRoute.driverInfo);
					showDriverInfo(vehicleJson);
					removeAllMarkerVehicle();
					addMarkerVehicleAccept(vehicleJson);
				} else {
					showErrorTimeOutRequestCar();
				}
			}
			@Override
			public void onFail() {
				showErrorTimeOutRequestCar();
			}
		}, false);
	}
}
