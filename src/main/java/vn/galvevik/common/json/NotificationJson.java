package vn.galvevik.common.json;

import java.util.ArrayList;

import vn.galvevik.common.NotificationObject;

/**
 * Wrap notification data from json response
 */
public class NotificationJson {
	/**
	 * Stays null, not empty, when the response lacks this key.
	 */
	public ArrayList<NotificationObject> arrNotification;
}
