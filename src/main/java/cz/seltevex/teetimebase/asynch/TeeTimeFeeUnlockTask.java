/*
 * Releases a tee-time fee lock in the background. The lock is given as the task argument, and its
 * claim id and locked date are sent to the server. A failure is returned as the task result and
 * shown as an alert only while the activity still exists and is not finishing.
 */
package cz.seltevex.teetimebase.asynch;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.model.TeeTimeFeeLock;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;
import cz.seltevex.teetimebase.ws.WebServiceException;

import java.lang.ref.WeakReference;

public class TeeTimeFeeUnlockTask extends AsyncTask<TeeTimeFeeLock, Void, Exception> {
	
	protected WeakReference<Activity> activity;	

	public TeeTimeFeeUnlockTask(Activity activity){
		this.activity = new WeakReference<>(activity);
	}

	@Override
	protected Exception doInBackground(TeeTimeFeeLock... params) {
		try {
			TeeTimeFeeLock teeTimeFeeLock = params[0];
			TeeTimeRestClientProxy teeTimeRestClientProxy = new TeeTimeRestClientProxy();
			teeTimeRestClientProxy.unlockTeeTimeFee(teeTimeFeeLock.getIdLockedClaim(),
					teeTimeFeeLock.getLockedDate());
        } catch (Exception e) {
			e.printStackTrace();
			return e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Exception exception) {
		// The isFinishing check keeps a dialog off an activity that is closing. A
		// WebServiceException shows its own message; other errors show the generic unlock-failed
		// text.
		if (exception != null && activity.get() != null && !activity.get().isFinishing()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(activity.get());
			if(exception instanceof WebServiceException){
				alert.setMessage(exception.getMessage());
			}else{
				alert.setMessage(activity.get().getString(R.string.ttfee_unlock_failed));
			}
			alert.setPositiveButton(android.R.string.ok, null);
			alert.show();
		}
	}

}
