/*
 * A dialog fragment for entering a start or end location, using Places autocomplete biased to a
 * box over Vietnam. The arguments KEY_TYPE and KEY_ADDRESS_OBJ choose the mode. Type 1 is a start
 * location with an extra more-info field and can be prefilled from an existing address; type 2 is
 * an end location. Picking a suggestion fetches the place by id through the GoogleApiClient given
 * to setGoogleApiClient and stores its coordinates, and any later text edit clears them. Confirm
 * passes text, more info and coordinates to the callback only when both the text and the
 * coordinates are present.
 */
package vn.galvevik.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import vn.galvevik.common.json.AddressObj;
import vn.galvevik.mailinhgrab.R;
import vn.galvevik.mailinhgrab.ViewToolBar;
import vn.galvevik.utils.ToastUtil;
import vn.galvevik.utils.Util;
import vn.galvevik.view.adapter.PlaceAutocompleteAdapter;

public class DialogFindLocation extends BaseDialogFragment {

    String tag = DialogFindLocation.class.getSimpleName();
    GoogleApiClient mGoogleApiClient;
    ToastUtil toastUtil;
    ViewToolBar vToolBar;
    Context context;
    AddressObj addressObj;
    Button btnAction;
    FindLocationCallBack callBack;
    AutoCompleteTextView atvPlaces;
    EditText edtMoreInfo;
    View dividerMoreInfo;

    final int PLACES = 0;
    final int PLACES_DETAILS = 1;
    /**
     * This stays 0 when no arguments were set. The value 0 matches no case, so no title is shown
     * and the more-info field stays hidden.
     */
    int typeDialog = 0;
    MyProgressDialog progressDialog;
    /**
     * These are the coordinates for the text currently in atvPlaces. null means no place has been
     * resolved for that text yet.
     */
    LatLng currLatlngGet;

    public void setObjectCallBack(FindLocationCallBack mFindLocationCallBack) {
        callBack = mFindLocationCallBack;
    }

    public void setGoogleApiClient(GoogleApiClient mGoogleApiClient) {
        this.mGoogleApiClient = mGoogleApiClient;
    }

    /**
     * Adapter that handles Autocomplete requests from the Places Geo Data API.
     * {@link PlaceAutocompleteAdapter.PlaceAutocomplete} is an item in the
     * AutoCompleteTextView dropdown.
     */
    private PlaceAutocompleteAdapter mAdapter;

    /**
     * The southwest and northeast corners span about 8.38 to 23.67 degrees north and 102.22 to
     * 109.47 degrees east. The adapter uses this box to bias its suggestions.
     */
    private static final LatLngBounds BOUNDS_GREATER_VN = new LatLngBounds(
            new LatLng(8.383333, 102.216667), new LatLng(23.666667, 109.466667));

    public static DialogFindLocation newInstanceDialogFindLocation() {
        return new DialogFindLocation();
    }

    /**
     * onCreateView reads both arguments back. The address object must be Serializable because it
     * travels in the Bundle.
     */
    public static DialogFindLocation newInstanceDialogFindLocation(
            int dialogType, AddressObj obj) {
        DialogFindLocation f = new DialogFindLocation();
        Bundle args = new Bundle();
        args.putInt("KEY_TYPE", dialogType);
        args.putSerializable("KEY_ADDRESS_OBJ", obj);
        f.setArguments(args);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_notify, container);
        context = getActivity().getApplicationContext();
        toastUtil = new ToastUtil(context);
        vToolBar = new ViewToolBar(context, view);
        progressDialog = new MyProgressDialog(getActivity());
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            typeDialog = bundle.getInt("KEY_TYPE");
            addressObj = (AddressObj) bundle.getSerializable("KEY_ADDRESS_OBJ");
        }
        atvPlaces = (AutoCompleteTextView) view
                .findViewById(R.id.atv_places);
        // A threshold of 1 makes suggestions start after the first typed character.
        atvPlaces.setThreshold(1);
        atvPlaces.setVisibility(View.VISIBLE);
        atvPlaces.setOnItemClickListener(mAutocompleteClickListener);
        edtMoreInfo = (EditText) view.findViewById(R.id.edt_more_info);
        dividerMoreInfo = view.findViewById(R.id.divider_more_info);
        edtMoreInfo.setVisibility(View.GONE);
        dividerMoreInfo.setVisibility(View.GONE);
        // The adapter takes mGoogleApiClient as it is at this moment, so setGoogleApiClient must
        // be called before the view is created.
        mAdapter = new PlaceAutocompleteAdapter(context,
                R.layout.list_item_location, mGoogleApiClient,
                BOUNDS_GREATER_VN, null);
        atvPlaces.setAdapter(mAdapter);

        view.findViewById(R.id.edt_input_promotion).setVisibility(View.GONE);
        view.findViewById(R.id.edt_input_tips).setVisibility(View.GONE);
        btnAction = (Button) view.findViewById(R.id.btn_action);
        btnAction.setText(getString(R.string.btn_confirm));
        switch (typeDialog) {
            case 1:
                vToolBar.showTextTitle(getString(R.string.hint_input_start_location));
                // For a null or empty address, only a hint is shown. Otherwise the text, the more
                // info and the stored coordinates are restored, so confirm works without a new
                // pick. This prefill happens before the TextWatcher below is attached, so setText
                // does not clear the restored coordinates.
                if (addressObj == null || "".equals(addressObj.getAddress())) {
                    atvPlaces.setHint(getString(R.string.hint_input_start_location));
                } else {
                    edtMoreInfo.setText(addressObj.getMoreInfo());
                    atvPlaces.setText(addressObj.getAddress());
                    currLatlngGet = addressObj.getLatLng();
                    atvPlaces.setSelection(atvPlaces.getText().length());
                }
                edtMoreInfo.setVisibility(View.VISIBLE);
                dividerMoreInfo.setVisibility(View.VISIBLE);
                break;
            case 2:
                vToolBar.showTextTitle(getString(R.string.hint_input_end_location));
                atvPlaces.setHint(getString(R.string.hint_input_end_location));
                break;
        }
        // Coordinates belong to the text they were found for: an edit drops them until a
        // suggestion is picked (picking one replaces the text before its place is fetched).
        atvPlaces.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currLatlngGet = null;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        vToolBar.showButtonCancel(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismisDialog();
            }
        });
        btnAction.setOnClickListener(new View.OnClickListener() {
            // These fields belong to the listener and are overwritten on every click.
            String input = "", moreInfo = "";

            @Override
            public void onClick(View arg0) {
                // The place text is trimmed but more info is not. More info is only taken in type
                // 1, and is empty otherwise.
                input = atvPlaces.getText().toString().trim();
                if (typeDialog == 1) {
                    moreInfo = edtMoreInfo.getText().toString();
                } else {
                    moreInfo = "";
                }
                if (TextUtils.isEmpty(input)) {
                    toastUtil.showToast(getString(R.string.error_miss_filed));
                } else if (currLatlngGet == null) {
                    toastUtil.showToast(getString(R.string.txt_loading_location));
                } else {
                    if (callBack != null) {
                        callBack.onSuccessFindLocation(typeDialog, input,
                                moreInfo, currLatlngGet);
                    }
                    dismisDialog();
                }
            }
        });
        return view;
    }

    private void dismisDialog() {
        dismiss();
    }

    /**
     * Listener that handles selections from suggestions from the
     * AutoCompleteTextView that displays Place suggestions. Gets the place id
     * of the selected item and issues a request to the Places Geo Data API to
     * retrieve more details about the place.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final PlaceAutocompleteAdapter.PlaceAutocomplete item = mAdapter.getItem(position);
            final String placeId = String.valueOf(item.placeId);
            Util.LOGD(tag, "Autocomplete item selected: " + item.description);
            /*
             * Issue a request to the Places Geo Data API to retrieve a Place
             * object with additional details about the place.
             */
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(mGoogleApiClient, placeId);
            // The place details arrive asynchronously in mUpdatePlaceDetailsCallback. That
            // callback hides the progress dialog shown next.
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
            progressDialog.showLoading("");
            Util.LOGD(tag, "Called getPlaceById to get Place details for "
                    + item.placeId);
        }
    };

    /**
     * Callback for results from a Places Geo Data API query that stores the
     * coordinates of the first place result.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            progressDialog.hideLoading();
            // On failure the coordinates stay null, so confirm keeps refusing until another
            // suggestion resolves.
            if (!places.getStatus().isSuccess()) {
                // Request did not complete successfully
                Util.LOGD(tag, "Place query did not complete. Error: "
                        + places.getStatus().toString());
                toastUtil.showToast(getString(R.string.error_wrong_position));
                places.release();
                return;
            }
            // Get the Place object from the buffer.
            final Place place = places.get(0);
            currLatlngGet = place.getLatLng();
            Util.LOGD(tag, "---latlng:lat="+place.getLatLng().latitude + " lng="+place.getLatLng().longitude + " address:"+place.getAddress());
            // The buffer is released only after the coordinates and address are read from its
            // first place.
            places.release();
        }
    };

    /**
     * dialogType is the mode the dialog was opened with, and moreInfo is empty unless that mode is
     * 1. latLng is never null here, because confirm checks it first.
     */
    public interface FindLocationCallBack {
        void onSuccessFindLocation(int dialogType, String addres,
                                   String moreInfo, LatLng latLng);
    }
}
