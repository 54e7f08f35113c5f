/*
 * Turns a push payload bundle into a system notification whose tap opens a screen chosen by the
 * payload's category. sendNotification lazily creates the notification manager and prefs, then
 * maps the "category" extra to a NotificationType and stops when the category is unknown.
 * getPendingIntent builds the target per type and hands it to buildNotification. News opens
 * PushNewsActivity, own reservations open the drawer at the reservations page, and a friend's
 * reservation opens a prefilled reservation screen. A friend's tournament is first fetched
 * asynchronously, and the notification is posted only from that request's completion callback.
 */
package cz.seltevex.teetimebase.push;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.DrawerActivity;
import cz.seltevex.teetimebase.activity.PushNewsActivity;
import cz.seltevex.teetimebase.activity.reservation.OneFlightReservationActivity;
import cz.seltevex.teetimebase.activity.tournament.TournamentDetailActivity;
import cz.seltevex.teetimebase.asynch.task.OperationResult;
import cz.seltevex.teetimebase.asynch.task.ServiceEventsListener;
import cz.seltevex.teetimebase.model.DrawerMenu;
import cz.seltevex.teetimebase.model.ReservationManager;
import cz.seltevex.teetimebase.model.Resource;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.model.tournament.Tournament;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxyAsynch;

import java.util.Date;

public class GcmIntentService extends IntentService {
	/**
	 * Every notification is posted under this one id, so each new push replaces the one currently
	 * shown.
	 */
	public static final int NOTIFICATION_ID = 0;
	private NotificationManager _notification;
	private TTCloudPrefs _prefs;
	/**
	 * Set by sendNotification and read by getPendingIntent, so it must be assigned before
	 * getPendingIntent runs.
	 */
	private NotificationType notificationType;
	public GcmIntentService() {
		super("GcmIntentService");
	}
	UserManager userManager;
	@Override
	protected void onHandleIntent(Intent intent) {
		intent.getExtras();
	}
	
	private void sendNotification(Bundle extras) {
		// Created here because the tournament branch needs the golfer id for its request.
		userManager = new UserManager(getApplicationContext());
		if (_notification == null)
			_notification = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		if (_prefs == null)
			_prefs = new TTCloudPrefs(getApplicationContext());

		// Extract notification type.
		String category = extras.getString("category");
		// A missing or unrecognised category maps to null, and no notification is shown.
		notificationType = getNotificationType(category);
		if (notificationType == null)
			return;

		getPendingIntent(extras);
	}
	/**
	 * Uses the payload's title and message as given; the vibrate pattern waits 1000 ms, vibrates
	 * 1000 ms, then pauses 1000 ms, and the green light blinks 250 ms on, 2000 ms off.
	 */
	private void buildNotification(Bundle extras, PendingIntent pendingIntent) {
		// Create notification.
		String title = extras.getString("title");
		String message = extras.getString("message");

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(GcmIntentService.this)
						.setAutoCancel(true)
						.setSmallIcon(R.drawable.ic_logo_small)
						.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
						.setVibrate(new long[]{1000, 1000, 1000})
						.setLights(Color.GREEN, 250, 2000).setContentTitle(title)
						.setContentText(message);

		mBuilder.setContentIntent(pendingIntent);
		_notification.notify(NOTIFICATION_ID, mBuilder.build());
	}

	/**
	 * Exact, case-sensitive string matches; null or any other value returns null.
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

	private void getPendingIntent(final Bundle extras) {
		// The branches are separate ifs, but each type satisfies only one of them, so at most one
		// assigns pendingIntent.
		PendingIntent pendingIntent = null;

		if (notificationType == NotificationType.TTC_COURSE_NEWS
				|| notificationType == NotificationType.TTC_TEETIME_NEWS) {
			Intent intent = new Intent(this, PushNewsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);

			intent.putExtra(PushNewsActivity.MESSAGE_ID_TAG,
					extras.getString("id"));
			intent.putExtra(PushNewsActivity.TITLE_TEXT_STRING_TAG,
					extras.getString("title"));

			// Request code 0 with FLAG_UPDATE_CURRENT means a later notification for the same
			// activity reuses this PendingIntent and overwrites its extras with the newest id and
			// title.
			pendingIntent = PendingIntent.getActivity(this, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
		if(notificationType == NotificationType.TTC_RESERVATION_WITH_ME
				|| notificationType == NotificationType.TTC_MY_RESERVATION)
		{
			Intent intent = new Intent(this, DrawerActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Tells the drawer which page to open first, here the user's reservations.
			intent.putExtra(DrawerActivity.INIT_FRAGMENT_TYPE_EXTRA, DrawerMenu.TYPE.MY_RESERVATION.getValue());
			pendingIntent = PendingIntent.getActivity(this, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
		if(notificationType == NotificationType.TTC_FRIEND_RES)
		{
			pendingIntent = getMyFriendReservation(extras);
		}
		// This branch leaves the local pendingIntent null, so the check at the end skips it; the
		// notification is built in Completed once the tournament has loaded.
		if(notificationType == NotificationType.TTC_FRIEND_TOURNAMENT)
		{
			TeeTimeRestClientProxyAsynch teet= new TeeTimeRestClientProxyAsynch();
			// The "tournid" extra is parsed as a long and narrowed to int, so 2147483648 wraps to
			// -2147483648, and a missing or non-numeric value throws NumberFormatException before
			// the request starts.
			teet.getTournamentAsynch(new ServiceEventsListener() {
				@Override
				public void Completed(OperationResult operationResult) {
					Intent intent = new Intent(getApplicationContext(),TournamentDetailActivity.class);
					Bundle bundleTournament = new Bundle();
					// The operation result is cast to Tournament and passed under the
					// "tournamentExtra" key that the detail screen is expected to read.
					bundleTournament.putSerializable("tournamentExtra", (Tournament) operationResult.Result);
					intent.putExtras(bundleTournament);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),0,intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					buildNotification(extras,pendingIntent);
				}

				@Override
				public void Starting() {

				}
			}, (int) Long.parseLong(extras.getString("tournid")),userManager.getGolferId());
		}
		// Only posts when a branch produced an intent on this thread.
		if(pendingIntent != null)
			buildNotification(extras, pendingIntent);
	}

	private PendingIntent getMyFriendReservation(Bundle extras) {
		Intent intent = new Intent(this, OneFlightReservationActivity.class);
		ReservationManager resManager = new ReservationManager();
		// "resdate" is seconds since the epoch; multiplying by 1000 gives Date its milliseconds,
		// e.g. "1600000000" becomes 1600000000000 ms.
		Date d = new Date(Long.valueOf(extras.getString("resdate"))*1000);
		resManager.setDate(d);
		resManager.setWasFromDetail(false);
		resManager.setGameType(extras.getString("gametype"));
		Resource resourceR=new Resource();
		// A missing or non-numeric "deviceid" throws NumberFormatException here.
		resourceR.setId(Integer.valueOf(extras.getString("deviceid")));
		resManager.setFirstResource(resourceR);
		// Preselects exactly one resource, the one named by the payload.
		resManager.setNumberOfFirstResources(1);
		// Create Bundle object
		Bundle b=new Bundle();
		// The receiving activity has to read the manager back under this same fully qualified key.
		b.putSerializable("cz.seltevex.teetimebase.model.ReservationManager", resManager);
		intent.putExtras(b);
		// Also request code 0, so it shares the update-current behaviour with the other activity
		// intents for this class.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}


	public enum NotificationType {
		TTC_TEETIME_NEWS, TTC_COURSE_NEWS, TTC_FRIEND_RES, TTC_MY_RESERVATION, TTC_RESERVATION_WITH_ME, TTC_FRIEND_TOURNAMENT,
	}

}
