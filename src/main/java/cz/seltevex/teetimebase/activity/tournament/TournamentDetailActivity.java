/*
 * Reads a tournament from the launching intent and shows it in a view pager whose tab strip is
 * bound to it. onCreate stops before inflating anything when no tournament came in. Otherwise it
 * sets the title, hands the intent to the push helper, builds the pager adapter and binds the tabs
 * last. The adapter creates each page fragment on demand from its position, and every page reads
 * the same tournament field. Up in the action bar behaves like the back button.
 */
package cz.seltevex.teetimebase.activity.tournament;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.BaseFlurryActivity;
import cz.seltevex.teetimebase.fragment.TournamentAttachmentsFragment;
import cz.seltevex.teetimebase.fragment.TournamentDetailFragment;
import cz.seltevex.teetimebase.fragment.TournamentResultsFragment;
import cz.seltevex.teetimebase.fragment.TournamentSignedPlayersFragment;
import cz.seltevex.teetimebase.fragment.TournamentStartListFragment;
import cz.seltevex.teetimebase.model.filter.PlayedGame;
import cz.seltevex.teetimebase.model.tournament.Tournament;
import cz.seltevex.teetimebase.util.PushNotificationHelper;

/**
 * Tournament in tabs: detail, registered players, start list, results and attachments. Every tab
 * gets the tournament of the "tournamentExtra" extra as its argument.
 */
public class TournamentDetailActivity extends BaseFlurryActivity {
    /**
     * The order must match the positions in getItem, and the length is the tab count, so a new tab
     * needs both a title here and a case there.
     */
    private static final int[] TAB_TITLES = {R.string.detail, R.string.tournament_tab_registered,
            R.string.tournament_tab_start_list, R.string.tournament_tab_results, R.string.tournament_tab_attachments};
    /**
     * Used both as a case in getItem and to preselect a page. Index 3 is the fourth title,
     * tournament_tab_results.
     */
    private static final int RESULTS_TAB = 3;

    /**
     * Set once in onCreate and read later by the adapter's getItem for every page it creates.
     */
    private Tournament tournament;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same key constant is used below for each fragment's arguments, so the pages read the
        // tournament under the key the activity received it with.
        tournament = (Tournament) getIntent().getSerializableExtra(TournamentDetailFragment.TOURNAMENT_EXTRA);
        // An up navigation that finds no instance below starts one without a tournament.
        if (tournament == null) {
            finish();
            // Without this return the pager would be built and getItem would hand null to every
            // page.
            return;
        }
        setContentView(R.layout.fragment_view_pager);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(tournament.getName());
        PushNotificationHelper.checkAndMarkAsRead(getIntent());

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment;
                switch (position) {
                    case 0:
                        fragment = new TournamentDetailFragment();
                        break;
                    case 1:
                        fragment = new TournamentSignedPlayersFragment();
                        break;
                    case 2:
                        fragment = new TournamentStartListFragment();
                        break;
                    case RESULTS_TAB:
                        fragment = new TournamentResultsFragment();
                        break;
                    default:
                        fragment = new TournamentAttachmentsFragment();
                }
                // A fresh bundle for each fragment. FragmentPagerAdapter calls getItem only for a
                // position that has no fragment yet.
                Bundle arguments = new Bundle();
                arguments.putSerializable(TournamentDetailFragment.TOURNAMENT_EXTRA, tournament);
                fragment.setArguments(arguments);
                return fragment;
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Position runs from 0 to getCount() - 1, which always stays inside TAB_TITLES.
                return getString(TAB_TITLES[position]);
            }
        });
        // Pages are 2 px apart, and the gap is painted with the divider color.
        viewPager.setPageMargin(2);
        viewPager.setPageMarginDrawable(R.color.list_divider);
        // "All results" of a played game opens on the results.
        if (tournament instanceof PlayedGame) {
            // This runs before setupWithViewPager, which takes its selected tab from the pager's
            // current item, so the tab strip also starts on Results.
            viewPager.setCurrentItem(RESULTS_TAB);
        }
        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        // Scrollable, so the five titles are not squeezed into the screen width.
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabs.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Consumed here, so the superclass never sees the home item.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return "TournamentDetailActivity";
    }
}
