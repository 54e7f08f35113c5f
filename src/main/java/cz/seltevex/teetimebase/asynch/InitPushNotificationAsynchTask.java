/*
 * Registers the device for push notifications on a background thread in two server steps: first
 * the device itself, with its unique key, the optional registered user and the default display
 * metrics, then the notification key against the device id returned by the first step. The app
 * version, user id, device id and push id are written to the cloud preferences only when both
 * steps return positive ids. The task yields one long, the user id after success or a negative
 * code (-2, -3, -4, -999), which onPostExecute turns into a log line after refreshing the drawer
 * menu.
 */
package cz.seltevex.teetimebase.asynch;

import android.content.Context;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import cz.seltevex.teetimebase.activity.DrawerActivity;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.push.FcmManager;
import cz.seltevex.teetimebase.push.TTCloudPrefs;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.lang.ref.WeakReference;

public class InitPushNotificationAsynchTask extends AsyncTask<Void, Void, Long> {

    private static String TAG = "cz.seltevex.teetimebase.asynch.InitPushNotificationAsynchTask";

    /**
     * Held weakly and read again at each use, so it may be null by then; a null here raises an
     * exception that the outer catch turns into -999.
     */
    private WeakReference<Context> activity;
    private final String gcmKey;

    public InitPushNotificationAsynchTask(Context context, String gcmKey){
        this.activity = new WeakReference<Context>(context);
        this.gcmKey = gcmKey;
    }

    @Override
    protected Long doInBackground(Void... voids) {

        try {
            UserManager userManager = new UserManager(activity.get());
            TTCloudPrefs ttCloudPrefs = new TTCloudPrefs(activity.get());
            new FcmManager(activity.get());

            //Get registered user if available
            long userId = userManager.getUserId();

            TeeTimeRestClientProxy teeTimeClient = new TeeTimeRestClientProxy();

            // REGISTER PUSH DEVICE
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager)activity.get().getSystemService(Context.WINDOW_SERVICE);
            if(wm != null) {
                Display display = wm.getDefaultDisplay();
                if(display != null) {
                    display.getMetrics(metrics);
                }
            }
            // A userId of -1 means no registered user and is sent to the server as null.
            long deviceID = teeTimeClient.pushRegistrationAndroidDevice( userId == -1 ? null : userId, ttCloudPrefs.getDeviceUniqueKey(), metrics );

            if( deviceID <= 0 ){
                return -2L;
            }

            // This check comes after the device registration, so the device is still registered on
            // the server when the key is empty.
            if( gcmKey.isEmpty() ){
                return -3L;
            }

            // REGISTER PUSH NOTIFICATIONS
            long pushID = 0;
            // A failure here leaves pushID at 0, which the check below reports as -4 rather than
            // -999.
            try {
                pushID = teeTimeClient.pushRegisterAndroidNotifications( deviceID, ttCloudPrefs.getAppVersionName(), gcmKey );
            }catch (Exception e){
                e.printStackTrace();
            }

            if( pushID <= 0 ){
                return -4L;
            }

            ttCloudPrefs.setAppVersion();
            ttCloudPrefs.setUserId(userId);
            ttCloudPrefs.setDeviceId(deviceID);
            ttCloudPrefs.setPushId(pushID);

            // With no registered user this is -1, which onPostExecute logs as an unknown username
            // even though both registrations succeeded.
            return userId;

        }catch(Exception ex){
            ex.printStackTrace();

            return -999L;
        }
    }

    @Override
    protected void onPostExecute(Long userId) {

        if (activity.get() instanceof DrawerActivity) {
            ((DrawerActivity) activity.get()).invalidateMenu(false);
        }

        // Zero and positive results log nothing, and -999 falls to the last branch.
        if( userId == -1 ){
            Log.e(TAG, "Unknown username");
        }
        else if( userId == -2 ){
            Log.e(TAG, "Unable to register this device.");
        }
        else if( userId == -3 ){
            Log.e(TAG, "Unable to register into Google Cloud Messaging.");
        }
        else if( userId == -4 ){
            Log.e(TAG, "Unable to register into TeeTime Push Notifications.");
        }
        else if( userId < 0 ){
            Log.e(TAG, "Unknown error occurred.");
        }

    }
}
