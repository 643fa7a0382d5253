/*
 * Screen for sending a traffic report of a chosen type, with an optional photo and description,
 * from the list of types in the group passed in the intent. onCreate decides once, from the
 * manufacturer, which photo path is used: ImageInDevice on old devices, or GowowImageChoose with
 * the picker library elsewhere. Both paths store the encoded photo in encodeImage, which
 * sendReportToServer reads later. The list adapter reports the tapped type through
 * clickItemChildVov and turns the send button on or off through enableSendToVOV. Tapping send
 * starts GetNameLocationAT, which reverse-geocodes the stored coordinates off the main thread and
 * then posts the report; a successful reply resets the form.
 */
package vn.galvevik.mailinhgrab;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import vn.galvevik.common.DataStoreApp;
import vn.galvevik.common.ImageInDevice;
import vn.galvevik.common.JsonParser;
import vn.galvevik.common.MposRestClient;
import vn.galvevik.common.json.BaseObjJson;
import vn.galvevik.common.json.VovItemObj;
import vn.galvevik.common.json.VovItemObjGroup;
import vn.galvevik.customview.MyDialogShow;
import vn.galvevik.customview.MyProgressDialog;
import vn.galvevik.imagechooose.GowowDialogSelectAvatar;
import vn.galvevik.imagechooose.GowowImageChoose;
import vn.galvevik.utils.Config;
import vn.galvevik.utils.Constants;
import vn.galvevik.utils.ToastUtil;
import vn.galvevik.utils.Util;
import vn.galvevik.view.adapter.VovDetailChildAdapter;

/**
 * Acts as the adapter's listener for selection and send-button state, and as the picker library's
 * callback for gallery and camera results.
 */
public class VOVDetailActivity extends BaseActivity implements VovDetailChildAdapter.IClickItemChildVov, ImagePickerCallback{
    @BindView(R.id.tvNameGroup)
    TextView tvNameGroup;
    @BindView(R.id.edtDescriptionScene)
    EditText edtDescriptionScene;
    @BindView(R.id.rltSelectImage)
    RelativeLayout rltParentSelectImage;
    @BindView(R.id.imgConanPic)
    ImageView imgConan;
    @BindView(R.id.tvSendToVOV)
    TextView tvSendToVOV;
    @BindView(R.id.rcv_child)
    RecyclerView recyclerViewChileType;
    private Context context;
    private VovItemObjGroup vovItemObjGroup;
    /**
     * The same list the adapter shows, taken from the group object.
     */
    private ArrayList<VovItemObj> vovItemObjArrayList;
    private VovDetailChildAdapter vovDetailChildAdapter;
    private DataStoreApp dataApp;
    private GetNameLocationAT getNameLocationAT;
    private Geocoder geo;
    private MyProgressDialog myProgressDialog;
    private Address addressCam;
    private ToastUtil toastUtil;
    /**
     * Encoded photo sent as the attachment; the empty string means no photo, and
     * sendReportToServer then leaves the field out.
     */
    private String encodeImage;
    private List<Address> addresses;
    /**
     * Report type last tapped in the list; it stays null until the adapter calls
     * clickItemChildVov, and until then the send click does nothing.
     */
    private VovItemObj vovItemObj;

    // Image chooser used on old devices
    ImageInDevice imageInDevice;

    private final String TAG = VOVDetailActivity.class.getName();
    /**
     * Set once in onCreate; onClick and onActivityResult both branch on it, so the chooser that
     * starts a pick is the one that receives its result.
     */
    private boolean OLD_DEVICE;

    //type 2
    private GowowImageChoose gowowImageChoose = null;
    /**
     * Both pickers are built lazily in onActivityResult and then reused.
     */
    private ImagePicker imagePicker = null;
    private CameraImagePicker imageCameraPicker = null;
    /**
     * Choice codes passed from the select-image dialog to changeAvatar.
     */
    private final int PICK_FROM_SDCARD = 0;
    private final int PICK_FROM_CAMERA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vov_detail);
        // Must run before any click can arrive, because image selection and result handling branch
        // on OLD_DEVICE.
        checkTypeDevice();
        // Binds the views and creates the helpers; getObjectGroupVOVFromIntent then fills bound
        // views, so this order is required.
        init();
        getObjectGroupVOVFromIntent();
        // Recreated while the gallery or camera was open: the result needs the chooser and the
        // camera's file path back.
        if (savedInstanceState != null && savedInstanceState.containsKey("KEY_IMAGE_PATH")) {
            gowowImageChoose = newImageChoose();
            gowowImageChoose.setImagePath(savedInstanceState.getString("KEY_IMAGE_PATH"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only once a chooser exists, under the same key that onCreate checks when it
        // rebuilds the chooser.
        if (gowowImageChoose != null) {
            outState.putString("KEY_IMAGE_PATH", gowowImageChoose.getImagePath());
        }
    }

    private void init() {
        // Fills the annotated view fields and wires the onClick handler through the generated
        // binding class.
        ButterKnife.bind(this);
        context = this;
        dataApp = new DataStoreApp(context);
        myProgressDialog = new MyProgressDialog(context);
        toastUtil = new ToastUtil(context);
        encodeImage = "";
    }

    /**
     * Without extras or without the group key, the title and list are left empty and no type can
     * be selected.
     */
    private void getObjectGroupVOVFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey(Constants.KEY_GROUP_VOV_ITEM)) {
                    vovItemObjGroup = (VovItemObjGroup) bundle.getSerializable(Constants.KEY_GROUP_VOV_ITEM);
                    setDataBaseOnObj(vovItemObjGroup);
                }
            }
        }
    }

    /**
     * Passes this activity as the adapter's listener, so list taps come back through
     * clickItemChildVov and enableSendToVOV.
     */
    private void setDataBaseOnObj(VovItemObjGroup vovItemObjGroup) {
        if (vovItemObjGroup != null) {
            tvNameGroup.setText(vovItemObjGroup.getGroupName());
            vovItemObjArrayList = vovItemObjGroup.getArrayListChildVov();
            vovDetailChildAdapter = new VovDetailChildAdapter(context, vovItemObjArrayList, this);
            recyclerViewChileType.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            recyclerViewChileType.setAdapter(vovDetailChildAdapter);
        }
    }

    /**
     * A single handler for the back arrow, the photo area and the send button; the binding
     * delivers clicks through a debouncing listener.
     */
    @OnClick({R.id.imgArrowLeftBack, R.id.rltSelectImage, R.id.tvSendToVOV})
    protected void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgArrowLeftBack:
                finish();
                break;
            case R.id.rltSelectImage:
                // Newer devices get a gallery-or-camera dialog; old devices go straight to the
                // ImageInDevice chooser.
                if (!OLD_DEVICE) {
                    showDialogSelectChooseImage();
                } else {
                    startChooseImageInDevice();
                }
                break;
            case R.id.tvSendToVOV:
                // With no type selected, the tap does nothing.
                if(vovItemObj != null){
                    getLocation(vovItemObj);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Cancelled results are ignored. Old devices hand the result to ImageInDevice and only log its
     * exceptions. Other devices route gallery and camera results to the picker library, which
     * reports back through onImagesChosen or onError.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (OLD_DEVICE) {
            if (resultCode == RESULT_OK) {
                if (imageInDevice != null) {
                    try {
                        imageInDevice.onPickImageResult(requestCode, resultCode, data);
                    } catch (Exception e) {
                        System.err.println(e.getMessage());
                    }
                }
            }
        } else {
            if (resultCode == RESULT_OK) {
                // picked from the device gallery
                if (requestCode == Picker.PICK_IMAGE_DEVICE) {
                    // The callback is this activity, so the chosen image arrives in
                    // onImagesChosen.
                    if (imagePicker == null) {
                        imagePicker = new ImagePicker(this);
                        imagePicker.setImagePickerCallback(this);
                    }
                    Util.LOGD(TAG, "TYPE DEVICE >>> gowowImageChoose.getImagePath() = " + gowowImageChoose.getImagePath());
                    Util.LOGD(TAG, "TYPE DEVICE >>> MAIN data = " + data);
                    imagePicker.submit(data);
                }
                // taken with the camera
                if (requestCode == Picker.PICK_IMAGE_CAMERA) {
                    if (imageCameraPicker == null) {
                        imageCameraPicker = new CameraImagePicker(this);
                        imageCameraPicker.setImagePickerCallback(this);
                    }
                    // The camera picker needs the path of the file the camera last wrote to,
                    // which GowowImageChoose holds.
                    imageCameraPicker.reinitialize(gowowImageChoose.getImagePath());
                    Util.LOGD(TAG, "TYPE CAMERA >>> gowowImageChoose.getImagePath() = " + gowowImageChoose.getImagePath());
                    Util.LOGD(TAG, "TYPE CAMERA >>> MAIN data = " + data);
                    imageCameraPicker.submit(data);
                }
            }
        }
    }

    /**
     * Cancelling the previous task with cancel(true) stops its onPostExecute from running, so a
     * repeated tap leads to a single send. Coordinates are read as strings from DataStoreApp at
     * tap time.
     */
    private void getLocation(VovItemObj vovItemObj) {
        if (getNameLocationAT != null) {
            getNameLocationAT.cancel(true);
        }
        getNameLocationAT = new GetNameLocationAT(dataApp.getCurrLat(), dataApp.getCurrLng(), vovItemObj.getType());
        getNameLocationAT.execute();
    }

    @Override
    public void clickItemChildVov(VovItemObj vovItemObj) {
        this.vovItemObj = vovItemObj;
    }

    @Override
    public void enableSendToVOV(boolean isEnable) {
        tvSendToVOV.setEnabled(isEnable);
        if(isEnable){
            tvSendToVOV.setBackgroundResource(R.drawable.bg_button_send_vov_enable);
        }else{
            tvSendToVOV.setBackgroundResource(R.drawable.bg_button_send_vov_disable);
        }
    }

    /**
     * Runs on GetNameLocationAT's background thread and asks the Geocoder for at most one address.
     * The name joins feature, sub-locality, thoroughfare, sub-admin area and admin area, skipping
     * empty parts. Example: feature "12", thoroughfare "Main St", admin area "North", others
     * empty, gives "12 Main St North". With an empty admin area the result keeps a trailing space,
     * "12 Main St ". Returns "" when there is no address or any exception occurs.
     */
    private String getCurrNameLocation(double lat, double lng) {
        try {
            if (geo == null) {
                geo = new Geocoder(context, Locale.getDefault());
            }
            addresses = geo.getFromLocation(lat, lng, 1);
            if (addresses != null && !addresses.isEmpty()) {
                addressCam = addresses.get(0);
                Util.LOGD(TAG, "name location:" + addressCam.getAddressLine(0)
                        + ", " + addressCam.getFeatureName()
                        + ", " + addressCam.getLocality() + ", " + addressCam.getSubLocality() + ",- "
                        + addressCam.getThoroughfare() + ", " + addressCam.getSubThoroughfare() + ",- "
                        + addressCam.getAdminArea() + ", " + addressCam.getSubAdminArea() + ",- "
                        + addressCam.getCountryName()
                );
                return ((TextUtils.isEmpty(addressCam.getFeatureName()) ? "" : addressCam.getFeatureName() + " ")
                        + (TextUtils.isEmpty(addressCam.getSubLocality()) ? "" : addressCam.getSubLocality() + " ")
                        + (TextUtils.isEmpty(addressCam.getThoroughfare()) ? "" : addressCam.getThoroughfare() + " ")
                        + (TextUtils.isEmpty(addressCam.getSubAdminArea()) ? "" : addressCam.getSubAdminArea() + " ")
                        + (TextUtils.isEmpty(addressCam.getAdminArea()) ? "" : addressCam.getAdminArea()));
            } else {
                Util.LOGD(TAG, "not found name for location");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds the JSON body from the arguments plus the current passenger id, photo and
     * description, then posts it. The photo and description are read when the body is built, so a
     * retry picks up any edits made since the first attempt.
     */
    private void sendReportToServer(final String type, final String lat, final String lng, final String location) {
        StringEntity entity = null;
        try {
            JSONObject jo = new JSONObject();
            // Latitude and longitude go out as the stored strings, not as parsed numbers.
            jo.put("serviceName", "REPORT_TRAFFIC");

            jo.put("passengerId", dataApp.getPassengerId());
            jo.put("type", type);
            jo.put("latitude", lat);
            jo.put("longitude", lng);
            jo.put("location", location);
            if (!TextUtils.isEmpty(encodeImage)) {
                jo.put("encodedAttachment", encodeImage);
            }
            String des = Util.getTextInEdt(edtDescriptionScene);
            if (!TextUtils.isEmpty(des)) {
                jo.put("description", des);
            }

            Util.LOGD(TAG, "Data: " + jo.toString());
            entity = new StringEntity(jo.toString(), "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The async-http handler calls onStart before the request and then onSuccess or onFailure;
        // each of these updates the loading dialog.
        MposRestClient.getInstance(context).post(context, Config.API_ML_2, entity, "application/json; charset=utf-8", new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                Util.LOGD(TAG, "showLoading -- sendReportToServer");
                myProgressDialog.showLoading("Đang gửi dữ liệu lên VOV...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Util.LOGD(TAG, "hideLoading -- sendReportToServer");
                myProgressDialog.hideLoading();
                String content = new String(responseBody);
                Util.LOGD(TAG, "onSuccess: " + content);
                String msgError = null;
                try {
                    JsonParser jsonParser = new JsonParser();
                    JSONObject jRoot = new JSONObject(content);
                    BaseObjJson objError = new BaseObjJson();
                    jsonParser.checkHaveError(jRoot, objError);
                    // Only code "1000" counts as success. Any other code shows the support message
                    // with the code appended; code "42", for example, gives the message followed
                    // by "(42)".
                    if ("1000".equals(objError.code)) {
                        toastUtil.showToast(getString(R.string.success_report_traffic));
                        resetConan();
                    } else {
                        msgError = getString(R.string.error_default_call_support) + "(" + objError.code + ")";
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON shows the generic try-again message.
                    e.printStackTrace();
                    msgError = getString(R.string.error_try_again);
                }
                if (!TextUtils.isEmpty(msgError)) {
                    MyDialogShow.showDialogError(msgError, context);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On a network failure, a retry dialog resends with the same type, coordinates and
                // place name, without geocoding again.
                error.printStackTrace();
                myProgressDialog.hideLoading();
                MyDialogShow.showDialogRetryCancel("", getString(R.string.error_timeout_api), context, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendReportToServer(type, lat, lng, location);
                    }
                });
            }
        });
    }

        /**
         * Called after a successful send: clears the photo, description and list selection, and
         * disables the send button until the adapter enables it again.
         */
        private void resetConan() {
        imgConan.setImageDrawable(null);
        imgConan.setVisibility(View.GONE);
        edtDescriptionScene.setText("");
        encodeImage = "";
        vovDetailChildAdapter.resetItemSelected();
        enableSendToVOV(false);
    }

    //Type 2
    private void showDialogSelectChooseImage() {
        final GowowDialogSelectAvatar gowowDialogSelectAvatar = new GowowDialogSelectAvatar(context);
        gowowDialogSelectAvatar.setOnClickListenerDialogSDCard(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeAvatar(PICK_FROM_SDCARD);
                gowowDialogSelectAvatar.dismiss();
            }
        });
        gowowDialogSelectAvatar.setOnClickListenerDialogCamera(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeAvatar(PICK_FROM_CAMERA);
                gowowDialogSelectAvatar.dismiss();
            }
        });
        gowowDialogSelectAvatar.show();
    }

    /**
     * The chooser whose callback attaches and shows the encoded photo, for gallery and camera.
     */
    private GowowImageChoose newImageChoose() {
        return new GowowImageChoose(context, this, new GowowImageChoose.IResultGetImageDevice() {
            @Override
            public void onSuccessGetImage(final String imgEndcode) {
                Util.LOGD(TAG, "uploadNewAvatar >>> imgEndcode = " + imgEndcode);
                encodeImage = imgEndcode;

                setDataForImg();
            }
        });
    }

    /**
     * One chooser is kept and reused for gallery and camera, so the image path it holds is the one
     * onSaveInstanceState saves and onActivityResult reads.
     */
    private void changeAvatar(int typeChoose) {
        switch (typeChoose) {
            case PICK_FROM_SDCARD:
                //type 2
                if (gowowImageChoose == null) {
                    gowowImageChoose = newImageChoose();
                }
                gowowImageChoose.pickImageSingle();
                break;
            case PICK_FROM_CAMERA:
                //type 2
                if (gowowImageChoose == null) {
                    gowowImageChoose = newImageChoose();
                }
                gowowImageChoose.takePicture();
                break;
        }
    }

    /**
     * Clearing the drawable first makes setImageURI reload even when the new path equals the last
     * one, because ImageView skips a URI equal to its current one.
     */
    private void setDataForImg() {
        toastUtil.showToast(getString(R.string.txt_vov_get_image_success));
        imgConan.setImageDrawable(null);
        imgConan.setVisibility(View.VISIBLE);
        imgConan.setImageURI(Uri.fromFile(new File(gowowImageChoose.getImagePath())));
    }


    //type 2
    @Override
    public void onImagesChosen(List<ChosenImage> list) {
        ChosenImage image = list.get(0);
        //Get Anh xong, quay lai activty xu ly data
        if (image.getThumbnailSmallPath() != null) {
            Util.LOGD(TAG, "onImagesChosen() >>> image.getThumbnailSmallPath() = " + image.getThumbnailSmallPath());
            gowowImageChoose.setImagePath(image.getThumbnailSmallPath());
            gowowImageChoose.onPickImageResult();
        }
    }

    @Override
    public void onError(String s) {
        Util.LOGD(TAG, "MAIN onError()");

    }

    /**
     * Util.checkIsOldDevice decides from the manufacturer string alone.
     */
    private void checkTypeDevice() {
        String manufacture = Build.MANUFACTURER;
        Util.LOGD(tag, "MANUFACTURER: " + manufacture);
        OLD_DEVICE = Util.checkIsOldDevice(manufacture);
    }

    //Chooose image in device
    private void startChooseImageInDevice() {
        // Drops any earlier encoded photo before a new pick starts.
        encodeImage = "";
        if (imageInDevice == null) {
            // Created once; its callback stores the encoded photo, shows the captured URI and then
            // corrects the displayed rotation.
            imageInDevice = new ImageInDevice(this, new ImageInDevice.ResultGetImageDevice() {

                @Override
                public void onSuccessGetImage(String imgEndcode) {
                    encodeImage = imgEndcode;
                    imgConan.setVisibility(View.VISIBLE);
                    imgConan.setImageURI(imageInDevice.getImageCaptureUri());
                    fixErrorAutoRotateImageOnDevice();
                }
            });
        }
        imageInDevice.onStartChoseImage();
    }

    /**
     * Rotates only the ImageView to match the EXIF orientation; the image data and the encoded
     * photo stay unchanged. For example, ORIENTATION_ROTATE_90 sets the view to 90 degrees. If the
     * file cannot be read, the rotation stays 0.
     */
    private void fixErrorAutoRotateImageOnDevice() {
        // An earlier photo's rotation must not carry over to this one.
        imgConan.setRotation(0);
        ExifInterface ei = null;
        try {
            Util.LOGD(TAG, "getPathFileName: " + imageInDevice.getPathFileName());
            ei = new ExifInterface(imageInDevice.getPathFileName());
        } catch (IOException e) {
            Util.LOGD(TAG, "ERROR: " + e.toString());
            e.printStackTrace();
        }
        if (ei == null) {
            return;
        }
        // A missing tag reads as UNDEFINED, which matches no case and leaves the photo unrotated.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        Util.LOGD(TAG, "orientation: " + orientation);
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                Util.LOGD(TAG, "ORIENTATION_NORMAL");
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                imgConan.setRotation(90);
                Util.LOGD(TAG, "ORIENTATION_ROTATE_90");
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                Util.LOGD(TAG, "ORIENTATION_ROTATE_180");
                imgConan.setRotation(180);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                Util.LOGD(TAG, "ORIENTATION_ROTATE_270");
                imgConan.setRotation(270);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (myProgressDialog != null) {
            myProgressDialog.hideLoading();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around a background doInBackground.
     * The coordinates come from the constructor; the execute arguments are not used.
     */
    private class GetNameLocationAT extends AsyncTask<String, String, String> {
        double latitude, longitude;
        String lat, lng, type;

        private GetNameLocationAT(String lat, String lng, String type) {
            this.lat = lat;
            this.lng = lng;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog.showLoading("");
            Util.LOGD(TAG, "showLoading -- GetNameLocationAT");
        }

        @Override
        protected String doInBackground(String... strings) {
            String nameLocation = "";
            try {
                latitude = Double.parseDouble(lat);
                longitude = Double.parseDouble(lng);
                nameLocation = getCurrNameLocation(latitude, longitude);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return nameLocation;
        }

        @Override
        protected void onPostExecute(String nameLocation) {
            super.onPostExecute(nameLocation);
            Util.LOGD(TAG, "hideLoading -- GetNameLocationAT");
            // This dialog is hidden before sendReportToServer shows its own loading dialog in
            // onStart.
            myProgressDialog.hideLoading();
            sendReportToServer(type, lat, lng, nameLocation);
        }
    }
}
