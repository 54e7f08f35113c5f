/*
 * Asks the server for the sales restrictions of a reservation in the background and keeps them for
 * getRestrictions, showing a validation dialog unless setWithOutDialog(true) was called first. The
 * screen orientation is locked in onPreExecute and unlocked in onPostExecute whether or not a
 * dialog is shown. Failures end in an alert.
 */
package cz.seltevex.teetimebase.asynch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import cz.seltevex.teetimebase.AppController;
import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.model.ReservationManager;
import cz.seltevex.teetimebase.model.Restrictions;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;
import cz.seltevex.teetimebase.ws.WebServiceException;

import java.lang.ref.WeakReference;

public class SalesRestrictionsTask extends AsyncTask<ReservationManager, Void, Exception>{

	private ProgressDialog dialog;
	private Restrictions restrictions;
	/**
	 * Inverted flag: false, the default, means the dialog is shown.
	 */
	private boolean withOutDialog = false;

	protected WeakReference<Activity> activity;

	public SalesRestrictionsTask(Activity activity){
		this.activity = new WeakReference<>(activity);
	}
	
	public void setWithOutDialog(boolean withOutDialog){
		this.withOutDialog = withOutDialog;
	}
	
	@Override
	protected void onPreExecute() {
		if (activity.get() == null)
			return;
		
		if (!withOutDialog){
			dialog = ProgressDialog.show(activity.get(), null, activity.get().getString(R.string.reservation_validation));
		}
		AppController.lockCurrentOrientation(activity.get());
	}

	@Override
	protected Exception doInBackground(ReservationManager... params) {
		try {
			// Only the first ReservationManager is used; an empty call fails here and is returned
			// as the error.
			ReservationManager resManager = params[0];
			TeeTimeRestClientProxy teeTimeClient = new TeeTimeRestClientProxy();

			restrictions = teeTimeClient.getSalesRestriction(resManager);

		} catch (Exception e) {
			e.printStackTrace();
			return e;
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Exception exeption) {
		// The dialog is dismissed before the activity check, so it closes even when the activity
		// has been collected; nothing else runs in that case.
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
		Activity act = activity.get();
		if (act == null)
			return;
		AppController.unlockForAllOrientations(act);
		if (exeption != null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			if (exeption instanceof WebServiceException){
				builder.setMessage(exeption.getMessage());
			} else {
				builder.setMessage(act.getString(R.string.reservation_validation_failed));
			}
			builder.setPositiveButton(android.R.string.ok, null);
			builder.show();
		}
	}

	/**
	 * Null until a fetch succeeds, and it stays null after a failure.
	 */
	public Restrictions getRestrictions() {
		return restrictions;
	}	
}
