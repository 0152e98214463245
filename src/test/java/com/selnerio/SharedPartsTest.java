/*
 * Checks, without any screen flow, the helpers that the screens share. These are AsyncResponse's
 * parsing of server replies, then the Utils helpers for distance, time, preferences, sorting and
 * choosing a location, then ListAnimUtil sizes on a fixed screen, CommonDialog's label reset and
 * the API URLs in Global.
 */
package com.selnerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.location.Location;
import android.view.animation.AnimationSet;
import android.widget.EditText;
import android.widget.TextView;

import com.selnerio.asynctasks.AsyncResponse;
import com.selnerio.dialogs.CommonDialog;
import com.selnerio.global.Global;
import com.selnerio.global.ListAnimUtil;
import com.selnerio.global.Utils;
import com.selnerio.structures.MessageInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class SharedPartsTest extends AppTestBase {

	/**
	 * NOTE is an unclosed JSON object, and each use appends its own closing: more fields and a
	 * brace, or just a brace.
	 */
	private static final String NOTE = "{\"idx\":4,\"user_idx\":2,\"message_title\":\"T\",\"message_body\":\"B\",\"message_latitude\":1.5,"
			+ "\"message_longitude\":2.5,\"author_name\":\"A\",\"message_password\":\"\",\"reg_date\":\"2020-01-02 03:04:05\","
			+ "\"system_message\":2,\"allow_comment\":0";

	@Test
	public void repliesAreParsedAndFailuresRecognised() {
		// A non-zero code is a failure that carries the reply's message; a reply that is not JSON
		// also fails, and a missing message reads as an empty string.
		AsyncResponse failure = new AsyncResponse("{\"code\":3,\"message\":\"No such note.\"}");
		assertFalse(failure.ifSuccess());
		assertEquals("No such note.", failure.getMessage());
		assertFalse(new AsyncResponse("<html>").ifSuccess());
		assertEquals("", new AsyncResponse("{\"code\":1}").getMessage());

		Utils.setIntSetting(app(), Global.PREF_MY_USER_IDX, 9);
		Global.gMyUserIdx = 9;
		// The reply's user_idx of 0 leaves the stored 9 in place. The first entry closes NOTE with
		// a like count and is_exist, and the second has only idx.
		AsyncResponse list = new AsyncResponse("{\"code\":0,\"user_idx\":0,\"message_list\":[" + NOTE + ",\"like_cnt\":3,\"is_exist\":1},{\"idx\":5}]}");
		assertTrue(list.ifSuccess());
		List<MessageInfo> notes = list.GetMessageList(app());
		assertEquals(9, Global.gMyUserIdx);
		assertEquals(2, notes.size());
		MessageInfo note = notes.get(0);
		assertEquals(2.5, note.nMessageLongitude, 0);
		// system_message 2 reads as true and allow_comment 0 as false, and is_exist 1 sets
		// bExistMyLike.
		assertTrue(note.bSystemMessage);
		assertFalse(note.bAllowComment);
		assertEquals(3, note.nLikeCnt);
		assertTrue(note.bExistMyLike);
		assertEquals(5, notes.get(1).nIdx);
		// Fields absent from the entry fall back to an empty title.
		assertEquals("", notes.get(1).strMessageTitle);

		AsyncResponse detail = new AsyncResponse("{\"code\":0,\"message_info\":" + NOTE + "},\"comment_list\":"
				+ "[{\"idx\":1,\"message_idx\":4,\"user_idx\":3,\"comment\":\"Hi\",\"reg_date\":\"2020-01-02 03:04:05\"}]}");
		detail.ifSuccess();
		assertEquals("Hi", detail.GetMessageDetail().commentList.get(0).strComment);
		assertEquals(3, detail.GetCommentList().get(0).nUserIdx);
	}

	@Test
	public void distancesAndTimesAreFormattedForTheUser() {
		// A coordinate equal to DEFAULT_DOUBLE means no known position, and the distance comes out
		// as Double.MAX_VALUE.
		assertEquals(Double.MAX_VALUE, Utils.GetDistance(Global.DEFAULT_DOUBLE, 0, 0, 0), 0);
		// One degree of latitude along a meridian comes to about 111189 m.
		assertEquals(111189, Utils.GetDistance(0, 0, 1, 0), 1);
		// Both formats round down: 999.9 m shows 999m, and 1999 m shows 1Km.
		assertEquals("999m away", Utils.GetFormattedDistance(999.9));
		assertEquals("1Km away", Utils.GetFormattedDistance(1999));

		TimeZone zone = TimeZone.getDefault();
		// Reply times are read as UTC: at GMT+9, 03:04:05 on 2 January becomes 12:04:05, with the
		// date written day first. The default zone is restored in finally, so later tests are
		// unaffected.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"));
		try {
			assertEquals("12:04:05 \n02/01/2020", Utils.ConvertLocalTime("2020-01-02 03:04:05"));
			// An empty string, or a date in another format, gives Unknown.
			assertEquals("Unknown", Utils.ConvertLocalTime(""));
			assertEquals("Unknown", Utils.ConvertLocalTime("02/01/2020"));
		} finally {
			TimeZone.setDefault(zone);
		}
		// A setting never stored reads as DEFAULT_DOUBLE.
		assertEquals(Global.DEFAULT_DOUBLE, Utils.getDoubleSetting(app(), "Missing"), 0);
		Utils.setDoubleSetting(app(), "Set", -0.25);
		assertEquals(-0.25, Utils.getDoubleSetting(app(), "Set"), 0);
	}

	private static MessageInfo info(String strTitle, double nDistance, String strRegDate, int nLikes) {
		MessageInfo info = new MessageInfo();
		info.strMessageTitle = strTitle;
		info.nDistance = nDistance;
		info.strRegDate = strRegDate;
		info.nLikeCnt = nLikes;
		return info;
	}

	/**
	 * Sorts the list in place and joins the titles, so one string shows the resulting order.
	 */
	private static String sorted(List<MessageInfo> list, java.util.Comparator<MessageInfo> comparator) {
		Collections.sort(list, comparator);
		StringBuilder titles = new StringBuilder();
		for (MessageInfo info : list) titles.append(info.strMessageTitle);
		return titles.toString();
	}

	@Test
	public void comparatorsSortNearestNewestAndMostPopularFirst() {
		// a is 300 m, 2020, 1 like; b has no known distance, 2021, 5 likes; c is 10 m, 2019, no
		// likes.
		List<MessageInfo> list = new ArrayList<MessageInfo>(Arrays.asList(
				info("a", 300, "2020-01-01 00:00:00", 1), info("b", Double.MAX_VALUE, "2021-01-01 00:00:00", 5), info("c", 10, "2019-06-01 00:00:00", 0)));
		// Nearest first gives c, a, b, with b's unknown distance last. Newest first and most liked
		// first both give b, a, c.
		assertEquals("cab", sorted(list, Utils.DistanceComparator));
		assertEquals("bac", sorted(list, Utils.DateComparator));
		assertEquals("bac", sorted(list, Utils.PopularComparator));
	}

	/**
	 * Builds a Location with only the provider, time and accuracy set, the three inputs that the
	 * cases below vary.
	 */
	private static Location fix(String strProvider, long time, float accuracy) {
		Location location = new Location(strProvider);
		location.setTime(time);
		location.setAccuracy(accuracy);
		return location;
	}

	@Test
	public void theBetterLocationWeighsAgeAccuracyAndProvider() {
		// current is a GPS reading at time 1000000 ms with 50 m accuracy, and each case passes the
		// candidate first.
		Location current = fix("gps", 1000000, 50);
		assertSame(current, Utils.getBetterLocation(null, current));
		// A candidate 130 s older loses even with 1 m accuracy, while one 130 s newer wins even at
		// 900 m.
		assertSame(current, Utils.getBetterLocation(fix("gps", 1000000 - 130000, 1), current));
		Location newer = fix("network", 1000000 + 130000, 900);
		assertSame(newer, Utils.getBetterLocation(newer, current));
		// A reading 1 s older but more accurate, at 10 m, wins.
		Location accurate = fix("network", 1000000 - 1000, 10);
		assertSame(accurate, Utils.getBetterLocation(accurate, current));
		// A reading 1 s newer that is 150 m less accurate wins from the same provider but loses
		// from a different one; at 250 m less accurate it loses even from the same provider.
		Location worseSame = fix("gps", 1000000 + 1000, 200);
		assertSame(worseSame, Utils.getBetterLocation(worseSame, current));
		assertSame(current, Utils.getBetterLocation(fix("network", 1000000 + 1000, 200), current));
		assertSame(current, Utils.getBetterLocation(fix("gps", 1000000 + 1000, 300), current));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
	public void gridColumnsAndRowHeightsFollowTheScreen() {
		// At 360 by 640 dp in xhdpi the screen is 720 by 1280 px. A 16:9 height is 720*9/16 = 405,
		// and the percentage divides first: 1280/100 = 12, then 12*50 = 600 rather than 640.
		assertEquals(2, ListAnimUtil.getListColumns(app(), true));
		assertEquals(1, ListAnimUtil.getListColumns(app(), false));
		assertEquals(720 * 9 / 16, ListAnimUtil.heightAs169(app()));
		assertEquals(1280 / 100 * 50, ListAnimUtil.heightAsPercentage(app(), 50));
		// The list animation combines two animations over 300 ms.
		AnimationSet set = ListAnimUtil.listViewAnimation(app(), true);
		assertEquals(2, set.getAnimations().size());
		assertEquals(300, set.getDuration());
	}

	@Test
	public void aReusedDialogUndoesTheExportPromptsLabels() {
		CommonDialog dialog = new CommonDialog(Robolectric.buildActivity(Activity.class).setup().get());
		dialog.show();
		// startPassword(true) sets the export labels. Setting an alert afterwards returns OK to
		// its plain label, and startPassword(false) returns the hint to Password.
		dialog.startPassword(true);
		dialog.setAlertMessage("Done", R.drawable.icon_dialog_alert);
		assertEquals("OK", ((TextView)dialog.findViewById(R.id.txtOk)).getText().toString());
		dialog.startPassword(true);
		dialog.startPassword(false);
		assertEquals("Password", ((EditText)dialog.findViewById(R.id.editPassword)).getHint().toString());
	}

	@Test
	public void everyApiUrlIsOnTheConfiguredServer() {
		// Every API URL is built on the selnerio.server.url system property, and during tests that
		// points to the loopback host.
		assertEquals(System.getProperty("selnerio.server.url") + "/api/getMessageList", Global.API_GET_MESSAGE_LIST);
		assertTrue(Global.API_IMPORT_MESSAGES.startsWith("http://127.0.0.1:"));
	}
}
