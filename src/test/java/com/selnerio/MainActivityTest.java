/*
 * Drives the main list screen end to end under Robolectric. Each test seeds users and notes
 * through the AppTestBase helpers, starts MainActivity, works its controls by clicks, drags,
 * dialogs and keys, and then checks the grid, the counter text, the started intents and the stored
 * settings. The tests share state with the screen through Global, such as gMyUserIdx and
 * gMessageList. Timing is driven by hand: idleFor moves the clock past animations and delays, and
 * waitUntil holds each test until a reply that arrives later has been shown.
 */
package com.selnerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import com.selnerio.activities.MainActivity;
import com.selnerio.activities.MessageDetailActivity;
import com.selnerio.activities.PostMessageActivity;
import com.selnerio.global.Encryption;
import com.selnerio.global.Global;
import com.selnerio.global.Utils;
import com.selnerio.structures.MessageInfo;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

public class MainActivityTest extends AppTestBase {

	/**
	 * Builds a fresh view for one grid position straight from the adapter, so the returned row can
	 * be read or clicked even when the grid has not laid it out.
	 */
	private static View row(MainActivity activity, int nPosition) {
		return grid(activity).getAdapter().getView(nPosition, null, grid(activity));
	}

	@Test
	public void startLoadsTheNotesInRangeAndGivesANewDeviceItsUser() throws Exception {
		int nOther = newUser("other-device");
		// A step of 0.001° of latitude is about 111 m, inside the 500 m range drawn on the map
		// below; 0.1° is about 11 km, so only Near is listed and counted.
		addNote(nOther, "Near", LAT + 0.001, LNG);
		addNote(nOther, "Far", LAT + 0.1, LNG);

		MainActivity activity = startMain();

		// The other device took index 1, so this device is given index 2, and that index is kept
		// both in Global and in the stored preference.
		assertEquals(2, Global.gMyUserIdx);
		assertEquals(2, Utils.getIntSetting(app(), Global.PREF_MY_USER_IDX));
		assertEquals("1 Airstickies", text(activity, R.id.txtNumberOfAirstickies));
		assertEquals(Arrays.asList("Near"), titles(grid(activity)));
	}

	@Test
	public void aNewFixIsSavedAndRefreshesDistancesAndRange() throws Exception {
		int nOther = newUser("other-device");
		// A system note at 0,0 is listed although it lies far out of range; Elsewhere, 0.1° north,
		// is not listed until the device moves.
		addNote(nOther, "Welcome", 0, 0, "system_message", "1");
		addNote(nOther, "Elsewhere", LAT + 0.1, LNG);
		MainActivity activity = startMain();
		assertEquals(Arrays.asList("Welcome"), titles(grid(activity)));

		idleFor(61000);
		// The new position is 0.1° north, beside Elsewhere, which brings that note into range and
		// raises the count to 2.
		setLocation(LAT + 0.1, LNG + 0.001);

		assertEquals(LAT + 0.1, Utils.getDoubleSetting(app(), Global.PREF_GPS_LATITUDE), 1e-9);
		assertEquals("2 Airstickies", text(activity, R.id.txtNumberOfAirstickies));
		int nWelcome = titles(grid(activity)).indexOf("Welcome");
		// The system note's distance reads 0m even though its stored place is 0,0.
		assertEquals("0m away", text(row(activity, nWelcome), R.id.txtDistance));
		// The two rows come in no fixed order, so 1 - nWelcome is the other row. Its 88 m comes
		// from the 0.001° east offset, which is shorter than 111 m because degrees of longitude
		// narrow away from the equator.
		assertEquals("88m away", text(row(activity, 1 - nWelcome), R.id.txtDistance));
	}

	@Test
	public void pullDownLoadsNewerNotes() throws Exception {
		int nOther = newUser("other-device");
		addNote(nOther, "First", LAT, LNG);
		final MainActivity activity = startMain();

		addNote(nOther, "Pulled", LAT, LNG);
		// A drag downward, from y 50 to 300, is a pull-down: it fetches notes newer than those
		// already held, without restarting the screen.
		drag(pullGrid(activity), 50, 300);
		waitUntil(() -> titles(grid(activity)).contains("Pulled"));
		// The pulled note is added to what was already held rather than replacing it, so First and
		// Pulled make 2.
		assertEquals(2, Global.gMessageList.size());
	}

	@Test
	public void theRefreshButtonLoadsNewerNotes() throws Exception {
		int nOther = newUser("other-device");
		addNote(nOther, "First", LAT, LNG);
		final MainActivity activity = startMain();

		addNote(nOther, "Refreshed", LAT, LNG);
		// The refresh icon starts the same load of newer notes as the pull-down.
		click(activity, R.id.imgRefresh);
		waitUntil(() -> titles(grid(activity)).contains("Refreshed"));
		assertEquals(2, Global.gMessageList.size());
	}

	@Test
	public void pullUpPagesThroughOlderNotesUntilTheEmptyPage() throws Exception {
		int nOther = newUser("other-device");
		// The 65 notes all lie in range, which is more than the first load returns, so reaching
		// all of them takes further pages.
		for (int i = 1; i <= 65; i++) addNote(nOther, "Note " + i, LAT, LNG);
		setLocation(LAT, LNG);
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleFor(2000);
		// From here the clock stands still, so the pages still to come are left to the pulls,
		// not to the app's own timer.
		ShadowChoreographer.setPaused(true);
		// Counting starts only once the first page is shown and its load has ended.
		waitUntil(() -> grid(activity).getAdapter().getCount() > 0 && !loading(activity));
		assertTrue(grid(activity).getAdapter().getCount() < 65);

		while (grid(activity).getAdapter().getCount() < 65) {
			final int nCount = grid(activity).getAdapter().getCount();
			// Selecting the last row scrolls the grid to its end before the upward drag that asks
			// for older notes.
			grid(activity).setSelection(nCount - 1);
			idleFor(50);
			drag(pullGrid(activity), 300, 50);
			// nCount is captured on each pass, so the wait ends only after this pull has added
			// rows.
			waitUntil(() -> grid(activity).getAdapter().getCount() > nCount && !loading(activity));
		}
		// One more pull-up after all 65 notes are shown gets an empty page; the checks below
		// confirm that it adds nothing and repeats no note.
		drag(pullGrid(activity), 300, 50);
		settle();
		assertEquals(65, Global.gMessageList.size());
		assertEquals(65, titles(grid(activity)).stream().distinct().count());
	}

	@Test
	public void aFailedReplyLeavesTheListAsItWas() throws Exception {
		addNote(newUser("other-device"), "Kept", LAT, LNG);
		MainActivity activity = startMain();

		// server.clear() runs before the pull, so the pull gets the failed reply the test is named
		// for; the grid and the counter must keep the one note loaded at start.
		server.clear();
		drag(pullGrid(activity), 50, 300);
		settle();

		assertEquals(Arrays.asList("Kept"), titles(grid(activity)));
		assertEquals("1 Airstickies", text(activity, R.id.txtNumberOfAirstickies));
	}

	@Test
	public void theMapShowsTheRangeAndMarkersAndOpensANoteInRange() throws Exception {
		int nOther = newUser("other-device");
		int nNear = addNote(nOther, "Near", LAT + 0.001, LNG);
		addNote(nOther, "Far", LAT + 0.1, LNG);
		MainActivity activity = startMain();

		click(activity, R.id.imgMap);
		// idleFor(600) lets the switch to the map finish before visibility is read.
		idleFor(600);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutMapView).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.layoutListView).getVisibility());

		GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
		// The range circle has a 500 m radius and is centred on the device's latitude.
		assertEquals(500.0, map.circle.radius, 0);
		assertEquals(LAT, map.circle.center.latitude, 0);
		// Markers are drawn for both notes, in and out of range, with Near first.
		assertEquals(2, map.markers.size());
		Marker near = map.markers.get(0), far = map.markers.get(1);
		// Here the near note, in range, gets icon_marker and the far one gets icon_marker1.
		assertEquals(R.drawable.icon_marker, near.options.icon.resourceId);
		assertEquals(R.drawable.icon_marker1, far.options.icon.resourceId);
		assertEquals("Near", text(map.infoWindowAdapter.getInfoWindow(near), R.id.txtTitle));

		// Tapping the out-of-range note's info window starts nothing; tapping the in-range one
		// opens MessageDetailActivity with that note's index in the MessageIndex extra.
		map.onInfoWindowClickListener.onInfoWindowClick(far);
		assertNull(shadowOf(activity).getNextStartedActivity());
		map.onInfoWindowClickListener.onInfoWindowClick(near);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(nNear, intent.getIntExtra("MessageIndex", 0));

		click(activity, R.id.imgList);
		idleFor(600);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutListView).getVisibility());
	}

	@Test
	public void sortAndOrderRearrangeTheList() throws Exception {
		int nOther = newUser("other-device");
		addNote(nOther, "A", LAT + 0.001, LNG);
		// The notes lie about 111, 333 and 222 m away, and B alone gets a like from the other
		// user, which makes it the most popular.
		int nB = addNote(nOther, "B", LAT + 0.003, LNG);
		addNote(nOther, "C", LAT + 0.002, LNG);
		post("setLikeMessage", "message_idx", String.valueOf(nB), "user_idx", String.valueOf(nOther));
		MainActivity activity = startMain();

		click(activity, R.id.txtSortBy);
		assertEquals(View.GONE, dialog().findViewById(R.id.txtSortDate).getVisibility());
		dialogClick(R.id.txtSortDistance);
		assertEquals("Distance", text(activity, R.id.txtSortBy));
		// Nearest first: A at 111 m, C at 222 m, B at 333 m.
		assertEquals(Arrays.asList("A", "C", "B"), titles(grid(activity)));

		// The order icon reverses the current sort, and idleFor(600) lets its list animation end.
		click(activity, R.id.imgOrderBy);
		idleFor(600);
		assertEquals(Arrays.asList("B", "C", "A"), titles(grid(activity)));

		click(activity, R.id.txtSortBy);
		dialogClick(R.id.txtSortPopular);
		// The popular sort puts the most liked first, but the reversed order set above carries
		// over, so B's single like puts it last.
		assertEquals("B", titles(grid(activity)).get(2));
	}

	@Test
	public void theFilterShowsMyNotesOnlyAndBackAll() throws Exception {
		// This user is made for test-device, so Mine counts as one of this device's own notes in
		// the filter below.
		int nMine = newUser("test-device");
		addNote(nMine, "Mine", LAT, LNG);
		addNote(newUser("other-device"), "Theirs", LAT, LNG);
		MainActivity activity = startMain();

		click(activity, R.id.txtNumberOfAirstickies);
		// The filter dialog offers the view not currently shown: My while all notes are listed,
		// All while only mine are.
		assertEquals("My Airstickies", text(dialog().getWindow().getDecorView(), R.id.txtFilterBy));
		dialogClick(R.id.txtFilterBy);
		assertEquals(Arrays.asList("Mine"), titles(grid(activity)));
		// The counter follows the filtered list rather than the full load.
		assertEquals("1 Airstickies", text(activity, R.id.txtNumberOfAirstickies));

		click(activity, R.id.txtNumberOfAirstickies);
		assertEquals("All Airstickies", text(dialog().getWindow().getDecorView(), R.id.txtFilterBy));
		dialogClick(R.id.txtFilterBy);
		assertEquals(2, titles(grid(activity)).size());
	}

	@Test
	public void aNoteOpensAndAProtectedOneAsksForItsPassword() throws Exception {
		int nOther = newUser("other-device");
		int nOpen = addNote(nOther, "Open", LAT, LNG);
		int nLocked = addNote(nOther, "Locked", LAT + 0.001, LNG, "message_password", "secret");
		MainActivity activity = startMain();
		click(activity, R.id.txtSortBy);
		// Sorting by distance fixes the order: Open, at 0 m, is row 0, and Locked, 111 m north, is
		// row 1.
		dialogClick(R.id.txtSortDistance);

		click(row(activity, 0), R.id.layoutMessage);
		assertEquals(nOpen, shadowOf(activity).getNextStartedActivity().getIntExtra("MessageIndex", 0));

		assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.imgPassword).getVisibility());
		click(row(activity, 1), R.id.layoutMessage);
		// Tapping a protected note starts nothing by itself; it opens the password prompt.
		assertNull(shadowOf(activity).getNextStartedActivity());
		enterPassword("wrong");
		assertEquals("Invalid password.", toast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The prompt is opened again for the second try, since the wrong password left nothing
		// open.
		click(row(activity, 1), R.id.layoutMessage);
		enterPassword("secret");
		assertEquals(nLocked, shadowOf(activity).getNextStartedActivity().getIntExtra("MessageIndex", 0));
	}

	@Test
	public void blockingHidesAnotherUsersNoteButNotASystemOrOwnNote() throws Exception {
		int nMine = newUser("test-device"), nOther = newUser("other-device");
		addNote(nOther, "Welcome", 0, 0, "system_message", "1");
		addNote(nMine, "Mine", LAT + 0.0005, LNG);
		int nTheirs = addNote(nOther, "Theirs", LAT + 0.001, LNG);
		MainActivity activity = startMain();
		click(activity, R.id.txtSortBy);
		dialogClick(R.id.txtSortDistance);
		// By distance the system note comes first, then Mine at about 56 m and Theirs at 111 m.
		assertEquals(Arrays.asList("Welcome", "Mine", "Theirs"), titles(grid(activity)));

		// The system note and the user's own note each refuse a block with an alert instead of
		// asking for confirmation.
		click(row(activity, 0), R.id.imgBlock);
		assertEquals("You can't block the System message.", text(dialog().getWindow().getDecorView(), R.id.txtLargeMessage));
		click(row(activity, 1), R.id.imgBlock);
		assertTrue(text(dialog().getWindow().getDecorView(), R.id.txtLargeMessage).startsWith("So sad"));

		click(row(activity, 2), R.id.imgBlock);
		// Another user's note gets a Yes/No confirm, and No leaves all three rows.
		dialogClick(R.id.txtNo);
		assertEquals(3, titles(grid(activity)).size());
		click(row(activity, 2), R.id.imgBlock);
		dialogClick(R.id.txtYes);
		assertEquals(Arrays.asList("Welcome", "Mine"), titles(grid(activity)));
		// The block is kept as a boolean preference whose key is IsBlockMessage_ followed by the
		// note index.
		assertTrue(Utils.getBooleanSetting(app(), "IsBlockMessage_" + nTheirs));
	}

	@Test
	public void theSettingsPanelOpensAndClosesAndItsSwitchesPersist() throws Exception {
		MainActivity activity = startMain();
		View panel = activity.findViewById(R.id.layoutSettingsParent);

		click(activity, R.id.imgSettings);
		idleFor(600);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// The menu key closes the open panel.
		activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		idleFor(600);
		assertEquals(View.GONE, panel.getVisibility());

		click(activity, R.id.imgSettings);
		idleFor(600);
		View settings = activity.findViewById(R.id.layoutSettings);
		long t = android.os.SystemClock.uptimeMillis();
		// A 150 px leftward swipe across the panel, from x 200 to 50, also closes it.
		settings.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 200, 400, 0));
		settings.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 50, 400, 0));
		idleFor(600);
		assertEquals(View.GONE, panel.getVisibility());

		click(activity, R.id.imgSettings);
		idleFor(600);
		// Comment is toggled once, to on; Like is toggled twice and ends where it began, off.
		click(activity, R.id.layoutNotificationComment);
		click(activity, R.id.layoutNotificationLike);
		click(activity, R.id.layoutNotificationLike);
		activity.onBackPressed();
		idleFor(600);
		assertEquals(View.GONE, panel.getVisibility());
		assertTrue(Utils.getBooleanSetting(app(), Global.PREF_NOTIFICATION_COMMENT));
		assertFalse(Utils.getBooleanSetting(app(), Global.PREF_NOTIFICATION_LIKE));

		// A second MainActivity reads the stored switch back into its checkbox.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.chkNotificationComment)).isChecked());
	}

	@Test
	public void exportWritesTheEncryptedUserToTheExportPath() throws Exception {
		final MainActivity activity = startMain();
		File file = new File(Global.DEFAULT_EXPORT_PATH);
		// The parent directories are created first so that the export has a folder to write its
		// file into.
		file.getParentFile().mkdirs();

		click(activity, R.id.txtExport);
		assertEquals("EXPORT", text(dialog().getWindow().getDecorView(), R.id.txtOk));
		enterPassword("pw");
		// The export finishes later, so the wait ends only when the alert shows its Exported
		// message.
		waitUntil(() -> dialog() != null && dialog().isShowing() && ((android.widget.TextView) dialog().findViewById(R.id.txtLargeMessage)).getText().toString().startsWith("Exported"));

		assertEquals(String.format("Exported to [%s].", Global.DEFAULT_EXPORT_PATH), text(dialog().getWindow().getDecorView(), R.id.txtLargeMessage));
		// Decrypting the file's text with the same password and settings gives plain text ending
		// in <> and this device's user index.
		String strPlain = Encryption.getDefault("pw", "Salt", new byte[16]).decryptOrNull(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		assertTrue(strPlain.endsWith("<>" + Global.gMyUserIdx));
		// With any other password, decryptOrNull returns null.
		assertNull(Encryption.getDefault("other", "Salt", new byte[16]).decryptOrNull(new String(Files.readAllBytes(file.toPath()), "UTF-8")));
	}

	/**
	 * Writes an export-style file for nOldUserIdx, encrypted with strPassword, into the cache,
	 * then runs the import flow: the click starts a chooser, the chooser's result hands back that
	 * file's URI, and strImportPassword is typed into the prompt that follows. The plain text, 1<>
	 * followed by the index, has the <> form that export produces.
	 */
	private static MainActivity importFile(String strPassword, int nOldUserIdx, String strImportPassword) throws Exception {
		MainActivity activity = startMain();
		File file = new File(app().getCacheDir(), "export.ini");
		try (FileWriter out = new FileWriter(file)) {
			out.write(Encryption.getDefault(strPassword, "Salt", new byte[16]).encryptOrNull("1<>" + nOldUserIdx));
		}
		click(activity, R.id.txtImport);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		shadowOf(activity).receiveResult(chooser, MainActivity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// idle() lets the result be handled, so the prompt is showing before the password is
		// entered.
		idle();
		enterPassword(strImportPassword);
		return activity;
	}

	@Test
	public void importWithItsPasswordMovesTheOldUsersNotesHere() throws Exception {
		int nOld = newUser("old-device");
		final int nNote = addNote(nOld, "Old note", LAT, LNG);

		importFile("pw", nOld, "pw");
		// The import moves the old user's note to this device's user index, and the note keeps its
		// own index.
		waitUntil(() -> Global.gMessageList.size() == 1 && Global.gMessageList.get(0).nUserIdx == Global.gMyUserIdx);
		assertEquals(nNote, Global.gMessageList.get(0).nIdx);
	}

	@Test
	public void importWithAWrongPasswordChangesNothing() throws Exception {
		int nOld = newUser("old-device");
		addNote(nOld, "Old note", LAT, LNG);

		importFile("pw", nOld, "wrong");
		waitUntil(() -> "Invalid password.".equals(toast()));
		// The server still lists note 1 under the old user.
		assertEquals(nOld, post("getMessageDetail", "message_idx", "1", "user_idx", "1").getJSONObject("message_info").getInt("user_idx"));
	}

	@Test
	public void postingNeedsALocationAndAUser() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(activity, R.id.imgPostMessage);
		// Before any location is known, the post icon only shows a toast.
		assertEquals("Can't get your location. Please try later.", toast());

		setLocation(LAT, LNG);
		settle();
		// A user index of 0 counts as having no user and is reported as an error.
		Global.gMyUserIdx = 0;
		click(activity, R.id.imgPostMessage);
		assertEquals("Error occurs - 1", toast());

		// With location and user index 3 both set, the post screen starts.
		Global.gMyUserIdx = 3;
		click(activity, R.id.imgPostMessage);
		assertEquals(PostMessageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withGpsOffADialogOffersTheLocationSettings() throws Exception {
		addNote(newUser("other-device"), "Any", LAT, LNG);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		setLocation(LAT, LNG);
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleFor(2000);
		// The wait checks for layoutAlert on mCommonDlg, because the dialog is shown only some
		// time after start.
		waitUntil(() -> activity.mCommonDlg != null && activity.mCommonDlg.findViewById(R.id.layoutAlert).getVisibility() == View.VISIBLE);

		assertTrue(text(dialog().getWindow().getDecorView(), R.id.txtLargeMessage).startsWith("Your GPS is turned OFF."));
		dialogClick(R.id.txtOk);
		// OK in that alert opens the system location settings screen.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void backTwiceWithinThreeSecondsExits() throws Exception {
		MainActivity activity = startMain();

		// The first back press only warns; an immediate second press finishes the activity and
		// clears gOpenMainActivity.
		activity.onBackPressed();
		assertEquals("Press again to exit.", toast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertFalse(Global.gOpenMainActivity);
	}
}
