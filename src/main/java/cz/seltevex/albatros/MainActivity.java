/*
 * A launcher screen that opens DrawerActivity with a fixed course id extra and then closes itself,
 * so pressing back from the drawer screen does not return here.
 */
package cz.seltevex.albatros;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cz.seltevex.teetimebase.activity.DrawerActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, DrawerActivity.class);
        // With CLEAR_TOP plus SINGLE_TOP, an existing DrawerActivity in the task is reused and
        // anything above it is closed, instead of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(DrawerActivity.COURSE_APP_COURSE_ID_EXTRA, 21850114);

        startActivity(intent);
        finish();
    }
}
