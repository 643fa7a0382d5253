/*
 * Screen that lets a passenger change the six-digit PIN of the card passed in through newInstance.
 * onCreateView inflates the layout, reads that card back from the fragment arguments and wires the
 * save button. A click runs checkValue, which copies the three inputs into fields and marks every
 * invalid one. Only if all checks pass does changePass post a PASSENGER_OCC_CHANGE_PIN request
 * carrying the card's pan, the old PIN and the new PIN. The response handler hides the progress
 * dialog, then either toasts success and leaves the screen or shows an error dialog.
 */
package vn.galvevik.mailinhgrab;

import android.app.Activity;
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

import org.json.JSONException;
import org.json.JSONObject;

import vn.galvevik.common.JsonParser;
import vn.galvevik.common.MposRestClient;
import vn.galvevik.common.MyAsyncHttpResponseHandler;
import vn.galvevik.common.json.BaseObjJson;
import vn.galvevik.common.json.OccInfo;
import vn.galvevik.customview.MyDialogShow;
import vn.galvevik.customview.MyProgressDialog;
import vn.galvevik.utils.Config;
import vn.galvevik.utils.ToastUtil;
import vn.galvevik.utils.Util;

public class FragmentOccChangePass extends BaseFragment {
    View v;
    ViewToolBar vToolBar;
    ToastUtil toastUtil;
    MyProgressDialog mPrgdl;
    public static String TAG = "FragmentOccChangePass";
    @BindView(R.id.edt_old_pass)
    EditText edtOldPass;
    @BindView(R.id.edt_new_pass)
    EditText edtNewPass;
    @BindView(R.id.edt_re_new_pass)
    EditText edtReNewPass;
    @BindView(R.id.btn_save)
    Button btnSave;
    String oldPass;
    String newPass;
    String reNewPass;
    OccInfo occInfo;
    String passengerId;

    /**
     * The card is stored as a Serializable argument under the same key that onCreateView reads
     * back.
     */
    public static FragmentOccChangePass newInstance(OccInfo occInfo){
        FragmentOccChangePass fragment = new FragmentOccChangePass();

        Bundle args = new Bundle();
        args.putSerializable("o99.occ_info", occInfo);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_occ_change_pass, container, false);
        toastUtil = new ToastUtil(context);
        mPrgdl = new MyProgressDialog(context);
        // Reads the argument set by newInstance. A fragment created any other way has no
        // arguments, and getArguments() then returns null here.
        occInfo = (OccInfo) getArguments().get("o99.occ_info");
        initView();
        return v;
    }

    private void initView() {
        vToolBar = new ViewToolBar(context, v);
        vToolBar.showTextTitle(getString(R.string.occ_change_pass));
        vToolBar.showButtonBack(true);

        // Binding must come before the listener below, because btnSave stays null until
        // ButterKnife fills the annotated fields from v.
        ButterKnife.bind(this, v);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkValue()) {
                    changePass();
                }
            }
        });
    }

    /**
     * Runs every check without returning early, so all faulty fields show their errors at once.
     * The old PIN is only checked for emptiness. An empty new PIN fails both the empty check and
     * the format check, and the second setError replaces the first message. For example, new
     * "12345a" gets the wrong-PIN error, while new "123456" with repeat "123457" passes the format
     * check but marks the repeat field as not equal.
     */
    private boolean checkValue() {
        boolean isOk = true;
        oldPass = edtOldPass.getText().toString();
        newPass = edtNewPass.getText().toString();
        reNewPass = edtReNewPass.getText().toString();

        if(TextUtils.isEmpty(oldPass)){
            edtOldPass.setError(getString(R.string.error_missing_input));
            isOk = false;
        }

        if(TextUtils.isEmpty(newPass)){
            edtNewPass.setError(getString(R.string.error_missing_input));
            isOk = false;
        }

        if(TextUtils.isEmpty(reNewPass)){
            edtReNewPass.setError(getString(R.string.error_missing_input));
            isOk = false;
        }

        // the new PIN must be exactly 6 digits
        if(newPass!=null && newPass.length()==6 && TextUtils.isDigitsOnly(newPass)){
            if(!newPass.equals(reNewPass)){
                String err = context.getString(R.string.error_pin_not_equal);
                edtReNewPass.setError(err);
                isOk = false;
            }

        } else{
            String err = context.getString(R.string.error_wrong_pass_occ);
            edtNewPass.setError(err);
            isOk = false;
        }

        return isOk;
    }

    /**
     * Uses oldPass and newPass as cached by the last checkValue call, plus the pan from occInfo,
     * so it must run after both. The loading dialog shown here is hidden in each of the three
     * callbacks below.
     */
    private void changePass() {
        mPrgdl.showLoading("");
        StringEntity entity = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("serviceName", "PASSENGER_OCC_CHANGE_PIN");

            JSONObject jOcc = new JSONObject();
            jOcc.put("pan", occInfo.getOcc().getPan());
            jOcc.put("pin", oldPass);
            jOcc.put("newPin", newPass);

            jo.put("occ", jOcc);

            // Logs only the service name, so the PINs in the body never reach the debug log.
            Util.LOGD(TAG, "Data: "+jo.optString("serviceName"));

            entity = new StringEntity(jo.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        MposRestClient.getInstance(context).post(context, Config.API_ML_2, entity, "application/json; charset=utf-8", new MyAsyncHttpResponseHandler(context) {

            @Override
            public void onSuccessOk(int i, Header[] headers, byte[] bytes) {
                mPrgdl.hideLoading();
                Util.LOGD(TAG, "-maps--onSuccess changePass---"+new String(bytes));

                String msgError = null;
                try {
                    String content = new String(bytes,"UTF-8");
                    JsonParser jp = new JsonParser();
                    JSONObject myJson = new JSONObject(content);
                    BaseObjJson result = new BaseObjJson();
                    jp.checkHaveError(myJson, result);
                    // Code "1000" is the only branch that toasts success, pops back and hides the
                    // keyboard. "1055" and "1056" map to local strings, and any other code shows
                    // the server's own message.
                    if("1000".equals(result.code)) {
                        toastUtil.showToast(getString(R.string.txt_success_default));
                        backPress();
                        hideKeyboard();
                    } else if("1055".equals(result.code)) {
                        msgError = getString(R.string.error_1055);
                    } else if("1056".equals(result.code)) {
                        msgError = getString(R.string.error_1056);
                    } else{
                        msgError = result.message;
                    }
                } catch (UnsupportedEncodingException e) {
                    msgError = getString(R.string.error_default);
                    System.err.println(e.getMessage());
                } catch (JSONException e) {
                    msgError = getString(R.string.error_default);
                    System.err.println(e.getMessage());
                }

                // msgError stays null on the success branch, so no dialog follows it; a null or
                // empty server message also shows nothing.
                if(!TextUtils.isEmpty(msgError)){
                    MyDialogShow.showDialogError(msgError, context);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Util.LOGD(TAG, "---onFailure changePass---");
                System.err.println(e.getMessage());
                mPrgdl.hideLoading();
                String msg = getString(R.string.error_timeout_content);
                MyDialogShow.showDialogError(msg, context);
            }
            @Override
            public void onFailTimeout() {
                mPrgdl.hideLoading();
            }

        });
    }

    /**
     * Casts context to Activity to find the focused view. Any exception, including a context that
     * is not an Activity, is printed and swallowed, and with no focused view nothing happens.
     */
    public void hideKeyboard(){
        try{
            View view = ((Activity)context).getCurrentFocus();
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager)
                        context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
