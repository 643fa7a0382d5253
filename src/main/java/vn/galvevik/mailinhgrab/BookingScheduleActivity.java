/*
 * Lets a passenger pick a date and time for a trip and posts it as a scheduled booking. The trip's
 * place names, vehicle type and a LatLng arrive in the launching intent. initView fills the labels
 * and seeds the chosen date and time from now. The date and time dialogs report back through the
 * picker callbacks, which update the year..min fields and the labels. Pressing book first rebuilds
 * that moment and rejects past times, which also fills timeBook; bookingSchedule then sends the
 * request as JSON and finishes with RESULT_OK on response code 1000.
 */
package vn.galvevik.mailinhgrab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

import vn.galvevik.common.DataStoreApp;
import vn.galvevik.common.GaController;
import vn.galvevik.common.JsonParser;
import vn.galvevik.common.MposRestClient;
import vn.galvevik.common.MyAsyncHttpResponseHandler;
import vn.galvevik.common.json.BaseObjJson;
import vn.galvevik.customview.MyDialogShow;
import vn.galvevik.customview.MyProgressDialog;
import vn.galvevik.utils.Config;
import vn.galvevik.utils.ToastUtil;
import vn.galvevik.utils.Util;

public class BookingScheduleActivity extends BaseActivity implements TimePickerFragment.OnTimePickerListener, DatePickerFragment.OnDatePickerListener {
    @BindView(R.id.datepicker)
    DatePicker datepicker;
    @BindView(R.id.timepicker)
    TimePicker timepicker;
    @BindView(R.id.btn_booking)
    Button btnBooking;
    @BindView(R.id.v_date)
    View vDate;
    @BindView(R.id.v_time)
    View vTime;
    @BindView(R.id.tv_date)
    TextView tvSelectedDate;
    @BindView(R.id.tv_time)
    TextView tvSelectedTime;
    @BindView(R.id.tv_start_location)
    TextView tvStartLocation;
    @BindView(R.id.tv_end_location)
    TextView tvEndLocation;

    private Context context;
    private ViewToolBar vToolBar;
    private MyProgressDialog mPrgdl;
    private DataStoreApp dataStore;

    private ToastUtil toastUtil;
    /**
     * Epoch milliseconds as a decimal string, written only when checkTimeIsValidate passes;
     * bookingSchedule reads it, so the check must run first.
     */
    private String timeBook;

    private String startLocation;
    private String endLocation;
    /**
     * Point sent as latitude and longitude in the request.
     */
    private LatLng latlngBook;
    private String vehicleType;

    private final String TAG = BookingScheduleActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_schedule);
        context = this;
        dataStore = new DataStoreApp(this);
        mPrgdl = new MyProgressDialog(context);
        toastUtil = new ToastUtil(context);
        // receive data from intent
        Intent i = getIntent();
        startLocation = i.getStringExtra("startName");
        endLocation = i.getStringExtra("endName");
        vehicleType = i.getStringExtra("vehicleType");
        // The launcher must pass a Bundle extra holding a "latlng" Parcelable; the LatLng is read
        // from inside that bundle.
        Bundle bundle = i.getParcelableExtra("bundle");
        latlngBook = bundle.getParcelable("latlng");

        // Runs after the extras are read, because it writes startLocation and endLocation into the
        // labels.
        initView();

        //Start GA
        MyApplication myApplication = (MyApplication) getApplication();
        GaController.sendTrackerScreenName(myApplication.getDefaultTracker(), "BookingSchedule");
    }

    private void initView() {
        View view = findViewById(R.id.container);

        vToolBar = new ViewToolBar(context, view);
        vToolBar.showTextTitle(getString(R.string.txt_title_booking));
        vToolBar.showButtonBack(true);

        // Binding has to happen before the bound TextViews below are used; views are looked up
        // under the container view.
        ButterKnife.bind(this, view);

        tvStartLocation.setText(startLocation);
        tvEndLocation.setText(endLocation);

        // Seeds the pickers' state with the current moment, e.g. at 14:05 the time label shows
        // 14:05 and hour=14, min=5.
        Calendar c = getCalendar();
        int hour_of_day = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day_of_month = c.get(Calendar.DAY_OF_MONTH);
        // These setters also fill the fields that checkTimeIsValidate reads, so booking without
        // opening a picker targets the current minute.
        setCurrentTime(hour_of_day, minute);
        setCurrentDate(year, month, day_of_month);
    }


    /**
     * Dispatches by view id; the booking request only goes out when the chosen time passes the
     * check.
     */
    @OnClick({R.id.btn_booking, R.id.v_date, R.id.v_time})
    public void doOnClick(View v) {
        switch (v.getId()) {
            case R.id.v_date:
                showDatePickerDialog(v);
                break;
            case R.id.v_time:
                showTimePickerDialog(v);
                break;
            case R.id.btn_booking:
                if (checkTimeIsValidate()) {
                    bookingSchedule();
                }
                break;
        }
    }

    /**
     * Chosen date and time parts; month is zero-based as in Calendar (0 = January). Only
     * setCurrentDate and setCurrentTime write them.
     */
    int year, month, day, hour, min;

    /**
     * Builds the chosen moment on a fresh Calendar of now, so its seconds and milliseconds come
     * from the current instant, not zero. Example: seeded 14:05 and pressed at 14:05:30 gives
     * 14:05:30 plus a few ms, which is not before currTime, so it passes. Pressed at 14:06:10, it
     * gives 14:05:10, which is earlier, so a toast shows and false is returned.
     */
    private boolean checkTimeIsValidate() {
        boolean isValidate = true;
        // Taken before the Calendar is created, so a pick in the current minute never compares as
        // earlier.
        long currTime = System.currentTimeMillis();
        Calendar c = getCalendar();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        long time = c.getTimeInMillis();
        if (time < currTime) {
            toastUtil.showToast(context.getString(R.string.error_wrong_time));
            isValidate = false;
        } else {
            timeBook = time + "";
        }
        return isValidate;
    }

    /**
     * Builds the API_UPDATE_SCHEDULE body from the passenger id, timeBook, the place names, the
     * vehicle type and the coordinates. It posts the body as UTF-8 JSON to Config.API_ML_2. A
     * failure shows an error dialog, a timeout only hides the spinner, and a reply gets parsed for
     * its code.
     */
    private void bookingSchedule() {
        StringEntity entity = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("serviceName", "API_UPDATE_SCHEDULE");
            jo.put("passengerId", dataStore.getPassengerId());
            jo.put("scheduleTime", timeBook);
            jo.put("startLocation", startLocation);
            jo.put("endLocation", endLocation);
            jo.put("latitude", latlngBook.latitude);
            jo.put("vehicleType", vehicleType);
            jo.put("longitude", latlngBook.longitude);

            Util.LOGD("Data: ", jo.toString());
            entity = new StringEntity(jo.toString(), "UTF-8");
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
        MyAsyncHttpResponseHandler handler = new MyAsyncHttpResponseHandler(context) {
            @Override
            public void onStart() {
                super.onStart();
                // The spinner shows at start, and each outcome callback below hides it.
                mPrgdl.showLoading("");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mPrgdl.hideLoading();
                MyDialogShow.showDialogError(context);
            }

            @Override
            public void onFailTimeout() {
                mPrgdl.hideLoading();
            }

            @Override
            public void onSuccessOk(int statusCode, Header[] headers, byte[] responseBody) {
                mPrgdl.hideLoading();
                try {
                    JsonParser jsonParser = new JsonParser();
                    JSONObject jRoot = new JSONObject(new String(responseBody));
                    BaseObjJson baseJson = new BaseObjJson();
                    // baseJson.code is read after checkHaveError has been given the parsed root;
                    // the code picks which toast follows.
                    jsonParser.checkHaveError(jRoot, baseJson);

                    // Code 1000 toasts success, hands RESULT_OK to the caller and closes. Code
                    // 1025 shows the invalid-schedule-time message. Any other code shows the
                    // default error.
                    if ("1000".equals(baseJson.code))
                    {
                        toastUtil.showToast(context.getString(R.string.alert_success_booking_schedule));
                        setResult(RESULT_OK);
                        BookingScheduleActivity.this.finish();
                    }
                    else if("1025".equals(baseJson.code))
                    {
                        toastUtil.showToast(context.getString(R.string.error_invalid_schedule_time));
                    }
                    else
                    {
                        toastUtil.showToast(context.getString(R.string.error_default));
                    }
                } catch (Exception e) {
                    System.err.println(e.getMessage());
                    MyDialogShow.showDialogError(context);
                }
            }
        };
        MposRestClient.getInstance(context).post(context, Config.API_ML_2, entity, "application/json; charset=utf-8", handler);

    }

    /**
     * The fragment reports back through setTimePicker because this activity is registered as its
     * callback.
     */
    public void showTimePickerDialog(View v) {
        TimePickerFragment timePickerFragment = TimePickerFragment.newInstanceTimePickerFragment();
        timePickerFragment.setObjectCallBack(this);
        timePickerFragment.show(getFragmentManager(), TimePickerFragment.class.getSimpleName());
        Util.LOGD(TAG, TimePickerFragment.class.getSimpleName());
    }

    /**
     * The chosen date comes back through setDatePicker.
     */
    public void showDatePickerDialog(View v) {
        DatePickerFragment datePickerFragment = DatePickerFragment.newInstanceDatePickerFragment();
        datePickerFragment.setObjectCallBack(this);
        datePickerFragment.show(getFragmentManager(), DatePickerFragment.class.getSimpleName());
    }

    /**
     * Stores the hour and minute and shows them as HH:mm, e.g. (9, 5) is shown as "09:05".
     */
    private void setCurrentTime(int hourOfDay, int minute) {
        hour = hourOfDay;
        min = minute;
        Calendar c = getCalendar();
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        tvSelectedTime.setText(sdf.format(c.getTime()));
    }

    /**
     * Stores the date parts and shows them as dd/MM/yyyy; month is zero-based, so (y, 0, 7) is
     * shown as 07/01/y.
     */
    private void setCurrentDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        Calendar c = getCalendar();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        tvSelectedDate.setText(sdf.format(c.getTime()));
    }

    /**
     * Every Calendar here uses the default zone and locale, so the chosen time and
     * System.currentTimeMillis are compared on the same basis.
     */
    private Calendar getCalendar() {
        return Calendar.getInstance(TimeZone
                .getDefault(), Locale.getDefault());
    }

    /**
     * Picker callbacks only route to the setters, which keep the fields and labels in step.
     */
    @Override
    public void setDatePicker(int year, int monthOfYear, int dayOfMonth) {
        setCurrentDate(year, monthOfYear, dayOfMonth);
    }

    @Override
    public void setTimePicker(int hourOfDay, int minute) {
        setCurrentTime(hourOfDay, minute);
    }
}
