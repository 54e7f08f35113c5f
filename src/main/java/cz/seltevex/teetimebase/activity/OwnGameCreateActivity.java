package cz.seltevex.teetimebase.activity;

import android.support.v4.app.Fragment;

import cz.seltevex.teetimebase.fragment.OwnGameCreateFragment;

/**
 * Starts a new own game; the fragment opens the score editor and closes this screen.
 */
public class OwnGameCreateActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new OwnGameCreateFragment();
    }

    @Override
    protected String getScreenName() {
        return "OwnGameCreateActivity";
    }
}
