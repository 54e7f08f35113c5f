package cz.seltevex.teetimebase.activity;

import android.os.Bundle;
import android.view.MenuItem;

import cz.seltevex.teetimebase.fragment.PersonalSettingViewPagerFragment;

/**
 * Personal settings outside the drawer, opened on the tab given in TARGET_TAB_EXTRA.
 */
public class PersonalSettingsActivity extends BaseFlurryActivity {
    public static final String TARGET_TAB_EXTRA = "TARGET_TAB_EXTRA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PersonalSettingViewPagerFragment()).commit();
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
        return "PersonalSettingsActivity";
    }
}
