package cz.seltevex.teetimebase;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cz.seltevex.teetimebase.activity.DrawerActivity;
import cz.seltevex.teetimebase.asynch.GetSettingsTask;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.TtSettings;

/**
 * The general mode's start: loads the settings (home banners, partner logos, picture address), then
 * forwards to DrawerActivity.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new GetSettingsTask(this) {
            @Override
            protected void onPostExecute(TtSettings settings) {
                new SettingManager(MainActivity.this).setSettingsConfiguration(settings);

                // CLEAR_TOP with SINGLE_TOP reuses an existing instance in the task instead of
                // stacking another.
                Intent intent = new Intent(MainActivity.this, DrawerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
                finish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
