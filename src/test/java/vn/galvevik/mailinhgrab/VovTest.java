/*
 * Tests the traffic report flow. setUp opens the report fragment from the drawer, checks that it
 * shows the reporter layout with two groups, and builds the VOVDetailActivity that the first
 * group's row starts. The tests then pick a type, optionally a gallery photo, press Send, and
 * check the toast or App.message() and the reports the backend stored. FdImageDecoder is
 * registered as a shadow for every test here.
 */
package vn.galvevik.mailinhgrab;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

import javax.imageio.ImageIO;

import vn.galvevik.common.DataStoreApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.galvevik.mailinhgrab.App.click;

/**
 * The traffic report from the drawer (menu 6): the login answer's report groups, a group's
 * screen, and Send.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VovTest.FdImageDecoder.class)
public class VovTest {

	/**
	 * Robolectric's ImageDecoder lacks SDK 35's file-descriptor entry, which ImageView.setImageURI
	 * takes for the chosen photo: it reads the file as a stream instead.
	 */
	@Implements(ImageDecoder.class)
	public static class FdImageDecoder extends ShadowImageDecoder {
		@Implementation
		protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source src) {
			// The descriptor is read as a stream through the stream entry, with a 4096-byte
			// buffer.
			return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[4096], src);
		}
	}

	MainActivity main;
	VOVDetailActivity detail;

	/** Rows of a list once it has laid them out. */
	private static View row(RecyclerView list, int i) {
		// Rows exist only after layout, so the wait is for more than i children; getChildAt
		// indexes the laid-out rows.
		Backend.waitFor(() -> list.getChildCount() > i);
		return list.getChildAt(i);
	}

	@Before
	public void setUp() {
		Backend.reset();
		main = App.start();
		FragmentVOV vov = (FragmentVOV) App.menu(main, MainActivity.MENU_TRAFFIC_REPORT, FragmentVOV.class);
		assertEquals(View.VISIBLE, vov.groupLayoutForReporter.getVisibility());
		assertEquals(View.GONE, vov.groupLayoutForUser.getVisibility());
		assertEquals(2, vov.recycleViewGroupVOV.getAdapter().getItemCount());
		row(vov.recycleViewGroupVOV, 0).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(VOVDetailActivity.class.getName(), open.getComponent().getClassName());
		// Robolectric only records the start, so the detail activity is built from the intent.
		detail = Robolectric.buildActivity(VOVDetailActivity.class, open).setup().get();
		assertEquals("Tình trạng giao thông", detail.tvNameGroup.getText().toString());
	}

	@Test
	public void reportWithPhotoReachesServer() throws Exception {
		// the position the map stored from its last fix
		DataStoreApp ds = new DataStoreApp(detail);
		ds.createCurrLat("21.0245");
		ds.createCurrLng("105.8535");
		// the platform Geocoder names the place (VOVDetailActivity makes its own on first Send)
		Address place = new Address(Locale.getDefault());
		place.setFeatureName("1");
		place.setThoroughfare("Tràng Tiền");
		place.setSubAdminArea("Hoàn Kiếm");
		place.setAdminArea("Hà Nội");
		Geocoder geocoder = new Geocoder(detail);
		shadowOf(geocoder).setFromLocation(Collections.singletonList(place));
		// The private field geo is set by reflection before the first Send, so Send uses this
		// geocoder, whose shadow returns the prepared address.
		Field geo = VOVDetailActivity.class.getDeclaredField("geo");
		geo.setAccessible(true);
		geo.set(detail, geocoder);

		// granted at install (targetSdk 22); the picker keeps its copies on external storage
		shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Type row 1 is the one the assertion below expects as type 2.
		click(row(detail.recyclerViewChileType, 1));
		// the gallery hands back a photo
		click(detail.rltParentSelectImage);
		App.dialog(R.id.btn_select_image_from_sdcard).findViewById(R.id.btn_select_image_from_sdcard).performClick();
		File photo = new File(detail.getCacheDir(), "photo.png");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
		// The gallery's started intent is answered with the photo's file URI.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		// Waits for the chosen photo's preview before typing and sending.
		Backend.waitFor(() -> detail.imgConan.getVisibility() == View.VISIBLE);
		detail.edtDescriptionScene.setText("Xe đông ở Tràng Tiền");
		click(detail.tvSendToVOV);

		Backend.waitFor(() -> main.getString(R.string.success_report_traffic).equals(ShadowToast.getTextOfLatestToast()));
		JSONArray reports = Backend.state().getJSONArray("reports");
		assertEquals(1, reports.length());
		JSONObject r = reports.getJSONObject(0);
		// The fields are joined by spaces: type 2, its name, the stored latitude and longitude,
		// the location built from the address's feature name, thoroughfare, sub-admin area and
		// admin area in that order, and then the description.
		assertEquals("2 Đông xe 21.0245 105.8535 1 Tràng Tiền Hoàn Kiếm Hà Nội Xe đông ở Tràng Tiền", r.getString("type") + " "
				+ r.getString("typeName") + " " + r.getString("latitude") + " " + r.getString("longitude") + " "
				+ r.getString("location") + " " + r.getString("description"));
		assertTrue(r.getBoolean("hasPhoto"));
		// Send is disabled after the successful report.
		assertFalse(detail.tvSendToVOV.isEnabled());
	}

	@Test
	public void sendNeedsTypeAndServerErrorShows() throws Exception {
		// Send starts disabled; the click on it must not store a report, which the final count of
		// 0 also covers.
		assertFalse(detail.tvSendToVOV.isEnabled());
		click(detail.tvSendToVOV);
		// no position stored yet (no fix): the server refuses the place
		click(row(detail.recyclerViewChileType, 0));
		assertTrue(detail.tvSendToVOV.isEnabled());
		// the selected row's holder bound again for another type shows that type unselected
		RecyclerView.ViewHolder holder = detail.recyclerViewChileType.getChildViewHolder(row(detail.recyclerViewChileType, 0));
		detail.recyclerViewChileType.getAdapter().onBindViewHolder(holder, 1);
		assertEquals(View.GONE, holder.itemView.findViewById(R.id.imgSelected).getVisibility());
		detail.recyclerViewChileType.getAdapter().onBindViewHolder(holder, 0);
		assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.imgSelected).getVisibility());
		click(detail.tvSendToVOV);
		// The expected text is error_default_call_support with the answer's code 1001 appended in
		// parentheses.
		String message = main.getString(R.string.error_default_call_support) + "(1001)";
		Backend.waitFor(() -> message.equals(App.message()));
		// The refused report is not stored.
		assertEquals(0, Backend.state().getJSONArray("reports").length());
	}
}
