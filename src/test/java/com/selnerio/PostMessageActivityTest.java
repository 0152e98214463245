/*
 * Tests the post screen as opened from the main list. openFromMain clicks the post icon, captures
 * the start-for-result with request code 100 and builds PostMessageActivity from that intent. It
 * keeps mMain and mStarted so a test can hand the result back to the main screen. The server's
 * copy of the notes is checked through post queries.
 */
package com.selnerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selnerio.activities.MainActivity;
import com.selnerio.activities.PostMessageActivity;
import com.selnerio.global.Global;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class PostMessageActivityTest extends AppTestBase {

	private MainActivity mMain;
	private IntentForResult mStarted;

	private PostMessageActivity openFromMain() throws Exception {
		addNote(newUser("other-device"), "Existing", LAT, LNG);
		mMain = startMain();
		click(mMain, R.id.imgPostMessage);
		// Capturing the start-for-result keeps the intent, so receiveResult can later match it.
		mStarted = shadowOf(mMain).getNextStartedActivityForResult();
		assertEquals(100, mStarted.requestCode);
		return Robolectric.buildActivity(PostMessageActivity.class, mStarted.intent).setup().get();
	}

	private static void type(Activity activity, int nId, String strText) {
		((EditText) activity.findViewById(nId)).setText(strText);
	}

	@Test
	public void aPostedNoteShowsInTheMainListAfterReturning() throws Exception {
		final PostMessageActivity post = openFromMain();
		type(post, R.id.editTitle, "My note");
		type(post, R.id.editBody, "Hello here");
		type(post, R.id.editAuthor, "Me");
		((CheckBox) post.findViewById(R.id.chkAllowComment)).setChecked(false);

		click(post, R.id.txtPost);
		// Posting completes later, and the screen finishes once the server accepts the note.
		waitUntil(post::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());

		// Handing RESULT_OK back makes the main screen reload, and it then counts Existing plus
		// the new note.
		shadowOf(mMain).receiveResult(mStarted.intent, Activity.RESULT_OK, null);
		waitUntil(() -> "2 Airstickies".equals(text(mMain, R.id.txtNumberOfAirstickies)));
		// The new note is index 2, after Existing, and carries this device's user and the device's
		// own latitude.
		JSONObject note = post("getMessageDetail", "message_idx", "2", "user_idx", "1").getJSONObject("message_info");
		assertEquals("My note", note.getString("message_title"));
		assertEquals(Global.gMyUserIdx, note.getInt("user_idx"));
		assertEquals(LAT, note.getDouble("message_latitude"), 1e-9);
		assertEquals(0, note.getInt("allow_comment"));
	}

	@Test
	public void anEmptyTitleSendsNothingAndBackGivesNoResult() throws Exception {
		PostMessageActivity post = openFromMain();
		type(post, R.id.editTitle, " ");

		click(post, R.id.txtPost);
		settle();
		assertEquals("Please input the title.", toast());
		// Querying as other-device with is_refresh 1 from last_idx 0 still lists only Existing.
		assertEquals(1, post("getMessageList", "device_id", "other-device", "is_refresh", "1", "last_idx", "0").getJSONArray("message_list").length());

		post.onBackPressed();
		assertTrue(post.isFinishing());
		// Leaving with back, without posting, gives RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(post).getResultCode());
	}
}
