/*
 * Checks the push receiver in three tests. A new registration id should be sent to the server and
 * saved only when accepted. Incoming pushes should raise a notification according to the like and
 * comment switches, opening the note or, when out of range, an empty screen with a message.
 * Broadcasts go straight to the app's package, and the main looper is run so receivers act before
 * the assertions.
 */
package com.selnerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.selnerio.activities.EmptyActivity;
import com.selnerio.activities.MessageDetailActivity;
import com.selnerio.global.Global;
import com.selnerio.global.Utils;

import org.junit.Test;

public class GCMReceiverTest extends AppTestBase {

	private static void broadcast(Intent intent) {
		// Setting the package makes the broadcast reach the app's own receivers.
		app().sendBroadcast(intent.setPackage(app().getPackageName()));
		idle();
	}

	private static void push(int nType, int nMessageIdx, double lat, double lng) {
		broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("push_type", String.valueOf(nType))
				.putExtra("message_idx", String.valueOf(nMessageIdx))
				.putExtra("message_latitude", String.valueOf(lat))
				.putExtra("message_longitude", String.valueOf(lng)));
	}

	/** The intent the push notification opens, or null when none is shown. */
	private static Intent notified() {
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads notification id 1000, the id these tests expect the receiver to post under.
		Notification notification = shadowOf(manager).getNotification(1000);
		return notification == null ? null : shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void theNewPushIdReachesTheServerAndIsSaved() throws Exception {
		addNote(newUser("other-device"), "Any", LAT, LNG);
		startMain();

		// The id is saved only after the server accepts it, so the test waits for the setting to
		// become non-empty.
		waitUntil(() -> !Utils.getStringSetting(app(), Global.PREF_MY_PUSH_ID).equals(""));
		assertEquals(Utils.getStringSetting(app(), Global.PREF_MY_PUSH_ID), server.getPushId(Global.gMyUserIdx));
	}

	@Test
	public void aPushIdTheServerRefusesIsNotSaved() throws Exception {
		// User 7 does not exist on the emptied server, so the server refuses the id.
		Global.gMyUserIdx = 7;
		broadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "id-1"));
		settle();

		assertEquals("", Utils.getStringSetting(app(), Global.PREF_MY_PUSH_ID));
		assertNull(server.getPushId(7));
	}

	@Test
	public void aPushNotifiesOnlyWithItsSwitchOnAndOpensTheNoteOnlyInRange() throws Exception {
		setLocation(LAT, LNG);
		push(1, 5, LAT, LNG);
		// The like switch has not been turned on yet, so no notification appears.
		assertNull(notified());

		Utils.setBooleanSetting(app(), Global.PREF_NOTIFICATION_LIKE, true);
		push(1, 5, LAT, LNG);
		Intent intent = notified();
		assertEquals(MessageDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(5, intent.getIntExtra("MessageIndex", 0));

		push(2, 6, LAT, LNG);
		// With the comment switch still off, the type 2 push leaves the earlier notification for
		// note 5 in place.
		assertEquals(5, notified().getIntExtra("MessageIndex", 0));
		Utils.setBooleanSetting(app(), Global.PREF_NOTIFICATION_COMMENT, true);
		// 0.01 degrees of latitude puts the note about 1.1 km north of the device's fix.
		push(2, 6, LAT + 0.01, LNG);
		intent = notified();
		assertEquals(EmptyActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("You are not in range of this message. So you can't check your comment.", intent.getStringExtra("EmptyMessage"));
	}
}
