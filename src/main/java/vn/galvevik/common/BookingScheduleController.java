/*
 * Full-screen dialog where a passenger picks a date and time for a ride between two named places
 * and sends it to the server as a schedule. The factory stores the start name, end name and a
 * LatLng in the arguments, and onCreateView reads them, binds the views and wires the booking
 * button. Pressing the button checks that the chosen moment isn't in the past and stores it as
 * epoch milliseconds in timeBook. bookingSchedule then posts a JSON body and turns the response
 * code into a toast, closing the dialog and firing the callback on success.
 */
package vn.galvevik.common;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.model.LatLng;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.Calendar;

import org.json.JSONObject;

import vn.galvevik.common.json.BaseObjJson;
import vn.galvevik.customview.MyDialogShow;
import vn.galvevik.customview.MyProgressDialog;
import vn.galvevik.mailinhgrab.R;
import vn.galvevik.mailinhgrab.ViewToolBar;
import vn.galvevik.utils.Config;
import vn.galvevik.utils.ToastUtil;
import vn.galvevik.utils.Util;

public class BookingScheduleController extends DialogFragment {
    Context context;
    DataStoreApp dataStore;
    String startLocation, endLocation, timeBook;
    /**
     * Set only when the fragment was created with arguments.
     */
    LatLng latlngBook;
    private ToastUtil toastUtil;
    /*----------------------------
    '* here is View part
    '*-------------------------*/
    @BindView(R.id.tv_start_location)
    TextView tvStartLocation;
    @BindView(R.id.tv_end_location)
    TextView tvEndLocation;
    @BindView(R.id.btn_booking)
    Button btnBooking;

    @BindView(R.id.datepicker)
    DatePicker datepicker;
    @BindView(R.id.timepicker)
    TimePicker timepicker;
    /*----------------------------
    '* here is view toolbar
    '*-------------------------*/
    ViewToolBar vToolBar;
    private MyProgressDialog mPrgdl;

    public interface CallBackBooking {
        public void onSuccessBooking();
    }
    /**
     * Called after a successful booking, once the dialog has been dismissed.
     */
    CallBackBooking callBackBooking;

    public void setObjectCallBack(CallBackBooking mCallBackBooking) {
        this.callBackBooking = mCallBackBooking;
    }

    public static BookingScheduleController newInstanceBookingScheduleController() {
        // Leaves the arguments empty, so the location names and latlngBook stay unset.
        return new BookingScheduleController();
    }

    public static BookingScheduleController newInstanceBookingScheduleController(String startName, String endName, LatLng latlng) {
        BookingScheduleController f = new BookingScheduleController();
        Bundle args = new Bundle();
        args.putString("KEY_START_NAME", startName);
        args.putString("KEY_END_NAME", endName);
        args.putParcelable("KEY_LATLNG", latlng);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Gives the dialog window the slide-in and slide-out animation style.
        dialog.getWindow().getAttributes().windowAnimations = R.style.updownDialog;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen translucent theme without a title bar, so the layout covers the activity.
        setStyle(DialogFragment.STYLE_NORMAL,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // The application context serves toasts, strings, storage and the HTTP client, while the
        // progress dialog gets the activity because a dialog needs an activity window.
        context = getActivity().getApplicationContext();
        dataStore = new DataStoreApp(context);
        mPrgdl = new MyProgressDialog(getActivity());
        toastUtil = new ToastUtil(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking_schedule, container);
        vToolBar = new ViewToolBar(context, view);
        vToolBar.showTextTitle(getString(R.string.txt_title_booking));
        vToolBar.showButtonCancel(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismisDialog();
            }
        });

        // Binding must come after inflation and before the listener and setText calls below that
        // use the bound views.
        ButterKnife.bind(this, view);
        //-- get info
        Bundle bundle = getArguments();
        if (bundle != null) {
            // An empty string is used when a key is missing.
            startLocation = bundle.getString("KEY_START_NAME", "");
            endLocation = bundle.getString("KEY_END_NAME", "");
            latlngBook = bundle.getParcelable("KEY_LATLNG");
        }

        btnBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a valid time reaches bookingSchedule, and the check also fills timeBook.
                if (checkTimeIsValidate()) {
                    bookingSchedule();
                }
            }
        });
        tvStartLocation.setText(startLocation);
        tvEndLocation.setText(endLocation);
        return view;
    }

    private void dismisDialog() {
        dismiss();
    }

    private boolean checkTimeIsValidate() {
        /**
         * -- validate time input
         */
        long currTime = System.currentTimeMillis();
        // Seconds and milliseconds keep the current clock values because they aren't reset, and
        // currTime is read first. So at 10:15:40.250, picking 10:15 today passes by a few
        // milliseconds, while picking 10:14 fails.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, datepicker.getYear());
        c.set(Calendar.MONTH, datepicker.getMonth());
        c.set(Calendar.DAY_OF_MONTH, datepicker.getDayOfMonth());
        c.set(Calendar.HOUR_OF_DAY, timepicker.getCurrentHour());
        c.set(Calendar.MINUTE, timepicker.getCurrentMinute());
        long time = c.getTimeInMillis();

        if (time < currTime) {
            toastUtil.showToast(context.getString(R.string.error_wrong_time));
            return false;
        }

        // Stored as the decimal string of epoch milliseconds, which is sent as scheduleTime.
        timeBook = time + "";

        return true;
    }

    private void bookingSchedule() {
        JSONObject jo;
        // If building the JSON throws, entity stays null and the post below is still made.
        StringEntity entity = null;
        try {
            jo = new JSONObject();
            jo.put("serviceName", "API_UPDATE_SCHEDULE");
            // The passenger id comes from stored app data, not from the fragment arguments.
            jo.put("passengerId", dataStore.getPassengerId());
            jo.put("scheduleTime", timeBook);
            jo.put("startLocation", startLocation);
            jo.put("endLocation", endLocation);
            jo.put("latitude", latlngBook.latitude);
            jo.put("longitude", latlngBook.longitude);

            Util.LOGD("Data: ", jo.toString());
            entity = new StringEntity(jo.toString(), "UTF-8");

        } catch (Exception e) {
            System.err.println(e.getMessage());
        }

        // Posted as UTF-8 JSON. The progress dialog is shown on start and hidden on failure,
        // timeout and success.
        MposRestClient.getInstance(context).post(context, Config.API_ML_2, entity, "application/json; charset=utf-8",
                new MyAsyncHttpResponseHandler(context) {

                    @Override
                    public void onStart() {
                        super.onStart();
                        mPrgdl.showLoading("");
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
                        mPrgdl.hideLoading();
                        MyDialogShow.showDialogError(context);
                    }

                    @Override
                    public void onFailTimeout() {
                        mPrgdl.hideLoading();
                    }
                    @Override
                    public void onSuccessOk(int statusCode, Header[] headers, byte[] responseString) {
                        mPrgdl.hideLoading();
                        try {
                            JsonParser paser = new JsonParser();
                            JSONObject jRoot = new JSONObject(new String(responseString));
                            BaseObjJson baseJson = new BaseObjJson();
                            // checkHaveError fills baseJson from the root object, and its code
                            // field selects the branch below.
                            paser.checkHaveError(jRoot, baseJson);

                            // Code "1000" is treated as success, "1025" gets its own schedule-time
                            // message, and any other code gets the generic error toast.
                            if ("1000".equals(baseJson.code)) {

                                toastUtil.showToast(context.getString(R.string.alert_success_booking_schedule));
                                // The dialog is dismissed before the callback runs.
                                dismisDialog();
                                if(callBackBooking != null){
                                    callBackBooking.onSuccessBooking();
                                }
                            } else if("1025".equals(baseJson.code)){
                                //--thong bao loi lich book trung thoi gian
                                toastUtil.showToast(context.getString(R.string.error_invalid_schedule_time));
                            }else{
                                toastUtil.showToast(context.getString(R.string.error_default));
                            }

                        } catch (Exception e) {
                            // A response that can't be parsed shows the generic error dialog
                            // instead of a toast.
                            System.err.println(e.getMessage());
                            MyDialogShow.showDialogError(context);
                        }

                    }

                });

    }
}
