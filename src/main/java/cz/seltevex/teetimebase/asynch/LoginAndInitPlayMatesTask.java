/*
 * Logs the user in and loads the play mates on a background thread, then fetches the cash back for
 * the logged-in golfer, optionally behind a progress dialog with the orientation locked. On
 * failure it shows an alert, and unless the error is a connection or timeout one it also clears
 * the stored user. Each successful login stamps the static lastRefesh time that all instances
 * share.
 */
package cz.seltevex.teetimebase.asynch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import cz.seltevex.teetimebase.AppController;
import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.TeeTimeApplication;
import cz.seltevex.teetimebase.database.InitDatabase;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;
import cz.seltevex.teetimebase.ws.WebServiceException;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Date;

import org.json.JSONException;

public class LoginAndInitPlayMatesTask extends AsyncTask<Void, Void, Exception> {

	private Boolean withDialog = true;
	protected WeakReference<Activity> activity;
	private ProgressDialog dialog;
	
	/**
	 * Static, so it is shared by all instances; it stays null until the first successful login and
	 * is set before the cash back fetch, so a failing fetch does not undo it.
	 */
	public static Date lastRefesh = null;
	
	private String userName;
	private String password;

	public LoginAndInitPlayMatesTask(Activity activity, String userName, String password){
		this.activity = new WeakReference<>(activity);
		this.userName = userName;
		this.password = password;
	}
	
	public Boolean getWithDialog() {
		return withDialog;
	}
	
	public void setWithDialog(Boolean withDialog) {
		this.withDialog = withDialog;
	}
	
	@Override
	protected void onPreExecute() {
		if (activity.get() == null)
			return;
		
		// withDialog is read here and again in onPostExecute, so setWithDialog must be called
		// before execute.
		if (withDialog)
		{
			dialog = ProgressDialog.show(activity.get(), null, activity.get().getString(R.string.loging));
			AppController.lockCurrentOrientation(activity.get());
		}
		
		super.onPreExecute();
	}

	@Override
	protected Exception doInBackground(Void... params) {

        try {
			// If the activity has been collected, get() returns null and the resulting exception
			// is returned like any other login failure.
			InitDatabase.LoginAndInitPlayMates(activity.get().getApplicationContext(), userName, password);
			lastRefesh = new Date();
			LoginAndInitPlayMatesTask.setCashBack();
        }catch(Exception ex){
            ex.printStackTrace();
            return ex;
        }

        return null;
    }

	@Override
	protected void onPostExecute(Exception exeption) {

        // The dialog is dismissed even when the activity is gone; only the orientation unlock
        // needs the activity.
        if (withDialog)
		{
			if (dialog != null)
			{
				dialog.dismiss();
				dialog = null;
			}
			Activity currentActivity = activity.get();
			if (currentActivity != null)
				AppController.unlockForAllOrientations(currentActivity);
		}
		
		if (exeption != null && activity.get() != null && !activity.get().isFinishing())
		{
			UserManager userManager = new UserManager(activity.get().getApplicationContext());
	
			// Connection and timeout failures leave the stored login in place, so a user who was
			// logged in stays logged in while offline; any other error, server replies included,
			// logs the user out.
			if( !(exeption instanceof ConnectException ||
                    exeption instanceof SocketTimeoutException ||
                    exeption instanceof ConnectTimeoutException) )
			{
				if (userManager.isUserLoged())
					userManager.clear();
			}			
			
			AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
			// WebServiceException messages are shown as they are; other errors get the generic
			// login failed text.
			if (exeption instanceof WebServiceException){
				builder.setMessage(exeption.getMessage());
			}else{
				builder.setMessage(activity.get().getString(R.string.loging_failed));
			}
			builder.setPositiveButton(android.R.string.ok, null);
			builder.show();
		}        
    }
	
	/**
	 * Looks up the cash back for the stored golfer and saves it in UserManager, but only when a
	 * user is logged in. The request runs on the caller's thread, here the worker thread of
	 * doInBackground, and IO or JSON errors are printed with nothing saved.
	 */
	public static void setCashBack()
	{
		UserManager userManager = new UserManager(TeeTimeApplication.getContext());
		if (userManager.isUserLoged())
		{
			TeeTimeRestClientProxy teeTimeClient = new TeeTimeRestClientProxy();
			try {
				userManager.setCashBack(teeTimeClient.getCashBack(userManager.getGolferId()));
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
	}
}
