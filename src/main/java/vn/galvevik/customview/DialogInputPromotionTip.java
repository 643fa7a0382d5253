/*
 * One dialog class serves two modes, chosen by an int argument: entering a promotion code, which
 * is checked against the server, or entering a tip, which is handed back at once. The factory
 * stores the mode and the passenger id in the arguments. onCreateView reads them, shows the
 * matching input and labels, and wires the action button. For a promotion, the code is posted as
 * JSON. A success reply builds discount text that goes to the callback with the code, while any
 * other reply shows a toast and leaves the dialog open. Results reach the caller only if
 * setObjectCallBack was called first.
 */
package vn.galvevik.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

import vn.galvevik.common.JsonParser;
import vn.galvevik.common.MposRestClient;
import vn.galvevik.common.MyAsyncHttpResponseHandler;
import vn.galvevik.common.json.BaseObjJson;
import vn.galvevik.mailinhgrab.R;
import vn.galvevik.mailinhgrab.ViewToolBar;
import vn.galvevik.utils.Config;
import vn.galvevik.utils.ToastUtil;
import vn.galvevik.utils.Util;

public class DialogInputPromotionTip extends BaseDialogFragment {

    private final String TAG = DialogInputPromotionTip.class.getName();

    Context context;
    ViewToolBar vToolBar;
    EditText edtInputPromotion;
    EditText edtMoreInfo;
    AmountEditText edtInputTips;
    Button btnAction;

    public static final int DIALOG_PROMOTION = 1;
    public static final int DIALOG_TIPS = 2;

    /**
     * With the default 0, or any value other than the two modes, neither switch case matches. The
     * inputs keep their inflated visibility, and a click with text does nothing after reading it.
     */
    int typeDialog = 0;
    String input = "";
    /**
     * Sent as passengerId in the promotion check. It is empty when the argument was missing.
     */
    String passengerId = "";

    MyProgressDialog myProgressDialog;
    ToastUtil toastUtil;
    CallbackSuccessInputPromotionTip callbackSuccessInputPromotionTip;

    /**
     * The callback is held only in this field, not in the arguments. When it is null, tip and
     * promotion results are dropped silently.
     */
    public void setObjectCallBack(CallbackSuccessInputPromotionTip mCallBackInputPromotionTip) {
        this.callbackSuccessInputPromotionTip = mCallBackInputPromotionTip;
    }

    public static DialogInputPromotionTip newInstanceDialogInputPromotionTip(int type, String passengerId) {
        DialogInputPromotionTip f = new DialogInputPromotionTip();
        Bundle data = new Bundle();
        data.putInt("KEY_TYPE", type);
        data.putString("KEY_PASSENGER_ID", passengerId);
        f.setArguments(data);
        return f;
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
        context = getActivity().getApplicationContext();
        toastUtil = new ToastUtil(context);
        myProgressDialog = new MyProgressDialog(getActivity());

        Bundle data = getArguments();
        if (data != null) {
            typeDialog = data.getInt("KEY_TYPE", 0);
            passengerId = data.getString("KEY_PASSENGER_ID", "");
        }

        // The dialog_notify layout holds both inputs, and the switch below hides the one the
        // current mode does not use.
        View view = inflater.inflate(R.layout.dialog_notify, container);

        vToolBar = new ViewToolBar(context, view);
        edtInputPromotion = (EditText) view.findViewById(R.id.edt_input_promotion);
        edtMoreInfo = (EditText) view.findViewById(R.id.edt_more_info);
        // The more-info field is hidden in both modes.
        edtMoreInfo.setVisibility(View.GONE);
        edtInputTips = (AmountEditText) view.findViewById(R.id.edt_input_tips);
        btnAction = (Button) view.findViewById(R.id.btn_action);


        switch (typeDialog) {
            case DIALOG_PROMOTION:
                vToolBar.showTextTitle(getString(R.string.txt_promotion));
                edtInputPromotion.setVisibility(View.VISIBLE);
                edtInputTips.setVisibility(View.GONE);
                btnAction.setText(getString(R.string.txt_use));
                break;
            case DIALOG_TIPS:
                vToolBar.showTextTitle(getString(R.string.txt_tips));
                edtInputPromotion.setVisibility(View.GONE);
                edtInputTips.setVisibility(View.VISIBLE);
                btnAction.setText(getString(R.string.txt_confirm));
                break;
        }

        vToolBar.showButtonCancel(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismisDialog();
            }
        });

        btnAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The promotion field is read first. Only if it is empty is the tip field read
                // through AmountEditText.getMyText. In tip mode the hidden promotion field is
                // normally empty, so the tip text is used.
                input = edtInputPromotion.getText().toString().trim();
                if (TextUtils.isEmpty(input)) {
                    input = edtInputTips.getMyText().trim();
                }
                if (TextUtils.isEmpty(input)) {
                    toastUtil.showToast(getString(R.string.error_miss_filed));
                } else {
                    switch (typeDialog) {
                        case DIALOG_PROMOTION:
                            // The dialog itself is passed along, so the success handler can close
                            // it once the code is accepted.
                            checkPromotionCode(input, DialogInputPromotionTip.this);
                            break;
                        case DIALOG_TIPS:
                            if (callbackSuccessInputPromotionTip != null) {
                                // In tip mode no code is involved, so the third argument is empty.
                                // The dialog closes whether or not a callback is set.
                                callbackSuccessInputPromotionTip.onSuccessInputPromotionTip(typeDialog, input, "");
                            }
                            dismisDialog();
                            break;
                    }
                }
            }
        });

        return view;
    }

    private void dismisDialog() {
        dismiss();
    }

    private void checkPromotionCode(final String promotion, final DialogInputPromotionTip dialog) {
        // If building the JSON throws, entity stays null and is still passed to post below.
        StringEntity entity = null;
        try {
            JSONObject jo = new JSONObject();
            // The service name, passenger id and code are sent together as one JSON object to
            // Config.API_ML_2.
            jo.put("serviceName", "API_VERIFY_PROMOTIONCODE");
            jo.put("passengerId", passengerId);
            jo.put("promotionCode", promotion);
            Util.LOGD("Data: ", jo.toString());

            entity = new StringEntity(jo.toString(), "UTF-8");
        } catch (Exception ex) {
            System.err.println(ex.getMessage());
        }

        // The reply comes back through MyAsyncHttpResponseHandler callbacks. The loading indicator
        // is shown in onStart and hidden in each of the failure, timeout and success callbacks.
        MposRestClient.getInstance(context).post(context, Config.API_ML_2, entity, "application/json; charset=utf-8", new MyAsyncHttpResponseHandler(context) {

            @Override
            public void onStart() {
                super.onStart();
                myProgressDialog.showLoading("");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                myProgressDialog.hideLoading();
                // A transport failure closes the loading indicator and shows the shared error
                // dialog, but this dialog stays open for another try.
                MyDialogShow.showDialogError(getActivity());
            }

            @Override
            public void onFailTimeout() {
                // A timeout only hides the loading indicator: no message is shown and the dialog
                // stays open.
                myProgressDialog.hideLoading();
            }

            @Override
            public void onSuccessOk(int statusCode, Header[] headers, byte[] responseBody) {
                Util.LOGD(TAG, "---onSuccess check promotion--------");
                myProgressDialog.hideLoading();

                try {
                    JSONObject jPromotion = new JSONObject(new String(responseBody));
                    BaseObjJson baseObjJson = new BaseObjJson();
                    JsonParser jp = new JsonParser();
                    // checkHaveError fills baseObjJson.code from the reply, and every branch below
                    // is chosen on that code.
                    jp.checkHaveError(jPromotion, baseObjJson);

                    // Only code 1019 leads to reading the discount fields, closing the dialog and
                    // calling back. Every other code ends in a toast.
                    if ("1019".equals(baseObjJson.code)) {
                        String discountAmount = JsonParser.getDataJson(jPromotion, "discountAmount");
                        String discountPercent = JsonParser.getDataJson(jPromotion, "discountPercent");
                        String discountMax = JsonParser.getDataJson(jPromotion, "discountMax");
                        Util.LOGD(TAG, "discountAmount: " + discountAmount);
                        Util.LOGD(TAG, "discountPercent: " + discountPercent);
                        Util.LOGD(TAG, "discountMax: " + discountMax);

                        // The percent text comes first, and the max text is appended after a
                        // space, but a nonzero amount replaces both. For example, percent "10",
                        // max "50000" and amount "0" give both texts joined. Amount "20000" gives
                        // only the amount text. With no percent but a max, the text starts with a
                        // space.
                        String txtPromotionInfo = "";
                        if (!TextUtils.isEmpty(discountPercent) && !discountPercent.equals("0")) {
                            txtPromotionInfo = getString(R.string.txt_promotion_percent, discountPercent + "%");
                        }
                        if (!TextUtils.isEmpty(discountMax) && !discountMax.equals("0")) {
                            txtPromotionInfo += " " + getString(R.string.txt_promotion_max, Util.zenMoney(discountMax) + " VND");
                        }
                        if (!TextUtils.isEmpty(discountAmount) && !discountAmount.equals("0")) {
                            txtPromotionInfo = getString(R.string.txt_promotion_amount, Util.zenMoney(discountAmount) + " VND");
                        }

                        // The dialog is closed before the callback runs. The code the user typed
                        // goes back as the third argument.
                        dialog.dismisDialog();
                        if (callbackSuccessInputPromotionTip != null) {
                            callbackSuccessInputPromotionTip.onSuccessInputPromotionTip(DIALOG_PROMOTION, txtPromotionInfo, promotion);
                        }

                    } else {
                        String msg = "";
                        // Codes 1018, 1020 and 1021 each map to their own message. Any other code,
                        // null included, falls back to the default error.
                        if ("1018".equals(baseObjJson.code)) {
                            msg = getString(R.string.error_promotion_invalid);
                        } else if ("1020".equals(baseObjJson.code)) {
                            msg = getString(R.string.error_promotion_used);
                        } else if ("1021".equals(baseObjJson.code)) {
                            msg = getString(R.string.error_promotion_used_expired);
                        } else {
                            msg = getString(R.string.error_default);
                        }
                        toastUtil.showToast(msg);
                    }

                } catch (Exception ex) {
                    // A reply that can't be read keeps the dialog open with the default error.
                    // The loading indicator was already hidden above.
                    System.err.println(ex.getMessage());
                    toastUtil.showToast(getString(R.string.error_default));
                }
            }
        });
    }

    /**
     * typeDialog is the mode that produced the result. input is the tip text or the built discount
     * text. promotionId is the accepted code, or empty for tips.
     */
    public interface CallbackSuccessInputPromotionTip {
        public void onSuccessInputPromotionTip(int typeDialog, String input, String promotionId);
    }

}
