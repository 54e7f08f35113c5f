/*
 * Loads the resources of one golf course into the local database on a background thread, showing
 * the activity's resourceProgressBar while it runs. Afterwards the bar is hidden, and a
 * synchronization_failed alert is shown if loading failed and the activity is not finishing.
 */
package cz.seltevex.teetimebase.asynch;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.View;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.database.InitDatabase;
import cz.seltevex.teetimebase.model.Region;

import java.lang.ref.WeakReference;
import java.util.List;

public class InitCourseResourcesTask extends AsyncTask<Integer, List<Region>, Exception> {
	
	private WeakReference<Activity> activity;
	
	public InitCourseResourcesTask(Activity activity) {
		this.activity = new WeakReference<Activity>(activity);
	}
	
	@Override
	protected void onPreExecute() {
		if(this.activity.get() == null) return;
		
		View resourceProgressBar = activity.get().findViewById(R.id.resourceProgressBar);
		// The activity's layout must contain resourceProgressBar, because this step, unlike
		// onPostExecute, does not check for null.
		resourceProgressBar.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected Exception doInBackground(Integer... arg0) {
		try {
			Context ctx = activity.get().getApplicationContext();
			// The first argument is the course id.
			InitDatabase.initResourcesByCourseId(ctx, arg0[0]);
		} catch (Exception e) {
			e.printStackTrace();
			return e;
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Exception response) {
		// If the activity is gone, neither the bar nor the alert is touched.
		if(this.activity.get() == null) return;
		
		View progressBar = activity.get().findViewById(R.id.resourceProgressBar);
		if(progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
			
		if((!activity.get().isFinishing()) && (response != null)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this.activity.get());
			builder.setMessage(activity.get().getString(R.string.synchronization_failed));
			builder.setPositiveButton(android.R.string.ok, null);
			builder.show();
		}
	}
}
