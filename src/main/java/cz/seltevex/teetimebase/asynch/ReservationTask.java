/*
 * Posts a reservation to the server behind a progress dialog with the orientation locked, and
 * stores the server's response for getReservationResponseData. The request carries the app
 * version, the stored golfer id and the club card id taken from the stored cash back. When it
 * ends, a failure is shown in an alert, and in every case a change on the course content
 * provider's default URI is announced to its observers.
 */
package cz.seltevex.teetimebase.asynch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import cz.seltevex.teetimebase.AppController;
import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.model.ReservationManager;
import cz.seltevex.teetimebase.model.ReservationResponseData;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.provider.CourseContentProvider;
import cz.seltevex.teetimebase.util.StringHelper;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;
import cz.seltevex.teetimebase.ws.WebServiceException;

import java.lang.ref.WeakReference;

public class ReservationTask extends AsyncTask<ReservationManager, Void, Exception>{


	private ProgressDialog dialog;

	private ReservationResponseData reservationResponseData;

	protected WeakReference<Activity> activity;

	public ReservationTask(Activity activity){
		this.activity = new WeakReference<Activity>(activity);
	}
	
	@Override
	protected void onPreExecute() {
		if (activity.get() == null)
			return;
		
		dialog = ProgressDialog.show(activity.get(), null, activity.get().getString(R.string.reservating));
		AppController.lockCurrentOrientation(activity.get());
	}

	@Override
	protected Exception doInBackground(ReservationManager... params) {
		try {
			// Only the first ReservationManager is used.
			ReservationManager resManager = params[0];

			TeeTimeRestClientProxy teeTimeClient = new TeeTimeRestClientProxy();
			
			UserManager userManager = new UserManager(activity.get().getApplicationContext());

			// Any exception from the user lookups or the post is returned and later shown as an
			// error alert.
			reservationResponseData = teeTimeClient.postReservation(resManager, StringHelper.getAppVersion(activity.get().getApplicationContext()), 
							userManager.getGolferId(), userManager.getCashBack().getIdClubCard());
		} catch (Exception e) {
			e.printStackTrace();
			return e;
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Exception exeption) {
		dialog.dismiss();
		dialog = null;
		AppController.unlockForAllOrientations(activity.get());
		if (exeption != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
			// Server errors show their own message; anything else shows the generic reservation
			// failed text.
			if (exeption instanceof WebServiceException){
				builder.setMessage(exeption.getMessage());
			}else{
				builder.setMessage(activity.get().getString(R.string.reservating_failed));
			}
			builder.setPositiveButton(android.R.string.ok, null);
			builder.show();
		}

		// The change is announced after failures as well, so observers refresh whatever the
		// outcome; its own errors are only printed.
		try{
			activity.get().getContentResolver().notifyChange(CourseContentProvider.CONTENT_DEFAULT_URI, null);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Null until doInBackground succeeds, so read it after the task has finished.
	 */
	public ReservationResponseData getReservationResponseData() {
		return reservationResponseData;
	}
	

}
