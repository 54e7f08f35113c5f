/*
 * Asks the server in the background to lock the tee-time fee for the reservation passed as the
 * task argument, and keeps the returned lock for getTeeTimeFeeLock. Afterwards it re-enables all
 * screen orientations on the activity and shows an alert if the lock failed.
 */
package cz.seltevex.teetimebase.asynch;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import cz.seltevex.teetimebase.AppController;
import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.model.ReservationManager;
import cz.seltevex.teetimebase.model.TeeTimeFeeLock;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;
import cz.seltevex.teetimebase.ws.WebServiceException;

import java.lang.ref.WeakReference;

public class TeeTimeFeeLockTask extends AsyncTask<ReservationManager, Void, Exception> {
	private TeeTimeFeeLock teeTimeFeeLock;
	protected WeakReference<Activity> activity;

	public TeeTimeFeeLockTask(Activity activity){
		this.activity = new WeakReference<>(activity);
	}

	@Override
	protected Exception doInBackground(ReservationManager ... params) {
		try {
			ReservationManager reservationManager = params[0];
			TeeTimeRestClientProxy teeTimeRestClientProxy = new TeeTimeRestClientProxy();
			// The game type is sent with a leading "G", so a game type of "18" is sent as "G18".
			teeTimeFeeLock =  teeTimeRestClientProxy.lockTeeTimeFee(reservationManager.getCourse().getId(),
                    "G" + reservationManager.getGameType(), reservationManager.getFirstFlight().getTimeFrom());
        } catch (Exception e) {
			e.printStackTrace();
			return e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Exception exception) {
        Activity act = activity.get();
        if (act == null) {
            return;
        }
        // Orientation is unlocked after success and after failure alike, but this step is skipped
        // when the activity is gone.
        AppController.unlockForAllOrientations(act);


		if (exception != null) {
			AlertDialog.Builder alert = new AlertDialog.Builder(act);
			// A WebServiceException shows its own message; any other failure gets the generic
			// lock-failed text.
			if(exception instanceof WebServiceException){
				alert.setMessage(exception.getMessage());
			}else{
				alert.setMessage(act.getString(R.string.ttfee_lock_failed));
			}
			alert.setPositiveButton(android.R.string.ok, null);
			alert.show();
		}
	}

	public TeeTimeFeeLock getTeeTimeFeeLock() {
		return teeTimeFeeLock;
	}

}
