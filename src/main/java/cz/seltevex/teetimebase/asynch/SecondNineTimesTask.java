/*
 * Fetches the flights for the second nine holes from the server in the background, given a
 * resource, the first-nine start time and a flight size. A failure shows an alert, and a success
 * announces a change on the course content provider's default URI. The fetched list is kept and
 * exposed through the protected getSecondNineFlights.
 */
package cz.seltevex.teetimebase.asynch;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.model.Flight;
import cz.seltevex.teetimebase.provider.CourseContentProvider;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SecondNineTimesTask extends AsyncTask<Void, Void, Exception>{
	
	private WeakReference<Activity> activity;
	
	private Integer resourceId;
	private Date dateTimeFirstNine;
	private Integer flightSize;
	/**
	 * Starts as an empty list, so the getter returns a list even before the fetch; a successful
	 * fetch replaces it with the list from the server.
	 */
	private List<Flight> secondNineFlights = new ArrayList<Flight>();
	
	public SecondNineTimesTask(Activity activity, Integer resourceId, Date dateTimeFirstNine, Integer flightSize){
		this.activity = new WeakReference<Activity>(activity);
		this.resourceId = resourceId;
		this.dateTimeFirstNine = dateTimeFirstNine;
		this.flightSize =  flightSize;
	}
	
	protected List<Flight> getSecondNineFlights(){
		return secondNineFlights;
	}

	@Override
	protected void onPreExecute() {
		if (activity.get() == null)
			return;
	}

	@Override
	protected Exception doInBackground(Void... params) {
		try {
			TeeTimeRestClientProxy teeTimeClient = new TeeTimeRestClientProxy();
			// Any exception leaves the previous list in place and is returned for the failure
			// alert.
			secondNineFlights = teeTimeClient.getSecondNineTimes(resourceId, dateTimeFirstNine, flightSize);
		} catch (Exception e) {
			e.printStackTrace();
			return e;
		}

		return null;
	}



	@Override
	protected void onPostExecute(Exception exeption) {

		if (activity.get() == null)
			return;
		if (exeption != null && activity.get() != null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
			builder.setMessage(activity.get().getString(R.string.second9_getting_times_failed));
			builder.setPositiveButton(android.R.string.ok, null);
			builder.show();
		}else{
			try
			{
				// Reached only after a successful fetch; errors from the notification are printed,
				// not shown.
				activity.get().getContentResolver().notifyChange(CourseContentProvider.CONTENT_DEFAULT_URI, null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
