package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' marker: an id unique on its map and the options it was made from.
 */
public final class Marker {

	public final MarkerOptions options;
	private final String mId;

	public Marker(String id, MarkerOptions options) {
		mId = id;
		this.options = options;
	}

	public String getId() {
		return mId;
	}

	public String getTitle() {
		return options.title;
	}
}
