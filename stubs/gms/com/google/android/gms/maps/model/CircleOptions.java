package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' circle options: it keeps what it is given.
 */
public final class CircleOptions {

	public LatLng center = null;
	public double radius = 0;
	/**
	 * Google Maps defaults stroke to opaque black, width 10; here both are 0.
	 */
	public int strokeColor = 0;
	public float strokeWidth = 0;
	public int fillColor = 0;

	public CircleOptions center(LatLng latLng) {
		center = latLng;
		return this;
	}

	public CircleOptions radius(double metres) {
		radius = metres;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		strokeWidth = width;
		return this;
	}

	public CircleOptions fillColor(int color) {
		fillColor = color;
		return this;
	}
}
