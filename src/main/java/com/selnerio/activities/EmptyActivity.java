/*
 * Shows an alert dialog with the message passed in the intent and, when it is dismissed with
 * return code 1, finishes itself. If Global.gOpenMainActivity is false at that point, MainActivity
 * is started after finishing. Any other return code leaves this activity open with the dialog
 * gone.
 */
package com.selnerio.activities;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.selnerio.R;
import com.selnerio.dialogs.CommonDialog;
import com.selnerio.global.Global;

public class EmptyActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_empty);
		
        CommonInit();
    }
	
    @Override
	public void InitView() {

    	// The text is handed to the dialog as is, null if the extra is absent.
    	String strMessage = getIntent().getStringExtra(Global.EXTRA_EMPTY_MESSAGE);

		mCommonDlg = new CommonDialog(this);
		mCommonDlg.setOnDismissListener(new OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {

				if (mCommonDlg.mReturnCode == 1) {

					activityFinish();
				}
			}
		});

		mCommonDlg.show();
		mCommonDlg.setAlertMessage(strMessage, R.drawable.icon_dialog_alert);
	}

	@Override
	public void activityFinish() {

		// finish does not stop this method, so MainActivity is still started afterwards.
		finish();

		if(Global.gOpenMainActivity == false) {
			
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
		}
	}
}
