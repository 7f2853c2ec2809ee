package com.elmerio.inmobi;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class InmboiAdParser {

	static final String LOG_TAG = "InmboAdParser";

	/**
	 * Returns null for null, blank or malformed JSON, or when any required key is missing, because
	 * getString, getInt and getJSONObject throw. A partly filled item is never returned.
	 */
	public static inmobiItemInfo parseNewsItem(String sNewsItem) {

		if ((sNewsItem == null) || (sNewsItem.trim().length() == 0))
			return null;
		inmobiItemInfo newsItem = new inmobiItemInfo();

		try {
			JSONObject rss = new JSONObject(sNewsItem);

			String title = rss.getString("title");
			newsItem.setTitle(title);

			String LandingURL = rss.getString("landingURL");
			newsItem.setlandingUrl(LandingURL);

			JSONObject jobjIcon = rss.getJSONObject("icon");

			String sIconUrl = jobjIcon.getString("url");
			newsItem.setIconUrl(sIconUrl);

			int iconHeight = jobjIcon.getInt("height");
			newsItem.setIconHeight(iconHeight);

			int iconWidth = jobjIcon.getInt("width");
			newsItem.setIconWidth(iconWidth);

			// getInt truncates a fractional value, so an aspectRatio of 1.5 is stored as 1.
			int iconAspectRatio = jobjIcon.getInt("aspectRatio");
			newsItem.setIconAspectRatio(iconAspectRatio);

		} catch (JSONException e) {
			Log.d(LOG_TAG, e.toString());
			newsItem = null;
		} catch (Exception e) {
			e.printStackTrace();
			newsItem = null;
		}
		return newsItem;
	}
}
