/*
 * Shows the static news screen by inflating its layout; no other behaviour is defined here.
 */
package cz.seltevex.teetimebase.activity.miniApps;

import android.app.Activity;
import android.os.Bundle;

import cz.seltevex.teetimebase.R;

public class NewsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
    }
}
