/*
 * Cancels a reservation on the server for the current user on a background thread. With withDialog
 * true, a progress dialog is shown and the screen orientation is locked before the call, and both
 * are undone afterwards. The outcome is then reported as an alert for an error or a toast on
 * success. Errors are returned from doInBackground rather than thrown, so they reach the UI
 * thread.
 */
package cz.seltevex.teetimebase.asynch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import cz.seltevex.teetimebase.AppController;
import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.model.ReservationListData;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;
import cz.seltevex.teetimebase.ws.WebServiceException;

import java.lang.ref.WeakReference;

public class CancelReservationTask extends AsyncTask<ReservationListData, Void, Exception> {
    private ProgressDialog dialog;
    protected WeakReference<Activity> activity;
    /**
     * Read in both onPreExecute and onPostExecute, so it must not change after execute();
     * otherwise the dialog that is shown and the one that is dismissed no longer match.
     */
    private Boolean withDialog = true;

    public CancelReservationTask(Activity activity) {
        this.activity = new WeakReference<Activity>(activity);
    }

    public Boolean getWithDialog() {
        return withDialog;
    }

    public void setWithDialog(Boolean withDialog) {
        this.withDialog = withDialog;
    }

    @Override
    protected void onPreExecute() {
        if(this.activity.get() == null) return;

        if(withDialog) {
            this.dialog = ProgressDialog.show(activity.get(), null, this.activity.get().getString(R.string.canceling_reservation));
            AppController.lockCurrentOrientation(activity.get());
        }
    }

    @Override
    protected Exception doInBackground(ReservationListData... reservationListData) {
        try {
            UserManager userManager = new UserManager(activity.get());
            TeeTimeRestClientProxy clientProxy = new TeeTimeRestClientProxy();

            // Only the first argument is cancelled, and the user id comes from a UserManager built
            // on the activity.
            clientProxy.cancelReservations(reservationListData[0], userManager.getUserId());
        } catch(Exception e) {
            e.printStackTrace();
            return e;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Exception response) {
        if(withDialog) {
            this.dialog.dismiss();
            this.dialog = null;
            AppController.unlockForAllOrientations(activity.get());
        }

        Activity current = this.activity.get();
        if (current == null) return;
        if (response != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(current);
            // A WebServiceException's message is shown as is; any other exception shows the
            // loging_failed string.
            if(response instanceof WebServiceException) {
                builder.setMessage(response.getMessage());
            } else {
                builder.setMessage(current.getString(R.string.loging_failed));
            }
            builder.setPositiveButton(android.R.string.ok, null);
            builder.show();
        } else {
            Toast.makeText(current, R.string.reservation_canceled, Toast.LENGTH_LONG).show();
        }
    }

    public WeakReference<Activity> getActivity() {
        return this.activity;
    }
}
