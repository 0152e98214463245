package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Maps' camera move: what the camera is asked to show, bounds or a point
 * at a zoom level.
 */
public final class CameraUpdate {

	public final LatLngBounds bounds;
	public final LatLng target;
	public final float zoom;

	CameraUpdate(LatLngBounds bounds, LatLng target, float zoom) {
		this.bounds = bounds;
		this.target = target;
		this.zoom = zoom;
	}
}
