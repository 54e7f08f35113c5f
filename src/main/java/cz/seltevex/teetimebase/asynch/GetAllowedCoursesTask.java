/*
 * Fetches, on a background thread, the ids of the range-measure courses the current user may use
 * and stores them in the public ids field. ids stays null when the call fails. The failure is
 * reported as a synchronization_failed alert only while the activity is alive and not finishing.
 */
package cz.seltevex.teetimebase.asynch;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.lang.ref.WeakReference;
import java.util.List;

public class GetAllowedCoursesTask extends AsyncTask<Void, Void, Exception> {
	
	private WeakReference<Activity> activity;
	public List<Integer> ids;
	
	public GetAllowedCoursesTask(Activity activity) {
		this.activity = new WeakReference<Activity>(activity);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected Exception doInBackground(Void... arg0) {
		try {
			UserManager userManager = new UserManager(activity.get());
			
			TeeTimeRestClientProxy ttClient = new TeeTimeRestClientProxy();
			// Written on the background thread, so read ids only after the task has finished.
			ids = ttClient.getAllowedRangeMeasureCoursesForUser(userManager.getUserId());
		} catch (Exception e) {
			e.printStackTrace();
			return e;
		}		
		return null;
	}
	
	@Override
	protected void onPostExecute(Exception result) {
		if((activity.get() != null) && (!activity.get().isFinishing())) {
			if (result != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
				builder.setMessage(activity.get().getString(R.string.synchronization_failed));
				builder.setPositiveButton(android.R.string.ok, null);
				builder.show();
			} 
		}
	}
}
