/*
 * Holds the preference key and values that Dragger2 writes on sign-in and sign-out, plus the Play
 * services switches.
 */
package com.elmerio.gamecenter;

public class ConfigUtils {

	public static final String SHOW_GOOGLE_CONFIRMATION = "showgoogleconfirmation";

	public static final int GOOGLE_ENABLE_ONSTART = 1;
	public static final int GOOGLE_DONTENABLE_ONSTART = 0;

	public static boolean USE_GOOGLE_PLAY_GAME_SERVICES = true;

	public static final boolean GOOGLE_PLAY_IN_CLOUD_SAVE = false;

}
