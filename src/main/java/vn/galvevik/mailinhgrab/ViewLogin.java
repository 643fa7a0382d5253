/*
 * Runs the login screen inside a given root view. It binds the widgets, offers saved user names as
 * suggestions, and sends either a named login or a guest login as a JSON POST to Config.API_ML_2.
 * A named login takes two steps. startLogin reads and checks the fields, then hands control to the
 * ItfRunInit owner through runInit(typeLogin); a later call to initSuccess or runLogin posts the
 * request using the stored username and pass. On a success code both paths save the returned
 * passenger data in DataStoreApp, start MainActivity and finish the Activity, so the Context
 * passed in must be an Activity.
 */
package vn.galvevik.mailinhgrab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

import vn.galvevik.common.DataStoreApp;
import vn.galvevik.common.JsonParser;
import vn.galvevik.common.MposRestClient;
import vn.galvevik.common.MyAsyncHttpResponseHandler;
import vn.galvevik.common.json.PassengerJson;
import vn.galvevik.customview.MyDialogShow;
import vn.galvevik.customview.MyProgressDialog;
import vn.galvevik.impl.ItfRunInit;
import vn.galvevik.utils.Config;
import vn.galvevik.utils.Constants;
import vn.galvevik.utils.ToastUtil;
import vn.galvevik.utils.Util;


public class ViewLogin {
    String tag = ViewLogin.class.getSimpleName();
    @BindView(R.id.edt_password)
    protected EditText edtPass;
    @BindView(R.id.actv_user_name)
    protected AutoCompleteTextView atUserName;
    @BindView(R.id.btn_login)
    protected Button btnLogin;
    @BindView(R.id.btn_guest_login)
    protected Button btnGuestLogin;
    @BindView(R.id.tv_forget_pass)
    protected TextView tvForgetPass;
    @BindView(R.id.tv_register)
    protected TextView tvRegister;
    Context context;
    View viewRoot;
    ItfRunInit itfRunInit;
    /**
     * Credentials that runLogin sends. getDataInView fills them from the widgets and setDataLogin
     * sets them directly, so runLogin sends whatever was stored last, not the current field text.
     */
    private String username;
    /**
     * Starts as an empty string, so checkVariableForLogin rejects a login until a password has
     * been stored.
     */
    private String pass = "";
    private ToastUtil mToast;
    private MyProgressDialog mPrgdl;
    /**
     * Holds persisted app values: the saved user-name list, the device id for guest login and the
     * register id for named login.
     */
    private DataStoreApp datastore;

    /**
     * The helpers are built before initView because initView reads datastore to fill the user-name
     * suggestions.
     */
    public ViewLogin(Context context, View viewRoot, ItfRunInit itfRunInit) {
        this.context = context;
        this.viewRoot = viewRoot;
        this.itfRunInit = itfRunInit;
        datastore = new DataStoreApp(context);
        mToast = new ToastUtil(context);
        mPrgdl = new MyProgressDialog(context);

        initView();
    }

    private void initView() {
        // Binding has to come first, because every @BindView field is null until this call. After
        // it, atUserName is null-checked but edtPass is used directly.
        ButterKnife.bind(this, viewRoot);
        Util.LOGD(tag, "---" + (atUserName == null ? "null la sao" : "not null"));
        if (MyApplication.getInstance().getTypeface() != null && atUserName != null) {
            atUserName.setTypeface(MyApplication.getInstance().getTypeface());
        }

        if (!TextUtils.isEmpty(datastore.getUserNameAuto()) && atUserName != null) {
            // The saved names are one string joined by Constants.CHAR_SPLIT_AUTO_EMAIL. Splitting
            // it gives the suggestion array. String.split treats that separator as a regular
            // expression.
            String[] userNames = datastore.getUserNameAuto().split(Constants.CHAR_SPLIT_AUTO_EMAIL);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, userNames);
            atUserName.setAdapter(adapter);
        }
        // Pressing Done on the password keyboard takes the same path as the login button.
        // Returning true consumes Done, and any other action is left to the default handling.
        edtPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    startLogin();
                    handled = true;
                }
                return handled;
            }
        });

        // The guest button is hidden when Config.GUEST_USE_FUNTION has any content and stays
        // visible only when it is empty.
        if (!Config.GUEST_USE_FUNTION.equalsIgnoreCase("")) {
            btnGuestLogin.setVisibility(View.GONE);
        }
    }


    /**
     * One handler serves both buttons and dispatches on the clicked view's id.
     */
    @OnClick({R.id.btn_login, R.id.btn_guest_login})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                startLogin();
                break;
            case R.id.btn_guest_login:
                startGuestLogin();
                break;
        }
    }

    /**
     * Uses the telephony device id when it is not null and otherwise Settings.Secure.ANDROID_ID.
     * The result is saved with createDeviceId, so later guest logins reuse it instead of reading
     * it again.
     */
    public void initDeviceid() {
        TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId;
        if (mTelephony.getDeviceId() != null) {
            deviceId = mTelephony.getDeviceId();
        } else {
            deviceId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        datastore.createDeviceId(deviceId);
    }

    public void startGuestLogin() {
        // A device id is produced only when none is stored yet, so the same identifier is sent on
        // every guest login.
        if (datastore.getDeviceId().equalsIgnoreCase("")) {
            initDeviceid();
        }

        StringEntity entity = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("serviceName", "GUEST_LOGIN");
            jo.put("deviceIdentifier", datastore.getDeviceId());
            Util.LOGD("Data: ", jo.toString());
            entity = new StringEntity(jo.toString(), "UTF-8");
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }

        // The POST runs asynchronously and its outcome arrives through these callbacks. onStart
        // shows the spinner, and each of onFailure, onFailTimeout and onSuccessOk hides it again.
        MposRestClient
                .getInstance(context)
                .post(context, Config.API_ML_2, entity, "application/json; charset=utf-8",
                        new MyAsyncHttpResponseHandler(context) {
                            @Override
                            public void onStart() {
                                super.onStart();
                                mPrgdl.showLoading("");
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                                  Throwable error) {
                                mPrgdl.hideLoading();
                                MyDialogShow.showDialogError(context);
                            }

                            @Override
                            public void onFailTimeout() {
                                // A timeout only hides the spinner and leaves the screen as it is.
                                mPrgdl.hideLoading();
                            }

                            @Override
                            public void onSuccessOk(int statusCode, Header[] headers, byte[] responseBody) {
                                mPrgdl.hideLoading();
                                try {
                                    JsonParser jsonParser = new JsonParser();
                                    // parseResultLogin turns the response body into a
                                    // PassengerJson. new String(responseBody) decodes with the
                                    // platform default charset.
                                    PassengerJson passengerJson = jsonParser.parseResultLogin(
                                            new String(responseBody), context);
                                    Util.LOGD("ViewLogin", "passengerJson.code:" + passengerJson.code);
                                    Util.LOGD("GUEST LOGIN", new String(responseBody));
                                    // An error code stores nothing and stays on this screen.
                                    if (!"1000".equals(passengerJson.code)) {
                                        MyDialogShow.showDialogError(context);
                                        itfRunInit.onAutoLoginFailure();
                                        return;
                                    }

                                    // This local DataStoreApp shadows the field. Only the mobile,
                                    // passenger id and avatar are saved for a guest.
                                    DataStoreApp datastore = new DataStoreApp(context);
                                    datastore.createPassengerId(passengerJson.passengerId);
                                    datastore.createMobile(passengerJson.mobile);
                                    datastore.createAvatarUrl(passengerJson.avatarUrl);
                                    if (!TextUtils.isEmpty(passengerJson.avatarUrl)) {
                                        // The full avatar URL is Config.BASE_URL_ML followed by
                                        // the returned relative path. For example, a path "a.png"
                                        // gives BASE_URL_ML + "a.png". It is written only when the
                                        // path is non-empty.
                                        datastore.createAvatarUrlFull(Config.BASE_URL_ML + passengerJson.avatarUrl);
                                    }
                                    // Marks the session as a guest one. runLogin sets this back to
                                    // false after a named login.
                                    datastore.setGuestLogin(true);

                                    // Opens the main screen and finishes this Activity so that
                                    // Back does not return to login. If context is not an
                                    // Activity, the cast throws and the catch below handles it.
                                    Intent intent = new Intent(context, MainActivity.class);
                                    context.startActivity(intent);
                                    ((Activity) context).finish();
                                } catch (Exception e) {
                                    // Any parse or storage exception ends in the generic error
                                    // dialog and an onAutoLoginFailure callback to the owner.
                                    System.err.println(e.getMessage());
                                    MyDialogShow.showDialogError(context);
                                    itfRunInit.onAutoLoginFailure();
                                }
                            }
                        });
    }

    /**
     * Reads and checks the fields but sends nothing itself. Only a valid pair makes the owner run
     * its typeLogin step, and the request is posted later by runLogin.
     */
    private void startLogin() {
        getDataInView();
        if (checkVariableForLogin()) {
            itfRunInit.runInit(ItfRunInit.typeLogin);
        }
    }

    /**
     * Stores credentials without touching the widgets, so a following runLogin can send them even
     * though the form is empty.
     */
    public void setDataLogin(String username, String password) {
        this.username = username;
        pass = password;
    }


    /**
     * Only fills the widgets. username and pass stay unchanged until getDataInView reads them
     * back.
     */
    public void putDataToView(String uname, String pass) {
        atUserName.setText(uname);
        edtPass.setText(pass);
    }

    /**
     * Both values are trimmed. For example, " abc " becomes "abc", and a password made only of
     * spaces becomes empty and fails checkVariableForLogin.
     */
    public void getDataInView() {
        username = atUserName.getText().toString().trim();
        pass = edtPass.getText().toString().trim();
    }

    void initSuccess() {
        runLogin();
    }

    /**
     * Validates again because it can be reached through setDataLogin without startLogin. It sends
     * PASSENGER_LOGIN with the stored username and pass.
     */
    public void runLogin() {
        if (checkVariableForLogin()) {
            StringEntity entity = null;
            try {
                JSONObject jo = new JSONObject();
                jo.put("serviceName", "PASSENGER_LOGIN");

                jo.put("username", username);
                jo.put("password", pass);
                // The named login identifies the device by the register id, not by the device id
                // that guest login uses.
                jo.put("deviceIdentifier", datastore.getRegisterId());
                jo.put("os", "Android");
                // the password is left out of the log
                JSONObject logJo = new JSONObject(jo.toString());
                logJo.remove("password");
                Util.LOGD(tag, "Data: " + logJo.toString());
                entity = new StringEntity(jo.toString(), "UTF-8");

            } catch (Exception e) {
                System.err.println(e.getMessage());
            }

            MposRestClient
                    .getInstance(context)
                    .post(context, Config.API_ML_2, entity, "application/json; charset=utf-8",
                            new MyAsyncHttpResponseHandler(context) {
                                @Override
                                public void onStart() {
                                    super.onStart();
                                    mPrgdl.showLoading("");
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                                      Throwable error) {
                                    mPrgdl.hideLoading();
                                    MyDialogShow.showDialogError(context);
                                    // A network failure shows the error dialog and also tells the
                                    // owner through onAutoLoginFailure.
                                    itfRunInit.onAutoLoginFailure();
                                }

                                @Override
                                public void onFailTimeout() {
                                    mPrgdl.hideLoading();
                                }

                                @Override
                                public void onSuccessOk(int statusCode, Header[] headers, byte[] responseBody) {
                                    mPrgdl.hideLoading();
                                    try {
                                        // Stays empty for the success and "1010" branches, so
                                        // neither of them reaches the error dialog at the end.
                                        String messageErr = "";
                                        JsonParser jsonParser = new JsonParser();
                                        PassengerJson passengerJson = jsonParser.parseResultLogin(
                                                new String(responseBody), context);
                                        Util.LOGD("ViewLogin", "passengerJson.code:" + passengerJson.code);
                                        Util.LOGD(tag, "RES: " + new String(responseBody));
                                        // Code "1000" saves the profile, the password as typed,
                                        // and the user name. putUserNameAuto adds that name to the
                                        // list that initView splits for suggestions.
                                        if ("1000".equals(passengerJson.code)) {
                                            DataStoreApp datastore = new DataStoreApp(context);
                                            datastore.createEmail(passengerJson.email);
                                            datastore.createPass(pass);
                                            datastore.createPassengerId(passengerJson.passengerId);
                                            datastore.createMobile(passengerJson.mobile);
                                            datastore.createName(passengerJson.fullName);
                                            datastore.createAvatarUrl(passengerJson.avatarUrl);
                                            if (!TextUtils.isEmpty(passengerJson.avatarUrl)) {
                                                datastore.createAvatarUrlFull(Config.BASE_URL_ML + passengerJson.avatarUrl);
                                            }

                                            datastore.createUserName(username);
                                            datastore.putUserNameAuto(username);
                                            // The pan and issuer code are written only when the
                                            // server returns them non-empty. An empty value leaves
                                            // the store untouched.
                                            if (!TextUtils.isEmpty(passengerJson.pan)) {
                                                datastore.createPan(passengerJson.pan);
                                            }
                                            if (!TextUtils.isEmpty(passengerJson.issuserCode)) {
                                                datastore.createIssuserCode(passengerJson.issuserCode);
                                            }
                                            MyApplication myApplication = (MyApplication) ((Activity) context).getApplication();
                                            Util.LOGD("ViewLogin", "myApplication.getPassengerId():" + myApplication.getPassengerId()
                                                    + " passengerJson.passengerId:" + passengerJson.passengerId + " datastore.passID:" + datastore.getPassengerId());
                                            // When the returned passenger differs from the one
                                            // MyApplication holds, the linked-card count is reset
                                            // to 0 and the active linked card is cleared, so card
                                            // state does not carry over between accounts. The new
                                            // id is recorded afterwards.
                                            if (!passengerJson.passengerId.equals(myApplication.getPassengerId())) {
                                                myApplication.setSizeLinkCard(0);
                                                myApplication.setLinkCardActive(null);
                                            }
                                            myApplication.setPassengerId(passengerJson.passengerId);
                                            datastore.setGuestLogin(false);

                                            // The promotion popup text is saved only when present.
                                            if (!TextUtils.isEmpty(passengerJson.contentPopup)) {
                                                datastore.createPopupPromotion(passengerJson.contentPopup);

                                            }

                                            Util.LOGD("reporter", "collaboratorVov = " + passengerJson.collaboratorVov);
                                            // Both collaborator values are saved as returned, even
                                            // when empty.
                                            datastore.createCollaboratorVov(passengerJson.collaboratorVov);
                                            datastore.createGroupTypeVov(passengerJson.groupTypeVov);


                                            Intent intent = new Intent(context, MainActivity.class);
                                            context.startActivity(intent);
                                            ((Activity) context).finish();
                                        } else if ("1010".equals(passengerJson.code)) {
                                            // Code "1010" passes the username and password to the
                                            // owner's activation-code dialog, and no error is
                                            // shown.
                                            itfRunInit.showDialogInputActiveCode(username, pass);
                                        } else if ("1004".equals(passengerJson.code)) {
                                            // The codes "1004", "1009", "1015", "1045" and "1039"
                                            // each map to a fixed string resource. For example,
                                            // "1009" shows R.string.error_wrong_user_pass. Any
                                            // other code falls back to the server message.
                                            messageErr = context.getString(R.string.error_default_server);
                                        } else if ("1009".equals(passengerJson.code)) {
                                            messageErr = context.getString(R.string.error_wrong_user_pass);
                                        } else if ("1015".equals(passengerJson.code)) {
                                            messageErr = context.getString(R.string.error_wrong_pass_incorrect);
                                        } else if ("1045".equals(passengerJson.code)) {
                                            messageErr = context.getString(R.string.your_accout_just_inactive);
                                        } else if ("1039".equals(passengerJson.code)) {
                                            messageErr = context.getString(R.string.error_wrong_user);
                                        } else if (TextUtils.isEmpty(passengerJson.message)) {
                                            // An unknown code with an empty server message leaves
                                            // messageErr empty, so no dialog is shown and
                                            // onAutoLoginFailure is not called.
                                            messageErr = "";
                                        } else {
                                            messageErr = passengerJson.message;
                                        }
                                        if (!TextUtils.isEmpty(messageErr)) {
                                            MyDialogShow.showDialogError(messageErr, context);
                                            itfRunInit.onAutoLoginFailure();
                                        }
                                    } catch (Exception e) {
                                        System.err.println(e.getMessage());
                                        MyDialogShow.showDialogError(context);
                                        itfRunInit.onAutoLoginFailure();
                                    }
                                }
                            });
        }
    }

    /**
     * Checks the username first and then the password, and shows a toast only for the first empty
     * one. It returns true only when both are non-empty. The username toast uses the
     * error_no_input_mobile resource.
     */
    private boolean checkVariableForLogin() {
        if (TextUtils.isEmpty(username)) {
            mToast.showToast(context.getString(R.string.error_no_input_mobile));
        } else if (TextUtils.isEmpty(pass)) {
            mToast.showToast(context.getString(R.string.error_no_input_pass));
        } else {
            return true;
        }
        return false;
    }

    private boolean checkAvailableForAutoLogin() {
        return !TextUtils.isEmpty(datastore.getUserName());
    }

}
