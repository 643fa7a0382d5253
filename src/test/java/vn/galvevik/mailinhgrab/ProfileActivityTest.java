/*
 * Tests ProfileActivity as the drawer's profile entry opens it for a result. setUp captures that
 * request and builds the activity from it, keeping the controller so the camera test can recreate
 * the activity and the request so a result can be handed back to main. Saved fields are read from
 * the backend's first account, and uploads are awaited through the avatar URL that DataStoreApp
 * stores.
 */
package vn.galvevik.mailinhgrab;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.kbeanie.multipicker.api.Picker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import vn.galvevik.common.DataStoreApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static vn.galvevik.mailinhgrab.App.click;

/**
 * Profile and avatar, opened by the drawer's profile entry after the start with a stored login.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
	MainActivity main;
	Intent request;
	ActivityController<ProfileActivity> controller;
	ProfileActivity profile;

	@Before
	public void setUp() {
		Backend.reset();
		// granted at install (targetSdk 22); the picker copies into the app's external files
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		main = App.start();
		((ListView) main.findViewById(R.id.lv_menu)).performItemClick(null, MainActivity.MENU_PROFILE, 0);
		request = shadowOf(main).getNextStartedActivityForResult().intent;
		controller = Robolectric.buildActivity(ProfileActivity.class, request).setup();
		profile = controller.get();
	}

	static JSONObject account() throws Exception {
		return Backend.state().getJSONArray("accounts").getJSONObject(0);
	}

	/** Taps one of the avatar dialog's buttons and returns what it asked another app for. */
	Intent askAvatar(int button) {
		click(profile.tvChangeAvatar);
		click(App.dialog(button).findViewById(button));
		return shadowOf(profile).getNextStartedActivityForResult().intent;
	}

	String uploaded() throws Exception {
		DataStoreApp data = new DataStoreApp(profile);
		// The stored URL stays empty until an upload ends, so waiting for a non-empty one waits
		// for the upload.
		Backend.waitFor(() -> !data.getAvatarUrl().isEmpty());
		assertEquals(data.getAvatarUrl(), account().getString("avatarUrl"));
		return data.getAvatarUrl();
	}

	@Test
	public void editedProfileIsSavedAndShownInMenu() throws Exception {
		profile.edtName.setText("Nguyễn Văn Anh");
		profile.edtEmail.setText("anh.nguyen@example.com");
		click(profile.btnSave);
		Backend.waitFor(() -> profile.getString(R.string.txt_success_default).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Nguyễn Văn Anh", account().getString("fullName"));
		assertEquals("anh.nguyen@example.com", account().getString("email"));
		profile.finish();
		// Robolectric does not deliver a finished activity's result, so it is passed to main by
		// hand, after which the drawer shows the new name.
		shadowOf(main).receiveResult(request, shadowOf(profile).getResultCode(), null);
		assertEquals("Nguyễn Văn Anh", main.tvName.getText().toString());
	}

	@Test
	public void avatarFromGalleryIsUploadedAndServed() throws Exception {
		Intent pick = askAvatar(R.id.btn_select_image_from_sdcard);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File photo = new File(profile.getCacheDir(), "photo.png");
		// A real PNG file is written so the picker can read and copy it.
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", photo);
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// Characters 1 to 3 of the PNG signature spell PNG, so this shows the URL serves a PNG
		// image.
		assertEquals("PNG", Backend.call("GET", uploaded()).substring(1, 4));
	}

	@Test
	public void avatarFromCameraIsUploaded() throws Exception {
		Intent shot = askAvatar(R.id.btn_select_image_from_camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// the camera app writes the photo where the picker told it to, while the system recreates
		// the screen
		File first = new File(profile.gowowImageChoose.getImagePath());
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpeg", first);
		// The upload that follows shows that the new instance still finds the picker's file path.
		profile = controller.recreate().get();
		// callOnActivityResult is used because the new instance started nothing itself; a capture
		// into a given file returns no data.
		shadowOf(profile).callOnActivityResult(Picker.PICK_IMAGE_CAMERA, Activity.RESULT_OK, null);
		uploaded();

		// a second shot is read from its own file, the first one being gone
		first.delete();
		// Clearing the stored URL makes uploaded() wait for this second upload rather than return
		// the first one's.
		new DataStoreApp(profile).createAvatarUrl("");
		shot = askAvatar(R.id.btn_select_image_from_camera);
		ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "jpeg",
				new File(profile.gowowImageChoose.getImagePath()));
		// This time the same instance answers its own started intent.
		shadowOf(profile).receiveResult(shot, Activity.RESULT_OK, null);
		uploaded();
	}

	@Test
	public void badEmailIsRefusedWithoutSending() throws Exception {
		profile.edtEmail.setText("an.nguyen@");
		click(profile.btnSave);
		// Checked without waiting: the bad e-mail is refused on the screen, and the account keeps
		// its earlier e-mail.
		assertEquals(profile.getString(R.string.error_wrong_email), ShadowToast.getTextOfLatestToast());
		assertEquals("an.nguyen@example.com", account().getString("email"));
	}
}
