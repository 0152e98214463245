/*
 * Saves every non-null location fix as the stored latitude and longitude settings, then broadcasts
 * a list-refresh action when the global main-activity flag is set. The provider enable, disable
 * and status callbacks are left empty.
 */
package com.selnerio.listeners;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.selnerio.global.Global;
import com.selnerio.global.Utils;

public class GPSLocationListener implements LocationListener {

	private Context mContext = null;

	public GPSLocationListener(Context context) {
		mContext = context;
	}

	@Override
	public void onLocationChanged(Location location) {
		if( location != null ) {
			Utils.setDoubleSetting(mContext, Global.PREF_GPS_LATITUDE, location.getLatitude());
			Utils.setDoubleSetting(mContext, Global.PREF_GPS_LONGITUDE, location.getLongitude());
			
			// The refresh broadcast goes out only while this flag is true, but the coordinates are
			// saved either way.
			if( Global.gOpenMainActivity == true ) {
				mContext.sendBroadcast(new Intent(Global.ACTION_REFRESH_LIST));
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
