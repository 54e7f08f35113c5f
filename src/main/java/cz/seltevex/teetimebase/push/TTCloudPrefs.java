/*
 * Wraps one private SharedPreferences file holding push state: user, device and push ids, the FCM
 * registration key, the saved app version code and a JSON array of pushed messages kept as a
 * single string. Message methods read the whole array, change it and write it back. Some setters
 * commit synchronously while others apply in the background. It also reports the installed version
 * code and name, picks the push app code and derives a device key through several fallbacks.
 */
package cz.seltevex.teetimebase.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cz.seltevex.teetimebase.TeeTimeApplication;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.miniapps.App;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TTCloudPrefs
{
	public final static String FILENAME = "TTCloudPrefs";

	public final static String PREF_TT_USERID = "ttUserId";

	public final static String PREF_TT_DEVICEID = "ttDeviceId";

	public final static String PREF_TT_PUSHID = "ttPushIdNew";

	// Registration key for Google Cloud Messaging.
	public final static String PREF_GCM_REGKEY = "gcmRegKeyNew_v1";

	// Pushed messages.
	public final static String PREF_MESSAGES = "messages";

	public final static String PREF_MSG_COUNTER = "msgCounterNew";

	public final static String PREF_APPVERSION = "appVersionNew";

	private Context _context;
	private SharedPreferences _prefs;

	public TTCloudPrefs(Context context)
	{
		_context = context;
		// MODE_MULTI_PROCESS asks the system to reload the file when another process of the app
		// has written it.
		_prefs = _context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
	}

	public void setUserId(long value)
	{
		SharedPreferences.Editor e = _prefs.edit();
		e.putLong(PREF_TT_USERID, value);
		// commit writes synchronously; setPushId, setGcmRegKey and setMessages use apply, which
		// updates memory at once and writes to disk later.
		e.commit();
	}
	
	public Long getUserId()
	{
		// 0 is returned when no id has been stored.
		return _prefs.getLong(PREF_TT_USERID, 0);
	}

	/**
	 * Static, so it reads the application context rather than the instance's context.
	 */
	public static String getAppCode()
	{
		SettingManager sm = new SettingManager(TeeTimeApplication.getContext());
		if(!sm.isCourseApp())
		{
			return "TEETIME2";
		}
		else {
			return App.getInstance(TeeTimeApplication.getContext()).getPushAppCode();
		}

	}
	
	
	public void setDeviceId(long value)
	{
		SharedPreferences.Editor e = _prefs.edit();
		e.putLong(PREF_TT_DEVICEID, value);
		e.commit();
	}
	
	public Long getDeviceId()
	{
		return _prefs.getLong(PREF_TT_DEVICEID, 0);
	}
	
	public void setPushId(long value)
	{
		SharedPreferences.Editor e = _prefs.edit();
		e.putLong(PREF_TT_PUSHID, value);
		e.apply();
	}
	
	public Long getPushId()
	{
		return _prefs.getLong(PREF_TT_PUSHID, 0);
	}
	
	public void setGcmRegKey(String value)
	{
		SharedPreferences.Editor e = _prefs.edit();
		e.putString(PREF_GCM_REGKEY, value);
		e.apply();
	}
	
	public String getGcmRegKey()
	{
		return _prefs.getString(PREF_GCM_REGKEY, "");
	}

	public void setMessages(JSONArray value)
	{
		SharedPreferences.Editor e = _prefs.edit();
		e.putString(PREF_MESSAGES, value.toString());
		e.apply();
	}
	
	public JSONArray getMessages()
	{
		JSONArray result = null;
		try {
			// A missing key or a stored "" fails to parse and falls back to an empty array, which
			// is how clearMessages empties the list.
			String msgJson = _prefs.getString(PREF_MESSAGES, "");
			result = new JSONArray(msgJson);
		} catch (JSONException e) {
			result = new JSONArray();
		}
		return result;
	}

	public void clearMessages()
	{
		SharedPreferences.Editor e = _prefs.edit();
		e.putString(PREF_MESSAGES, "");
		e.commit();
	}
	
	/**
	 * Returns the new message's index: with 2 messages stored, the array grows to 3 and 2 is
	 * returned.
	 */
	public int addMessage(JSONObject msg)
	{
		
		JSONArray messages = getMessages();
		messages.put(msg);
		setMessages(messages);
		return messages.length() - 1;
	}

	/**
	 * Rebuilds the array without the given position; an out-of-range index keeps everything, and
	 * later messages shift down by one, so indices returned earlier by addMessage go stale.
	 */
	public void removeMessage(int index)
	{
		JSONArray messages = getMessages();
		JSONArray result = new JSONArray();
		
		for(int i = 0; i < messages.length(); i++)
		{
			if (i == index)
				continue;
			try {
				// An entry that cannot be read is silently dropped from the result.
				result.put(messages.get(i));
			} catch (JSONException e) {}
		}
		
		setMessages(result);
	}

	public Integer getAppVersion() {
	    try {
	        PackageInfo packageInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0 );
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        // Not finding the app's own package is treated as fatal and rethrown unchecked.
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}

	public String getAppVersionName() {
		try {
			PackageInfo packageInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0 );
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	public void setAppVersion() {
		SharedPreferences.Editor e = _prefs.edit();
		// Stores the current version code so checkAppVersion can detect an upgrade on a later
		// start.
		e.putInt(PREF_APPVERSION, this.getAppVersion());
		e.commit();
	}
	
	
	public Boolean checkAppVersion() {
		// Before setAppVersion is first called, this reads 0, so the check is false unless the
		// version code is itself 0.
		int savedVersion = _prefs.getInt(PREF_APPVERSION, 0);
		if (savedVersion == this.getAppVersion()) 
			return true;
		else {
			return false;
		}
	}

	/***
	 * Get unique key for device
	 * @return Device serial, or else the Android ID, or else the telephony device ID, or else a generated UUID
	 */
	public String getDeviceUniqueKey()
	{
		// The random UUID fallback is not stored, so on devices that reach it, each call returns a
		// different key.
		String deviceKey = Build.SERIAL;
		if (deviceKey == null || deviceKey.isEmpty()) {
			deviceKey = Settings.Secure.getString(_context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (deviceKey == null || deviceKey.isEmpty()) {
				TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
				deviceKey = tm.getDeviceId();
				if (deviceKey == null || deviceKey.isEmpty()) {
					deviceKey = UUID.randomUUID().toString();
				}
			}
		}

		return deviceKey;
	}
}
