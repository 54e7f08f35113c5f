/*
 * Lists every filter choice in a sticky-header list: states, regions, game types and reservation
 * kinds. Each tap toggles that choice in the FilterManager singleton, which this activity changes
 * in place. After each change, the action bar subtitle is recounted from the courses that match
 * the current filter where clause. Leaving by Up or Back notifies observers of the course content
 * provider URI and returns RESULT_OK. The list position survives recreation through the saved
 * state. Fast scroll is turned on while the user drags and turned off a second after scrolling
 * stops.
 */
package cz.seltevex.teetimebase.activity.courses;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.BaseFlurryActivity;
import cz.seltevex.teetimebase.adapter.FilterListAdapter;
import cz.seltevex.teetimebase.datasource.CourseDataSource;
import cz.seltevex.teetimebase.datasource.StateDataSource;
import cz.seltevex.teetimebase.model.Region;
import cz.seltevex.teetimebase.model.State;
import cz.seltevex.teetimebase.model.filter.FilterManager;
import cz.seltevex.teetimebase.model.filter.GameType;
import cz.seltevex.teetimebase.model.filter.Reservation;
import cz.seltevex.teetimebase.provider.CourseContentProvider;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Filtrovani. Jsou zde vypsane vsechny mozne filtry z hlavni databaze.
 */
public class FiltrActivity extends BaseFlurryActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private FilterListAdapter filterAdapter;
    private FilterManager filterManager;

    @Override
    protected String getScreenName() {
        return "FiltrActivity";
    }

    /**
     * Holds the last scroll state reported to onScrollStateChanged. The start value 0 is
     * SCROLL_STATE_IDLE.
     */
    private int mCurrentState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the shared filter instance, so entries added or removed here are seen by every
        // other user of FilterManager.
        filterManager = FilterManager.getinstance(getApplicationContext());
        setContentView(R.layout.activity_filtr);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        StickyListHeadersListView listView = (StickyListHeadersListView) findViewById(R.id.list);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);

        // The restored position is applied by setSelection only after the adapter is attached,
        // since selection on an empty list has no effect.
        if (savedInstanceState != null)
            firstVisible = savedInstanceState.getInt(KEY_LIST_POSITION);

        setSubtitle();
        filterAdapter = new FilterListAdapter(this, getAllStates());
        listView.setAdapter(filterAdapter);
        listView.setSelection(firstVisible);
    }

    /**
     * Opens the state data source, queries it with the "reservation" argument, and closes it
     * before returning the list.
     */
    private List<State> getAllStates() {
        // k dispozici ne vsechny obory v tomto pripade chceme jen obory k netypicke rezervaci
        StateDataSource datasource = new StateDataSource(getApplicationContext());
        datasource.open();
        List<State> all = datasource.getStates("reservation");
        datasource.close();
        return all;
    }

    private void setSubtitle() {
        CourseDataSource cD = new CourseDataSource(getApplicationContext());
        cD.open();
        // buildFilterWhere reads the current filter each time it is called, so the count reflects
        // the latest toggles or a clear.
        int courseCount = cD.getCountCoursesByRegionStateId(CourseDataSource.buildFilterWhere(getApplicationContext()));
        cD.close();
        getSupportActionBar().setSubtitle(getString(R.string.number_of_camps, courseCount));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_filtr, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            setResultAndFinish();
        } else if (item.getItemId() == R.id.menu_clear) {
            // After the shared filter is cleared, the adapter is redrawn and the subtitle
            // recounted so that both match the empty filter.
            filterManager.clear(getApplicationContext());
            filterAdapter.notifyDataSetChanged();
            setSubtitle();
        }
        return super.onOptionsItemSelected(item);
    }

    private static final String KEY_LIST_POSITION = "KEY_LIST_POSITION";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the first visible row that onScroll keeps up to date, and onCreate reads it back.
        outState.putInt(KEY_LIST_POSITION, firstVisible);
    }


    private int firstVisible;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        firstVisible = firstVisibleItem;

        // Fast scroll is turned on only while the finger drags the list, not during a fling.
        if (mCurrentState == SCROLL_STATE_TOUCH_SCROLL) {
            if (!view.isFastScrollEnabled())
                view.setFastScrollEnabled(true);
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, int scrollState) {

        // Acts only on a change into the idle state while fast scroll is on. The disable is posted
        // to run 1000 ms later on the view's queue, not at once.
        if (scrollState == SCROLL_STATE_IDLE && mCurrentState != scrollState && view.isFastScrollEnabled()) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setFastScrollEnabled(false);
                }
            }, 1000);
        }
        mCurrentState = scrollState;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The adapter tags each row with its model object under this key, and the instanceof
        // checks below pick the toggle to apply. A key missing from the map is added and the row
        // becomes checked; a key already present is removed and the row becomes unchecked.
        Object obj = view.getTag(R.id.tag_filter_item_view_holder);
        boolean destinationState = false;

        if (obj instanceof Region) {
            Region region = (Region) obj;
            // Regions are keyed by getId, while game types and reservations are keyed by getIndex.
            if (filterManager.getRegions().get(region.getId()) == null) {
                filterManager.getRegions().put(region.getId(), region);
                destinationState = true;
            } else
                filterManager.getRegions().remove(region.getId());

        }
        if (obj instanceof GameType) {
            GameType type = (GameType) obj;
            if (filterManager.getGameTypes().get(type.getIndex()) == null) {
                filterManager.getGameTypes().put(type.getIndex(), type);
                destinationState = true;
            } else
                filterManager.getGameTypes().remove(type.getIndex());
        }
        if (obj instanceof Reservation) {
            Reservation reservation = (Reservation) obj;
            if (filterManager.getReservations().get(reservation.getIndex()) == null) {
                filterManager.getReservations().put(reservation.getIndex(), reservation);
                destinationState = true;
            } else
                filterManager.getReservations().remove(reservation.getIndex());
        }

        if (obj instanceof State) {
            State toDisplay = (State) obj;
            // Swaps the tapped object for the manager's own State with the same id, so the flag
            // flips on the shared instance. An id the manager lacks gives null here, and the next
            // line then throws.
            toDisplay = (State) filterManager.getStates().get(toDisplay.getId());

            toDisplay.setIsActiveFiltered(!toDisplay.getIsActiveFiltered());
            // The new flag is saved to the database first. Then the adapter's state list is
            // cleared and refilled from the manager, its regions are recomputed, and the list is
            // redrawn.
            filterManager.pushStatesToDB(getApplicationContext());
            filterAdapter.getStates().clear();
            filterAdapter.getStates().addAll(filterManager.getStateList());
            filterAdapter.updateRegions(getApplicationContext());
            filterAdapter.notifyDataSetChanged();
        }

        setSubtitle();

        // Rows other than states are CheckedTextViews and are checked to match the toggle at once.
        // State rows get their look from the adapter refresh above.
        if (!(obj instanceof State))
            ((CheckedTextView) view).setChecked(destinationState);
    }

    @Override
    public void onBackPressed() {
        setResultAndFinish();
    }

    private void setResultAndFinish() {

        try {
            // Lets observers of the course URI reload with the new filter. An exception here is
            // only printed, so the result is still set and the activity still finishes.
            getContentResolver().notifyChange(CourseContentProvider.CONTENT_DEFAULT_URI, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
