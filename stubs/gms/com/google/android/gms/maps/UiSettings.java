package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UI settings: it keeps the zoom controls flag.
 */
public class UiSettings {

	public boolean zoomControlsEnabled = false;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
