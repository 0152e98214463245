/*
 * Collects a title, body, author, password and comment switch, then posts them with the current
 * location as a new note. When the server accepts it, the screen closes with RESULT_OK. A Post tap
 * runs PostMessageTask, whose listener opens a loading dialog on begin and closes it on
 * completion. A failure leaves the screen open and shows the message.
 */
package com.selnerio.activities;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selnerio.R;
import com.selnerio.asynctasks.AsyncResponse;
import com.selnerio.asynctasks.OnAsyncTaskListener;
import com.selnerio.dialogs.CommonDialog;
import com.selnerio.global.Global;
import com.selnerio.global.Utils;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

public class PostMessageActivity extends BaseFragmentActivity implements OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_post_message);

		CommonInit();
	}

	@Override
	public void InitView() {
		findViewById(R.id.txtBack).setOnClickListener(this);
		findViewById(R.id.txtPost).setOnClickListener(this);
	}

	/**
	 * Returns the raw text. Only the title is trimmed by the caller, so the other fields are sent
	 * as typed.
	 */
	private String getFieldText(int nResId) {
		return ((EditText)findViewById(nResId)).getText().toString();
	}

	private void PostMessageTask() {
		String strTitle = getFieldText(R.id.editTitle).trim();
		// An empty or all-space title stops here with a prompt and no request.
		if (strTitle.equals("")) {
			Utils.printDebug(mContext, "Please input the title.");
			return;
		}

		// When offline, nothing is sent and nothing is shown.
		if (Utils.isConnectingToInternet(mContext)) {
			LatLng myLatLng = Utils.GetMyLocation(mContext);

			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("user_idx", String.valueOf(Global.gMyUserIdx));
			parameters.put("message_title", strTitle);
			parameters.put("message_body", getFieldText(R.id.editBody));
			parameters.put("message_latitude", String.valueOf(myLatLng.latitude));
			parameters.put("message_longitude", String.valueOf(myLatLng.longitude));
			parameters.put("author_name", getFieldText(R.id.editAuthor));
			parameters.put("message_password", getFieldText(R.id.editPassword));
			// The checkbox is sent as "1" when checked and "0" otherwise.
			parameters.put("allow_comment", ((CheckBox)findViewById(R.id.chkAllowComment)).isChecked() ? "1" : "0");

			mAsyncLoadVolley.setUrl(Global.API_POST_MESSAGE);
			mAsyncLoadVolley.setOnAsyncTaskListener(PostMessageTaskListener);
			mAsyncLoadVolley.setBasicNameValuePair(parameters);
			mAsyncLoadVolley.beginTask();
		}
	}

	private OnAsyncTaskListener PostMessageTaskListener = new OnAsyncTaskListener() {
		@Override
		public void onTaskComplete(boolean isComplete, String message) {
			// The dialog is closed before the reply is read, on success and failure alike.
			if (mCommonDlg != null) {
				mCommonDlg.dismiss();
				mCommonDlg = null;
			}

			AsyncResponse asyncResponse = new AsyncResponse(message);
			if (isComplete && asyncResponse.ifSuccess()) {
				// setResult comes first because activityFinish here sets no result of its own;
				// leaving by back sets none.
				setResult(RESULT_OK);
				activityFinish();
			} else {
				// Shows the server's message for a refused post, or the transport error text when
				// the request itself failed.
				Utils.printDebug(mContext, isComplete ? asyncResponse.getMessage() : message);
			}
		}

		@Override
		public void onTaskBegin() {
			mCommonDlg = new CommonDialog(PostMessageActivity.this);
			mCommonDlg.show();
			mCommonDlg.startLoading("Posting your Airsticky ...", R.drawable.icon_dialog_loading);
		}
	};

	@Override
	public void onBackPressed() {
		activityFinish();
	}

	@Override
	public void activityFinish() {
		finish();
		overridePendingTransition(R.anim.finish1, R.anim.finish2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.txtBack:
				activityFinish();
				break;

			case R.id.txtPost:
				PostMessageTask();
				break;
		}
	}
}
