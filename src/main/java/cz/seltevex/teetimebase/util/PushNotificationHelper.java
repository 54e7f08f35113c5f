/*
 * Connects the app to push messaging. initPushNotification gets an FCM token and hands it to
 * InitPushNotificationAsynchTask, unregisterPushNotifications tells the server to drop the stored
 * push id and resets it, and checkAndMarkAsRead reports an opened message. The push id kept in
 * TTCloudPrefs is shared by the unregister and mark-as-read calls.
 */
package cz.seltevex.teetimebase.util;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import cz.seltevex.teetimebase.TeeTimeApplication;
import cz.seltevex.teetimebase.activity.PushNewsActivity;
import cz.seltevex.teetimebase.asynch.InitPushNotificationAsynchTask;
import cz.seltevex.teetimebase.asynch.task.OperationResult;
import cz.seltevex.teetimebase.asynch.task.ServiceEventsListener;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.miniapps.App;
import cz.seltevex.teetimebase.push.FcmManager;
import cz.seltevex.teetimebase.push.TTCloudPrefs;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxyAsynch;

public class PushNotificationHelper {
    /**
     * Does nothing unless isPushAllowed; the token arrives later through the callback, and the
     * task runs on the thread pool executor so it does not wait behind other AsyncTasks.
     */
    public static void initPushNotification(final Activity activity) {
        if (isPushAllowed()) {
            new FcmManager(activity).register(new FcmManager.RegistrationCallback() {
                @Override
                public void onTokenReceived(String token) {
                    new InitPushNotificationAsynchTask(activity, token).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        }
    }

    public static void unregisterPushNotifications(final ServiceEventsListener se) {
        TTCloudPrefs ttCloudPrefs = new TTCloudPrefs(TeeTimeApplication.getContext());

        // The unregister request is sent with the current id before the stored id is overwritten
        // with 0.
        if (ttCloudPrefs.getPushId() != null) {
            new TeeTimeRestClientProxyAsynch().pushUnregisterAndroidNotificationsAsynch(se, ttCloudPrefs.getPushId());
            ttCloudPrefs.setPushId(0L);
        }
    }

    /**
     * Allowed for any app that is not a course app; a course app is allowed only when it has a
     * push app code.
     */
    private static boolean isPushAllowed() {
        return !new SettingManager(TeeTimeApplication.getContext()).isCourseApp() || App.getInstance(TeeTimeApplication.getContext()).getPushAppCode() != null;
    }

    /**
     * Acts only when the intent carries a message id extra. The listener is empty, so the server's
     * answer is ignored, and a missing extra or a non-numeric id throws an exception that is
     * printed and swallowed.
     */
    public static void checkAndMarkAsRead(Intent intent) {
        try {
            if (intent != null && intent.hasExtra(PushNewsActivity.MESSAGE_ID_TAG)) {
                TTCloudPrefs ttCloudPrefs = new TTCloudPrefs(TeeTimeApplication.getContext());
                // Passing the extra through String.valueOf lets the same parse handle both a
                // String and an Integer value.
                new TeeTimeRestClientProxyAsynch().pushMarAsReadAsynch(
                        new ServiceEventsListener() {
                            @Override
                            public void Starting() {

                            }

                            @Override
                            public void Completed(OperationResult result) {

                            }
                        },
                        // Most senders put the id as a String, the tournament push as an int.
                        Integer.parseInt(String.valueOf(intent.getExtras().get(PushNewsActivity.MESSAGE_ID_TAG))),
                        ttCloudPrefs.getPushId()
                );
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
