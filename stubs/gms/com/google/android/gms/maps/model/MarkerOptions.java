package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' marker options: it keeps what it is given.
 */
public final class MarkerOptions {

	public LatLng position = null;
	public String title = null;
	public BitmapDescriptor icon = null;

	public MarkerOptions position(LatLng latLng) {
		position = latLng;
		return this;
	}

	public MarkerOptions title(String text) {
		title = text;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor descriptor) {
		icon = descriptor;
		return this;
	}
}
