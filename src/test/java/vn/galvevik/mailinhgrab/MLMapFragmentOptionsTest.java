/*
 * Tests the booking options on MainActivity's map fragment. Each option is driven through the UI,
 * then checked in the ride request Backend recorded. start must run first in every test; it sets
 * map, which all the helpers read. search, pick and promotion drive dialog fragments found by
 * their class-name tags, and book and ride return the last entry of Backend's rides. tearDown
 * destroys the activity held by App.main after each test.
 */
package vn.galvevik.mailinhgrab;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;

import vn.galvevik.common.DataStoreApp;
import vn.galvevik.customview.DialogFindLocation;
import vn.galvevik.customview.DialogInfoEstimate;
import vn.galvevik.customview.DialogInputPromotionTip;
import vn.galvevik.customview.MyDialogInsurance;
import vn.galvevik.customview.MyDialogWeb;
import vn.galvevik.utils.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.galvevik.mailinhgrab.App.click;

/**
 * The options of MainActivity's map before booking (search, estimate, promotion, tip, linked card,
 * insurance, popup), each checked in the request the dispatch stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class MLMapFragmentOptionsTest {
	/**
	 * Set by start; null until it runs.
	 */
	MLMapFragment map;

	@Before
	public void setUp() {
		Backend.reset();
	}

	@After
	public void tearDown() {
		// Pauses, stops and destroys the activity each test started, so none stays alive into the
		// next test.
		App.main.pause().stop().destroy();
	}

	/**
	 * Passenger 1001's start, the map gets a fix near Hồ Hoàn Kiếm, the seat type at the position is
	 * chosen and the pick-up pin opened.
	 */
	void start(int seat) {
		map = (MLMapFragment) App.shown(App.start(), MLMapFragment.class);
		App.fix(21.028, 105.854);
		// Nearby vehicles have loaded once mapVehicleByVehicleId has entries.
		Backend.waitFor(() -> !map.mapVehicleByVehicleId.isEmpty());
		// Seat 0 keeps the default type and skips the selection.
		if (seat > 0) {
			map.vOptionSeat.setSelection(seat);
			// the type applies once the gallery has rested 400 ms
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			// The type has applied once bestLatlng.seat equals currTypeCar and the vehicles for
			// that type have loaded again.
			Backend.waitFor(() -> map.bestLatlng.seat.equals(map.currTypeCar) && !map.mapVehicleByVehicleId.isEmpty());
		}
		click(map.vChoseLocation);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The pin has been named once startLocationName is non-empty; the tests compare against
		// this name later.
		Backend.waitFor(() -> !map.startLocationName.isEmpty());
	}

	View dialog(Class<? extends DialogFragment> type) {
		// Throws a NullPointerException when no fragment with that class-name tag is shown.
		return ((DialogFragment) App.main.get().getFragmentManager().findFragmentByTag(type.getName())).getView();
	}

	/** Types into the place search, waits for suggestions and picks the first. */
	static void pick(AutoCompleteTextView places, String typed, String first) {
		places.setText(typed);
		// Requires the first suggestion to start with the expected name, so results left from an
		// earlier text do not count.
		Backend.waitFor(() -> places.getAdapter().getCount() > 0 && places.getAdapter().getItem(0).toString().startsWith(first));
		places.showDropDown();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// A completion at position 0 picks the first suggestion, as a keyboard completion would.
		places.onCommitCompletion(new CompletionInfo(0, 0, null));
		// the place's details answered
		Backend.waitFor(() -> App.showing(d -> d instanceof ProgressDialog) == null);
	}

	/** Searches a place for the field (start or end), confirms and waits for the map to name it. */
	void search(View field, String typed, String first, String note) {
		click(field);
		View dialog = dialog(DialogFindLocation.class);
		pick((AutoCompleteTextView) dialog.findViewById(R.id.atv_places), typed, first);
		((TextView) dialog.findViewById(R.id.edt_more_info)).setText(note);
		click(dialog.findViewById(R.id.btn_action));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Reads startLocationName or endLocationName depending on which view was passed.
		Backend.waitFor(() -> (field == map.vStart ? map.startLocationName : map.endLocationName).startsWith(first));
	}

	/** Books and returns the request the dispatch stand-in recorded. */
	JSONObject book() throws Exception {
		click(map.btnCallCar);
		return ride();
	}

	/** The ride requested, once the server has it after the seeded finished rides (902 the last). */
	static JSONObject ride() throws Exception {
		Backend.waitFor(() -> !"902".equals(MLMapFragmentTest.ride("routeId")));
		JSONArray rides = Backend.state().getJSONArray("rides");
		// The last element of rides is the new request only because the wait above has seen it
		// change.
		return rides.getJSONObject(rides.length() - 1);
	}

	/** Types a promotion code into its dialog and presses Use. */
	View promotion(String code) {
		click(map.vPromotion);
		View dialog = dialog(DialogInputPromotionTip.class);
		((TextView) dialog.findViewById(R.id.edt_input_promotion)).setText(code);
		click(dialog.findViewById(R.id.btn_action));
		return dialog;
	}

	static String text(int id, Object... args) {
		// Formats a string resource with its arguments, such as txt_promotion_amount with "20.000
		// VND", to compare with the text shown.
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	static String loadedUrl(Dialog dialog) {
		// The URL last given to the dialog's webView1; the shadow fetches nothing.
		return shadowOf((WebView) dialog.findViewById(R.id.webView1)).getLastLoadedUrl();
	}

	@Test
	public void searchPickupAndDropOff() throws Exception {
		start(0);
		// The note typed in the dialog becomes the ride's description.
		search(map.vStart, "nha hat", "Nhà hát Lớn Hà Nội", "Cổng chính");

		// No place has the text: nothing to pick, and confirming asks for a place.
		click(map.vEnd);
		AutoCompleteTextView places = dialog(DialogFindLocation.class).findViewById(R.id.atv_places);
		places.setText("san bay");
		// Two matches for "san bay", then none for text that matches no place, showing the list
		// follows the text.
		Backend.waitFor(() -> places.getAdapter().getCount() == 2);
		places.setText("khong co dau");
		Backend.waitFor(() -> places.getAdapter().getCount() == 0);
		click(dialog(DialogFindLocation.class).findViewById(R.id.btn_action));
		// Confirming with no picked place shows txt_loading_location instead of closing the
		// dialog.
		assertEquals(text(R.string.txt_loading_location), ShadowToast.getTextOfLatestToast());
		pick(places, "san bay", "Sân bay Nội Bài");
		// an edit after the pick drops the picked place's position
		places.setText("san bay Gia Lam");
		// Resetting the toasts means the next assert sees a toast from this confirm, not one left
		// from the earlier attempt.
		ShadowToast.reset();
		click(dialog(DialogFindLocation.class).findViewById(R.id.btn_action));
		assertEquals(text(R.string.txt_loading_location), ShadowToast.getTextOfLatestToast());
		pick(places, "san bay", "Sân bay Nội Bài");
		click(dialog(DialogFindLocation.class).findViewById(R.id.btn_action));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The end field shows the full address from the place details, starting with the place's
		// name.
		Backend.waitFor(() -> map.tvEndLocation.getText().toString().startsWith("Sân bay Nội Bài, Phú Minh"));

		JSONObject ride = book();
		assertEquals("Nhà hát Lớn Hà Nội, 1 Tràng Tiền, Hoàn Kiếm, Hà Nội", ride.getString("passengerLocation"));
		// The latitude is the picked place's, not the position given at start, so the search moved
		// the pick-up.
		assertEquals(21.0243, ride.getDouble("latitude"), 1e-9);
		assertEquals("Cổng chính", ride.getString("description"));
		assertEquals("Sân bay Nội Bài, Phú Minh, Sóc Sơn, Hà Nội", ride.getString("endLocation"));
		assertEquals(21.2187, ride.getDouble("endLatitude"), 1e-9);
		assertEquals(105.8042, ride.getDouble("endLongitude"), 1e-9);
	}

	@Test
	public void fareEstimateForSeatType() throws Exception {
		// Seat index 2 is the type the 7-seat fare below is computed for.
		start(2);
		search(map.vEnd, "san bay", "Sân bay Nội Bài", "");
		click(map.vEstimate);
		View dialog = dialog(DialogInfoEstimate.class);
		// 21.74 km in a 7-seat car: 11,000 for the first km, 13,500 for each further one.
		assertEquals("21.74 KM", ((TextView) dialog.findViewById(R.id.tv_km)).getText().toString());
		// 11,000 + 20.74 × 13,500 = 290,990, which shows as 291.000, with a dot grouping the
		// thousands.
		assertEquals("291.000 VND", ((TextView) dialog.findViewById(R.id.tv_amount)).getText().toString());
		assertEquals(map.startLocationName, ((TextView) dialog.findViewById(R.id.tv_location_start)).getText().toString());
		assertEquals("Sân bay Nội Bài, Phú Minh, Sóc Sơn, Hà Nội", ((TextView) dialog.findViewById(R.id.tv_location_end)).getText().toString());
		// its arguments can be saved with the activity's state
		Parcel saved = Parcel.obtain();
		((DialogFragment) App.main.get().getFragmentManager().findFragmentByTag(DialogInfoEstimate.class.getName()))
				.getArguments().writeToParcel(saved, 0);
	}

	@Test
	public void promotionCode() throws Exception {
		start(0);
		promotion("KM20K");
		// The code is checked asynchronously; tvPromotionCode becoming shown marks that it was
		// accepted.
		Backend.waitFor(() -> map.tvPromotionCode.isShown());
		assertEquals(text(R.string.txt_promotion_amount, "20.000 VND"), map.tvPromotionDes.getText().toString());
		assertEquals(text(R.string.txt_promotion_code, "KM20K"), map.tvPromotionCode.getText().toString());
		assertEquals("KM20K", book().getString("promotionCode"));
	}

	@Test
	public void promotionCodeRefused() {
		start(0);
		View dialog = promotion("DADUNG");
		// A refused code leaves the dialog open, so the same view takes the next code; the three
		// codes give used, expired and invalid errors.
		Backend.waitFor(() -> text(R.string.error_promotion_used).equals(ShadowToast.getTextOfLatestToast()));
		((TextView) dialog.findViewById(R.id.edt_input_promotion)).setText("HETHAN");
		click(dialog.findViewById(R.id.btn_action));
		Backend.waitFor(() -> text(R.string.error_promotion_used_expired).equals(ShadowToast.getTextOfLatestToast()));
		((TextView) dialog.findViewById(R.id.edt_input_promotion)).setText("KHONGCO");
		click(dialog.findViewById(R.id.btn_action));
		Backend.waitFor(() -> text(R.string.error_promotion_invalid).equals(ShadowToast.getTextOfLatestToast()));
		// No code was accepted, so the promotion row stays hidden.
		assertFalse(map.tvPromotionCode.isShown());
	}

	@Test
	public void tip() throws Exception {
		start(0);
		click(map.vTips);
		View dialog = dialog(DialogInputPromotionTip.class);
		TextView amount = dialog.findViewById(R.id.edt_input_tips);
		// The digits are appended one at a time, and the field groups them as it goes: 50000 shows
		// as 50.000.
		for (char c : "50000".toCharArray()) {
			amount.append(String.valueOf(c));
		}
		assertEquals("50.000", amount.getText().toString());
		click(dialog.findViewById(R.id.btn_action));
		assertEquals("50.000 VND", map.tvTips.getText().toString());
		// The ride carries the plain number, without the dot.
		assertEquals("50000", book().getString("tip"));
	}

	@Test
	public void payWithLinkedCard() throws Exception {
		start(0);
		// The active card of the login is shown; unlinking clears it.
		assertEquals("411111xxxxxx1111", map.tvLinkCard.getText().toString());
		// While a card is set, the action unlinks it; pressed again with no card, it opens
		// LinkCardActivity for a result.
		click(map.tvActionLinkCard);
		assertEquals(text(R.string.error_no_linkcard), map.tvLinkCard.getText().toString());
		click(map.tvActionLinkCard);
		Intent started = shadowOf(App.main.get()).getNextStartedActivityForResult().intent;
		Activity cards = Robolectric.buildActivity(LinkCardActivity.class, started).setup().get();
		Button save = cards.findViewById(R.id.btn_save);
		// Waits until the save button reads btn_select_linkcard before pressing it.
		Backend.waitFor(() -> save.getText().toString().equals(text(R.string.btn_select_linkcard)));
		click(save);
		// The picker's result intent is handed back to MainActivity by hand, through the shadow.
		shadowOf(App.main.get()).receiveResult(started, Activity.RESULT_OK, shadowOf(cards).getResultIntent());
		assertEquals("411111xxxxxx1111", map.tvLinkCard.getText().toString());
		assertEquals("1", book().getString("isLinkCard"));
	}

	@Test
	public void tripInsurance() throws Exception {
		start(0);
		// With the insurance box checked, Call car shows the insurance page before anything is
		// booked.
		click(map.cbPti);
		click(map.btnCallCar);
		Dialog insurance = App.dialog(d -> d instanceof MyDialogInsurance);
		assertEquals(Config.BASE_URL_ML + "web/insurance.html", loadedUrl(insurance));
		// an HTTP error for an image on the page, not for the page, leaves the dialog up
		WebView web = insurance.findViewById(R.id.webView1);
		// The proxy answers isForMainFrame with false and returns null for every other method,
		// which is enough for the client to see a sub-resource.
		WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
				new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame") ? false : null);
		shadowOf(web).getWebViewClient().onReceivedHttpError(web, image,
				new WebResourceResponse("image/png", null, 404, "Not Found", null, null));
		assertTrue(insurance.isShowing());
		// OK on the insurance dialog sends the booking that ride() then reads.
		click(insurance.findViewById(R.id.ok));
		assertEquals("1", ride().getString("isPtiInsurance"));
	}

	@Test
	public void dashboardPopup() {
		// The language is stored before start, so the popup loads the vi page.
		new DataStoreApp(RuntimeEnvironment.getApplication()).createMyLanguage("vi");
		start(0);
		// get() throws if no MyDialogWeb was shown, which fails the test.
		Dialog popup = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MyDialogWeb).findFirst().get();
		assertEquals(Config.BASE_URL_ML + "web/popup_vi.html", loadedUrl(popup));
	}
}
