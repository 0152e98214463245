/*
 * Shows one note fetched from the server by the index passed in the intent, and lets the user like
 * it, comment on it and open its spot on a map. InitView starts the detail request, and its
 * listener stores the reply in mMessageInfo and fills every view; the like, comment and map
 * actions do nothing until that field is set. Every request goes through the one inherited
 * mAsyncLoadVolley, which is pointed at a new URL and listener before each start. A posted comment
 * is followed by a fresh comment-list request, and on leaving, the like and comment counts are
 * copied back into the shared note list.
 */
package com.selnerio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.selnerio.R;
import com.selnerio.asynctasks.AsyncResponse;
import com.selnerio.asynctasks.OnAsyncTaskListener;
import com.selnerio.dialogs.CommonDialog;
import com.selnerio.global.Global;
import com.selnerio.global.Utils;
import com.selnerio.structures.CommentInfo;
import com.selnerio.structures.MessageInfo;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

public class MessageDetailActivity extends BaseFragmentActivity implements OnClickListener {

	/**
	 * Falls back to 0 when the intent carries no index. It is sent as message_idx in every request
	 * and matched against nIdx when finishing.
	 */
	private int mMessageIdx = 0;
	/**
	 * Null until the detail reply succeeds. The like, comment and map handlers check it, and the
	 * listeners that change it assume it is set.
	 */
	private MessageInfo mMessageInfo = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message_detail);

		CommonInit();
	}

	@Override
	public void InitView() {
		mMessageIdx = getIntent().getIntExtra(Global.EXTRA_MESSAGE_INDEX, 0);

		findViewById(R.id.txtBack).setOnClickListener(this);
		findViewById(R.id.txtLikes).setOnClickListener(this);
		findViewById(R.id.txtSend).setOnClickListener(this);
		findViewById(R.id.txtMap).setOnClickListener(this);

		// Started as soon as the listeners are attached. A failed connectivity check means no
		// request, so mMessageInfo stays null and the screen stays empty.
		GetMessageDetailTask();
	}

	private void ShowMessageInfo() {
		((TextView)findViewById(R.id.txtTitle)).setText(mMessageInfo.strMessageTitle);
		((TextView)findViewById(R.id.txtBody)).setText(mMessageInfo.strMessageBody);
		((TextView)findViewById(R.id.txtAuthor)).setText(mMessageInfo.strAuthorName);
		((TextView)findViewById(R.id.txtRegDate)).setText(Utils.ConvertLocalTime(mMessageInfo.strRegDate));

		LatLng myLatLng = Utils.GetMyLocation(mContext);
		String strDistance = "Unknown";
		// System notes show the formatted zero distance. Other notes need a location fix, and
		// without one the text stays "Unknown".
		if (mMessageInfo.bSystemMessage) {
			strDistance = Utils.GetFormattedDistance(0);
		} else if (myLatLng != null) {
			strDistance = Utils.GetFormattedDistance(Utils.GetDistance(
					myLatLng.latitude, myLatLng.longitude,
					mMessageInfo.nMessageLatitude, mMessageInfo.nMessageLongitude));
		}
		((TextView)findViewById(R.id.txtDistance)).setText(strDistance);

		ShowLikes();
		// Hides the comment input when the note disallows comments; ShowComments then blanks the
		// list as well.
		findViewById(R.id.layoutComment).setVisibility(mMessageInfo.bAllowComment ? View.VISIBLE : View.GONE);
		ShowComments();
	}

	/**
	 * The label reads "Like 3" before the user likes a note with three likes, and "Liked 4" after,
	 * because the like listener flips the flag and adjusts the count.
	 */
	private void ShowLikes() {
		((TextView)findViewById(R.id.txtLikes)).setText(String.format("%s %d", mMessageInfo.bExistMyLike ? "Liked" : "Like", mMessageInfo.nLikeCnt));
	}

	private void ShowComments() {
		ViewGroup layoutCommentList = (ViewGroup)findViewById(R.id.layoutCommentList);
		// Old rows are cleared first because this runs again after each posted comment and would
		// otherwise repeat the earlier comments.
		layoutCommentList.removeAllViews();

		if (!mMessageInfo.bAllowComment) {
			((TextView)findViewById(R.id.txtComments)).setText("");
			return;
		}

		((TextView)findViewById(R.id.txtComments)).setText(String.format("%d Comments", mMessageInfo.nCommentCnt));
		// Each comment becomes a plain TextView with its text and its local time on two lines.
		for (CommentInfo comment : mMessageInfo.commentList) {
			TextView txtComment = new TextView(this);
			txtComment.setTextColor(getResources().getColor(R.color.font_color));
			txtComment.setText(comment.strComment + "\n" + Utils.ConvertLocalTime(comment.strRegDate));
			layoutCommentList.addView(txtComment);
		}
	}

	/**
	 * When offline, no request is sent and the user is not told.
	 */
	private void GetMessageDetailTask() {
		if (Utils.isConnectingToInternet(mContext)) {
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("message_idx", String.valueOf(mMessageIdx));
			parameters.put("user_idx", String.valueOf(Global.gMyUserIdx));

			// The shared loader captures the listener and parameters set here for this one
			// request. Later calls that re-point it do not change a request already started.
			mAsyncLoadVolley.setUrl(Global.API_GET_MESSAGE_DETAIL);
			mAsyncLoadVolley.setOnAsyncTaskListener(GetMessageDetailTaskListener);
			mAsyncLoadVolley.setBasicNameValuePair(parameters);
			mAsyncLoadVolley.beginTask();
		}
	}

	/**
	 * The request carries no like or unlike flag; the listener decides the new state by flipping
	 * the stored one.
	 */
	private void SetLikeMessageTask() {
		if (mMessageInfo != null && Utils.isConnectingToInternet(mContext)) {
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("message_idx", String.valueOf(mMessageIdx));
			parameters.put("user_idx", String.valueOf(Global.gMyUserIdx));

			mAsyncLoadVolley.setUrl(Global.API_SET_LIKE_MESSAGE);
			mAsyncLoadVolley.setOnAsyncTaskListener(SetLikeMessageTaskListener);
			mAsyncLoadVolley.setBasicNameValuePair(parameters);
			mAsyncLoadVolley.beginTask();
		}
	}

	private void PostCommentTask() {
		EditText editComment = (EditText)findViewById(R.id.editComment);
		String strComment = editComment.getText().toString().trim();

		// The check runs after trimming, so a comment of spaces alone is refused with the prompt.
		if (strComment.equals("")) {
			Utils.printDebug(mContext, "Please input the comment.");
			return;
		}
		// Hides the keyboard before the connectivity check, so it closes even when no request goes
		// out.
		ShowKeyboard(editComment, false);

		if (mMessageInfo != null && Utils.isConnectingToInternet(mContext)) {
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("message_idx", String.valueOf(mMessageIdx));
			parameters.put("user_idx", String.valueOf(Global.gMyUserIdx));
			parameters.put("comment", strComment);

			mAsyncLoadVolley.setUrl(Global.API_POST_COMMENT);
			mAsyncLoadVolley.setOnAsyncTaskListener(PostCommentTaskListener);
			mAsyncLoadVolley.setBasicNameValuePair(parameters);
			mAsyncLoadVolley.beginTask();
		}
	}

	/**
	 * Called only from the comment listener after a post succeeds. Its listener begins nothing, so
	 * the dialog opened for the post stays up until this reply closes it.
	 */
	private void GetCommentListTask() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("message_idx", String.valueOf(mMessageIdx));

		mAsyncLoadVolley.setUrl(Global.API_GET_COMMENT_LIST);
		mAsyncLoadVolley.setOnAsyncTaskListener(GetCommentListTaskListener);
		mAsyncLoadVolley.setBasicNameValuePair(parameters);
		mAsyncLoadVolley.beginTask();
	}

	private void startLoading(String strLoading) {
		// Replaces mCommonDlg with a new dialog; stopLoading dismisses whichever one the field
		// holds.
		mCommonDlg = new CommonDialog(MessageDetailActivity.this);
		mCommonDlg.show();
		mCommonDlg.startLoading(strLoading, R.drawable.icon_dialog_loading);
	}

	private void stopLoading() {
		if (mCommonDlg != null) {
			mCommonDlg.dismiss();
			mCommonDlg = null;
		}
	}

	private OnAsyncTaskListener GetMessageDetailTaskListener = new OnAsyncTaskListener() {
		@Override
		public void onTaskComplete(boolean isComplete, String message) {
			// Closes the dialog first so it goes away on both success and failure.
			stopLoading();

			AsyncResponse asyncResponse = new AsyncResponse(message);
			if (isComplete && asyncResponse.ifSuccess()) {
				mMessageInfo = asyncResponse.GetMessageDetail();
				ShowMessageInfo();
			} else {
				// A reply with a failure status shows the server's own message. A transport
				// failure shows the error text that arrives in place of the body.
				Utils.printDebug(mContext, isComplete ? asyncResponse.getMessage() : message);
			}
		}

		@Override
		public void onTaskBegin() {
			startLoading("Loading the Airsticky ...");
		}
	};

	private OnAsyncTaskListener SetLikeMessageTaskListener = new OnAsyncTaskListener() {
		@Override
		public void onTaskComplete(boolean isComplete, String message) {
			if (isComplete && new AsyncResponse(message).ifSuccess()) {
				// Example: not liked with 3 likes becomes liked with 4, and a second success turns
				// it back to not liked with 3.
				mMessageInfo.bExistMyLike = !mMessageInfo.bExistMyLike;
				mMessageInfo.nLikeCnt += mMessageInfo.bExistMyLike ? 1 : -1;
				ShowLikes();
			} else {
				Utils.printDebug(mContext, "Failed to like.");
			}
		}

		@Override
		public void onTaskBegin() {}
	};

	private OnAsyncTaskListener PostCommentTaskListener = new OnAsyncTaskListener() {
		@Override
		public void onTaskComplete(boolean isComplete, String message) {
			// On success the loading dialog is left open so that GetCommentListTask can close it
			// when the new list arrives.
			if (isComplete && new AsyncResponse(message).ifSuccess()) {
				((EditText)findViewById(R.id.editComment)).setText("");
				GetCommentListTask();
			} else {
				stopLoading();
				Utils.printDebug(mContext, "Failed to post the comment.");
			}
		}

		@Override
		public void onTaskBegin() {
			startLoading("Posting the comment ...");
		}
	};

	private OnAsyncTaskListener GetCommentListTaskListener = new OnAsyncTaskListener() {
		@Override
		public void onTaskComplete(boolean isComplete, String message) {
			stopLoading();

			AsyncResponse asyncResponse = new AsyncResponse(message);
			if (isComplete && asyncResponse.ifSuccess()) {
				mMessageInfo.commentList = asyncResponse.GetCommentList();
				// The count is taken from the list length, so it matches the comments actually
				// shown.
				mMessageInfo.nCommentCnt = mMessageInfo.commentList.size();
				ShowComments();
			}
		}

		@Override
		public void onTaskBegin() {}
	};

	@Override
	public void onBackPressed() {
		// The system back key takes the same path as the on-screen back button, so the counts are
		// copied either way.
		activityFinish();
	}

	@Override
	public void activityFinish() {
		// Runs only when the detail loaded. Each note in the shared list whose nIdx matches gets
		// the new counts, so the list screen shows them without reloading.
		if (mMessageInfo != null) {
			for (MessageInfo info : Global.gMessageList) {
				if (info.nIdx == mMessageIdx) {
					info.nLikeCnt = mMessageInfo.nLikeCnt;
					info.nCommentCnt = mMessageInfo.nCommentCnt;
				}
			}
		}

		// RESULT_OK is set even when the detail never loaded.
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.finish1, R.anim.finish2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.txtBack:
				activityFinish();
				break;

			case R.id.txtLikes:
				SetLikeMessageTask();
				break;

			case R.id.txtSend:
				PostCommentTask();
				break;

			case R.id.txtMap:
				// Needs the loaded note for its coordinates; before that, the tap does nothing.
				if (mMessageInfo != null) {
					Intent intent = new Intent(MessageDetailActivity.this, MapActivity.class);
					intent.putExtra(Global.EXTRA_LATITUDE, mMessageInfo.nMessageLatitude);
					intent.putExtra(Global.EXTRA_LONGITUDE, mMessageInfo.nMessageLongitude);
					startActivity(intent);
					overridePendingTransition(R.anim.start1, R.anim.start2);
				}
				break;
		}
	}
}
