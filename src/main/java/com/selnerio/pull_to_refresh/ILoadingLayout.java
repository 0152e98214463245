/*
 * Declares the setters a pull-to-refresh loading view offers for its pull, release, refreshing and
 * last-updated labels, its loading drawable and its text typeface.
 */
package com.selnerio.pull_to_refresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
	
	public void setRefreshingLabel(CharSequence refreshingLabel);
	public void setPullLabel(CharSequence pullLabel);
	public void setLoadingDrawable(Drawable loadingDrawable);
	public void setReleaseLabel(CharSequence releaseLabel);
	public void setTextTypeface(Typeface tf);
	public void setLastUpdatedLabel(CharSequence label);
}
