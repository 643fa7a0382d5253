/*
 * Home screen with entry points for scheduling a ride, finding a car, route history and the
 * regional call-centre list. On creation it makes MainActivity's toolbar transparent and, if
 * MainActivity is booking, hands over to startMlMap; on every resume it sets
 * main.isShowCurrentRoute and re-checks the passenger's last route. Finding a car asks
 * LastRouteController whether the passenger is still waiting, then either opens MapActivity to
 * follow an assigned driver, offers a fresh request in a dialog, or falls back to startMlMap. The
 * call-centre path posts GET_CALL_CENTRE, moves entries matching the device's postal code to the
 * front, and shows them in DialogCallCenter. Location comes from a GoogleApiClient built in
 * onCreateView, connected in onStart and disconnected in onStop.
 */
package vn.galvevik.mailinhgrab;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import vn.galvevik.common.DataStoreApp;
import vn.galvevik.common.JsonParser;
import vn.galvevik.common.LastRouteController;
import vn.galvevik.common.MposRestClient;
import vn.galvevik.common.json.CityCallCenter;
import vn.galvevik.common.json.LastRouteJson;
import vn.galvevik.customview.MyDialog;
import vn.galvevik.customview.MyDialogShow;
import vn.galvevik.customview.MyProgressDialog;
import vn.galvevik.utils.Config;
import vn.galvevik.utils.MapsUtil;
import vn.galvevik.utils.Util;

public class FragmentHome extends BaseFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private View v;
    @BindView(R.id.v_call_center)
    View vCallCenter;
    @BindView(R.id.v_find_car)
    View vFindCar;
    @BindView(R.id.v_schedule)
    View vSchedule;
    @BindView(R.id.v_current_route)
    View vCurrRoute;
    @BindView(R.id.btn_history_route)
    Button btnHistoryRoute;
    String tag = getClass().getSimpleName();
    /**
     * Stays null until setObjectCallBack is called, and then the history button does nothing.
     */
    CallbackMainActivity callback;
    MainActivity main;
    MyApplication myApplication;
    LastRouteController voteControler;
    private GoogleApiClient mGoogleApiClient;
    private DataStoreApp dataStore;

    public static FragmentHome newInstanceFragmentHome() {
        return new FragmentHome();
    }

    public void setObjectCallBack(CallbackMainActivity mCallbackMainActivity) {
        callback = mCallbackMainActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataStore = new DataStoreApp(context);
        voteControler = new LastRouteController(context);
        // Both casts require the host context to be a MainActivity that is also the activity of a
        // MyApplication.
        myApplication = (MyApplication) ((Activity) context).getApplication();

        main = (MainActivity) context;
        main.vToolBar.setFullTransParent(true);
        if (main.isBooking){
            main.startMlMap(this);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_home, container, false);
        initView();
        // dataStore is already created in onCreate; this replaces it with a new instance each time
        // the view is built.
        dataStore = new DataStoreApp(context);
        // When Play services are missing the client is never built, mGoogleApiClient stays null,
        // and onStart, onStop and onConnectionSuspended skip it.
        if (checkPlayServices()) {
            buildGoogleApiClient();
        }
        return v;
    }

    /**
     * Kiểm tra có google play service không
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // A recoverable error shows the platform dialog with request code 1000, but the
                // method still returns false, so no client is built for this view.
                GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) context, 1000)
                        .show();
            } else {
                Toast.makeText(context, "This device is not supported.", Toast.LENGTH_LONG)
                        .show();
            }
            return false;
        }
        return true;

    }

    private void initView() {
        ButterKnife.bind(this, v);
    }

    @OnClick({R.id.v_find_car, R.id.v_call_center, R.id.v_schedule, R.id.btn_history_route})
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.v_schedule:
                // Scheduling opens MapActivity with "booking" true; the dialog path in
                // checkCurrStatus opens it with false.
                startCallCar(true);
                break;
            case R.id.v_find_car:
                checkCurrStatus();
                break;
            case R.id.btn_history_route:
                if (callback != null) {
                    callback.onSelectMenu(MainActivity.MENU_ROUTE_HISTORY);
                }
                break;
            case R.id.v_call_center:
                getListCallCenter();
                break;

        }
    }

    private void startCallCar(boolean isBooking) {
        Intent intentNearest = new Intent(context, MapActivity.class);
        intentNearest.putExtra("booking",isBooking);
        startActivity(intentNearest);
    }

    private void checkCurrStatus() {
        // The server result decides where the user goes; this is also called on every onResume, so
        // returning to the home screen can itself open MapActivity or call startMlMap.
        voteControler.checkLastRouteInfo(dataStore.getPassengerId(), 1, new LastRouteController.CallbackCheckLastRoute() {
            @Override
            public void onSuccess(LastRouteJson lastRoute) {
                if ("WAITING".equalsIgnoreCase(lastRoute.waitCarStatus)){
                    // A non-empty vehicleId other than "0" is taken to mean a driver is attached,
                    // and driverInfo is passed to MapActivity under "driverInfo" with "waiting"
                    // set; driverInfo must be non-null for this test.
                    if (!TextUtils.isEmpty(lastRoute.driverInfo.vehicleId)&&!"0".equals(lastRoute.driverInfo.vehicleId)){
                        Intent intent = new Intent(context, MapActivity.class);
                        intent.putExtra("waiting",true);
                        intent.putExtra("driverInfo", lastRoute.driverInfo);
                        startActivity(intent);
                    }else {
                        // Waiting with no vehicle: the notice's OK button starts a new non-booking
                        // MapActivity.
                        MyDialog dialog = new MyDialog(context);
                        dialog.setTitle(context.getString(R.string.txt_notice));
                        dialog.setTextOk(getString(R.string.btn_ok));
                        dialog.setBodyText(getString(R.string.alert_vehicle_cancel_request));
                        dialog.setOnClickListenerOk(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startCallCar(false);
                            }
                        });
                        dialog.setOnCancelListener(null);
                        dialog.show();
                    }
                }
                else {
                    // Any status other than WAITING, compared ignoring case, goes back to
                    // MainActivity's map flow, as does a failed check below.
                    main.startMlMap(FragmentHome.this);
                }
            }

            @Override
            public void onFail() {
                    main.startMlMap(FragmentHome.this);
            }
        });
    }

    /**
     * Created lazily in the handler's onStart and reused by later requests and by
     * showDialogCallCenter.
     */
    MyProgressDialog mPgdl;

    /**
     * Hien thi cac cuoc dien cua tong dai khu vuc
     */
    private void getListCallCenter() {
        StringEntity entity = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("serviceName", "GET_CALL_CENTRE");
            Util.LOGD("Data: ", jo.toString());
            entity = new StringEntity(jo.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        MposRestClient.getInstance(context).post(context, Config.API_ML_2, entity, "application/json; charset=utf-8",
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        if (mPgdl == null) mPgdl = new MyProgressDialog(context);
                        mPgdl.showLoading("");
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            Util.LOGD(tag, "system config:" + new String(response));
                            JsonParser jsonParser = new JsonParser();
                            ArrayList<CityCallCenter> arr = jsonParser.getArrCityCallCenter(new String(response));
                            // A null or empty list only hides the loading dialog, with no message;
                            // a non-empty list leaves hiding to showDialogCallCenter.
                            if (arr != null && arr.size() > 0) {
                                showDialogCallCenter(arr);
                            } else mPgdl.hideLoading();
                        } catch (Exception e) {
                            Util.LOGD(tag, "--parse error:" + e.getMessage());
                            mPgdl.hideLoading();
                            e.printStackTrace();
                            // Any parse exception, including one thrown inside
                            // showDialogCallCenter, lands here and shows the default error dialog.
                            MyDialogShow.showDialogError(getString(R.string.error_default), context);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        Util.LOGE("getSystemConfig Error: ", "" + e.getMessage());
                        e.printStackTrace();
                        mPgdl.hideLoading();
                        MyDialogShow.showDialogError(getString(R.string.error_default), context);

                    }
                });
    }

    private void showDialogCallCenter(ArrayList<CityCallCenter> arr) {
        // Stays empty if no location or no address with a postal code is found, and then the list
        // is shown in server order.
        String postalCode = "";
        Location mLastLocation = null;
        try {
            // The fused last location is tried first, then the network-based location, also when
            // there is no connected client to ask.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mLastLocation == null) {
                mLastLocation = MapsUtil.getCurrLatlngByNetwork(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mLastLocation != null) {
            try {
                Geocoder coder = new Geocoder(context, Locale.getDefault());
                List<Address> address;
                // Up to 10 addresses are asked for; the first one with a non-empty postal code is
                // used.
                address = coder.getFromLocation(mLastLocation.getLatitude(), mLastLocation.getLongitude(), 10);
                if (address != null && address.size() > 0) {
                    for (int i = 0; i < address.size(); i++) {
                        Address addressCam = address.get(i);
                        if (!TextUtils.isEmpty(addressCam.getPostalCode())) {
                            postalCode = addressCam.getPostalCode();
                            break;
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(postalCode)) {
            ArrayList<CityCallCenter> arrTemp = new ArrayList<>();
            String tempPC;
            int codeStart, codeEnd;
            // The postal code must be numeric, since parseInt here is outside any try.
            int iTempPC = Integer.parseInt(postalCode);
            String[] arrPC;
            for (int i = 0; i < arr.size(); i++) {
                tempPC = arr.get(i).postalCode;
                // An exact string match is accepted first; otherwise an entry like "700000-709999"
                // is read as a range using its first and last parts.
                if (postalCode.equals(tempPC)) {
                    arrTemp.add(arr.get(i));
                } else if (tempPC.contains("-")) {
                    arrPC = tempPC.split("-");
                    if (arrPC != null && arrPC.length > 0) {
                        codeStart = Integer.parseInt(arrPC[0]);
                        codeEnd = Integer.parseInt(arrPC[arrPC.length - 1]);
                        // Either bound order is accepted: device code 700100 matches both
                        // "700000-709999" and "709999-700000".
                        if ((codeStart <= iTempPC && iTempPC <= codeEnd) || (codeEnd <= iTempPC && iTempPC <= codeStart)) {
                            arrTemp.add(arr.get(i));
                        }
                    }
                }
            }
            if (arrTemp.size() > 0) {
                // removeAll drops the same objects that were collected, and addAll at index 0 puts
                // them back in front, keeping their original relative order.
                arr.removeAll(arrTemp);
                arr.addAll(0, arrTemp);
            }
        }
        // The loading dialog started by the request is hidden only here, just before the list
        // dialog appears.
        mPgdl.hideLoading();
        DialogCallCenter dialogCallCenter = DialogCallCenter.newInstanceDialogCallCenter(arr);
        dialogCallCenter.show(getFragmentManager(), DialogCallCenter.class.getName());
    }


    @Override
    public void onConnected(Bundle bundle) {

    }

    public interface CallbackMainActivity {
        public void onSelectMenu(int postion);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mGoogleApiClient != null)
            mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
        super.onStop();
    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }


    @Override
    public void onResume() {
        super.onResume();
        Util.LOGD(tag,"onresume fragmentHome: statusPassenger:"+myApplication.getStatusPassenger());
        // The current-route flag is set only when the passenger status is 4 and a vehicle is
        // stored; any other case clears it.
        if (myApplication.getStatusPassenger() == 4 && myApplication.getVehicleJson()!= null){
            main.isShowCurrentRoute= true;
        }else {
            main.isShowCurrentRoute= false;
        }
        checkCurrStatus();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection is retried straight away with connect on the same client.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

}
