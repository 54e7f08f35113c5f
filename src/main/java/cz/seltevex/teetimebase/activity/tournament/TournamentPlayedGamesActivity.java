package cz.seltevex.teetimebase.activity.tournament;

import android.support.v4.app.Fragment;

import cz.seltevex.teetimebase.activity.FragmentHostActivity;
import cz.seltevex.teetimebase.fragment.TournamentPlayedGamesPagerFragment;

/**
 * Played games of another golfer. The fragment reads the golfer id, name and registration year
 * from this activity's intent.
 */
public class TournamentPlayedGamesActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new TournamentPlayedGamesPagerFragment();
    }

    @Override
    protected String getScreenName() {
        return "TournamentPlayedGamesActivity";
    }
}
