/*
 * Shows a dimmed full-screen dialog offering one filter choice. mFilterBy must be set before the
 * dialog is first shown, because onCreate reads it once: 0 labels the choice "My Airstickies" and
 * any other value "All Airstickies". Tapping the choice sets mReturnCode to 1 and closes; the
 * dialog never changes mFilterBy, so the caller decides what the tap means.
 */
package com.selnerio.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selnerio.R;

public class FilterByDialog extends Dialog {

	public int mReturnCode = 0;
	/**
	 * Read only in onCreate, so changing it after the dialog has been created has no effect.
	 */
	public int mFilterBy   = 0;
	
	/********************************************************
	 * FilterByDialog
	********************************************************/
	public FilterByDialog(Context context) {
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
		setContentView(R.layout.dialog_filter_by);
		
		if (mFilterBy == 0) {
			((TextView)findViewById(R.id.txtFilterBy)).setText("My Airstickies");
			((TextView)findViewById(R.id.txtFilterBy)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_my_airstickies, 0, 0, 0);
		}
		else {
			((TextView)findViewById(R.id.txtFilterBy)).setText("All Airstickies");
			((TextView)findViewById(R.id.txtFilterBy)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_all_airstickies, 0, 0, 0);
		}
		
		findViewById(R.id.txtFilterBy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mReturnCode = 1;
				FilterByDialog.this.dismiss();
			}
		});
	}
	
	/********************************************************
	 * onTouchEvent()
	********************************************************/
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch not taken by the choice closes the dialog with mReturnCode unchanged, 0 on
		// first use.
		this.dismiss();
		return true;
	}
}
