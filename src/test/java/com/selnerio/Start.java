package com.selnerio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.selnerio.pull_to_refresh.PullToRefreshGridView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric from its launcher (with MainApplication, as the manifest names
 * it) against the API server at selnerio.server.url, does the device's part (its ID and the GPS
 * fix given as -Dlatitude and -Dlongitude), lets the splash end and prints what the main screen
 * shows. Not one of the tests: run it by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, System.getProperty("device", "robolectric-device"));
		AppTestBase.setLocation(Double.parseDouble(System.getProperty("latitude", "37.5665")), Double.parseDouble(System.getProperty("longitude", "126.9780")));

		String strLauncher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName();
		Activity activity = Robolectric.buildActivity(Class.forName(strLauncher).asSubclass(Activity.class)).setup().get();
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}

		System.out.println(((TextView) activity.findViewById(R.id.txtNumberOfAirstickies)).getText());
		GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			System.out.println(((TextView) adapter.getView(i, null, grid).findViewById(R.id.txtMessageTitle)).getText());
		}
	}
}
