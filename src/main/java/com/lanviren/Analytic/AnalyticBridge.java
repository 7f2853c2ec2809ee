package com.lanviren.Analytic;

import android.util.Log;

import com.lanviren.sdk.Lanviren;

public class AnalyticBridge {
	
	/**
	 * Logs eventID at verbose level, then passes it unchanged to Lanviren.
	 */
	private static void LanvirenEvent( String eventID ) {
		
		Log.v( "diwu", "LanvirenEvent() is called... eventID = " + eventID );
		
		Lanviren.event( eventID );
	}
}
