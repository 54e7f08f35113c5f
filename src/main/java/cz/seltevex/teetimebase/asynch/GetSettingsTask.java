/*
 * Fetches application settings from the server on a background thread through setSettings. That
 * call receives a SettingManager built on the activity and returns the resulting TtSettings.
 */
package cz.seltevex.teetimebase.asynch;

import android.app.Activity;
import android.os.AsyncTask;

import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.TtSettings;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.lang.ref.WeakReference;

public class GetSettingsTask extends AsyncTask<Void, Void, TtSettings> {

    private WeakReference<Activity> activity;

    public GetSettingsTask(Activity activity) {
        this.activity = new WeakReference<Activity>(activity);
    }

    @Override
    protected void onPreExecute() {
        if(this.activity.get() == null)  {

        }
    }

    @Override
    protected TtSettings doInBackground(Void... params) {
        try {
            SettingManager settingManager = new SettingManager(activity.get());
            // Any exception is printed and turns into a null result rather than reaching the
            // caller.
            return (new TeeTimeRestClientProxy()).setSettings(settingManager);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
