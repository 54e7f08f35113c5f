/*
 * Receives Firebase Cloud Messaging callbacks and turns them into notifications the user can tap.
 * A refreshed token is saved to TTCloudPrefs and handed to InitPushNotificationAsynchTask. A
 * message that carries both a notification part and a data payload goes through sendNotification.
 * That method asks getIntent for a target activity, chosen by the payload's "category", and if one
 * comes back it wraps it in a PendingIntent for buildNotification. For the friend-tournament
 * category the intent is ready only after an asynchronous tournament fetch. In that case getIntent
 * returns null and either posts the notification itself or passes the intent to a LateIntent
 * callback.
 */
package cz.seltevex.teetimebase.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.TeeTimeApplication;
import cz.seltevex.teetimebase.activity.DrawerActivity;
import cz.seltevex.teetimebase.activity.PushNewsActivity;
import cz.seltevex.teetimebase.activity.reservation.OneFlightReservationActivity;
import cz.seltevex.teetimebase.activity.tournament.TournamentDetailActivity;
import cz.seltevex.teetimebase.asynch.InitPushNotificationAsynchTask;
import cz.seltevex.teetimebase.asynch.task.OperationResult;
import cz.seltevex.teetimebase.asynch.task.ServiceEventsListener;
import cz.seltevex.teetimebase.model.DrawerMenu;
import cz.seltevex.teetimebase.model.ReservationManager;
import cz.seltevex.teetimebase.model.Resource;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.model.tournament.Tournament;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxyAsynch;

import java.util.Date;
import java.util.Map;

public class TTFCMService extends FirebaseMessagingService {

	// region vars

	public static final int NOTIFICATION_ID = 0;
	/**
	 * A single channel for all pushes; on API 26 and above, buildNotification registers it under
	 * this ID before posting.
	 */
	public static final String NOTIFICATION_CHANNEL_ID = "4565";
	private static final String TAG = "TTFCMService";
    /**
     * Created on first use in sendNotification, before getIntent runs, because the tournament
     * callback later calls buildNotification without creating it.
     */
    private NotificationManager notificationManager;
    /**
     * Created lazily by onNewToken or sendNotification, whichever needs it first.
     */
    private TTCloudPrefs _prefs;
	
	// endregion

	// region ctor
	
	public TTFCMService() {
		super();

	}

	// endregion

	// region public methods

	@Override
	public void onNewToken(final String token) {
		Log.d(TAG, "Refreshed token: " + token);
		// The work is posted to the main thread's looper, and the AsyncTask is started from there;
		// any exception while saving or starting is only printed.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					if (_prefs == null) {
						_prefs = new TTCloudPrefs(getApplicationContext());
					}
					_prefs.setGcmRegKey(token);
					// THREAD_POOL_EXECUTOR runs the registration in parallel rather than queueing
					// it behind other AsyncTasks on the default serial executor.
					new InitPushNotificationAsynchTask(getApplicationContext(), token).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // A message without a notification part, or with an empty data map, is only logged and
        // shows nothing.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            if (remoteMessage.getData().size() > 0) {
                Log.d(TAG, "Message data payload: " + remoteMessage.getData());
                // The title and body come from the notification part; the data map only selects
                // and fills the target.
                sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), remoteMessage.getData());
            }
        }
    }

    /**
     * Nothing is shown here when getIntent returns null: for a missing or unknown category, and
     * for the friend-tournament case, which posts later.
     */
    private void sendNotification(String title, String message, Map<String, String> payload) {
        if (notificationManager == null) {
            this.notificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
        }

        if (_prefs == null) {
            _prefs = new TTCloudPrefs(getApplicationContext());
        }


        Intent resultIntent = getIntent(this, payload);
        if (resultIntent != null) {
            // Request code 0 with FLAG_UPDATE_CURRENT means a later push to the same activity
            // reuses the existing PendingIntent and replaces its extras, so an older notification
            // for that activity opens with the newest data.
            PendingIntent pending = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            buildNotification(title, message, pending);
        }
    }

    private void buildNotification(String title, String message, PendingIntent pending) {
        // From API 26 a notification needs a registered channel; creating it on every call does no
        // harm, because re-creating an existing ID keeps its other settings and updates only the
        // name and description.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "TT_PUSH", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 100, 100});

            notificationManager.createNotificationChannel(notificationChannel);
        }
        // On API 26 and above the channel's settings take precedence over the sound, vibration and
        // lights set on this builder.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_logo_small)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{100, 100, 100})
                .setLights(Color.GREEN, 250, 2000)
                .setContentTitle(title)
                .setContentText(message);
        notificationBuilder.setContentIntent(pending);
        Notification notification = notificationBuilder.build();

        // NOTIFICATION_ID is always 0, so each new push replaces the notification currently shown
        // instead of stacking.
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    // endregion

    // region helpers

    public interface LateIntent {
        /**
         * Receives the finished intent when it can only be built after an asynchronous call, as
         * for the friend-tournament category.
         */
        void onReady(Intent intent);
    }

    /**
     * A null category or any string not listed gives null, which getIntent treats as having no
     * target.
     */
    public static NotificationType getNotificationType(String category) {
        if (category == null)
            return null;

        if (category.equals("TTC_COURSENEWS"))
            return NotificationType.TTC_TEETIME_NEWS;
        if (category.equals("TTC_TEETIMENEWS"))
            return NotificationType.TTC_COURSE_NEWS;
        if (category.equals("TTC_FRIENDRES"))
            return NotificationType.TTC_FRIEND_RES;
        if (category.equals("TTC_MYRES"))
            return NotificationType.TTC_MY_RESERVATION;
        if (category.equals("TTC_RESWITHME"))
            return NotificationType.TTC_RESERVATION_WITH_ME;
        if (category.equals("TTC_FRIENDTOURN"))
            return NotificationType.TTC_FRIEND_TOURNAMENT;

        return null;
    }

    /**
     * Without a callback, the friend-tournament branch posts its own notification when the
     * tournament arrives.
     */
    public Intent getIntent(final Context context, final Map<String, String> payload) {
        return getIntent(context, payload, null);
    }


    /**
     * Returns the intent at once for news and reservation categories. For friend tournaments it
     * returns null and delivers the intent later, through the callback or as a notification. A
     * null payload throws, because "category" is read first.
     */
    public Intent getIntent(final Context context, final Map<String, String> payload, final LateIntent callback) {
        Intent resultIntent = null;
        NotificationType notificationType = getNotificationType(payload.get("category"));
        // Used only by the tournament branch, for the golfer id sent with the request.
        UserManager userManager = new UserManager(TeeTimeApplication.getContext());

        // Both news categories open PushNewsActivity with the message id and title.
        if (notificationType == NotificationType.TTC_COURSE_NEWS
                || notificationType == NotificationType.TTC_TEETIME_NEWS) {

            resultIntent = new Intent(context, PushNewsActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance on the back stack, clears the
            // activities above it and delivers this intent to it.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            resultIntent.putExtra(PushNewsActivity.MESSAGE_ID_TAG, payload.get("id"));
            resultIntent.putExtra(PushNewsActivity.TITLE_TEXT_STRING_TAG, payload.get("title"));
        }

        if (notificationType == NotificationType.TTC_RESERVATION_WITH_ME || notificationType == NotificationType.TTC_MY_RESERVATION) {
            resultIntent = new Intent(context, DrawerActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Both reservation categories open the drawer on the my-reservation screen.
            resultIntent.putExtra(DrawerActivity.INIT_FRAGMENT_TYPE_EXTRA, DrawerMenu.TYPE.MY_RESERVATION.getValue());
        }
        if (notificationType == NotificationType.TTC_FRIEND_RES) {

            resultIntent = new Intent(context, OneFlightReservationActivity.class);
            ReservationManager reservationManager = new ReservationManager();
            // resdate is in seconds since the epoch; multiplying by 1000 gives the milliseconds
            // Date expects, e.g. 1600000000 becomes 1600000000000. A missing or non-numeric value
            // throws NumberFormatException.
            reservationManager.setDate(new Date(Long.valueOf(payload.get("resdate")) * 1000L));
            reservationManager.setWasFromDetail(false);
            reservationManager.setGameType(payload.get("gametype"));
            Resource resource = new Resource();
            // Like resdate, deviceid must be numeric; it becomes the single first resource.
            resource.setId(Integer.valueOf(payload.get("deviceid")));
            reservationManager.setFirstResource(resource);
            reservationManager.setNumberOfFirstResources(1);
            Bundle b = new Bundle();
            // The key is the class name written as a plain string, and whatever reads the bundle
            // must use the same string.
            b.putSerializable("cz.seltevex.teetimebase.model.ReservationManager", reservationManager);
            resultIntent.putExtras(b);
        }
        if (notificationType == NotificationType.TTC_FRIEND_TOURNAMENT) {
            // The intent needs the Tournament object, so it is built in the completion callback
            // after this method has returned null. tournid is parsed as a long and then narrowed
            // to int for the request.
            TeeTimeRestClientProxyAsynch client = new TeeTimeRestClientProxyAsynch();
            final Map<String, String> finalPayload = payload;
            client.getTournamentAsynch(new ServiceEventsListener() {
                @Override
                public void Starting() {
                }
                @Override
                public void Completed(OperationResult result) {
                    Intent intent = new Intent(TeeTimeApplication.getContext(), TournamentDetailActivity.class);
                    Bundle b = new Bundle();
                    // result.Result is cast to Tournament; any other type there throws
                    // ClassCastException.
                    b.putSerializable("tournamentExtra", (Tournament) result.Result);
                    // "id" is parsed to an int here, so a non-numeric value throws inside the
                    // callback.
                    b.putInt(PushNewsActivity.MESSAGE_ID_TAG, Integer.valueOf(finalPayload.get("id")));
                    intent.putExtras(b);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    // With no callback the notification is posted from here, using the payload's
                    // "title" and "text" rather than the message's notification part.
                    if (callback == null) {
                        PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        buildNotification(finalPayload.get("title"), finalPayload.get("text"), pending);
                    } else {
                        callback.onReady(intent);
                    }
                }
            }, (int) Long.parseLong(payload.get("tournid")), userManager.getGolferId());
        }
        // Every intent returned now carries "id" under MESSAGE_ID_TAG, so reservation targets get
        // it too; news targets already had it.
        if (resultIntent != null) {
            resultIntent.putExtra(PushNewsActivity.MESSAGE_ID_TAG, payload.get("id"));
        }

        return resultIntent;
    }

    // endregion

    // region enums

    public enum NotificationType {
        /**
         * These are the values getNotificationType can return; getIntent has a branch for each of
         * the six.
         */
        TTC_TEETIME_NEWS,
        TTC_COURSE_NEWS,
        TTC_FRIEND_RES,
        TTC_MY_RESERVATION,
        TTC_RESERVATION_WITH_ME,
        TTC_FRIEND_TOURNAMENT
    }

    // endregion
}
