/*
 * Synchronizes golf course data into the local database on a background thread, optionally behind
 * a progress dialog with the orientation locked. When it ends, any failure is shown as a
 * synchronization_failed alert if the activity is still usable. Observers of the default course
 * URI are notified in either case so that they can reload.
 */
package cz.seltevex.teetimebase.asynch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import cz.seltevex.teetimebase.AppController;
import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.database.InitDatabase;
import cz.seltevex.teetimebase.provider.CourseContentProvider;

import java.lang.ref.WeakReference;

public class InitDataTask extends AsyncTask<Integer, Void, Exception> {
    private ProgressDialog dialog;
    private WeakReference<Activity> activity;
    private Boolean withDialog = true;

    public InitDataTask(Activity activity) {
        this.activity = new WeakReference<Activity>(activity);
    }

    /**
     * Call this before execute(). The flag is read again in onPostExecute to dismiss the dialog,
     * and it is also passed to initGolfCourses.
     */
    public void withDialog(Boolean bool) {
        this.withDialog = bool;
    }

    @Override
    protected void onPreExecute() {
        if(this.activity.get() == null) return;

        if(withDialog) {
            dialog = ProgressDialog.show(activity.get(), null, this.activity.get().getString(R.string.synchronization));
            AppController.lockCurrentOrientation(activity.get());
        }
    }

    @Override
    protected Exception doInBackground(Integer... arg0) {
        try {
            Context ctx = activity.get().getApplicationContext();
            InitDatabase.initGolfCourses(ctx, arg0[0], withDialog);
        } catch (Exception e) {
            e.printStackTrace();
            return e;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Exception response) {
        if(withDialog) {
            dialog.dismiss();
            dialog = null;
            AppController.unlockForAllOrientations(activity.get());
        }

        Activity current = this.activity.get();
        if (response != null && current != null && !current.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(current);
            builder.setMessage(current.getString(R.string.synchronization_failed));
            builder.setPositiveButton(android.R.string.ok, null);
            builder.show();
        }

        try {
            // Runs after failures too, so lists reload whatever was stored. If the activity is
            // gone, get() returns null and the resulting exception is caught and printed.
            activity.get().getContentResolver().notifyChange(CourseContentProvider.CONTENT_DEFAULT_URI, null);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
