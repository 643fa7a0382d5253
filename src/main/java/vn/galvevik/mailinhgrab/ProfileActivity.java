/*
 * Shows the signed-in passenger's name, email, mobile and avatar from DataStoreApp and lets the
 * user change them on the server through JSON posts to one endpoint. Tapping save snapshots the
 * fields and validates them, and sends PASSENGER_UPDATE_PROFILE only when a value differs from the
 * store. The avatar path runs from the dialog to changeAvatar and then to GowowImageChoose, which
 * launches the gallery or the camera. onActivityResult passes the result to the picker library,
 * onImagesChosen returns the thumbnail path to the chooser, and the chooser's callback feeds
 * runUploadAvatar. A successful save or upload makes finish return RESULT_OK.
 */
package vn.galvevik.mailinhgrab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import vn.galvevik.common.DataStoreApp;
import vn.galvevik.common.GaController;
import vn.galvevik.common.JsonCommon;
import vn.galvevik.common.JsonParser;
import vn.galvevik.common.MposRestClient;
import vn.galvevik.common.MyAsyncHttpResponseHandler;
import vn.galvevik.common.json.BaseObjJson;
import vn.galvevik.customview.MyProgressDialog;
import vn.galvevik.imagechooose.GowowDialogSelectAvatar;
import vn.galvevik.imagechooose.GowowImageChoose;
import vn.galvevik.utils.Config;
import vn.galvevik.utils.ToastUtil;
import vn.galvevik.utils.Util;

/**
 * Implements the picker library's callback, so gallery and camera results both arrive in
 * onImagesChosen or onError on this activity.
 */
public class ProfileActivity extends BaseActivity implements ImagePickerCallback {
    ViewToolBar vToolBar;
    String tag = "ProfileActivity";
    Context context;

    @BindView(R.id.edt_name)
    EditText edtName;
    /**
     * name, email and mobile hold trimmed snapshots taken on each save tap. checkData, the request
     * body and the success handler all read them, so fillDataToVariable must run first.
     */
    String name;

    @BindView(R.id.edt_email)
    EditText edtEmail;
    String email;

    @BindView(R.id.edt_mobile)
    EditText edtPhone;
    String mobile;

    @BindView(R.id.btn_save)
    Button btnSave;

    @BindView(R.id.tv_change_avatar)
    TextView tvChangeAvatar;

    @BindView(R.id.thumb)
    ImageView imvAvatar;

    /**
     * Read once in onCreate for the profile request. runUploadAvatar reads the id from the store
     * again instead.
     */
    String passengerId;
    ToastUtil toastUtil;
    MyProgressDialog mPrgdl;
    MyApplication myApplication;
    DataStoreApp dataStore;

    DisplayImageOptions defaultOptions;

    String encodedImage;
    /**
     * Set to true by a successful profile save or avatar upload and never reset while the activity
     * lives. finish turns it into RESULT_OK.
     */
    boolean changeProfileOk = false;

    /**
     * Values passed from the dialog buttons to changeAvatar. They are separate from the Picker
     * request codes checked in onActivityResult.
     */
    private final int PICK_FROM_SDCARD = 0;
    private final int PICK_FROM_CAMERA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Must be set before the helpers below, which are all built from it.
        context = this;
        View viewRoot = findViewById(R.id.container);
        vToolBar = new ViewToolBar(ProfileActivity.this, viewRoot);
        vToolBar.showTextTitle(getString(R.string.txt_title_profile));
        vToolBar.showButtonBack(true);

        toastUtil = new ToastUtil(context);
        mPrgdl = new MyProgressDialog(context);
        dataStore = new DataStoreApp(context);
        passengerId = dataStore.getPassengerId();

        myApplication = (MyApplication) getApplication();

        // Must follow the myApplication and dataStore assignments, because initView fills the
        // fields from the store and reloadAvatar reads image options from the application.
        initView();
        // Recreated while the gallery or camera was open: the result needs the chooser and the
        // camera's file path back.
        if (savedInstanceState != null && savedInstanceState.containsKey("KEY_IMAGE_PATH")) {
            gowowImageChoose = newImageChoose();
            gowowImageChoose.setImagePath(savedInstanceState.getString("KEY_IMAGE_PATH"));
        }

        GaController.sendTrackerScreenName(myApplication.getDefaultTracker(),
                "Profile");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The chooser exists only after the dialog was used, so a recreation before that saves
        // nothing. The path may be null if no capture was started.
        if (gowowImageChoose != null) {
            outState.putString("KEY_IMAGE_PATH", gowowImageChoose.getImagePath());
        }
    }

    private void initView() {
        // Binds the annotated views. The listener and setText calls below would hit null fields if
        // this did not run first.
        ButterKnife.bind(this);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillDataToVariable();
                if (checkData()) {
                    changeProfile();
                }
            }
        });

        tvChangeAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogSelectChooseImage();
            }
        });

        // The form starts from the stored values. checkData later compares against those same
        // stored values to detect a change.
        edtName.setText(dataStore.getName());
        edtEmail.setText(dataStore.getEmail());
        edtPhone.setText(dataStore.getMobile());

        reloadAvatar();
    }

    private void fillDataToVariable() {
        name = edtName.getText().toString().trim();
        email = edtEmail.getText().toString().trim();
        mobile = edtPhone.getText().toString().trim();
    }

    /**
     * Runs the checks in order, and the first failure shows its toast and returns false. For
     * example, a mobile of "0912345678" (10 digits) passes, while "+84912345678" fails
     * isDigitsOnly. The method returns true only when all the checks pass and at least one field
     * differs from the store. Otherwise the "not changed" toast is shown.
     */
    private boolean checkData() {
        if (TextUtils.isEmpty(name)) {
            toastUtil.showToast(context.getString(R.string.error_no_input_full_name));
        } else if (TextUtils.isEmpty(email)) {
            toastUtil.showToast(context.getString(R.string.error_no_input_email));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            toastUtil.showToast(context.getString(R.string.error_wrong_email));
        } else if (TextUtils.isEmpty(mobile)) {
            toastUtil.showToast(context.getString(R.string.error_no_input_mobile));
        } else if (!TextUtils.isDigitsOnly(mobile) || mobile.length() < 10 || mobile.length() > 13) {
            toastUtil.showToast(context.getString(R.string.error_wrong_mobile));
        } else if (!dataStore.getName().equals(name)
                || !dataStore.getEmail().equals(email)
                || !dataStore.getMobile().equals(mobile)) {
            return true;
        } else {
            toastUtil.showToast(context.getString(R.string.error_data_not_change));
        }
        return false;
    }

    private void changeProfile() {
        // Shown before the request is built. Every callback below hides it.
        mPrgdl.showLoading("");
        Map<String, String> maps = new HashMap<>();
        maps.put("serviceName", "PASSENGER_UPDATE_PROFILE");
        maps.put("passengerId", passengerId);
        maps.put("fullName", name);
        maps.put("email", email);
        maps.put("mobile", mobile);
        StringEntity entity = null;
        try {
            entity = new StringEntity(JsonCommon.createJsonSend(maps), "UTF-8");

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // The profile and avatar requests share Config.API_ML_2. The serviceName in the JSON body
        // selects the operation.
        MposRestClient.getInstance(context).post(context, Config.API_ML_2,
                entity, "application/json; charset=utf-8",
                new MyAsyncHttpResponseHandler(context) {
                    @Override
                    public void onSuccessOk(int statusCode, Header[] headers,
                                            byte[] response) {

                        mPrgdl.hideLoading();
                        Util.LOGD(tag, "-maps--onSuccess changePass---"
                                + new String(response));
                        try {
                            String content = new String(response, "UTF-8");

                            JsonParser jsonParser = new JsonParser();
                            JSONObject jroot = new JSONObject(content);
                            BaseObjJson objJson = new BaseObjJson();
                            jsonParser.checkHaveError(jroot, objJson);
                            // Code "1000" marks success. Only then are the snapshots written to
                            // the store, so the form and the store agree again and an immediate
                            // second save is rejected by checkData as unchanged.
                            if (objJson != null && "1000".equals(objJson.code)) {
                                dataStore.createMobile(mobile);
                                dataStore.createName(name);
                                dataStore.createEmail(email);

                                changeProfileOk = true;
                                toastUtil.showToast(getString(R.string.txt_success_default));
                            } else {
                                // Any other code shows the server's message text as the toast.
                                toastUtil.showToast(objJson == null ? "" : objJson.message);
                            }

                        } catch (UnsupportedEncodingException e) {
                            toastUtil.showToast(getString(R.string.error_default));
                            System.err.println(e.getMessage());
                        } catch (JSONException e) {
                            toastUtil.showToast(getString(R.string.error_default));
                            System.err.println(e.getMessage());
                        }
                    }

                    // Network or HTTP failures hide the dialog and show the generic error. The
                    // form keeps the user's edits, so saving can be retried.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {

                        Util.LOGD(tag, "---onFailure changePass---");
                        System.err.println(e.getMessage());
                        mPrgdl.hideLoading();
                        toastUtil.showToast(getString(R.string.error_default));
                    }

                    // A timeout only hides the progress dialog. No toast is shown.
                    @Override
                    public void onFailTimeout() {
                        mPrgdl.hideLoading();
                    }
                });
    }

    /**
     * Takes the encoded image string from the chooser callback and posts it with the passenger
     * role. The progress dialog appears in onStart here, not before the post as in changeProfile.
     */
    private void runUploadAvatar(String encodedImage) {
        Map<String, String> maps = new HashMap<>();
        maps.put("serviceName", "TAXI_PAYMENT_AVATAR_UPLOAD");
        maps.put("passengerId", dataStore.getPassengerId());
        maps.put("userRole", "PASSENGER");
        maps.put("encodedAttachment", encodedImage);
        // Call Webservice Upload
        StringEntity data = null;
        try {
            data = new StringEntity(JsonCommon.createJsonSend(maps), "UTF-8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        MposRestClient.getInstance(context).post(context, Config.API_ML_2,
                data, "application/json; charset=utf-8",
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
                        Util.LOGD(tag, "-maps--onSuccess runUploadAvatar---"
                                + new String(response));
                        try {
                            String content = new String(response, "UTF-8");

                            JsonParser jsonParser = new JsonParser();
                            JSONObject jroot = new JSONObject(content);
                            BaseObjJson objError = new BaseObjJson();
                            jsonParser.checkHaveError(jroot, objError);
                            // Success here is judged by a non-empty avatarUrl in the reply, not by
                            // the response code.
                            String urlAvatar = JsonParser.getDataJson(jroot, "avatarUrl");
                            if (!TextUtils.isEmpty(urlAvatar)) {
                                dataStore.createAvatarUrl(urlAvatar);
                                // Both the relative URL and a full one with BASE_URL_ML prefixed
                                // are stored. reloadAvatar displays the full one.
                                dataStore.createAvatarUrlFull(Config.BASE_URL_ML + urlAvatar);
                                toastUtil.showToast(getString(R.string.txt_change_avatar_success));
                                reloadAvatar();

                                changeProfileOk = true;
                            } else {
                                // With no avatarUrl, the server message is shown for a non-"1000"
                                // code. A "1000" reply without a URL shows the generic error
                                // instead.
                                if (!"1000".equals(objError.code))
                                    toastUtil.showToast(objError.message);
                                else
                                    toastUtil.showToast(getString(R.string.error_default));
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

                        Util.LOGD(tag, "---onFailure runUploadAvatar---");
                        System.err.println(e.getMessage());
                        mPrgdl.hideLoading();
                        toastUtil.showToast(getString(R.string.error_default));
                    }

                    // As with the profile request, a timeout clears the progress dialog and shows
                    // no message.
                    @Override
                    public void onFailTimeout() {
                        mPrgdl.hideLoading();
                    }
                });
    }

    /**
     * Fetches the display options from the application once and reuses them on later calls. The
     * avatar is always loaded from the full URL in the store, so it must be written there before
     * this is called after an upload.
     */
    private void reloadAvatar() {
        if (defaultOptions == null) {
            defaultOptions = myApplication.getImgOpt();
        }
        ImageLoader.getInstance().displayImage(
                dataStore.getAvatarUrlFull(),
                imvAvatar, defaultOptions);
    }

    @Override
    public void finish() {
        // When nothing was saved, no result is set, so the caller receives Android's default
        // RESULT_CANCELED.
        if (changeProfileOk) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * All three are created lazily. The chooser is made by changeAvatar or restored in onCreate,
     * and the two pickers are made on their first result.
     */
    public GowowImageChoose gowowImageChoose = null;
    public ImagePicker imagePicker = null;
    public CameraImagePicker imageCameraPicker = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, and no upload starts.
        if (resultCode == RESULT_OK) {
            //DEVICE
            if (requestCode == Picker.PICK_IMAGE_DEVICE) {
                // This picker did not start the gallery intent, because the chooser did. It is
                // created here only to decode the returned data and call back onImagesChosen.
                if (imagePicker == null) {
                    imagePicker = new ImagePicker(this);
                    imagePicker.setImagePickerCallback(ProfileActivity.this);
                }

                Util.LOGD("img", "TYPE DEVICE >>> gowowImageChoose.getImagePath() = " + gowowImageChoose.getImagePath());
                Util.LOGD("img", "TYPE DEVICE >>> MAIN data = " + data);
                imagePicker.submit(data);
            }
            //CAMERA
            if (requestCode == Picker.PICK_IMAGE_CAMERA) {
                if (imageCameraPicker == null) {
                    imageCameraPicker = new CameraImagePicker(this);
                    imageCameraPicker.setImagePickerCallback(this);
                }
                // This picker did not launch the capture itself. It is given the path of the
                // latest capture, which the chooser holds, before submit so it can find the photo.
                imageCameraPicker.reinitialize(gowowImageChoose.getImagePath());

                Util.LOGD("img", "TYPE CAMERA >>> gowowImageChoose.getImagePath() = " + gowowImageChoose.getImagePath());
                Util.LOGD("img", "TYPE CAMERA >>> MAIN data = " + data);
                imageCameraPicker.submit(data);
            }
        }
    }

    @Override
    public void onImagesChosen(List<ChosenImage> list) {
        // Only the first chosen image is used. If it has no small thumbnail path, nothing is
        // passed to the chooser and no upload happens.
        ChosenImage image = list.get(0);
        if (image.getThumbnailSmallPath() != null) {
            Util.LOGD("img", "onImagesChosen() >>> image.getThumbnailSmallPath() = " + image.getThumbnailSmallPath());
            // The chooser gets the small thumbnail's path. onPickImageResult then lets it produce
            // the encoded string for its callback.
            gowowImageChoose.setImagePath(image.getThumbnailSmallPath());
            gowowImageChoose.onPickImageResult();
        }
    }

    /**
     * Picker errors are only logged, and the user sees no message.
     */
    @Override
    public void onError(String error) {
        Util.LOGD(tag, "MAIN onError()");
    }

    /**
     * The chooser whose callback hands the encoded image to runUploadAvatar, for gallery and
     * camera.
     */
    private GowowImageChoose newImageChoose() {
        return new GowowImageChoose(context, ProfileActivity.this, new GowowImageChoose.IResultGetImageDevice() {
            @Override
            public void onSuccessGetImage(String imgEndcode) {
                Util.LOGD("img", "uploadNewAvatar >>> imgEndcode = " + imgEndcode);
                runUploadAvatar(imgEndcode);
            }
        });
    }

    /**
     * Any value other than PICK_FROM_SDCARD and PICK_FROM_CAMERA does nothing. The chooser is
     * created on first use and shared by both sources.
     */
    private void changeAvatar(int typeChoose) {
        switch (typeChoose){
            case PICK_FROM_SDCARD:
                if (gowowImageChoose == null) {
                    gowowImageChoose = newImageChoose();
                }
                gowowImageChoose.pickImageSingle();
                break;
            case PICK_FROM_CAMERA:
                if (gowowImageChoose == null) {
                    gowowImageChoose = newImageChoose();
                }
                gowowImageChoose.takePicture();
                break;
        }
    }

    /**
     * Show dialog choose image
     */
    private void showDialogSelectChooseImage() {
        // A new dialog is built on each tap. Each button starts its pick first and then dismisses
        // the dialog.
        final GowowDialogSelectAvatar gowowDialogSelectAvatar = new GowowDialogSelectAvatar(context);
        gowowDialogSelectAvatar.setOnClickListenerDialogSDCard(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeAvatar(PICK_FROM_SDCARD);
                // Close dialog
                gowowDialogSelectAvatar.dismiss();
            }
        });
        gowowDialogSelectAvatar.setOnClickListenerDialogCamera(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeAvatar(PICK_FROM_CAMERA);
                // Close dialog
                gowowDialogSelectAvatar.dismiss();
            }
        });
        gowowDialogSelectAvatar.show();
    }
}
