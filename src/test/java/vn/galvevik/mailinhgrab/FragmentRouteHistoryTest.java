package vn.galvevik.mailinhgrab;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.galvevik.common.json.RouteInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The route history of the menu: the finished rides, the accent-free search and its clear icon.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentRouteHistoryTest {

	@Before
	public void setUp() {
		Backend.reset();
	}

	/** The history of the menu after the start of an account. */
	private static FragmentRouteHistory open(String user, String pass) {
		return (FragmentRouteHistory) App.menu(App.start(user, pass), MainActivity.MENU_ROUTE_HISTORY, FragmentRouteHistory.class);
	}

	@Test
	public void listsFinishedRidesAndSearchesWithoutAccents() {
		FragmentRouteHistory f = open("0912345678", "123456");
		Backend.waitFor(() -> f.lvContent.getAdapter().getCount() == 2);
		// a row recycled for a route with no rating keeps no stars of the route it showed
		View row = f.lvContent.getAdapter().getView(0, null, f.lvContent);
		((RouteInfo) f.lvContent.getAdapter().getItem(1)).rating = "";
		row = f.lvContent.getAdapter().getView(1, row, f.lvContent);
		assertEquals(0f, ((RatingBar) row.findViewById(R.id.ratingBar1)).getRating(), 0f);
		f.edtSearch.setText("hoang van minh");
		assertEquals(1, f.lvContent.getAdapter().getCount());
		assertEquals("Hoàng Văn Minh", ((RouteInfo) f.lvContent.getAdapter().getItem(0)).fullName);

		f.edtSearch.setText("xyz");
		assertTrue(f.tvEmpty.isShown());
		assertEquals("No trips found for xyz", f.tvEmpty.getText().toString());

		// the clear icon at the right end of the field
		float x = f.edtSearch.getWidth() - 2, y = f.edtSearch.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		f.edtSearch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		f.edtSearch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals("", f.edtSearch.getText().toString());
		assertEquals(2, f.lvContent.getAdapter().getCount());
		assertTrue(f.lvContent.isShown());
	}

	@Test
	public void emptyHistoryShowsItsText() {
		// passenger 1002 has no rides
		FragmentRouteHistory f = open("0987654321", "654321");
		String empty = RuntimeEnvironment.getApplication().getString(R.string.txt_empty_route_history);
		Backend.waitFor(() -> f.tvEmpty.isShown() && empty.equals(f.tvEmpty.getText().toString()));
	}
}
