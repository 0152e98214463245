/*
 * Handles two cloud-messaging broadcast actions: registration results and incoming push messages.
 * A new registration ID is held in memory. If no ID is stored yet and a user is logged in, it is
 * sent to the server, and the stored setting is written only after the server reports success. An
 * enabled like or comment push becomes a system notification. Tapping it opens the message detail
 * when the device is within range of the message, or an explanatory empty screen otherwise.
 */
package com.selnerio.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.selnerio.R;
import com.selnerio.activities.EmptyActivity;
import com.selnerio.activities.MessageDetailActivity;
import com.selnerio.asynctasks.AsyncLoadVolley;
import com.selnerio.asynctasks.AsyncResponse;
import com.selnerio.asynctasks.OnAsyncTaskListener;
import com.selnerio.global.Global;
import com.selnerio.global.Utils;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

public class GCMReceiver extends WakefulBroadcastReceiver {
	
	/**
	 * One fixed ID serves both as the notify ID and as the PendingIntent request code, so each new
	 * push notification replaces the previous one.
	 */
	private static final int NOTIFICATION_ID = 1000;
	/**
	 * These are the push_type values acted on, and any other value shows no notification.
	 */
	private static final int PUSH_TYPE_LIKE = 1;
	private static final int PUSH_TYPE_COMMENT = 2;
	
	private Context mContext = null;
	/**
	 * This holds the registration ID waiting for server confirmation. Only the upload listener
	 * copies it into the stored setting, and only on success.
	 */
	private String mStrPushID = "";
	/**
	 * This is true while an upload is in flight, which blocks a second upload. The listener clears
	 * it whatever the outcome.
	 */
	private boolean mUpdateLock = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;

		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
			handleRegistration(context, intent);
		} else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			handleMessage(context, intent);
		}
	}
	
	private void handleRegistration(Context context, Intent intent) {
		String strPushID = intent.getStringExtra("registration_id");
        
        // An error extra takes precedence over the unregistered flag and any registration ID, and
        // each known error code is only logged.
        if (intent.getStringExtra("error") != null) {
        	Utils.printDebug(null, "registration failed");
            String error = intent.getStringExtra("error");

            if ("SERVICE_NOT_AVAILABLE".equals(error)) {
            	Utils.printDebug(null, "SERVICE_NOT_AVAILABLE");
            } else if ("ACCOUNT_MISSING".equals(error)) {
            	Utils.printDebug(null, "ACCOUNT_MISSING");
            } else if ("AUTHENTICATION_FAILED".equals(error)) {
            	Utils.printDebug(null, "AUTHENTICATION_FAILED");
            } else if ("TOO_MANY_REGISTRATIONS".equals(error)) {
            	Utils.printDebug(null, "TOO_MANY_REGISTRATIONS");
            } else if ("INVALID_SENDER".equals(error)) {
            	Utils.printDebug(null, "INVALID_SENDER");
            } else if ("PHONE_REGISTRATION_ERROR".equals(error)) {
            	Utils.printDebug(null, "PHONE_REGISTRATION_ERROR");
            }
        } else if (intent.getStringExtra("unregistered") != null) {
        	Utils.printDebug(null, "unregistered");
        } else if (strPushID != null) {
            Utils.printDebug(null, "Push ID : " + strPushID);
            
        	// The upload happens only for a non-empty ID when the stored ID is still empty, so an
        	// ID that is already stored is never replaced here.
        	if( !strPushID.equals("") &&
   			 	(Utils.getStringSetting(context, Global.PREF_MY_PUSH_ID).equals("") == true) ) {
        		
        		mStrPushID = strPushID;
        		
        		// A user index above zero is required. Without one the ID stays in mStrPushID and
        		// nothing is sent.
        		if( Global.gMyUserIdx > 0 &&
        			mUpdateLock == false ) {
        			
        			mUpdateLock = true;
        			UpdatePushIDTask();
        		}
        	}
        }
	}
	
	private void handleMessage(Context context, Intent intent ) {
		
		final int nPushType = Utils.ParseIntFromString(intent.getStringExtra("push_type"));
		final int nMessageIdx = Utils.ParseIntFromString(intent.getStringExtra("message_idx"));
		final double nMessageLatitude = Utils.ParseDoubleFromString(intent.getStringExtra("message_latitude"));
		final double nMessageLongitude = Utils.ParseDoubleFromString(intent.getStringExtra("message_longitude"));
		
		boolean bNeedShow = false;
		
		// Each type is shown only when its own preference is on, and an unknown type leaves
		// bNeedShow false.
		if( nPushType == PUSH_TYPE_LIKE &&
			Utils.getBooleanSetting(context, Global.PREF_NOTIFICATION_LIKE) == true ) {
			bNeedShow = true;
		}
		
		if( nPushType == PUSH_TYPE_COMMENT &&
			Utils.getBooleanSetting(context, Global.PREF_NOTIFICATION_COMMENT) == true ) {
			bNeedShow = true;
		}
		
		if( bNeedShow == true ) {
			boolean bIsInRange = false;
			
			LatLng myLatLng = Utils.GetMyLocation(context);
			
			// Without a known location the message counts as out of range.
			if( myLatLng != null &&
				Utils.GetDistance(myLatLng.latitude, myLatLng.longitude, nMessageLatitude, nMessageLongitude) <= Global.DEFAULT_RANGE ) {
				bIsInRange = true;
			}
			
			String strTickerText = "";
			String strContentText = "";
			
			if( nPushType == PUSH_TYPE_LIKE ) {
				strTickerText = "You Received a Like!";
				strContentText = "Your Selnerio received a Like!";
			} else if( nPushType == PUSH_TYPE_COMMENT ) {
				strTickerText = "You Received a Comment!";
				strContentText = "Your Selnerio received a Comment!";
			}
			
			final String strContentTitle = strTickerText;
			
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.icon_logo_small, strTickerText, System.currentTimeMillis());
			
			// Auto-cancel removes the notification once it is tapped, and vibration and sound use
			// the system defaults.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.defaults |= Notification.DEFAULT_SOUND;
			
			Intent i;
			
			// In range, the tap opens the detail screen for the message index. Out of range, it
			// opens EmptyActivity with text naming the push type, for example ending "check your
			// like".
			if( bIsInRange == true ) {
				i = new Intent(context, MessageDetailActivity.class);
				i.putExtra(Global.EXTRA_MESSAGE_INDEX, nMessageIdx);
			} else {
				String strMessage = String.format("You are not in range of this message. So you can't check your %s.", (nPushType == PUSH_TYPE_LIKE ? "like" : "comment"));
				
				i = new Intent(context, EmptyActivity.class);
				i.putExtra(Global.EXTRA_EMPTY_MESSAGE, strMessage);
			}
			
			// NEW_TASK lets the activity start from this receiver's context. SINGLE_TOP with
			// CLEAR_TOP reuses an existing instance and clears the activities above it.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// FLAG_CANCEL_CURRENT discards the earlier pending intent with the same request code,
			// so the extras always come from the latest push.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, i, PendingIntent.FLAG_CANCEL_CURRENT);
			
			notification.setLatestEventInfo(context, strContentTitle, strContentText, pendingIntent);
			notificationManager.notify(NOTIFICATION_ID, notification);
		}
	}
	
	/**
	 * The stored ID is written only when the task completed and the response reports success.
	 * Otherwise the setting stays empty, so a later registration broadcast can try again.
	 */
	private OnAsyncTaskListener UpdatePushIDTaskListener = new OnAsyncTaskListener() {
		
		@Override
		public void onTaskComplete(boolean isComplete, String message) {
			
			if (isComplete == true) {
				AsyncResponse asyncResponse = new AsyncResponse(message);
				
				if (asyncResponse.ifSuccess() == true) {
					Utils.setStringSetting(mContext, Global.PREF_MY_PUSH_ID, mStrPushID);
				} else {
					Utils.printDebug(null, "UpdatePushIDTaskListener - ifSuccess = false : " + message);
				}
			}
			
			// The lock is released on every outcome, including an incomplete task.
			mUpdateLock = false;
		}

		@Override
		public void onTaskBegin() {
		}
	};
	
	/**
	 * Posts the user index and the pending push ID to the update endpoint, and
	 * UpdatePushIDTaskListener receives the result.
	 */
	private void UpdatePushIDTask() {
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("user_idx", String.valueOf(Global.gMyUserIdx));
		parameters.put("push_id",  mStrPushID);
		
		AsyncLoadVolley asyncLoadVolley = new AsyncLoadVolley(mContext);
		asyncLoadVolley.setUrl(Global.API_UPDATE_PUSH_ID);
		asyncLoadVolley.setOnAsyncTaskListener(UpdatePushIDTaskListener);
		asyncLoadVolley.setBasicNameValuePair(parameters);
		asyncLoadVolley.beginTask();
	}
}
