/*
 * Submits a registration and logs the new user on in the background behind a progress dialog, then
 * reports the outcome in an alert. doInBackground stores the mail and the boolean result of the
 * registration call in fields that onPostExecute reads on the UI thread. A true result leads to
 * the drawer's welcome screen once the alert is confirmed. A false result shows the activation
 * message and finishes the current activity, and an exception shows an error alert.
 */
package cz.seltevex.teetimebase.asynch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import com.flurry.android.FlurryAgent;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.DrawerActivity;
import cz.seltevex.teetimebase.activity.RegistrationActivity;
import cz.seltevex.teetimebase.database.InitDatabase;
import cz.seltevex.teetimebase.model.DrawerMenu;
import cz.seltevex.teetimebase.model.RegistrationData;
import cz.seltevex.teetimebase.ws.WebServiceException;

import java.lang.ref.WeakReference;

public class RegistrationTask extends AsyncTask<RegistrationData, Void, Exception>{
	
	private ProgressDialog dialog;
	/**
	 * Captured in doInBackground so the success messages can name the address.
	 */
	private String email;
	/**
	 * Both values mean the call returned without an exception; they choose between the welcome
	 * alert and the activation alert.
	 */
	private boolean result;
	
	protected WeakReference<Activity> activity;
	
	public RegistrationTask(Activity activity){
		this.activity = new WeakReference<>(activity);
	}
	
	@Override
	protected void onPreExecute() {
		if (activity.get() == null)
			return;
		
		dialog = ProgressDialog.show(activity.get(), null, activity.get().getString(R.string.registrating));
	}

	@Override
	protected Exception doInBackground(RegistrationData... params) {
		// execute must be given at least one RegistrationData, since this index access sits
		// outside the try; only the first is used.
		RegistrationData parm = params[0];
		this.email = parm.getMail();
		
		try {
			// Set in the static field before the call, so it holds the name even when the
			// registration then fails.
			RegistrationActivity.UserNameFromRegistration = parm.getUserName();
			result = InitDatabase.postRegistrationAndLogOn(parm, activity.get().getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
			return e;
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Exception exeption) {
        try {
            // Everything here sits in one try, so if the dialog or activity is missing, the
            // exception goes to FlurryAgent.onError and no alert is shown.
            dialog.dismiss();
            dialog = null;

            if (exeption != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
                if (exeption instanceof WebServiceException) {
                    builder.setMessage(exeption.getMessage());
                } else {
                    // Non-service errors show the generic text with the exception message filled
                    // into the string resource.
                    builder.setMessage(activity.get().getString(R.string.registration_failed, exeption.getMessage()));
                }
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
            } else {
                if (result) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
                    builder.setMessage(activity.get().getString(R.string.registration_ok, email));
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent i = new Intent(activity.get(), DrawerActivity.class);
                            // CLEAR_TOP with SINGLE_TOP brings an existing DrawerActivity to the
                            // front and removes the activities above it, instead of stacking a new
                            // drawer.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            i.putExtra(DrawerActivity.INIT_FRAGMENT_TYPE_EXTRA, DrawerMenu.TYPE.WELCOME.getValue());
                            activity.get().startActivity(i);
                        }
                    });
                    builder.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
                    builder.setMessage(activity.get().getString(R.string.registration_ok_activate, email));
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The activity is looked up again when the button is pressed, after
                            // the task itself has finished.
                            activity.get().finish();
                        }
                    });
                    builder.show();
                }
            }
        }catch (Exception ex){
            FlurryAgent.onError("Registration finish", "Registration failed", ex);
        }
		
	}

}
