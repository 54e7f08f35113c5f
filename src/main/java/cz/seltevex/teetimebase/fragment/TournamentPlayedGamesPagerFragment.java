/*
 * Shows one golfer's played tournament games for a chosen year, split over four tabs: all games
 * and three reservation types. An action bar drop-down lists the years from the current one back
 * to the golfer's registration year. Picking a year clears the cached result and starts
 * PlayedGamesListTask, which fetches a map from type code to game list. When the task finishes,
 * the map is stored in playedGames and pushed to each child page that already exists. getItem uses
 * the same map for pages created later, and the pager, empty view and no-connection view are
 * switched to match the outcome. The golfer comes from intent extras, falling back to the
 * signed-in user held by UserManager.
 */
package cz.seltevex.teetimebase.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.model.filter.PlayedGame;
import cz.seltevex.teetimebase.util.DateHelper;
import cz.seltevex.teetimebase.util.Network;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TournamentPlayedGamesPagerFragment extends Fragment implements ActionBar.OnNavigationListener {

    /**
     * Intent extra keys read in onActivityCreated; the id and name are also copied into each
     * page's arguments under the same keys.
     */
    public static String GOLFED_ID_EXTRA = "GOLFER_ID_EXTRA";
    public static String GOLFED_NAME_EXTRA = "GOLFER_NAME_EXTRA";
    public static String GOLFER_YEAR_REGISTERED_EXTRA = "GOLFER_YEAR_REGISTERED_EXTRA";
    /**
     * Static, so the chosen year outlives this instance and is used by getSelectedPosition to
     * preselect the drop-down when the action bar is rebuilt; null means no year has been chosen
     * yet.
     */
    public static Integer selectedYear = null;
    /**
     * Result of the last download, keyed by "ALL", "O", "N" and "R"; null while a new year is
     * being fetched and after a download that returned nothing.
     */
    private HashMap<String, List<PlayedGame>> playedGames = new HashMap<>();
    /**
     * Built once by setSpinnersData, newest year first; the drop-down position indexes straight
     * into it.
     */
    private List<SpinnerItem> spinnerYears;

    private ViewPager viewPager;
    private TabLayout tabs;
    private SectionsPagerAdapter sectionsPagerAdapter;
    private PlayedGamesListTask playedGamesListTask;

    private View emptyView;
    protected Button tryConnectAgainButton;
    protected View noConnectionView;
    /**
     * Null unless the launching intent carried the matching extra; a null golfer id means the
     * signed-in user's id is used for the download.
     */
    public Integer golferId;
    public String golferName;
    public Integer golferRegisteredSince;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance, with its cached games, year list and golfer fields, across
        // configuration changes; only the views are rebuilt in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tournament_played_games_pager, container,
                false);

        viewPager = (ViewPager) view.findViewById(R.id.pager);

        tabs = (TabLayout) view.findViewById(R.id.tabs);
        emptyView =  view.findViewById(android.R.id.empty);
        tryConnectAgainButton = (Button) view.findViewById(R.id.tryAgainButton);
        noConnectionView = view.findViewById(R.id.noConnectionView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(R.string.drawer_played_games);

        // -1 marks a missing extra, so in that case the field stays null, and a real value of -1
        // cannot be passed through the intent.
        if (getActivity().getIntent().getIntExtra(GOLFED_ID_EXTRA, -1) != -1){
            golferId = getActivity().getIntent().getIntExtra(GOLFED_ID_EXTRA, -1);
        }
        if (getActivity().getIntent().getStringExtra(GOLFED_NAME_EXTRA) != null){
            golferName = getActivity().getIntent().getStringExtra(GOLFED_NAME_EXTRA);
        }
        if (getActivity().getIntent().getIntExtra(GOLFER_YEAR_REGISTERED_EXTRA, -1) != -1){
            golferRegisteredSince = getActivity().getIntent().getIntExtra(GOLFER_YEAR_REGISTERED_EXTRA, -1);
        }
        setViewPager();
        setActionBar();

        tryConnectAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry fetches again the year held in selectedYear.
                executeDownloadDataTask();
            }
        });
    }

    /**
     * Undoes setActionBar by switching list navigation off and showing the title again, so the
     * host activity's action bar returns to normal once this fragment leaves.
     */
    public void onDetach() {
        super.onDetach();

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    /**
     * Clearing playedGames sends setData down its download branch, so every year change fetches
     * fresh data instead of reusing the old year's map.
     */
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {

        playedGames = null;
        setData(spinnerYears.get(itemPosition));
        return true;
    }

    /**
     * Attaches a new adapter to the pager and links the tabs to it; the tab labels come from
     * getPageTitle.
     */
    private void setViewPager() {

        // setup the ViewPager with a FragmentPagerAdapter and the ids of the
        // fragments
        sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(sectionsPagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setPageMarginDrawable(R.color.list_divider);

        tabs.setupWithViewPager(viewPager);

    }

    /**
     * Maps tab positions to type codes: 1 gives "O", 2 "N", 3 "R", and 0 or any other position
     * "ALL". This follows the same order as the titles in getPageTitle.
     */
    class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            TournamentPlayedGamesFragment fragment;
            String reservationType = null;
            switch (position){
                case 1:
                    fragment = new TournamentPlayedGamesFragment();
                    reservationType = "O";
                    break;
                case 2:
                    fragment = new TournamentPlayedGamesFragment();
                    reservationType = "N";
                    break;
                case 3:
                    fragment = new TournamentPlayedGamesFragment();
                    reservationType = "R";
                    break;
                default:
                    fragment = new TournamentPlayedGamesFragment();
                    reservationType = "ALL";
                    break;
            }

            // Pages created after a download get their list here directly; pages that already
            // existed are updated by notifyFragmentsToSetData instead.
            if (playedGames != null) {
                fragment.setData(playedGames.get(reservationType));
            }

            // The type code always goes into the arguments, while the golfer extras are copied
            // only when set, under the same keys the activity intent used.
            Bundle args = new Bundle();
            args.putString("tournament_type_extra", reservationType);
            if(golferId != null){
                args.putInt(GOLFED_ID_EXTRA, golferId);
            }
            if(golferName != null){
                args.putString(GOLFED_NAME_EXTRA, golferName);
            }
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public int getCount() {
            // Must agree with the switch cases above and with the loop bounds in both notify
            // methods, which all assume four pages.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.all);
                case 1:
                    return getString(R.string.oficial);
                case 2:
                    return getString(R.string.nocontest);
                case 3:
                    return getString(R.string.trenink);
            }
            return null;
        }
    }

    /**
     * Drop-down entry; ArrayAdapter displays it through toString, so the formatted played_games
     * string is the text the user sees.
     */
    class SpinnerItem {
        int year;
        String description;

        public SpinnerItem(int year, Context context) {
            this.year = year;
            this.description = context.getString(R.string.played_games,year);
        }

        public int getYear() {
            return year;
        }

        @Override
        public String toString() {
            return description;
        }
    }

    /**
     * Installs the year list as action bar list navigation with this fragment as the callback. It
     * hides the title that the drop-down replaces and reselects the stored year. The list is built
     * only once, because the retained instance keeps it.
     */
    private void setActionBar(){

        if(spinnerYears == null){
            setSpinnersData();
        }

        ArrayAdapter adapter = new ArrayAdapter<SpinnerItem>(getActivity(), R.layout.spinner_nav_item,
                spinnerYears);
        adapter.setDropDownViewResource(R.layout.dropdown_nav_item);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(adapter, this);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setSelectedNavigationItem(getSelectedPosition(selectedYear));
    }

    /**
     * Linear search for the year's index in spinnerYears; a null or absent year gives 0, the
     * newest year. For example, with Y, Y-1 and Y-2 listed and Y-1 selected, the result is 1.
     */
    private int getSelectedPosition(Integer selectedYear) {

        if(selectedYear == null){
            return 0;
        }

        int position = 0;
        for(SpinnerItem item : spinnerYears){
            if(item.getYear() == selectedYear) {
               return position;
            }
            position++;
        }

        return  0;
    }

    /**
     * Builds the years from the current one down to the registration year inclusive, newest first.
     * With current year Y and registration year Y-2, the loop adds Y, Y-1 and Y-2 and stops when
     * actualYear reaches Y-3. A registration year later than the current one leaves the list
     * empty.
     */
    private void setSpinnersData() {

        int actualYear = DateHelper.getYear(new Date());
        int registeredYear;

        if(golferRegisteredSince != null){
            registeredYear = golferRegisteredSince;
        }else{
            registeredYear = DateHelper.getYear(
                    new Date(
                            new UserManager(getActivity().getApplicationContext()).getRegistratedFrom()
                    )
            );
        }

        spinnerYears = new ArrayList<>();
        while(actualYear > registeredYear - 1){
            SpinnerItem spinnerItem = new SpinnerItem(actualYear, getActivity().getApplicationContext());
            spinnerYears.add(spinnerItem);
            actualYear--;
        }
    }

    /**
     * Names the two callbacks the pager invokes on each page: onStartDownloading before a fetch
     * and onDataChanged with that page's list afterwards.
     */
    public interface OnDataChangedListener{
        void onDataChanged(List<PlayedGame> games);
        void onStartDownloading();
    }

    /**
     * VISIBLE shows the pager and tabs and hides the empty view; any other value hides the pager
     * and tabs and shows the empty view. The no-connection view is hidden either way.
     */
    private void setYearEmptyViewVisibility(int visibility){
        viewPager.setVisibility(visibility);
        tabs.setVisibility(visibility);
        emptyView.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
        noConnectionView.setVisibility(View.GONE);
    }

    protected void showNoConnectionView(){
        viewPager.setVisibility(View.GONE);
        tabs.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        noConnectionView.setVisibility(View.VISIBLE);
    }


    /**
     * With playedGames null, this starts a download for the item's year, using the current
     * calendar year when no item is given; with data already cached, it only reattaches the pager.
     */
    private void setData(SpinnerItem spinnerItem) {

        if (playedGames == null) {
            if(spinnerItem == null){
                int year = Calendar.getInstance().get(Calendar.YEAR);
                spinnerItem = new SpinnerItem(year, getActivity().getApplicationContext());
            }
            selectedYear = spinnerItem.getYear();

            executeDownloadDataTask();
        } else {
            setViewPager();
        }
    }

    private void executeDownloadDataTask() {
        // Without a network, the no-connection view is shown and no task starts; its retry button
        // calls this method again.
        if (Network.isNetworkAvailable(getActivity().getApplicationContext())) {
            setYearEmptyViewVisibility(View.VISIBLE);
            // A stored year of 0 is replaced by the current calendar year.
            int year = selectedYear == 0 ? Calendar.getInstance().get(Calendar.YEAR) : selectedYear;
            Integer golferIdEx = golferId != null ? golferId : new UserManager(getActivity().getApplicationContext()).getGolferId();
            // A cancelled AsyncTask does not reach onPostExecute, so a slower result for an
            // earlier year cannot overwrite the newer request.
            if (playedGamesListTask != null) {
                playedGamesListTask.cancel(true);
            }
            playedGamesListTask = new PlayedGamesListTask(getActivity());
            // The thread pool executor lets the task run without queuing behind other AsyncTasks;
            // doInBackground reads the arguments in this order, year first and golfer id second.
            playedGamesListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, year, golferIdEx);
        }else{
            showNoConnectionView();
        }
    }

    /**
     * Sends each existing page the list stored under the type that page reports; pages not yet
     * created are skipped and get their list in getItem.
     */
    private void notifyFragmentsToSetData() {

        for(int index=0; index <4; index++){
            TournamentPlayedGamesFragment tournamentPlayedGamesFragment = getFragment(index);
            if(tournamentPlayedGamesFragment != null && playedGames != null) {
                tournamentPlayedGamesFragment.onDataChanged(playedGames.get(tournamentPlayedGamesFragment.getType()));
            }
        }
    }

    private void notifyFragmentsToShowSpinner(){

        for(int index=0; index <4; index++){
            TournamentPlayedGamesFragment bookingFragment = getFragment(index);
            if(bookingFragment != null) {
                bookingFragment.onStartDownloading();
            }
        }
    }

    /**
     * Get the Fragment by position
     * @param position tab position of the fragment
     */
    public TournamentPlayedGamesFragment getFragment(int position) {

        if(!isAdded()){
            return null;
        }

        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<item id>", and the
        // item id defaults to the position, so pages are found without keeping references. The
        // result is null for a page not yet instantiated.
        String tag = String.format("android:switcher:%d:%d", R.id.pager, position);
        return (TournamentPlayedGamesFragment) getChildFragmentManager().findFragmentByTag(tag);
    }

    class PlayedGamesListTask extends AsyncTask<Integer, Void, HashMap<String, List<PlayedGame>>> {
        /**
         * A weak reference lets the activity be collected while the task runs; both UI callbacks
         * return early once it is gone.
         */
        private WeakReference<Activity> activity;
        /**
         * Set on the background thread when the fetch throws an IOException, and read in
         * onPostExecute to choose the no-connection view.
         */
        private boolean failed;

        /**
         * Constructor
         *
         * @param activity the base activity of the Tasklet
         */
        public PlayedGamesListTask(Activity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {

            if (activity.get() == null) {
                return;
            }

            notifyFragmentsToShowSpinner();
        }

        @Override
        protected HashMap<String, List<PlayedGame>> doInBackground(Integer... params) {

            // An IOException leaves this null and marks the task as failed, so onPostExecute shows
            // the no-connection view.
            HashMap<String, List<PlayedGame>> playedGames = null;
            Integer year = params[0];
            Integer golferId = params[1];

            try {
                playedGames = new TeeTimeRestClientProxy().getTournamentPlayedGames(golferId, year);
            } catch (IOException e) {
                Log.e("TournamentListTask", "Problem with getting tournament list!");
                failed = true;
                e.printStackTrace();
            }

            return playedGames;
        }

        @Override
        protected void onPostExecute(HashMap<String, List<PlayedGame>> playedGames) {

            //check if page is running
            if (activity.get() == null) {
                return;
            }

            // Stored even when null, so pages created afterwards are not given the previous year's
            // games.
            TournamentPlayedGamesPagerFragment.this.playedGames = playedGames;
            TournamentPlayedGamesPagerFragment.this.notifyFragmentsToSetData();
            // A failed download shows the no-connection view with its retry button. Otherwise the
            // pager is shown only when the "ALL" list has entries; a null result or an empty list
            // shows the empty view instead.
            if (failed) {
                TournamentPlayedGamesPagerFragment.this.showNoConnectionView();
            } else if(playedGames !=null && playedGames.get("ALL").size() != 0) {
                TournamentPlayedGamesPagerFragment.this.setYearEmptyViewVisibility(View.VISIBLE);
            }else{
                TournamentPlayedGamesPagerFragment.this.setYearEmptyViewVisibility(View.GONE);
            }
        }

    }
}
