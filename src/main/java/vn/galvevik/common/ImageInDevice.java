package vn.galvevik.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Gallery/camera flow through the plain system intents, for devices that do not use the
 * multipicker (see imagechooose.GowowImageChoose). The chosen image is scaled to at most 500x500,
 * saved as a PNG at getPathFileName() and handed to the caller Base64-encoded.
 */
public class ImageInDevice {

    public static final int REQUEST_CHOSE_IMAGE = 2001;
    private static final String FILE_NAME = "image_in_device.png";
    private static final int MAX_SIZE = 500;

    public interface ResultGetImageDevice {
        void onSuccessGetImage(String strImageEncoder);
    }

    Activity activity;
    ResultGetImageDevice resultGetImageDevice;

    public ImageInDevice(Activity activity, ResultGetImageDevice resultGetImageDevice) {
        this.activity = activity;
        this.resultGetImageDevice = resultGetImageDevice;
    }

    /**
     * The one file of this flow: the camera writes its photo here, and the scaled PNG replaces it.
     */
    public String getPathFileName() {
        return new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), FILE_NAME).getAbsolutePath();
    }

    public Uri getImageCaptureUri() {
        return Uri.fromFile(new File(getPathFileName()));
    }

    /**
     * Offers the gallery, with the camera as an extra choice. The result comes back to the
     * activity's onActivityResult with REQUEST_CHOSE_IMAGE.
     */
    public void onStartChoseImage() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getImageCaptureUri());
        Intent chooser = Intent.createChooser(pickIntent, null);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureIntent});
        activity.startActivityForResult(chooser, REQUEST_CHOSE_IMAGE);
    }

    /**
     * For a successful result only. A picked image comes as the intent's data; without data the
     * camera has written to getImageCaptureUri().
     */
    public void onPickImageResult(int requestCode, int resultCode, Intent data) throws IOException {
        if (requestCode != REQUEST_CHOSE_IMAGE) {
            return;
        }
        Bitmap photo;
        if (data != null && data.getData() != null) {
            InputStream in = activity.getContentResolver().openInputStream(data.getData());
            photo = BitmapFactory.decodeStream(in);
            in.close();
        } else {
            photo = BitmapFactory.decodeFile(getPathFileName());
        }
        // Larger images are scaled down to fit MAX_SIZE x MAX_SIZE, keeping the aspect ratio.
        float scale = Math.min(1f, (float) MAX_SIZE / Math.max(photo.getWidth(), photo.getHeight()));
        if (scale < 1f) {
            photo = Bitmap.createScaledBitmap(photo, Math.round(photo.getWidth() * scale),
                    Math.round(photo.getHeight() * scale), true);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] imageBytes = bos.toByteArray();
        FileOutputStream out = new FileOutputStream(getPathFileName());
        out.write(imageBytes);
        out.close();
        resultGetImageDevice.onSuccessGetImage(Base64.encodeToString(imageBytes, Base64.DEFAULT));
    }
}
