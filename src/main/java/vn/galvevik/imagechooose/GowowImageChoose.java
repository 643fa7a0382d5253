/*
 * Wraps the multipicker library to get an image from the gallery or the camera and return it as a
 * Base64 string. pickImageSingle and takePicture each create a fresh picker wired to the shared
 * imagePickerCallback. takePicture also records the path the camera picker returns. After the
 * activity result, the caller invokes onPickImageResult. When a path is recorded, that method
 * decodes the file, re-encodes it as PNG and hands the Base64 text to the IResultGetImageDevice
 * listener.
 */
package vn.galvevik.imagechooose;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;

import com.kbeanie.multipicker.api.CacheLocation;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class GowowImageChoose {
    public final String tag = getClass().getName();
    /**
     * Empty means no image path is recorded; onPickImageResult checks for exactly this value.
     */
    private String imagePath = "";

    public interface IResultGetImageDevice {
        void onSuccessGetImage(String strImageEncoder);
    }

    public IResultGetImageDevice iResultGetImageDevice;
    public ImagePickerCallback imagePickerCallback;
    public ImagePicker imagePicker;
    public CameraImagePicker imageCameraPicker;

    public Context context;
    public Activity activity;

    public GowowImageChoose(Context context, Activity activity, IResultGetImageDevice iResultGetImageDevice) {
        this.context = context;
        this.iResultGetImageDevice = iResultGetImageDevice;
        this.activity = activity;
        // Placeholders only; each pick method replaces these with a new picker.
        this.imagePicker = new ImagePicker(this.activity);
        this.imageCameraPicker = new CameraImagePicker(activity);
        imagePickerCallback = new ImagePickerCallback() {
            @Override
            public void onImagesChosen(List<ChosenImage> list) {
            }

            @Override
            public void onError(String s) {
            }
        };
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void pickImageSingle() {
        imagePicker = new ImagePicker(activity);
        imagePicker.setRequestId(1234);
        // Asks the library to keep the chosen image within 500 by 500 pixels.
        imagePicker.ensureMaxSize(500, 500);
        imagePicker.shouldGenerateMetadata(true);
        imagePicker.shouldGenerateThumbnails(true);
        imagePicker.setImagePickerCallback(imagePickerCallback);

        Bundle bundle = new Bundle();
        bundle.putInt("android.intent.extras.CAMERA_FACING", 1);

        // The cache location comes from the saved preference index, mapped by PickerUtils.
        imagePicker.setCacheLocation(PickerUtils.getSavedCacheLocation(activity.getApplicationContext()));
        imagePicker.pickImage();
    }

    public void takePicture() {
        imageCameraPicker = new CameraImagePicker(activity);
        // The camera always caches in the internal app directory and ignores the saved preference.
        imageCameraPicker.setCacheLocation(CacheLocation.INTERNAL_APP_DIR);

        imageCameraPicker.setImagePickerCallback(imagePickerCallback);
        imageCameraPicker.shouldGenerateMetadata(true);
        imageCameraPicker.shouldGenerateThumbnails(true);
        // The path returned by pickImage is stored so onPickImageResult can read that file later.
        setImagePath(imageCameraPicker.pickImage());
    }

    public void onPickImageResult() {
        // Only takePicture records a path. A gallery pick reaches the listener here only if
        // setImagePath was called.
        if (!getImagePath().equals("")) {
            iResultGetImageDevice.onSuccessGetImage(decodeFileImage(getImagePath()));
        }
    }

    public String decodeFileImage(String pathInputFile) {
        Bitmap photo = BitmapFactory.decodeFile(pathInputFile);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so Bitmap.compress ignores the quality value of 50.
        photo.compress(Bitmap.CompressFormat.PNG, 50, bos);
        byte[] imageBytes = bos.toByteArray();
        // Base64.DEFAULT inserts line breaks into long output.
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }
}
