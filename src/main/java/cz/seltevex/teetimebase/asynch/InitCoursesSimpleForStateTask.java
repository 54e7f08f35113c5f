/*
 * Loads a simple course list for one state into the local database on a background thread. It uses
 * the application context, so the work does not need the activity. An optional progress view is
 * shown before the load and its courseProgressBar is hidden afterwards. A failure is reported as
 * an alert only while the activity is alive and not finishing.
 */
package cz.seltevex.teetimebase.asynch;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.View;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.TeeTimeApplication;
import cz.seltevex.teetimebase.database.InitDatabase;

import java.lang.ref.WeakReference;

public class InitCoursesSimpleForStateTask extends AsyncTask<Integer, Void, Exception> {
    private WeakReference<Activity> activity;
    private WeakReference<View> progressBar;
    private Boolean allCourses;

    public InitCoursesSimpleForStateTask(Activity activity, View progressView, Boolean allCourses) {
        this.activity = new WeakReference<Activity>(activity);

        // progressBar stays null when no view is given, which turns off both progress steps.
        if(progressView != null)
            this.progressBar = new WeakReference<View>(progressView);

        this.allCourses = allCourses;
    }

    @Override
    protected void onPreExecute() {
        if(progressBar != null) {
            progressBar.get().setVisibility(View.VISIBLE);
        }

        super.onPreExecute();
    }

    @Override
    protected Exception doInBackground(Integer... regionId) {

        try {
            InitDatabase.initCoursesSimpleByStateId(TeeTimeApplication.getContext(), regionId[0], allCourses);
        } catch(Exception e) {
            e.printStackTrace();

            return e;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Exception response) {
        if(progressBar != null) {
            if(progressBar.get() != null) {
                // findViewById searches the given view and its children, so the view passed in
                // must be or contain courseProgressBar for it to be hidden; onPreExecute shows the
                // view itself.
                View progressBarView = progressBar.get().findViewById(R.id.courseProgressBar);

                if (progressBarView != null) {
                    progressBarView.setVisibility(View.GONE);
                }
            }
        }

        if((response != null) && (activity != null)) {
            if((activity.get() != null) && (!activity.get().isFinishing())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity.get());
                builder.setMessage(TeeTimeApplication.getContext().getString(R.string.synchronization_failed));
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
            }
        }
    }

}
