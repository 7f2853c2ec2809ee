/*
 * Holds one parsed native ad: its title and URLs, the icon's size and aspect ratio, and the
 * IMNative it came from, which InmobiHelper later uses for clicks and impressions.
 */
package com.elmerio.inmobi;

import com.inmobi.monetization.IMNative;

public class inmobiItemInfo {

	private String title;
	private String desc;
	private String landUrl;
	private String iconUrl;
	/**
	 * The icon dimensions come from integer JSON fields, and they stay 0 until they are set.
	 */
	private int iconHeight;
	private int iconWidth;
	private int iconAspectRatio;
	private String link;
	/**
	 * This field stays null until setInMobiNativeAd is called after a successful parse, and
	 * InmobiHelper checks it for null before every use.
	 */
	private IMNative inMobiNativeAd;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getdesc() {
		return desc;
	}

	public void setdesc(String desc) {
		this.desc = desc;
	}

	public String getLandingUrl() {
		return landUrl;
	}

	/**
	 * The value is stored in landUrl, and getLandingUrl reads it back from there, despite the
	 * different capitalization of the method names.
	 */
	public void setlandingUrl(String landurl) {
		this.landUrl = landurl;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getIconHeight() {
		return iconHeight;
	}

	public void setIconHeight(int iconHeight) {
		this.iconHeight = iconHeight;
	}

	public int getIconWidth() {
		return iconWidth;
	}

	public void setIconWidth(int iconWidth) {
		this.iconWidth = iconWidth;
	}

	public int getIconAspectRatio() {
		return iconAspectRatio;
	}

	public void setIconAspectRatio(int iconAspectRatio) {
		this.iconAspectRatio = iconAspectRatio;
	}

	public IMNative getInMobiNativeAd() {
		return inMobiNativeAd;
	}

	public void setInMobiNativeAd(IMNative nativeAd) {
		this.inMobiNativeAd = nativeAd;
	}

	@Override
	public String toString() {
		// The string lists every field except desc.
		return "AdItem [title=" + title + ", landingUrl=" + landUrl
				+ ", iconUrl=" + iconUrl + ", iconHeight=" + iconHeight
				+ ", iconWidth=" + iconWidth + ", iconAspectRatio="
				+ iconAspectRatio + ", link=" + link + ", inMobiNativeAd="
				+ inMobiNativeAd + "]";
	}

}
