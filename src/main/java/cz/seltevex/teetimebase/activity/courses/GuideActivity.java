/*
 * Shows the guide layout. When a new intent with ACTION_VIEW arrives, its data string is parsed as
 * a course id, and DetailActivity is started for a result with that id under "courseIdKey".
 */
package cz.seltevex.teetimebase.activity.courses;

import android.content.Intent;
import android.os.Bundle;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.BaseFlurryActivity;

/**
 * Aktivita pro vyber (formou pruvodce)
 */
public class GuideActivity extends BaseFlurryActivity {

    @Override
    protected String getScreenName() {
        return "GuideActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
    }


    @Override
    public void onNewIntent(Intent intent) {
        final String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            // The data string must be a plain integer, such as "42"; anything else makes parseInt
            // throw NumberFormatException.
            final int courseId = Integer.parseInt(intent.getDataString());

            Intent i = new Intent(this,DetailActivity.class);
            i.putExtra("courseIdKey",courseId);
            startActivityForResult(i,0);
        }
    }

}
