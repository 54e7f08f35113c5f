package cz.seltevex.teetimebase.activity;

import android.os.Bundle;
import android.view.MenuItem;

import cz.seltevex.teetimebase.fragment.PersonalPageFragment;

/**
 * Another golfer's personal page; the fragment reads the golfer from this activity's intent.
 */
public class PersonalPageActivity extends BaseFlurryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PersonalPageFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return "PersonalPageActivity";
    }
}
