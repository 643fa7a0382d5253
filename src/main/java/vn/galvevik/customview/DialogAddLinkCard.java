/*
 * A dialog fragment that links a payment card to the stored passenger. On creation it shows a
 * WebView with a signed start page built from the passenger id and language. OK reads the form
 * into fields, validates them in order and posts them as JSON. A "1000" reply either activates the
 * card through LinkCardController, when the toggle is checked and a card id came back, or closes
 * the dialog. A "9475" reply loads the returned authentication URL in the same WebView, whose
 * client looks for a finish URL and uses its result parameter to choose between success and a
 * retry prompt.
 */
package vn.galvevik.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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
import vn.galvevik.common.LinkCardController;
import vn.galvevik.common.MposRestClient;
import vn.galvevik.common.MyAsyncHttpResponseHandler;
import vn.galvevik.common.json.BaseObjJson;
import vn.galvevik.mailinhgrab.R;
import vn.galvevik.mailinhgrab.ViewToolBar;
import vn.galvevik.utils.Config;
import vn.galvevik.utils.ToastUtil;
import vn.galvevik.utils.Util;

public class DialogAddLinkCard extends BaseDialogFragment {
    String tag = DialogAddLinkCard.class.getSimpleName();
    DataStoreApp dataStore;
    ToastUtil toastUtil;
    MyProgressDialog mPrgdl;
    Context context;
    /**
     * msg holds the last validation message, and validateData resets it on each run. urlLoad is
     * the start page URL, which onPageStarted also uses to recognise that page.
     */
    String msg, urlLoad;
    /**
     * This can be null; dismisDialog(true) checks it before calling onSuccess.
     */
    CallBackLinkCard callback;
    ViewToolBar vToolBar;
    @BindView(R.id.edt_card_number)
    EditText edtCardNumber;
    @BindView(R.id.edt_mm)
    EditText edtMM;
    @BindView(R.id.edt_yy)
    EditText edtYY;
    @BindView(R.id.edt_cvv)
    EditText edtCVV;
    @BindView(R.id.edt_phone)
    EditText edtPhone;

    @BindView(R.id.edt_first_name)
    EditText edtFirstName;
    @BindView(R.id.edt_last_name)
    EditText edtLastName;
    @BindView(R.id.edt_address)
    EditText edtAddress;
    @BindView(R.id.edt_city)
    EditText edtCity;
    @BindView(R.id.edt_country)
    EditText edtCountry;

    @BindView(R.id.btn_cancel)
    Button btnCancel;
    @BindView(R.id.btn_ok)
    Button btnOk;

    @BindView(R.id.webview)
    WebView webView;

    @BindView(R.id.togglebutton)
    ToggleButton togglebutton;

    @BindView(R.id.ll_loading)
    View loadingView;

    /**
     * This is a snapshot of the form text. fillData writes it, and both validateData and
     * addLinkCard read it, so fillData must run first on every OK press.
     */
    String cardNumber,mm, yy, cvv, phone, firstName, lastName, address, city, country;

    public interface CallBackLinkCard {
        void onSuccess();
    }

    public static DialogAddLinkCard newInstanceDialogAddLinkCard() {
        return new DialogAddLinkCard();
    }

    /**
     * The callback fires only on success paths, through dismisDialog(true): after a "1000" reply
     * without activation, after activation succeeds, or when the WebView reaches a finish URL with
     * result 1000.
     */
    public void setObjectCallBack(CallBackLinkCard mCallback) {
        callback = mCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().getAttributes().windowAnimations = R.style.updownDialog;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_add_link_card, container);
        context = getActivity();
        dataStore = new DataStoreApp(context);
        toastUtil = new ToastUtil(context);
        mPrgdl = new MyProgressDialog(getActivity());
        vToolBar = new ViewToolBar(context, view);
        vToolBar.showTextTitle(getString(R.string.txt_title_add_link_card));
        vToolBar.showButtonCancel(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismisDialog();
            }
        });
        // Binding must happen before showWebview and loadPageStart, because both touch webView and
        // loadingView, which are assigned here.
        ButterKnife.bind(this, view);
        showWebview();
        urlLoad = Config.BASE_URL_ML + Config.URL_CYBS_SIGNED;
        // The format placeholders in the signed URL are filled in order: passenger id first, then
        // language.
        urlLoad = String.format(urlLoad, dataStore.getPassengerId(), dataStore.getMyLanguage());
        loadPageStart();
        // The overlay stays up until the first onPageFinished hides it.
        loadingView.setVisibility(View.VISIBLE);
        return view;
    }

    private void loadPageStart() {
        loadUrlByWebView(urlLoad);
    }

    /**
     * Cancel only closes the dialog. Any other id, including the third bound id, falls to the
     * default branch and does nothing.
     */
    @OnClick({R.id.btn_cancel, R.id.btn_ok, 2131296577})
    protected void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismisDialog();
                break;
            case R.id.btn_ok:
                fillData();
                if (validateData()) {
                    // An empty argument means the request is sent without a paRes entry.
                    addLinkCard("");
                }
                break;
            default:
                break;
        }
    }

    private void fillData() {
        cardNumber = Util.getTextInEdt(edtCardNumber);
        mm = Util.getTextInEdt(edtMM);
        yy = Util.getTextInEdt(edtYY);
        cvv = Util.getTextInEdt(edtCVV);
        phone = Util.getTextInEdt(edtPhone);
        firstName = Util.getTextInEdt(edtFirstName);
        lastName = Util.getTextInEdt(edtLastName);
        address = Util.getTextInEdt(edtAddress);
        city = Util.getTextInEdt(edtCity);
        country = Util.getTextInEdt(edtCountry);
        Util.LOGD(tag, "is select togglebutton:"+togglebutton.isChecked());
    }

    /**
     * Fields are checked in form order and only the first problem is reported. An empty field
     * gives the generic error text followed by that field's hint. The phone must be digits only
     * and 10 to 13 characters long. For example, "090123456" (9 digits) fails the length check,
     * and "+84901234567" fails because of the '+'. The method returns true only when msg stays
     * empty; otherwise it shows the message as a toast.
     */
    private boolean validateData() {
        boolean isResult;
        msg = "";
        if (TextUtils.isEmpty(cardNumber)) {
            msg = getString(R.string.error_no_input_field) + getString(R.string.hint_card_number);
        } else if (TextUtils.isEmpty(mm)) {
            msg = getString(R.string.error_no_input_field) + getString(R.string.hint_mm);
        } else if (TextUtils.isEmpty(yy)) {
            msg = getString(R.string.error_no_input_field) + getString(R.string.hint_yy);
        } else if (TextUtils.isEmpty(cvv)) {
            msg = getString(R.string.error_no_input_field) + getString(R.string.hint_cvv);
        } else if (TextUtils.isEmpty(phone)) {
            msg = getString(R.string.error_no_input_field) + getString(R.string.hint_phone);
        } else if (TextUtils.isEmpty(firstName)) {
            msg = getString(R.string.error_no_input_field) + getString(R.string.hint_first_name);
        } else if (TextUtils.isEmpty(lastName)) {
            msg = getString(R.string.error_no_input_field) + getString(R.string.hint_last_name);
        } else if (TextUtils.isEmpty(address)) {
            msg = getString(R.string.error_no_input_field) + getString(R.string.hint_address);
        } else if (TextUtils.isEmpty(city)) {
            msg = getString(R.string.error_no_input_field) + getString(R.string.hint_city);
        } else if (TextUtils.isEmpty(country)) {
            msg = getString(R.string.error_no_input_field) + getString(R.string.hint_country);
        } else if (!TextUtils.isDigitsOnly(phone) || phone.length() < 10 || phone.length() > 13) {
            msg = getString(R.string.error_wrong_mobile);
        }
        if (TextUtils.isEmpty(msg)) {
            isResult = true;
        } else {
            toastUtil.showToast(msg);
            isResult = false;
        }
        return isResult;
    }

    private void dismisDialog() {
        dismisDialog(false);
    }

    /**
     * The dialog is dismissed first. onSuccess then runs only when isReturn is true and a callback
     * was set, so cancel paths never notify the caller.
     */
    private void dismisDialog(boolean isReturn) {
        dismiss();
        if (isReturn && callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * params carries a 3DS result value; it is added as paRes only when it is non-empty. The map
     * is turned into JSON by JsonCommon.createJsonSend and sent as a UTF-8 body.
     */
    private void addLinkCard(String params) {
        StringEntity entity = null;
        try {
            Map<String, String> maps = new HashMap<>();
            maps.put("serviceName", "LINKCARD");
            maps.put("pan", cardNumber);
            maps.put("expiryMonth", mm);
            maps.put("expiryYear", yy);
            maps.put("cvNumber", cvv);
            maps.put("username", dataStore.getUserName());
            maps.put("passengerId", dataStore.getPassengerId());
            maps.put("firstname", firstName);
            maps.put("lastname", lastName);
            maps.put("street", address);
            maps.put("city", city);
            maps.put("country", country);
            maps.put("phoneNumber", phone);
            if(!TextUtils.isEmpty(params)){
                maps.put("paRes", params);
            }
            String info = JsonCommon.createJsonSend(maps);
            entity = new StringEntity(info, "UTF-8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Toast.makeText(getActivity(), "them the", Toast.LENGTH_SHORT).show();

        // The request is a JSON POST to API_ML_2. The progress dialog shown in onStart is hidden
        // in onSuccessOk, onFailure and onFailTimeout.
        MposRestClient.getInstance(context).post(context, Config.API_ML_2, entity, "application/json; charset=utf-8",
                new MyAsyncHttpResponseHandler(context) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        mPrgdl.showLoading("");
                    }

                    @Override
                    public void onSuccessOk(int statusCode, Header[] headers,
                                            byte[] response) {
                        mPrgdl.hideLoading();
                        Util.LOGD(tag, "-maps--onSuccess linkcard---"
                                + new String(response));
                        try {

                            final String content = new String(response, "UTF-8");
                            JsonParser jsonParser = new JsonParser();
                            JSONObject jRoot = new JSONObject(content);
                            BaseObjJson objJson = new BaseObjJson();
                            // objJson is handed to checkHaveError, and its code and message are
                            // then read to choose a branch.
                            jsonParser.checkHaveError(jRoot, objJson);
                            if (objJson != null && "1000".equals(objJson.code)) {
                                String cardId = JsonParser.getDataJson(jRoot, "cardId");
                                // Activation runs only when the toggle is checked and a non-empty
                                // cardId came back. In that path the dialog stays open until
                                // LinkCardController calls back. The success toast below shows in
                                // both paths.
                                if (togglebutton.isChecked() && !TextUtils.isEmpty(cardId)) {
                                    runActiveLinkCard(cardId);
                                }else{
                                    dismisDialog(true);
                                }
                                toastUtil.showToast(getString(R.string.txt_success_default));
                            }else if(objJson != null && "9475".equals(objJson.code)) {
                                // 3DS authentication required: open the returned URL in the WebView
                                String urlAuthen = JsonParser.getDataJson(jRoot, "authenticationUrl");
                                // If the reply has no URL, nothing more happens and the dialog
                                // stays open.
                                if(!TextUtils.isEmpty(urlAuthen)){
                                    showWebview();
                                    loadUrlByWebView(urlAuthen);
                                }
                            } else {
                                // Any other code shows the server's message as a toast.
                                toastUtil.showToast(objJson==null?"":objJson.message);
                            }
                        } catch (UnsupportedEncodingException e) {
                            toastUtil.showToast(getString(R.string.error_default));
                            System.err.println(e.getMessage());
                        } catch (JSONException e) {
                            toastUtil.showToast(getString(R.string.error_default));
                            System.err.println(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {

                        Util.LOGD(tag, "---onFailure linkcard---");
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
     * The passenger id, the new card id and 0 are passed to activeLinkCard. The dialog closes with
     * a success result only when the controller's onSuccess fires.
     */
    private void runActiveLinkCard(String cardId) {
        LinkCardController cardControler = new LinkCardController(context, new LinkCardController.CallBackLinkCard() {
            @Override
            public void onSuccess() {
                dismisDialog(true);
            }
        });
        cardControler.activeLinkCard(dataStore.getPassengerId(), cardId, 0);
    }

    /**
     * This runs at creation and again before the authentication URL is loaded. In both cases the
     * view is made visible with JavaScript enabled.
     */
    private void showWebview() {
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    /**
     * Each call installs a new WebViewClient, replacing the previous one, before loading. This is
     * why a retry that calls loadPageStart gets fresh tracking state.
     */
    private void loadUrlByWebView(String url){
        Util.LOGD(tag, "url load:" + url);
        webView.setWebViewClient(new WebViewClient() {
            private boolean loadingFinished = true;
            private boolean redirect = false;
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Util.LOGD(tag, "---onPageStarted: "+url);
                // Pages other than the start page show the progress dialog. The start page relies
                // on the loadingView overlay instead.
                if(!url.contains(urlLoad)) {
                    mPrgdl.showLoading("");
                }
                loadingFinished = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Util.LOGD(tag, "Finished loading URL: " +url);
                if (!redirect) {
                    loadingFinished = true;
                }
                if (!loadingFinished || redirect) {
                    redirect = false;
                }
                // Every finished page hides both the progress dialog and the overlay, whatever the
                // page is.
                mPrgdl.hideLoading();
                loadingView.setVisibility(View.GONE);
                if(url.contains("/cybs/finish?result=")) {
                    // A literal '+' is escaped before parsing so that getQueryParameter does not
                    // decode it as a space. For example, result=a+b yields "a+b" rather than "a
                    // b".
                    String escapedUrl = url.replace("+", "%2B");
                    Uri uri = Uri.parse(escapedUrl);
                    String result = uri.getQueryParameter("result");
                    // Only "1000" counts as success; any other value, including a missing
                    // parameter, leads to the retry prompt.
                    if("1000".equals(result)) {
                        showSuccess();
                    }else{
                        showDialogRetry();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Util.LOGD(tag,"Error: " + description);
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Retrying reloads the signed start page rather than the failed page.
     */
    private void showDialogRetry() {
        MyDialogShow.showDialogRetry(context.getString(R.string.txt_notice), context.getString(R.string.error_default_server), context, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadPageStart();
            }
        });
    }

    private void showSuccess(){
        toastUtil.showToast(getString(R.string.txt_success_default));
        dismisDialog(true);
    }
}
