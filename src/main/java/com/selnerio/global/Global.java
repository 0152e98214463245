/*
 * Holds the app-wide constants and shared mutable state: preference keys and the preference file
 * name, server endpoint URLs, request and result codes, intent extra keys, sort keys and location
 * update thresholds. Utils reads PREF_NAME, the DEFAULT_ sentinels, the date patterns and the
 * connection message from here. The public static non-final fields (the debug flag, the unit flag,
 * the current user index, the main-activity flag and the message list) are shared by every caller
 * that changes them.
 */
package com.selnerio.global;

import android.os.Environment;

import com.selnerio.structures.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class Global
{
	public final static String TAG_NAME = "Selnerio";
	/**
	 * Not final, so it can be switched at run time. Utils.printDebug checks it on every call to
	 * decide whether to write to the log.
	 */
	public static boolean _DEBUG_ = false;
	/**
	 * Default returned by Utils.getDoubleSetting for a missing key. These 64 bits have the sign
	 * bit and every exponent bit set and a nonzero fraction, so Double.longBitsToDouble reads them
	 * as NaN, which getDoubleSetting then maps to DEFAULT_DOUBLE.
	 */
	public final static long DEFAULT_LONG = -10000;
	/**
	 * Sentinel for an unknown coordinate or number. GetMyLocation ignores saved values equal to
	 * it, GetDistance returns Double.MAX_VALUE when any input equals it, and ParseDoubleFromString
	 * returns it when parsing fails.
	 */
	public final static double DEFAULT_DOUBLE = -10000;
	public final static double DEFAULT_RANGE = 500.0;
	/**
	 * PREF_NAME, SERVER_URL and every API_ URL built from SERVER_URL are fixed once, when the
	 * class loads. Setting _DEBUG_ later changes only the logging in Utils.printDebug, not these
	 * values. The system property selnerio.server.url, if set by then, replaces SERVER_URL.
	 */
	public final static String PREF_NAME = _DEBUG_ ? "com.selnerio.debug" : "com.selnerio";
	public final static String SERVER_URL = System.getProperty("selnerio.server.url", _DEBUG_ ? "http://192.168.0.225:1006" : "http://203.0.113.10/Selnerio");
	public final static String DEFAULT_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public final static String SHOW_DATETIME_FORMAT = "HH:mm:ss \ndd/MM/yyyy";
	
	public static boolean IS_KILOMETER = true;
	public static int gMyUserIdx = 0;
	public static boolean gOpenMainActivity = false;
	
	/**
	 * One list held for the whole process; any class that adds, clears or sorts it changes what
	 * every other reader sees.
	 */
	public static List<MessageInfo> gMessageList = new ArrayList<MessageInfo>();
	
	public static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 1; // 1 meter
	public static final long MIN_TIME_FOR_LOCATION_UPDATES = 1000 * 60 * 1; // 1 minute
	
	public static final int ORDER_BY_ASC = 0;
	public static final int ORDER_BY_DESC = 1;
	
	public static final String PREF_GPS_LATITUDE = "GPSLatitude";
	public static final String PREF_GPS_LONGITUDE = "GPSLongitude";
	public static final String PREF_MY_USER_IDX = "MyUserIdx";
	public static final String PREF_MY_PUSH_ID = "MyPushID";
	public static final String PREF_NOTIFICATION_LIKE = "NotificationLike";
	public static final String PREF_NOTIFICATION_COMMENT = "NotificationComment";
	/**
	 * Format pattern rather than a finished key: String.format(PREF_IS_BLOCK_MESSAGE, 7) gives
	 * "IsBlockMessage_7", so each index gets its own preference entry.
	 */
	public static final String PREF_IS_BLOCK_MESSAGE = "IsBlockMessage_%d";
	
	public static final String API_GET_MESSAGE_LIST = SERVER_URL + "/api/getMessageList";
	public static final String API_POST_MESSAGE = SERVER_URL + "/api/addMessage";
	public static final String API_GET_MESSAGE_DETAIL = SERVER_URL + "/api/getMessageDetail";
	public static final String API_POST_COMMENT = SERVER_URL + "/api/addComment";
	public static final String API_UPDATE_PUSH_ID = SERVER_URL + "/api/updatePushID";
	public static final String API_SET_LIKE_MESSAGE = SERVER_URL + "/api/setLikeMessage";
	public static final String API_SEARCH_MESSAGE_LIST = SERVER_URL + "/api/searchMessageList";
	public static final String API_IMPORT_MESSAGES = SERVER_URL + "/api/importMessages";
	public static final String API_GET_COMMENT_LIST = SERVER_URL + "/api/getCommentList";
	
	public static final int DLG_TYPE_LOADING = 1;
	public static final int DLG_TYPE_ALERT = 2;
	public static final int DLG_TYPE_CONFIRM = 3;
	public static final int DLG_TYPE_PASSWORD = 4;
	
	public static final int RESULT_POST_MESSAGE = 100;
	public static final int RESULT_COMMENT_ACTIVITY = 101;
	public static final int RESULT_MESSAGE_DETAIL = 102;
	public static final int RESULT_BLOCKED_LIST = 103;
	public static final int RESULT_FILE_CHOOSER = 104;
	
	public static final String EXTRA_EMPTY_MESSAGE = "EmptyMessage";
	public static final String EXTRA_LATITUDE = "Latitude";
	public static final String EXTRA_LONGITUDE = "Longitude";
	public static final String EXTRA_MESSAGE_INDEX = "MessageIndex";
	public static final String EXTRA_ADDED_COMMENT_CNT = "AddedCommentCnt";
	
	public static final String SORT_BY_DATE = "Date";
	public static final String SORT_BY_DISTANCE = "Distance";
	public static final String SORT_BY_POPULAR = "Popular";
	
	public static final int CIRCLE_BORDER = 5;
	/**
	 * Built once at class load from the external storage directory, so the path does not follow a
	 * storage change made later.
	 */
	public final static String DEFAULT_EXPORT_PATH = Environment.getExternalStorageDirectory().getPath() + "/Selnerio_Setting.ini";
	
	public final static String PROJECT_ID = "YOUR_GCM_PROJECT_ID";
	public static final String SERVICE_CLASS_NAME = "com.selnerio.services.MainService";
	public static final String ACTION_REFRESH_LIST = "ACTION_REFRESH_LIST";
	
	/**
	 * Shown as a toast by Utils.isConnectingToInternet, through printDebug, whenever no network
	 * reports itself connected.
	 */
	public static final String ConnectToInternet = "Please connect to working Internet connection.";
}
