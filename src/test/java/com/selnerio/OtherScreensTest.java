/*
 * Covers the smaller screens and helpers: MapActivity's marker and bounds, SearchActivity's
 * keyword search with its sorting, opening and blocking, then BlockedListActivity, AboutActivity,
 * SplashActivity and EmptyActivity. The search and blocked-list tests start MainActivity first, so
 * notes are loaded before the screen under test opens. Blocks made on one screen show on the other
 * through the IsBlockMessage_ preferences.
 */
package com.selnerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.selnerio.activities.AboutActivity;
import com.selnerio.activities.BlockedListActivity;
import com.selnerio.activities.EmptyActivity;
import com.selnerio.activities.MainActivity;
import com.selnerio.activities.MapActivity;
import com.selnerio.activities.MessageDetailActivity;
import com.selnerio.activities.SearchActivity;
import com.selnerio.activities.SplashActivity;
import com.selnerio.global.Global;
import com.selnerio.global.Utils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OtherScreensTest extends AppTestBase {

	@Test
	public void theMapShowsOneMarkerAtTheGivenPlace() {
		// The Latitude and Longitude extras place the single marker, and the camera moves to the
		// same point.
		MapActivity activity = Robolectric.buildActivity(MapActivity.class,
				new Intent().putExtra("Latitude", 1.5).putExtra("Longitude", 2.5)).setup().get();

		GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
		assertEquals(1, map.markers.size());
		assertEquals(1.5, map.markers.get(0).options.position.latitude, 0);
		assertEquals(2.5, map.markers.get(0).options.position.longitude, 0);
		assertEquals(2.5, map.cameraUpdate.target.longitude, 0);
	}

	@Test
	public void calculateBoundsSpansTheRadiusAroundItsCentre() {
		MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
		// Each edge of the box lies 500 m from the centre, to within 1 m, along its own axis, and
		// the south and west edges fall below the centre's coordinates.
		LatLngBounds bounds = activity.calculateBounds(new LatLng(LAT, LNG), 500.0);

		assertEquals(500, Utils.GetDistance(LAT, LNG, bounds.northeast.latitude, LNG), 1);
		assertEquals(500, Utils.GetDistance(LAT, LNG, bounds.southwest.latitude, LNG), 1);
		assertEquals(500, Utils.GetDistance(LAT, LNG, LAT, bounds.northeast.longitude), 1);
		assertEquals(500, Utils.GetDistance(LAT, LNG, LAT, bounds.southwest.longitude), 1);
		assertTrue(bounds.southwest.latitude < LAT && bounds.southwest.longitude < LNG);
	}

	/**
	 * Seeds three notes and starts MainActivity to load them before opening search. The function
	 * returns the grid, so the search activity is handed back through opened[0].
	 */
	private static GridView loadAndOpenSearch(SearchActivity[] opened) throws Exception {
		int nOther = newUser("other-device");
		addNote(nOther, "Coffee here", LAT, LNG);
		addNote(nOther, "Coffee far", LAT + 0.1, LNG);
		// By creation order the notes are indexes 1, 2 and 3, and only Tea has a password.
		addNote(nOther, "Tea", LAT, LNG, "message_password", "pw");
		startMain();
		opened[0] = Robolectric.buildActivity(SearchActivity.class).setup().get();
		return (GridView) opened[0].findViewById(R.id.gridView);
	}

	@Test
	public void searchListsTitlesWithTheKeywordAsItIsTyped() throws Exception {
		SearchActivity[] opened = new SearchActivity[1];
		GridView grid = loadAndOpenSearch(opened);
		SearchActivity search = opened[0];
		EditText keyword = (EditText) search.findViewById(R.id.editKeyword);

		// An empty keyword lists nothing.
		assertEquals("0 Airstickies", text(search, R.id.txtNumberOfAirstickies));
		// Matching ignores case, so COFF finds both Coffee titles but not Tea.
		keyword.setText("COFF");
		assertEquals("2 Airstickies", text(search, R.id.txtNumberOfAirstickies));
		assertEquals(View.VISIBLE, search.findViewById(R.id.imgDelete).getVisibility());

		// The in-range switch drops Coffee far, 0.1° away, and a second tap shows both again.
		click(search, R.id.layoutInYourRange);
		assertEquals(Arrays.asList("Coffee here"), titles(grid));
		click(search, R.id.layoutInYourRange);
		assertEquals(2, titles(grid).size());

		// The delete icon clears the keyword, and with it the list.
		click(search, R.id.imgDelete);
		assertEquals("", keyword.getText().toString());
		assertEquals(0, titles(grid).size());
	}

	@Test
	public void searchResultsSortOpenAndBlock() throws Exception {
		SearchActivity[] opened = new SearchActivity[1];
		GridView grid = loadAndOpenSearch(opened);
		SearchActivity search = opened[0];
		((EditText) search.findViewById(R.id.editKeyword)).setText("e");

		click(search, R.id.txtSortBy);
		// Coffee here and Tea are both at the device, so by distance Coffee far comes last, and
		// reversing the order puts it first.
		dialogClick(R.id.txtSortDistance);
		assertEquals("Coffee far", titles(grid).get(2));
		click(search, R.id.imgOrderBy);
		idleFor(600);
		assertEquals("Coffee far", titles(grid).get(0));

		// Tea is protected, so the detail opens only after its password is typed.
		click(grid.getAdapter().getView(titles(grid).indexOf("Tea"), null, grid), R.id.layoutMessage);
		enterPassword("pw");
		assertEquals(MessageDetailActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

		// Row 0 is now Coffee far, index 2; blocking it leaves two rows and sets IsBlockMessage_2.
		click(grid.getAdapter().getView(0, null, grid), R.id.imgBlock);
		dialogClick(R.id.txtYes);
		assertEquals(2, titles(grid).size());
		assertTrue(Utils.getBooleanSetting(app(), "IsBlockMessage_2"));
	}

	@Test
	public void theBlockedListShowsBlockedNotesAndUnblocksThem() throws Exception {
		int nOther = newUser("other-device");
		addNote(nOther, "Blocked", LAT, LNG);
		addNote(nOther, "Shown", LAT, LNG);
		startMain();
		// The block is set only as a preference, after the main list has loaded.
		Utils.setBooleanSetting(app(), "IsBlockMessage_1", true);

		BlockedListActivity blocked = Robolectric.buildActivity(BlockedListActivity.class).setup().get();
		GridView grid = (GridView) blocked.findViewById(R.id.gridView);
		assertEquals(Arrays.asList("Blocked"), titles(grid));
		assertEquals("1 Airstickies", text(blocked, R.id.txtNumberOfAirstickies));

		// Filtering to mine shows no data, since both notes belong to the other user; the second
		// toggle restores all notes.
		click(blocked, R.id.txtNumberOfAirstickies);
		dialogClick(R.id.txtFilterBy);
		assertEquals(View.VISIBLE, blocked.findViewById(R.id.txtNoData).getVisibility());
		click(blocked, R.id.txtNumberOfAirstickies);
		dialogClick(R.id.txtFilterBy);

		click(grid.getAdapter().getView(0, null, grid), R.id.layoutMessage);
		// The blocked note is index 1, the first one created.
		assertEquals(1, shadowOf(blocked).getNextStartedActivity().getIntExtra("MessageIndex", 0));

		// Unblocking the only entry empties the list and sets the counter to 0.
		click(grid.getAdapter().getView(0, null, grid), R.id.imgUnblock);
		dialogClick(R.id.txtYes);
		assertEquals(View.VISIBLE, blocked.findViewById(R.id.txtNoData).getVisibility());
		assertEquals("0 Airstickies", text(blocked, R.id.txtNumberOfAirstickies));

		click(blocked, R.id.txtBack);
		// Leaving returns RESULT_OK to whatever started the blocked list.
		assertEquals(MainActivity.RESULT_OK, shadowOf(blocked).getResultCode());
	}

	@Test
	public void aboutClosesWithBack() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		click(about, R.id.txtBack);
		assertTrue(about.isFinishing());
	}

	@Test
	public void theSplashEndsInTheMainScreen() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Two seconds of clock carry the splash past its wait.
		idleFor(2000);

		assertTrue(splash.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theEmptyScreenShowsItsMessageAndOkOpensTheMainScreenIfClosed() {
		EmptyActivity empty = Robolectric.buildActivity(EmptyActivity.class, new Intent().putExtra("EmptyMessage", "Out of range")).setup().get();
		assertEquals("Out of range", text(dialog().getWindow().getDecorView(), R.id.txtLargeMessage));
		dialogClick(R.id.txtOk);
		assertTrue(empty.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());

		// With gOpenMainActivity set, the main screen counts as already open, so OK only finishes.
		Global.gOpenMainActivity = true;
		empty = Robolectric.buildActivity(EmptyActivity.class, new Intent().putExtra("EmptyMessage", "Again")).setup().get();
		dialogClick(R.id.txtOk);
		assertTrue(empty.isFinishing());
		assertNull(shadowOf(empty).getNextStartedActivity());
	}
}
