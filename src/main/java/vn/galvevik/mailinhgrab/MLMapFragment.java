/*
 * Runs the passenger's map screen, from finding nearby vehicles to following the vehicle that
 * accepted a ride. Incoming AMQP messages reach incomingMessageHandler, which dispatches on
 * serviceName and moves the screen between four view states through showViewByType. Each outgoing
 * request except nearby-car polls is recorded in hmWaitingTimeOut, and HandlerTimeOut resends it
 * until a reply removes it or its retries run out. While the passenger is searching or picking a
 * start point, a background thread triggers a nearby-car poll every five seconds. Camera moves set
 * the start or end point; GetNameLocationAT names the point and ParserDirectionTask draws the
 * route, both holding the fragment only weakly. onCreateView runs initView, which creates the
 * timeout map and handler that tracked requests rely on.
 */
package vn.galvevik.mailinhgrab;

import android.app.Activity;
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
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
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
import vn.galvevik.common.MyAsyncHttpResponseHandler;
import vn.galvevik.common.SoundEffects;
import vn.galvevik.common.UtilNetwork;
import vn.galvevik.common.json.AddressObj;
import vn.galvevik.common.json.BasePopup;
import vn.galvevik.common.json.LastRouteJson;
import vn.galvevik.common.json.LinkCardJson;
import vn.galvevik.common.json.MyLatlngObj;
import vn.galvevik.common.json.NearCarJson;
import vn.galvevik.common.json.ObjDataSend;
import vn.galvevik.common.json.ObjSeat;
import vn.galvevik.common.json.Popup;
import vn.galvevik.common.json.VehicleJson;
import vn.galvevik.customview.DialogFindLocation;
import vn.galvevik.customview.DialogInfoEstimate;
import vn.galvevik.customview.DialogInputPromotionTip;
import vn.galvevik.customview.MyDialog;
import vn.galvevik.customview.MyDialogInsurance;
import vn.galvevik.customview.MyDialogShow;
import vn.galvevik.customview.MyDialogWeb;
import vn.galvevik.customview.MyProgressDialog;
import vn.galvevik.utils.Config;
import vn.galvevik.utils.Constants;
import vn.galvevik.utils.MapsUtil;
import vn.galvevik.utils.ToastUtil;
import vn.galvevik.utils.Util;
import vn.galvevik.view.adapter.OtherCarAdapter;
import vn.galvevik.view.adapter.SeatsAdapter2;

/**
 * Acts as its own listener for device location fixes, camera moves, marker taps, Places connection
 * failures, and results from the location-search and promotion/tip dialogs, so all of these
 * callbacks share the fields below.
 */
public class MLMapFragment extends BaseFragment implements LocationListener, GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMarkerClickListener, GoogleApiClient.OnConnectionFailedListener,
        DialogFindLocation.FindLocationCallBack, DialogInputPromotionTip.CallbackSuccessInputPromotionTip {

    /**
     * View states kept in currShowView. Search shows nearby cars, call-car edits start and end
     * points, accept shows the driver, and pick-up means the trip is under way.
     */
    public static final int SHOW_SEARCH_CAR = 1;
    public static final int SHOW_CALL_CAR = 2;
    public static final int SHOW_ACCEPT_CAR = 3;
    public static final int SHOW_PICK_UP = 4;

    /**
     * Which point a camera pan edits, kept in currSearchLocation and set by
     * selectFocusFindLocation.
     */
    public static final int SEARCH_START_LOCATION = 1;
    public static final int SEARCH_END_LOCATION = 2;
    String tag = "MLMapFragment";
    public GoogleMap mMap;
    @BindView(R.id.mapView)
    MapView mapView;

    /**
     * Stays 0 until the first showViewByType call; getNearCarByType(String) ignores requests
     * unless this is the search or call-car state.
     */
    int currShowView = 0;
    int currSearchLocation = 0;
    /**
     * Becomes true once a nearby-car request is built, so changeLocation sends its own first "ALL"
     * request only until some request has been made.
     */
    boolean isFirstRunGetNear = false;
    /**
     * Center of nearby-car queries. Every camera move and every location fix that
     * onLocationChanged accepts overwrites it.
     */
    LatLng currLatLng;
    LocationManager locationManager;
    /**
     * Degrees a fix must differ from currLatLng before onLocationChanged recenters the camera. For
     * example, 21.00000 to 21.00004 differs by 0.00004 and is ignored, while 21.00006 moves the
     * camera.
     */
    double numWrong = 0.00005;
    /**
     * Milliseconds the polling thread sleeps between nearby-car checks.
     */
    final int TIME_DELAY_GET_NEAR_CAR = 5000;

    GoogleApiClient mGoogleApiClient;

    ScaleGestureDetector scaleGestureDetector;
    Context context;

    DataStoreApp dataStore;
    JsonParser jsonParser;
    /**
     * The next three maps index the same nearby vehicles by vehicle id and by marker id.
     * addMarkerVehicleToMap and putArrVehicleToMap fill them, and removeAllMarkerVehicle clears
     * them together, so onMarkerClick can turn a tapped marker back into its vehicle.
     */
    Map<String, Marker> mapMarkerByVehicleId;
    HashMap<String, VehicleJson> mapVehicleByVehicleId;
    Map<String, Marker> mapMarkerByVehicleId_OLD_TEMP;
    HashMap<String, VehicleJson> mapVehicleByVehicleId_OLD_TEMP;
    ArrayList<VehicleJson> arrVehicle;
    /**
     * Lookup used by onMarkerClick. Start and end markers are never put here, so tapping them
     * finds no vehicle.
     */
    HashMap<String, VehicleJson> mapVehicleByMarkerId;
    OtherCarAdapter adapter;

    Marker mkStart, mkEnd;
    Marker mkDriverAccept;
    MyLatlngObj bestLatlng;
    LatLng startLocationLatlng;
    LatLng endLocationLatlng;
    String startLocationName = "";
    String endLocationName;
    private String passengerId = "";
    String currTypeGetNearCar = "";
    String currTypeCar;
    /**
     * Camera zoom levels. zoomCam(0) uses 15, and any other argument uses 15 + 2 = 17.
     */
    int ZOOM_IN = 15;
    int ZOOM_INCREASE = 2;
    /**
     * The polling thread sends requests only while this is true; onResume sets it.
     */
    boolean isRunning = false;
    /**
     * Copied from MainActivity in onAttach. In booking mode there is no nearby-car polling and no
     * AMQP subscription, and the main button opens the booking screen instead of sending a
     * request.
     */
    boolean isBooking = false;
    /**
     * Vehicle ids from the last accepted nearby-car reply, each followed by ";" (for example
     * "12;15;"). It is sent with a ride request and with a type-0 cancel, and each nearby-car
     * reply resets it.
     */
    String vehicleList;

    DisplayImageOptions defaultOptions;
    Polyline lineDirection;
    /**
     * promotionCodeShow is the text shown to the passenger, promotionCode is what requestCar
     * sends, and tips is the raw tip amount; resetData clears all three.
     */
    String promotionCodeShow = "";
    String promotionCode = "";
    String tips = "";
    // view
    @BindView(R.id.v_my_location)
    View vMyLocation;
    @BindView(R.id.v_estimate)
    View vEstimate;

    @BindView(R.id.v_promotion)
    View vPromotion;
    @BindView(R.id.v_tips)
    View vTips;
    @BindView(R.id.btn_call_car)
    Button btnCallCar;
    @BindView(R.id.btn_contact)
    Button btnContact;
    @BindView(R.id.imv_plus)
    ImageView imgPlusLocation;
    @BindView(R.id.v_option_more)
    View vOptionMore;

    @BindView(R.id.tv_estimate)
    TextView tvEstimate;
    @BindView(R.id.tv_tips)
    TextView tvTips;
    @BindView(R.id.tv_promotion)
    TextView tvPromotionDes;
    @BindView(R.id.tv_promotion_code)
    TextView tvPromotionCode;
    @BindView(R.id.btn_cancel)
    Button btnCancel;
    @BindView(R.id.tv_info_function)
    TextView tvInfoFunction;
    @BindView(R.id.tv_info_wait)
    TextView tvInfoWait;
    @BindView(R.id.ll_btn_option)
    View vBtnOption;
    @BindView(R.id.rlt_button)
    View vControlButton;
    @BindView(R.id.tv_link_card)
    TextView tvLinkCard;
    @BindView(R.id.tv_action)
    TextView tvActionLinkCard;
    @BindView(R.id.imv_type_pay)
    ImageView imvTypePay;
    @BindView(R.id.ll_info_driver)
    View vDriverInfo;
    @BindView(R.id.ratingBar1)
    RatingBar ratingBar; // bar ca nhan tai xe
    @BindView(R.id.tv_name_driver)
    TextView tvNameDriver;
    @BindView(R.id.tv_name_car)
    TextView tvNameCar;
    @BindView(R.id.tv_biensoxe)
    TextView tvBienSoXe;
    @BindView(R.id.tv_sotai)
    TextView tvSoTai;
    @BindView(R.id.imv_avatar)
    ImageView imvAvatar;
    ToastUtil toastUtil;

    @BindView(R.id.v_find_end_location)
    View vEndLocation;
    @BindView(R.id.v_find_start_location)
    View vStartLocation;
    @BindView(R.id.tv_start_location)
    TextView tvStartLocation;
    @BindView(R.id.tv_end_location)
    TextView tvEndLocation;
    @BindView(R.id.tv_about_time)
    TextView tvAboutTime;
    @BindView(R.id.tv_estimate_time)
    TextView tvEstimateTime;
    @BindView(R.id.v_option_seat)
    public Gallery vOptionSeat;
    @BindView(R.id.v_wait)
    View vWait;
    @BindView(R.id.v_chose_location)
    View vChoseLocation;
    @BindView(R.id.point)
    View vPoint;
    @BindView(R.id.container)
    View viewRoot;
    @BindView(R.id.checkbox_pti)
    CheckBox cbPti;
    @BindView(R.id.v_start)
    View vStart;
    @BindView(R.id.v_end)
    View vEnd;
    @BindView(R.id.tv_type_car)
    public TextView tvTypeCar;
    @BindView(R.id.cover_map)
    View mapCover;

    /**
     * True once showLinkCard has shown a card. requestCar then adds isLinkCard=1. Passing null to
     * showLinkCard does not clear it, so its callers reset it themselves.
     */
    boolean haveLinkCard = false;

    ParserDirectionTask parserTask;
    LastRouteController routeControler;
    Address addressCam;
    String jvUdid = "udid";
    String jvRqCarKey = "requestKey";
    BaseAmqp baseAmqp;
    /**
     * Overwritten from every incoming message's requestKey field and echoed back in
     * cancelRequestCar, so a cancel carries the key from the latest message received.
     */
    String requestKey = "";
    /**
     * Milliseconds to wait for a reply before HandlerTimeOut resends a tracked request.
     */
    int timeRetry = 10000;
    /**
     * Milliseconds to wait for a driver to accept once the server confirms a ride request.
     * onCreate keeps it at 30000 or more.
     */
    int timeOutWaiting;
    /**
     * A tracked request is resent only while its numRetry is below this value; after that
     * HandlerTimeOut drops it and shows an error.
     */
    int maxRetry = 5;
    MyProgressDialog progressDialog;
    MainActivity mainAct;
    MyApplication myApplication;
    ViewToolBar viewToolBar;

    public MLMapFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        mainAct = (MainActivity) activity;
        isBooking = mainAct.isBooking;
        viewToolBar = mainAct.vToolBar;
        mainAct.isGoogleMapShow = true;
        baseAmqp = BaseAmqp.getInstance(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApplication = (MyApplication) getActivity().getApplication();
        isFirstRunGetNear = false;
        if (viewToolBar != null) {
            viewToolBar.setFullTransParent(false);
        }

        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            public boolean onScale(ScaleGestureDetector detector) {
                return true;
            }
        });

        progressDialog = new MyProgressDialog(context);
        toastUtil = new ToastUtil(context);
        dataStore = new DataStoreApp(context);
        // A logged-in passenger has no pending guest action, so the label recorded for the login
        // prompt is cleared.
        if (!dataStore.isGuestLogin()) {
            Config.GUEST_USE_FUNTION = "";
        }
        jsonParser = new JsonParser();
        mapMarkerByVehicleId = new HashMap<>();
        mapVehicleByVehicleId = new HashMap<>();
        mapVehicleByMarkerId = new HashMap<>();
        mapVehicleByVehicleId_OLD_TEMP = new HashMap<>();
        mapMarkerByVehicleId_OLD_TEMP = new HashMap<>();
        passengerId = dataStore.getPassengerId();
        // Clamps the stored wait to at least 30000 ms. A stored 20000 becomes 30000, while 45000
        // is kept.
        if (dataStore.getTimeOutWaiting() < 30000) {
            timeOutWaiting = 30000;
        } else {
            timeOutWaiting = dataStore.getTimeOutWaiting();
        }
        // The dashboard popup request goes out at creation, before the view or map exists; its
        // callback needs only context and dataStore.
        getPopUpInfo();
    }

    /**
     * Handles live position updates for the vehicle. When a driver has accepted, updates for any
     * other vehicleId are dropped. If there is no driver marker yet, one is created from the
     * update's position and type; otherwise the existing marker slides to the new point.
     */
    private void updateLocationVehicle(String msg) {
        try {
            JSONObject jRoot = new JSONObject(msg);
            String tempLat = JsonParser.getDataJson(jRoot, "latitude");
            String tempLng = JsonParser.getDataJson(jRoot, "longitude");
            String vehicleIdUpdate = JsonParser.getDataJson(jRoot, "vehicleId");
            Util.LOGD(tag, "currDriverAccept.vehicleId:" + (currDriverAccept != null ? currDriverAccept.vehicleId : "null") + " vehicleIdUpdate:" + vehicleIdUpdate);
            // When currDriverAccept is null, no filter applies, so any vehicle's update passes.
            if (currDriverAccept != null && !currDriverAccept.vehicleId.equals(vehicleIdUpdate)) {
                return;
            }
            // A missing or non-numeric coordinate throws here; the catch below prints it and
            // nothing moves.
            LatLng target = new LatLng(Double.parseDouble(tempLat), Double.parseDouble(tempLng));

            if (mkDriverAccept != null) {
                moveMarkerToLatlng(target, mkDriverAccept);
                Util.LOGD("aotuong", "moveMarkerToLatlng(target, mkDriverAccept);");

            } else {
                VehicleJson vehicleJson = new VehicleJson();
                vehicleJson.latitude = tempLat;
                vehicleJson.lngitude = tempLng;
                vehicleJson.vehicleType = JsonParser.getDataJson(jRoot, "type");
                addMarkerVehicleAccept(vehicleJson);
            }

        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    ArrayList<ObjSeat> arrSeat = new ArrayList<>();

    BitmapDescriptor icSeats4;
    BitmapDescriptor icSeats7;
    BitmapDescriptor icMarkerStart;
    BitmapDescriptor icMarkerEnd;
    VehicleJson currDriverAccept;
    HashMap<String, ObjDataSend> hmWaitingTimeOut;
    HandlerTimeOut handlerTimeOut;
    GetNameLocationAT getNameLocationAT;

    /**
     * Picks the map icon. Only the two seven-seat types get the seven-seat icon; every other type,
     * including null, gets the four-seat icon. Both icons stay null until initImageMarker has run.
     */
    private BitmapDescriptor getImageMarkerByVehicleType(String type) {
        BitmapDescriptor bd = null;
        if ("SEATS7".equals(type) || "AIRPORT7SEATS".equals(type)) {
            bd = icSeats7;
        } else {
            bd = icSeats4;
        }
        return bd;
    }

    /**
     * Dispatches every bound tap. In the call-car case, the button's label decides the action: the
     * call label starts a request, and any other label, set by continueCallCar once a request is
     * sent, means cancel with type 0 and no reason box.
     */
    @OnClick({R.id.checkbox_pti, R.id.v_chose_location, R.id.v_link_card, R.id.tv_action, R.id.v_end,
            R.id.v_start, R.id.v_estimate, R.id.imv_plus, R.id.imv_sub, R.id.btn_contact,
            R.id.btn_call_car, R.id.btn_cancel, R.id.v_tips, R.id.v_promotion, R.id.v_my_location})
    protected void onClick(View v) {
        Util.LOGD(tag, "--onclick------");
        switch (v.getId()) {
            case R.id.btn_call_car:
                // kiem tra khach chua dang nhap
                if (dataStore.isGuestLogin()) {
                    if (isBooking) {
                        Config.GUEST_USE_FUNTION = getString(R.string.txt_menu_booking);
                    } else {
                        Config.GUEST_USE_FUNTION = getString(R.string.txt_menu_call_car);
                    }

                    mainAct.guestLoging();
                } else {
                    if (isBooking) {
                        showDialogBooking();
                    } else {
                        // Comparing against the call label works because continueCallCar swaps the
                        // text only after putMessage reports the request was published.
                        if (btnCallCar.getText().toString().equals(mainAct.getResources().getString(R.string.btn_call_car))) {
                            // neu chon bao hiem pti
                            if (cbPti.isChecked()) {
                                showDialogConfirmInsurance();
                            } else { //neu ko co bao hiem
                                continueCallCar();
                            }
                        } else { // huy chuyen
                            showDialogConfirmCancel(mainAct.getResources().getString(R.string.txt_notice), mainAct.getResources().getString(R.string.alert_cancel_request_car), 0);

                        }
                    }
                }
                break;
            // After a nearby-car marker tap, isViewMarker is true and this button just returns to
            // searching. Otherwise it cancels the accepted ride through the type-1 dialog, which
            // asks for a reason.
            case R.id.btn_cancel:
                if (isViewMarker) {
                    zoomCam(0);
                    showSearchCarAndGetNearCar();
                } else {
                    showDialogConfirmCancel(mainAct.getResources().getString(R.string.txt_notice), mainAct.getResources().getString(R.string.alert_cancel_request_car), 1);
                }

                break;
            case R.id.btn_contact:
                if (currDriverAccept == null || TextUtils.isEmpty(currDriverAccept.mobile)) {
                    toastUtil.showToast(mainAct.getResources().getString(R.string.txt_no_info_driver));
                } else {
                    showDialogInfoCall(mainAct.getResources().getString(R.string.title_info_driver), currDriverAccept.mobile);
                }
                break;
            case R.id.imv_plus:
                selectFocusFindLocation(SEARCH_START_LOCATION);
                break;
            // GetNameLocationAT hides imgPlusLocation once the start point has a name, so an
            // invisible plus means a start exists and the minus button acts like the toolbar's
            // cancel.
            case R.id.imv_sub:
                if (imgPlusLocation.getVisibility() == View.INVISIBLE) {
                    handleOnclickBarCancel();
                } else {
                    selectFocusFindLocation(SEARCH_START_LOCATION);
                }

                break;
            // The action label tells select from unlink. Unlinking wipes the stored card number
            // and issuer so checkCardExist finds nothing next time.
            case R.id.tv_action:
                if (tvActionLinkCard.getText().equals(mainAct.getResources().getString(R.string.btn_select_linkcard))) {
                    startSelectLinkCard();
                } else {
                    haveLinkCard = false;
                    dataStore.createPan("");
                    dataStore.createIssuserCode("");
                    showLinkCard(null);
                }

                break;
            case R.id.v_link_card:
                startSelectLinkCard();
                break;
            case R.id.v_chose_location:
                choseLocation();
                break;
            case R.id.v_estimate:
                showViewEstimate();
                break;
            // An end point needs a named start point. The end is reset before the search dialog
            // opens, and both markers are redrawn at the start point until an end is chosen.
            case R.id.v_end:

                if (startLocationName.equalsIgnoreCase("") || startLocationLatlng == null) {
                    toastUtil.showToast(getString(R.string.error_no_start_location));
                } else {
                    // The dialog opens only in the call-car state, so this only focuses the end
                    // field when the screen is in another state.
                    showDialogFindLocation(SEARCH_END_LOCATION, null);
                    tvEndLocation.setText(getString(R.string.txt_loading_location));
                    endLocationName = "";
                    endLocationLatlng = null;

                    // add marker
                    removeMarkerStartEndLocation();
                    addMarkerStartEndLocation();
                }

                break;
            // The current start, name and extra note are passed to prefill the dialog.
            case R.id.v_start:
                AddressObj obj = new AddressObj();
                obj.setAddress(startLocationName);
                obj.setLatLng(startLocationLatlng);
                obj.setMoreInfo(moreInfoRequestCar);
                showDialogFindLocation(SEARCH_START_LOCATION, obj);
                // If the end field still shows the loading placeholder from an earlier end search,
                // it is blanked so the placeholder does not get sent as a name.
                if (tvEndLocation.getText().toString().equalsIgnoreCase(getString(R.string.txt_loading_location))) {
                    tvEndLocation.setText("");
                }
                break;
            // Jumps to the map's own my-location fix. The location layer is turned on in loadMap;
            // until it has a fix, only a toast is shown.
            case R.id.v_my_location:
                if (mMap == null || mMap.getMyLocation() == null) {
                    toastUtil.showToast(mainAct.getResources().getString(R.string.txt_loading_location));
                } else {
                    LatLng latLng = new LatLng(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude());
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM_IN));
                }

                break;
            // Both dialogs report through onSuccessInputPromotionTip, which routes on the dialog
            // type passed here.
            case R.id.v_tips:
                DialogInputPromotionTip dialogInputTip = DialogInputPromotionTip
                        .newInstanceDialogInputPromotionTip(DialogInputPromotionTip.DIALOG_TIPS, passengerId);
                dialogInputTip.setObjectCallBack(this);
                dialogInputTip.show(getFragmentManager(), DialogInputPromotionTip.class.getName());

                break;
            case R.id.v_promotion:
                DialogInputPromotionTip dialogInputPromotion = DialogInputPromotionTip
                        .newInstanceDialogInputPromotionTip(DialogInputPromotionTip.DIALOG_PROMOTION, passengerId);
                dialogInputPromotion.setObjectCallBack(this);
                dialogInputPromotion.show(getFragmentManager(), DialogInputPromotionTip.class.getName());

                break;

        }

    }


    /**
     * The label changes only when requestCar published the message. The changed label is what
     * later taps read as "cancel".
     */
    private void continueCallCar() {
        if (requestCar(startLocationName, currTypeCar)) {
            showWaitConfirmRequestCar(true);
            btnCallCar.setText(mainAct.getResources().getString(R.string.btn_cancel_call_car));
        }
    }


    /**
     * Search dialogs open only in the call-car state. The field is focused first so that camera
     * moves from the chosen result update the matching point.
     */
    private void showDialogFindLocation(int type, AddressObj addressObj) {
        Util.LOGD(tag, "showDialogFindLocation: currShowView=" + currShowView);
        if (currShowView == SHOW_CALL_CAR) {
            selectFocusFindLocation(type);
            DialogFindLocation dialogFindLocation = DialogFindLocation.newInstanceDialogFindLocation(type, addressObj);
            dialogFindLocation.setObjectCallBack(this);
            dialogFindLocation.setGoogleApiClient(mGoogleApiClient);
            dialogFindLocation.show(getFragmentManager(), DialogFindLocation.class.getName());
        }

    }

    /**
     * The OK button uses ACTION_DIAL, which opens the dialer with the number filled in rather than
     * placing the call.
     */
    private void showDialogInfoCall(String title, final String mobile) {

        final MyDialog mdialog = new MyDialog(context, R.style.DialogRadius);
        mdialog.setCancelable(false);
        mdialog.setTitle(title);
        mdialog.setBodyText(mobile);
        mdialog.getBodyTextView().setTypeface(null, Typeface.BOLD);
        mdialog.setTextOk(mainAct.getResources().getString(R.string.btn_call));
        mdialog.setOnClickListenerOk(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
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

    public String moreInfoRequestCar = "";

    /**
     * Returns false when there is no start point or name, or no internet to send it. Optional
     * fields (end point, promotion, tip, card, insurance) are sent only when they are set.
     */
    private boolean requestCar(String location, String typeCar) {
        // Requires a start point and a name. Without them it shows a toast and returns false
        // before anything is sent.
        Util.LOGD(tag, "startLocationLatlng: latlng="
                + (startLocationLatlng == null ? "null" : startLocationLatlng.latitude) + " lng="
                + (startLocationLatlng == null ? "null" : startLocationLatlng.longitude));
        if (startLocationLatlng == null || TextUtils.isEmpty(location)) {
            toastUtil.showToast(mainAct.getResources().getString(R.string.txt_loading_location));
            return false;
        }

        // The end label wins over the stored endLocationName unless it is empty or still shows the
        // loading placeholder.
        String tempEndLocationName = tvEndLocation.getText().toString();
        if (!TextUtils.isEmpty(tempEndLocationName)
                && !tempEndLocationName.equals(getString(R.string.txt_loading_location))) {
            endLocationName = tempEndLocationName;
        }
        // The start is saved so sendNotifyEstimateTimeDistance can still measure distance after
        // the in-memory start is cleared.
        dataStore.setStartLatLngRequest(String.valueOf(startLocationLatlng.latitude),
                String.valueOf(startLocationLatlng.longitude));
        Map<String, String> maps = new HashMap<>();
        maps.put("serviceName", "PASSENGER_REQUEST_CAR");
        maps.put("passengerId", passengerId);
        maps.put("latitude", String.valueOf(startLocationLatlng.latitude));
        maps.put("longitude", String.valueOf(startLocationLatlng.longitude));
        maps.put("passengerLocation", location);
        maps.put("description", moreInfoRequestCar);
        maps.put("vehicleList", vehicleList);
        maps.put("type", typeCar);
        maps.put("avatarUrl", dataStore.getAvatarUrlFull());
        maps.put("mobile", dataStore.getMobile());
        maps.put("name", dataStore.getName());
        // getUdid returns a new random UUID on every call, so each message carries its own id.
        maps.put(jvUdid, getUdid());
        if (endLocationLatlng != null) {
            maps.put("endLatitude", endLocationLatlng.latitude + "");
            maps.put("endLongitude", endLocationLatlng.longitude + "");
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

        if (haveLinkCard) {
            maps.put("isLinkCard", "1");
        }
        if (cbPti.isChecked()) {
            maps.put("isPtiInsurance", "1");

        }

        // If building the JSON throws, data stays empty and that empty payload is still published.
        String data = "";
        try {
            data = JsonCommon.createJsonSend(maps);
        } catch (Exception e1) {

            e1.printStackTrace();
        }

        // The service name becomes the key under which putMessage tracks this request for retries.
        return putMessage("PASSENGER_REQUEST_CAR.city:HANOI", data, "PASSENGER_REQUEST_CAR");

    }

    /**
     * Guests get a toast instead. The result comes back through MainActivity with RQ_CODE_LINKCARD
     * and reaches showLinkCardSelected.
     */
    private void startSelectLinkCard() {
        if (dataStore.isGuestLogin()) {
            toastUtil.showToast(getString(R.string.txt_guest_require));
        } else {
            Intent intent = new Intent(context, LinkCardActivity.class);
            mainAct.startActivityForResult(intent, MainActivity.RQ_CODE_LINKCARD);
        }
    }

    /**
     * Without a full end point, the estimate button starts end selection. Once the end has a
     * position and a name, it opens the estimate dialog with bestLatlng, the nearest vehicle from
     * the last calculatorTime run (null if none was found).
     */
    private void showViewEstimate() {
        if (!vEndLocation.isShown()) {
            vEndLocation.setVisibility(View.VISIBLE);
        }
        if (endLocationLatlng == null || TextUtils.isEmpty(endLocationName)) {
            // add marker
            removeMarkerStartEndLocation();
            addMarkerStartEndLocation();
            showDialogFindLocation(SEARCH_END_LOCATION, null);
        } else {
            DialogInfoEstimate dialogInfoEstimate = DialogInfoEstimate.newInstanceDialogInfoEstimate(bestLatlng,
                    startLocationName, endLocationName, startLocationLatlng, endLocationLatlng);
            dialogInfoEstimate.show(getFragmentManager(), DialogInfoEstimate.class.getName());

        }

    }

    /**
     * Vehicle markers are cleared first. Both markers start at the start point; the end marker is
     * moved later by moveMarkerToLatlng, once the end point is picked by camera pan or by search.
     */
    private void addMarkerStartEndLocation() {
        removeAllMarkerVehicle();
        addMarkerByType(SEARCH_START_LOCATION, startLocationLatlng);
        addMarkerByType(SEARCH_END_LOCATION, startLocationLatlng);
    }

    /**
     * Stores each marker's handle so removeMarkerByType and moveMarkerToLatlng can reach it later;
     * any other type adds nothing.
     */
    private void addMarkerByType(int type, final LatLng latLng) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.draggable(false);
        if (type == SEARCH_START_LOCATION) {
            markerOptions.icon(icMarkerStart);
            mkStart = mMap.addMarker(markerOptions);
        } else if (type == SEARCH_END_LOCATION) {
            markerOptions.icon(icMarkerEnd);
            mkEnd = mMap.addMarker(markerOptions);
        }
    }

    /**
     * Booking needs a named start point. LatLng is Parcelable, so it travels in a Bundle, and the
     * result comes back through MainActivity with RQ_CODE_BOOKING.
     */
    private void showDialogBooking() {
        if (TextUtils.isEmpty(startLocationName) || startLocationLatlng == null) {
            toastUtil.showToast(mainAct.getResources().getString(R.string.error_no_start_location));
        } else {
            Intent i = new Intent(context, BookingScheduleActivity.class);
            i.putExtra("startName", startLocationName);
            i.putExtra("endName", endLocationName);
            i.putExtra("vehicleType", currTypeGetNearCar);
            Bundle args = new Bundle();
            args.putParcelable("latlng", startLocationLatlng);
            i.putExtra("bundle", args);
            mainAct.startActivityForResult(i, MainActivity.RQ_CODE_BOOKING);
        }
    }

    /**
     * Enters point picking only in booking mode or when at least one nearby vehicle is known.
     * isGetLocationName makes camera moves write the focused point. If no start exists yet, it
     * defaults to the camera center.
     */
    private void choseLocation() {
        Util.LOGD(tag, "choseLocation:sizeVihicle="
                + (mapVehicleByVehicleId == null ? "null" : mapVehicleByVehicleId.size()));
        if (isBooking || (mapVehicleByVehicleId != null && mapVehicleByVehicleId.size() > 0)) {
            isGetLocationName = true;
            showViewByType(SHOW_CALL_CAR);
            zoomCam(1);
            vPoint.setVisibility(View.VISIBLE);
            tvEstimateTime.setVisibility(View.VISIBLE);
            if (isBooking) {
                // -2 matches neither the positive nor the -1 branch of showAboutTime, so the time
                // labels are blanked.
                showAboutTime(-2);
            }
            if (startLocationLatlng == null) {
                startLocationLatlng = mMap.getCameraPosition().target;
            }

        }
    }

    /**
     * Replaces any previous accepted-vehicle marker. Coordinates are parsed before the old marker
     * is removed, so bad coordinates leave the old marker in place.
     */
    private void addMarkerVehicleAccept(VehicleJson vehicleJson) {
        try {
            MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(Double.parseDouble(vehicleJson.latitude), Double
                    .parseDouble(vehicleJson.lngitude)));
            Util.LOGD(tag, "11 addMarkerVehicleAccept vehicleJson.vehicleType:" + vehicleJson.vehicleType);
            options.icon(getImageMarkerByVehicleType(vehicleJson.vehicleType));
            options.draggable(false);
            removeMarkerDriverAccept();
            mkDriverAccept = mMap.addMarker(options);
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    private void removeMarkerDriverAccept() {
        if (mkDriverAccept != null) {
            mkDriverAccept.remove();
            mkDriverAccept = null;
        }
    }

    /**
     * Slides a marker to the target over 500 ms in frames every 100 ms. Each frame blends the two
     * points linearly; at 250 ms, t = 0.5, so the marker sits halfway, and the last frame (t = 1)
     * lands on the target. Null target or marker does nothing.
     */
    private void moveMarkerToLatlng(final LatLng target, final Marker marker) {
        if (target == null || marker == null) {
            Util.LOGD(tag, "moveMarkerToLatlng: target:" + (target == null ? "null" : "ok") + " marker:"
                    + (marker == null ? "null" : "ok"));
            return;
        }

        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        // The start is taken through the map's screen projection, so it needs the map to be laid
        // out.
        final Projection proj = mMap.getProjection();
        final Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 500;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Util.LOGD(tag, "target.latitude:" + target.latitude + " target.longitude:" + target.longitude);
                    Util.LOGD(tag, "startLatLng.latitude:" + startLatLng.latitude + " startLatLng.longitude:"
                            + startLatLng.longitude);
                    long elapsed = SystemClock.uptimeMillis() - start;
                    // Elapsed time is capped at the duration, so a late frame still ends exactly
                    // at t = 1, and no further frame is posted.
                    float t = interpolator.getInterpolation(Math.min(1f, (float) elapsed / duration));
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
    }

    /**
     * A driver dropping the ride sends the screen back to searching before the dialog appears. A
     * non-empty "reason" from the message is appended in quotes; if the JSON is invalid, the
     * generic text is shown alone.
     */
    private void showDialogAlertDriverQuit(String content) {
        removeMarkerDriverAccept();
        showSearchCarAndGetNearCar();
        String title = mainAct.getResources().getString(R.string.txt_notice);
        String desc = mainAct.getResources().getString(R.string.alert_vehicle_cancel_request);
        try {
            JSONObject jroot = new JSONObject(content);
            String reason = JsonParser.getDataJson(jroot, "reason");
            if (!TextUtils.isEmpty(reason)) {
                desc = desc + "\n\"" + reason + "\"";
            }
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }

        MyDialogShow.showDialogError(title, desc, context);

    }

    /**
     * Acts only when the reply has an "error" object, and branches on its code. A reply without
     * one changes nothing, although removeItemMapWaiting has already stopped the cancel retries.
     */
    private void handlePassengerCancelRequest(String content) {
        try {
            JSONObject jroot = new JSONObject(content);
            if (jroot.has("error")) {
                JSONObject jerror = jroot.getJSONObject("error");
                String code = JsonParser.getDataJson(jerror, "code");
                // Code "1000" counts as a successful cancel: the driver marker goes and searching
                // resumes.
                if ("1000".equals(code)) {
                    toastUtil.showToast(mainAct.getResources().getString(R.string.alert_cancel_request_success));
                    removeMarkerDriverAccept();
                    showSearchCarAndGetNearCar();
                } else if ("1037".equals(code)) { // xe da chon khach
                    toastUtil.showToast(mainAct.getResources().getString(R.string.error_cancel_routed_picked));
                    handlePickPassenger();
                } else {
                    // Any other code shows the server's own message text.
                    String msgError = JsonParser.getDataJson(jerror, "message");
                    toastUtil.showToast(msgError);
                }
            }
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    /**
     * Returns to the search state and fetches cars for the last chosen type. A type that is empty
     * or shorter than three characters falls back to "ALL", so "VIP" is kept but "" becomes "ALL".
     */
    private void showSearchCarAndGetNearCar() {
        Util.LOGD("Hao DV","showSearchCarAndGetNearCar");
        showViewByType(SHOW_SEARCH_CAR);
        // The length check also covers types shorter than three characters.
        if (currTypeGetNearCar.equalsIgnoreCase("") || currTypeGetNearCar.length() < 3) {
            showSeatCarByType("ALL");
        } else {
            showSeatCarByType(currTypeGetNearCar);
        }
    }

    private void showSeatCarByType(String type) {
        Util.LOGD(tag, "--showSeatCarByType:" + type);
        if (isBooking) {
            showTextChoseLocation(mainAct.getResources().getString(R.string.txt_pick),
                    mainAct.getResources().getString(R.string.txt_location));
        } else {
            showAboutTime(-1);
            showTextChoseLocation(mainAct.getResources().getString(R.string.txt_wait_get_near_car), "");
        }
        getNearCarByType(type);
    }

    /**
     * Fetches only in the search or call-car state. It records the type first, so the polling
     * thread and putArrVehicleToMap compare replies against it.
     */
    private void getNearCarByType(String typecar) {
        Util.LOGD(tag, "getNearCarByType: typecar:" + typecar + " currShowView:" + currShowView);
        if (currShowView == SHOW_SEARCH_CAR || currShowView == SHOW_CALL_CAR) {
            currTypeGetNearCar = typecar;
            getNearCarByType(typecar, true);
        }
    }

    /**
     * Sends a nearby-car query centered on currLatLng. Booking mode, a missing or (0, 0) position,
     * or an empty type sends nothing. Polls pass false, so existing markers stay until the reply
     * replaces them.
     */
    private void getNearCarByType(String type, boolean isRemoveMarker) {

        // (0, 0) is treated as no position yet; only one coordinate needs to be nonzero.
        if (!isBooking && currLatLng != null && !TextUtils.isEmpty(type)
                && (currLatLng.latitude != 0 || currLatLng.longitude != 0)) {
            isFirstRunGetNear = true;
            // isFirstRunGetNear is set before this check, so even a send blocked by lack of
            // internet counts as the first run.
            if (isRemoveMarker && mapMarkerByVehicleId != null && mapMarkerByVehicleId.size() > 0) {
                removeAllMarkerVehicle();
            }
            currTypeCar = type;
            Util.LOGD(tag,
                    "getNearCar: arrMarker.size=" + (mapMarkerByVehicleId == null ? "null" : mapMarkerByVehicleId.size())
                            + " arrVehicle.size=" + mapVehicleByVehicleId.size());
            Map<String, String> maps = new HashMap<>();
            maps.put("serviceName", "PASSENGER_GET_NEARBY_CARS");
            maps.put("passengerId", passengerId);
            maps.put("latitude", String.valueOf(currLatLng.latitude));
            maps.put("longitude", String.valueOf(currLatLng.longitude));
            maps.put("type", type);
            try {
                String data = JsonCommon.createJsonSend(maps);
                Util.LOGD(tag, "get near car data: " + data);
                putMessage("PASSENGER_GET_NEARBY_CARS.city:HANOI", data, "PASSENGER_GET_NEARBY_CARS");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {
            Util.LOGD(tag, "getNearCarByType: lat lng = 0; isBooking" + isBooking);
        }
    }

    /**
     * New requests go through here, so every tracked send clears older pending requests and starts
     * a fresh retry timer.
     */
    private boolean putMessage(String routingKey, String data, String serviceName) {
        return putMessage(routingKey, data, serviceName, true);
    }

    /**
     * Publishes on the AMQP channel after an internet check, which returns false and sends nothing
     * when offline. Nearby-car polls are fire-and-forget; every other service is tracked in
     * hmWaitingTimeOut with a timer.
     */
    private boolean putMessage(String routingKey, String data, String serviceName, boolean isNew) {
        if (!UtilNetwork.checkInternet(context, mainAct.getResources().getString(R.string.check_internet))) {
            return false;
        }
        baseAmqp.publishMessage(routingKey, data);
        // Only the poll service name is untracked; its replies are not expected to reset anything.
        if (!serviceName.equals("PASSENGER_GET_NEARBY_CARS")) {
            if (isNew) {
                // Only one request is tracked at a time: a new request drops any pending one,
                // including a pending acceptance wait.
                hmWaitingTimeOut.clear();
                // create data send
                ObjDataSend dataSend = new ObjDataSend(routingKey, data, serviceName, true);
                hmWaitingTimeOut.put(serviceName, dataSend);
                Util.LOGD(tag, "put waiting timeout:" + serviceName + " hmWaitingTimeOut.size:" + hmWaitingTimeOut.size());
                handlerTimeOut.removeCallbacksAndMessages(null);
                Message msg = handlerTimeOut.obtainMessage(1, serviceName);
                // The timer message carries the service name, so HandlerTimeOut can find the
                // pending entry when it fires.
                handlerTimeOut.sendMessageDelayed(msg, timeRetry);
            } else if (hmWaitingTimeOut != null && hmWaitingTimeOut.size() > 0
                    && hmWaitingTimeOut.containsKey(serviceName)) {
                Util.LOGD(tag, "11--hmWaitingTimeOut.get(serviceName).numRetry:"
                        + hmWaitingTimeOut.get(serviceName).numRetry);
                // A resend from HandlerTimeOut increments the entry's count, and the timer is
                // re-armed for another timeRetry interval.
                hmWaitingTimeOut.get(serviceName).numRetry++;
                Util.LOGD(tag, "22--hmWaitingTimeOut.get(serviceName).numRetry:"
                        + hmWaitingTimeOut.get(serviceName).numRetry);
                // Removing every callback also drops any other timer queued on this handler, such
                // as the acceptance wait.
                handlerTimeOut.removeCallbacksAndMessages(null);
                Message msg = handlerTimeOut.obtainMessage(1, serviceName);
                handlerTimeOut.sendMessageDelayed(msg, timeRetry);
            }
        }
        return true;
    }

    /**
     * Runs when the acceptance wait expires with no reply. If the last-route check reports
     * "WAITING" (in any case), the accepted-driver screen is rebuilt from that record; any other
     * status or a failed check shows the timeout error.
     */
    private void checkCurrStatus() {
        toastUtil.showToast("CheckCurrStatus");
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
                    // Any status except "WAITING" is treated as "no driver accepted".
                    showErrorTimeOutRequestCar();
                }
            }

            @Override
            public void onFail() {
                showErrorTimeOutRequestCar();
            }
        }, false);
    }

    /**
     * The label goes back to the call text so the next tap sends a new request instead of a
     * cancel.
     */
    private void showErrorTimeOutRequestCar() {
        MyDialogShow.showDialogError(mainAct.getResources().getString(R.string.error_timeout_no_accept_request),
                context);
        showWaitConfirmRequestCar(false);
        btnCallCar.setText(mainAct.getResources().getString(R.string.btn_call_car));
    }

    private void showWaitConfirmRequestCar(boolean show) {
        if (show) {
            vWait.setVisibility(View.VISIBLE);
            tvInfoWait.setText(mainAct.getResources().getString(R.string.txt_wait_request_car));
        } else {
            vWait.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the driver card and makes this vehicle currDriverAccept, which the contact button,
     * cancel and updateLocationVehicle all read. onMarkerClick also comes here, so a tapped nearby
     * car becomes currDriverAccept too.
     */
    private void showDriverInfo(VehicleJson vehicleJson) {
        Util.LOGD("DRIVER", vehicleJson.toString());
        // Set before the views are filled, so later handlers see this vehicle even if a view
        // update throws.
        currDriverAccept = vehicleJson; // current
        if (!TextUtils.isEmpty(vehicleJson.driverName)) {
            tvNameDriver.setText(vehicleJson.driverName);
        } else {
            tvNameDriver.setText("");
        }
        if (!TextUtils.isEmpty(vehicleJson.brand)) {
            tvNameCar.setVisibility(View.VISIBLE);
            tvNameCar.setText(vehicleJson.brand);
        } else {
            tvNameCar.setText("");
            tvNameCar.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(vehicleJson.carNo)) {
            tvBienSoXe.setVisibility(View.VISIBLE);
            tvBienSoXe.setText(vehicleJson.carNo);
        } else {
            tvBienSoXe.setText("");
            tvBienSoXe.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(vehicleJson.vehicleNumber)) {
            tvSoTai.setVisibility(View.VISIBLE);
            tvSoTai.setText(vehicleJson.vehicleNumber);
        } else {
            tvSoTai.setText("");
            tvSoTai.setVisibility(View.GONE);
        }
        // An empty rating resets the stars but leaves the bar's visibility as it was.
        if (!TextUtils.isEmpty(vehicleJson.rating)) {
            try {
                Float numStar = Float.parseFloat(vehicleJson.rating);
                ratingBar.setRating(numStar);
                ratingBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                // A rating that is not a number hides the bar instead of showing zero stars.
                ratingBar.setVisibility(View.GONE);
            }
        } else {
            // An empty rating shows zero stars.
            ratingBar.setRating(0);
        }

        if (!TextUtils.isEmpty(vehicleJson.avatar)) {
            if (defaultOptions == null) {
                defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(false)
                        .showStubImage(R.drawable.ic_avatar_default).showImageForEmptyUri(R.drawable.ic_avatar_default)
                        .showImageOnFail(R.drawable.ic_avatar_default).build();
            }
            // A relative avatar path gets the base URL prepended and is written back into the
            // object, so a second call finds "http" and leaves it as is.
            if (!vehicleJson.avatar.startsWith("http")) {
                vehicleJson.avatar = Config.BASE_URL_ML + vehicleJson.avatar;
            }
            ImageLoader.getInstance().displayImage(vehicleJson.avatar, imvAvatar, defaultOptions);
        } else {
            ImageLoader.getInstance().displayImage("", imvAvatar, defaultOptions);
        }
        // The distance notice appears only when the toolbar shows the wait-pick title, which
        // showViewByType(SHOW_ACCEPT_CAR) sets just before this call. Taps on nearby cars
        // therefore do not trigger it.
        if (viewToolBar != null && viewToolBar.getTextTitle().equals(getString(R.string.txt_title_wait_pick))) {
            sendNotifyEstimateTimeDistance(vehicleJson);
        }

    }

    /**
     * Builds the "driver on the way" notice from a format string with four %s slots: car label,
     * driver name, distance and time. Distance and time are measured from the start point to the
     * vehicle; if either cannot be worked out, the fixed values "1" and "5" are used.
     */
    public void sendNotifyEstimateTimeDistance(VehicleJson vehicleJson) {
        String msg = getString(R.string.txt_notice_estimate_distance);
        float tempTime;
        float[] tempDistance = new float[1];
        String bienSoXe = vehicleJson.carNo;
        if (!TextUtils.isEmpty(bienSoXe)) {
            bienSoXe = " (" + bienSoXe + ") ";
        } else {
            bienSoXe = " ";
        }
        String carLabel = "";
        if (TextUtils.isEmpty(vehicleJson.vehicleNumber)) {
            carLabel = "" + bienSoXe + vehicleJson.brand + ": ";
        } else {
            carLabel = "Mã tài: " + vehicleJson.vehicleNumber + bienSoXe + vehicleJson.brand + ": ";
        }
        // Prefers the in-memory start point, then the start saved by requestCar. An unparseable
        // saved value jumps straight to the fallback notice.
        LatLng startLatLng = null;
        if (startLocationLatlng != null) {
            startLatLng = startLocationLatlng;
        } else {
            try {
                // Double.parseDouble throws on a null or unparseable saved value, which the catch
                // turns into the fallback notice.
                double startLatRequestCar = Double.parseDouble(dataStore.getStartLatRequest());
                double startLngRequestCar = Double.parseDouble(dataStore.getStartLngRequest());
                startLatLng = new LatLng(startLatRequestCar, startLngRequestCar);
            } catch (Exception e) {
                // Fallback notice: the fixed values fill the distance and time slots.
                showNotifyDialog(String.format(msg, carLabel, vehicleJson.driverName, "1", "5"));
                return;
            }
        }
        String distance = "";
        float timeEstimate = 0;
        try {
            LatLng endLatLng = new LatLng(Double.parseDouble(vehicleJson.latitude),
                    Double.parseDouble(vehicleJson.lngitude));
            MapsUtil.calculatorDistance(startLatLng, endLatLng, 0, tempDistance);
            // Rounds to one decimal: 2.46 × 10 = 24.6, which rounds to 25, and 25 / 10 = 2.5.
            double tempDouble = Math.round(tempDistance[0] * 10.0) / 10.0;
            distance = tempDouble + "";
            // Time runs from the vehicle to the start point, the reverse of the distance call's
            // argument order.
            tempTime = (float) MapsUtil.calculatorAboutTime(endLatLng, startLatLng);
        } catch (Exception e) {
            showNotifyDialog(String.format(msg, carLabel, vehicleJson.driverName, "1", "5"));
            return;
        }
        timeEstimate = tempTime;
        showNotifyDialog(String.format(msg, carLabel, vehicleJson.driverName, "" + distance, "" + timeEstimate));

    }

    /**
     * A dialog with only an OK button; passing null removes any cancel action.
     */
    public void showNotifyDialog(String s) {
        final MyDialog mdialog = new MyDialog(context, R.style.DialogRadius);
        mdialog.setCancelable(false);
        mdialog.setTitle("Thông báo");
        mdialog.setBodyText(s);
        mdialog.setTextOk(getString(R.string.btn_ok));
        mdialog.setOnClickListenerOk(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mdialog.dismiss();
            }
        });
        mdialog.setOnClickListenerCancel(null);
        mdialog.show();
    }

    /**
     * Shows the nearest-car time on both time labels. A positive value prints as a number, for
     * example 7 becomes "7" plus the unit text; -1 prints "?" plus the unit; 0 or any other value
     * blanks both.
     */
    private void showAboutTime(int time) {
        Util.LOGD(tag, "show time:" + time);
        if (tvAboutTime != null) {
            // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
            if (time > 0) {
                tvAboutTime.setText(String.format(Locale.ENGLISH, "%d%s", time,
                        mainAct.getResources().getString(R.string.unit_time)));
                tvEstimateTime.setText(String.format(Locale.ENGLISH, "%d%s", time,
                        mainAct.getResources().getString(R.string.unit_time)));
            } else if (time == -1) {
                tvAboutTime.setText(String.format("?%s", mainAct.getResources().getString(R.string.unit_time)));
                tvEstimateTime.setText(String.format("?%s", mainAct.getResources().getString(R.string.unit_time)));
            } else {
                // Reached for 0 and for -2, which choseLocation passes in booking mode.
                tvAboutTime.setText("");
                tvEstimateTime.setText("");
            }
        }
    }

    /**
     * The second part goes on a new line, styled by Util.formatStyleCss and rendered as HTML. A
     * null or empty second part shows the first part as plain text.
     */
    private void showTextChoseLocation(String text1, String text2) {
        Util.LOGD(tag, "showTextChoseLocation: t1=" + text1 + " t2=" + text2);
        if (tvInfoFunction != null) {
            if (!TextUtils.isEmpty(text2)) {
                tvInfoFunction.setText(Html.fromHtml(text1 + "<br/>" + Util.formatStyleCss(text2)));
            } else {
                tvInfoFunction.setText(text1);
            }
        }
    }

    /**
     * Switches the on-screen controls between the four states. currShowView is written after the
     * switch, so code run inside a branch still sees the previous state.
     */
    private void showViewByType(int type) {
        Util.LOGD(tag, "showViewByType:" + type);
        switch (type) {
            case SHOW_SEARCH_CAR:
                // clear() removes every marker and the route line from the map, including mkStart,
                // mkEnd and the driver marker, although their fields keep the old handles.
                mMap.clear();
                if (isBooking) {
                    setTitleBar(mainAct.getResources().getString(R.string.txt_title_booking));
                } else {
                    setTitleBar(mainAct.getResources().getString(R.string.txt_title_call_car));
                }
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
                // No start is resolved any more, so the minus button picks one again.
                imgPlusLocation.setVisibility(View.VISIBLE);
                vMyLocation.setVisibility(View.VISIBLE);
                tvEstimateTime.setVisibility(View.GONE);
                showViewChoseLocation(View.VISIBLE);
                showWaitConfirmRequestCar(false);
                if (isBooking) {
                    showButtonBookingOrCallCar(true);
                } else {
                    showButtonBookingOrCallCar(false);
                }
                showButtonBarCancel(false);
                // Clears the trip inputs, the route line and the card, and returns the zoom to 15.
                resetData();
                if (!isBooking) {
                    // Starts the polling thread unless it is already alive.
                    runAutoGetNearCar();
                }

                break;
            // Entering point picking drops the previous pickup note and reloads the stored card
            // into the card row.
            case SHOW_CALL_CAR:
                moreInfoRequestCar = "";
                vOptionSeat.setVisibility(View.GONE);
                tvTypeCar.setVisibility(View.GONE);
                vControlButton.setVisibility(View.VISIBLE);
                btnCallCar.setVisibility(View.VISIBLE);
                vStartLocation.setVisibility(View.VISIBLE);
                if (!isBooking) {
                    vOptionMore.setVisibility(View.VISIBLE);
                    vEndLocation.setVisibility(View.VISIBLE);
                    // reset text end
                    tvEndLocation.setText("");
                } else {
                    vOptionMore.setVisibility(View.GONE);
                    vEndLocation.setVisibility(View.GONE);
                }

                vBtnOption.setVisibility(View.GONE);
                tvAboutTime.setVisibility(View.GONE);
                vDriverInfo.setVisibility(View.GONE);
                vMyLocation.setVisibility(View.GONE);

                showViewChoseLocation(View.GONE);
                showButtonBarCancel(true);

                // A card counts as linked only if the stored number and issuer are both non-empty.
                showLinkCard(checkCardExist());
                break;
            // The wait-pick title set below is what showDriverInfo checks before it shows the
            // distance notice.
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
                setTitleBar(mainAct.getResources().getString(R.string.txt_title_wait_pick));
                toastUtil.showToast(getString(R.string.txt_title_wait_pick));
                vStartLocation.setVisibility(View.GONE);
                vEndLocation.setVisibility(View.GONE);
                break;
            // Pick-up hides only the picking and control views; other views keep the visibility of
            // the previous state.
            case SHOW_PICK_UP:
                showViewChoseLocation(View.GONE);
                vControlButton.setVisibility(View.GONE);
                toastUtil.showToast(mainAct.getResources().getString(R.string.txt_title_go_car));
                setTitleBar(mainAct.getResources().getString(R.string.txt_title_go_car));
                vStartLocation.setVisibility(View.GONE);
                vEndLocation.setVisibility(View.GONE);
                break;
        }
        // Set last, so during the switch the previous state is still readable.
        currShowView = type;
    }

    private void setTitleBar(String string) {
        if (viewToolBar != null) {
            viewToolBar.showTextTitle(string);
        }
    }


    /**
     * Returns null unless both the stored card number and the issuer code are present.
     */
    private LinkCardJson checkCardExist() {
        String pan = dataStore.getPan();
        String issCode = dataStore.getIssuserCode();
        LinkCardJson json = null;
        // Both values must be non-empty; one without the other counts as no card.
        if (!TextUtils.isEmpty(pan) && !TextUtils.isEmpty(issCode)) {
            json = new LinkCardJson();
            json.pan = pan;
            json.issuerCode = issCode;
        }
        return json;
    }

    /**
     * Shows the card's number and issuer icon and sets haveLinkCard. Issuer "0" and "1" get their
     * own asset, any other non-empty issuer gets the default asset, and an empty issuer leaves the
     * icon unchanged. Null resets the row to the "select" state.
     */
    private void showLinkCard(LinkCardJson item) {
        if (item != null) {
            tvLinkCard.setText(item.pan);
            if ("0".equals(item.issuerCode)) {
                ImageLoader.getInstance().displayImage("assets://visa.png", imvTypePay);
            } else if ("1".equals(item.issuerCode)) {
                ImageLoader.getInstance().displayImage("assets://master.png", imvTypePay);
            } else {
                if (!"".equals(item.issuerCode)) {
                    ImageLoader.getInstance().displayImage("assets://default.png", imvTypePay);
                }

            }

            tvActionLinkCard.setText(mainAct.getResources().getString(R.string.btn_cancel_linkcard));
            haveLinkCard = true;
        } else {
            // The null branch does not touch haveLinkCard; callers that unlink clear it first.
            tvLinkCard.setText(mainAct.getResources().getString(R.string.error_no_linkcard));
            ImageLoader.getInstance().displayImage("assets://ic_card.png", imvTypePay);
            tvActionLinkCard.setText(mainAct.getResources().getString(R.string.btn_select_linkcard));
        }

    }

    /**
     * The card chosen in LinkCardActivity, handed on by MainActivity (RQ_CODE_LINKCARD).
     */
    void showLinkCardSelected(LinkCardJson item) {
        showLinkCard(item);
    }


    Thread threadNearCar;

    /**
     * Starts the poll thread unless one is still alive. Every five seconds it posts to the
     * main-thread handler, which sends the request, so map and marker work stays on the main
     * thread.
     */
    private void runAutoGetNearCar() {
        Util.LOGI(tag, "runAutoGetNearCar()-----");
        if (threadNearCar == null || !threadNearCar.isAlive()) {
            threadNearCar = new Thread(new Runnable() {

                @Override
                public void run() {
                    while (true) {

                        Util.LOGD(tag, "---runAutoGetNearCar----currTypeGetNearCar:" + currTypeGetNearCar + " currShowView:"
                                + currShowView + " isRunning:" + isRunning);
                        // Polls only while resumed and no request is waiting, and only while
                        // searching or while picking a start point. While the end point is being
                        // picked, polling pauses.
                        if (isRunning && !vWait.isShown()
                                && (currShowView == SHOW_SEARCH_CAR || (currShowView == SHOW_CALL_CAR && currSearchLocation != SEARCH_END_LOCATION))) {
                            handlerAutoGetNearCar.sendEmptyMessage(1);
                        }

                        try {
                            // An interrupt, sent from onDestroy, ends the loop only if it arrives
                            // during this sleep.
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


    /**
     * Returns the search state to defaults. The start point's position is kept, and both labels
     * show the loading text until a name arrives.
     */
    private void resetData() {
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
        tvStartLocation.setText(mainAct.getResources().getString(R.string.txt_loading_location));
        tvEndLocation.setText(mainAct.getResources().getString(R.string.txt_loading_location));
    }

    private void removeMarkerStartEndLocation() {
        removeMarkerByType(SEARCH_START_LOCATION);
        removeMarkerByType(SEARCH_END_LOCATION);
    }

    /**
     * true shows the toolbar cancel button with handleOnclickBarCancel as its action; false hides
     * it and also gives the navigation drawer back to MainActivity.
     */
    private void showButtonBarCancel(boolean isCancel) {

        if (isCancel) {
            if (viewToolBar != null) {
                viewToolBar.showButtonCancel(true, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        handleOnclickBarCancel();
                    }
                });
            }

        } else {
            if (viewToolBar != null) {
                viewToolBar.hideButtonCancel();
            }
            mainAct.setNavigationDrawer();
        }

    }

    /**
     * Removes the marker from the map but keeps the field, so a later call removes the same marker
     * again.
     */
    private void removeMarkerByType(int type) {
        if (type == SEARCH_START_LOCATION) {
            if (mkStart != null) {
                mkStart.remove();
            }
        } else if (type == SEARCH_END_LOCATION) {
            if (mkEnd != null) {
                mkEnd.remove();
            }
        }
    }

    /**
     * A visible button with the cancel label means a request is pending, so the user confirms a
     * type-0 cancel. Any other case just returns to searching.
     */
    private void handleOnclickBarCancel() {
        if (btnCallCar.isShown()
                && btnCallCar.getText().equals(mainAct.getResources().getString(R.string.btn_cancel_call_car))) {

            showDialogConfirmCancel(mainAct.getResources().getString(R.string.txt_notice),
                    mainAct.getResources().getString(R.string.alert_cancel_request_car), 0);
        } else {
            zoomCam(0);
            showSearchCarAndGetNearCar();
        }
    }

    /**
     * Animates over one second to zoom 15 for type 0, or 17 for any other value.
     */
    private void zoomCam(int type) {
        if (type == 0) {
            mMap.animateCamera(CameraUpdateFactory.zoomTo(ZOOM_IN), 1000, null);
        } else {
            Util.LOGD(tag, "currzoom:" + mMap.getCameraPosition().zoom);
            mMap.animateCamera(CameraUpdateFactory.zoomTo(ZOOM_IN + ZOOM_INCREASE), 1000, null);
        }
    }

    /**
     * Type 0 (pending request) asks only for confirmation; any other type adds a three-line reason
     * box whose text goes to cancelRequestCar. Either button hides the keyboard.
     */
    private void showDialogConfirmCancel(String title, String desc, final int type) {
        final MyDialog mdialog = new MyDialog(context, R.style.DialogRadius);
        mdialog.setCancelable(false);
        mdialog.setTitle(title);
        mdialog.setBodyText(desc);
        // Only non-zero types get the reason box; its text is sent as "reason" for a chosen
        // vehicle.
        if (type != 0) {
            mdialog.setVisibleEditName();
            mdialog.getBodyEditName().setLines(3);
        }

        mdialog.setOnClickListenerOk(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelRequestCar(currDriverAccept == null ? "" : currDriverAccept.vehicleId, mdialog.getEditName(),
                        type);
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                mdialog.dismiss();
            }
        });
        mdialog.setOnClickListenerCancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                mdialog.dismiss();
            }
        });
        mdialog.show();
    }

    /**
     * The insurance terms must load before the request is sent; OK continues to continueCallCar.
     */
    private void showDialogConfirmInsurance() {
        final MyDialogInsurance dialogInsurance = new MyDialogInsurance(context, R.style.DialogRadius);
        dialogInsurance.setCancelable(false);
        dialogInsurance.setOnclickBtnOk(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogInsurance.dismiss();
                continueCallCar();
            }
        });
        dialogInsurance.setOnclickBtnCancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining unchecks insurance, so requestCar will not send isPtiInsurance.
                cbPti.setChecked(false);
                dialogInsurance.dismiss();
            }
        });
        // If the terms page does not load, an error appears and no request is sent.
        boolean resultLoad = dialogInsurance.loadUrl(dataStore.getUrlInsuranceVi());
        if (resultLoad) {
            dialogInsurance.show();
        } else {
            MyDialogShow.showDialogError(getString(R.string.error_load_insurance_pti), context);
        }
    }

    /**
     * A type-0 cancel targets every car in vehicleList; any other type targets one vehicle and
     * includes the passenger's reason. The loading dialog appears only when the message was
     * published; a cancel reply or exhausted retries hide it.
     */
    private void cancelRequestCar(String vehicleId, String reason, int type) {
        Map<String, String> maps = new HashMap<>();
        maps.put("serviceName", "PASSENGER_CANCEL_REQUEST");
        maps.put("passengerId", passengerId);
        // Type 0 cancels a request still waiting for a driver, so it goes to the same car list the
        // request was sent to.
        if (type == 0) { // don gan nhat
            maps.put("vehicleList", vehicleList);
        } else { // don cua xe chi dinh
            maps.put("vehicleId", vehicleId);
            maps.put("reason", reason);
        }
        // Echoes the requestKey from the latest incoming message.
        maps.put(jvRqCarKey, requestKey);
        maps.put(jvUdid, getUdid());

        String data = "";
        try {
            data = JsonCommon.createJsonSend(maps);
        } catch (Exception e1) {

            e1.printStackTrace();
        }
        boolean result = putMessage("PASSENGER_CANCEL_REQUEST.city:HANOI", data, "PASSENGER_CANCEL_REQUEST");
        if (result) {
            progressDialog.showLoading("");
        }

    }

    /**
     * A fresh id per call, so it marks each message, not the device.
     */
    private String getUdid() {
        return UUID.randomUUID().toString();
    }

    /**
     * The parameter shadows the isBooking field; only the argument decides the label and icons.
     */
    private void showButtonBookingOrCallCar(boolean isBooking) {
        if (isBooking) {
            btnCallCar.setText(mainAct.getResources().getString(R.string.btn_booking));
            btnCallCar.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_schedule_big, 0,
                    R.drawable.ic_arrow_next, 0);
        } else {
            btnCallCar.setText(mainAct.getResources().getString(R.string.btn_call_car));
            btnCallCar.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_car_big, 0, R.drawable.ic_arrow_next, 0);
        }
    }

    /**
     * The "pick location" panel and the center pin always share one visibility.
     */
    private void showViewChoseLocation(int v) {
        vChoseLocation.setVisibility(v);
        vPoint.setVisibility(v);
    }

    /**
     * Highlights the start or end field and sets currSearchLocation. That field decides which
     * point onCameraChange writes and which label GetNameLocationAT fills. Any type except end
     * counts as start.
     */
    private void selectFocusFindLocation(int type) {
        if (type == SEARCH_END_LOCATION) {
            vStartLocation.setSelected(false);
            vEndLocation.setSelected(true);
        } else {
            vStartLocation.setSelected(true);
            vEndLocation.setSelected(false);
        }
        currSearchLocation = type;
    }

    /**
     * Saves status 4 and the driver in the application so that, when the view is rebuilt,
     * isShowCurrentRoute restores the pick-up state.
     */
    private void handlePickPassenger() {
        showViewByType(SHOW_PICK_UP);
        myApplication.setStatusPassenger(4);
        myApplication.setVehicleJson(currDriverAccept);

    }

    /**
     * Created with the fragment on the constructing thread's looper, which the polling thread
     * posts to.
     */
    HandlerAutoGetNearCar handlerAutoGetNearCar = new HandlerAutoGetNearCar(this);

    /**
     * Clears the nearby-vehicle markers and all three lookup maps together. arrLatlngTemp is
     * dropped so calculatorTime stops using old positions. Exceptions are printed and swallowed.
     */
    private void removeAllMarkerVehicle() {
        try {
            for (Map.Entry<String, Marker> entry : mapMarkerByVehicleId.entrySet()) {
                String key = entry.getKey();
                mapMarkerByVehicleId.get(key).remove();
            }
            mapMarkerByVehicleId.clear();
            mapVehicleByVehicleId.clear();
            mapVehicleByMarkerId.clear();
            // With no stored positions, calculatorTime does nothing until the next nearby-car
            // reply.
            arrLatlngTemp = null;
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    /**
     * Id of the last tapped marker; tapping the same marker again changes nothing.
     */
    String idCurrMarkerVehicle = "";
    /**
     * True while a tapped vehicle's card is shown; the cancel button and resetData clear it.
     */
    boolean isViewMarker = false;

    /**
     * Replaces the nearby-car markers with the reply's vehicles. Old markers are cleared first. A
     * reply for a type other than currTypeGetNearCar is then ignored and leaves the map empty
     * until the next poll. Vehicles with bad coordinates are skipped.
     */
    private void putArrVehicleToMap(String content) {
        NearCarJson nearCarJson = jsonParser.parseArrayVehicle(content);
        arrVehicle = nearCarJson.arrVehicle;
        vehicleList = "";
        // vehicleList was already emptied above, so a discarded or empty reply also clears it.
        if (mapMarkerByVehicleId != null && mapMarkerByVehicleId.size() > 0) {
            removeAllMarkerVehicle();
        }
        if (arrVehicle != null && arrVehicle.size() > 0) {

            Util.LOGD(tag, "putArrVehicleToMap: currTypeNearCar:" + currTypeGetNearCar + " type response:"
                    + nearCarJson.typeRequest);

            // Drops replies to an older type after the passenger has switched types.
            if (!currTypeGetNearCar.equals(nearCarJson.typeRequest)) {
                return;
            }
            Util.LOGD(tag, "---arrVehicle.size:" + arrVehicle.size());
            // Sized to the full list; arrLatlngTemp[i] stays null when vehicle i is skipped.
            arrLatlngTemp = new MyLatlngObj[arrVehicle.size()];
            StringBuilder tempVehicleList = new StringBuilder();
            for (int i = 0; i < arrVehicle.size(); i++) {
                VehicleJson tempVehicle = arrVehicle.get(i);
                try {
                    LatLng tempLatlng = new LatLng(Double.parseDouble(tempVehicle.latitude),
                            Double.parseDouble(tempVehicle.lngitude));

                    arrLatlngTemp[i] = new MyLatlngObj();
                    arrLatlngTemp[i].latLng = tempLatlng;
                    arrLatlngTemp[i].seat = tempVehicle.vehicleType;
                    addMarkerVehicleToMap(tempLatlng, tempVehicle);
                    mapVehicleByVehicleId.put(tempVehicle.vehicleId, tempVehicle);
                    // add vehicleId to string

                    tempVehicleList.append(tempVehicle.vehicleId).append(";");
                } catch (Exception e) {
                    System.err.println(e.getMessage());
                }

            }
            // For example, vehicles 12 and 15 give "12;15;".
            vehicleList = tempVehicleList.toString();
            // Recomputes the nearest-car time against the current camera center.
            calculatorTime();

            showTextChoseLocation(mainAct.getResources().getString(R.string.txt_pick),
                    mainAct.getResources().getString(R.string.txt_location));
        } else {
            // An empty or missing vehicle list shows the "no cars" text and a "?" time.
            String txtNoNearCar = mainAct.getResources().getString(R.string.txt_no_near_car);
            showTextChoseLocation(txtNoNearCar, "");
            showAboutTime(-1);

        }
    }

    /**
     * Adds one vehicle marker and records it both ways, so onMarkerClick can go from marker id to
     * vehicle.
     */
    private void addMarkerVehicleToMap(final LatLng latLngNew, final VehicleJson tempVehicle) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLngNew);
        markerOptions.icon(getImageMarkerByVehicleType(tempVehicle.vehicleType));
        markerOptions.draggable(false);
        Marker marker = mMap.addMarker(markerOptions);
        mapMarkerByVehicleId.put(tempVehicle.vehicleId, marker);
        // Marker ids are assigned by the map, so this key is the only route from a tap back to the
        // vehicle.
        mapVehicleByMarkerId.put(marker.getId(), tempVehicle);
    }

    /**
     * True while a rotation animation is running; rotateMarker starts nothing new until it ends.
     */
    boolean isMarkerRotating;

    /**
     * Turns a marker toward toRotation over one second in frames about 16 ms apart, blending
     * linearly from its current rotation.
     */
    private void rotateMarker(final Marker marker, final float toRotation) {
        if (!isMarkerRotating) {
            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();
            final float startRotation = marker.getRotation();
            final long duration = 1000;

            final Interpolator interpolator = new LinearInterpolator();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    isMarkerRotating = true;

                    long elapsed = SystemClock.uptimeMillis() - start;
                    float t = interpolator.getInterpolation(Math.min(1f, (float) elapsed / duration));

                    float rot = t * toRotation + (1 - t) * startRotation;

                    // A blended angle below -180 is halved. For example, -200 becomes -100.
                    marker.setRotation(-rot > 180 ? rot / 2 : rot);

                    if (t < 1.0) {
                        // Post again 16ms later.
                        handler.postDelayed(this, 16);
                    } else {
                        isMarkerRotating = false;
                    }
                }
            });
        }
    }

    /**
     * Positions and seat types of the last nearby-car reply, in the same order as arrVehicle.
     */
    MyLatlngObj[] arrLatlngTemp;

    /**
     * Finds the vehicle nearest the camera center through MapsUtil, stores it in bestLatlng for
     * the estimate dialog, and shows its time. Without stored positions nothing changes.
     */
    private void calculatorTime() {
        Util.LOGD(tag, "calculatorTime():size vehicle="
                + (arrLatlngTemp == null ? "0" : arrLatlngTemp.length));
        if (arrLatlngTemp != null && arrLatlngTemp.length > 0) {

            // Uses the camera center, not the device fix, so the time follows the pin as the map
            // pans.
            bestLatlng = MapsUtil.calculatorBestDistance(mMap.getCameraPosition().target, arrLatlngTemp);
            if (bestLatlng != null) {
                showAboutTime(bestLatlng.bestTime);
            }

        }
    }

    /**
     * Switches to the accepted state before showing the driver, because showDriverInfo reads the
     * toolbar title that this step sets. Nearby markers are removed, a sound plays, and a driver
     * marker is added only when the reply has both coordinates.
     */
    private void handleAcceptRequestCar(String content) {
        try {
            // Must run before showDriverInfo so the wait-pick title is set and the distance notice
            // appears.
            showViewByType(SHOW_ACCEPT_CAR);
            removeAllMarkerVehicle();
            VehicleJson vehicleJson = jsonParser.parseVehicleJson(content);
            // driver info
            showDriverInfo(vehicleJson);
            // alert sound
            SoundEffects.getInstance().playSound(SoundEffects.SOUND_DRIVER_ACCEPT);
            // add marker
            if (vehicleJson != null && !TextUtils.isEmpty(vehicleJson.latitude)
                    && !TextUtils.isEmpty(vehicleJson.lngitude)) {
                // Vehicle type comes from the parsed reply, which decides the four- or seven-seat
                // icon.
                addMarkerVehicleAccept(vehicleJson);

            }

        } catch (Exception e) {
            System.err.println(e.getMessage());
        }

    }

    /**
     * Stops the polling thread, any address lookup, all timeouts, the location updates and the
     * map. Without a map there are no timeouts.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Util.LOGD(tag, "ondestroy MLMapFragment--------");
        mainAct.isGoogleMapShow = false;
        if (threadNearCar != null) {
            threadNearCar.interrupt();
        }
        if (getNameLocationAT != null) {
            getNameLocationAT.cancel(true);
        }
        if (handlerTimeOut != null) {
            handlerTimeOut.removeCallbacksAndMessages(null);
        }
        // The map view receives this lifecycle call explicitly because the fragment hosts it
        // directly.
        mapView.onDestroy();

        if (locationManager != null) {
            // Removes both the GPS and the network updates, since both were registered with this
            // same listener.
            locationManager.removeUpdates(this);
        }

    }

    /**
     * Stops tracking the request a reply answers. The nearby-car reply name maps to its request
     * name, which is never tracked. A ride-request reply starts the driver-acceptance wait, and a
     * cancel reply hides the loading dialog and drops everything pending.
     */
    private void removeItemMapWaiting(String serviceName) {
        Util.LOGD(tag, "11---removeItemMapWaiting: sn=" + serviceName);
        // Nearby-car replies map to the poll's name, which putMessage never tracks, so nothing is
        // removed.
        if ("RESPONSE_GET_NEARBY_CARS".equals(serviceName)) {
            serviceName = "PASSENGER_GET_NEARBY_CARS";
        } else if ("PASSENGER_REQUEST_CAR".equals(serviceName)) {
            serviceName = "PASSENGER_REQUEST_CAR";
            Util.LOGD(tag, " create timeout wait driver accept:");
            // waiting driver
            hmWaitingTimeOut.put("VEHICLE_ACCEPT_REQUEST", new ObjDataSend("", "", "", false));
            // The acceptance wait uses the longer timeOutWaiting, not timeRetry. Its entry has
            // empty fields because it is never resent.
            Message msg = handlerTimeOut.obtainMessage(1, "VEHICLE_ACCEPT_REQUEST");
            handlerTimeOut.sendMessageDelayed(msg, timeOutWaiting);
        } else if ("PASSENGER_CANCEL_REQUEST".equals(serviceName)) {
            // The loading dialog shown by cancelRequestCar goes away as soon as any cancel reply
            // arrives.
            progressDialog.hideLoading();
            serviceName = "PASSENGER_CANCEL_REQUEST";
        }
        Util.LOGD(tag, "22---removeItemMapWaiting: sn=" + serviceName + " hmWaitingTimeOut.size:"
                + hmWaitingTimeOut.size());
        // For example, after a request's confirmation the map holds only the acceptance entry. A
        // later VEHICLE_ACCEPT_REQUEST reply removes it, so the acceptance timer finds nothing
        // when it fires.
        if (!TextUtils.isEmpty(serviceName) && hmWaitingTimeOut.containsKey(serviceName)) {

            hmWaitingTimeOut.remove(serviceName);
            Util.LOGD(tag, "--remove item: size=" + hmWaitingTimeOut.size());
            // A cancel reply also drops any pending acceptance wait, so no late status check
            // follows.
            if (serviceName.equals("PASSENGER_CANCEL_REQUEST")) {
                hmWaitingTimeOut.clear();
            }
        }
    }

    /**
     * Receives every AMQP message on the main thread. Messages are handled only while the map menu
     * is the current one (MENU_HOME) and the activity is alive.
     */
    final Handler incomingMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (mainAct.currMenu == MainActivity.MENU_HOME) {
                // Adds a newline after every `",` to make the log readable; the JSON stays valid
                // because only whitespace is added.
                String message = msg.getData().getString("msg").replaceAll("\",", "\",\n");
                Util.LOGD(tag, "--msg recei:" + message);
                // isDestroyed exists only from API 18, so older devices skip this check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

                    if (mainAct.isDestroyed()) {
                        Util.LOGD(tag, "--MainActivity is Destroyed-------");
                        return;
                    }
                }
                if (!TextUtils.isEmpty(message)) {
                    JSONObject jroot;

                    try {
                        jroot = new JSONObject(message);

                        String serviceName = jroot.getString("serviceName");
                        // Every message overwrites the key that cancelRequestCar sends back.
                        requestKey = JsonParser.getDataJson(jroot, "requestKey");
                        // Runs before the error check, so even an error reply stops its request's
                        // retries.
                        removeItemMapWaiting(serviceName);
                        // check err 1002
                        if (jroot.has("error")) {
                            JSONObject error = jroot.getJSONObject("error");
                            String code = JsonParser.getDataJson(error, "code");
                            // Code "1002" in any message logs the passenger out and skips all
                            // other handling.
                            if ("1002".equals(code)) {
                                toastUtil.showToast(context.getString(R.string.error_timeout_content));
                                mainAct.runLogout();
                                return;
                            }
                        }
                        // A separate if, not part of the chain below, so nearby-car replies are
                        // handled here and match nothing else.
                        if ("RESPONSE_GET_NEARBY_CARS".equals(serviceName)) {
                            // direct list vehicle to map
                            putArrVehicleToMap(message);
                        }
                        // The rest of the chain dispatches on serviceName; unknown names are
                        // ignored.
                        if ("SERVER_KICK_PASSENGER".equals(serviceName)) {
                            toastUtil.showToast(context.getString(R.string.error_timeout_content));
                            mainAct.runLogout();
                        } else if ("PASSENGER_REQUEST_CAR".equals(serviceName)) {
                            // send request car success
                            tvInfoWait.setText(mainAct.getResources()
                                    .getString(R.string.txt_wait_request_car_success));
                        } else if ("VEHICLE_ACCEPT_REQUEST".equals(serviceName)) {
                            handleAcceptRequestCar(message);
                        } else if ("VEHICLE_PICK_PASSENGER".equals(serviceName)) { // xe nhan khach
                            handlePickPassenger();
                        } else if ("VEHICLE_FINISH_ROUTE".equals(serviceName)) {
                            myApplication.clearStatusPassenger();
                            showSearchCarAndGetNearCar();
                        } else if ("PASSENGER_CANCEL_REQUEST".equals(serviceName)) {
                            Util.LOGD("09_08", message);
                            handlePassengerCancelRequest(message);
                        } else if ("VEHICLE_CANCEL_REQUEST".equals(serviceName)) {
                            showDialogAlertDriverQuit(message);
                        } else if ("RESPONSE_UPDATE_LOCATION".equals(serviceName)) {
                            updateLocationVehicle(message);

                        }
                    } catch (JSONException e) {
                        System.err.println(e.getMessage());
                    }

                }
            }

        }
    };
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Binds views, then forwards create and resume to the MapView, which needs them before
        // getMap.
        View v = inflater.inflate(R.layout.fragment_map, container, false);
        ButterKnife.bind(this, v);

        // The saved state goes to the MapView so it can restore its camera.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        // Without a map, an error dialog finishes the activity and nothing below runs, so
        // mGoogleApiClient stays null and onStart and onStop skip it.
        if (!loadMap()) {
            MyDialogShow.showDialogErrorFinish(mainAct.getResources().getString(R.string.error_not_support_map),
                    context);
        } else {
            routeControler = new LastRouteController(context);
            // The client is only for Places lookups in DialogFindLocation; connection callbacks go
            // to MainActivity.
            mGoogleApiClient = new GoogleApiClient.Builder(mainAct)
                    .addApi(Places.GEO_DATA_API)
                    .addConnectionCallbacks(mainAct)
                    .build();
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            MapsInitializer.initialize(context);

            Location location = null;

            Util.LOGD(tag, "---load my location false-----");
            // Both providers are asked for updates every 2000 ms with no minimum distance.
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // getting GPS status
            if (isGPSEnabled || isNetworkEnabled) {
                Util.LOGD(tag, "gps or network enabled---");
                if (isGPSEnabled) {
                    // Updates come to onLocationChanged, which ignores them in the search and
                    // call-car states.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, this);
                    Util.LOGD(tag, "RLOC: GPS Enabled");

                }

                if (isNetworkEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 0, this);
                    Util.LOGD(tag, "LOC Network Enabled");
                }

                if (locationManager != null) {
                    // Seeds the camera right away from the first non-null last-known fix of any
                    // enabled provider.
                    location = getCurrentLocation();
                    if (location != null) {
                        changeLocation(location);
                    }
                }
            }
            // If no provider gave a fix, the map's own location layer is tried next.
            if (location == null) {
                Util.LOGD(tag, "--location is null---");
                location = mMap.getMyLocation();
                if(location!=null){
                    changeLocation(location);
                } else {
                    // With no fix yet, the my-location button is shown so the user can retry while
                    // the screen waits.
                    mMap.getUiSettings().setMyLocationButtonEnabled(true);
                    Util.LOGD(tag, "---van null location----");

                    Toast.makeText(context, mainAct.getResources().getString(R.string.txt_wait_get_location),
                            Toast.LENGTH_LONG).show();

                    // A one-shot listener: after the first fix it centers the map, hides the
                    // button again and removes itself.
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
            // kiem tra neu dang cho confirm lam ve cho confirm

            boolean isWaiting = mainAct.isWaiting;
            // Restores state after a rebuild. A waiting request with driver info shows the
            // accepted driver; otherwise a stored trip in pick-up status shows the trip; otherwise
            // searching starts.
            if (isWaiting && mainAct.driverInfo != null) {
                showViewByType(SHOW_ACCEPT_CAR);
                VehicleJson vehicleJson = jsonParser.getVehicleByDriverInfo(mainAct.driverInfo);
                vDriverInfo.setVisibility(View.VISIBLE);
                showDriverInfo(vehicleJson);
                removeAllMarkerVehicle();
                addMarkerVehicleAccept(vehicleJson);
            } else {
                // Checks status 4, a stored vehicle and that booking mode is off; the extra null
                // check below repeats the vehicle test.
                boolean isShowCurrRoute = isShowCurrentRoute();
                Util.LOGD(tag, "isShowCurrRoute=" + isShowCurrRoute);
                VehicleJson vJson = myApplication.getVehicleJson();
                if (isShowCurrRoute && vJson != null) {
                    vDriverInfo.setVisibility(View.VISIBLE);
                    showDriverInfo(vJson);
                    showViewByType(SHOW_PICK_UP);
                } else {
                    showViewByType(SHOW_SEARCH_CAR);
                }
            }
            // Creates the timeout map and handler, the marker icons and the seat selector. Tracked
            // sends need these first.
            initView();
            GaController.sendTrackerScreenName(myApplication.getDefaultTracker(), "Map");

            // Booking mode does not receive AMQP messages, so none of the ride handlers run there.
            if (!isBooking) {
                baseAmqp.setHandlerSubcribe(incomingMessageHandler);
            }

        }
        return v;
    }

    /**
     * Runs nearby-car polls on the main thread for the polling thread. The fragment is held weakly
     * so queued messages do not keep it alive.
     */
    private static class HandlerAutoGetNearCar extends Handler {

        private String tag = "HandlerAutoGetNearCar";
        /**
         * Cleared when the fragment is collected; handleMessage then does nothing.
         */
        private WeakReference<MLMapFragment> fragment;

        HandlerAutoGetNearCar(MLMapFragment mlMapFragment) {
            fragment = new WeakReference<>(mlMapFragment);
        }


        @Override
        public void handleMessage(Message msg) {
            Util.LOGD(tag, "--handlerAutoGetNearCar---");
            if (fragment.get() != null) {
                // false keeps existing markers until the reply replaces them.
                fragment.get().getNearCarByType(fragment.get().currTypeGetNearCar, false);
            }

        }

    }

    /**
     * Resumes the map, enables polling, and checks GPS on every return to the screen. In booking
     * mode, a visible toolbar cancel means the passenger came back mid-pick, so the screen returns
     * to searching.
     */
    @Override
    public void onResume() {
        super.onResume();
        Util.LOGD(tag, "------onRESUME-----------");
        mapView.onResume();
        // Nothing shown here sets it back to false.
        isRunning = true;
        // The prompt appears on each resume while GPS is off.
        checkEnableGPS();
        // Only in booking mode; call-car mode keeps its current state.
        if (isBooking && viewToolBar != null) {
            if (viewToolBar.isShowBarCancel) {
                handleOnclickBarCancel();
            }
        }

    }

    /**
     * True when the application says a trip is under way (status 4, set by handlePickPassenger)
     * with a stored vehicle, outside booking mode.
     */
    public boolean isShowCurrentRoute() {
        return myApplication.getStatusPassenger() == 4 && myApplication.getVehicleJson() != null && !isBooking;
    }

    /**
     * Only the GPS provider counts, so a device with only network location enabled still gets the
     * prompt.
     */
    private void checkEnableGPS() {
        final LocationManager manager = (LocationManager) mainAct.getSystemService(Context.LOCATION_SERVICE);
        // A null manager skips the prompt.
        if (manager != null && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        }
    }

    /**
     * Non-cancelable prompt: "OK" opens the location settings, and "No" closes the whole activity.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mainAct);
        builder.setMessage(mainAct.getResources().getString(R.string.ALERT_LOCATION_SERVICE_ANDROID_MSG))
                .setCancelable(false).setPositiveButton(mainAct.getResources().getString(R.string.btn_alert_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog,
                                        @SuppressWarnings("unused") final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton(mainAct.getResources().getString(R.string.btn_alert_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog,
                                        @SuppressWarnings("unused") final int id) {
                        dialog.cancel();
                        // Declining GPS finishes MainActivity, not just this fragment.
                        mainAct.finish();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Saves the fix, centers the camera on it at zoom 15, and sends the first "ALL" nearby-car
     * request unless a request has already gone out.
     */
    private void changeLocation(Location location) {
        Util.LOGD(tag, "----change location-------");
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        Util.LOGD(tag, "---location:lat=" + latitude + "  long=" + longitude);
        LatLng latLng = new LatLng(latitude, longitude);
        // Stored as strings for other screens that read the current position.
        dataStore.createCurrLat("" + latitude);
        dataStore.createCurrLng("" + longitude);

        if (currLatLng == null) {
            currLatLng = new LatLng(latitude, longitude);
        }
        currLatLng = latLng;
        // moveCamera also fires onCameraChange, which sets currLatLng to the same point.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM_IN));
        // get near car

        if (!isFirstRunGetNear) {
            // Sent only until isFirstRunGetNear is set, so later fixes do not repeat the first
            // fetch.
            showSeatCarByType("ALL");
        }
    }

    /**
     * Returns the first non-null last-known fix, trying enabled providers in the order
     * LocationManager lists them. It returns null if none has a fix or the lookup throws, for
     * example when location permission is missing.
     */
    private Location getCurrentLocation() {
        Location lastLocation = null;
        try {
            // true limits the list to enabled providers.
            List<String> providers = locationManager.getProviders(true);
            for (int i = 0; i < providers.size(); i++) {
                lastLocation = locationManager.getLastKnownLocation(providers.get(i));
                if (lastLocation != null) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            lastLocation = null;
        }
        return lastLocation;
    }

    /**
     * Sets up the timeout tracking and the seat selector. A swipe waits briefly before fetching,
     * while a tap fetches once the gallery lands on the tapped item.
     */
    private void initView() {
        // Created here, so a tracked putMessage before initView would find no map.
        hmWaitingTimeOut = new HashMap<>();
        handlerTimeOut = new HandlerTimeOut(this);
        handlerTimeOut.removeCallbacksAndMessages(null);
        currSearchLocation = SEARCH_START_LOCATION;
        // Icons are created once; markers added before this point have null icons.
        initImageMarker();
        // Runs before the seat list exists; it only sends a query and updates labels.
        showSeatCarByType("ALL");
        if (isBooking) {
            showTextChoseLocation(mainAct.getResources().getString(R.string.txt_pick),
                    mainAct.getResources().getString(R.string.txt_location));

        } else {
            showTextChoseLocation(mainAct.getResources().getString(R.string.txt_wait_get_near_car), null);
        }

        initDataOptionSeat();
        final SeatsAdapter2 adapterSeats = new SeatsAdapter2(context, this, arrSeat);
        vOptionSeat.setAdapter(adapterSeats);
        // Lets the gallery's first automatic selection fetch at once instead of waiting for the
        // debounce.
        isFirstSelectedType = true;
        vOptionSeat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Util.LOGD(tag, mMapIsTouched + "<--on item selected=" + arrSeat.get(position).type + " currSeatClick="
                        + currSeatClick);
                for (int i = 0; i < arrSeat.size(); i++) {
                    if (i == position) {
                        arrSeat.get(i).setCurrTypeSelect(true);
                        tvTypeCar.setText(arrSeat.get(i).text);
                    } else {
                        arrSeat.get(i).setCurrTypeSelect(false);
                    }
                }
                // notify to seat adapter
                adapterSeats.notifyDataSetChanged();
                // A swipe goes through the debounce. A tap fetches only once the selection reaches
                // the tapped type, then clears the tap flag.
                if (!isClickChoseSeat) {
                    startTimeChangeTypeSeat = SystemClock.uptimeMillis();
                    checkGetTypeSeat(arrSeat.get(position).type);
                } else {
                    // Types are compared, so the selection passing over other items on the way
                    // does not fetch them.
                    if (currSeatClick.equals(arrSeat.get(position).type)) {
                        showSeatCarByType(currSeatClick);
                        isClickChoseSeat = false;
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Records the tapped type so the selection callback knows to fetch it directly.
        vOptionSeat.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                isClickChoseSeat = true;
                currSeatClick = arrSeat.get(position).type;

                Util.LOGD(tag, "-- click chose seat:" + position + " currSeatClick:" + currSeatClick);
            }
        });

    }

    /**
     * True only for the first selection after initView; checkGetTypeSeat clears it.
     */
    boolean isFirstSelectedType = false;
    /**
     * True from a tap until the selection reaches the tapped item.
     */
    boolean isClickChoseSeat = false;
    public String currSeatClick = "";

    /**
     * Delays a type fetch until the map is not being touched and no newer selection has happened
     * for 400 ms. For example, selections at 0 and 250 ms push the fetch to at least 650 ms. The
     * first selection after setup skips the wait.
     */
    private void checkGetTypeSeat(final String type) {
        Util.LOGD(tag, "checkGetTypeSeat------");
        handlerGetTypeSeat.post(new Runnable() {
            public void run() {
                // startTimeChangeTypeSeat is reset on each swipe selection, so each new selection
                // restarts the 400 ms wait.
                if (!isFirstSelectedType && (mMapIsTouched
                        || SystemClock.uptimeMillis() - startTimeChangeTypeSeat < 400)) {
                    Util.LOGD(tag, "---run handler----aa");
                    // Each pass clears the handler's queue before reposting itself, so a newer
                    // selection's check replaces an older pending one.
                    handlerGetTypeSeat.removeCallbacksAndMessages(null);
                    handlerGetTypeSeat.postDelayed(this, 100);
                } else {
                    Util.LOGD(tag, "---run handler----bb:type=" + type);
                    // Clearing the first-run flag here sends every later selection through the
                    // debounce.
                    showSeatCarByType(type);
                    isFirstSelectedType = false;
                }

            }
        });

    }

    /**
     * Separate handlers, so clearing one debounce queue never cancels the other.
     */
    Handler handlerGetNameLocation = new Handler();
    Handler handlerGetTypeSeat = new Handler();

    /**
     * Six fixed choices. The last argument is the type string sent in nearby-car queries and
     * compared against reply types.
     */
    private void initDataOptionSeat() {
        arrSeat = new ArrayList<>();
        arrSeat.add(new ObjSeat(R.drawable.ic_all_seat_non_2, R.drawable.ic_all_seat_select_2, mainAct.getResources()
                .getString(R.string.btn_all_car), "ALL"));
        arrSeat.add(new ObjSeat(R.drawable.ic_4_seat_non, R.drawable.ic_4_seat_select, mainAct.getResources()
                .getString(R.string.btn_4_car), "SEATS4"));
        arrSeat.add(new ObjSeat(R.drawable.ic_seat_7_non, R.drawable.ic_7_seat_select, mainAct.getResources()
                .getString(R.string.btn_7_car), "SEATS7"));
        arrSeat.add(new ObjSeat(R.drawable.ic_vip_non, R.drawable.ic_vip_seat, mainAct.getResources()
                .getString(R.string.txt_car_vip), "VIP"));
        // The airport types reuse the regular seat drawables; getImageMarkerByVehicleType gives
        // only AIRPORT7SEATS the seven-seat map icon.
        arrSeat.add(new ObjSeat(R.drawable.ic_4_seat_non, R.drawable.ic_4_seat_select, mainAct.getResources()
                .getString(R.string.btn_airport_4), "AIRPORT4SEATS"));
        arrSeat.add(new ObjSeat(R.drawable.ic_seat_7_non, R.drawable.ic_7_seat_select, mainAct.getResources()
                .getString(R.string.btn_airport_7), "AIRPORT7SEATS"));

    }

    /**
     * Loads each icon once; if loading throws, the remaining icons stay null.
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

    /**
     * Configures the map only the first time; later calls return true at once. It returns false
     * when the MapView has no map.
     */
    private boolean loadMap() {
        Util.LOGD(tag, "---load map-------");
        // The null check makes repeat calls skip configuration.
        if (mMap == null) {
            mMap = mapView.getMap();
            if (mMap == null) {
                return false;
            }
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // Turns on the blue location layer, which the my-location button and the fallback in
            // onCreateView rely on.
            mMap.setMyLocationEnabled(true);
            mMap.setOnCameraChangeListener(this);
            // The built-in button stays hidden; onCreateView shows it only while waiting for a
            // first fix.
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            mMap.setOnMarkerClickListener(this);
            // Uses the device locale for address names in getCurrNameLocation.
            geo = new Geocoder(context, Locale.getDefault());
        }
        return true;
    }

    /**
     * Time of the last camera move while picking; checkGetLocationName waits until 400 ms after
     * it.
     */
    long startTimeChangeLocation;
    long startTimeChangeTypeSeat;

    /**
     * True while camera moves should write the focused point; choseLocation sets it and the search
     * state clears it.
     */
    boolean isGetLocationName = false;
    /**
     * checkGetTypeSeat and checkGetLocationName both wait while this is true.
     */
    boolean mMapIsTouched = false;
    LatLng currTargetCamera;

    /**
     * Every camera move re-centers nearby-car queries. Outside point picking it refreshes the
     * nearest-car time; while picking it writes the camera center into the focused point and, in
     * the call-car state, schedules a name lookup.
     */
    @Override
    public void onCameraChange(CameraPosition position) {
        Util.LOGD(tag, "---change camera-----" + mMapIsTouched + " isGetLocationName:" + isGetLocationName
                + " currSearchLocation:" + currSearchLocation + " currShowView:" + currShowView);

        // Polls follow the camera, not the device, once the user pans.
        currLatLng = position.target;
        if (!isGetLocationName) {
            if (!mMapIsTouched) {
                calculatorTime();
            }
        } else {
            // `!=` compares LatLng references, not coordinates.
            if (currTargetCamera == null || position.target != currTargetCamera) {
                currTargetCamera = position.target;
                if(currSearchLocation  == SEARCH_START_LOCATION) {
                    startLocationLatlng = position.target;
                } else if(currSearchLocation  == SEARCH_END_LOCATION){
                    endLocationLatlng = position.target;
                }

                // Restarts the 400 ms quiet period that checkGetLocationName waits for.
                startTimeChangeLocation = SystemClock.uptimeMillis();
                // Only the call-car state looks up names; booking picks points without naming them
                // here.
                if (currShowView == SHOW_CALL_CAR) {
                    checkGetLocationName(position.target);
                }
            }
        }

    }

    /**
     * Waits until the map has been still for at least 400 ms, re-checking every 100 ms, then names
     * the point, slides its marker and redraws the route. For example, moves at 0 and 300 ms push
     * the lookup to at least 700 ms.
     */
    private void checkGetLocationName(final LatLng target) {
        Util.LOGD(tag, "checkGetLocationName------");
        handlerGetNameLocation.post(new Runnable() {
            public void run() {
                // Both conditions must hold; otherwise the check reposts itself.
                if (!mMapIsTouched
                        && SystemClock.uptimeMillis() - startTimeChangeLocation >= 400) {
                    Util.LOGD(tag, "---run handler----22");
                    // Starts a background geocode and refreshes the nearest-car time.
                    getNameLocationByType(0, target);
                    // The route is redrawn after either point moves.
                    if (currSearchLocation == SEARCH_START_LOCATION) {
                        moveMarkerToLatlng(target, mkStart);
                        getDirection(startLocationLatlng, endLocationLatlng);
                        Util.LOGD(tag, "111. moveMarkerToLatlng START");
                    } else if (currSearchLocation == SEARCH_END_LOCATION) {
                        moveMarkerToLatlng(target, mkEnd);
                        getDirection(startLocationLatlng, endLocationLatlng);
                        Util.LOGD(tag, "111. moveMarkerToLatlng END");
                    }
                } else {
                    Util.LOGD(tag, "---run handler----11");
                    // Clearing the queue before reposting keeps one check alive even if camera
                    // moves come in quickly.
                    handlerGetNameLocation.removeCallbacksAndMessages(null);
                    handlerGetNameLocation.postDelayed(this, 100);
                }
            }
        });

    }

    /**
     * Removes the old route line, then requests a new route from the shared REST client. Without
     * both endpoints, no request is made, so no line is shown until the end point is picked.
     */
    private void getDirection(final LatLng origin, final LatLng dest) {
        removeLineDirection();
        // An end point that has not been picked yet is null, so only the old line's removal
        // happens.
        if (origin == null || dest == null) {
            return;
        }
        String url = DirectionsJSONParser.getDirectionsUrl(origin, dest);
        MposRestClient.getInstance(context).get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Util.LOGD(tag, "-maps--onSuccess getDirection---" + Util.getStringUnicode(responseBody));
                // Cancelling the previous parser means its onPostExecute does not run, so only the
                // newest response is drawn.
                if (parserTask != null) {
                    parserTask.cancel(true);
                }
                parserTask = new ParserDirectionTask(MLMapFragment.this);
                parserTask.execute(Util.getStringUnicode(responseBody));
            }

            // A failed request only shows a toast; the old line was already removed.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Util.LOGD(tag, "---onFailure updateLocationDriver---");
                System.err.println(error.getMessage());
                Toast.makeText(context, mainAct.getResources().getString(R.string.error_not_found_direction),
                        Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Util.LOGE(tag, "onConnectionFailed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    /**
     * In the search and call-car states, a tap on a new vehicle marker shows that vehicle's driver
     * card, centers the map on it and zooms to 17. Start and end markers are not vehicles and
     * return false, so the map's default marker behavior runs. Returning true consumes the tap.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        boolean result = true;
        // A repeat tap on the same marker, or a tap outside the search and call-car states,
        // returns true with no change.
        if (!idCurrMarkerVehicle.equals(marker.getId()) && (currShowView == SHOW_SEARCH_CAR || currShowView == SHOW_CALL_CAR)) {
            idCurrMarkerVehicle = marker.getId();

            VehicleJson vj = mapVehicleByMarkerId.get(marker.getId());
            // This screen state is the search-state layout with the driver card added; the cancel
            // button then just returns to searching.
            if (vj != null) {
                isViewMarker = true;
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
            } else {
                // false hands the tap to the map's default marker handling.
                result = false;
            }
        }

        return result;
    }

    /**
     * Device fixes are ignored while the passenger is searching or picking points, so the camera
     * does not jump away from a pan. In other states the camera follows a fix that differs from
     * currLatLng by more than numWrong in either coordinate.
     */
    @Override
    public void onLocationChanged(Location location) {
        Util.LOGD(tag, "---onLocationChanged----currShowView=" + currShowView);
        // These two states belong to the user's panning.
        if (currShowView == SHOW_SEARCH_CAR || currShowView == SHOW_CALL_CAR) {
            return;
        }
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        dataStore.createCurrLat("" + latitude);
        dataStore.createCurrLng("" + longitude);

        Util.LOGD("FragmentVOV", "longitude = " + latitude);
        Util.LOGD("FragmentVOV", "longitude = " + longitude);
        // When currLatLng is null, the fix is stored but the camera does not move.
        if (currLatLng != null
                && (Math.abs(currLatLng.latitude - latitude) > numWrong || Math.abs(currLatLng.longitude - longitude) > numWrong)) {
            currLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            mMap.moveCamera(CameraUpdateFactory.newLatLng(currLatLng));
        }

    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    // The client is built only when the map loads.
    @Override
    public void onStart() {
        super.onStart();
        if (mGoogleApiClient != null)
            mGoogleApiClient.connect();
    }
    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    /**
     * Created in loadMap; getCurrNameLocation uses it from the background thread.
     */
    Geocoder geo;

    /**
     * Runs on GetNameLocationAT's background thread. It tries the platform Geocoder first and
     * builds a comma-separated name from feature, sub-locality, street, sub-admin and admin parts,
     * skipping empty parts and parts already in the text; for example "12", "X", "Y St", "Z" and
     * "W" give "12, X, Y St, Z, W". With no address, or if the Geocoder throws, it falls back to
     * the web geocoder.
     */
    private String getCurrNameLocation(double mlatitiude, double mlongitude) {
        String nameLocation = "";
        try {
            // Asks for at most one address; the result is kept in a field.
            addresses = geo.getFromLocation(mlatitiude, mlongitude, 1);
            if (addresses == null || addresses.isEmpty()) {
                Util.LOGD(tag, "Waiting for Location");
            } else {
                if (addresses.size() > 0) {
                    addressCam = addresses.get(0);
                    Util.LOGD(tag,"name location:"+addressCam.getPostalCode()+", "+ addressCam.getFeatureName()+", "
                            +addressCam.getSubAdminArea()+", "+addressCam.getSubLocality()+", "+addressCam.getThoroughfare()+", "
                            +addressCam.getSubThoroughfare()+", "+addressCam.getLocality()+", "+addressCam.getAdminArea()+", "
                            +addressCam.getCountryName());
                    // feature name
                    nameLocation = (TextUtils.isEmpty(addressCam.getFeatureName()) ? "" : addressCam.getFeatureName() + ", ");
                    // sub locality
                    nameLocation = nameLocation + (TextUtils.isEmpty(addressCam.getSubLocality())|| nameLocation.contains(addressCam.getSubLocality()) ? "" : addressCam.getSubLocality() + ", ");
                    // street
                    nameLocation = nameLocation + (TextUtils.isEmpty(addressCam.getThoroughfare())|| nameLocation.contains(addressCam.getThoroughfare()) ? "" : addressCam.getThoroughfare() + ", ");
                    // sub admin
                    nameLocation = nameLocation + (TextUtils.isEmpty(addressCam.getSubAdminArea()) || nameLocation.contains(addressCam.getSubAdminArea()) ? "" : addressCam.getSubAdminArea() + ", ");
                    // admin
                    nameLocation = nameLocation + (TextUtils.isEmpty(addressCam.getAdminArea()) ? "" : addressCam.getAdminArea() + "");
                    return nameLocation;

                } else {
                    Util.LOGD(tag, "---not found address-----");
                }
            }

        } catch (Exception e) {
            System.err.println(e.getMessage());
        }

        // Reached only when the Geocoder gave no name; a thrown error gives an empty name.
        try {
            nameLocation = getAddrByWeb(mlatitiude, mlongitude);
        } catch (Exception e) {

            e.printStackTrace();
            nameLocation = "";
        }
        return nameLocation;
    }

    /**
     * Cancels any running lookup so an older result cannot overwrite a newer label, then starts a
     * new one and refreshes the nearest-car time.
     */
    private void getNameLocationByType(int type, LatLng target) {
        // cancel(true) stops onPostExecute from running for the old task.
        if (getNameLocationAT != null) {
            getNameLocationAT.cancel(true);
        }

        getNameLocationAT = new GetNameLocationAT(this);
        getNameLocationAT.execute(target.latitude + "", target.longitude + "");
        // Runs at once on the main thread, without waiting for the lookup.
        calculatorTime();

    }

    /**
     * Looks up a name for a point off the main thread and writes it into whichever field is
     * focused when the lookup finishes. It holds the fragment weakly so a late result cannot keep
     * the fragment alive.
     */
    private static class GetNameLocationAT extends AsyncTask<String, String, String> {

        String tag = "GetNameLocationAT";
        double latitude, longitude;
        WeakReference<MLMapFragment> fragment;

        /**
         * The constructor runs on the calling main thread and sets the loading placeholder on the
         * focused field right away.
         */
        GetNameLocationAT(MLMapFragment mlMapFragment) {
            fragment = new WeakReference<>(mlMapFragment);
            // The fragment was just passed in, so it is not null here.
            if (fragment.get().currSearchLocation == SEARCH_START_LOCATION) {
                fragment.get().tvStartLocation.setText(fragment.get().mainAct.getResources().getString(R.string.txt_loading_location));
            } else if (fragment.get().currSearchLocation == SEARCH_END_LOCATION) {
                fragment.get().tvEndLocation.setText(fragment.get().mainAct.getResources().getString(R.string.txt_loading_location));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Parses the two string coordinates and calls the fragment's blocking lookup. A collected
         * fragment or bad input gives an empty name.
         */
        @Override
        protected String doInBackground(String... params) {
            String nameLocation = "";
            if (fragment.get() != null) {
                try {

                    latitude = Double.parseDouble(params[0]);
                    longitude = Double.parseDouble(params[1]);
                    // This may make network calls, which is why it runs in the background.
                    nameLocation = fragment.get().getCurrNameLocation(latitude, longitude);
                } catch (Exception e) {
                    System.err.println(e.getMessage());
                }
            }
            return nameLocation;

        }

        /**
         * The result goes to the field focused now, which may differ from the field focused when
         * the lookup began. An empty result leaves the placeholder.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (fragment.get() != null) {
                Util.LOGD(tag, "---onPostExecute: result=" + result);
                // The name is written only when the result is non-empty.
                if (!TextUtils.isEmpty(result)) {
                    if (fragment.get().currSearchLocation == SEARCH_START_LOCATION) {
                        fragment.get().startLocationName = result;
                        fragment.get().tvStartLocation.setText(result);
                        // A named start hides the plus button, which the minus button's handler
                        // reads as "a start exists".
                        fragment.get().imgPlusLocation.setVisibility(View.INVISIBLE);
                    } else if (fragment.get().currSearchLocation == SEARCH_END_LOCATION) {
                        fragment.get().endLocationName = result;
                        fragment.get().tvEndLocation.setText(result);
                    }
                }

            }

        }

    }

    /**
     * Last Geocoder result list, written from the background lookup.
     */
    List<Address> addresses;

    /**
     * Blocking HTTP GET to the web geocoder. It returns the first result's formatted_address, or
     * an empty string if the request, reading or parsing throws. The client is shut down in every
     * case.
     */
    private String getAddrByWeb(double mlatitiude, double mlongitude) {
        String json = "", mLocationAddress = "";
        HttpClient httpclient = new DefaultHttpClient();
        // The coordinates go into the query with Java's default double formatting.
        String url = Config.URL_MAPS_API + "geocode/json?latlng=" + mlatitiude + "," + mlongitude
                + "&sensor=true";
        Util.LOGD("postURL HAODV", url);
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse response = httpclient.execute(httpGet);

            // json is UTF-8 by default
            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = rd.readLine()) != null) {
                sb.append(line).append("\n");
            }
            json = sb.toString();

            // Throws when "results" is empty or missing; the empty catch then leaves the name
            // empty.
            mLocationAddress = new JSONObject(json).getJSONArray("results").getJSONObject(0)
                    .getString("formatted_address");

        } catch (Exception e) {
        } finally {
            // Releases the connection and its stream.
            httpclient.getConnectionManager().shutdown();
        }

        Util.LOGD("mLocationNameAddresss", "" + mLocationAddress);

        return mLocationAddress;
    }

    /**
     * Applies a point chosen in the search dialog. It fills the label and slides the marker; when
     * a position was given it also moves the camera, and the camera move triggers onCameraChange,
     * which records the point and, in the call-car state, geocodes it again. The extra note is
     * kept only for the start.
     */
    @Override
    public void onSuccessFindLocation(int type, String nameLocation, String moreInfo, LatLng latLng) {
        Util.LOGD(tag, "-onSuccessFindLocation: type=" + type + " name=" + nameLocation + " lat="
                + (latLng == null ? "0" : latLng.latitude) + " lng=" + (latLng == null ? "0" : latLng.longitude));
        if (type == SEARCH_END_LOCATION) {
            tvEndLocation.setText(nameLocation);
            moveMarkerToLatlng(latLng, mkEnd);
            Util.LOGD("aotuong", "000 moveMarkerToLatlng(latLng, mkEnd);");
            // A null position leaves the camera where it is; moveMarkerToLatlng also did nothing
            // for null.
            if (latLng != null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            }
        } else { // start
            tvStartLocation.setText(nameLocation);
            moveMarkerToLatlng(latLng, mkStart);

            // The note goes out as "description" in requestCar.
            moreInfoRequestCar = moreInfo;
            Util.LOGD("aotuong", "000 moveMarkerToLatlng(latLng, mkStart);");
            if (latLng != null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            }
        }

    }

    /**
     * A null or empty code is stored as an empty string.
     */
    @Override
    public void onSuccessInputPromotionTip(int type, String txt, String code) {
        // Empty codes map to the same empty string as null ones.
        if (!TextUtils.isEmpty(code)) {
            setPromotionTipsByType(type, txt, code);
        } else {
            setPromotionTipsByType(type, txt, "");
        }
    }

    /**
     * The type is DialogInputPromotionTip's DIALOG_PROMOTION or DIALOG_TIPS.
     */
    private void setPromotionTipsByType(int type, String description, String promotionCode) {
        switch (type) {
            case DialogInputPromotionTip.DIALOG_PROMOTION:
                // The code is what requestCar sends; the description is only shown. An empty
                // description hides the code line even when a code is set.
                this.promotionCode = promotionCode;
                promotionCodeShow = description;
                if (!TextUtils.isEmpty(promotionCodeShow)) {
                    tvPromotionDes.setText(promotionCodeShow);
                    tvPromotionCode.setText(getString(R.string.txt_promotion_code, this.promotionCode));
                    tvPromotionCode.setVisibility(View.VISIBLE);
                } else {
                    tvPromotionDes.setText(mainAct.getResources().getString(R.string.txt_promotion));
                    tvPromotionCode.setVisibility(View.GONE);
                }
                break;
            case DialogInputPromotionTip.DIALOG_TIPS:
                // The raw amount is kept for requestCar, and the label shows it formatted by
                // Util.zenMoney with a " VND" suffix.
                tips = description;
                if (!TextUtils.isEmpty(tips)) {
                    tvTips.setText(String.format("%s%s", Util.zenMoney(tips), " VND"));
                } else {
                    tvTips.setText(mainAct.getResources().getString(R.string.txt_tips));
                }
                break;
        }

    }

    /**
     * Removes the line from the map; the field keeps the removed line.
     */
    private void removeLineDirection(){
        if(lineDirection!=null){
            lineDirection.remove();
        }
    }

    /**
     * Parses a directions response off the main thread and draws one polyline. It holds the
     * fragment weakly so a late response cannot keep it alive.
     */
    private static class ParserDirectionTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        private String tag = "ParserDirectionTask";
        WeakReference<MLMapFragment> fragment;

        ParserDirectionTask(MLMapFragment mlMapFragment) {
            fragment = new WeakReference<>(mlMapFragment);
        }


        /**
         * Returns null on a parse error or when the fragment is gone; onPostExecute shows an error
         * toast for null.
         */
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            List<List<HashMap<String, String>>> routes = null;
            if (fragment.get() == null) {
                return null;
            }

            try {
                JSONObject jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();

                routes = parser.parse(jObject);
            } catch (Exception e) {
                System.err.println(e.getMessage());
            }
            return routes;
        }

        /**
         * Draws only when the fragment is still in the call-car state. With several routes, each
         * loop pass replaces lineOptions, so only the last route is drawn. An empty route list
         * draws nothing.
         */
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            if (fragment.get() == null) {
                return;
            }
            // A null result comes from a parse error or a collected fragment; the fragment check
            // above already returned in the second case.
            if (result == null) {
                Toast.makeText(fragment.get().context,
                        fragment.get().mainAct.getResources().getString(R.string.error_parse_direction),
                        Toast.LENGTH_LONG).show();
                return;
            }
            ArrayList<LatLng> points = null;
            PolylineOptions lineOptions = null;
            String distance = "";
            String duration = "";
            // traversing through routes
            for (int i = 0; i < result.size(); i++) {
                points = new ArrayList<>();
                lineOptions = new PolylineOptions();
                List<HashMap<String, String>> path = result.get(i);

                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);
                    // In each route's point list, entry 0 carries the distance and entry 1 the
                    // duration; coordinates start at entry 2.
                    if (j == 0) {
                        distance = point.get("distance");
                        continue;
                    } else if (j == 1) {
                        duration = point.get("duration");
                        continue;
                    }
                    // A missing "lat" or "lng" makes parseDouble throw here, inside onPostExecute.
                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);

                    points.add(position);
                }
                Util.LOGD(tag, "--distance:" + distance + " duration:" + duration);
                lineOptions.addAll(points);
                lineOptions.width(6);
                lineOptions.color(fragment.get().context.getResources().getColor(R.color.blue_mailinh));
            }

            // Drawing polyline in the Google Map for the last route
            if (lineOptions != null) {

                // Clears any line drawn since getDirection ran, so only one route shows.
                fragment.get().removeLineDirection();
                // If the passenger left point picking while parsing, nothing is drawn.
                if (fragment.get().currShowView == SHOW_CALL_CAR) {
                    fragment.get().lineDirection = fragment.get().mMap.addPolyline(lineOptions);
                }

            }

        }
    }

    /**
     * Fires when a tracked request has had no reply in time. An expired acceptance wait triggers
     * the last-route status check; any other request is resent until its numRetry reaches
     * maxRetry, then dropped with an error dialog. It holds the fragment weakly.
     */
    private static class HandlerTimeOut extends Handler {

        private String tag = "HandlerTimeOut";
        private WeakReference<MLMapFragment> fragment;

        HandlerTimeOut(MLMapFragment mlMapFragment) {
            fragment = new WeakReference<>(mlMapFragment);
        }

        /**
         * Messages use what = 1 with the service name as obj.
         */
        @Override
        public void handleMessage(Message msg) {
            if (fragment.get() != null) {
                if (msg.what == 1) {
                    String key = (String) msg.obj;
                    Util.LOGD(tag, "---handleMessage:key=" + key + " hmWaitingTimeOut.size:"
                            + fragment.get().hmWaitingTimeOut.size());
                    // A reply that already removed the key makes the timer a no-op.
                    if (!TextUtils.isEmpty(key) && fragment.get().hmWaitingTimeOut.size() > 0
                            && fragment.get().hmWaitingTimeOut.containsKey(key)) {

                        // The acceptance wait is never resent; the server is asked about the last
                        // route instead.
                        if ("VEHICLE_ACCEPT_REQUEST".equals(key)) {
                            fragment.get().checkCurrStatus();
                            fragment.get().hmWaitingTimeOut.remove(key);
                        } else {
                            ObjDataSend dataSend = fragment.get().hmWaitingTimeOut.get(key);
                            Util.LOGD(tag, "dataSend.numRetry:" + dataSend.numRetry);
                            // The resend goes through putMessage with isNew false, which
                            // increments numRetry and re-arms the timer.
                            if (dataSend.numRetry < fragment.get().maxRetry) {
                                fragment.get().putMessage(dataSend.routingKey, dataSend.data, dataSend.serviceName, false);
                            } else {
                                // retries exhausted
                                fragment.get().hmWaitingTimeOut.remove(key);
                                // A cancel that never got a reply also resets the wait panel and
                                // the button label so the passenger can try again.
                                if ("PASSENGER_CANCEL_REQUEST".equals(key)) {
                                    fragment.get().progressDialog.hideLoading();
                                    fragment.get().showWaitConfirmRequestCar(false);
                                    fragment.get().btnCallCar.setText(fragment.get().mainAct.getResources()
                                            .getString(R.string.btn_call_car));

                                }
                                // Every dropped request, cancel or not, ends with this error
                                // dialog.
                                MyDialogShow.showDialogError(fragment.get().mainAct.getResources().getString(R.string.error_timeout_rabit), fragment.get().context);

                            }
                        }
                    } else {
                        Util.LOGD(tag, "--hmWaitingTimeOut not contains key--:" + key);
                    }

                }

            }

        }

    }

    /**
     * Shows the popup page in the Vietnamese or English version based on the stored app language.
     * A page that does not load shows nothing.
     */
    private void showPopupPromotion(Popup popup) {
        final MyDialogWeb myDialogWeb = new MyDialogWeb(context, R.style.DialogRadius);
        myDialogWeb.setCancelable(false);
        // Any language other than LANGUAGE_VI gets the English URL.
        boolean resultLoad = myDialogWeb.loadUrl(Constants.LANGUAGE_VI.equals(dataStore.getMyLanguage())
                ? popup.getUrlContentVi() : popup.getUrlContentEn());
        if (resultLoad) {
            myDialogWeb.show();
        }
    }

    /**
     * Asks the config service for a dashboard popup for this passenger. If building the body
     * throws, the entity stays null and the post is still made.
     */
    private void getPopUpInfo() {
        passengerId = dataStore.getPassengerId();
        StringEntity entity = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("serviceName", "SYSTEM_GET_POPUP_INFO");
            jo.put("passengerId", passengerId);
            jo.put("appType", "PASSENGER");
            jo.put("popCategory", "DASHBOARD");
            Util.LOGD("getPopUpInfo Data: ", jo.toString());
            entity = new StringEntity(jo.toString(), "UTF-8");
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
        // onFailure only logs, and onFailTimeout only hides the loading dialog, which this request
        // never showed.
        MposRestClient.getInstance(context).post(context, Config.SYS_CONFIG, entity, "application/json; charset=utf-8",
                new MyAsyncHttpResponseHandler(context) {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                        Util.LOGD(tag, "onFailure: getPopUpInfo() -->");
                    }

                    @Override
                    public void onFailTimeout() {
                        progressDialog.hideLoading();
                    }

                    @Override
                    public void onSuccessOk(int arg0, Header[] arg1, byte[] arg2) {
                        Util.LOGD(tag, "onSuccessOk: getPopUpInfo() -->" + new String(arg2));
                        GsonBuilder builder = new GsonBuilder();
                        Gson mGson = builder.create();
                        BasePopup popup = mGson.fromJson(new String(arg2), BasePopup.class);
                        // The popup appears only when the reply has a popup and its error code is
                        // "1000".
                        if (popup.getPopup() != null && "1000".equals(popup.getErrObj().code)) {
                            showPopupPromotion(popup.getPopup());
                        }
                    }
                });

    }






}
