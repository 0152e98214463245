/*
 * Runs the main screen: a splash sequence, then a grid and a map of nearby messages loaded from a
 * server, plus a slide-in settings panel. Each server page is appended to Global.gMessageList.
 * RefreshPage then filters that list, measures distances, draws the map and hands the in-range
 * subset to RefreshListView for sorting and display. Paging chains itself: after each non-empty
 * page, refreshRunnable asks for the next one, and mRefreshLock allows only one list request at a
 * time. The settings panel also exports and imports the user index as a password-encrypted file,
 * and a confirmed import reloads the list from the first page.
 */
package com.selnerio.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnerio.R;
import com.selnerio.asynctasks.AsyncResponse;
import com.selnerio.asynctasks.OnAsyncTaskListener;
import com.selnerio.dialogs.CommonDialog;
import com.selnerio.dialogs.FilterByDialog;
import com.selnerio.dialogs.SortByDialog;
import com.selnerio.global.Encryption;
import com.selnerio.global.Global;
import com.selnerio.global.Utils;
import com.selnerio.pull_to_refresh.PullToRefreshBase;
import com.selnerio.pull_to_refresh.PullToRefreshBase.OnRefreshListener2;
import com.selnerio.pull_to_refresh.PullToRefreshGridView;
import com.selnerio.structures.MessageInfo;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseFragmentActivity implements OnClickListener {
	/**
	 * Two back presses less than 3000 ms apart exit. A second press 2500 ms after the first
	 * finishes the activity; one 3200 ms after only re-arms the timer.
	 */
	private final static long BACK_PRESS_TIME_INTERVAL = 3000;
	/**
	 * Delay before the next page is requested after a non-empty page arrives.
	 * REFRESH_LONG_INTERVAL is the wait before trying again when a request is still in flight.
	 */
	private final static long REFRESH_SHORT_INTERVAL = 1000;
	private final static long REFRESH_LONG_INTERVAL = 5000;
	/**
	 * Number of splash steps. mSplashIdx runs 0 to 3, one scale animation each, and the list load
	 * starts when the step that leaves the index at 4 ends.
	 */
	private final static int MAX_SPLASH_ANIMATION_CNT = 4;

	/**
	 * X positions of the down and up touches on the settings panel. getX reports pixels, so
	 * MIN_DISTANCE is a 50-pixel leftward swipe.
	 */
	private float mTouchX1, mTouchX2;
	private final int MIN_DISTANCE = 50;

	private Handler mHandler = null;
	private LatLng mMyLatLng = null;
	private GoogleMap mGoogleMap = null;
	private GridView mGridView = null;
	private GridAdapter mGridAdapter = null;
	private PullToRefreshGridView mPullRefreshGridView = null;
	
	/**
	 * Every message that is neither blocked nor filtered out, sorted by distance; used for map
	 * markers. mAvailableList holds only system and in-range messages and feeds the grid.
	 * mHashMapMessage maps marker id to message for in-range markers only.
	 */
	private List<MessageInfo> mMessageList = new ArrayList<MessageInfo>();
	private List<MessageInfo> mAvailableList = new ArrayList<MessageInfo>();
	private HashMap<String, MessageInfo> mHashMapMessage = new HashMap<String, MessageInfo>();
	private RefreshReceiver mRefreshReceiver = null;

	/**
	 * Only 0 and 1 ever occur, because showAllMyList flips it with 1 - mFilterBy.
	 */
	private int mFilterBy = 0;				// 0: All, 1: My Only
	private int mOrderBy = Global.ORDER_BY_ASC;

	/**
	 * One guard shared by the settings, order-by, list and map animations. While any of them runs,
	 * a request to start another is ignored.
	 */
	private boolean mIsAnimation = false;
	private boolean mShowSettings = false;
	private long mPrevBackPressed = 0;
	
	/**
	 * mIsSplash blocks the back key until the splash ends. mNeedCheckedGPS is set when the splash
	 * ends and consumed once by RefreshPage.
	 */
	private boolean mIsSplash = true;
	private boolean mNeedCheckedGPS = false;
	/**
	 * Copies of the GetMessageListTask arguments, kept for the listener because the response
	 * arrives later.
	 */
	private boolean mNeedShowProgress = true;
	private boolean mIsRefresh = false;
	/**
	 * True from the moment a list request is sent until its listener finishes, so requests never
	 * overlap. mLastIdx is the paging cursor.
	 */
	private boolean mRefreshLock = false;
	private int mLastIdx = 0;
	private int mSplashIdx = 0;

	/**
	 * Sets the global open flag, which activityFinish clears. It loads the stored user index
	 * before the splash, so the first list request can identify the user by index when one is
	 * stored.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		// Other code can read this flag to tell whether the main screen is open; activityFinish
		// resets it.
		Global.gOpenMainActivity = true;
		
		CommonInit();

		Global.gMyUserIdx = Utils.getIntSetting(mContext, Global.PREF_MY_USER_IDX);

		startSplashAnimation();		
	}

	/**
	 * Registers the refresh receiver, which activityFinish unregisters, and routes all header and
	 * settings clicks to onClick. It sets up pull-to-refresh: pulling down asks for messages newer
	 * than the newest known index, pulling up continues paging from mLastIdx, and neither shows a
	 * progress dialog. It then configures the map when getMap returns one.
	 */
	@Override
	public void InitView() {
		mHandler = new Handler();

		mRefreshReceiver = new RefreshReceiver();
		registerReceiver(mRefreshReceiver, new IntentFilter(Global.ACTION_REFRESH_LIST));
		
		findViewById(R.id.imgSearch).setOnClickListener(this);
		findViewById(R.id.imgSettings).setOnClickListener(this);
		findViewById(R.id.imgPostMessage).setOnClickListener(this);

		findViewById(R.id.imgRefresh).setOnClickListener(this);
		findViewById(R.id.imgMap).setOnClickListener(this);
		findViewById(R.id.imgList).setOnClickListener(this);
		findViewById(R.id.imgOrderBy).setOnClickListener(this);

		findViewById(R.id.txtSettings).setOnClickListener(this);
		findViewById(R.id.layoutSettingsParent).setOnClickListener(this);
		findViewById(R.id.layoutNotificationComment).setOnClickListener(this);
		findViewById(R.id.layoutNotificationLike).setOnClickListener(this);
		findViewById(R.id.txtBlockedList).setOnClickListener(this);
		findViewById(R.id.txtAbout).setOnClickListener(this);
		findViewById(R.id.txtSortBy).setOnClickListener(this);
		findViewById(R.id.txtNumberOfAirstickies).setOnClickListener(this);
		findViewById(R.id.txtExport).setOnClickListener(this);
		findViewById(R.id.txtImport).setOnClickListener(this);
		findViewById(R.id.imgSettingsRest).setOnClickListener(this);

		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		mGridView = mPullRefreshGridView.getRefreshableView();
		mPullRefreshGridView.setOnRefreshListener(new OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				mNeedShowProgress = false;
				GetMessageListTask(false, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				mNeedShowProgress = false;
				GetMessageListTask(false, false);
			}
		});

		// Shown by the pull-to-refresh grid whenever the adapter holds no rows.
		TextView txtNoData = new TextView(mContext);
		txtNoData.setGravity(Gravity.CENTER);
		txtNoData.setTextColor(getResources().getColor(R.color.font_color));
		txtNoData.setText("Pull to refresh ...");
		mPullRefreshGridView.setEmptyView(txtNoData);

		// Bound to mMessageList at first; the first RefreshListView rebinds the adapter to
		// mAvailableList.
		mGridAdapter = new GridAdapter();
		mGridAdapter.setListData(mMessageList);
		mGridView.setAdapter(mGridAdapter);
		
		((TextView)findViewById(R.id.txtSortBy)).setText(Global.SORT_BY_DATE);
		((CheckBox)findViewById(R.id.chkNotificationComment)).setChecked(Utils.getBooleanSetting(mContext, Global.PREF_NOTIFICATION_COMMENT));
		((CheckBox)findViewById(R.id.chkNotificationLike)).setChecked(Utils.getBooleanSetting(mContext, Global.PREF_NOTIFICATION_LIKE));
		
		((CheckBox)findViewById(R.id.chkNotificationComment)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle is saved at once. The listeners are attached after setChecked
				// restores the saved values, so that restore does not write back.
				Utils.setBooleanSetting(mContext, Global.PREF_NOTIFICATION_COMMENT, isChecked);
			}
		});
		
		((CheckBox)findViewById(R.id.chkNotificationLike)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Utils.setBooleanSetting(mContext, Global.PREF_NOTIFICATION_LIKE, isChecked);
			}
		});

		// The result is not checked. Every later map call sits inside the mGoogleMap null check.
		GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
		mGoogleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
		if (mGoogleMap != null) {
			// The built-in location dot is off; RefreshPage draws its own range circle around the
			// user instead.
			mGoogleMap.setMyLocationEnabled(false);
			mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
			mGoogleMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					// Only in-range markers are registered, so tapping the info window of an
					// out-of-range marker does nothing. A message with a password goes through the
					// password dialog before the detail screen opens.
					if (mHashMapMessage.containsKey(marker.getId())) {
						final MessageInfo info = mHashMapMessage.get(marker.getId());
						if (info.strMessagePassword.equals("")) {
							gotoMessageDetailActivity(info.nIdx);
						} else {
							showInputPasswordDialog(info);
						}
					}
				}
			});
			
			mGoogleMap.setInfoWindowAdapter(new InfoWindowAdapter() {
				
				// Returning a full custom view here replaces the whole info window, which shows
				// only the marker title. getInfoContents returning null is used only when this
				// method returns null, and it never does.
				@Override
				public View getInfoWindow(Marker marker) {
					View view = getLayoutInflater().inflate(R.layout.layout_map_info, null);
					((TextView)view.findViewById(R.id.txtTitle)).setText(marker.getTitle());
					return view;
				}
				
				@Override
				public View getInfoContents(Marker marker) {
					return null;
				}
			});
		}
		
		// Swiping left on the settings panel closes it
		findViewById(R.id.layoutSettings).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN stores the start x. On ACTION_UP, a down at 300 and an up at 200
				// give 100, which is over 50, so the panel toggles. Returning false leaves the
				// event to the view's normal handling.
				switch(event.getAction()){
	                case MotionEvent.ACTION_DOWN:
	                    mTouchX1 = event.getX(); 
	                    break;
	                case MotionEvent.ACTION_UP:
	                    mTouchX2 = event.getX();
	                    if (mTouchX1 - mTouchX2 > MIN_DISTANCE) {
	        				startSettingAnimation();
	                    }
	                    break;
				}
				return false;
			}
		});
	}

	/**
	 * Each call builds one scale step chosen by mSplashIdx, starts it and increments the index.
	 * The step's end callback calls this method again until the index reaches 4. Step 0 holds the
	 * logo at full size for 1000 ms, step 1 grows it to 1.3 in 250 ms, and step 2 shrinks it from
	 * 1.3 to 0 in 250 ms. Step 3 shrinks the whole splash layout to 0 in 100 ms.
	 */
	private void startSplashAnimation() {
		// These defaults are always replaced, because every index that reaches the switch, 0 to 3,
		// has a case.
		float fScaleFrom = 0.0f, fScaleTo = 1.0f;
		long lngDuration = 500;
		
		switch (mSplashIdx) {
			case 0:
				fScaleFrom = 1.0f;
				fScaleTo = 1.0f;
				lngDuration = 1000;
				break;
				
			case 1:
				fScaleFrom = 1.0f;
				fScaleTo = 1.3f;
				lngDuration = 250;
				break;

			case 2:
				fScaleFrom = 1.3f;
				fScaleTo = 0.0f;
				lngDuration = 250;
				break;

			case 3:
				fScaleFrom = 1.0f;
				fScaleTo = 0.0f;
				lngDuration = 100;
				break;
		}

		ScaleAnimation scale = new ScaleAnimation(
				fScaleFrom, fScaleTo, 
				fScaleFrom, fScaleTo, 
				Animation.RELATIVE_TO_SELF, 0.5f, 
                Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(lngDuration);
		// Keeps the final scale, so the next step starts where this one ended; step 1 leaves the
		// logo at 1.3, which is where step 2 begins.
		scale.setFillAfter(true);
		scale.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				// The index was already incremented after start, so after step 3 this sees 4. It
				// then hides the splash, arms the one-time GPS check and loads the first page with
				// a progress dialog.
				if (mSplashIdx < MAX_SPLASH_ANIMATION_CNT) {
					startSplashAnimation();
				} else {
					findViewById(R.id.layoutSplash).setVisibility(View.GONE);

					mNeedCheckedGPS = true;
					// Cleared so the first page is not appended to messages kept from an earlier
					// load.
					Global.gMessageList.clear();
					GetMessageListTask(true, false);
					mIsSplash = false;
				}
			}
		});
		
		// Steps 0 to 2 animate only the logo; step 3 (index MAX-1) scales the whole splash layout
		// away.
		if (mSplashIdx < (MAX_SPLASH_ANIMATION_CNT-1)) {
			findViewById(R.id.txtLogo).startAnimation(scale);
		} else {
			findViewById(R.id.layoutSplash).startAnimation(scale);
		}
		
		mSplashIdx++;
	}

	/**
	 * Registration blocks, so it runs on a background thread. Any exception is only printed.
	 * RefreshPage calls this on every rebuild for as long as no push ID is stored.
	 */
	private void GetMyPushID() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mContext);
					gcm.register("YOUR_GCM_SENDER_ID");
					Utils.printDebug(null, "Push ID received.");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return null;
			}
		}.execute(null, null, null);
	}

	/**
	 * The sort key is the text of the sort-by label, which showSortByList updates. It picks the
	 * distance, date or popularity comparator and reverses it for descending order. It sorts
	 * mAvailableList in place, then rebinds and redraws the grid. If the label matches none of the
	 * three keys, the list keeps its current order.
	 */
	private void RefreshListView() {
		String strSortBy = ((TextView)findViewById(R.id.txtSortBy)).getText().toString();
		if (strSortBy.equals(Global.SORT_BY_DISTANCE)) {
			if (mOrderBy == Global.ORDER_BY_ASC) {
				Collections.sort(mAvailableList, Utils.DistanceComparator);
			} else if (mOrderBy == Global.ORDER_BY_DESC) {
				Collections.sort(mAvailableList, Collections.reverseOrder(Utils.DistanceComparator));
			}
		} else if (strSortBy.equals(Global.SORT_BY_DATE)) {
			if (mOrderBy == Global.ORDER_BY_ASC) {
				Collections.sort(mAvailableList, Utils.DateComparator);
			} else if (mOrderBy == Global.ORDER_BY_DESC) {
				Collections.sort(mAvailableList, Collections.reverseOrder(Utils.DateComparator));
			}
		} else if (strSortBy.equals(Global.SORT_BY_POPULAR)) {
			if (mOrderBy == Global.ORDER_BY_ASC) {
				Collections.sort(mAvailableList, Utils.PopularComparator);
			} else if (mOrderBy == Global.ORDER_BY_DESC) {
				Collections.sort(mAvailableList, Collections.reverseOrder(Utils.PopularComparator));
			}
		}
		
		mGridAdapter.setListData(mAvailableList);
		mGridAdapter.notifyDataSetChanged();
	}
		
	/**
	 * Rebuilds both display lists from Global.gMessageList. A null location means the current
	 * location is read first. Blocked messages, and other users' messages in "my only" mode, are
	 * skipped completely. Every other message goes into mMessageList, but only system messages and
	 * messages within DEFAULT_RANGE go into mAvailableList. The map, the grid, the count label,
	 * push registration and the one-time GPS prompt are then updated in that order.
	 */
	private void RefreshPage(LatLng newLatLng) {
		if (newLatLng == null) {
			mMyLatLng = Utils.GetMyLocation(mContext);
		} else {
			mMyLatLng = newLatLng;
		}

		mMessageList.clear();
		mAvailableList.clear();
		int nAvailableCnt = 0;

		for (MessageInfo info : Global.gMessageList) {
			// Blocking is stored as one boolean preference per message, keyed by formatting the
			// message index into PREF_IS_BLOCK_MESSAGE. BlockMessage writes it.
			if (Utils.getBooleanSetting(mContext, String.format(Global.PREF_IS_BLOCK_MESSAGE, info.nIdx))) {
				continue;
			}
			
			if (mFilterBy == 1) {
				if (info.nUserIdx != Global.gMyUserIdx) {
					continue;
				}
			}
			
			// These objects are shared with the global list and reused on every rebuild, so the
			// values from the last location are reset first. A message with no usable position
			// keeps MAX_VALUE and "Unknown".
			info.bIsInRange = false;
			info.nDistance = Double.MAX_VALUE;
			info.strDistance = "Unknown";

			// A system message is moved to the user's position when one is known, is given
			// distance 0 and is always available.
			if (info.bSystemMessage) {
				if (mMyLatLng != null) {
					info.nMessageLatitude = mMyLatLng.latitude;
					info.nMessageLongitude = mMyLatLng.longitude;
				}
				info.nDistance = 0;
				info.strDistance = Utils.GetFormattedDistance(info.nDistance);
				info.bIsInRange = true;
				mAvailableList.add(info);
				nAvailableCnt++;
			} else {
				// Distance needs both a user location and message coordinates that differ from
				// DEFAULT_DOUBLE; otherwise the message is listed but never in range.
				if ((mMyLatLng != null)
						&& (info.nMessageLatitude != Global.DEFAULT_DOUBLE) 
						&& (info.nMessageLongitude != Global.DEFAULT_DOUBLE)) {

					info.nDistance = Utils.GetDistance(
							mMyLatLng.latitude, mMyLatLng.longitude, 
							info.nMessageLatitude, info.nMessageLongitude);
					info.strDistance = Utils.GetFormattedDistance(info.nDistance);
					// The check uses <=, so a message exactly at the range limit is included. The
					// same constant sets the map circle radius, which the maps library takes in
					// meters.
					if (info.nDistance <= Global.DEFAULT_RANGE) {
						info.bIsInRange = true;
						mAvailableList.add(info);
						nAvailableCnt++;
					}
				}
			}

			mMessageList.add(info);
		}
		
		Collections.sort(mMessageList, Utils.DistanceComparator);

		if (mGoogleMap != null) {
			// The map and the marker table are cleared together, so the table never holds ids of
			// markers that were removed.
			mGoogleMap.clear();
			mHashMapMessage.clear();
			if (mMyLatLng != null) {
				mGoogleMap.addCircle(new CircleOptions()
									    .center(mMyLatLng)
									    .radius(Global.DEFAULT_RANGE)
									    .strokeColor(getResources().getColor(R.color.circle_border_color))
									    .strokeWidth(Global.CIRCLE_BORDER)
									    .fillColor(Color.TRANSPARENT));

				// The camera fits the bounds around the user's range into a square whose width and
				// height both equal the display width converted from dp to pixels, with no
				// padding. It is skipped when no bounds are returned.
				float mapWidthInDP = GetDisplayWidthInDp();
				int mapSideInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mapWidthInDP, getResources().getDisplayMetrics());
				LatLngBounds latLngBounds = calculateBounds(mMyLatLng, Global.DEFAULT_RANGE);
				if (latLngBounds != null) {
					CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, mapSideInPixels, mapSideInPixels, 0);
					mGoogleMap.animateCamera(cameraUpdate);
				}
			}
			
			for (MessageInfo info : mMessageList) {
				if ((info.nMessageLatitude != Global.DEFAULT_DOUBLE) 
						&& (info.nMessageLongitude != Global.DEFAULT_DOUBLE)) {
					DrawMarker(info);
				}
			}
		}

		RefreshListView();
		// The label counts only available messages, not every marker drawn.
		showMessage(String.format("%d Airstickies", nAvailableCnt));

		if (Utils.getStringSetting(mContext, Global.PREF_MY_PUSH_ID).equals("")) {
			GetMyPushID();
		}
		
		// Consumed once, so the GPS prompt follows only the first rebuild after the splash.
		if (mNeedCheckedGPS) {
			mNeedCheckedGPS = false;
			CheckGPSOpen();
		}
	}
	
	/**
	 * Returns whether the GPS provider is enabled. When it is off, and this is not a debug build,
	 * it shows an alert dialog; a dismissal with return code 1 opens the system location settings.
	 * The message is set after show(), the same order every CommonDialog in this class uses.
	 */
	private boolean CheckGPSOpen() {
		boolean bOpened = true;
		
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			bOpened = false;
			if (!Global._DEBUG_) {
				mCommonDlg = new CommonDialog(MainActivity.this);
				mCommonDlg.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (mCommonDlg.mReturnCode == 1) {
							startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						}
					}
				});
				mCommonDlg.show();
				mCommonDlg.setAlertMessage("Your GPS is turned OFF.\nPlease turn it ON to use this application!", R.drawable.icon_dialog_alert);
			}
		}
		
		return bOpened;
	}
	
	/**
	 * In-range messages get one marker icon and the others get a second. Only in-range markers are
	 * stored by marker id, which is what lets their info windows open the message.
	 */
	private void DrawMarker(MessageInfo info) {
		BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(info.bIsInRange ? R.drawable.icon_marker : R.drawable.icon_marker1);
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(new LatLng(info.nMessageLatitude, info.nMessageLongitude));
		markerOptions.title(info.strMessageTitle);
		markerOptions.icon(icon);
		Marker marker = mGoogleMap.addMarker(markerOptions);
		if (info.bIsInRange) {
			mHashMapMessage.put(marker.getId(), info);
		}
	}

	/**
	 * Holds a reference to whichever list it was given, not a copy. Changes to that list show up
	 * only after notifyDataSetChanged.
	 */
	private class GridAdapter extends BaseAdapter {
		private List<MessageInfo> messageList;
	
		public int getCount() {
			return messageList.size();
		}
	
		/**
		 * Returns the position rather than the message; getView reads the list directly.
		 */
		public Object getItem(int position) {
			return position;
		}
	
		public long getItemId(int position) {
			return position;
		}
		
		public void setListData(List<MessageInfo> messageList) {
			this.messageList = messageList;
		}
	
		/**
		 * Binds one row, reusing the recycled view and its cached ViewHolder when one is passed
		 * in. A position past the end returns convertView unchanged. Any exception while filling
		 * fields is printed, and the click handlers are attached afterwards either way.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (position < getCount()) {
			    final MessageInfo info = messageList.get(position);
			    ViewHolder viewHolder;
			    if (convertView == null) {
			    	view = getLayoutInflater().inflate(R.layout.row_message, parent, false);
			        viewHolder = new ViewHolder();
			        viewHolder.layoutMessage = (LinearLayout) view.findViewById(R.id.layoutMessage);
			        viewHolder.txtMessageTitle = (TextView) view.findViewById(R.id.txtMessageTitle);
			        viewHolder.txtDistance = (TextView) view.findViewById(R.id.txtDistance);
			        viewHolder.txtRegDate = (TextView) view.findViewById(R.id.txtRegDate);
			        viewHolder.txtLikes = (TextView) view.findViewById(R.id.txtLikes);
			        viewHolder.txtComments = (TextView) view.findViewById(R.id.txtComments);
			        viewHolder.imgPassword = (ImageView) view.findViewById(R.id.imgPassword);
			        viewHolder.imgBlock = (ImageView) view.findViewById(R.id.imgBlock);
			        view.setTag(viewHolder);
			    } else {
			        viewHolder = (ViewHolder) view.getTag();
			    }
			    
			    try {
					// The lock icon appears only when the message has a non-empty password; the
					// comment count appears only when comments are allowed.
					if (!info.strMessagePassword.equals("")) {
						viewHolder.imgPassword.setVisibility(View.VISIBLE);
					} else {
						viewHolder.imgPassword.setVisibility(View.GONE);
					}

					if (info.bAllowComment) {
						viewHolder.txtComments.setText(String.valueOf(info.nCommentCnt));
						viewHolder.txtComments.setVisibility(View.VISIBLE);
					} else {
						viewHolder.txtComments.setVisibility(View.GONE);
					}
				    
				    viewHolder.txtMessageTitle.setText(info.strMessageTitle);
				    viewHolder.txtDistance.setText(info.strDistance);
				    viewHolder.txtRegDate.setText(Utils.ConvertLocalTime(info.strRegDate));
				    viewHolder.txtLikes.setText(String.valueOf(info.nLikeCnt));
			    } catch (Exception e) {
			    	e.printStackTrace();
			    }
				
			    // Listeners are replaced on every bind, because a recycled row may now show a
			    // different message and each listener captures this row's info. Tapping a row
			    // whose message is out of range does nothing.
			    viewHolder.layoutMessage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (info.bIsInRange) {
							if (info.strMessagePassword.equals("")) {
								gotoMessageDetailActivity(info.nIdx);
							} else {
								showInputPasswordDialog(info);
							}
						}
					}
				});
			    
			    viewHolder.imgBlock.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						BlockMessage(info);
					}
				});
			    
			    // The empty listener makes the row root clickable, so a tap outside the inner
			    // layout and the block icon has no further effect.
			    view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
			
			return view;
		}
	
		/**
		 * Caches the child views of one row so findViewById runs only when the row is first
		 * inflated.
		 */
		private class ViewHolder {
			public LinearLayout layoutMessage;
			public TextView txtMessageTitle;
			public TextView txtDistance;
			public TextView txtRegDate;
			public TextView txtLikes;
			public TextView txtComments;
			public ImageView imgPassword;
			public ImageView imgBlock;
		}
	}
	
	/**
	 * Swaps which panel is shown and which toggle button is offered. showListView is its mirror
	 * image, and the two animation methods call these when their slide ends.
	 */
	private void showMapView() {
		findViewById(R.id.imgMap).setVisibility(View.GONE);
		findViewById(R.id.imgList).setVisibility(View.VISIBLE);
		findViewById(R.id.layoutMapView).setVisibility(View.VISIBLE);
		findViewById(R.id.layoutListView).setVisibility(View.GONE);
	}
	
	private void showListView() {
		findViewById(R.id.imgMap).setVisibility(View.VISIBLE);
		findViewById(R.id.imgList).setVisibility(View.GONE);
		findViewById(R.id.layoutMapView).setVisibility(View.GONE);
		findViewById(R.id.layoutListView).setVisibility(View.VISIBLE);
	}
	
	private void showMessage(String strMessage) {
		((TextView)findViewById(R.id.txtNumberOfAirstickies)).setText(strMessage);
	}
	
	/**
	 * Opens the detail screen for one message index. Its RESULT_OK result makes onActivityResult
	 * rebuild the page from the global list.
	 */
	private void gotoMessageDetailActivity(int nMessageIdx) {
		Intent intent = new Intent(MainActivity.this, MessageDetailActivity.class);
		intent.putExtra(Global.EXTRA_MESSAGE_INDEX, nMessageIdx);
		startActivityForResult(intent, Global.RESULT_MESSAGE_DETAIL);
		overridePendingTransition(R.anim.start1, R.anim.start2);
	}
	
	/**
	 * Compares the entered password with the message's stored password by plain string equality. A
	 * match opens the detail screen; a mismatch only shows a short notice.
	 */
	private void showInputPasswordDialog(final MessageInfo info) {
		mCommonDlg = new CommonDialog(MainActivity.this);
		mCommonDlg.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mCommonDlg.mReturnCode == 1) {
					if (info.strMessagePassword.equals(mCommonDlg.mStrPassword)) {
						gotoMessageDetailActivity(info.nIdx);
					} else {
						Utils.printDebug(mContext, "Invalid password.");
					}
				}
			}
		});
		mCommonDlg.show();
		mCommonDlg.startPassword(false);
	}
	
	/**
	 * System messages and the user's own messages cannot be blocked and get an alert instead. For
	 * any other message, a confirmed dialog (return code 1) stores the block flag and rebuilds
	 * with the current location, and RefreshPage then skips that message.
	 */
	private void BlockMessage(final MessageInfo info) {
		if (info.bSystemMessage) {
			mCommonDlg = new CommonDialog(MainActivity.this);
			mCommonDlg.show();
			mCommonDlg.setAlertMessage("You can't block the System message.", R.drawable.icon_dialog_alert);
		} else {
			if (info.nUserIdx == Global.gMyUserIdx) {
				mCommonDlg = new CommonDialog(MainActivity.this);
				mCommonDlg.show();
				mCommonDlg.setAlertMessage("So sad… You don’t like you own Selnerio anymore?", R.drawable.icon_dialog_confirm);
			} else {
				String strLargeMessage = "Are you sure you want to block this Selnerio?";
				String strSmallMessage = "(If you change your mind you can find it in the Ignored Airstickies list, in the Settings menu)";
				
				mCommonDlg = new CommonDialog(MainActivity.this);
				mCommonDlg.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (mCommonDlg.mReturnCode == 1) {
							Utils.setBooleanSetting(
									mContext, 
									String.format(Global.PREF_IS_BLOCK_MESSAGE, info.nIdx), 
									true);
							RefreshPage(mMyLatLng);
						}
					}
				});
				mCommonDlg.show();
				mCommonDlg.setConfirmMessage(strLargeMessage, strSmallMessage, R.drawable.icon_dialog_alert);
			}
		}
	}

	/**
	 * Posting needs a current location fix and a non-zero user index. With no fix, it shows the
	 * GPS prompt as well as a notice.
	 */
	private void gotoPostMessageActivity() {
		if (Utils.GetMyLocation(mContext) == null) {
			CheckGPSOpen();
			Utils.printDebug(mContext, "Can't get your location. Please try later.");
		} else if (Global.gMyUserIdx == 0) {
			Utils.printDebug(mContext, "Error occurs - 1");
		} else {
			startActivityForResult(new Intent(MainActivity.this, PostMessageActivity.class), Global.RESULT_POST_MESSAGE);
			overridePendingTransition(R.anim.start1, R.anim.start2);
		}
	}

	/**
	 * Acts only on RESULT_OK. A new post fetches newer messages with a progress dialog. Returning
	 * from the detail or blocked-list screen rebuilds locally, so unblocked messages reappear. A
	 * chosen file asks for a password and then imports.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == Global.RESULT_POST_MESSAGE) {
				GetMessageListTask(true, true);
			} else if ((requestCode == Global.RESULT_MESSAGE_DETAIL)
					|| (requestCode == Global.RESULT_BLOCKED_LIST)) {
				RefreshPage(null);
			} else if (requestCode == Global.RESULT_FILE_CHOOSER) {
				final String strPath = getSelectedPath(data.getData());
				if ((strPath != null) && !strPath.equals("")) {
					Utils.printDebug(mContext, "Please input the password.");
					
					mCommonDlg = new CommonDialog(MainActivity.this);
					mCommonDlg.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (mCommonDlg.mReturnCode == 1) {
								ImportSettingTask task = new ImportSettingTask();
								task.strKey = mCommonDlg.mStrPassword;
								task.strExportPath = strPath;
								task.execute();
							}
						}
					});
					mCommonDlg.show();
					mCommonDlg.startPassword(false);
				} else {
					Utils.printDebug(mContext, "Invalid file.");
				}
			}
		}
	}
	
	/**
	 * A content URI is queried for the DATA column and the first row is returned. A file URI
	 * returns its path, and any other scheme returns null. A null cursor or a missing column ends
	 * in the catch and also yields null, and the cursor is closed by try-with-resources.
	 */
	private String getSelectedPath(Uri uri) {
		if ("content".equalsIgnoreCase(uri.getScheme())) {
           String[] projection = { MediaStore.Images.Media.DATA };

           try (Cursor cursor = getContentResolver().query(uri, projection, null, null, null)) {
               int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
               if (cursor.moveToFirst()) {
                   return cursor.getString(column_index);
               }
           } catch (Exception e) {
               e.printStackTrace();
           }
       } else if ("file".equalsIgnoreCase(uri.getScheme())) {
           return uri.getPath();
       }
		
		return null;
	}

	/**
	 * Flips the order and its icon at once. It rotates the icon 180 degrees over 500 ms and
	 * re-sorts only when the rotation ends, and mIsAnimation ignores taps until then.
	 */
	private void SetOrderBy() {
		if (mIsAnimation) return;
		mIsAnimation = true;
		
		if (mOrderBy == Global.ORDER_BY_DESC) {
			findViewById(R.id.imgOrderBy).setBackgroundResource(R.drawable.icon_order_desc);
			mOrderBy = Global.ORDER_BY_ASC;
		} else {
			findViewById(R.id.imgOrderBy).setBackgroundResource(R.drawable.icon_order_asc);
			mOrderBy = Global.ORDER_BY_DESC;
		}

		RotateAnimation anim = new RotateAnimation(
				0, 180, 
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				mIsAnimation = false;
				RefreshListView();
			}
		});
		anim.setDuration(500);
		anim.setFillAfter(true);
		findViewById(R.id.imgOrderBy).startAnimation(anim);
	}

	/**
	 * The dialog starts from the current label text. Confirming writes the chosen key back to the
	 * label and re-sorts locally without contacting the server.
	 */
	private void showSortByList() {
		final SortByDialog dlg = new SortByDialog(MainActivity.this);
		dlg.mStrSortBy = ((TextView)findViewById(R.id.txtSortBy)).getText().toString();
		dlg.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dlg.mReturnCode == 1) {
					((TextView)findViewById(R.id.txtSortBy)).setText(dlg.mStrSortBy);
					RefreshListView();
				}
			}
		});
		dlg.show();
	}
	
	/**
	 * Rebuilds the page with a fresh location whenever ACTION_REFRESH_LIST is broadcast while the
	 * receiver is registered.
	 */
	private class RefreshReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Global.ACTION_REFRESH_LIST)) {
				LatLng newLatLng = Utils.GetMyLocation(mContext);
				RefreshPage(newLatLng);
			}
		}
	}
	
	/**
	 * A confirmed dialog (return code 1) flips the filter, so 0 becomes 1 and 1 becomes 0. It then
	 * updates the count icon and rebuilds.
	 */
	private void showAllMyList() {
		final FilterByDialog dlg = new FilterByDialog(MainActivity.this);
		dlg.mFilterBy = mFilterBy;
		dlg.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dlg.mReturnCode == 1) {
					mFilterBy = 1 - mFilterBy;
					SetAllMyIcon();
					RefreshPage(null);
				}
			}
		});
		dlg.show();
	}
	
	private void SetAllMyIcon() {
		if (mFilterBy == 0) {
			((TextView)findViewById(R.id.txtNumberOfAirstickies)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_all_airstickies, 0, 0, 0);
		} else {
			((TextView)findViewById(R.id.txtNumberOfAirstickies)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_my_airstickies, 0, 0, 0);
		}
	}

	/**
	 * Toggles the settings panel. Both top bars are made visible first so they can cross-fade.
	 * mShowSettings is flipped at the end of this method, before the end callback runs, so the
	 * callback sees the new state: after opening it keeps the panel and settings bar and hides the
	 * normal bar, and after closing it hides the panel and settings bar.
	 */
	private void startSettingAnimation() {
		if (mIsAnimation) return;
		mIsAnimation = true;

		Animation animSetting, animMask;
		if (!mShowSettings) {
			findViewById(R.id.layoutSettingsParent).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutTopSettings).setVisibility(View.VISIBLE);

			animSetting = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_to_right);
			animMask = new AlphaAnimation(0.0f, 1.0f);
		} else {
			findViewById(R.id.layoutTopNormal).setVisibility(View.VISIBLE);

			animSetting = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_to_left);
			animMask = new AlphaAnimation(1.0f, 0.0f);
		}
		
		animMask.setDuration(500);
		
		animSetting.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				if (!mShowSettings) {
					findViewById(R.id.layoutSettingsParent).setVisibility(View.GONE);
					findViewById(R.id.layoutTopSettings).setVisibility(View.GONE);
					findViewById(R.id.layoutTopNormal).bringToFront();
				} else {
					findViewById(R.id.layoutSettingsParent).setVisibility(View.VISIBLE);
					findViewById(R.id.layoutTopNormal).setVisibility(View.GONE);
					findViewById(R.id.layoutTopSettings).bringToFront();
				}
				
				mIsAnimation = false;
			}
		}); 

		Animation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setDuration(500);
		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setDuration(500);

		if (!mShowSettings) {
			findViewById(R.id.layoutTopNormal).startAnimation(fadeOut);
			findViewById(R.id.layoutTopSettings).startAnimation(fadeIn);
		} else {
			findViewById(R.id.layoutTopNormal).startAnimation(fadeIn);
			findViewById(R.id.layoutTopSettings).startAnimation(fadeOut);
		}

		findViewById(R.id.layoutSettings).startAnimation(animSetting);
		findViewById(R.id.imgSettingsMask).startAnimation(animMask);
		mShowSettings = !mShowSettings;
	}

	/**
	 * The map slides left by its own width (0 to -1) while the list slides in from the right (1 to
	 * 0), both over 500 ms. The list is made visible first so it can be seen while it moves. The
	 * final visibility swap and the release of the guard happen when the map's slide ends.
	 * startMapViewAnimation is the mirror image.
	 */
	private void startListViewAnimation() {
		if (mIsAnimation) return;
		mIsAnimation = true;

		findViewById(R.id.layoutListView).setVisibility(View.VISIBLE);

		Animation anim1 = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0, 
				TranslateAnimation.RELATIVE_TO_SELF, -1, 
				TranslateAnimation.RELATIVE_TO_SELF, 0, 
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		
		Animation anim2 = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 1, 
				TranslateAnimation.RELATIVE_TO_SELF, 0, 
				TranslateAnimation.RELATIVE_TO_SELF, 0, 
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		
		anim1.setDuration(500);
		anim2.setDuration(500);

		anim1.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				showListView();
				mIsAnimation = false;
			}
		}); 

		findViewById(R.id.layoutMapView).startAnimation(anim1);
		findViewById(R.id.layoutListView).startAnimation(anim2);
	}
	
	private void startMapViewAnimation() {
		if (mIsAnimation) return;
		mIsAnimation = true;

		findViewById(R.id.layoutMapView).setVisibility(View.VISIBLE);

		Animation anim1 = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0, 
				TranslateAnimation.RELATIVE_TO_SELF, 1,
				TranslateAnimation.RELATIVE_TO_SELF, 0, 
				TranslateAnimation.RELATIVE_TO_SELF, 0);

		Animation anim2 = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, -1,
				TranslateAnimation.RELATIVE_TO_SELF, 0, 
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		
		anim1.setDuration(500);
		anim2.setDuration(500);

		anim1.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				showMapView();
				mIsAnimation = false;
			}
		}); 
		
		findViewById(R.id.layoutListView).startAnimation(anim1);
		findViewById(R.id.layoutMapView).startAnimation(anim2);
	}

	/**
	 * The menu key toggles the settings panel; every other key goes to the default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bHandled = false;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			bHandled = true;
			startSettingAnimation();
		}
		
		if (!bHandled) {
			bHandled = super.onKeyUp(keyCode, event);
		}
		
		return bHandled;
	}

	/**
	 * Ignored during the splash. When settings are open, back closes them; otherwise the first
	 * press arms a 3-second exit window and a second press inside it finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		if (mIsSplash) return;
		
		if (mShowSettings) {
			startSettingAnimation();
		} else {
			if (System.currentTimeMillis() - mPrevBackPressed < BACK_PRESS_TIME_INTERVAL) {
				activityFinish();
			} else {
				Utils.printDebug(mContext, "Press again to exit.");
				mPrevBackPressed = System.currentTimeMillis();
			}
		}
	}
	
	/**
	 * Removes any pending page request so nothing is fetched after finishing, and unregisters the
	 * receiver. Exceptions are printed so that finishing still happens, for example if the
	 * receiver is not registered.
	 */
	@Override
	public void activityFinish() {
		try {
			if (mHandler != null) {
				mHandler.removeCallbacks(refreshRunnable);
			}

			if (mRefreshReceiver != null) {
				mContext.unregisterReceiver(mRefreshReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Global.gOpenMainActivity = false;
		finish();
	}
	
	/**
	 * Dispatches every click wired in InitView. Settings items call startSettingAnimation, which
	 * toggles the panel and so closes it, around the action they start.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgSearch:
				startActivity(new Intent(MainActivity.this, SearchActivity.class));
				overridePendingTransition(R.anim.start1, R.anim.start2);
				break;
			case R.id.txtSettings:
			case R.id.imgSettings:
				startSettingAnimation();
				break;

			case R.id.imgSettingsRest:
				startSettingAnimation();
				break;
				
			case R.id.imgPostMessage:
				gotoPostMessageActivity();
				break;

			case R.id.imgRefresh:
				GetMessageListTask(false, true);
				break;
				
			case R.id.imgList:
				startListViewAnimation();
				break;
				
			case R.id.imgMap:
				startMapViewAnimation();
				break;
				
			case R.id.imgOrderBy:
				SetOrderBy();
				break;
				
			case R.id.txtNumberOfAirstickies:
				showAllMyList();
				break;
				
			case R.id.txtSortBy:
				showSortByList();
				break;
				
			// Tapping the row toggles its checkbox, which runs the checkbox listener and saves the
			// value.
			case R.id.layoutNotificationComment:
				boolean bCheckedComment = ((CheckBox)findViewById(R.id.chkNotificationComment)).isChecked();
				((CheckBox)findViewById(R.id.chkNotificationComment)).setChecked(!bCheckedComment);
				break;
				
			case R.id.layoutNotificationLike:
				boolean bCheckedLike = ((CheckBox)findViewById(R.id.chkNotificationLike)).isChecked();
				((CheckBox)findViewById(R.id.chkNotificationLike)).setChecked(!bCheckedLike);
				break;
				
			case R.id.txtBlockedList:
				startSettingAnimation();
				startActivityForResult(new Intent(MainActivity.this, BlockedListActivity.class), Global.RESULT_BLOCKED_LIST);
				overridePendingTransition(R.anim.start1, R.anim.start2);
				break;
				
			case R.id.txtExport:
				// A confirmed password starts the export. The panel is closed right after the
				// dialog opens.
				mCommonDlg = new CommonDialog(MainActivity.this);
				mCommonDlg.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (mCommonDlg.mReturnCode == 1) {
							ExportSettingTask task = new ExportSettingTask();
							task.strKey = mCommonDlg.mStrPassword;
							task.execute();
						}
					}
				});
				mCommonDlg.show();
				mCommonDlg.startPassword(true);
				startSettingAnimation();
				break;
				
			case R.id.txtImport:
				// Lets the user pick any openable file. The result comes back to onActivityResult
				// under RESULT_FILE_CHOOSER.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);

				try {
				    startActivityForResult(Intent.createChooser(intent, "Select a exported Selnerio File."), Global.RESULT_FILE_CHOOSER);
				} catch (ActivityNotFoundException ex) {
				    Utils.printDebug(mContext, "Please install a File Manager.");
				}
				startSettingAnimation();
				break;
				
			case R.id.txtAbout:
				startSettingAnimation();
				startActivity(new Intent(MainActivity.this, AboutActivity.class));
				overridePendingTransition(R.anim.start1, R.anim.start2);
				break;
		}
	}

	/**
	 * Writes the current time and user index, as "time<>index", encrypted with an Encryption built
	 * from the entered password, to DEFAULT_EXPORT_PATH. A loading dialog is shown before and
	 * dismissed after. Success is judged only by the file existing afterwards, and any exception
	 * is printed.
	 */
	private class ExportSettingTask extends AsyncTask<Void, Void, Void> {
		private String strKey = "";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			mCommonDlg = new CommonDialog(MainActivity.this);
			mCommonDlg.show();
			mCommonDlg.startLoading("Exporting settings ...", R.drawable.icon_dialog_loading);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				String strExport = String.format("%d<>%d", System.currentTimeMillis(), Global.gMyUserIdx);
				Encryption encryption = Encryption.getDefault(strKey, "Salt", new byte[16]);
				String strEncrypted = encryption.encryptOrNull(strExport);
				
				// Deleting first means the existence check afterwards does not see an earlier
				// export's file if this one cannot be opened.
				Utils.deleteFile(Global.DEFAULT_EXPORT_PATH);
				FileWriter out = new FileWriter(new File(Global.DEFAULT_EXPORT_PATH));
				out.write(strEncrypted);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if (mCommonDlg != null) {
				mCommonDlg.dismiss();
				mCommonDlg = null;
			}
			
			if (Utils.fileExist(Global.DEFAULT_EXPORT_PATH)) {
				String strMessage = String.format("Exported to [%s].", Global.DEFAULT_EXPORT_PATH);
				mCommonDlg = new CommonDialog(MainActivity.this);
				mCommonDlg.show();
				mCommonDlg.setAlertMessage(strMessage, R.drawable.icon_dialog_alert);
			} else {
				Utils.printDebug(mContext, "Failed to export.");
			}
		}
	}
	
	/**
	 * Reads the chosen file, decrypts it with the entered password and takes the user index stored
	 * in it. An empty result means failure: a read error, a decryption that throws, or a text
	 * without a second field. Otherwise it asks the server to move messages from the old index to
	 * the current one, and ImportMessagesListener handles the reply.
	 */
	private class ImportSettingTask extends AsyncTask<Void, Void, String> {
		private String strKey = "";
		private String strExportPath = "";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			mCommonDlg = new CommonDialog(MainActivity.this);
			mCommonDlg.show();
			mCommonDlg.startLoading("Importing settings ...", R.drawable.icon_dialog_loading);
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String strOldUserIdx = "";
			try {
				FileInputStream inputStream = new FileInputStream (new File(strExportPath));
				BufferedReader reader = new BufferedReader (new InputStreamReader(inputStream));
				String strExported = "", strLine;
				while ((strLine = reader.readLine()) != null) {
					// Lines are joined with no separator, so "ab" and "cd" on two lines become
					// "abcd".
					strExported += strLine;
				}
				
				reader.close();
				inputStream.close();

				Encryption encryption = Encryption.getDefault(strKey, "Salt", new byte[16]);
				// For a decrypted "T<>42", the split gives ["T", "42"] and the old index is "42".
				// If decryptOrNull returns null, split throws and the catch leaves the result
				// empty.
				String[] strArray = encryption.decryptOrNull(strExported).split("<>");
				if (strArray.length > 1) {
					strOldUserIdx = strArray[1];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return strOldUserIdx;
		}
		
		@Override
		protected void onPostExecute(String strOldUserIdx) {
			super.onPostExecute(strOldUserIdx);
			
			if (strOldUserIdx.equals("")) {
				if (mCommonDlg != null) {
					mCommonDlg.dismiss();
					mCommonDlg = null;
				}
				Utils.printDebug(mContext, "Invalid password.");
			} else {
				if (Utils.isConnectingToInternet(mContext)) {
					HashMap<String, String> parameters = new HashMap<String, String>();
					parameters.put("old_user_idx", strOldUserIdx);
					parameters.put("new_user_idx", String.valueOf(Global.gMyUserIdx));

					mAsyncLoadVolley.setUrl(Global.API_IMPORT_MESSAGES);
					mAsyncLoadVolley.setOnAsyncTaskListener(ImportMessagesListener);
					mAsyncLoadVolley.setBasicNameValuePair(parameters);
					mAsyncLoadVolley.beginTask();
				} else {
					if (mCommonDlg != null) {
						mCommonDlg.dismiss();
						mCommonDlg = null;
					}
				}
			}
		}
	}

	/**
	 * Sends one list request unless one is already in flight or there is no connection; in that
	 * case it only stops the pull-to-refresh spinner. The user is identified by index when it is
	 * positive, otherwise by ANDROID_ID. Refresh mode sends the largest known nIdx, so indexes {5,
	 * 9, 7} send 9. Paging mode sends the mLastIdx cursor.
	 */
	private void GetMessageListTask(boolean bNeedShowProgress, boolean bIsRefresh) {
		if (!mRefreshLock && Utils.isConnectingToInternet(mContext)) {
			mRefreshLock = true;
			mIsRefresh = bIsRefresh;
			mNeedShowProgress = bNeedShowProgress;
			
			HashMap<String, String> parameters = new HashMap<String, String>();
			if (Global.gMyUserIdx > 0) {
				parameters.put("device_id", "");
				parameters.put("user_idx", String.valueOf(Global.gMyUserIdx));
			} else {
				parameters.put("device_id", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
				parameters.put("user_idx", "");
			}

			if (bIsRefresh) {
				int nLastIdx = 0;
				for (MessageInfo info : Global.gMessageList) {
					if (info.nIdx > nLastIdx) nLastIdx = info.nIdx;
				}
				
				parameters.put("is_refresh", "1");
				parameters.put("last_idx", String.valueOf(nLastIdx));
			} else {
				parameters.put("is_refresh", "0");
				parameters.put("last_idx", String.valueOf(mLastIdx));
			}
			
			mAsyncLoadVolley.setUrl(Global.API_GET_MESSAGE_LIST);
			mAsyncLoadVolley.setOnAsyncTaskListener(GetMessageListTaskListener);
			mAsyncLoadVolley.setBasicNameValuePair(parameters);
			mAsyncLoadVolley.beginTask();
		} else {
			mPullRefreshGridView.onRefreshComplete();
		}
	}
	
	/**
	 * On success the page is appended to the global list. In paging mode the cursor becomes the
	 * last item's index, or the second-to-last one when the last index is 1 and the page has at
	 * least three items: [30, 20, 1] gives 20. An empty page or a refresh schedules nothing, which
	 * ends the paging chain. The lock is released before scheduling, so the delayed run finds it
	 * free unless another request started meanwhile.
	 */
	private OnAsyncTaskListener GetMessageListTaskListener = new OnAsyncTaskListener() {
		@Override
		public void onTaskComplete(boolean isComplete, String message) {
			boolean bExistNew = false;
			long nNextRefreshInterval = 0;
			
			if (isComplete) {
				AsyncResponse asyncResponse = new AsyncResponse(message);
				if (asyncResponse.ifSuccess()) {
					List<MessageInfo> messageList = asyncResponse.GetMessageList(mContext);
					if (messageList.size() > 0) {
						bExistNew = true;
						Global.gMessageList.addAll(messageList);
						
						if (!mIsRefresh) {
							mLastIdx = messageList.get(messageList.size()-1).nIdx;
							if ((mLastIdx == 1) && (messageList.size() > 2)) {
								mLastIdx = messageList.get(messageList.size()-2).nIdx;
							}
							
							// More pages may follow, so load the next one soon
							nNextRefreshInterval = REFRESH_SHORT_INTERVAL;
						}
					}
				} else {
					Utils.printDebug(null, "GetMessageListTaskListener - ifSuccess = false : " + message);
				}
			}

			// Dismisses the dialog only when onTaskBegin opened one, using the same flag.
			if (mNeedShowProgress) {
				if (mCommonDlg != null) {
					mCommonDlg.dismiss();
					mCommonDlg = null;
				}
			}
			
			mPullRefreshGridView.onRefreshComplete();

			if (bExistNew) {
				RefreshPage(null);
			}
			
			mRefreshLock = false;
			
			if (nNextRefreshInterval > 0) {
				mHandler.postDelayed(refreshRunnable, nNextRefreshInterval);
			}
		}

		// Shows the loading dialog only for requests that asked for progress. It is stored in the
		// shared mCommonDlg field, which onTaskComplete dismisses and clears.
		@Override
		public void onTaskBegin() {
			if (mNeedShowProgress) {
				mCommonDlg = new CommonDialog(MainActivity.this);
				mCommonDlg.show();
				mCommonDlg.startLoading("Searching for Airstickies in your range ...", R.drawable.icon_dialog_alert);
			}
		}
	};
	
	/**
	 * A successful import resets the paging cursor and the global list, then reloads from the
	 * first page with a progress dialog. Any failure only shows a notice.
	 */
	private OnAsyncTaskListener ImportMessagesListener = new OnAsyncTaskListener() {
		@Override
		public void onTaskComplete(boolean isComplete, String message) {
			boolean bSuccess = false;
			if (isComplete) {
				AsyncResponse asyncResponse = new AsyncResponse(message);
				if (asyncResponse.ifSuccess()) {
					bSuccess = true;
				}
			}
			
			if (mCommonDlg != null) {
				mCommonDlg.dismiss();
				mCommonDlg = null;
			}
			
			if (bSuccess) {
				Utils.printDebug(mContext, "Successed to import.");
				
				mLastIdx = 0;
				Global.gMessageList.clear();
				GetMessageListTask(true, false);
			} else {
				Utils.printDebug(mContext, "Failed to import.");
			}
		}

		@Override
		public void onTaskBegin() {}
	};
	
	// Retries later while a request is still running
	private Runnable refreshRunnable = new Runnable() {
		// With the lock free it requests the next page without a progress dialog, and the listener
		// schedules the page after that.
		public void run() {
			if (mRefreshLock) {
				mHandler.postDelayed(this, REFRESH_LONG_INTERVAL);
			} else {
				GetMessageListTask(false, false);
			}
		}
	};
}
