/*
 * A base class for Robolectric tests that resets the shared server and the app's global state
 * before each test. Its helpers run the main looper, wait on conditions, click and drag views, and
 * read texts, dialogs and toasts. They also call the server's form endpoints directly over HTTP.
 * Tests usually seed data with newUser and addNote, start the app with startMain, then poll with
 * waitUntil, because replies come from other threads and are handled through the main looper.
 */
package com.selnerio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import apiserver.ApiServer;
import com.selnerio.activities.MainActivity;
import com.selnerio.global.Global;
import com.selnerio.pull_to_refresh.PullToRefreshGridView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part for the tests: the API server stand-in on 127.0.0.1 (emptied before each
 * test), the device's ID and GPS fix, the main looper, and the stand-in's HTTP endpoints.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * The GPS fix that startMain gives the device.
	 */
	protected static final double LAT = 37.5665, LNG = 126.9780;
	protected static ApiServer server;

	@Before
	public void resetHostAndServer() throws Exception {
		// The server is made once, on the port of the app's server URL, and kept across tests;
		// only its data is cleared.
		if (server == null) server = new ApiServer(URI.create(Global.SERVER_URL).getPort());
		server.clear();
		// Static fields outlive a test in the same process, so they are reset here.
		Global.gMessageList.clear();
		Global.gMyUserIdx = 0;
		Global.gOpenMainActivity = false;
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static void setLocation(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		// Stamped with the current wall and elapsed times so the fix reads as fresh.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}

	protected static void idle() {
		// Runs everything now due on the main looper, where the app's UI work and network
		// callbacks are handled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Polls for up to 10 seconds and fails with "timed out" past that. Each pass runs the main
	 * looper so delivered replies are handled, then sleeps so network threads can progress.
	 */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			Thread.sleep(10);
		}
	}

	/** Lets replies that may come arrive (for checks that nothing changes). */
	protected static void settle() throws InterruptedException {
		// About 600 milliseconds over 30 passes, and it never fails.
		for (int i = 0; i < 30; i++) {
			idle();
			Thread.sleep(20);
		}
	}

	protected static Object field(Object object, String strName) throws Exception {
		// getDeclaredField looks only at the runtime class, so the field must be declared there
		// and not in a superclass.
		Field field = object.getClass().getDeclaredField(strName);
		field.setAccessible(true);
		return field.get(object);
	}

	/** Whether the main screen is waiting for a list reply. */
	protected static boolean loading(MainActivity activity) {
		try {
			return (Boolean) field(activity, "mRefreshLock");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Starts the launcher activity at the GPS fix (LAT, LNG) and waits for the first list and
	 * the page the app loads a second after it.
	 */
	protected static MainActivity startMain() throws InterruptedException {
		setLocation(LAT, LNG);
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Advances the looper clock by 2 seconds so that timed work due in that span runs.
		idleFor(2000);
		waitUntil(() -> activity.findViewById(R.id.layoutSplash).getVisibility() == View.GONE && !loading(activity));
		// Another second of looper time lets the delayed page request start before the wait for
		// its reply.
		idleFor(1000);
		waitUntil(() -> !loading(activity));
		return activity;
	}

	protected static String text(View root, int nId) {
		return ((TextView) root.findViewById(nId)).getText().toString();
	}

	protected static String text(Activity activity, int nId) {
		return text(activity.getWindow().getDecorView(), nId);
	}

	protected static void click(View root, int nId) {
		root.findViewById(nId).performClick();
		idle();
	}

	protected static void click(Activity activity, int nId) {
		click(activity.getWindow().getDecorView(), nId);
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static void dialogClick(int nId) {
		dialog().findViewById(nId).performClick();
		idle();
	}

	/** Types a password into the common dialog and presses its OK. */
	protected static void enterPassword(String strPassword) {
		((EditText) dialog().findViewById(R.id.editPassword)).setText(strPassword);
		dialogClick(R.id.txtOk);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// The single move jumps straight from fromY to toY, so the distance must exceed the touch
		// slop to count as a pull. x stays at 10 throughout.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, toY, 0));
		idle();
	}

	protected static PullToRefreshGridView pullGrid(MainActivity activity) {
		return (PullToRefreshGridView) activity.findViewById(R.id.pull_refresh_grid);
	}

	protected static GridView grid(MainActivity activity) {
		return pullGrid(activity).getRefreshableView();
	}

	/** The titles the grid shows, in order. */
	protected static List<String> titles(GridView grid) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Builds each row fresh from the adapter, with no recycled view, and reads its title.
			list.add(text(grid.getAdapter().getView(i, null, grid), R.id.txtMessageTitle));
		}
		return list;
	}

	protected static JSONObject post(String strEndpoint, String... keysAndValues) throws Exception {
		StringBuilder form = new StringBuilder();
		// Pairs are read two at a time, so an odd count throws. Values are URL-encoded; keys are
		// sent as given.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(Global.SERVER_URL + "/api/" + strEndpoint).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A non-2xx status makes getInputStream throw, so a refused request fails the test.
		try (InputStream in = connection.getInputStream()) {
			for (int n; (n = in.read()) >= 0; ) bytes.write(n);
		}
		return new JSONObject(bytes.toString("UTF-8"));
	}

	/** A user of another device, for notes that aren't this device's. */
	protected static int newUser(String strDeviceId) throws Exception {
		// Asking for a list as an unseen device returns the user_idx the server assigns to it.
		return post("getMessageList", "device_id", strDeviceId, "is_refresh", "0", "last_idx", "0").getInt("user_idx");
	}

	protected static int addNote(int nUserIdx, String strTitle, double lat, double lng, String... extra) throws Exception {
		String[] fields = {"user_idx", String.valueOf(nUserIdx), "message_title", strTitle,
				"message_latitude", String.valueOf(lat), "message_longitude", String.valueOf(lng)};
		String[] all = new String[fields.length + extra.length];
		System.arraycopy(fields, 0, all, 0, fields.length);
		// Extra key-value pairs are appended after the required fields.
		System.arraycopy(extra, 0, all, fields.length, extra.length);
		return post("addMessage", all).getInt("idx");
	}
}
