/*
 * Shows one round's statistics as tabbed pages: a summary page first, then one page per hole. The
 * RoundStat passed in the launching intent under CourseStatsFragment.ROUND_STATS_KEY gives the
 * action bar title. The page count is read from the shared HoleStatsCache, so holesLoaded must be
 * called after the cache is filled for the tabs to match the downloaded holes. Up navigation
 * returns to the drawer activity.
 */
package cz.seltevex.teetimebase.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.DrawerActivity;
import cz.seltevex.teetimebase.model.HoleStatsCache;
import cz.seltevex.teetimebase.model.coursestat.RoundStat;

import java.lang.reflect.Field;

/**
 * Statistiky hracích kol
 */
public class CourseStatsViewPagerFragment extends FixedFragment {

    public static final String TOURNAMENT_EXTRA = "tournamentExtra";


    private SectionsPagerAdapter sectionsPagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabs;


    public CourseStatsViewPagerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_view_pager, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        tabs = (TabLayout) rootView.findViewById(R.id.tabs);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The launching intent must carry the RoundStat, because its name becomes the title.
        RoundStat item = (RoundStat) getActivity().getIntent()
                .getSerializableExtra(CourseStatsFragment.ROUND_STATS_KEY);

        ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowTitleEnabled(true);
        bar.setTitle(item.getName());

        // The pages are held by the child fragment manager, so they belong to this fragment rather
        // than to the activity.
        sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(sectionsPagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setPageMargin(2);
        viewPager.setPageMarginDrawable(R.color.list_divider);
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        // setupWithViewPager builds the tabs from the adapter already set on the pager.
        tabs.setupWithViewPager(viewPager);
    }

    /**
     * The round's holes are downloaded: a page per hole. The tab strip fills anew with tab views
     * it reuses, so it is scrolled to the shown page once they are laid out.
     */
    void holesLoaded() {
        sectionsPagerAdapter.notifyDataSetChanged();
        tabs.post(new Runnable() {
            @Override
            public void run() {
                tabs.setScrollPosition(viewPager.getCurrentItem(), 0f, true);
            }
        });
    }

    /**
     * Page 0 shows the round summary. The next pages show hole stats, one per hole of the round
     * (18 until the holes are downloaded), with the position used as the hole index.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            if (position == 0) {
                return new CourseRoundStatsFragment();
            }

            CourseHoleStatsFragment courseHoleStatsFragment = new CourseHoleStatsFragment();
            Bundle args = new Bundle();
            // The hole index equals the page position, so it runs from 1.
            args.putInt(CourseHoleStatsFragment.HOLE_INDEX_KEY, position);

            courseHoleStatsFragment.setArguments(args);
            return courseHoleStatsFragment;
        }

        @Override
        public int getCount() {
            // With no downloaded holes there are 19 pages, the summary plus 18; a cache of 9 holes
            // gives 10.
            SparseArray<RoundStat> holes = HoleStatsCache.getInstance().getData();
            return holes != null ? holes.size() + 1 : 19;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions past 19 get no title; the others use the hole title formatted with the
            // position, so position 5 is formatted with 5.
            if (position == 0) {
                return getString(R.string.round_title);
            } else if (position > 19) {
                return null;
            }

            return getString(R.string.hole_number_title, position);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(getActivity(), DrawerActivity.class);
                // CLEAR_TOP with SINGLE_TOP returns to an existing drawer activity in the task and
                // finishes the activities above it instead of stacking a new one; the item is
                // still passed on to super afterwards.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // After detaching, the base Fragment's private child manager field is set to null by
        // reflection; if the field is missing or cannot be set, detaching ends in a
        // RuntimeException.
        try {
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
