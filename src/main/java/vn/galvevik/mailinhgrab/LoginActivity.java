/*
 * Runs the sign-in screen. onCreate applies the stored language, inflates the layout and builds
 * the login, register and forgot-password helpers over their panels, then either starts an
 * automatic login from stored credentials or hides the splash. Every form goes through runInit,
 * which runs the InitConnectionController handshake first and then calls initSuccess on the helper
 * of the form that asked. Registration ends in an activation-code dialog, and a correct code feeds
 * the phone and password back through registerSuccess into the same login path. showPanel keeps
 * one panel visible at a time, and the back key returns to login.
 */
package vn.galvevik.mailinhgrab;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.Locale;

import org.json.JSONObject;

import vn.galvevik.common.DataStoreApp;
import vn.galvevik.common.InitConnectionController;
import vn.galvevik.common.JsonParser;
import vn.galvevik.common.MposRestClient;
import vn.galvevik.common.MyAsyncHttpResponseHandler;
import vn.galvevik.common.json.BaseObjJson;
import vn.galvevik.customview.DialogActiveCode;
import vn.galvevik.customview.MyDialogShow;
import vn.galvevik.customview.MyProgressDialog;
import vn.galvevik.impl.ItfForgotPassControl;
import vn.galvevik.impl.ItfRegisterControl;
import vn.galvevik.utils.Config;
import vn.galvevik.utils.Util;

/**
 * Launcher: the login, register and forgot-password panels, with a splash panel on top while
 * stored credentials log in again.
 */
public class LoginActivity extends HomeNotify implements ItfRegisterControl, ItfForgotPassControl {
    String tag = "LoginActivity";
    @BindView(R.id.tv_forget_pass)
    TextView tvForgetPass;
    @BindView(R.id.tv_register)
    TextView tvRegister;
    @BindView(R.id.tv_new_register)
    TextView tvNewRegister;
    @BindView(R.id.layout_login)
    View vLogin;
    @BindView(R.id.layout_register)
    View vRegister;
    @BindView(R.id.layout_forget_pass)
    View vForgetPass;
    @BindView(R.id.ll_toolbar)
    View vToolBar;
    @BindView(R.id.layout_splash_login)
    View vSplashView;

    ViewToolBar toolBar;
    ViewLogin viewLogin;
    ViewRegister viewRegister;
    ViewForgetPass viewForgetPass;
    DataStoreApp dataStore;
    MyProgressDialog mPrgdl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dataStore is created first because applyLanguage reads the stored language from it.
        dataStore = new DataStoreApp(this);
        applyLanguage();
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        mPrgdl = new MyProgressDialog(this);

        // ViewLogin gets only its panel: edt_password is in the register panel too.
        viewLogin = new ViewLogin(this, vLogin, this);
        View root = findViewById(android.R.id.content);
        // The register and forgot-password helpers get the whole content view and find their own
        // fields inside it.
        viewRegister = new ViewRegister(this, root, this);
        viewForgetPass = new ViewForgetPass(this, root, this);
        toolBar = new ViewToolBar(this, vToolBar);
        toolBar.showButtonBack(true);
        // The login panel is made visible even during auto-login, so the form is ready once the
        // splash is hidden.
        showPanel(vLogin);

        String userName = dataStore.getUserName();
        String pass = dataStore.getPass();
        // A guest session, or a missing user name or password, skips auto-login. For example, a
        // stored user with an empty password sees the login form at once.
        if (!dataStore.isGuestLogin() && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pass)) {
            // Auto-login: the splash stays up until MainActivity opens or onAutoLoginFailure.
            Util.LOGD(tag, "auto login: " + userName);
            viewLogin.setDataLogin(userName, pass);
            runInit(typeLogin);
        } else {
            vSplashView.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the language chosen in FragmentChangeLanguage into the resources before any view is
     * inflated.
     */
    private void applyLanguage() {
        String lang = dataStore.getMyLanguage();
        if (!TextUtils.isEmpty(lang)) {
            // The stored string is used as a language code, and Locale.setDefault changes the
            // default for the whole process, not just this activity.
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            // A copy of the current configuration is changed, so settings other than the locale
            // are kept.
            Configuration config = new Configuration(getResources().getConfiguration());
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
    }

    @Override
    public void setTypeScreen() {
        typeScreen = "TYPE_SCREEN_LOGIN";
    }

    /**
     * Shows one panel; the toolbar with its back button shows on every panel but login.
     */
    private void showPanel(View panel) {
        vLogin.setVisibility(panel == vLogin ? View.VISIBLE : View.GONE);
        vRegister.setVisibility(panel == vRegister ? View.VISIBLE : View.GONE);
        vForgetPass.setVisibility(panel == vForgetPass ? View.VISIBLE : View.GONE);
        // tv_new_register is shown only with the forgot-password panel, as a way from there to
        // registration.
        tvNewRegister.setVisibility(panel == vForgetPass ? View.VISIBLE : View.GONE);
        vToolBar.setVisibility(panel == vLogin ? View.GONE : View.VISIBLE);
    }

    @OnClick({R.id.tv_forget_pass, R.id.tv_register, R.id.tv_new_register})
    void doOnClick(View v) {
        // tv_register and tv_new_register both lead to the register panel with the same title.
        switch (v.getId()) {
            case R.id.tv_forget_pass:
                toolBar.showTextTitle(getString(R.string.login_title_forget_pass));
                showPanel(vForgetPass);
                break;
            case R.id.tv_register:
            case R.id.tv_new_register:
                toolBar.showTextTitle(getString(R.string.login_title_register));
                showPanel(vRegister);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the register or forgot-password panel returns to login; only from login does
        // it leave the activity.
        if (vLogin.getVisibility() != View.VISIBLE) {
            showPanel(vLogin);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs the init handshake, then the request of the form that asked for it.
     */
    @Override
    public void runInit(final int typeForm) {
        new InitConnectionController(this, new InitConnectionController.CallbackInitConnection() {
            @Override
            public void onSuccess() {
                // typeForm picks which helper resumes after the handshake; any other value does
                // nothing.
                switch (typeForm) {
                    case typeLogin:
                        viewLogin.initSuccess();
                        break;
                    case typeRegister:
                        viewRegister.initSuccess();
                        break;
                    case typeForgetPass:
                        viewForgetPass.initSuccess();
                        break;
                }
            }

            @Override
            public void onFail() {
                // The controller shows its retry dialog; an auto-login gives way to the form.
                if (typeForm == typeLogin) {
                    onAutoLoginFailure();
                }
            }
        }).initConnection();
    }

    /**
     * Asks for the code sent to a new account. The second argument is the password, used to log
     * in once the account is active.
     */
    @Override
    public void showDialogInputActiveCode(final String passengerPhone, final String pass) {
        // The splash is hidden first, whichever flow asked for the code.
        vSplashView.setVisibility(View.GONE);
        final DialogActiveCode dialog = new DialogActiveCode();
        dialog.setOnClickListenerOk(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is read from the dialog only when OK is tapped. The dialog is passed
                // along so that a correct code can close it.
                activeAccount(passengerPhone, pass, dialog.getEditName(), dialog);
            }
        });
        dialog.setOnClickListenerCancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(getFragmentManager(), DialogActiveCode.class.getName());
    }

    /**
     * A wrong code keeps the dialog open under the server's message.
     */
    private void activeAccount(final String userName, final String pass, String activationCode,
                               final DialogActiveCode dialog) {
        StringEntity entity = null;
        try {
            JSONObject jo = new JSONObject();
            // The body names the service and carries the phone number as mobile, together with the
            // code; the password is not sent.
            jo.put("serviceName", "PASSENGER_ACTIVE_ACCOUNT");
            jo.put("mobile", userName);
            jo.put("activationCode", activationCode);
            Util.LOGD(tag, "Data: " + jo.toString());
            entity = new StringEntity(jo.toString(), "UTF-8");
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }

        // Every outcome below hides the loading dialog that onStart shows.
        MposRestClient.getInstance(this).post(this, Config.API_ML_2, entity, "application/json; charset=utf-8",
                new MyAsyncHttpResponseHandler(this) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        mPrgdl.showLoading("");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        mPrgdl.hideLoading();
                        MyDialogShow.showDialogError(LoginActivity.this);
                    }

                    @Override
                    public void onFailTimeout() {
                        // A timeout only hides the loader here; this class shows no error for it.
                        mPrgdl.hideLoading();
                    }

                    @Override
                    public void onSuccessOk(int statusCode, Header[] headers, byte[] responseBody) {
                        mPrgdl.hideLoading();
                        try {
                            JSONObject jroot = new JSONObject(new String(responseBody));
                            BaseObjJson objJson = new BaseObjJson();
                            // checkHaveError is given objJson, whose code and message are read
                            // afterwards; only code "1000" counts as activated.
                            new JsonParser().checkHaveError(jroot, objJson);
                            if ("1000".equals(objJson.code)) {
                                dialog.dismiss();
                                registerSuccess(userName, pass);
                            } else {
                                // A missing server message is shown as an empty error text rather
                                // than null.
                                MyDialogShow.showDialogError(TextUtils.isEmpty(objJson.message) ? "" : objJson.message,
                                        LoginActivity.this);
                            }
                        } catch (Exception e) {
                            // A response that cannot be parsed shows the generic error, and the
                            // code dialog stays open.
                            System.err.println(e.getMessage());
                            MyDialogShow.showDialogError(LoginActivity.this);
                        }
                    }
                });
    }

    /**
     * The account is active: log in with it.
     */
    @Override
    public void registerSuccess(String txtPhone, String txtPass) {
        showPanel(vLogin);
        // The credentials are both written into the login fields and set as the login data. The
        // same init-then-login path as auto-login then runs.
        viewLogin.putDataToView(txtPhone, txtPass);
        viewLogin.setDataLogin(txtPhone, txtPass);
        runInit(typeLogin);
    }

    @Override
    public void forgotPassSuccess() {
        // After a password reset the login panel is shown; no automatic login follows.
        showPanel(vLogin);
    }

    @Override
    public void onAutoLoginFailure() {
        // Hides the splash and returns to the login panel so the user can sign in by hand.
        vSplashView.setVisibility(View.GONE);
        showPanel(vLogin);
    }
}
