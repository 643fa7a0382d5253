package vn.galvevik.mailinhgrab;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Predicate;

import vn.galvevik.common.DataStoreApp;
import vn.galvevik.customview.MyDialogWeb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as its user starts and drives it: the start with a stored login, the drawer, taps and
 * the dialogs that show.
 */
final class App {
	/** MainActivity of the last start. */
	static ActivityController<MainActivity> main;

	private App() {
	}

	/** The start of passenger 1001 (Nguyễn Văn An). */
	static MainActivity start() {
		return start("0912345678", "123456");
	}

	/**
	 * From the launcher: LoginActivity logs in with the stored account behind its splash and opens
	 * MainActivity, whose Home hands over to the map; the user closes the map's dashboard popup.
	 * Later screens and dialogs are then the test's own.
	 */
	static MainActivity start(String user, String pass) {
		Context app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		new DataStoreApp(app).createUserName(user);
		new DataStoreApp(app).createPass(pass);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Backend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		main = Robolectric.buildActivity(MainActivity.class, next).setup();
		shown(main.get(), MLMapFragment.class);
		// its own popup: an earlier test's map may answer late
		click(dialog(d -> d instanceof MyDialogWeb && ((ContextWrapper) d.getContext()).getBaseContext() == main.get())
				.findViewById(R.id.ok));
		return main.get();
	}

	/** A GPS fix of the device at lat,lng. */
	static void fix(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(fix);
	}

	/** Taps a drawer entry and waits for its screen. */
	static Fragment menu(MainActivity main, int item, Class<?> screen) {
		((ListView) main.findViewById(R.id.lv_menu)).performItemClick(null, item, item);
		return shown(main, screen);
	}

	/** The screen in MainActivity's container, once it is of the type. */
	static Fragment shown(MainActivity main, Class<?> screen) {
		Fragment[] f = new Fragment[1];
		Backend.waitFor(() -> screen.isInstance(f[0] = main.getFragmentManager().findFragmentById(R.id.main_container)));
		return f[0];
	}

	/** A tap, then the main looper runs (ButterKnife takes the next tap only after that). */
	static void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The newest dialog showing that has the view, once one shows. */
	static Dialog dialog(int id) {
		return dialog(d -> d.findViewById(id) != null);
	}

	/** The newest dialog showing that is the one wanted, once one shows. */
	static Dialog dialog(Predicate<Dialog> wanted) {
		Dialog[] found = new Dialog[1];
		Backend.waitFor(() -> (found[0] = showing(wanted)) != null);
		return found[0];
	}

	/** The text of the newest message dialog showing, "" with none. */
	static String message() {
		Dialog d = showing(x -> x.findViewById(R.id.txtDesDialog) != null);
		return d == null ? "" : ((TextView) d.findViewById(R.id.txtDesDialog)).getText().toString();
	}

	static Dialog showing(Predicate<Dialog> wanted) {
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			found = d.isShowing() && wanted.test(d) ? d : found;
		}
		return found;
	}
}
