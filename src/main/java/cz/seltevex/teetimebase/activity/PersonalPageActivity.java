package cz.seltevex.teetimebase.activity;

import android.support.v4.app.Fragment;

import cz.seltevex.teetimebase.fragment.PersonalPageFragment;

/**
 * Another golfer's personal page; the fragment reads the golfer from this activity's intent.
 */
public class PersonalPageActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new PersonalPageFragment();
    }

    @Override
    protected String getScreenName() {
        return "PersonalPageActivity";
    }
}
