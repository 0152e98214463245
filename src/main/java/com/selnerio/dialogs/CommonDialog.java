/*
 * Shows one full-screen translucent dialog in one of several modes: a spinner while loading, a
 * yes/no confirmation, an alert with OK, or a password prompt. Each mode setter first calls
 * InitView to hide every panel and then reveals its own; the setters look up views created by
 * onCreate, so they run after the dialog is shown. Results come back through public fields,
 * mReturnCode (1 for Yes, OK or Done, 0 for No) and mStrPassword (the typed text), for the caller
 * to read after dismissal. Touching outside the panels closes it except while loading.
 */
package com.selnerio.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selnerio.R;

public class CommonDialog extends Dialog {
	
	/**
	 * InitView never resets this, so a dismissal by touch or Back keeps whatever value was last
	 * set.
	 */
	public int mReturnCode = 0;
	
	// variables
	public String mStrPassword = "";
	
	// variables
	private Context mContext 			= null;
	/**
	 * Set only by ShowKeyboard, it lets onTouchEvent hide the keyboard before dismissing.
	 */
	private boolean mIsKeyboardOpen		= false;
	/**
	 * While true, outside touches are ignored; startLoading sets it and InitView clears it.
	 */
	private boolean mIsLoading			= false;
	
	/********************************************************
	 * CommonDialog - constructor
	********************************************************/
	public CommonDialog(Context context) {
		// The translucent no-title theme lets the dialog fill the screen while the screen beneath
		// stays visible under the dim.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mContext = context;
	}
	
	/********************************************************
	 * onCreate()
	********************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 전체 화면 다이얼로그에서 Dim 기능 설정
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		// A fresh LayoutParams replaces the window's attributes, setting only the dim flag at half
		// strength.
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.5f;
		getWindow().setAttributes(lpWindow);
		
		// Must come before setContentView, since Android rejects feature requests once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_common);
	}
	
	/********************************************************
	 * InitView()
	********************************************************/
	private void InitView() {
		// Every mode setter calls this first, so only that mode's panels stay visible, a previous
		// loading lock is released and an export prompt's labels are undone.
		mIsLoading = false;
		setCancelable(true);
		((TextView)findViewById(R.id.txtOk)).setText("OK");
		((EditText)findViewById(R.id.editPassword)).setHint("Password");
		
		findViewById(R.id.layoutLoading).setVisibility(View.GONE);
		findViewById(R.id.layoutMessage).setVisibility(View.GONE);
		findViewById(R.id.layoutPassword).setVisibility(View.GONE);
		findViewById(R.id.layoutConfirm).setVisibility(View.GONE);
		findViewById(R.id.layoutAlert).setVisibility(View.GONE);
	}
	
	/********************************************************
	 * onTouchEvent
	********************************************************/
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Dialog.onTouchEvent receives only touches that no child view consumed, in practice taps
		// on the backdrop around the panels.
		if (!mIsLoading) {
			if (mIsKeyboardOpen && findViewById(R.id.editPassword).getVisibility() == View.VISIBLE)
				ShowKeyboard((EditText)findViewById(R.id.editPassword), false);
			
			this.dismiss();
		}
		
		// Returns true either way, so the touch is consumed even when it is ignored during
		// loading.
		return true;
	}
	
	/********************************************************
	 * ShowKeyboard()
	********************************************************/
	private void ShowKeyboard(final EditText editText, boolean bIsOpen) {
		// Records the requested state rather than asking the input method.
		mIsKeyboardOpen = bIsOpen;
		
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (bIsOpen) {
			editText.requestFocus();
			// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which is why each
			// closing path in the password mode hides it first.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			// Puts the cursor at the end of any existing text.
			editText.setSelection(editText.getText().toString().length());
		}
		else {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
	
	/********************************************************
	 * startLoading	
	********************************************************/
	public void startLoading(String strLoading, int nResId) {
		InitView();
		mIsLoading = true;
		// Turning off cancel disables the Back key; together with mIsLoading this leaves only the
		// caller able to close it, by dismissing or by switching mode.
		this.setCancelable(false);
		((TextView)findViewById(R.id.txtTitle)).setCompoundDrawablesWithIntrinsicBounds(nResId, 0, 0, 0);
		findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
		
		((TextView)findViewById(R.id.txtLoading)).setText(strLoading);
		Animation animRotate = AnimationUtils.loadAnimation(mContext, R.anim.clockwise_rotation);
  		// A new endlessly repeating rotation starts on every call and runs until the view is
  		// hidden or the dialog closes.
  		animRotate.setRepeatCount(Animation.INFINITE);
  		findViewById(R.id.imgLoading).startAnimation(animRotate);
	}
	
	/********************************************************
	 * setConfirmMessage	
	********************************************************/
	public void setConfirmMessage(String strLargeMessage, String strSmallMessage, int nResId) {
		InitView();
		((TextView)findViewById(R.id.txtTitle)).setCompoundDrawablesWithIntrinsicBounds(nResId, 0, 0, 0);
		findViewById(R.id.layoutMessage).setVisibility(View.VISIBLE);
		findViewById(R.id.layoutConfirm).setVisibility(View.VISIBLE);
		
		((TextView)findViewById(R.id.txtLargeMessage)).setText(strLargeMessage);
		// strSmallMessage must not be null. An empty string hides the small line.
		if (!strSmallMessage.equals("")) {
			findViewById(R.id.txtSmallMessage).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.txtSmallMessage)).setText(strSmallMessage);
		}
		else findViewById(R.id.txtSmallMessage).setVisibility(View.GONE);
		
		// setOnClickListener replaces any earlier listener, so repeated calls do not stack
		// handlers.
		findViewById(R.id.txtYes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mReturnCode = 1;
				CommonDialog.this.dismiss();
			}
		});	
		
		findViewById(R.id.txtNo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No records 0 explicitly, overwriting a 1 left from an earlier use.
				mReturnCode = 0;
				CommonDialog.this.dismiss();
			}
		});	
	}
	
	/********************************************************
	 * setAlertMessage
	********************************************************/
	public void setAlertMessage(String strMessage, int nResId) {
		InitView();
		((TextView)findViewById(R.id.txtTitle)).setCompoundDrawablesWithIntrinsicBounds(nResId, 0, 0, 0);
		findViewById(R.id.layoutMessage).setVisibility(View.VISIBLE);
		findViewById(R.id.layoutAlert).setVisibility(View.VISIBLE);
		// Alerts show only the large line.
		findViewById(R.id.txtSmallMessage).setVisibility(View.GONE);
		
		((TextView)findViewById(R.id.txtLargeMessage)).setText(strMessage);
		findViewById(R.id.txtOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mReturnCode = 1;
				CommonDialog.this.dismiss();
			}
		});	
	}
	
	/********************************************************
	 * startPassword
	********************************************************/
	public void startPassword(boolean bIsExport) {
		InitView();
		((TextView)findViewById(R.id.txtTitle)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_dialog_password, 0, 0, 0);
		findViewById(R.id.layoutPassword).setVisibility(View.VISIBLE);
		findViewById(R.id.layoutAlert).setVisibility(View.VISIBLE);
		// Stays hidden until the watcher below sees text.
		findViewById(R.id.imgDelete).setVisibility(View.GONE);
		// Cleared so a prompt closed by touch or Back leaves no stale password.
		mStrPassword = "";
		
		final EditText editPassword = ((EditText)findViewById(R.id.editPassword));
		editPassword.setText("");
		ShowKeyboard(editPassword, true);
		
		// Export mode reuses the password panel but swaps the icon, adds the warning, relaxes the
		// hint and relabels OK; InitView restores the hint and label on the next mode change.
		if (bIsExport) {
			((TextView)findViewById(R.id.txtTitle)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_dialog_alert, 0, 0, 0);
			findViewById(R.id.layoutMessage).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.txtLargeMessage)).setText(
					"Once you export your settings you will lose the ownership of your Airstickies. " +
					"To restore the ownership of your Airstickies you have to reimport your settings.");
			findViewById(R.id.txtSmallMessage).setVisibility(View.GONE);
			
			editPassword.setHint("Password (optional)");
			((TextView)findViewById(R.id.txtOk)).setText("EXPORT");
		}
		
		// addTextChangedListener adds rather than replaces, so each call to startPassword stacks
		// another watcher on the same field; they all set the same visibility.
		editPassword.addTextChangedListener(new TextWatcher() {	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				String strPassword = editPassword.getText().toString();
				if (strPassword.length() == 0) findViewById(R.id.imgDelete).setVisibility(View.GONE);
				else						   findViewById(R.id.imgDelete).setVisibility(View.VISIBLE);
			}
		});
		
		editPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done on the keyboard acts like the OK button.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					ShowKeyboard(editPassword, false);
					mStrPassword = editPassword.getText().toString();
					mReturnCode = 1;
					CommonDialog.this.dismiss();
				}
				
				// Returning false lets the editor also run its default handling for the action.
				return false;
			}
		});
		
		findViewById(R.id.imgDelete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mStrPassword = "";
				editPassword.setText("");
			}
		});
		
		findViewById(R.id.txtOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowKeyboard(editPassword, false);
				mStrPassword = editPassword.getText().toString();
				mReturnCode = 1;
				CommonDialog.this.dismiss();
			}
		});
	}
}
