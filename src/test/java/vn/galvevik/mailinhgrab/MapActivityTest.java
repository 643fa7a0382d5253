/*
 * Tests of MapActivity following a ride a driver has accepted. open() books through the
 * MLMapFragmentTest helpers, goes back home so that the last-route check starts MapActivity, and
 * builds that activity from the captured intent. Driver actions here go through the server's
 * control with vehicleId 101 instead of the passenger id. After each test the MapActivity
 * controller and App.main are paused, stopped and destroyed.
 */
package vn.galvevik.mailinhgrab;

import android.content.Context;
import android.location.Address;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.galvevik.mailinhgrab.App.click;
import static vn.galvevik.mailinhgrab.MLMapFragmentTest.control;
import static vn.galvevik.mailinhgrab.MLMapFragmentTest.okDialog;
import static vn.galvevik.mailinhgrab.MLMapFragmentTest.ride;
import static vn.galvevik.mailinhgrab.MLMapFragmentTest.text;

/**
 * The ride followed in MapActivity, which the home screen opens for a request a driver has
 * accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
	/**
	 * Set only in open(). tearDown uses it, and each test here calls open first.
	 */
	ActivityController<MapActivity> controller;

	@Before
	public void setUp() {
		Backend.reset();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		App.main.pause().stop().destroy();
	}

	/** Books in the map; back home, the last-route check opens MapActivity on the accepted ride. */
	MapActivity open() {
		MLMapFragmentTest.bookAccepted(MLMapFragmentTest.start(21.0287, 105.8524));
		MainActivity main = App.main.get();
		main.onSelectMenu(MainActivity.MENU_HOME);
		// peek only checks that the home screen started an activity. getNextStartedActivity then
		// takes that intent, extras included, so that MapActivity is built on the same ride.
		Backend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		controller = Robolectric.buildActivity(MapActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		MapActivity map = controller.get();
		assertTrue(map.vDriverInfo.isShown());
		assertEquals("Hoàng Văn Minh", map.tvNameDriver.getText().toString());
		assertEquals("29A-123.45", map.tvCarNo.getText().toString());
		assertEquals(text(R.string.txt_title_wait_pick), map.viewToolBar.getTextTitle());
		return map;
	}

	@Test
	public void followPickUpAndFinish() {
		MapActivity map = open();
		LatLng from = map.mkDriverAccept.getPosition();
		control("move?vehicleId=101&lat=21.029&lng=105.853");
		Backend.waitFor(() -> !from.equals(map.mkDriverAccept.getPosition()));
		// The marker moves in steps. Idling one second lets it end within 3e-4 degrees of the
		// target, so 21.029 is checked with that tolerance.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(21.029, map.mkDriverAccept.getPosition().latitude, 3e-4);

		control("pick?vehicleId=101");
		Backend.waitFor(() -> map.currShowView == MapActivity.SHOW_PICK_UP);
		assertEquals(text(R.string.txt_title_go_car), map.viewToolBar.getTextTitle());
		// During the trip the passenger status is 4. After the finish it returns to 0, and the
		// search view fills with nearby cars again.
		assertEquals(4, map.myApplication.getStatusPassenger());

		control("finish?vehicleId=101");
		Backend.waitFor(() -> map.currShowView == MapActivity.SHOW_SEARCH_CAR && !map.mapVehicleByVehicleId.isEmpty());
		assertEquals(0, map.myApplication.getStatusPassenger());
		assertEquals("FINISHED", ride("status"));

		// a swipe to another seat type applies once the gallery has rested 400 ms
		String shown = map.currTypeCar;
		// Position 3 of the seat gallery is SEATS7. At 100 ms the type is unchanged; after another
		// 400 ms, 500 ms in all, it has been applied.
		map.vOptionSeat.setSelection(3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(shown, map.currTypeCar);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals("SEATS7", map.currTypeCar);
	}

	@Test
	public void passengerCancels() {
		MapActivity map = open();
		click(map.btnCancel);
		// The reason is typed into the dialog's field before OK, and the server stores it as
		// cancelReason.
		okDialog("Kẹt xe");
		Backend.waitFor(() -> map.currShowView == MapActivity.SHOW_SEARCH_CAR);
		assertTrue(ShadowToast.showedToast(text(R.string.alert_cancel_request_success)));
		assertEquals("Kẹt xe", ride("cancelReason"));
	}

	@Test
	public void driverCancels() {
		MapActivity map = open();
		control("cancel?vehicleId=101&reason=Xe+h%E1%BB%8Fng");
		Backend.waitFor(() -> map.currShowView == MapActivity.SHOW_SEARCH_CAR);
		// The notice ends with the driver's reason in quotes, and the server records the driver as
		// the one who cancelled.
		assertTrue(okDialog(null).endsWith("\"Xe hỏng\""));
		assertEquals("DRIVER", ride("cancelledBy"));

		// calling again without internet sends nothing and waits for nothing
		Backend.waitFor(() -> !map.mapVehicleByVehicleId.isEmpty());
		Address address = new Address(Locale.getDefault());
		address.setFeatureName("Hồ Hoàn Kiếm");
		// The activity's own geocoder returns one address named Hồ Hoàn Kiếm. Moving the camera
		// after opening the pin and idling 500 ms fills startLocationName from it.
		shadowOf(map.geo).setFromLocation(Collections.singletonList(address));
		click(map.findViewById(R.id.v_chose_location));
		map.mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(21.029, 105.853)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Backend.waitFor(() -> !map.startLocationName.isEmpty());
		// With no active network the call only shows check_internet, and the wait view stays GONE.
		shadowOf((ConnectivityManager) map.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(map.btnCallCar);
		assertEquals(text(R.string.check_internet), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, map.vWait.getVisibility());
	}
}
