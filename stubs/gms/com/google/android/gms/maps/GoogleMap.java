package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' map, which can't be had here: it renders nothing, and keeps the
 * markers, circle, listener, adapter and last camera update it is given.
 */
public class GoogleMap {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);
		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public final List<Marker> markers = new ArrayList<Marker>();
	public CircleOptions circle = null;
	public OnInfoWindowClickListener onInfoWindowClickListener = null;
	public InfoWindowAdapter infoWindowAdapter = null;
	public CameraUpdate cameraUpdate = null;
	public boolean myLocationEnabled = false;
	private final UiSettings mUiSettings = new UiSettings();
	private int mNextMarkerId = 0;

	public final void clear() {
		markers.clear();
		circle = null;
	}

	public final void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public final UiSettings getUiSettings() {
		return mUiSettings;
	}

	public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/**
	 * Keeps only the latest options and returns nothing; Google Maps returns a Circle and keeps
	 * every circle added.
	 */
	public final void addCircle(CircleOptions options) {
		circle = options;
	}

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + (mNextMarkerId++), options);
		markers.add(marker);
		return marker;
	}

	/**
	 * Only stores the update, unlike Google Maps, which animates the camera.
	 */
	public final void animateCamera(CameraUpdate update) {
		cameraUpdate = update;
	}
}
