/*
 * Checks the note detail screen as a user reaches it. open() seeds a note with one comment, taps
 * its row in MainActivity and builds MessageDetailActivity from the intent that the tap started.
 * The tests then read the shown fields, toggle the like, post comments and open the map, checking
 * both the screen and, through post queries, the server's copy. mNote carries the note index from
 * open() to those queries.
 */
package com.selnerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selnerio.activities.MainActivity;
import com.selnerio.activities.MapActivity;
import com.selnerio.activities.MessageDetailActivity;
import com.selnerio.global.Global;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MessageDetailActivityTest extends AppTestBase {

	private int mNote;

	/** Opens a note with one comment from the main list, as a user does. */
	private MessageDetailActivity open() throws Exception {
		int nOther = newUser("other-device");
		mNote = addNote(nOther, "Hello", LAT, LNG, "message_body", "Body text", "author_name", "Ann");
		post("addComment", "message_idx", String.valueOf(mNote), "user_idx", String.valueOf(nOther), "comment", "First!");
		MainActivity main = startMain();
		click(grid(main).getAdapter().getView(0, null, grid(main)), R.id.layoutMessage);
		Intent intent = shadowOf(main).getNextStartedActivity();

		final MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
		// The detail loads later, so it counts as ready once the title shows and mCommonDlg is
		// null.
		waitUntil(() -> text(detail, R.id.txtTitle).equals("Hello") && detail.mCommonDlg == null);
		return detail;
	}

	private static String comment(Activity detail, int nPosition) {
		// Each comment is a TextView child of layoutCommentList, in posted order, and its text
		// begins with the comment itself.
		return ((TextView) ((ViewGroup) detail.findViewById(R.id.layoutCommentList)).getChildAt(nPosition)).getText().toString();
	}

	@Test
	public void aNoteOpenedFromTheListShowsItsTextAndComments() throws Exception {
		MessageDetailActivity detail = open();

		assertEquals("Body text", text(detail, R.id.txtBody));
		assertEquals("Ann", text(detail, R.id.txtAuthor));
		// The note lies at the device's own position, hence 0m.
		assertEquals("0m away", text(detail, R.id.txtDistance));
		assertEquals("Like 0", text(detail, R.id.txtLikes));
		assertEquals("1 Comments", text(detail, R.id.txtComments));
		assertTrue(comment(detail, 0).startsWith("First!\n"));
	}

	@Test
	public void aLikeAndALikeTakenBackChangeTheCountKeptOnReturn() throws Exception {
		final MessageDetailActivity detail = open();

		// Each tap flips the like, giving Liked 1, then Like 0, then Liked 1 again, and each wait
		// covers that tap's server round trip.
		click(detail, R.id.txtLikes);
		waitUntil(() -> text(detail, R.id.txtLikes).equals("Liked 1"));
		click(detail, R.id.txtLikes);
		waitUntil(() -> text(detail, R.id.txtLikes).equals("Like 0"));
		click(detail, R.id.txtLikes);
		waitUntil(() -> text(detail, R.id.txtLikes).equals("Liked 1"));

		// Going back returns RESULT_OK and puts the final count into the main list's entry, which
		// matches the server's like_cnt.
		click(detail, R.id.txtBack);
		assertTrue(detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertEquals(1, Global.gMessageList.get(0).nLikeCnt);
		assertEquals(1, post("getMessageDetail", "message_idx", String.valueOf(mNote), "user_idx", "1").getJSONObject("message_info").getInt("like_cnt"));
	}

	@Test
	public void aCommentIsPostedAndListedButAnEmptyOneIsNotSent() throws Exception {
		final MessageDetailActivity detail = open();

		((EditText) detail.findViewById(R.id.editComment)).setText("  ");
		// Text of spaces only is rejected with a toast and is not sent.
		click(detail, R.id.txtSend);
		assertEquals("Please input the comment.", toast());

		((EditText) detail.findViewById(R.id.editComment)).setText("Nice one");
		click(detail, R.id.txtSend);
		// The count of 2 is the seeded comment plus this one; the wait also covers the dialog
		// closing.
		waitUntil(() -> text(detail, R.id.txtComments).equals("2 Comments") && detail.mCommonDlg == null);
		assertTrue(comment(detail, 1).startsWith("Nice one\n"));
		// The input field is cleared once the comment is sent.
		assertEquals("", text(detail, R.id.editComment));
		assertEquals(2, post("getCommentList", "message_idx", String.valueOf(mNote)).getJSONArray("comment_list").length());
	}

	@Test
	public void theMapControlOpensTheMapAtTheNote() throws Exception {
		MessageDetailActivity detail = open();

		// The map intent carries the note's own coordinates as its Latitude and Longitude extras.
		click(detail, R.id.txtMap);
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(LAT, intent.getDoubleExtra("Latitude", 0), 1e-9);
		assertEquals(LNG, intent.getDoubleExtra("Longitude", 0), 1e-9);
	}
}
