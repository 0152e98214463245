package com.selnerio.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.selnerio.R;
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
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.activity_map);
		
        CommonInit();
    }
	
    @Override
	public void InitView() {

		LatLng clickedLatLng = null;
		double nLatitude = getIntent().getDoubleExtra("Latitude", -10000.0);
		double nLongitude = getIntent().getDoubleExtra("Longitude", -10000.0);

		if (nLatitude != -10000.0 && nLongitude != -10000.0) {
			clickedLatLng = new LatLng(nLatitude, nLongitude);
		}

		GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
		mGoogleMap = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();

		if(mGoogleMap != null) {

			mGoogleMap.clear();
			mGoogleMap.setMyLocationEnabled(false);
			mGoogleMap.getUiSettings().setZoomControlsEnabled(true);

			if(clickedLatLng != null) {

				mGoogleMap.addMarker(new MarkerOptions().position(clickedLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker)));
				mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(clickedLatLng, 15));
			}
		}
	}

	@Override
	public void activityFinish() {

		finish();
	}
}
