/*
 * Fills the local states and regions data on a background thread, optionally behind a progress
 * dialog with the screen orientation locked, and reports failures in an alert. The background step
 * uses the application context, so only the UI callbacks touch the activity, and each of them
 * returns early once the activity has been collected.
 */
package cz.seltevex.teetimebase.asynch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import cz.seltevex.teetimebase.AppController;
import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.database.InitDatabase;
import cz.msebera.android.httpclient.client.HttpResponseException;

import java.lang.ref.WeakReference;

public class InitStatesRegionsTask extends AsyncTask<Void, Void, Exception>{

    private static String TAG = "cz.seltevex.teetimebase.asynch.InitStatesRegionsTask";

    private WeakReference<Activity> activity;

    /**
     * Application context taken in the constructor, so doInBackground never needs the weakly held
     * activity.
     */
    private Context context;
    private ProgressDialog dialog;
    /**
     * Read in both onPreExecute and onPostExecute, so setWithDialog must be called before execute
     * to take effect.
     */
    private Boolean withDialog = true;

    public InitStatesRegionsTask(Activity activity){
        this.activity = new WeakReference<Activity>(activity);
        context = activity.getApplicationContext();
    }

    @Override
    protected void onPreExecute() {
        if (activity.get() == null) {
            return;
        }
        if (withDialog) {
            dialog = ProgressDialog.show(activity.get(), null, activity.get().getString(R.string.getting_states_regions));
            AppController.lockCurrentOrientation(activity.get());
        }
    }

    public void setWithDialog(Boolean withDialog){
        this.withDialog = withDialog;
    }

    @Override
    protected Exception doInBackground(Void... params) {
        try {
            // Any exception is passed to onPostExecute as the result instead of being thrown on
            // the worker thread.
            InitDatabase.initStatesRegions(context);
        }catch(Exception ex){
            ex.printStackTrace();
            return ex;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Exception exeption) {
        if (activity.get() == null) {
            return;
        }
        if (withDialog)
        {
            if (dialog != null)
                dialog.dismiss();
            dialog = null;
            AppController.unlockForAllOrientations(activity.get());
        }
        try
        {
            // A finishing activity is left alone and gets no alert.
            if (activity.get().isFinishing())
            {
                //Nothing;
            }
            else if (exeption != null)
            {
                //pokud chyba se nepodari posheno z serveru
                if ((exeption instanceof HttpResponseException) && ((HttpResponseException) exeption).getStatusCode() == 404)
                {

                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
                    builder.setMessage(activity.get().getString(R.string.synchronization_failed));
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.show();
                }
            }

        }catch(Exception ex){
            Log.e(TAG, "Problem with downloading showing InitStatesRegionsTask alert!");
            ex.printStackTrace();
        }

    }

}
