/*
 * Drives a forgot-password panel. A spinner picks whether the account is identified by mobile
 * number or by email, and a checkbox switches between asking for an activation code and setting a
 * new password with that code. The submit button checks the input and then hands control to
 * passControl.runInit. The public initSuccess then sends the matching JSON request to
 * Config.API_ML_2, using the values captured at the last submit. A successful code request
 * switches the panel into reset mode, and after a successful reset the dialog's OK button notifies
 * passControl.
 */
package vn.galvevik.mailinhgrab;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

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
import vn.galvevik.customview.MyDialog;
import vn.galvevik.customview.MyDialogShow;
import vn.galvevik.customview.MyProgressDialog;
import vn.galvevik.impl.ItfForgotPassControl;
import vn.galvevik.utils.Config;
import vn.galvevik.utils.ToastUtil;
import vn.galvevik.utils.Util;

public class ViewForgetPass {

    String tag = getClass().getSimpleName();
    @BindView(R.id.edt_email)
    protected EditText edtEmail;
    @BindView(R.id.edt_new_pass)
    protected EditText edtPassNew;
    @BindView(R.id.edt_renew_pass)
    protected EditText edtRePassNew;
    @BindView(R.id.edt_activation_code)
    protected EditText edtActiveCode;
    @BindView(R.id.btn_re_get_pass)
    protected Button btnReGetPass;
    @BindView(R.id.checkbox)
    protected CheckBox cbOption;
    @BindView(R.id.v_reset_pass)
    protected View vResetPass;
    @BindView(R.id.spn_chooser)
    protected Spinner spnChooser;
    Context context;
    View view;
    ItfForgotPassControl passControl;
    private ToastUtil mToast;
    MyProgressDialog mPrgdl;
    /**
     * Snapshots of the four inputs, refreshed by getDataInView on each submit press. The request
     * builders read these fields, not the views, so text edited after the press and before
     * initSuccess runs is not sent.
     */
    String email, passNew, rePassNew, activeCode;
    /**
     * Account identifier type: 0 means mobile number and 1 means email. Only the spinner listener
     * sets it, and it picks both the validation rules and the JSON key, mobile or email. The
     * default of 0 matches the phone mode of spinner position 0.
     */
    int typeAcc = 0;

    public ViewForgetPass(Context context, View viewRoot, ItfForgotPassControl control) {
        this.context = context;
        view = viewRoot.findViewById(R.id.layout_forget_pass);
        passControl = control;
        mToast = new ToastUtil(context);
        mPrgdl = new MyProgressDialog(context);
        ButterKnife.bind(this, view);
        initViews();

    }

    public void initViews() {
        // Spinner entries come from R.array.arr_account_type. Only position 0 is treated as
        // mobile; every other position is treated as email.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.item_list_spinner, context.getResources().getStringArray(R.array.arr_account_type));
        spnChooser.setAdapter(adapter);
        spnChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Switching the type clears the field and changes its keyboard, hint and icon, so
                // text typed for one type is never checked against the other type's rules.
                if (i == 0) {
                    edtEmail.setHint(R.string.hint_mobile);
                    edtEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mobile, 0, 0, 0);
                    edtEmail.setText("");
                    edtEmail.setInputType(InputType.TYPE_CLASS_PHONE);
                    typeAcc = 0;
                } else {
                    edtEmail.setHint(R.string.hint_email);
                    edtEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_email, 0, 0, 0);
                    edtEmail.setText("");
                    edtEmail.setInputType(InputType.TYPE_CLASS_TEXT);
                    typeAcc = 1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * The submit button and the checkbox both route here. Submit sends no request itself: it
     * snapshots the inputs, validates them, and only when they pass does it ask passControl to
     * start the forget-password flow.
     */
    @OnClick({R.id.btn_re_get_pass, R.id.checkbox})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_re_get_pass:
                getDataInView();
                if (checkVariable()) {
                    passControl.runInit(ItfForgotPassControl.typeForgetPass);
                }
                break;
            case R.id.checkbox:
                showViewOption(cbOption.isChecked());
                break;
            default:
                break;
        }

    }

    /**
     * When b is true, the reset section (new password, repeat and activation code) is shown and
     * the button reads as change password. When b is false, the section is hidden and the
     * forgot-password label comes back.
     */
    private void showViewOption(boolean b) {
        Util.LOGD(tag, "showviewOption:show=" + b);
        vResetPass.setVisibility(b ? View.VISIBLE : View.GONE);
        btnReGetPass.setText(b ? context.getString(R.string.btn_change_pass) : context.getString(R.string.btn_forget_pass));
    }

    private void getDataInView() {
        email = edtEmail.getText().toString();
        passNew = edtPassNew.getText().toString();
        rePassNew = edtRePassNew.getText().toString();
        activeCode = edtActiveCode.getText().toString();
    }

    /**
     * Checks run in order, and the first one that fails shows its toast and returns false. Mobile
     * mode needs a non-empty number accepted by Util.checkValidPhoneNumber; email mode only needs
     * an @ somewhere in the text. The empty, repeat, match and activation-code checks apply only
     * while cbOption is checked. Example: in email mode with the box checked, email a@b, passNew x
     * and rePassNew y pass the first four checks and then fail with error_new_pass_not_same.
     */
    private boolean checkVariable() {
        if (typeAcc == 0) {
            if (TextUtils.isEmpty(email)) {
                mToast.showToast(context.getString(R.string.error_no_input_mobile));
                return false;
            } else if (!Util.checkValidPhoneNumber(email)) {
                mToast.showToast(context.getString(R.string.error_wrong_mobile));
                return false;
            } else if (cbOption.isChecked() && TextUtils.isEmpty(passNew)) {
                mToast.showToast(context.getString(R.string.error_no_input_pass));
                return false;
            } else if (cbOption.isChecked() && TextUtils.isEmpty(rePassNew)) {
                mToast.showToast(context.getString(R.string.error_no_input_repass));
                return false;
            } else if (cbOption.isChecked() && !passNew.equals(rePassNew)) {
                mToast.showToast(context.getString(R.string.error_new_pass_not_same));
                return false;
            } else if (cbOption.isChecked() && TextUtils.isEmpty(activeCode)) {
                mToast.showToast(context.getString(R.string.error_no_input_activecode));
                return false;
            }
            return true;
        } else {
            if (TextUtils.isEmpty(email)) {
                mToast.showToast(context.getString(R.string.error_no_input_email));
                return false;
            } else if (email.indexOf("@") < 0) {
                mToast.showToast(context.getString(R.string.error_wrong_email));
                return false;
            } else if (cbOption.isChecked() && TextUtils.isEmpty(passNew)) {
                mToast.showToast(context.getString(R.string.error_no_input_pass));
                return false;
            } else if (cbOption.isChecked() && TextUtils.isEmpty(rePassNew)) {
                mToast.showToast(context.getString(R.string.error_no_input_repass));
                return false;
            } else if (cbOption.isChecked() && !passNew.equals(rePassNew)) {
                mToast.showToast(context.getString(R.string.error_new_pass_not_same));
                return false;
            } else if (cbOption.isChecked() && TextUtils.isEmpty(activeCode)) {
                mToast.showToast(context.getString(R.string.error_no_input_activecode));
                return false;
            }
            return true;
        }

    }

    /**
     * Chooses the request from the checkbox state at the moment of this call, not at the submit
     * press. Both requests read the snapshots taken by getDataInView.
     */
    public void initSuccess() {
        if (cbOption.isChecked())
            runResetPass();
        else
            runForgotPass();
    }

    /**
     * Sends serviceName PASSENGER_FORGOT_PASSWORD, with the identifier under mobile or email
     * according to typeAcc. The progress dialog shown in onStart is hidden again in the failure,
     * timeout and success callbacks.
     */
    private void runForgotPass() {
        StringEntity entity = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("serviceName", "PASSENGER_FORGOT_PASSWORD");
            if (typeAcc == 0)
                jo.put("mobile", email);
            else
                jo.put("email", email);
            Util.LOGD("Data: ", jo.toString());

            // The body is encoded as UTF-8 to match the charset declared in the content type
            // passed to post.
            entity = new StringEntity(jo.toString(), "UTF-8");
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
        MposRestClient.getInstance(context).post(context, Config.API_ML_2, entity, "application/json; charset=utf-8",
                new MyAsyncHttpResponseHandler(context) {

                    @Override
                    public void onStart() {
                        super.onStart();
                        mPrgdl.showLoading("");
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                          Throwable arg3) {
                        MyDialogShow.showDialogError(context);
                        mPrgdl.hideLoading();
                    }

                    @Override
                    public void onFailTimeout() {
                        mPrgdl.hideLoading();
                    }

                    @Override
                    public void onSuccessOk(int arg0, Header[] arg1, byte[] arg2) {
                        mPrgdl.hideLoading();
                        try {
                            JsonParser jsonParser = new JsonParser();
                            JSONObject jroot = new JSONObject(new String(arg2));
                            BaseObjJson objJson = new BaseObjJson();
                            jsonParser.checkHaveError(jroot, objJson);
                            // After checkHaveError fills objJson, only a code equal to "1000"
                            // takes the success branch. Any other code shows the parsed message,
                            // or an empty string when there is none.
                            if ("1000".equals(objJson.code)) {
                                showSuccessForgotPassDialog();
                                // Calling setChecked from code does not fire the checkbox click
                                // listener, so showViewOption is called directly. This reveals the
                                // fields needed for the follow-up reset request.
                                cbOption.setChecked(true);
                                showViewOption(true);
                            } else {
                                MyDialogShow.showDialogError(TextUtils.isEmpty(objJson.message) ? "" : objJson.message, context);
                            }
                        } catch (Exception e) {
                            // A body that is not valid JSON, or fails while being parsed, ends up
                            // here and shows the generic error dialog.
                            System.err.println(e.getMessage());
                            MyDialogShow.showDialogError(context);
                        }
                    }
                });
    }

    /**
     * Follows the same pattern as runForgotPass, but uses serviceName PASSENGER_RESET_PASSWORD and
     * adds newPassword and activationCode. The repeated password is only compared on the device
     * and is never sent.
     */
    private void runResetPass() {
        StringEntity entity = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("serviceName", "PASSENGER_RESET_PASSWORD");
            if (typeAcc == 0)
                jo.put("mobile", email);
            else
                jo.put("email", email);
            jo.put("newPassword", passNew);
            jo.put("activationCode", activeCode);

            entity = new StringEntity(jo.toString(), "UTF-8");
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
        MposRestClient.getInstance(context).post(context, Config.API_ML_2, entity, "application/json; charset=utf-8",
                new MyAsyncHttpResponseHandler(context) {

                    @Override
                    public void onStart() {
                        super.onStart();
                        mPrgdl.showLoading("");
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                          Throwable arg3) {
                        mPrgdl.hideLoading();
                        MyDialogShow.showDialogError(context);
                    }

                    @Override
                    public void onFailTimeout() {
                        mPrgdl.hideLoading();
                    }

                    @Override
                    public void onSuccessOk(int arg0, Header[] arg1, byte[] arg2) {
                        mPrgdl.hideLoading();
                        try {
                            JsonParser jsonParser = new JsonParser();
                            JSONObject jroot = new JSONObject(new String(arg2));
                            BaseObjJson objJson = new BaseObjJson();
                            jsonParser.checkHaveError(jroot, objJson);
                            // On success the panel stays in reset mode, and passControl is
                            // notified only when the user taps OK in the dialog.
                            if ("1000".equals(objJson.code)) {
                                showSuccessResetPassDialog();
                            } else {
                                MyDialogShow.showDialogError(TextUtils.isEmpty(objJson.message) ? "" : objJson.message, context);
                            }
                        } catch (Exception e) {
                            System.err.println(e.getMessage());
                            MyDialogShow.showDialogError(context);
                        }
                    }
                });
    }

    private void showSuccessForgotPassDialog() {
        // A new dialog is built for each success, and its OK button only dismisses it.
        final MyDialog mdialog = new MyDialog(context, R.style.DialogRadius);
        mdialog.setTitle(context.getString(R.string.txt_notice));
        mdialog.setBodyText(context.getString(R.string.alert_success_forgot_pass));
        mdialog.setTextOk(context.getString(R.string.btn_ok));
        mdialog.setOnClickListenerOk(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mdialog.dismiss();
            }
        });
        mdialog.setOnClickListenerCancel(null);
        mdialog.show();
    }

    private void showSuccessResetPassDialog() {
        final MyDialog mdialog = new MyDialog(context, R.style.DialogRadius);
        mdialog.setTitle(context.getString(R.string.txt_notice));
        mdialog.setBodyText(context.getString(R.string.alert_success_reset_pass));
        mdialog.setTextOk(context.getString(R.string.btn_ok));
        mdialog.setOnClickListenerOk(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // passControl holds whatever the constructor received, so it is null-checked
                // before forgotPassSuccess is called, and the dialog is dismissed either way.
                if (passControl != null)
                    passControl.forgotPassSuccess();

                mdialog.dismiss();
            }
        });
        mdialog.setOnClickListenerCancel(null);
        mdialog.show();
    }

}
