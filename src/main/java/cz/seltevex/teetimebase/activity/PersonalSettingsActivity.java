package cz.seltevex.teetimebase.activity;

import android.support.v4.app.Fragment;

import cz.seltevex.teetimebase.fragment.PersonalSettingViewPagerFragment;

/**
 * Personal settings outside the drawer, opened on the tab given in TARGET_TAB_EXTRA.
 */
public class PersonalSettingsActivity extends FragmentHostActivity {
    public static final String TARGET_TAB_EXTRA = "TARGET_TAB_EXTRA";

    @Override
    protected Fragment createFragment() {
        return new PersonalSettingViewPagerFragment();
    }

    @Override
    protected String getScreenName() {
        return "PersonalSettingsActivity";
    }
}
