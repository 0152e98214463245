package com.selnerio.activities;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;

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
		
		try {
			
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			GPSLocationListener gpsLocationListener = new GPSLocationListener(mContext);
			locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 60000, 1, gpsLocationListener);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
