/*
 * Provides the shared setup and helpers that the app's screens inherit. Subclasses call CommonInit
 * from onCreate after setContentView; it stores the application context, creates the request
 * loader, then calls the subclass's InitView, so views can be looked up there. onDestroy cancels
 * pending requests on that loader. The keyboard, display-width and map-bounds helpers keep no
 * state of their own.
 */
package com.selnerio.activities;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.selnerio.asynctasks.AsyncLoadVolley;
import com.selnerio.dialogs.CommonDialog;
import com.selnerio.global.SphericalUtil;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public abstract class BaseFragmentActivity extends FragmentActivity {

	public Context mContext = null;
	public AsyncLoadVolley mAsyncLoadVolley = null;
	public CommonDialog mCommonDlg = null;

	public abstract void activityFinish();
	public abstract void InitView();

	public void CommonInit() {
		
		mContext = getApplicationContext();
		mAsyncLoadVolley = new AsyncLoadVolley(mContext);

		InitView();
	}

	public void ShowKeyboard(final EditText edtValue, final boolean bShow) {
		
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		if (bShow) {
			edtValue.requestFocus();
			// SHOW_FORCED keeps the keyboard up until it is hidden explicitly; the caret is then
			// moved to the end of the existing text.
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			edtValue.setSelection(edtValue.getText().toString().length());
		} else {
			inputMethodManager.hideSoftInputFromWindow(edtValue.getWindowToken(), 0);
		}
	}
	
	public float GetDisplayWidthInDp() {
		
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

		// Converts pixels to dp against the 160 dpi baseline, e.g. 1080 px at 480 dpi gives 1080 /
		// 3.0 = 360 dp.
		float dpDisplayWidth = display.getWidth() / (displayMetrics.densityDpi / 160.0f);

		return dpDisplayWidth;
	}

	public LatLngBounds calculateBounds(final LatLng center, final double radius) {

		// Offsets the center by radius at angles 0, 90, 180 and 270, so the built bounds enclose
		// all four offset points.
		return new LatLngBounds.Builder()
			.include(SphericalUtil.computeOffset(center, radius, 0.0))
			.include(SphericalUtil.computeOffset(center, radius, 90.0))
			.include(SphericalUtil.computeOffset(center, radius, 180.0))
			.include(SphericalUtil.computeOffset(center, radius, 270.0))
			.build();
	}

	@Override
	protected void onDestroy() {

		// A failure while cancelling is only logged, so super.onDestroy still runs.
		try {
			if(mAsyncLoadVolley != null) {
				mAsyncLoadVolley.cancelAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onDestroy();
	}
}
