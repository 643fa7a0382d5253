/*
 * A process-wide Application that sets up the app font and the image loader at start-up. It then
 * acts as a shared store for passenger status, vehicle, link card and passenger id. onCreate
 * stores the instance for getInstance, so that accessor returns null until the framework has
 * called onCreate. The tracker and the avatar display options are built lazily on first request
 * and reused afterwards.
 */
package vn.galvevik.mailinhgrab;

import android.app.Application;
import android.graphics.Typeface;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

import vn.galvevik.common.json.LinkCardJson;
import vn.galvevik.common.json.VehicleJson;
import vn.galvevik.utils.Constants;
import vn.galvevik.utils.TypefaceUtil;
import vn.galvevik.utils.Util;

public class MyApplication extends Application {

	String tag = "MyApplication";
	private boolean isInit = false;
	private boolean isTimeOut = false;

	public enum TrackerName {
		APP_TRACKER, GLOBAL_TRACKER, E_COMMERCE_TRACKER,
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<MyApplication.TrackerName, Tracker>();

	private static MyApplication mInstance;

	// variable status passenger
	int currStatusPassenger;
	VehicleJson vehicleJson;
	int sizeLinkCard;
	LinkCardJson linkCardActive;
	String passengerId;
	private android.graphics.Typeface typeface;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Util.LOGD(tag, "---cal oncreate Application-------");

		// Keeps the typeface that TypefaceUtil.overrideFont returns for SERIF and the configured
		// font path, for getTypeface.
		typeface = TypefaceUtil.overrideFont(getApplicationContext(), "SERIF",
				Constants.FONTS_PATH);
		mInstance = this;
		// Defaults for any ImageLoader display that passes no options: memory and disc caching on,
		// and gray shown while loading, for empty URIs and on failure.
		DisplayImageOptions imgOptDefault = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.showStubImage(R.color.gray)
				.showImageForEmptyUri(R.color.gray)
				.showImageOnFail(R.color.gray)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(
				imgOptDefault).build();

		// ImageLoader must be initialised before any image is displayed; onCreate runs before
		// activities start, so later calls find it ready.
		ImageLoader.getInstance().init(config);
		sizeLinkCard = 0;
		// getPassengerId returns an empty string rather than null until setPassengerId is called.
		passengerId = "";
	}

	public static synchronized MyApplication getInstance() {
		return mInstance;
	}

	/**
	 * Synchronized so that concurrent first calls create only one tracker; later calls return the
	 * stored instance.
	 */
	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(
					R.xml.app_tracker_dev);
		}

		return mTracker;
	}

	public void setInit(boolean isInit) {
		this.isInit = isInit;
	}

	public boolean getInit() {
		return isInit;
	}

	public void setTimeOut(boolean isTimeOut) {
		this.isTimeOut = isTimeOut;
	}

	public boolean getIsTimeOut() {
		return isTimeOut;
	}

	public Typeface getTypeface() {
		return typeface;
	}

	public void setSizeLinkCard(int size) {
		sizeLinkCard = size;
	}

	public int getSizeLinkCard() {
		return sizeLinkCard;
	}

	public void setLinkCardActive(LinkCardJson linkCard) {
		linkCardActive = linkCard;
	}

	public LinkCardJson getLinkCardActive() {
		return linkCardActive;
	}

	public void setPassengerId(String id) {
		passengerId = id;
	}

	public String getPassengerId() {
		return passengerId;
	}

	public void setStatusPassenger(int mStatus) {
		currStatusPassenger = mStatus;
	}

	public int getStatusPassenger() {
		return currStatusPassenger;
	}

	public void setVehicleJson(VehicleJson vJson) {
		vehicleJson = vJson;
	}

	public VehicleJson getVehicleJson() {
		return vehicleJson;
	}

	public void clearStatusPassenger() {
		Util.LOGD(tag, "cal clearStatusPassenger======");
		// Resets only the status and the vehicle; the link card, the link card count and the
		// passenger id keep their values.
		currStatusPassenger = 0;
		vehicleJson = null;
        System.out.println("Hello!");
	}

	DisplayImageOptions imgOpt, imgOptCache;

	/**
	 * Avatar options with no caching at all, so each display loads the image again; the default
	 * avatar covers loading, an empty URI and failure.
	 */
	public DisplayImageOptions getImgOpt() {
		if (imgOpt == null) {
			imgOpt = new DisplayImageOptions.Builder().cacheInMemory(false)
					.cacheOnDisc(false)
					.showStubImage(R.drawable.ic_avatar_default)
					.showImageForEmptyUri(R.drawable.ic_avatar_default)
					.showImageOnFail(R.drawable.ic_avatar_default).build();
		}
		return imgOpt;
	}

	/**
	 * Same avatar placeholders as getImgOpt, but images are cached on disc, not in memory.
	 */
	public DisplayImageOptions getImgOptCache() {
		if (imgOptCache == null) {
			imgOptCache = new DisplayImageOptions.Builder().cacheInMemory(false)
					.cacheOnDisc(true)
					.showStubImage(R.drawable.ic_avatar_default)
					.showImageForEmptyUri(R.drawable.ic_avatar_default)
					.showImageOnFail(R.drawable.ic_avatar_default).build();
		}
		return imgOptCache;
	}

	private Tracker mTracker;
}
