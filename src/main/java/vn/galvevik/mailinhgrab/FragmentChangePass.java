/*
 * Lets a logged-in passenger change their password: the save button copies the three fields into
 * instance fields, validates them locally, then posts a PASSENGER_CHANGE_PASSWORD JSON request to
 * Config.API_ML_2. The passenger id is read from DataStoreApp once, when the view is created. A
 * reply whose parsed code is "1000" clears the fields and hides the keyboard; any other code
 * toasts the server message, and parse or network failures toast a default error. The progress
 * dialog is shown before the request is built and hidden in each of the three response callbacks.
 */
package vn.galvevik.mailinhgrab;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import vn.galvevik.common.DataStoreApp;
import vn.galvevik.common.JsonCommon;
import vn.galvevik.common.JsonParser;
import vn.galvevik.common.MposRestClient;
import vn.galvevik.common.MyAsyncHttpResponseHandler;
import vn.galvevik.common.json.BaseObjJson;
import vn.galvevik.customview.MyProgressDialog;
import vn.galvevik.utils.Config;
import vn.galvevik.utils.ToastUtil;
import vn.galvevik.utils.Util;

public class FragmentChangePass extends BaseFragment {
    String tag = FragmentChangePass.class.getSimpleName();
    View v;
    @BindView(R.id.edt_old_pass)
    EditText edtOldPass;
    @BindView(R.id.edt_new_pass)
    EditText edtNewPass;
    @BindView(R.id.edt_re_new_pass)
    EditText edtReNewPass;
    @BindView(R.id.btn_save)
    Button btnSave;

    String oldPass, newPass, reNewPass, passengerId;
    ToastUtil toastUtil;
    MyProgressDialog mPrgdl;


    /**
     * The position argument is ignored and the arguments bundle stays empty.
     */
    public static Fragment newInstance(int position) {
        FragmentChangePass f = new FragmentChangePass();
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_change_pass, container, false);
        toastUtil = new ToastUtil(context);
        mPrgdl = new MyProgressDialog(context);
        DataStoreApp dataStore = new DataStoreApp(context);
        // Read once per view creation, so every request from this view sends this id even if the
        // stored id changes later.
        passengerId = dataStore.getPassengerId();
        initView();
        return v;
    }

    private void initView() {
        // Binding has to come before the listener is set, because btnSave is null until
        // ButterKnife fills it from v.
        ButterKnife.bind(this, v);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are captured at click time into fields that checkValue and changePass
                // both read, so these three lines must run before either call.
                oldPass = edtOldPass.getText().toString();
                newPass = edtNewPass.getText().toString();
                reNewPass = edtReNewPass.getText().toString();
                if (checkValue()) {
                    changePass();
                }
            }
        });
    }


    /**
     * Kiểm tra dữ liệu đầu vào
     */
    private boolean checkValue() {
        boolean result = false;
        // Rules are checked in order and only the first failure is toasted: "abc"/"abc" passes the
        // match test but fails the length test, while "abcdef"/"abcdeg" reports a mismatch even
        // though both have six characters. The old password only has to be non-empty.
        if (TextUtils.isEmpty(oldPass) || TextUtils.isEmpty(newPass) || TextUtils.isEmpty(reNewPass)) {
            toastUtil.showToast(getString(R.string.error_miss_filed));
        } else if (!newPass.equals(reNewPass)) {
            toastUtil.showToast(getString(R.string.error_pass_not_equal));
        } else if (newPass.length() < 6) {
            toastUtil.showToast(context.getString(R.string.error_wrong_pass));
        } else {
            result = true;
        }
        return result;
    }

    //Xoá dữ liệu trong các field dữ liệu
    private void resetDataField() {
        // Called only after a "1000" reply, so a failed attempt keeps what the user typed.
        edtNewPass.setText("");
        edtOldPass.setText("");
        edtReNewPass.setText("");
    }

    private void changePass() {
        mPrgdl.showLoading("");
        Map<String, String> maps = new HashMap<>();
        maps.put("serviceName","PASSENGER_CHANGE_PASSWORD");
        maps.put("passengerId",passengerId);
        // The server receives the current password under "password" and the new one under
        // "newPassword".
        maps.put("password",oldPass);
        maps.put("newPassword",newPass);

        StringEntity entity = null;
        // If building the JSON or the entity throws, the exception is only printed, entity stays
        // null and the post below is still issued.
        try {
            entity = new StringEntity(JsonCommon.createJsonSend(maps), "UTF-8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        MposRestClient.getInstance(context).post(context, Config.API_ML_2, entity, "application/json; charset=utf-8", new MyAsyncHttpResponseHandler(context) {
            @Override
            public void onSuccessOk(int statusCode, Header[] headers, byte[] response) {
                mPrgdl.hideLoading();
                // This log line decodes with the platform default charset, while the parsing below
                // decodes explicitly as UTF-8.
                Util.LOGD(tag, "-maps--onSuccess changePass---" + new String(response));
                try {
                    String content = new String(response, "UTF-8");
                    JsonParser jsonParser = new JsonParser();
                    JSONObject jroot = new JSONObject(content);
                    BaseObjJson objJson = new BaseObjJson();
                    jsonParser.checkHaveError(jroot, objJson);
                    // Putting the literal first keeps the comparison from throwing when code is
                    // null; any other value, including null, goes to the else branch.
                    if (objJson != null && "1000".equals(objJson.code)) {
                        toastUtil.showToast(getString(R.string.txt_success_default));
                        resetDataField();
                        hideKeyboard();
                    } else {
                        toastUtil.showToast(objJson == null ? "" : objJson.message);
                    }

                } catch (UnsupportedEncodingException e) {
                    // The loading dialog was already hidden at the top of this method, so each
                    // catch only needs to toast.
                    toastUtil.showToast(getString(R.string.error_default));
                    System.err.println(e.getMessage());
                } catch (JSONException e) {
                    toastUtil.showToast(getString(R.string.error_default));
                    System.err.println(e.getMessage());
                }

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Util.LOGD(tag, "---onFailure changePass---");
                System.err.println(e.getMessage());
                mPrgdl.hideLoading();
                toastUtil.showToast(getString(R.string.error_default));
            }
            @Override
            public void onFailTimeout() {
                // On timeout this override only hides the dialog and shows no message itself.
                mPrgdl.hideLoading();
            }
        });
    }

    public void hideKeyboard() {
        try {
            // Context must be an Activity; a failed cast is swallowed by the catch, and with no
            // focused view nothing happens.
            View view = ((Activity) context).getCurrentFocus();
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
