package com.selnerio.global;

import com.google.android.gms.maps.model.LatLng;

/**
 * Geometry on a sphere of the Earth's mean radius.
 */
public class SphericalUtil {

	private static final double EARTH_RADIUS = 6371009;

	/**
	 * The point that lies distance metres from "from" on the given heading, in degrees clockwise
	 * from north.
	 */
	public static LatLng computeOffset(LatLng from, double distance, double heading) {
		double angle = distance / EARTH_RADIUS;
		double bearing = Math.toRadians(heading);
		double fromLat = Math.toRadians(from.latitude);
		double fromLng = Math.toRadians(from.longitude);

		double sinLat = Math.sin(fromLat) * Math.cos(angle) + Math.cos(fromLat) * Math.sin(angle) * Math.cos(bearing);
		double dLng = Math.atan2(Math.sin(bearing) * Math.sin(angle) * Math.cos(fromLat), Math.cos(angle) - Math.sin(fromLat) * sinLat);

		return new LatLng(Math.toDegrees(Math.asin(sinLat)), Math.toDegrees(fromLng + dLng));
	}
}
