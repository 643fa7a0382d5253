/*
 * Robolectric tests that start MainActivity with passenger 1001 already logged in and check it
 * against Backend, whose state is reset before each test. Whether the AMQP link is open is read
 * off the broker. The app's queue should have one consumer while the main screen runs and none
 * after a kick or a log out. Screens are reached through App.menu and checked with App.shown.
 * Asynchronous results are awaited with Backend.waitFor, polled until true.
 */
package vn.galvevik.mailinhgrab;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import vn.galvevik.common.DataStoreApp;
import vn.galvevik.common.NotificationObject;
import vn.galvevik.utils.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.galvevik.mailinhgrab.App.click;
import static vn.galvevik.mailinhgrab.App.dialog;
import static vn.galvevik.mailinhgrab.App.menu;
import static vn.galvevik.mailinhgrab.App.shown;
import static vn.galvevik.mailinhgrab.App.start;

/**
 * The main screen after the start with a stored login: the AMQP link, Home's buttons, the
 * drawer's pages, the feedback button, the update notice and log out.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		// Each test starts from the same seeded server state, which the counts below rely on: two
		// notifications, and a feedback list whose first entry is this test's.
		Backend.reset();
	}

	/** Consumers of the app's queue on the broker, -1 without the queue. */
	static int consumers() {
		return Backend.broker(ch -> {
			try {
				// queueDeclarePassive throws IOException when the queue does not exist, which
				// becomes -1. So 0 means the queue is still there but nothing consumes it, and -1
				// means it is gone.
				return ch.queueDeclarePassive("PASSENGER_1001_a1b2c3_QUEUE").getConsumerCount();
			} catch (java.io.IOException e) {
				return -1;
			}
		});
	}

	@Test
	public void amqpLinkOpensOnceAndItsKickLogsOut() {
		MainActivity first = start();
		// The consumer registers asynchronously after start, so the test polls rather than
		// asserting at once.
		Backend.waitFor(() -> consumers() == 1);
		// made again in the same process (as after a language change): the link stays the one
		MainActivity main = Robolectric.buildActivity(MainActivity.class, first.getIntent()).setup().get();
		shown(main, MLMapFragment.class);
		assertEquals(1, consumers());
		// The kick arrives over the link. The activity finishes, starts LoginActivity, and the
		// consumer count falls to 0.
		Backend.call("POST", "control/kick?passengerId=1001");
		Backend.waitFor(main::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		Backend.waitFor(() -> consumers() == 0);
	}

	@Test
	public void homeButtonsOpenBookingHistoryAndMap() {
		MainActivity main = start();
		FragmentHome home = (FragmentHome) menu(main, MainActivity.MENU_HOME, FragmentHome.class);
		Backend.waitFor(() -> !main.isHomeChosen);
		click(home.vSchedule);
		// vSchedule starts MapActivity with the boolean extra "booking" set to true, while
		// vFindCar replaces Home with the map in the same activity.
		Intent booking = shadowOf(main).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), booking.getComponent().getClassName());
		assertTrue(booking.getBooleanExtra("booking", false));
		click(home.vFindCar);
		shown(main, MLMapFragment.class);
		// Home has to be opened again through the menu, because the map replaced it in the
		// container.
		home = (FragmentHome) menu(main, MainActivity.MENU_HOME, FragmentHome.class);
		click(home.btnHistoryRoute);
		shown(main, FragmentRouteHistory.class);
		assertEquals(MainActivity.MENU_ROUTE_HISTORY, main.currMenu);
	}

	/** The platform geocoder on a device in Ho Chi Minh City. */
	@Implements(Geocoder.class)
	public static class HcmcGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address address = new Address(Locale.getDefault());
			address.setPostalCode("700000");
			return Collections.singletonList(address);
		}
	}

	@Test
	@org.robolectric.annotation.Config(shadows = HcmcGeocoder.class)
	public void callCentreListsDeviceCityFirstAndDials() {
		// The fix is simulated before start so that the activity can read it while it starts.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(10.776);
		here.setLongitude(106.700);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
		MainActivity main = start();
		FragmentHome home = (FragmentHome) menu(main, MainActivity.MENU_HOME, FragmentHome.class);
		click(home.vCallCenter);
		DialogFragment[] list = new DialogFragment[1];
		// The one-element array lets the lambda keep the fragment it finds. The wait ends only
		// when the fragment is attached and its dialog exists.
		Backend.waitFor(() -> (list[0] = (DialogFragment) main.getFragmentManager()
				.findFragmentByTag(DialogCallCenter.class.getName())) != null && list[0].getDialog() != null);
		ShadowAlertDialog dialog = shadowOf((AlertDialog) list[0].getDialog());
		// Five entries; the first one ends with 02838383838, and tapping it must start ACTION_DIAL
		// with that number as a tel: URI.
		assertEquals(5, dialog.getItems().length);
		assertTrue(dialog.getItems()[0].toString().endsWith("02838383838"));
		dialog.clickOnItem(0);
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:02838383838", dial.getDataString());
	}

	@Test
	public void notificationsAreListed() {
		MainActivity main = start();
		FragmentNotification f = (FragmentNotification) menu(main, MainActivity.MENU_NOTIFICATION, FragmentNotification.class);
		Backend.waitFor(() -> f.listViewNotifi.getAdapter().getCount() == 2);
		// newest first
		assertTrue(((NotificationObject) f.listViewNotifi.getAdapter().getItem(1)).message.contains("KM20K"));
	}

	@Test
	public void privacyAndGuidePagesLoad() {
		MainActivity main = start();
		menu(main, MainActivity.MENU_PRIVACY, FragmentWeb.class);
		// Both pages load into the same WebView, wv_content, each with its own Config URL.
		assertEquals(Config.URL_PRIVACY, shadowOf((WebView) main.findViewById(R.id.wv_content)).getLastLoadedUrl());
		menu(main, MainActivity.MENU_GUIDE, FragmentWeb.class);
		assertEquals(Config.URL_GUIDE, shadowOf((WebView) main.findViewById(R.id.wv_content)).getLastLoadedUrl());
	}

	@Test
	public void feedbackIsStoredByServer() throws Exception {
		MainActivity main = start();
		// The tap is sent as a down and then an up at (1,1) to the parent of the button's image,
		// not through click().
		View button = (View) main.mysohaButton.getImageView().getParent();
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		Dialog dialog = dialog(R.id.edt_set_name);
		((EditText) dialog.findViewById(R.id.edt_set_name)).setText("Tài xế rất lịch sự");
		click(dialog.findViewById(R.id.btnDialogOk));
		Backend.waitFor(() -> !dialog.isShowing());
		assertEquals(main.getString(R.string.alert_success_feedback), ShadowToast.getTextOfLatestToast());
		// After the reset the server holds only this feedback, so it sits at index 0.
		JSONObject feedback = Backend.state().getJSONArray("feedback").getJSONObject(0);
		assertEquals("1001", feedback.getString("passengerId"));
		assertEquals("Tài xế rất lịch sự", feedback.getString("feedback"));
	}

	@Test
	public void updateNoticeShowsOnceAndOkOpensItsLink() {
		// not seen yet; the notice is read at once, so its answer is handled in the start
		HomeNotify.setNotify(RuntimeEnvironment.getApplication(), 1);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Dialog notice = dialog(R.id.ok);
		click(notice.findViewById(R.id.ok));
		// OK raises the stored notice value from 1 to 2 and opens the guide page. A second
		// LoginActivity then adds no dialog, since the number of shown dialogs stays the same.
		assertEquals(2, HomeNotify.getNotify(login));
		Intent link = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Config.BASE_URL_ML + "web/guide.html", link.getDataString());
		int shown = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(LoginActivity.class).setup();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void logOutClearsDataClosesLinkAndOpensLogin() {
		MainActivity main = start();
		DataStoreApp data = new DataStoreApp(main);
		// The card number is stored masked. It is cleared on log out together with the id, user
		// name, password and name.
		assertEquals("411111xxxxxx1111", data.getPan());
		Backend.waitFor(() -> consumers() == 1);
		((ListView) main.findViewById(R.id.lv_menu)).performItemClick(null, MainActivity.MENU_LOGOUT, 0);
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The flags must be exactly NEW_TASK and CLEAR_TASK, so login starts a new task with
		// nothing under it.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
		assertTrue(main.isFinishing());
		// The sum is empty only if all five getters return empty strings, because a null would add
		// the text "null".
		assertEquals("", data.getPassengerId() + data.getUserName() + data.getPass() + data.getName() + data.getPan());
		Backend.waitFor(() -> consumers() == 0);
	}
}
