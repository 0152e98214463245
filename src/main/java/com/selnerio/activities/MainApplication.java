/*
 * At process start, registers a GPS location listener with the system location manager, using the
 * minimum time and distance set in Global.
 */
package com.selnerio.activities;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;

import com.selnerio.global.Global;
import com.selnerio.listeners.GPSLocationListener;

public class MainApplication extends Application {

	private Context mContext = null;

	@Override
	public void onCreate() {

		super.onCreate();

		mContext = getApplicationContext();

		startLocationListeners();
	}
	
	private void startLocationListeners() {
		
		// Any failure, such as a missing location permission, is only logged, and the app runs on
		// without updates.
		try {
			
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			GPSLocationListener gpsLocationListener = new GPSLocationListener(mContext);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Global.MIN_TIME_FOR_LOCATION_UPDATES, Global.MIN_DISTANCE_CHANGE_FOR_UPDATES, gpsLocationListener);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
