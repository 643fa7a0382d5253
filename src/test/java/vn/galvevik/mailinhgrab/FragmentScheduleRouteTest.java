/*
 * Checks the schedule list in MainActivity's menu. Before the app starts, two schedules are seeded
 * through the API and one of them is accepted through a control call. The test then opens the
 * accepted row's driver panel, places a call, and cancels.
 */
package vn.galvevik.mailinhgrab;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.galvevik.mailinhgrab.BookingScheduleActivityTest.tomorrow;

/**
 * The scheduled rides of the menu: the list with statuses, an accepted one's driver and call, cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentScheduleRouteTest {

	@Before
	public void setUp() {
		Backend.reset();
	}

	/**
	 * Seeds a schedule for tomorrow at the given hour for passenger 1001 and returns the id
	 * Backend assigns, so later calls can address it.
	 */
	private static String schedule(int hour) throws Exception {
		return Backend.api(new JSONObject().put("serviceName", "API_UPDATE_SCHEDULE").put("passengerId", "1001")
				.put("scheduleTime", String.valueOf(tomorrow(hour, 0).getTimeInMillis())).put("startLocation", "Ga Hà Nội")
				.put("latitude", 21.0245).put("longitude", 105.8412)).getString("scheduleId");
	}

	private static String status(ListView list, int row) {
		// Builds a fresh row view for the position, so the label reflects the adapter's current
		// data.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_status)).getText().toString();
	}

	@Test
	public void listsSchedulesCallsAcceptedDriverAndCancels() throws Exception {
		schedule(9);
		String accepted = schedule(15);
		// Accepting the 15:00 schedule with vehicle 101 gives one Accepted row and one Waiting
		// row; the accepted one is listed first.
		Backend.call("POST", "control/acceptSchedule?scheduleId=" + accepted + "&vehicleId=101");
		MainActivity main = App.start();
		FragmentScheduleRoute f = (FragmentScheduleRoute) App.menu(main, MainActivity.MENU_SCHEDULE, FragmentScheduleRoute.class);
		Backend.waitFor(() -> f.lvContent.getAdapter().getCount() == 2);
		assertFalse(f.swipeRefreshLayout.isRefreshing());
		assertEquals("Accepted", status(f.lvContent, 0));
		assertEquals("Waiting", status(f.lvContent, 1));

		f.lvContent.performItemClick(null, 0, 0);
		assertTrue(f.lnlInfoDriverAccept.isShown());
		assertEquals("Hoàng Văn Minh", f.tvNameDriver.getText().toString());
		// the driver's picture (96 px, drawn by the server) in the round avatar
		Backend.waitFor(() -> f.imvAvatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) f.imvAvatar.getDrawable()).getBitmap().getWidth() == 96);
		f.btnCallDriver.performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		// The shadow records the ACTION_CALL intent rather than dialling; its tel: number belongs
		// to the accepted vehicle.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0911000101", call.getDataString());

		f.btnCancelScheduleAccept.performClick();
		Backend.waitFor(() -> f.lvContent.getAdapter().getCount() == 2 && "Cancelled".equals(status(f.lvContent, 0)));
		assertTrue(f.lvContent.isShown());
		// Index 1 in Backend is the 15:00 schedule, seeded second; the same schedule shows as
		// Cancelled in row 0 of the list.
		assertEquals("CANCEL", Backend.state().getJSONArray("schedules").getJSONObject(1).getString("status"));
	}
}
