/*
 * Requests InMobi native ads and keeps the last parsed ad in static state, so the static getters
 * and the click and impression helpers work without an instance. The constructor sets up the SDK,
 * stores the activity and an IMNative wired to the listener, and then requests the first ad. A
 * successful response is parsed and reported through the native onAdRecieved, while a failed one
 * triggers a new request. Requests are skipped while Dragger2.isNetworkAvailable is false.
 */
package com.elmerio.inmobi;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMNative;
import com.inmobi.monetization.IMNativeListener;
import com.elmerio.draggerhd.Dragger2;

public class InmobiHelper {
	static final String LOG_TAG = "InmobiHelper";
	static final boolean isDebugOn = true;
	/**
	 * These statics are set only by the two-argument constructor. If loadInmobiAd is called before
	 * that, mNativeAd is still null, and the resulting exception is swallowed by the catch.
	 */
	private static IMNative mNativeAd = null;
	private static Activity mActivity = null;

	/**
	 * This field is replaced on every successful response. When a response does not parse, the
	 * field becomes null, so the previous ad is cleared as well.
	 */
	protected static inmobiItemInfo mAdItem;

	public InmobiHelper(Activity activity, String accountKey) {
		/*
		 * In-Mobi Initialize
		 */
		InMobi.setLogLevel(InMobi.LOG_LEVEL.DEBUG);
		mActivity = activity;
		InMobi.initialize(activity, accountKey);
		// Instance field initializers run before the constructor body, so listener is already set
		// when it is passed here.
		mNativeAd = new IMNative(listener);
		loadInmobiAd();

	}

	/**
	 * This constructor sets up nothing and leaves every static field as it was.
	 */
	public InmobiHelper() {

	}

	static public void loadInmobiAd() {

		// Any exception from the load is caught and ignored, so callers never see a failure.
		try {
			if (Dragger2.isNetworkAvailable) {

				debugInmobiHelper("loadInmobiAd called ");
				mNativeAd.loadAd();
			}
		} catch (IllegalStateException e) {
		} catch (Exception e) {
		}
	}

	/*
	 * Implementation of IMNativeListener
	 */

	IMNativeListener listener = new IMNativeListener() {
		@Override
		public void onNativeRequestSucceeded(IMNative nativeAd) {
			if (nativeAd != null) {
				debugInmobiHelper("onNativeRequestSucceeded nativeAdContent-> "
						+ nativeAd.getContent());

				/*
				 * Parse Native ad Content in this method
				 */
				mAdItem = InmboiAdParser.parseAdItem(nativeAd.getContent());
				// Only a successfully parsed ad keeps its IMNative and notifies the native side.
				if (mAdItem != null) {
					mAdItem.setInMobiNativeAd(nativeAd);
					onAdRecieved();
				}
			}
		}

		@Override
		public void onNativeRequestFailed(IMErrorCode errorCode) {
			// After a failure the helper requests again, still subject to the network flag.
			loadInmobiAd();
			debugInmobiHelper("onNativeRequestFailed-> " + errorCode.toString());
		}
	};

	/*
	 * Native callBack Methods
	 */

	private native void onAdRecieved();

	private native void onFailedAd();

	/*
	 * Get's Native AD Info
	 */

	public static String getTitle() {
		// Each getter returns "" or 0 when there is no current ad.
		return mAdItem != null ? mAdItem.getTitle() : "";
	}

	public static String getLandingURL() {
		return mAdItem != null ? mAdItem.getLandingUrl() : "";
	}

	public static String getIconURL() {
		return mAdItem != null ? mAdItem.getIconUrl() : "";
	}

	public static int getIconHeight() {
		return mAdItem != null ? mAdItem.getIconHeight() : 0;
	}

	public static int getIconWidth() {
		return mAdItem != null ? mAdItem.getIconWidth() : 0;
	}

	/*
	 * Click handling and attaching the Native AD to the View Hierachy
	 */

	public static void handleClick() {
		if (mAdItem == null)
			return;
		IMNative objImNative = mAdItem.getInMobiNativeAd();
		if (objImNative != null) {
			debugInmobiHelper("Handle click Called");
			// After the click, a new ad is requested so that a later response can replace the one
			// that was clicked.
			objImNative.handleClick(null);
			loadInmobiAd();

		}
	}

	public static void registerImpression() {
		if (mAdItem == null)
			return;
		IMNative objImNative = mAdItem.getInMobiNativeAd();
		if (objImNative != null) {
			// The ad is attached to the activity's whole decor view rather than to a dedicated
			// container.
			ViewGroup adHolder = (ViewGroup) mActivity.getWindow()
					.getDecorView();
			if (adHolder != null) {
				debugInmobiHelper("registerImpression  Called");
				objImNative.attachToView(adHolder);
			}
		}
	}

	public static void debugInmobiHelper(String str) {
		if (isDebugOn)
			Log.d(LOG_TAG, str);
	}

}
