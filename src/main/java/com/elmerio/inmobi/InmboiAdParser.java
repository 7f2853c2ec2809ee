/*
 * Converts the JSON content of an InMobi native ad into an inmobiItemInfo, reading title,
 * landingURL, and the icon object's url, height, width and aspectRatio.
 */
package com.elmerio.inmobi;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class InmboiAdParser {

	static final String LOG_TAG = "InmboAdParser";

	public static inmobiItemInfo parseAdItem(String sAdItem) {

		// A null or blank string returns null without any attempt to parse it.
		if ((sAdItem == null) || (sAdItem.trim().length() == 0))
			return null;
		inmobiItemInfo adItem = new inmobiItemInfo();

		// Every key is required. A missing key or a value that cannot be converted throws, and the
		// partly filled item is then dropped and null is returned.
		try {
			JSONObject adJson = new JSONObject(sAdItem);

			String title = adJson.getString("title");
			adItem.setTitle(title);

			String LandingURL = adJson.getString("landingURL");
			adItem.setlandingUrl(LandingURL);

			JSONObject jobjIcon = adJson.getJSONObject("icon");

			String sIconUrl = jobjIcon.getString("url");
			adItem.setIconUrl(sIconUrl);

			int iconHeight = jobjIcon.getInt("height");
			adItem.setIconHeight(iconHeight);

			int iconWidth = jobjIcon.getInt("width");
			adItem.setIconWidth(iconWidth);

			// getInt truncates a fractional value, so an aspectRatio of 1.5 is stored as 1.
			int iconAspectRatio = jobjIcon.getInt("aspectRatio");
			adItem.setIconAspectRatio(iconAspectRatio);

		} catch (JSONException e) {
			Log.d(LOG_TAG, e.toString());
			adItem = null;
		} catch (Exception e) {
			e.printStackTrace();
			adItem = null;
		}
		return adItem;
	}
}
