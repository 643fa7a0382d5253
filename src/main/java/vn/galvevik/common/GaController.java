/*
 * Sends screen-view and button-click hits to a Google Analytics tracker, with screen-name
 * constants for the caller to pass. Both senders catch any exception and only log its message, so
 * a tracking failure never reaches the caller.
 */
package vn.galvevik.common;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import vn.galvevik.utils.Util;

public class GaController {

	// Screen
	public static final String SCR_LOGIN = "Login";
	public static final String SCR_MAIN = "Main";
	public static final String SCR_BOOKING_SCHEDULE = "BookingSchedule";
	public static final String SCR_MAP = "Map";
	public static final String SCR_PROFILE = "Profile";
	public static final String SCR_LINK_CARD = "LinkCard";

	/**
	 * Sets the screen name on the tracker before sending, so this view hit and later hits from the
	 * same tracker carry it.
	 */
	public static void sendTrackerScreenName(Tracker t, String scrName) {
		try {
			// Set screen name
			t.setScreenName(scrName);
			// Send a screen view
			t.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception ex) {
			Util.LOGE("GaController", ex.getMessage());
		}
	}
	/**
	 * Every click goes under category Button and action Click, told apart only by its label.
	 */
	public static  void sendTrackerEventClick(Tracker t,String btnName){
		try {			
			t.send(new HitBuilders.EventBuilder().setCategory("Button")
	                .setAction("Click")
	                .setLabel(btnName)
	                .build());
		} catch (Exception ex) {
			Util.LOGE("GaController", ex.getMessage());
		}
	}
}
