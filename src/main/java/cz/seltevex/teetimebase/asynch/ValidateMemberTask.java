/*
 * Checks a membership number and birth date for one organization with the server in the
 * background, and keeps the returned member for getMember. A progress dialog is shown before the
 * request and dismissed afterwards. A failure is reported in an alert, and observers of the
 * default course content URI are then notified.
 */
package cz.seltevex.teetimebase.asynch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.model.Member;
import cz.seltevex.teetimebase.provider.CourseContentProvider;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.lang.ref.WeakReference;
import java.util.Date;

public class ValidateMemberTask extends AsyncTask<Void, Void, Exception> {

	private String memberNumber;
	private Date birthDay;
	private Member member;
	private ProgressDialog dialog;
	private Integer organizationId;
	protected WeakReference<Activity> activity;

	public ValidateMemberTask(Activity activity, String memberNumber, Date birthDay, Integer organizationId) {
        this.activity = new WeakReference<>(activity);
		this.memberNumber = memberNumber;
		this.birthDay = birthDay;
		this.organizationId = organizationId;
	}

	@Override
	protected void onPreExecute () {
        // No progress dialog is shown when the activity is already gone.
        if(activity.get() == null){
            return;
        }
		dialog = ProgressDialog.show(activity.get(), null, activity.get().getString(R.string.validating));
	}

	@Override
	protected Exception doInBackground(Void... params) {
		try {
			TeeTimeRestClientProxy teeTimeRestClientProxy = new TeeTimeRestClientProxy();
			member = teeTimeRestClientProxy.getMemberInfo(memberNumber, birthDay, organizationId);
		} catch (Exception e) {
			e.printStackTrace();
			return e;
		}
		return null;
	}

	public Member getMember() {
		return member;
	}

	@Override
	protected void onPostExecute(Exception exception) {
		dialog.dismiss();
		dialog = null;
		Activity current = activity.get();
		if (exception != null && current != null) {
			AlertDialog.Builder alert = new AlertDialog.Builder(current);
			alert.setMessage(current.getString(R.string.validating_failed));
			alert.setPositiveButton(android.R.string.ok, null);
			alert.show();
		}
		// The change notification runs after both success and failure. Its own errors, including a
		// missing activity, are only printed.
		try {
			activity.get().getContentResolver().notifyChange(CourseContentProvider.CONTENT_DEFAULT_URI, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
