/*
 * Shows a title-less dialog in which a passenger rates a finished route, then posts that rating to
 * the server. A caller builds it with newInstanceVoteDialog, passing a RouteInfo and a passenger
 * id; these travel in the fragment arguments. onCreateView reads the arguments back, fills the
 * route's date, amount, name, company number, car number, brand and avatar into a HolderView, and
 * wires the two buttons. Pressing OK with a nonzero rating calls voteVehicle, which sends a JSON
 * request and shows a progress dialog while it runs. The dialog closes only when the server reply
 * carries code "1000".
 */
package vn.galvevik.customview;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

import vn.galvevik.common.JsonParser;
import vn.galvevik.common.MposRestClient;
import vn.galvevik.common.MyAsyncHttpResponseHandler;
import vn.galvevik.common.json.BaseObjJson;
import vn.galvevik.common.json.RouteInfo;
import vn.galvevik.mailinhgrab.R;
import vn.galvevik.utils.Config;
import vn.galvevik.utils.ToastUtil;
import vn.galvevik.utils.Util;

public class VoteDialog extends DialogFragment {
    private final String TAG = VoteDialog.class.getName();
    /**
     * Progress indicator created in onCreateView; the request callbacks in voteVehicle show it and
     * hide it.
     */
    private MyProgressDialog mPrgdl;

    /**
     * Route and passenger are read from the arguments in onCreateView, and both feed the vote
     * request.
     */
    private RouteInfo routeInfo;
    private String passengerId;

    /**
     * Application context rather than the activity, used for toasts, string lookups and the HTTP
     * client.
     */
    private Context context;
    private ToastUtil toastUtil;

    /**
     * Built once per instance, on the first onCreateView. The default avatar covers loading, an
     * empty address and failure, and nothing is cached in memory or on disk.
     */
    private DisplayImageOptions defaultOptions;

    /**
     * Sets no arguments, so onCreateView finds no bundle and leaves routeInfo and passengerId
     * unset.
     */
    public static VoteDialog newInstanceVoteDialog() {
        return new VoteDialog();
    }

    /**
     * Stores the route as a Serializable and the passenger id under the same keys onCreateView
     * reads. Arguments are kept when the system recreates the fragment.
     */
    public static VoteDialog newInstanceVoteDialog(RouteInfo ri, String passengerId) {
        VoteDialog voteDialog = new VoteDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_ROUTE_INFO", ri);
        bundle.putString("KEY_PASSENGER_ID", passengerId);
        voteDialog.setArguments(bundle);
        return voteDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before the dialog's content view is set, which
        // happens after this method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Uses the updownDialog style as the window's enter and exit animation.
        dialog.getWindow().getAttributes().windowAnimations = R.style.updownDialog;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_rate, container);
        Bundle bundle = getArguments();
        if (bundle != null) {
            routeInfo = (RouteInfo) bundle.getSerializable("KEY_ROUTE_INFO");
            // A missing passenger id becomes an empty string rather than null.
            passengerId = bundle.getString("KEY_PASSENGER_ID", "");
        }

        context = getActivity().getApplicationContext();
        toastUtil = new ToastUtil(context);
        mPrgdl = new MyProgressDialog(getActivity());

        final HolderView holderView = new HolderView(view);

        // startTime is a numeric string. If parsing or conversion throws, the date view keeps the
        // visibility the layout gave it.
        if (!TextUtils.isEmpty(routeInfo.startTime)) {
            try {
                holderView.tvDate.setText(Util.convertTimestamp(Long.parseLong(routeInfo.startTime)));
                holderView.tvDate.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        }
        // An empty amount hides the field. Otherwise the amount is formatted by Util.zenMoney and
        // shown with " VND" appended.
        if (TextUtils.isEmpty(routeInfo.amount)) {
            holderView.tvAmount.setVisibility(View.GONE);
        } else {
            holderView.tvAmount.setText(Util.zenMoney(routeInfo.amount) + " VND");
        }
        holderView.tvName.setText(routeInfo.fullName);
        holderView.tvXN.setText(routeInfo.companyNo);
        holderView.tvCarNo.setText(routeInfo.carNo);
        holderView.tvBrand.setText(routeInfo.brand);

        if (defaultOptions == null) {
            defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(false).cacheOnDisc(false)
                    .showStubImage(R.drawable.ic_avatar_default)
                    .showImageForEmptyUri(R.drawable.ic_avatar_default)
                    .showImageOnFail(R.drawable.ic_avatar_default).build();
        }
        // The avatar address is the configured base URL followed by the route's relative path. The
        // image loader fetches it asynchronously into the view.
        String avatar = Config.BASE_URL_ML + routeInfo.avatarUrl;
        ImageLoader.getInstance().displayImage(avatar, holderView.imvAvatar, defaultOptions);

        holderView.btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.LOGD(TAG, "holderView.rating.getProgress():" + holderView.rating.getProgress());
                // getProgress is 0 while no star is chosen, so the user gets a toast instead of a
                // request.
                if (holderView.rating.getProgress() == 0) {
                    toastUtil.showToast(context.getString(R.string.error_no_input_rating));
                } else {
                    // The float rating is rounded to a whole number, e.g. 3.5 stars becomes 4. The
                    // dialog is passed along so the success callback can close it.
                    voteVehicle(passengerId, routeInfo.routeId, Math.round(holderView.rating.getRating()),VoteDialog.this);
                }
            }
        });
        holderView.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without sending anything.
                dismiss();
            }
        });

        return view;
    }

    //region Method

    private void voteVehicle(String passengerId, String routeId, int rating,final DialogFragment dialog) {
        // Body fields are the fixed serviceName PASSENGER_VOTE_ROUTE plus the passenger, route and
        // rating, encoded as UTF-8. If building the body throws, the message goes to standard
        // error and the post still runs with entity left null.
        StringEntity entity = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("serviceName", "PASSENGER_VOTE_ROUTE");
            jo.put("passengerId", passengerId);
            jo.put("routeId", routeId);
            jo.put("rating", rating);

            Util.LOGD(TAG, "Data: " + jo.toString());

            entity = new StringEntity(jo.toString(), "UTF-8");
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }

        // Posts JSON to Config.API_ML_2 through the shared client. Every callback path below hides
        // the progress dialog that onStart showed.
        MposRestClient.getInstance(context).post(context, Config.API_ML_2, entity, "application/json; charset=utf-8",
                new MyAsyncHttpResponseHandler(context) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        mPrgdl.showLoading("");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // On failure the progress dialog is hidden and a generic error dialog
                        // appears over the hosting activity. A timeout only hides the progress
                        // dialog.
                        mPrgdl.hideLoading();
                        MyDialogShow.showDialogError(getActivity());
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
                            // checkHaveError fills baseJson from the reply root. Only code "1000"
                            // toasts success and closes the dialog; any other code shows a default
                            // error toast and leaves the dialog open for another try.
                            jsonParser.checkHaveError(jRoot, baseJson);
                            if ("1000".equals(baseJson.code)) {
                                toastUtil.showToast(context.getString(R.string.alert_success_vote));
                                dialog.dismiss();
                            } else {
                                toastUtil.showToast(context.getString(R.string.error_default));
                            }

                        } catch (Exception e) {
                            // A reply that cannot be parsed as JSON ends in the error dialog, and
                            // the rating dialog stays open.
                            System.err.println(e.getMessage());
                            MyDialogShow.showDialogError(getActivity());
                        }
                    }
                }
        );
    }
    //endregion

    public class HolderView {
        public TextView tvDate;
        public TextView tvName;
        public TextView tvXN;
        public TextView tvCarNo;
        public TextView tvBrand;
        public TextView tvAmount;
        public ImageView imvAvatar;
        public RatingBar rating;
        public Button btnOk;
        public Button btnCancel;

        /**
         * Looks up each view of dialog_rate once, so onCreateView can fill and wire them through
         * these fields.
         */
        public HolderView(View v) {
            tvDate = (TextView) v.findViewById(R.id.tv_date);
            tvName = (TextView) v.findViewById(R.id.tv_name);
            tvXN = (TextView) v.findViewById(R.id.tv_xn);
            tvCarNo = (TextView) v.findViewById(R.id.tv_car_no);
            tvBrand = (TextView) v.findViewById(R.id.tv_brand);
            tvAmount = (TextView) v.findViewById(R.id.tv_amount);
            imvAvatar = (ImageView) v.findViewById(R.id.imv_avatar);
            rating = (RatingBar) v.findViewById(R.id.ratingbar);
            btnOk = (Button) v.findViewById(R.id.btn_ok);
            btnCancel = (Button) v.findViewById(R.id.btn_cancel);
        }
    }
}
