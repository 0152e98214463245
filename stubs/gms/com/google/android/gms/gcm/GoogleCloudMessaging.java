package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging, which can't be had here: register makes a new
 * registration ID and, as the service does, hands it to the app as the broadcast
 * com.google.android.c2dm.intent.REGISTRATION with the extra registration_id.
 */
public class GoogleCloudMessaging {

	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) {
		String strRegistrationId = UUID.randomUUID().toString();
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("registration_id", strRegistrationId);
		mContext.sendBroadcast(intent);
		return strRegistrationId;
	}
}
