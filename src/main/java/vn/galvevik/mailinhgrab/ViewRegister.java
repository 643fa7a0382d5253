/*
 * Runs the registration form found in the layout_register child of a root view. A register click
 * copies the five fields into string members and validates them in order. If they pass, it asks
 * the ItfRegisterControl owner to run its typeRegister step. A later initSuccess call posts a
 * PASSENGER_REGISTER request built from those stored values, not from the widgets. The response
 * code decides between the owner's activation-code dialog and an error dialog.
 */
package vn.galvevik.mailinhgrab;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

import vn.galvevik.common.JsonParser;
import vn.galvevik.common.MposRestClient;
import vn.galvevik.common.MyAsyncHttpResponseHandler;
import vn.galvevik.common.json.BaseObjJson;
import vn.galvevik.customview.MyDialogShow;
import vn.galvevik.customview.MyProgressDialog;
import vn.galvevik.impl.ItfRegisterControl;
import vn.galvevik.utils.Config;
import vn.galvevik.utils.ToastUtil;
import vn.galvevik.utils.Util;

public class ViewRegister {
    String tag = getClass().getSimpleName();
    @BindView(R.id.edt_mobile)
    protected EditText edtMobile;
    @BindView(R.id.edt_name)
    protected EditText edtFullName;
    @BindView(R.id.edt_invite_code)
    protected EditText edtInviteCode;
    @BindView(R.id.edt_password)
    protected EditText edtPass;
    @BindView(R.id.edt_re_pass)
    protected EditText edtRePass;
    @BindView(R.id.btn_register)
    protected Button btnRegister;
    Context context;
    View view;
    ItfRegisterControl registerControl;
    /**
     * Copied by fillDataToVariable and read by runRegister. Edits made after validation are not
     * sent until the next register click copies them.
     */
    String pass, rePass, inviteCode, mobile, fullname;


    String username, email;
    String patternUsername = "[a-zA-Z0-9]*";
    private ToastUtil mToast;
    MyProgressDialog mPrgdl;

    /**
     * Binds to the layout_register child rather than the root, so every bound id must lie inside
     * that child.
     */
    public ViewRegister(Context context, View viewRoot, ItfRegisterControl registerControl) {
        this.context = context;
        view = viewRoot.findViewById(R.id.layout_register);
        this.registerControl = registerControl;
        ButterKnife.bind(this, view);
        mToast = new ToastUtil(context);
        mPrgdl = new MyProgressDialog(context);
    }


    @OnClick({R.id.btn_register})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                fillDataToVariable();
                // Without a registerControl the checks still run and show their toasts, but no
                // request is started.
                if (checkData() && registerControl != null) {
                    registerControl.runInit(ItfRegisterControl.typeRegister);
                }
                break;

            default:
                break;
        }
    }


    /**
     * Unlike login, nothing is trimmed here, so spaces count as content in every field.
     */
    private void fillDataToVariable() {
        pass = edtPass.getText().toString();
        rePass = edtRePass.getText().toString();
        inviteCode = edtInviteCode.getText().toString();
        mobile = edtMobile.getText().toString();
        fullname = edtFullName.getText().toString();
    }

    /**
     * Checks the fields in order: name, mobile, mobile format, password, password length, repeat,
     * and then equality. The first failure toasts and focuses that field, and the method returns
     * false. The mobile must be 10 to 13 digits. For example, "0912345678" passes, nine digits
     * fail, and a leading '+' fails because it is not a digit. The password needs at least 6
     * characters, and the repeat must match exactly.
     */
    private boolean checkData() {
        if (TextUtils.isEmpty(fullname)) {
            mToast.showToast(context.getString(R.string.error_no_input_full_name));
            edtFullName.requestFocus();
        } else if (TextUtils.isEmpty(mobile)) {
            mToast.showToast(context.getString(R.string.error_no_input_mobile));
            edtMobile.requestFocus();
        } else if (!TextUtils.isDigitsOnly(mobile) || mobile.length() < 10 || mobile.length() > 13) {
            mToast.showToast(context.getString(R.string.error_wrong_mobile));
            edtMobile.requestFocus();
        } else if (TextUtils.isEmpty(pass)) {
            mToast.showToast(context.getString(R.string.error_no_input_pass));
            edtPass.requestFocus();
        } else if (pass.length() < 6) {
            mToast.showToast(context.getString(R.string.error_wrong_pass));
            edtPass.requestFocus();
        } else if (TextUtils.isEmpty(rePass)) {
            mToast.showToast(context.getString(R.string.error_no_input_re_pass));
            edtRePass.requestFocus();
        } else {
            if (rePass.equals(pass)) {
                return true;
            } else {
                mToast.showToast(context.getString(R.string.error_pass_not_equal));
                edtRePass.requestFocus();
            }
        }
        return false;
    }

    public void initSuccess() {
        runRegister();
    }

    /**
     * Sends inviteCode only when it is non-empty, so a blank field omits the key entirely.
     */
    private void runRegister() {
        StringEntity entity = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("serviceName", "PASSENGER_REGISTER");
            jo.put("fullName", fullname);
            jo.put("mobile", mobile);
            jo.put("password", pass);
            if (!TextUtils.isEmpty(inviteCode)) {
                jo.put("inviteCode", inviteCode);
            }

            // the password is left out of the log
            JSONObject logJo = new JSONObject(jo.toString());
            logJo.remove("password");
            Util.LOGD("Data: ", logJo.toString());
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
                            }

                            @Override
                            public void onFailTimeout() {
                                mPrgdl.hideLoading();
                            }

                            @Override
                            public void onSuccessOk(int statusCode, Header[] headers, byte[] responseBody) {
                                mPrgdl.hideLoading();
                                String errorMsg = "";
                                try {
                                    JsonParser jsonParser = new JsonParser();
                                    // checkHaveError fills the code and message of a BaseObjJson
                                    // from the parsed response root.
                                    JSONObject jroot = new JSONObject(new String(responseBody));
                                    BaseObjJson objJson = new BaseObjJson();
                                    jsonParser.checkHaveError(jroot, objJson);
                                    // Code "1000" shows a toast and then the owner's
                                    // activation-code dialog with the mobile and password. The
                                    // mobile stands in as the login name there.
                                    if ("1000".equals(objJson.code)) {
                                        mToast.showToast(context.getString(R.string.alert_wait_recei_active_sms_email));
                                        registerControl.showDialogInputActiveCode(mobile, pass);
                                    } else if ("1040".equals(objJson.code)) {
                                        // The codes "1040", "1024" and "1048" map to fixed string
                                        // resources. Any other code shows the server's message,
                                        // and this dialog is shown even when that message is
                                        // empty.
                                        errorMsg = context.getString(R.string.error_invalid_character_register);
                                        MyDialogShow.showDialogError(errorMsg, context);
                                    } else if (objJson.code.equals("1024")) {
                                        errorMsg = context.getString(R.string.error_mobile_already_registered);
                                        MyDialogShow.showDialogError(errorMsg, context);

                                    } else if (objJson.code.equals("1048")) {
                                        errorMsg = context.getString(R.string.error_invalid_drive_invite);
                                        MyDialogShow.showDialogError(errorMsg, context);

                                    } else {
                                        errorMsg = TextUtils.isEmpty(objJson.message) ? "" : objJson.message;
                                        MyDialogShow.showDialogError(errorMsg, context);

                                    }
                                } catch (Exception e) {
                                    // A body that is not valid JSON, or any other exception, ends
                                    // in the generic error dialog. No failure callback reaches the
                                    // owner on this screen.
                                    System.err.println(e.getMessage());

                                    MyDialogShow.showDialogError(context);
                                }
                            }
                        });
    }

}
