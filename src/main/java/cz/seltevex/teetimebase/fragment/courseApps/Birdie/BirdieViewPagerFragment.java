/*
 * Fetches the birdie card of one course from the web service and shows it as tabbed pages: a
 * whole-course page first, then one page per hole. A loading overlay covers the pager until the
 * response arrives. The fetched GolfCourseBirdie is cached in a field that the nested adapter
 * reads; clearing it to null forces a new fetch. When the app has more than one birdie card, a
 * spinner in the host activity picks the course. loadGeneration makes sure only the newest fetch
 * updates the screen.
 */
package cz.seltevex.teetimebase.fragment.courseApps.Birdie;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.DrawerActivity;
import cz.seltevex.teetimebase.asynch.task.OperationResult;
import cz.seltevex.teetimebase.asynch.task.ServiceEventsListener;
import cz.seltevex.teetimebase.fragment.FixedFragment;
import cz.seltevex.teetimebase.model.miniapps.App;
import cz.seltevex.teetimebase.model.miniapps.BirdieCard;
import cz.seltevex.teetimebase.model.miniapps.birdie.GolfCourseBirdie;
import cz.seltevex.teetimebase.model.miniapps.birdie.HoleBirdie;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxyAsynch;

import java.util.List;

public class BirdieViewPagerFragment extends FixedFragment  implements ActionBar.OnNavigationListener {
    public static final String TOURNAMENT_EXTRA = "tournamentExtra";

    private SectionsPagerAdapter sectionsPagerAdapter;

    private ViewPager viewPager;
    private TabLayout tabs;
    private FrameLayout loadingSpinnerFrameLayout;
    private Spinner courseBirdieSpinner;

    private int devicePosition = 0;
    /**
     * Null means the next initGolfCourseBirdieForHole call must fetch, so each course switch
     * clears it first. The adapter reads it for page counts, titles and page arguments.
     */
    private GolfCourseBirdie golfCourseBirdie = null;
    /**
     * Incremented for every fetch; only the response of the latest fetch is applied.
     */
    private int loadGeneration = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_pager, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        tabs = (TabLayout) view.findViewById(cz.seltevex.teetimebase.R.id.tabs);
        loadingSpinnerFrameLayout = (FrameLayout) view.findViewById(R.id.loadingSpinnerFrameLayout);
        // The spinner is looked up in the activity's view hierarchy, not in this fragment's
        // layout, so the host activity owns it.
        courseBirdieSpinner = (Spinner) getActivity().findViewById(R.id.courseBirdieSpinner);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initActionBar();
        initGolfCourseBirdieForHole(devicePosition);
    }

    /**
     * The parameter shadows the field and picks which card's URL is fetched, in the app's
     * language. With cached data the method only rebuilds the pager. Each fetch captures its own
     * generation number before it starts.
     */
    private void initGolfCourseBirdieForHole(int devicePosition) {
        Context context = getActivity().getApplicationContext();
        if (golfCourseBirdie == null) {
            final int generation = ++loadGeneration;
            TeeTimeRestClientProxyAsynch service = new TeeTimeRestClientProxyAsynch();
            service.getBirdieCardAsynch(new ServiceEventsListener() {

                @Override
                public void Starting() {
                    loadingSpinnerFrameLayout.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.GONE);
                    tabs.setVisibility(View.GONE);
                }

                @Override
                public void Completed(OperationResult result) {
                    // Drops responses overtaken by a later fetch. If course A is selected and then
                    // course B, they get generations 1 and 2; should A's answer arrive last, 1 !=
                    // 2 and it is ignored.
                    if (generation != loadGeneration) {
                        return;
                    }
                    // The result is stored and the views are shown again even when the call
                    // failed. The pager is rebuilt only when Exception is null.
                    golfCourseBirdie = (GolfCourseBirdie) result.Result;
                    loadingSpinnerFrameLayout.setVisibility(View.GONE);
                    viewPager.setVisibility(View.VISIBLE);
                    tabs.setVisibility(View.VISIBLE);

                    if (result.Exception == null) {
                        initViewPager();
                    }
                }

            }, App.getInstance(context).getBirdieCardList().get(devicePosition).getUrl(), App.getInstance(context).getLanguage(), context);
        } else {
            initViewPager();
        }

    }

    /**
     * A fresh adapter on each load makes the pager recount pages from the new golfCourseBirdie,
     * which must be non-null here. The child fragment manager holds the pages because they are
     * nested in this fragment. setupWithViewPager builds one scrollable tab per page, titled by
     * getPageTitle.
     */
    private void initViewPager() {
        sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(sectionsPagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setPageMargin(2);
        viewPager.setPageMarginDrawable(R.color.list_divider);
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabs.setupWithViewPager(viewPager);
    }


    /**
     * ArrayAdapter shows each BirdieCard in the spinner through its toString. The title is cleared
     * so the spinner takes its place.
     */
    private void initActionBar() {
        getActivity().setTitle(R.string.drawer_birdie);
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        final Context context = getActivity().getApplicationContext();
        List<BirdieCard> birdieCards = App.getInstance(context).getBirdieCardList();
        // With more than one birdie card, a course spinner replaces the title.
        if (birdieCards.size() > 1) {
            courseBirdieSpinner.setVisibility(View.VISIBLE);
            //noinspection ConstantConditions
            getActivity().setTitle(null);
            ArrayAdapter<BirdieCard> courseSpinnerAdapter = new ArrayAdapter<>(getActivity().getApplicationContext(), R.layout.spinner_nav_item, birdieCards);
            courseBirdieSpinner.setAdapter(courseSpinnerAdapter);
            courseBirdieSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Clearing the cache forces a fetch for the chosen position. The generation
                    // check then discards any load still running for the previous course.
                    golfCourseBirdie = null;
                    initGolfCourseBirdieForHole(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * Action bar navigation callback. It clears the cache, records the position and refetches that
     * card.
     */
    @Override
    public boolean onNavigationItemSelected(int devicePosition, long itemId) {
        golfCourseBirdie = null;
        this.devicePosition = devicePosition;
        initGolfCourseBirdieForHole(this.devicePosition);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // CLEAR_TOP together with SINGLE_TOP returns to an existing DrawerActivity and closes the
        // activities above it, instead of stacking a new one. The event still passes to super.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this.getActivity(), DrawerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Page 0 is the whole course and page p, for p of 1 or more, is hole p, so there is one page
     * more than there are holes.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 0 omits HOLE_INDEX_KEY, so BirdieFragment falls back to -1 and shows the
         * course. Other positions pass the position itself, which BirdieFragment maps to
         * holes.get(position - 1). Every page gets the same golfCourseBirdie as a serializable
         * argument.
         */
        @Override
        public Fragment getItem(int position) {

            Bundle arguments = new Bundle();
            BirdieFragment fragment;
            if (position != 0) {
                fragment = new BirdieFragment();
                arguments.putInt(BirdieFragment.HOLE_INDEX_KEY, position);
            } else {
                fragment = new BirdieFragment();
            }
            arguments.putSerializable(BirdieFragment.DATA_KEY, golfCourseBirdie);
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public int getCount() {
            // For example, 18 holes give 19 pages.
            return golfCourseBirdie.getHoles().size() + 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.whole_course);
            }
            // Position 5 shows the number of holes.get(4), formatted through hole_number_title.
            String number = golfCourseBirdie.getHoles().get(position - 1).getNumber();
            return getString(R.string.hole_number_title, number);
        }

        /**
         * With no state kept here, the adapter has no saved fragment states to reuse and takes its
         * pages from getItem, built from the current golfCourseBirdie.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            // Saved pager state is deliberately not restored.
        }
    }
}
