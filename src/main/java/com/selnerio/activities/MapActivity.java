/*
 * Shows a map fragment with one marker at the coordinates passed in the intent and zooms to them.
 * If either coordinate equals Global.DEFAULT_DOUBLE, which is also the value used when an extra is
 * absent, no marker is added. When the map object is null nothing is set up.
 */
package com.selnerio.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.selnerio.R;
import com.selnerio.global.Global;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapActivity extends BaseFragmentActivity {

	private GoogleMap mGoogleMap = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A color value of 0 makes the window background fully transparent.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.activity_map);
		
        CommonInit();
    }
	
    @Override
	public void InitView() {

		LatLng clickedLatLng = null;
		double nLatitude = getIntent().getDoubleExtra(Global.EXTRA_LATITUDE, Global.DEFAULT_DOUBLE);
		double nLongitude = getIntent().getDoubleExtra(Global.EXTRA_LONGITUDE, Global.DEFAULT_DOUBLE);

		if (nLatitude != Global.DEFAULT_DOUBLE && nLongitude != Global.DEFAULT_DOUBLE) {
			clickedLatLng = new LatLng(nLatitude, nLongitude);
		}

		GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
		// getMap can return null when the map is not available, hence the check below.
		mGoogleMap = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();

		if(mGoogleMap != null) {

			// Clears existing markers before the single marker is added.
			mGoogleMap.clear();
			mGoogleMap.setMyLocationEnabled(false);
			mGoogleMap.getUiSettings().setZoomControlsEnabled(true);

			if(clickedLatLng != null) {

				mGoogleMap.addMarker(new MarkerOptions().position(clickedLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker)));
				// Animates to zoom level 15 centred on the marker.
				mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(clickedLatLng, 15));
			}
		}
	}

	@Override
	public void activityFinish() {

		finish();
	}
}
