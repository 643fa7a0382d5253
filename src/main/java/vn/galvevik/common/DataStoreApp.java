/*
 * Keeps the app's local settings and signed-in account details in the default shared preferences
 * of the given context, with a setter and getter per key. Each setter opens a new editor, writes
 * one or two values and commits synchronously, so a getter called right after sees the new value.
 * Getters fall back to an empty string, except the current coordinates ("0"), the waiting timeout
 * (30000), the guest flag (false) and the last update time (the current clock). The password is
 * stored Base64-encoded and decoded on read, and known login names build up in one delimited
 * string.
 */
package vn.galvevik.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import vn.galvevik.utils.Constants;

public class DataStoreApp {

	/**
	 * The default preferences of the context; every getter and setter goes through this one
	 * instance.
	 */
	SharedPreferences prefs;
	/**
	 * Replaced by every setter, so it only ever holds the editor of the latest write and carries
	 * nothing between writes.
	 */
	SharedPreferences.Editor editor;

	/**
	 * These values are the preference keys themselves; changing one leaves data already saved
	 * under the old key unreadable through this class.
	 */
	private String GROUP_TYPE_VOV = "GROUP_TYPE_VOV";
	private String COLLABORATOR_VOV = "COLLABORATOR_VOV";

	private String POPUP_PROMOTION = "POPUP_PROMOTION";
	private String TRAFFIC_REPORT = "TRAFFIC_REPORT";
	private String CURR_LAT = "CURR_LAT";
	private String CURR_LNG = "CURR_LNG";
	private String MY_LANGUAGE = "MY_LANGUAGE";
	private String REG_ID = "REG_ID";
	private String DEVICE_ID = "DEVICE_ID";
	private String ANDROID_ID = "ANDROID_ID";
	private String EMAIL = "EMAIL";
	private String PASS = "PASS";
	private String NAME = "NAME";
	private String ADDRESS = "ADDRESS";
	private String MOBILE = "MOBILE";
	private String USER_NAME = "USER_NAME";
	private String AVATAR_URL = "AVATAR_URL";
	private String AVATAR_URL_FULL = "AVATAR_URL_FULL";
	private String PASSENGER_ID = "PASSENGER_ID";
	private String USER_NAME_AUTO = "USER_NAME_AUTO";
	private String GUEST_LOGIN = "GUEST_LOGIN";
	private String LAST_TIME_CHECK_UPDATE = "LAST_TIME_CHECK_UPDATE";
	private String TIME_OUT_WAITING = "TIME_OUT_WAITING";
	private String URL_INSURANCE_VI = "URL_INSURANCE_VI";
	private String URL_INSURANCE_EN = "URL_INSURANCE_EN";
	private String START_LAT_REQUEST_CAR = "START_LAT_REQUEST_CAR";
	private String START_LNG_REQUEST_CAR = "START_LNG_REQUEST_CAR";

	public DataStoreApp(Context con) {
		prefs = PreferenceManager.getDefaultSharedPreferences(con);
	}

	/**
	 * Blanks seven account fields, one commit each. Unlike clearData it leaves USER_NAME as it is
	 * and goes through createPass, whose encoding of "" is still read back as "" by getPass.
	 */
	public void clearAccInf() {
		
		createEmail("");
		createPass("");
		createName("");
		createAddress("");
		createAvatarUrl("");
		createMobile("");
		createPassengerId("");
	}
	
	/**
	 * Writes both start coordinates in one commit, so the pair is never left half updated.
	 */
	public void setStartLatLngRequest(String lat,String lng){
		editor = prefs.edit();
		editor.putString(START_LAT_REQUEST_CAR, lat);
		editor.putString(START_LNG_REQUEST_CAR, lng);
		editor.commit();
	}
	
	public String getStartLatRequest(){
		return prefs.getString(START_LAT_REQUEST_CAR, "");
	}
	
	public String getStartLngRequest(){
		return prefs.getString(START_LNG_REQUEST_CAR, "");
	}

	public void createMyLanguage(String myLanguage) {
		editor = prefs.edit();
		editor.putString(MY_LANGUAGE, myLanguage);
		editor.commit();
	}

	public void setGuestLogin(boolean create) {
		editor = prefs.edit();
		editor.putBoolean(GUEST_LOGIN, create);
		editor.commit();
	}

	public void createTimeOutWaiting(int time) {
		editor = prefs.edit();
		editor.putInt(TIME_OUT_WAITING, time);
		editor.commit();
	}

	public int getTimeOutWaiting() {
		// Falls back to 30000 when no timeout has been saved.
		return prefs.getInt(TIME_OUT_WAITING, 30000);
	}

	public boolean isGuestLogin() {
		return prefs.getBoolean(GUEST_LOGIN, false);
	}

	public String getMyLanguage() {
		return prefs.getString(MY_LANGUAGE, "");
	}

	public void createRegisterId(String rId) {
		editor = prefs.edit();
		editor.putString(REG_ID, rId);
		editor.commit();
	}

	public String getRegisterId() {
		return prefs.getString(REG_ID, "");
	}

	public void createDeviceId(String deviceId) {
		editor = prefs.edit();
		editor.putString(DEVICE_ID, deviceId);
		editor.commit();
	}

	public String getDeviceId() {
		return prefs.getString(DEVICE_ID, "");
	}

	public void createAndroidId(String androidId) {
		editor = prefs.edit();
		editor.putString(ANDROID_ID, androidId);
		editor.commit();
	}

	public String getAndroidId() {
		return prefs.getString(ANDROID_ID, "");
	}

	public void createEmail(String email) {
		editor = prefs.edit();
		editor.putString(EMAIL, email);
		editor.commit();
	}

	public String getEmail() {
		return prefs.getString(EMAIL, "");
	}

	/**
	 * Stores the password's platform-default bytes as Base64 text; a null password throws before
	 * anything is written.
	 */
	public void createPass(String password) {
		editor = prefs.edit();
		editor.putString(PASS,
				Base64.encodeToString(password.getBytes(), Base64.DEFAULT));
		editor.commit();
	}

	/**
	 * Decodes the stored Base64 as UTF-8, and a missing key decodes "" to "". The catch only
	 * covers the charset name, so malformed Base64 is not caught here and its exception from
	 * decode reaches the caller.
	 */
	public String getPass() {
		String pass = "";
		try {
			pass = new String(Base64.decode(prefs.getString(PASS, ""),
					Base64.DEFAULT), "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return pass;
	}

	public void createName(String nameUser) {
		editor = prefs.edit();
		editor.putString(NAME, nameUser);
		editor.commit();
	}

	public String getName() {
		return prefs.getString(NAME, "");
	}

	public void createAddress(String address) {
		editor = prefs.edit();
		editor.putString(ADDRESS, address);
		editor.commit();
	}

	public String getAddress() {
		return prefs.getString(ADDRESS, "");
	}

	public void createMobile(String mobile) {
		editor = prefs.edit();
		editor.putString(MOBILE, mobile);
		editor.commit();
	}

	public String getMobile() {
		return prefs.getString(MOBILE, "");
	}

	public void createUserName(String un) {
		editor = prefs.edit();
		editor.putString(USER_NAME, un);
		editor.commit();
	}

	public String getUserName() {
		return prefs.getString(USER_NAME, "");
	}

	/**
	 * PAN and ISS_CODE are literal keys rather than fields, and neither clearAccInf nor clearData
	 * touches them.
	 */
	public void createPan(String pan) {
		editor = prefs.edit();
		editor.putString("PAN", pan);
		editor.commit();
	}

	public String getPan() {
		return prefs.getString("PAN", "");
	}

	public void createIssuserCode(String code) {
		editor = prefs.edit();
		editor.putString("ISS_CODE", code);
		editor.commit();
	}

	public String getIssuserCode() {
		return prefs.getString("ISS_CODE", "");
	}

	public void createAvatarUrl(String url) {
		editor = prefs.edit();
		editor.putString(AVATAR_URL, url);
		editor.commit();
	}

	public String getAvatarUrl() {
		return prefs.getString(AVATAR_URL, "");
	}

	public void createAvatarUrlFull(String url) {
		editor = prefs.edit();
		editor.putString(AVATAR_URL_FULL, url);
		editor.commit();
	}

	public String getAvatarUrlFull() {
		return prefs.getString(AVATAR_URL_FULL, "");
	}

	public void createPassengerId(String pId) {
		editor = prefs.edit();
		editor.putString(PASSENGER_ID, pId);
		editor.commit();
	}

	public String getPassengerId() {
		return prefs.getString(PASSENGER_ID, "");
	}

	/**
	 * Adds uname to the delimited list only when it is not already there, and split treats the
	 * separator constant as a regex. Starting from "", the first call stores the separator
	 * followed by "a", so the list always begins with an empty element. An empty uname matches
	 * that element and is never added.
	 */
	public void putUserNameAuto(String uname) {
		if (!Arrays.asList(getUserNameAuto().split(Constants.CHAR_SPLIT_AUTO_EMAIL)).contains(uname)) {
			editor = prefs.edit();
			editor.putString(USER_NAME_AUTO, getUserNameAuto() + Constants.CHAR_SPLIT_AUTO_EMAIL + uname);
			editor.commit();
		}
	}
	
	public String getUserNameAuto(){
		return prefs.getString(USER_NAME_AUTO, "");
	}
	
	public void putLastUpdate(Long time){
		editor = prefs.edit();
		editor.putLong(LAST_TIME_CHECK_UPDATE, time);
		editor.commit();
	}
	
	/**
	 * With no saved time this returns the current clock, so the time since the last check reads as
	 * zero until putLastUpdate has run.
	 */
	public long getLastUpdate(){
		return prefs.getLong(LAST_TIME_CHECK_UPDATE, System.currentTimeMillis());
	}

	/**
	 * Blanks the account fields in a single commit, USER_NAME included. PASS is written as ""
	 * directly, which getPass also decodes to "". AVATAR_URL_FULL, USER_NAME_AUTO, the ids and the
	 * coordinates are kept.
	 */
	public void clearData() {
		editor = prefs.edit();
		editor.putString(EMAIL, "");
		editor.putString(AVATAR_URL, "");
		editor.putString(NAME, "");
		editor.putString(MOBILE, "");
		editor.putString(PASS, "");
		editor.putString(USER_NAME, "");
		editor.putString(PASSENGER_ID, "");
		editor.putString(ADDRESS, "");
		editor.commit();
	}

	public void createTrafficReport(String trafficReport) {
		editor = prefs.edit();
		editor.putString(TRAFFIC_REPORT, trafficReport);
		editor.commit();
	}

	public String getTrafficReport() {
		return prefs.getString(TRAFFIC_REPORT, "");
	}

	public void createPopupPromotion(String content) {
		editor = prefs.edit();
		editor.putString(POPUP_PROMOTION, content);
		editor.commit();
	}

	public String getContentPopupPromotion() {
		return prefs.getString(POPUP_PROMOTION, "");
	}

	public void createCollaboratorVov(String content) {
		editor = prefs.edit();
		editor.putString(COLLABORATOR_VOV, content);
		editor.commit();
	}

	public String getContentCollaboratorVov() {
		return prefs.getString(COLLABORATOR_VOV, "");
	}

	public void createGroupTypeVov(String content) {
		editor = prefs.edit();
		editor.putString(GROUP_TYPE_VOV, content);
		editor.commit();
	}

	public String getContentGroupTypeVov() {
		return prefs.getString(GROUP_TYPE_VOV, "");
	}

	public void createCurrLat(String lat) {
		editor = prefs.edit();
		editor.putString(CURR_LAT, lat);
		editor.commit();
	}

	public String getCurrLat() {
		// Defaults to "0" rather than "", so a numeric parse of an unset value gives zero instead
		// of failing.
		return prefs.getString(CURR_LAT, "0");
	}

	public void createCurrLng(String lng) {
		editor = prefs.edit();
		editor.putString(CURR_LNG, lng);
		editor.commit();
	}

	public String getCurrLng() {
		return prefs.getString(CURR_LNG, "0");
	}

	public void createUrlInsuranceVi(String url) {
		editor = prefs.edit();
		editor.putString(URL_INSURANCE_VI, url);
		editor.commit();
	}

	public String getUrlInsuranceVi() {
		return prefs.getString(URL_INSURANCE_VI, "");
	}

	public void createUrlInsuranceEn(String url) {
		editor = prefs.edit();
		editor.putString(URL_INSURANCE_EN, url);
		editor.commit();
	}

	public String getUrlInsuranceEn() {
		return prefs.getString(URL_INSURANCE_EN, "");
	}

}
