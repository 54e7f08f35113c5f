/*
 * Shows the tee-time flights for one day, either for a single resource or, when no resource id is
 * passed, as a course-and-resource picker over the day's hot deals. Arguments are read once in
 * onCreate, and the fragment is retained so its fields and running task survive configuration
 * changes. onViewCreated first looks in FlightsCache or HotDealsFlightCache. Only on a miss does
 * it start a SetFlightsTask, whose completion calls setContentView. setContentView reads the data
 * back from the caches, builds the grid adapter and, in hot-deals mode, wires the spinners. Those
 * spinners then swap the adapter's flight list as the user picks a course and resource.
 */
package cz.seltevex.teetimebase.fragment.reservation;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import cz.seltevex.teetimebase.QuickReturnGridView;
import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.adapter.FlightReservationAdapter;
import cz.seltevex.teetimebase.asynch.SetFlightsTask;
import cz.seltevex.teetimebase.fragment.QuickReturnFragment;
import cz.seltevex.teetimebase.model.CourseSimple;
import cz.seltevex.teetimebase.model.Flight;
import cz.seltevex.teetimebase.model.FlightsCache;
import cz.seltevex.teetimebase.model.HotDealsFlightCache;
import cz.seltevex.teetimebase.model.ReservationManager;
import cz.seltevex.teetimebase.model.ResourceHotDeals;
import cz.seltevex.teetimebase.model.ResourceReservationDetail;
import cz.seltevex.teetimebase.model.SettingManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FlightReservationFragment extends QuickReturnFragment {
    public static final String RESOURCE_ID_EXTRA = "resourceIdExtra";
    public static final String GAME_TYPE_EXTRA = "gameTypeExtra";
    public static final String IS_SIMULATOR_EXTRA = "IS_SIMULATOR_EXTRA";
    public static final String IS_NEXT_NINE = "isNextNineExtra";
    public static final String DATE_EXTRA = "flightDate";
    public static final String MANAGER_EXTRA = "manager";
    public static final String ACTION_OFFER_REGION_ID = "actionOfferRegionId";
    public static final String COURSE_ID_EXTRA = "courseIdExtra";

    /**
     * Flights currently bound to the grid; in hot-deals mode it is replaced each time a resource
     * is selected.
     */
    private List<Flight> flights;
    private FlightReservationAdapter flightReservationAdapter;
    private SetFlightsTask flightsTask;
    private ResourceReservationDetail resourceDetail;
    private Boolean isSimulator;
    private Spinner resourceSpinner;
    private Spinner courseSpinner;
    List<CourseSimple> courseSpinnerData = new ArrayList<>();
    /**
     * Hot deals for the course picked in courseSpinner, a filtered subset of resourceHotDeals, and
     * the backing list of resourceAdapter, so it is cleared and refilled in place rather than
     * reassigned.
     */
    List<ResourceHotDeals> resourcesSpinnerData;
    /**
     * True when no resource id was supplied; switches the fragment to the hot-deals picker.
     */
    private Boolean isActionOffer = false;
    /**
     * Every hot deal for the current day, across all courses.
     */
    List<ResourceHotDeals> resourceHotDeals;
    ArrayAdapter<ResourceHotDeals> resourceAdapter;

    private View emptyView;
    private TextView emptyViewDetail;
    private ProgressBar loadingSpinner;
    private Date date;
    private Integer resourceId;
    private Integer regionId;
    private String gameType;
    private TextView resourceDetailText;
    private ReservationManager reservationManager;
    private Boolean isNextNine;
    private Integer courseId;

    private TextView cdsCountTextView;
    private TextView cdsSaleCountTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so onDestroy only runs when the
        // fragment really goes away and can cancel the task there.
        setRetainInstance(true);

        Bundle bundle = getArguments();

        reservationManager = (ReservationManager) bundle.getSerializable(MANAGER_EXTRA);
        resourceId = bundle.getInt(RESOURCE_ID_EXTRA);
        gameType = bundle.getString(GAME_TYPE_EXTRA);
        isSimulator = bundle.getBoolean(IS_SIMULATOR_EXTRA);
        isNextNine = bundle.getBoolean(IS_NEXT_NINE);
        date = new Date(bundle.getLong(DATE_EXTRA));
        regionId = bundle.getInt(ACTION_OFFER_REGION_ID);
        courseId = bundle.getInt(COURSE_ID_EXTRA);

        // Bundle.getInt returns 0 for a missing key, so an absent resource id lands here and
        // selects hot-deals mode.
        if (resourceId == null || resourceId == 0) {
            isActionOffer = true;
            isQuickReturnEnabled = true;
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops the task's onPostExecute from touching views of a destroyed fragment.
        if (flightsTask != null) {
            flightsTask.cancel(true);
            flightsTask = null;
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fleet_reservation_grid, container, false);
        loadingSpinner = (ProgressBar) view.findViewById(R.id.loadingSpinner);
        emptyView = view.findViewById(R.id.emptyView);
        emptyViewDetail = (TextView) view.findViewById(R.id.emptyMessageTextView);
        courseSpinner = (Spinner) view.findViewById(R.id.courseSpinner);
        resourceSpinner = (Spinner) view.findViewById(R.id.resourceSpinner);
        cdsSaleCountTextView = (TextView) view.findViewById(R.id.cdsSaleCountTextView);
        cdsCountTextView = (TextView) view.findViewById(R.id.cdsCountTextView);
        resourceDetailText = (TextView) view.findViewById(R.id.resourceDetailText);

        return view;
    }

    @Override
    protected void initGridViewAndQuickReturn() {
        gridView = (QuickReturnGridView) getView().findViewById(R.id.gridView);
        quickReturnView = getView().findViewById(R.id.stickyView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<Flight> flights = null;
        resourceHotDeals = null;
        // Only the cache for the current mode is consulted; the other local stays null, so the
        // check below starts a task only when that mode's cache has nothing for the date.
        if (isActionOffer) {
            resourceHotDeals = HotDealsFlightCache.getInstance().getHotDealsForDay(date);
        } else {
            flights = FlightsCache.getInstance().getFlightsForDay(date);
            // A single-resource view has nothing to choose, so both pickers are hidden.
            courseSpinner.setVisibility(View.GONE);
            resourceSpinner.setVisibility(View.GONE);
        }

        // Hidden by default; setCDSCountView shows them only when the first flight has a positive
        // count.
        cdsSaleCountTextView.setVisibility(View.GONE);
        cdsCountTextView.setVisibility(View.GONE);

        if (flights == null && resourceHotDeals == null) {
            // The final argument is the golfer count of the reservation being moved when the
            // manager is in move mode, otherwise 0.
            flightsTask = new SetFlightsTask(getActivity(), courseId, resourceId, date, gameType, regionId, new SettingManager(getContext()).getShowFullFlights(), reservationManager.isMoveMode() ? reservationManager.getReferenceReservation().getCountGolfers() : 0) {
                @Override
                protected void onPostExecute(Exception result) {
                    super.onPostExecute(result);
                    // The activity check skips updating views if the fragment was detached while
                    // the task ran.
                    if (FlightReservationFragment.this.getActivity() != null) FlightReservationFragment.this.setContentView(true);
                }
            };
            flightsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            setContentView(false);
        }
    }

    /**
     * Counts come from whichever flight the caller passes, here the first one. The outer container
     * is shown when at least one of the two counts is positive.
     */
    private void setCDSCountView(Flight flight) {
        if (flight.getCdsCount() > 0) {
            cdsCountTextView.setVisibility(View.VISIBLE);
            cdsCountTextView.setText(Html.fromHtml(getString(R.string.number_of_cgk_fee_left, flight.getCdsCount())));
        }
        if (flight.getCdsSalesCount() > 0) {
            cdsSaleCountTextView.setVisibility(View.VISIBLE);
            cdsSaleCountTextView.setText(Html.fromHtml(getString(R.string.number_of_paid_cgk_fee_left, flight.getCdsSalesCount())));
        }
        getView().findViewById(R.id.cdsSaleContainer).setVisibility((flight.getCdsCount() > 0 || flight.getCdsSalesCount() >  0) ? View.VISIBLE : View.GONE);
    }

    private boolean setContentView(boolean isAnimated) {
        if (!isActionOffer) {
            // Hot-deals mode starts with an empty grid; resourceChanged fills it once a resource
            // is selected.
            flights = FlightsCache.getInstance().getFlightsForDay(date);
        } else {
            flights = new ArrayList<>();
        }
        resourceDetail = FlightsCache.getInstance().getDetailForDay(date);

        // && binds tighter than ||, so hot-deals mode counts as available here; the real check for
        // that mode follows after the spinners are set up.
        boolean isDataAvailable = flights != null && flights.size() > 0 || isActionOffer;
        flightReservationAdapter = new FlightReservationAdapter(getActivity(), reservationManager, flights, date, false, isNextNine, isSimulator);
        gridView.setAdapter(flightReservationAdapter);
        if (isActionOffer) {
            initSpinners();
            // In hot-deals mode the empty view depends on whether the day has any deals, not on
            // flights.
            isDataAvailable = resourceHotDeals != null && resourceHotDeals.size() > 0;
        }
        loadingSpinner.setVisibility(View.GONE);
        gridView.setVisibility(isDataAvailable ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(isDataAvailable ? View.GONE : View.VISIBLE);

        // Explains an empty day that lies beyond the booking window. The window ends maxDays after
        // now: with maxDays "14" and a date 20 days ahead, endDate is earlier than date and the
        // message shows. maxDays must parse as an integer.
        if (!isDataAvailable && resourceDetail != null && resourceDetail.getMaxDays() != null) {
            Calendar.getInstance().set(Calendar.DAY_OF_MONTH, Integer.parseInt(resourceDetail.getMaxDays()));
            Date endDate = new Date(Calendar.getInstance().getTime().getTime() + Integer.parseInt(resourceDetail.getMaxDays()) * 24L * 60 * 60 * 1000);
            if (endDate.compareTo(date) < 0) {
                emptyViewDetail.setText(String.format(getString(R.string.no_times_future), resourceDetail.getMaxDays()));
            }
        }

        if (resourceDetail != null && !TextUtils.isEmpty(resourceDetail.getNote())) {
            resourceDetailText.setText(resourceDetail.getNote());
            resourceDetailText.setVisibility(View.VISIBLE);
        }

        // The sticky header is only toggled when quick return was enabled, which onCreate does for
        // hot-deals mode.
        if (quickReturnView != null && isQuickReturnEnabled) {
            quickReturnView.setVisibility(isDataAvailable ? View.VISIBLE : View.GONE);
        }

        if (flights != null && flights.size() > 0) setCDSCountView(flights.get(0));

        return true;
    }

    /**
     * Reloads the day's deals from the cache and treats a missing entry as an empty list. Setting
     * the course adapter last lets the spinner's initial selection fire setResourceSpinner for the
     * first course.
     */
    private void initSpinners() {
        resourcesSpinnerData = new ArrayList<>();

        resourceHotDeals = HotDealsFlightCache.getInstance().getHotDealsForDay(date);
        if (resourceHotDeals == null) {
            resourceHotDeals = new ArrayList<>();
        }

        resourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                resourceChanged(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        courseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking a course rebuilds the resource list for that course and shows its first
                // resource.
                setResourceSpinner(courseSpinnerData.get(position).getId());
                resetTranslateValue();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        resourceAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, resourcesSpinnerData);
        resourceAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        resourceSpinner.setAdapter(resourceAdapter);

        courseSpinnerData = getCourses();
        ArrayAdapter<CourseSimple> courseSimpleArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, courseSpinnerData);
        courseSimpleArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        courseSpinner.setAdapter(courseSimpleArrayAdapter);
    }

    private void resourceChanged(int position) {
        ResourceHotDeals resourceHotDeals = resourcesSpinnerData.get(position);
        flights = resourceHotDeals.getFlights();
        flightReservationAdapter.setResourceHotDeals(resourceHotDeals);
        flightReservationAdapter.setFlights(flights);
        flightReservationAdapter.notifyDataSetChanged();
    }

    private void setResourceSpinner(Integer id) {
        // The list is refilled in place because resourceAdapter holds this same instance.
        resourcesSpinnerData.clear();
        for (ResourceHotDeals resourceHotDeals : this.resourceHotDeals) {
            if (resourceHotDeals.getCourseSimple().getId() == id.intValue()) {
                resourcesSpinnerData.add(resourceHotDeals);
            }
        }
        resourceAdapter.notifyDataSetChanged();
        // Loads the first matching resource's flights into the grid. resourceSpinner's own
        // selection callback may not fire if its position stays 0.
        resourceChanged(0);
        // With a single resource for the course there is nothing to choose, so the picker is
        // hidden.
        if (resourcesSpinnerData.size() == 1) {
            resourceSpinner.setVisibility(View.GONE);
        } else {
            resourceSpinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Distinct courses in order of first appearance; duplicates are detected with
     * CourseSimple.equals through contains.
     */
    private ArrayList<CourseSimple> getCourses() {
        ArrayList<CourseSimple> result = new ArrayList<>();
        for (ResourceHotDeals resourceHotDeal : resourceHotDeals) {
            if (!result.contains(resourceHotDeal.getCourseSimple())) {
                result.add(resourceHotDeal.getCourseSimple());
            }
        }
        return result;
    }

    /**
     * Spinner adapter that renders each hot deal as its resource name plus its course name, using
     * the same layout for the closed spinner and its dropdown.
     */
    public class CourseArrayAdapter extends ArrayAdapter<ResourceHotDeals> {
        public CourseArrayAdapter(Context context, int resource, List<ResourceHotDeals> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {

            // A fresh view is inflated on every call, so convertView is never reused.
            View view = getActivity().getLayoutInflater().inflate(R.layout.course_spinner_item, parent, false);

            ResourceHotDeals resourceHotDeals = getItem(position);

            TextView courseTextView = (TextView) view.findViewById(R.id.courseTextView);
            TextView resourceTextView = (TextView) view.findViewById(R.id.resourceTextView);

            resourceTextView.setText(resourceHotDeals.getName());
            courseTextView.setText(resourceHotDeals.getCourseSimple().getName());

            return view;
        }
    }
}
