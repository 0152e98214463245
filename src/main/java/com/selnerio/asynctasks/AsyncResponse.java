/*
 * Wraps one server reply string and turns it into message and comment records. ifSuccess or
 * getMessage parses the string into mJsonResponse, and the list and detail getters read only that
 * parsed object, so one of those two must be called first; otherwise the getters hit a null
 * object, the exception is caught and they return an empty list or a blank MessageInfo. Parsing is
 * forgiving throughout: JSON errors are printed and swallowed, so callers get defaults rather than
 * exceptions. GetMessageList also records the caller's user index in Global and in settings when
 * the reply carries a positive one.
 */
package com.selnerio.asynctasks;

import android.content.Context;

import com.selnerio.global.Global;
import com.selnerio.global.Utils;
import com.selnerio.structures.CommentInfo;
import com.selnerio.structures.MessageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncResponse {
    private static final String CODE                = "code";
    private static final String MESSAGE             = "message";
	
	/**
	 * Set by ifSuccess or getMessage and stays null until one of them runs.
	 */
	private JSONObject mJsonResponse = null;
	private String mStrResponse		 = "";
	
	/********************************************************
	 * constructor	
	********************************************************/
	public AsyncResponse(String strResponse) {
		mStrResponse = strResponse;
	}
	
	/********************************************************
	 * API success or fail	
	********************************************************/
	public boolean ifSuccess() {
		// Returns false for a null reply, text that is not a JSON object, a code that cannot be
		// read as a number, or any code other than 0; for example {"code":3} gives false.
		boolean bSuccess = false;
		
		try {
			if (mStrResponse != null) {
				mJsonResponse = new JSONObject(mStrResponse);
				
				int nCode = mJsonResponse.getInt(CODE);
				if (nCode == 0)	// code == 0 if success
					bSuccess = true;
				else
					bSuccess = false;
			}
		} catch (JSONException e) { e.printStackTrace(); }
		
		return bSuccess;
	}
	
	/********************************************************
	 * Get API exception message
	********************************************************/
	public String getMessage() {
		// A null reply gets the fixed text below, but unparsable text or a missing message key
		// leaves the empty string.
		String strMessage = "";
		
		try {
			if (mStrResponse != null) {
				// Reparses even if ifSuccess already ran, so either method alone prepares
				// mJsonResponse for the getters.
				mJsonResponse = new JSONObject(mStrResponse);
				strMessage = mJsonResponse.getString(MESSAGE);
			}
			else {
				strMessage = "Some error occured. Please try again.";
			}
		} catch (JSONException e) { e.printStackTrace(); }
		
		return strMessage;
	}
	
	/********************************************************
	 * parse message list
	********************************************************/
	public List<MessageInfo> GetMessageList(Context mContext) {
		List<MessageInfo> messageList = new ArrayList<MessageInfo>();

		try {
			// Only positive indexes are kept, so a reply with user_idx 0 leaves Global.gMyUserIdx
			// and the stored setting unchanged.
			if (mJsonResponse.has("user_idx")) {
				int nUserIdx = mJsonResponse.getInt("user_idx");
				
				if (nUserIdx > 0) {
					Global.gMyUserIdx = nUserIdx;
					Utils.setIntSetting(mContext, Global.PREF_MY_USER_IDX, nUserIdx);
				}
			}
			
			if (mJsonResponse.has("message_list")) {
				JSONArray jsonArray = mJsonResponse.getJSONArray("message_list");
	
				// ParseMessageInfo swallows its own field errors, so a bad entry still adds a
				// partly filled record; only an element that is not an object ends the loop,
				// keeping the entries already added.
				for (int i = 0; i < jsonArray.length(); i ++) {
					JSONObject jsonMessageInfo = jsonArray.getJSONObject(i);
					MessageInfo messageInfo = ParseMessageInfo(jsonMessageInfo);
					messageList.add(messageInfo);
				}
			}
		} catch (Exception e) {	e.printStackTrace();}
		
		return messageList;
	}
	
	/**
	 * Same parsing as GetMessageList, without reading user_idx.
	 */
	public List<MessageInfo> SearchMessageList() {
		List<MessageInfo> messageList = new ArrayList<MessageInfo>();

		try {
			if (mJsonResponse.has("message_list")) {
				JSONArray jsonArray = mJsonResponse.getJSONArray("message_list");
	
				for (int i = 0; i < jsonArray.length(); i ++) {
					JSONObject jsonMessageInfo = jsonArray.getJSONObject(i);
					MessageInfo messageInfo = ParseMessageInfo(jsonMessageInfo);
					messageList.add(messageInfo);
				}
			}
		} catch (Exception e) {	e.printStackTrace();}
		
		return messageList;
	}
	
	/********************************************************
	 * parse message info & comment list
	********************************************************/
	public MessageInfo GetMessageDetail() {
		MessageInfo messageInfo = new MessageInfo();
		
		try {
			// Without message_info, any comments still attach to a fresh MessageInfo.
			if (mJsonResponse.has("message_info")) {
				JSONObject jsonMessageInfo = mJsonResponse.getJSONObject("message_info");
				messageInfo = ParseMessageInfo(jsonMessageInfo);
			}
			
			if (mJsonResponse.has("comment_list")) {
				JSONArray jsonArray = mJsonResponse.getJSONArray("comment_list");
				
				for (int i = 0; i < jsonArray.length(); i ++) {
					JSONObject jsonCommentInfo = jsonArray.getJSONObject(i);
					CommentInfo comment = ParseCommentInfo(jsonCommentInfo);
					// Comments are appended to the commentList of the parsed message in the
					// reply's order.
					messageInfo.commentList.add(comment);
				}
			}
		} catch (Exception e) {	e.printStackTrace(); }
		
		return messageInfo;
	}
	
	/********************************************************
	 * parse comment list
	********************************************************/
	public List<CommentInfo> GetCommentList() {
		// Returns an empty list when comment_list is absent.
		List<CommentInfo> commentList = new ArrayList<CommentInfo>();

		try {
			if (mJsonResponse.has("comment_list")) {
				JSONArray jsonArray = mJsonResponse.getJSONArray("comment_list");

				for (int i = 0; i < jsonArray.length(); i ++) {
					JSONObject jsonCommentInfo = jsonArray.getJSONObject(i);
					CommentInfo commentInfo = ParseCommentInfo(jsonCommentInfo);
					commentList.add(commentInfo);
				}
			}
		} catch (Exception e) {	e.printStackTrace(); }
		
		return commentList;
	}
	
	
	/********************************************************
	 * parse message info
	********************************************************/
	private MessageInfo ParseMessageInfo(JSONObject jsonObject) {
		// Required keys are read in order; the first missing or mistyped one ends the try, leaving
		// that field and every later one at the MessageInfo defaults.
		MessageInfo messageInfo = new MessageInfo();
		
		try {
			messageInfo.nIdx 			 = jsonObject.getInt("idx");
			messageInfo.nUserIdx 		 = jsonObject.getInt("user_idx");
			messageInfo.strMessageTitle  = jsonObject.getString("message_title");
			messageInfo.strMessageBody 	 = jsonObject.getString("message_body");
			messageInfo.nMessageLatitude = jsonObject.getDouble("message_latitude");
			messageInfo.nMessageLongitude= jsonObject.getDouble("message_longitude");
			messageInfo.strAuthorName 	 = jsonObject.getString("author_name");
			messageInfo.strMessagePassword = jsonObject.getString("message_password");
			messageInfo.strRegDate 		 = jsonObject.getString("reg_date");
			// Any nonzero value counts as true, so 2 gives true and 0 gives false.
			messageInfo.bSystemMessage 	 = jsonObject.getInt("system_message") != 0;
			messageInfo.bAllowComment 	 = jsonObject.getInt("allow_comment") != 0;
			
			// The three counters are optional and keep their defaults when absent.
			if (jsonObject.has("comment_cnt"))
				messageInfo.nCommentCnt = jsonObject.getInt("comment_cnt");
			if (jsonObject.has("like_cnt")) 
				messageInfo.nLikeCnt	= jsonObject.getInt("like_cnt");
			// Unlike the flags above, only values above 0 count, so -1 gives false.
			if (jsonObject.has("is_exist")) 
				messageInfo.bExistMyLike= jsonObject.getInt("is_exist") > 0;
			
		} catch (Exception e) { e.printStackTrace(); }
		
		return messageInfo;
	}
	
	/********************************************************
	 * parse comment info
	********************************************************/
	private CommentInfo ParseCommentInfo(JSONObject jsonObject) {
		CommentInfo commentInfo = new CommentInfo();
		
		try {
			// As in ParseMessageInfo, a missing key stops the rest, so fields after it keep the
			// CommentInfo defaults.
			commentInfo.nIdx 		= jsonObject.getInt("idx");
			commentInfo.nMessageIdx = jsonObject.getInt("message_idx");
			commentInfo.nUserIdx 	= jsonObject.getInt("user_idx");
			commentInfo.strComment	= jsonObject.getString("comment");
			commentInfo.strRegDate	= jsonObject.getString("reg_date");
		} catch (Exception e) { e.printStackTrace(); }
		
		return commentInfo;
	}

}
