/*
 * Screen where a passenger enters a card number and a six-digit PIN to look that card up. A click
 * on the view button runs checkValue, which trims and caches both inputs. Only when they pass does
 * getCardInfo post a PASSENGER_OCC_GET_INFO request with the pan and pin. The response is parsed
 * with Gson into an OccInfo. On success that object is handed to ActivityOcc in an intent extra;
 * otherwise an error dialog or toast is shown.
 */
package vn.galvevik.mailinhgrab;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

import vn.galvevik.common.DataStoreApp;
import vn.galvevik.common.MposRestClient;
import vn.galvevik.common.MyAsyncHttpResponseHandler;
import vn.galvevik.common.json.OccInfo;
import vn.galvevik.customview.MyDialogShow;
import vn.galvevik.customview.MyProgressDialog;
import vn.galvevik.utils.Config;
import vn.galvevik.utils.ToastUtil;
import vn.galvevik.utils.Util;

public class FragmentOccInputCode extends BaseFragment {
    View v;
    String tag = "FragmentChangePass";
    ToastUtil toastUtil;
    MyProgressDialog mPrgdl;
    String passengerId;
    @BindView(R.id.edt_occ)
    EditText edtCard;
    @BindView(R.id.edt_pass)
    EditText edtPass;
    @BindView(R.id.btn_view)
    Button btnView;

    String card;
    String pass;

    /**
     * Returns the fragment with an empty argument bundle; onCreateView reads nothing from it.
     */
    public static Fragment newInstance() {
        FragmentOccInputCode fragment = new FragmentOccInputCode();

        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_occ_input_card, container, false);
        toastUtil = new ToastUtil(context);
        mPrgdl = new MyProgressDialog(context);

        // Reads the passenger id from local storage each time the view is created.
        DataStoreApp datastore = new DataStoreApp(context);
        passengerId = datastore.getPassengerId();

        initView();
        return v;
    }

    private void initView() {
        ButterKnife.bind(this, v);

        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkValue()) {
                    getCardInfo();
                }
            }
        });
    }

    /**
     * Inputs are trimmed before checking, so " 123456 " becomes "123456" and passes. All checks
     * run without returning early. An empty PIN fails both the empty check and the format check,
     * and the format error replaces the missing-input text. The card number is only checked for
     * emptiness, while a PIN of "12345" or "12a456" marks the PIN field.
     */
    private boolean checkValue() {
        boolean isOk = true;
        card     = edtCard.getText().toString().trim();;
        pass    = edtPass.getText().toString().trim();

        if(TextUtils.isEmpty(card)){
            edtCard.setError(getString(R.string.error_missing_input));
            isOk = false;
        }
        if(TextUtils.isEmpty(pass)){
            edtPass.setError(getString(R.string.error_missing_input));
            isOk = false;
        }

        // the PIN must be exactly 6 digits
        if(pass==null || pass.length()!=6 || !TextUtils.isDigitsOnly(pass)){
            String err = context.getString(R.string.error_wrong_pass_occ);
            edtPass.setError(err);
            isOk = false;
        }
        return isOk;
    }

    private void resetDataField() {
        edtCard.setText("");
        edtPass.setText("");
    }

    /**
     * Uses card and pass as cached by the preceding checkValue call. The loading dialog shown here
     * is hidden by each of the three callbacks.
     */
    private void getCardInfo() {
        mPrgdl.showLoading("");
        StringEntity entity = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("serviceName", "PASSENGER_OCC_GET_INFO");

            JSONObject jOcc = new JSONObject();
            jOcc.put("pan", card);
            jOcc.put("pin", pass);

            jo.put("occ", jOcc);

            Util.LOGD(tag, "Data: "+jo.optString("serviceName"));

            entity = new StringEntity(jo.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        MposRestClient.getInstance(context).post(context, Config.API_ML_2, entity, "application/json; charset=utf-8", new MyAsyncHttpResponseHandler(context) {

            @Override
            public void onSuccessOk(int i, Header[] headers, byte[] bytes) {
                mPrgdl.hideLoading();
                Util.LOGD(tag, "-maps--onSuccess getCardInfo---"+new String(bytes));

                String msgError = "";
                try {
                    String content = new String(bytes,"UTF-8");
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create () ;
                    // Gson maps the whole response onto OccInfo, so one object carries both the
                    // card data and the error block read below.
                    final OccInfo occInfo = gson.fromJson (content, OccInfo.class) ;

                    // A missing body or error block falls back to the default message. Code "1000"
                    // opens the card screen and "1055" maps to a local string. Any other code
                    // shows the server message, or the default message when that is empty.
                    if(occInfo!=null && occInfo.getError()!=null){
                        if("1000".equals(occInfo.getError().code)) {
                            gotoOccInfo(occInfo);
                            hideKeyboard();
                        } else if("1055".equals(occInfo.getError().code)) {
                            msgError = getString(R.string.error_1055);
                        } else if(!TextUtils.isEmpty(occInfo.getError().message)){
                            msgError = occInfo.getError().message;
                        } else{
                            msgError = getString(R.string.error_default);
                        }
                    } else{
                        msgError = getString(R.string.error_default);
                    }
                } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                    msgError = getString(R.string.error_default);
                }

                // msgError starts empty and stays that way only on the success branch, so no
                // dialog follows navigation.
                if(!TextUtils.isEmpty(msgError)){
                    MyDialogShow.showDialogError(msgError, context);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Util.LOGD(tag, "---onFailure getCardInfo---");
                System.err.println(e.getMessage());
                mPrgdl.hideLoading();
                toastUtil.showToast(getString(R.string.error_default));
            }
            @Override
            public void onFailTimeout() {
                mPrgdl.hideLoading();
            }

        });
    }

    /**
     * Finds the focused view by casting context to Activity. Any exception is printed and ignored,
     * and without a focused view nothing is hidden.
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

    /**
     * Passes the parsed card under the same key that FragmentOccChangePass.newInstance uses for
     * its argument.
     */
    private void gotoOccInfo(OccInfo occInfo){
        Intent intent = new Intent(context, ActivityOcc.class);
        intent.putExtra("o99.occ_info", occInfo);
        startActivity(intent);
    }
}
