/*
 * Drives the ride-scheduling flow under Robolectric. One test goes from the home fragment's
 * schedule button, through MapActivity's pick-up pin, into BookingScheduleActivity, then checks
 * both the result handed back to the map and the schedule Backend stored. The other test seeds a
 * schedule first, then tries a past time and an overlapping one. Both tests rely on setUp clearing
 * Backend and storing passenger 1001 before any activity starts.
 */
package vn.galvevik.mailinhgrab;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import vn.galvevik.common.DataStoreApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.galvevik.mailinhgrab.App.click;

/**
 * Scheduling a ride: home's schedule button, the booking map's pin, then the date and time pickers
 * of BookingScheduleActivity and API_UPDATE_SCHEDULE.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingScheduleActivityTest {

	/**
	 * The Robolectric application, used to read string resources and to build the intent and the
	 * DataStoreApp.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Clearing Backend first keeps schedules from another test from counting as overlaps or
		// moving the index-0 lookup.
		Backend.reset();
		// Stores the same passenger id that the schedule seeded in refusesPastAndOverlappingTimes
		// names.
		new DataStoreApp(context).createPassengerId("1001");
	}

	/**
	 * Returns the current local time one day ahead, with the hour and minute replaced; seconds and
	 * milliseconds stay from now. Called at 14:07:23 with (9, 30), it gives tomorrow at 09:30:23.
	 * Calendar.add rolls the month and year, so the last day of a month gives the first day of the
	 * next.
	 */
	static Calendar tomorrow(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		return c;
	}

	/** Sets the date and the time in the two picker dialogs, then taps Book. */
	private static void book(BookingScheduleActivity activity, Calendar c) {
		click(activity.findViewById(R.id.v_date));
		DatePickerDialog date = (DatePickerDialog) App.dialog(d -> d instanceof DatePickerDialog);
		// Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects, so it is passed
		// unchanged.
		date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// The picker's listener gets the date only when the positive button is pressed; updateDate
		// alone just moves the picker.
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(activity.findViewById(R.id.v_time));
		TimePickerDialog time = (TimePickerDialog) App.dialog(d -> d instanceof TimePickerDialog);
		time.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Book is pressed only after both pickers are confirmed, so the activity checks the
		// combined date and time.
		click(activity.findViewById(R.id.btn_booking));
	}

	@Test
	public void schedulesRideFromHomeBookingMap() throws Exception {
		// Home picked in the menu stays; its schedule button opens the booking map.
		MainActivity main = App.start();
		click(((FragmentHome) App.menu(main, MainActivity.MENU_HOME, FragmentHome.class)).vSchedule);
		Intent mapIntent = shadowOf(main).getNextStartedActivity();
		// The test requires the booking extra to be true before it builds the map from this
		// intent.
		assertTrue(mapIntent.getBooleanExtra("booking", false));
		MapActivity map = Robolectric.buildActivity(MapActivity.class, mapIntent).setup().get();

		App.fix(21.0287, 105.8524);
		shadowOf(Looper.getMainLooper()).idle();
		Address address = new Address(Locale.getDefault());
		address.setFeatureName("Hồ Hoàn Kiếm");
		address.setAdminArea("Hà Nội");
		// The shadow Geocoder answers reverse lookups with this single address, so the start name
		// becomes the feature name plus the admin area.
		shadowOf(map.geo).setFromLocation(Collections.singletonList(address));
		map.findViewById(R.id.v_chose_location).performClick();
		// Moving the camera after the pin is chosen, then idling 500 ms, lets the map resolve and
		// name its new centre.
		map.mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(21.029, 105.853)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Backend.waitFor(() -> "Hồ Hoàn Kiếm, Hà Nội".equals(map.tvStartLocation.getText().toString()));
		click(map.btnCallCar);
		// Call car starts BookingScheduleActivity for a result with request code 1. That same
		// intent builds the activity below and later carries the result back.
		ShadowActivity.IntentForResult booking = shadowOf(map).getNextStartedActivityForResult();
		assertEquals(1, booking.requestCode);

		BookingScheduleActivity activity = Robolectric.buildActivity(BookingScheduleActivity.class, booking.intent)
				.setup().get();
		Calendar time = tomorrow(9, 30);
		book(activity, time);
		// The activity finishes only once the schedule request is answered, so the asserts after
		// this run after Backend has stored the schedule.
		Backend.waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(context.getString(R.string.alert_success_booking_schedule), ShadowToast.getTextOfLatestToast());
		JSONObject schedule = Backend.state().getJSONArray("schedules").getJSONObject(0);
		assertEquals("WAITING", schedule.getString("status"));
		assertEquals("Hồ Hoàn Kiếm, Hà Nội", schedule.getString("startLocation"));
		// 21.029 is the camera target, not the 21.0287 position given earlier, which shows the pin
		// position is what gets booked.
		assertEquals(21.029, schedule.getDouble("lat"), 1e-9);
		// Dividing both sides by 60000 compares whole minutes, because tomorrow keeps the current
		// seconds and the pickers set only hour and minute.
		assertEquals(time.getTimeInMillis() / 60000, schedule.getLong("scheduleTime") / 60000);

		// Handing RESULT_OK back for the same intent lets the map's result handling finish it.
		shadowOf(map).receiveResult(booking.intent, Activity.RESULT_OK, null);
		assertTrue(map.isFinishing());
	}

	@Test
	public void refusesPastAndOverlappingTimes() throws Exception {
		// Seeds tomorrow's 09:00 schedule through Backend.api, so the 09:30 attempt below overlaps
		// it.
		Backend.api(new JSONObject().put("serviceName", "API_UPDATE_SCHEDULE").put("passengerId", "1001")
				.put("scheduleTime", String.valueOf(tomorrow(9, 0).getTimeInMillis())).put("startLocation", "Ga Hà Nội")
				.put("latitude", 21.0245).put("longitude", 105.8412));
		Bundle pin = new Bundle();
		pin.putParcelable("latlng", new LatLng(21.0287, 105.8524));
		// Builds the extras the activity reads, without going through the map.
		Intent intent = new Intent(context, BookingScheduleActivity.class).putExtra("startName", "Hồ Hoàn Kiếm")
				.putExtra("endName", "Ga Hà Nội").putExtra("bundle", pin);
		BookingScheduleActivity activity = Robolectric.buildActivity(BookingScheduleActivity.class, intent).setup().get();
		assertEquals("Ga Hà Nội", activity.tvEndLocation.getText().toString());

		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// Yesterday at the current time is already past; the toast is checked without waiting,
		// before anything is sent.
		book(activity, yesterday);
		assertEquals(context.getString(R.string.error_wrong_time), ShadowToast.getTextOfLatestToast());

		book(activity, tomorrow(9, 30));
		String overlap = context.getString(R.string.error_invalid_schedule_time);
		Backend.waitFor(() -> overlap.equals(ShadowToast.getTextOfLatestToast()));
		// The overlap is refused by the server, so the activity stays open and the schedules list
		// keeps only the seeded entry.
		assertFalse(activity.isFinishing());
		JSONArray schedules = Backend.state().getJSONArray("schedules");
		assertEquals(1, schedules.length());
	}
}
