package cz.seltevex.teetimebase.activity;

import android.support.v4.app.Fragment;

import cz.seltevex.teetimebase.fragment.PlayingHCPFragment;

/**
 * Playing handicap calculator for the course given in the "courseIdKey" extra.
 */
public class PlayingHCPActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new PlayingHCPFragment();
    }

    @Override
    protected String getScreenName() {
        return "PlayingHCPActivity";
    }
}
