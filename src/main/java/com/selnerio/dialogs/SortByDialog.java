/*
 * Shows a dimmed full-screen dialog for picking a sort order among date, distance and popularity.
 * The caller sets mStrSortBy to the current order before showing it; onCreate hides that option so
 * only the others are offered, and a tap writes the chosen key back to mStrSortBy and sets
 * mReturnCode to 1. Closing by touching outside leaves both fields as they were.
 */
package com.selnerio.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.selnerio.R;
import com.selnerio.global.Global;

public class SortByDialog extends Dialog {

	public int mReturnCode   = 0;
	/**
	 * Compared with the Global SORT_BY keys in onCreate; a value matching none, such as the
	 * initial empty string, hides nothing and all three options appear.
	 */
	public String mStrSortBy = "";
	
	/********************************************************
	 * SortByDialog
	********************************************************/
	public SortByDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
	}

	/********************************************************
	 * onCreate()
	********************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 전체 화면 다이얼로그에서 Dim 기능 설정
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.5f;
		getWindow().setAttributes(lpWindow);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_sort_by);
		
		// With SORT_BY_DISTANCE current, for example, only the date and popular options remain
		// visible.
		if (mStrSortBy.equals(Global.SORT_BY_DATE)) {
			findViewById(R.id.txtSortDate).setVisibility(View.GONE);
		}
		else if (mStrSortBy.equals(Global.SORT_BY_DISTANCE)) {
			findViewById(R.id.txtSortDistance).setVisibility(View.GONE);
		}
		else if (mStrSortBy.equals(Global.SORT_BY_POPULAR)) {
			findViewById(R.id.txtSortPopular).setVisibility(View.GONE);
		}
		
		// Listeners go on all three views, including the hidden one, which cannot be tapped while
		// gone.
		findViewById(R.id.txtSortDate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mReturnCode = 1;
				mStrSortBy  = Global.SORT_BY_DATE;
				SortByDialog.this.dismiss();
			}
		});
		
		findViewById(R.id.txtSortDistance).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mReturnCode = 1;
				mStrSortBy  = Global.SORT_BY_DISTANCE;
				SortByDialog.this.dismiss();
			}
		});
		
		findViewById(R.id.txtSortPopular).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mReturnCode = 1;
				mStrSortBy  = Global.SORT_BY_POPULAR;
				SortByDialog.this.dismiss();
			}
		});
	}
	
	/********************************************************
	 * onTouchEvent()
	********************************************************/
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.dismiss();
		return true;
	}
}
