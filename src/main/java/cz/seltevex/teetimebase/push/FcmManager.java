/*
 * Obtains a Firebase Cloud Messaging token and caches it in TTCloudPrefs. If a token is already
 * stored, register hands it to the callback at once. Otherwise it requests the instance id
 * asynchronously, then stores the token and calls back from the completion listener. When that
 * request fails, the callback is never called. unregister only clears the stored key so that the
 * next register fetches a token again, and isSupported checks Google Play services availability.
 */
package cz.seltevex.teetimebase.push;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.miniapps.App;

public class FcmManager {
	public interface RegistrationCallback
	{
		void onTokenReceived(String token);
	}

	private static final String TEETIME_SENDER_ID = "YOUR_FCM_SENDER_ID";

	/**
	 * Returns true only for SUCCESS; recoverable and unrecoverable errors and any thrown exception
	 * all give false, without showing a resolution dialog.
	 */
	public static boolean isSupported(Activity activity) {
		try {
			int finalCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
			if (finalCode != ConnectionResult.SUCCESS ) {
				if (GooglePlayServicesUtil.isUserRecoverableError(finalCode)) {
					return false;
				} else {
					//Device not supported
					return false;
				}
			}
			return true;
		} catch (Exception ex) {
			Log.e("FcmManager.isSupported", ex.getMessage());
			return false;
		}
	}

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	private Context _context;
	private TTCloudPrefs _prefs;

	public FcmManager(Context context) {
		_context = context;
		_prefs = new TTCloudPrefs(_context);
	}

	public void register(@NonNull final RegistrationCallback callback) {
		String gcmRegKey = _prefs.getGcmRegKey();

		// Register with Google if no previous key exists.
		if (gcmRegKey.isEmpty()) {
			try {
				FirebaseInstanceId.getInstance().getInstanceId()
						.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
							@Override
							public void onComplete(@NonNull Task<InstanceIdResult> task) {
								// On failure the method returns without calling the callback, so a
								// caller waiting on it hears nothing.
								if (!task.isSuccessful()) {
									Log.w("MAIN", "getInstanceId failed", task.getException());
									return;
								}

								String token = task.getResult().getToken();
								Log.w("MAIN", "new token received");
								// Stored before the callback runs, so later register calls take
								// the saved-token path.
								_prefs.setGcmRegKey(token);
								callback.onTokenReceived(token);
							}
						});
			}
			catch(Exception ex)
			{
				Log.e("FcmManager.register", ex.getMessage());
			}
			// Returning here keeps the callback from also firing with the empty key.
			return;
		}

		Log.w("MAIN", "using saved token");
		callback.onTokenReceived(gcmRegKey);
    }

    /**
     * Course apps take the sender id from the App configuration; all other builds use the
     * constant.
     */
    private String getSenderId() {
		SettingManager sm = new SettingManager(_context);
		if(!sm.isCourseApp())
		{
			return TEETIME_SENDER_ID;
		}
		else {
			return App.getInstance(_context).getPushSenderId();
		}
	}

	public void unregister () {
		// Nothing to clear when no key is stored.
		if (_prefs.getGcmRegKey().isEmpty())
			return;

		// Only the local copy is removed; no Firebase call is made, so the token itself stays
		// valid on the server side.
		try {
			// Delete local key.
			_prefs.setGcmRegKey("");

		}
		catch(Exception ex)
		{
			Log.e("FcmManager.unregister", ex.getMessage());
		}
	}
}
