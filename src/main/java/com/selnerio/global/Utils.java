/*
 * Static helpers shared across the app: typed SharedPreferences access, debug toasts, service and
 * network checks, file checks, location choice and distance, time and text formatting, and
 * comparators that sort MessageInfo lists. Every setting helper opens the same file,
 * Global.PREF_NAME. Doubles are kept as raw long bits, so a value stored with setDoubleSetting
 * must be read back with getDoubleSetting. GetMyLocation falls back to the coordinates saved under
 * the GPS preference keys, and GetDistance and DistanceComparator treat Global.DEFAULT_DOUBLE as
 * an unknown position, so that such messages sort last.
 */
package com.selnerio.global;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.selnerio.structures.MessageInfo;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Utils
{
	
	/**
	 * Formats with String.format. If the pattern and the arguments don't match, the exception is
	 * swallowed and the raw pattern is shown instead. Logging depends on Global._DEBUG_, but the
	 * toast appears whenever a Context is given, in debug or not.
	 */
	public static void printDebug(Context mContext, String strFormat, Object... args)
	{
		String strDebug = strFormat;
		
		try {
			strDebug = String.format(strFormat, args);
		} catch(Exception e) { }
		
		if(Global._DEBUG_) Log.d(Global.TAG_NAME, strDebug);
		
		if(mContext != null)
			Toast.makeText(mContext, strDebug, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Returns 0 for a missing key. SharedPreferences throws ClassCastException if the key holds a
	 * value of another type, so each key must always be read and written with the same typed pair.
	 */
	public static int getIntSetting(Context mContext, String name)
	{
		int nResult = 0;
		
		SharedPreferences preferences = mContext.getSharedPreferences(Global.PREF_NAME, mContext.MODE_PRIVATE);
		
		nResult = preferences.getInt(name, 0);
		
		return nResult;
	}
	
	public static void setIntSetting(Context mContext, String name, int val)
	{
		SharedPreferences preferences = mContext.getSharedPreferences(Global.PREF_NAME, mContext.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putInt(name, val);
		
		// commit writes to disk synchronously before returning, so the setters block the calling
		// thread for the write.
		editor.commit();
	}
	
	/**
	 * SharedPreferences has no double type, so the exact bit pattern is stored as a long. For
	 * example, 1.0 is stored as 4607182418800017408, which is also what getLongSetting would
	 * return for that key.
	 */
	public static void setDoubleSetting(Context mContext, String name, double val)
	{
		SharedPreferences preferences = mContext.getSharedPreferences(Global.PREF_NAME, mContext.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putLong(name, Double.doubleToRawLongBits(val));
		
		editor.commit();
	}
	
	public static Double getDoubleSetting(Context mContext, String name)
	{
		SharedPreferences preferences = mContext.getSharedPreferences(Global.PREF_NAME, mContext.MODE_PRIVATE);
		
		double nResult = Double.longBitsToDouble(preferences.getLong(name, Global.DEFAULT_LONG));
		if(Double.isNaN(nResult)) nResult = Global.DEFAULT_DOUBLE;
		
		return nResult;
	}
	
	public static void setLongSetting(Context mContext, String name, long val)
	{
		SharedPreferences preferences = mContext.getSharedPreferences(Global.PREF_NAME, mContext.MODE_PRIVATE);
				
		SharedPreferences.Editor editor = preferences.edit();
				
		editor.putLong(name, val);
				
		editor.commit();
	}
		
	/**
	 * Unlike getDoubleSetting, a missing key gives 0 here.
	 */
	public static long getLongSetting(Context mContext, String name)
	{
		SharedPreferences preferences = mContext.getSharedPreferences(Global.PREF_NAME, mContext.MODE_PRIVATE);
				
		return preferences.getLong(name, 0);
	}
	
	/**
	 * A missing key gives an empty string, never null.
	 */
	public static String getStringSetting(Context mContext, String name)
	{
		SharedPreferences preferences = mContext.getSharedPreferences(Global.PREF_NAME, mContext.MODE_PRIVATE);
				
		return preferences.getString(name, "");
	}
	
	public static void setStringSetting(Context mContext, String name, String val)
	{
		SharedPreferences preferences = mContext.getSharedPreferences(Global.PREF_NAME, mContext.MODE_PRIVATE);
				
		SharedPreferences.Editor editor = preferences.edit();
				
		editor.putString(name, val);
				
		editor.commit();
	}
	
	public static boolean getBooleanSetting(Context mContext, String name)
	{
		SharedPreferences preferences = mContext.getSharedPreferences(Global.PREF_NAME, mContext.MODE_PRIVATE);
				
		return preferences.getBoolean(name, false);
	}
	
	public static void setBooleanSetting(Context mContext, String name, boolean val)
	{
		SharedPreferences preferences = mContext.getSharedPreferences(Global.PREF_NAME, mContext.MODE_PRIVATE);
				
		SharedPreferences.Editor editor = preferences.edit();
				
		editor.putBoolean(name, val);
				
		editor.commit();
	}
	
	/**
	 * Returns the ComponentName of the first running service whose class name matches exactly (for
	 * example Global.SERVICE_CLASS_NAME), or null. An empty list and a list with no match both
	 * give null.
	 */
	public static ComponentName isServiceExisted(Context mContext, String strService)
	{
		ActivityManager serviceManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
		
		List<ActivityManager.RunningServiceInfo> runningServices = serviceManager.getRunningServices(Integer.MAX_VALUE);
		
		if(runningServices.size() > 0)
		{
			for(int i = 0; i < runningServices.size(); i++)
			{
				ActivityManager.RunningServiceInfo service = runningServices.get(i);
				
				ComponentName serviceName = service.service;
				
				if(serviceName.getClassName().equals(strService)) return serviceName;
			}
			
			return null;
		}
		
		return null;
	}
	
	/**
	 * Returns true as soon as any network reports CONNECTED. In every other case, including a
	 * missing connectivity service or a null network array, it shows the Global.ConnectToInternet
	 * toast through printDebug before returning false.
	 */
	public static boolean isConnectingToInternet(Context mContext)
	{
		ConnectivityManager connectivity = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE); 
    	
    	if (connectivity != null) 
    	{ 
    	      NetworkInfo[] info = connectivity.getAllNetworkInfo(); 
    	      
    	      if (info != null) 
    	      {
    	    	  for (int i = 0; i < info.length; i++) 
    	    		  if (info[i].getState() == NetworkInfo.State.CONNECTED) 
    	    			  return true;
    	      }
    	}
    	
    	printDebug(mContext, Global.ConnectToInternet);
    	
    	return false;
	}
	
	/**
	 * Returns false both when the file is absent and when checking it throws.
	 */
	public static boolean fileExist(String strFileName)
	{
		boolean bRes= false;
		
		try
		{
			File file = new File(strFileName);
			bRes=file.exists();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    	
    	return bRes;
	}
	
	/**
	 * A missing file is skipped, and the result of delete is not checked, so a failed delete goes
	 * unreported.
	 */
	public static void deleteFile(String strDeleteFile)
	{
		try
		{
			File fileOrig = new File(strDeleteFile);

    		if(fileOrig.exists()) fileOrig.delete();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/** Determines whether one Location reading is better than the current Location fix
	  * @param location  The new Location that you want to evaluate
	  * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	  */
	public static Location getBetterLocation(Location location, Location currentBestLocation) 
	{
	    final int TWO_MINUTES = 1000 * 60 * 2;
	    
	    if (currentBestLocation == null && location == null) return null;

	    if (currentBestLocation == null && location != null) return location;
	    
	    if (currentBestLocation != null && location == null) return currentBestLocation;

	    // Check whether the new location fix is newer or older
	    long timeDelta = location.getTime() - currentBestLocation.getTime();
	    boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
	    boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
	    boolean isNewer = timeDelta > 0;

	    // If it's been more than two minutes since the current location, use the new location
	    // because the user has likely moved
	    if (isSignificantlyNewer)
	    	return location;
	    // If the new location is more than two minutes older, it must be worse
	    else if (isSignificantlyOlder)
	    	return currentBestLocation;

	    // Check whether the new location fix is more or less accurate
	    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
	    boolean isLessAccurate = accuracyDelta > 0;
	    boolean isMoreAccurate = accuracyDelta < 0;
	    // A newer fix from the same provider is still accepted unless it is worse by more than
	    // 200 m.
	    boolean isSignificantlyLessAccurate = accuracyDelta > 200;

	    // Check if the old and new location are from the same provider
	    boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

	    // Determine location quality using a combination of timeliness and accuracy
	    if (isMoreAccurate) 
	    		return location;
	    else if (isNewer && !isLessAccurate) 
	    		return location;
	    else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) 
	    		return location;

	    // Reached when the new fix is older (within two minutes) and not more accurate, or newer
	    // but less accurate and either from another provider or worse by more than 200 m.
	    return currentBestLocation;
	}

	/** Checks whether two providers are the same */
	private static boolean isSameProvider(String provider1, String provider2) 
	{
		// Two null providers count as the same, and a single null never matches.
		if (provider1 == null) return provider2 == null;

		return provider1.equals(provider2);
	}
	
	/**
	 * Uses only the last known GPS fix and requests no update. Without one, it builds the position
	 * from the saved GPS latitude and longitude settings. It returns null if either saved value is
	 * missing.
	 */
	public static LatLng GetMyLocation(Context mContext)
	{
		LatLng resultLatLng = null;
		
		LocationManager gpsManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
		
		Location locationLastKnowGPS = gpsManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		
		if(locationLastKnowGPS == null)
		{
			double nLat = getDoubleSetting(mContext, Global.PREF_GPS_LATITUDE);
			double nLng = getDoubleSetting(mContext, Global.PREF_GPS_LONGITUDE);
			
			// Both values are required; a missing key reads back as Global.DEFAULT_DOUBLE through
			// getDoubleSetting.
			if(nLat != Global.DEFAULT_DOUBLE && nLng != Global.DEFAULT_DOUBLE)
				resultLatLng = new LatLng(nLat, nLng);
		}
		else
			resultLatLng = new LatLng(locationLastKnowGPS.getLatitude(), locationLastKnowGPS.getLongitude());
			
		return resultLatLng;
	}

	/**
	 * Great-circle distance by the spherical law of cosines, returned in meters. Any sentinel
	 * coordinate returns Double.MAX_VALUE, so DistanceComparator places unknown positions last.
	 */
	public static double GetDistance(double lat1, double lon1, double lat2, double lon2) 
	{
		double nResult = Double.MAX_VALUE;
		
		if(lat1 == Global.DEFAULT_DOUBLE || lon1 == Global.DEFAULT_DOUBLE || lat2 == Global.DEFAULT_DOUBLE || lon2 == Global.DEFAULT_DOUBLE)
			return nResult;
		
		double theta = lon2 - lon1;
		
		double dist = Math.sin(deg2rad(lat2)) * Math.sin(deg2rad(lat1))
				+ Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(theta));
		
		// Rounding can push the cosine of a zero angle just above 1, where acos gives NaN.
		dist = rad2deg(Math.acos(Math.min(dist, 1.0)));
		// Degrees of arc times 60 gives nautical miles, and times 1.1515 gives statute miles. For
		// example, 1 degree gives 69.09 miles, which the next step turns into about 111190 m.
		dist = dist * 60 * 1.1515;
	
		// miles to meters
		dist = 1.609344 * dist * 1000;
				
		return dist;
	}

	/**
	 * Both branches truncate. For example, 999.9 gives "999m away" and 1999 gives "1Km away".
	 * Double.MAX_VALUE saturates to Integer.MAX_VALUE when cast, giving "2147483Km away".
	 */
	public static String GetFormattedDistance(double nDistance)
	{
		String strResult = "";
		if(nDistance < 1000)
			strResult = String.format("%dm away", (int)nDistance);
		else
			strResult = String.format("%dKm away", (int)nDistance / 1000);
		
		return strResult;
	}
	
	private static double deg2rad(double deg) 
	{
		return (deg * Math.PI / 180.0);
	}

	private static double rad2deg(double rad) 
	{
		return (rad * 180.0 / Math.PI);
	}
	
	public static String ConvertLocalTime(String strOriginTime)
	{
		String strResult = "";
		
		// The input must not be null. It is read as GMT in DEFAULT_DATETIME_FORMAT and shown in
		// the device's time zone; an empty or unreadable one is "Unknown".
		if(strOriginTime.equals("")) return "Unknown";
		
		SimpleDateFormat formatter = new SimpleDateFormat(Global.DEFAULT_DATETIME_FORMAT);
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		Date value = null;
		try
		{
			value = formatter.parse(strOriginTime);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			return "Unknown";
		}
		
		// The output pattern puts the time on one line and the day, month and year on the next.
		SimpleDateFormat dateFormatter = new SimpleDateFormat(Global.SHOW_DATETIME_FORMAT);
		dateFormatter.setTimeZone(TimeZone.getDefault());
		strResult = dateFormatter.format(value);
		
		return strResult;
	}
	
	/**
	 * Keeps the first nLength characters and appends " ...": "abcdef" with 3 gives "abc ...".
	 * Strings no longer than nLength come back unchanged. A null input throws.
	 */
	public static String MySubString(String strOrig, int nLength)
	{
		String strResult = strOrig;
		
		if(strOrig.length() > nLength)
		{
			strResult = strOrig.substring(0, nLength) + " ...";
		}
		
		return strResult;
	}
	
	/**
	 * Any failure, including null or "12a", gives 0, which can't be told apart from a real "0".
	 */
	public static int ParseIntFromString(String strVal)
	{
		int nVal = 0;
		
		try
		{
			nVal = Integer.parseInt(strVal);
		}
		catch(Exception e) { }
		
		return nVal;
	}
	
	/**
	 * Failure gives Global.DEFAULT_DOUBLE, so a coordinate that doesn't parse is treated as
	 * unknown by GetDistance.
	 */
	public static double ParseDoubleFromString(String strVal)
	{
		double nVal = Global.DEFAULT_DOUBLE;
		
		try
		{
			nVal = Double.parseDouble(strVal);
		}
		catch(Exception e) { }
		
		return nVal;
	}
	
	/**
	 * Sorts descending by likes plus comments: a message with 3 likes and 2 comments (5) comes
	 * before one with 4 and 0 (4). Equal totals keep no defined order between them.
	 */
	public static final Comparator<MessageInfo> PopularComparator = new Comparator<MessageInfo>() 
	{
		public int compare(MessageInfo object1, MessageInfo object2) 
		{
			double nPopular1 = object1.nLikeCnt + object1.nCommentCnt;
			double nPopular2 = object2.nLikeCnt + object2.nCommentCnt;
		    
		    return Double.compare(nPopular1, nPopular2) * -1;
		}
	};
	
	/**
	 * Ascending, so the nearest come first. Messages whose distance is Double.MAX_VALUE sort to
	 * the end.
	 */
	public static final Comparator<MessageInfo> DistanceComparator = new Comparator<MessageInfo>() 
	{
		public int compare(MessageInfo object1, MessageInfo object2) 
		{
		    return Double.compare(object1.nDistance, object2.nDistance);
		}
	};
	
	/**
	 * Compares strRegDate as text with the default-locale Collator rather than as parsed dates,
	 * then reverses the result. The one Collator instance is shared by every call to this
	 * comparator.
	 */
	public static final Comparator<MessageInfo> DateComparator = new Comparator<MessageInfo>() 
	{
		private final Collator collator = Collator.getInstance();

		//descending sort
		public int compare(MessageInfo object1, MessageInfo object2) 
		{
		    return collator.compare(object1.strRegDate, object2.strRegDate) * -1;
		}
	};

}
