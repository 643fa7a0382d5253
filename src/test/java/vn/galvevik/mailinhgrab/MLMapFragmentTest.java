package vn.galvevik.mailinhgrab;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.rabbitmq.client.Connection;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;

import vn.galvevik.common.BaseAmqp;
import vn.galvevik.common.DataStoreApp;
import vn.galvevik.customview.VoteDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.galvevik.mailinhgrab.App.click;

/**
 * Ride now in the map of MainActivity: nearby taxis, the pick-up pin, booking, the driver's
 * accept, moves, pick-up and finish, cancels, the rating and a kick, against the dispatch
 * stand-in and its driver control.
 */
@RunWith(RobolectricTestRunner.class)
public class MLMapFragmentTest {

	@Before
	public void setUp() {
		Backend.reset();
	}

	@After
	public void tearDown() {
		App.main.pause().stop().destroy();
	}

	/** The start of passenger 1001, then a fix at lat,lng for the map. */
	static MLMapFragment start(double lat, double lng) {
		App.start();
		App.fix(lat, lng);
		return (MLMapFragment) shown();
	}

	static Object shown() {
		return App.main.get().getFragmentManager().findFragmentById(R.id.main_container);
	}

	/** Presses OK on the newest message dialog, after typing text into its field if given. */
	static String okDialog(String text) {
		Dialog dialog = App.dialog(R.id.btnDialogOk);
		if (text != null) {
			((TextView) dialog.findViewById(R.id.edt_set_name)).setText(text);
		}
		String body = ((TextView) dialog.findViewById(R.id.txtDesDialog)).getText().toString();
		click(dialog.findViewById(R.id.btnDialogOk));
		return body;
	}

	/** A driver's device acts through the server's control. */
	static void control(String query) {
		String answer = Backend.call("POST", "control/" + query);
		assertTrue(answer, answer.contains("\"ok\":true"));
	}

	/** A field of the passenger's last ride on the server. */
	static String ride(String key) {
		try {
			JSONArray rides = Backend.state().getJSONArray("rides");
			return rides.length() == 0 ? "" : rides.getJSONObject(rides.length() - 1).optString(key);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Waits for nearby cars, opens the pick-up pin where the camera is, and waits for its address. */
	static void pin(MLMapFragment map) {
		Backend.waitFor(() -> !map.mapVehicleByVehicleId.isEmpty());
		click(map.vChoseLocation);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Backend.waitFor(() -> !map.startLocationName.isEmpty());
	}

	/** Books from the pin and waits for the driver's accept. */
	static void bookAccepted(MLMapFragment map) {
		pin(map);
		click(map.btnCallCar);
		Backend.waitFor(() -> map.vDriverInfo.isShown());
	}

	@Test
	public void nearbyTaxisAndTapOne() throws Exception {
		MLMapFragment map = start(21.028, 105.854);
		Backend.waitFor(() -> map.mapVehicleByVehicleId.size() == 8);
		Marker marker = map.mapMarkerByVehicleId.get("104");
		assertEquals(new LatLng(21.022, 105.85), marker.getPosition());
		assertTrue(map.tvAboutTime.getText().toString().matches("\\d+.+"));
		click(map.mapView.findViewWithTag(marker));
		assertTrue(map.vDriverInfo.isShown());
		assertEquals("Bùi Anh Tuấn", map.tvNameDriver.getText().toString());
		assertEquals("30E-456.78", map.tvBienSoXe.getText().toString());
		click(map.btnCancel);
		assertEquals(View.GONE, map.vDriverInfo.getVisibility());
		// the link drops once: the next query still gets its answer
		Field link = BaseAmqp.class.getDeclaredField("connection");
		link.setAccessible(true);
		((Connection) link.get(null)).abort();
		map.vOptionSeat.setSelection(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Backend.waitFor(() -> map.mapVehicleByVehicleId.keySet().equals(Set.of("103", "108")));

		// Nội Bài airport: none within reach; the next poll asks around the camera centre.
		map.mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(21.2187, 105.8042)));
		Backend.waitFor(() -> map.tvInfoFunction.getText().toString().equals(text(R.string.txt_no_near_car)));
		assertTrue(map.mapVehicleByVehicleId.isEmpty());
	}

	@Test
	public void pinSetsPickupLabel() {
		MLMapFragment map = start(21.028, 105.854);
		Backend.waitFor(() -> !map.mapVehicleByVehicleId.isEmpty());
		click(map.vChoseLocation);
		// No address yet: no drop-off, no request.
		click(map.vEnd);
		assertEquals(text(R.string.error_no_start_location), ShadowToast.getTextOfLatestToast());
		click(map.btnCallCar);
		assertEquals(text(R.string.txt_loading_location), ShadowToast.getTextOfLatestToast());
		assertEquals("902", ride("routeId")); // still the last seeded ride

		map.mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(21.0245, 105.8412)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Backend.waitFor(() -> map.tvStartLocation.getText().toString().startsWith("Ga Hà Nội, 120 Lê Duẩn"));
		assertEquals(new LatLng(21.0245, 105.8412), map.startLocationLatlng);
	}

	@Test
	public void bookFollowPickFinishAndRate() {
		MLMapFragment map = start(21.0287, 105.8524);
		pin(map);
		click(map.btnCallCar);
		assertEquals(text(R.string.btn_cancel_call_car), map.btnCallCar.getText().toString());
		Backend.waitFor(() -> map.vDriverInfo.isShown());
		assertEquals("ACCEPTED", ride("status"));
		assertTrue(ride("passengerLocation").startsWith("Hồ Hoàn Kiếm"));
		assertEquals("101", ride("vehicleId"));
		assertEquals("Hoàng Văn Minh", map.tvNameDriver.getText().toString());
		assertEquals(text(R.string.txt_title_wait_pick), App.main.get().vToolBar.getTextTitle());
		assertTrue(okDialog(null).contains("Hoàng Văn Minh"));
		click(map.btnContact);
		assertEquals("0911000101", okDialog(null));
		assertEquals("tel:0911000101", shadowOf(App.main.get()).getNextStartedActivity().getDataString());

		LatLng from = map.mkDriverAccept.getPosition();
		control("move?vehicleId=101&lat=21.029&lng=105.853");
		Backend.waitFor(() -> !from.equals(map.mkDriverAccept.getPosition()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(21.029, map.mkDriverAccept.getPosition().latitude, 3e-4);
		assertEquals(105.853, map.mkDriverAccept.getPosition().longitude, 3e-4);
		assertTrue(map.mapView.findViewWithTag(map.mkDriverAccept) != null);

		control("pick?passengerId=1001");
		Backend.waitFor(() -> map.currShowView == MLMapFragment.SHOW_PICK_UP);
		assertEquals(text(R.string.txt_title_go_car), App.main.get().vToolBar.getTextTitle());
		assertEquals(4, map.myApplication.getStatusPassenger());
		// Home again during the trip: a new map comes back on it.
		App.main.get().onSelectMenu(MainActivity.MENU_HOME);
		Backend.waitFor(() -> shown() instanceof MLMapFragment && shown() != map);
		MLMapFragment trip = (MLMapFragment) shown();
		assertEquals(MLMapFragment.SHOW_PICK_UP, trip.currShowView);
		assertEquals("Hoàng Văn Minh", trip.tvNameDriver.getText().toString());

		control("finish?passengerId=1001");
		Backend.waitFor(() -> trip.currShowView == MLMapFragment.SHOW_SEARCH_CAR);
		assertEquals(0, trip.myApplication.getStatusPassenger());
		assertEquals("FINISHED", ride("status"));

		// Home again: the last-route check offers the unrated ride; no stars is refused.
		App.main.get().onSelectMenu(MainActivity.MENU_HOME);
		Backend.waitFor(() -> App.main.get().getFragmentManager().findFragmentByTag(VoteDialog.class.getName()) != null);
		View vote = ((VoteDialog) App.main.get().getFragmentManager().findFragmentByTag(VoteDialog.class.getName())).getView();
		click(vote.findViewById(R.id.btn_ok));
		assertEquals(text(R.string.error_no_input_rating), ShadowToast.getTextOfLatestToast());
		((RatingBar) vote.findViewById(R.id.ratingbar)).setRating(4);
		click(vote.findViewById(R.id.btn_ok));
		Backend.waitFor(() -> text(R.string.alert_success_vote).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("4", ride("rating"));
	}

	@Test
	public void cancels() {
		MLMapFragment map = start(21.0287, 105.8524);
		// Before a driver accepts: the call button now cancels, without a reason.
		pin(map);
		click(map.btnCallCar);
		click(map.btnCallCar);
		okDialog(null);
		Backend.waitFor(() -> text(R.string.alert_cancel_request_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("PASSENGER", ride("cancelledBy"));
		assertEquals(MLMapFragment.SHOW_SEARCH_CAR, map.currShowView);

		// After the accept: with a reason.
		bookAccepted(map);
		click(map.btnCancel);
		okDialog("Đổi ý");
		Backend.waitFor(() -> map.currShowView == MLMapFragment.SHOW_SEARCH_CAR);
		assertEquals("Đổi ý", ride("cancelReason"));

		// Picked up while the passenger confirms: 1037, the trip goes on.
		bookAccepted(map);
		click(map.btnCancel);
		control("pick?passengerId=1001");
		okDialog("");
		Backend.waitFor(() -> ShadowToast.showedToast(text(R.string.error_cancel_routed_picked)));
		assertEquals(MLMapFragment.SHOW_PICK_UP, map.currShowView);
		assertEquals("PICKED", ride("status"));

		// The driver cancels: a notice with the reason, back to search.
		control("cancel?passengerId=1001&reason=Xe+h%E1%BB%8Fng");
		Backend.waitFor(() -> map.currShowView == MLMapFragment.SHOW_SEARCH_CAR);
		assertTrue(okDialog(null).endsWith("\"Xe hỏng\""));
	}

	@Test
	public void callWithoutInternetSendsNothing() {
		MLMapFragment map = start(21.028, 105.854);
		pin(map);
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null);
		click(map.btnCallCar);
		assertEquals(text(R.string.check_internet), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, map.vWait.getVisibility());
		assertEquals(text(R.string.btn_call_car), map.btnCallCar.getText().toString());
	}

	@Test
	public void requestTimesOutWithNoDriver() {
		// Chợ Bến Thành: the one car there drives off before the request.
		MLMapFragment map = start(10.7725, 106.698);
		pin(map);
		control("move?vehicleId=201&lat=10.85&lng=106.7");
		click(map.btnCallCar);
		Backend.waitFor(() -> map.tvInfoWait.getText().toString().equals(text(R.string.txt_wait_request_car_success))
				&& "NOCAR".equals(ride("status")));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		Backend.waitFor(() -> map.btnCallCar.getText().toString().equals(text(R.string.btn_call_car)));
		assertEquals(text(R.string.error_timeout_no_accept_request), okDialog(null));
	}

	@Test
	public void kickedPassengerIsLoggedOut() {
		start(21.028, 105.854);
		control("kick?passengerId=1001");
		Backend.waitFor(() -> shadowOf(App.main.get()).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(App.main.get()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(text(R.string.error_timeout_content), ShadowToast.getTextOfLatestToast());
		assertEquals("", new DataStoreApp(App.main.get()).getPassengerId());
	}
}
