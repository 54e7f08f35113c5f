/*
 * Drives the tee-time search form: the user picks a state, region, course, resource, game type and
 * date, and the result is packed into a ReservationManager and handed to
 * FlightReservationActivity. The choices cascade. A state selection reloads the regions and
 * courses, a region selection refills the course list, a chosen course loads its resources, and a
 * chosen resource fills the game-type list. Each choice is saved through SettingManager so the
 * form can be restored, and changing a higher-level choice resets the saved lower-level ones to
 * -1. Users whom UserManager reports as CGK members also get per-course CGK summaries, fetched for
 * the date on screen. The action-offer checkbox switches the form to a region-only search that
 * hides the course and resource controls.
 */
package cz.seltevex.teetimebase.fragment.reservation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.reservation.FlightReservationActivity;
import cz.seltevex.teetimebase.activity.reservation.ReservationCoursesDialog;
import cz.seltevex.teetimebase.adapter.CountryArrayAdapter;
import cz.seltevex.teetimebase.adapter.GameTypeArrayAdapter;
import cz.seltevex.teetimebase.adapter.LeftDrawableArrayAdapter;
import cz.seltevex.teetimebase.asynch.InitCourseResourcesTask;
import cz.seltevex.teetimebase.asynch.InitCoursesSimpleForStateTask;
import cz.seltevex.teetimebase.asynch.task.OperationResult;
import cz.seltevex.teetimebase.asynch.task.ServiceEventsListener;
import cz.seltevex.teetimebase.datasource.CourseSimpleDataSource;
import cz.seltevex.teetimebase.datasource.RegionDataSource;
import cz.seltevex.teetimebase.datasource.ResourceDataSource;
import cz.seltevex.teetimebase.fragment.CheckInternetConnectionFragment;
import cz.seltevex.teetimebase.fragment.DatePickerDialogFragment;
import cz.seltevex.teetimebase.model.CourseSimple;
import cz.seltevex.teetimebase.model.FlightsCache;
import cz.seltevex.teetimebase.model.HotDealsFlightCache;
import cz.seltevex.teetimebase.model.Region;
import cz.seltevex.teetimebase.model.ReservationManager;
import cz.seltevex.teetimebase.model.Resource;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.State;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.model.cds.CGKSummary;
import cz.seltevex.teetimebase.model.miniapps.App;
import cz.seltevex.teetimebase.util.DateHelper;
import cz.seltevex.teetimebase.view.StateSpinner;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxyAsynch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Receives the course picked in ReservationCoursesDialog through changeCourse and the picked date
 * through dateSelected. Clicks on the form views are routed through the onClick override.
 */
public class CourseReservationFragment extends CheckInternetConnectionFragment implements ReservationCoursesDialog.ChangeCoursesListener, DatePickerDialogFragment.DateSelectedListener {

    /**
     * Sentinel region id for the favorite-courses entry placed at the top of the region list.
     * Other sentinels are 0 for the all-regions entry (getAllRegion) and -3 for the CGK-only entry
     * (getCGKCourses).
     */
    public static final Integer favoriteCoursesId = -2;
    /**
     * Intent extra holding the state to preselect; when it is present, initData treats the screen
     * as opened from a detail screen.
     */
    public static final String STATE_ID_KEY = "state_id_key";
    /**
     * Intent extra holding the course to preselect; -1 when absent.
     */
    public static final String COURSE_ID_KEY = "couse_id_key";
    private static final String TAG = "cz.seltevex.teetimebase.activity.reservation.CourseReservationActivity";
    private static boolean syncedThisSession = false;

    LinearLayout hideForCourseAppLayout;
    Spinner holesNumberSpinner;
    View resourceFrame;
    Spinner resourceSpinner;
    CheckBox actionOfferCheckBox;
    LinearLayout courseButton;
    Spinner regionSpinner;
    Button nextStepButton;
    View resourceLabel;
    TextView dateButton;
    StateSpinner stateSpinner;
    TextView courseNameTextView;
    TextView cgkCountTextView;
    TextView cgkCategoryTextView;
    /**
     * Id of the selected region entry, which may be one of the sentinels. It stays null until a
     * region is selected, which is why goToNextStep and initByActionOfferChBox check it for null.
     */
    Integer regionId;
    /**
     * Date first shown on dateButton. From then on the button text, not this field, is the source
     * of the date.
     */
    Date initDate = null;
    CountryArrayAdapter stateAdapter;
    ArrayAdapter<Region> regionAdapter;
    ArrayAdapter<Resource> resourceAdapter;
    ArrayAdapter<String> holeNumberAdapter;
    private SettingManager settingManager;
    private List<Region> regionSpinnerData = new ArrayList<>();
    private List<CourseSimple> courseSpinnerData = new ArrayList<>();
    private List<Resource> resourceSpinnerData = new ArrayList<>();
    private List<String> holeNumberSpinnerData = new ArrayList<>();
    private Integer stateId = -1;
    private Integer courseId = -1;
    /**
     * True when the intent carried a state id; it stops the saved region and course from being
     * restored over the passed values.
     */
    private Boolean wasDetailActivity = false;
    /**
     * While false, setRegionSpinner resets the region selection to the first entry after each
     * reload.
     */
    private Boolean isPrevRegion = false;
    /**
     * CGK summaries keyed by course id, valid for the date currently on dateButton. It is null
     * until fetched and reset to null by dateSelected so the next load fetches summaries for the
     * new date.
     */
    private SparseArray<CGKSummary> cgkSummarySparseArray = null;
    private Boolean isCGKMember = false;

    public CourseReservationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps these fields across configuration changes, while
        // onCreateView inflates and looks up fresh views each time.
        setHasOptionsMenu(true);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_course_reservation, container, false);
        // The show button reports to this fragment's onClick, which calls showTeeTimes.
        rootView.findViewById(R.id.showButton).setOnClickListener(this);
        hideForCourseAppLayout = (LinearLayout) rootView.findViewById(R.id.HideForCourseAppLayout);
        holesNumberSpinner = (Spinner) rootView.findViewById(R.id.holeNumberSpinner);
        resourceFrame = rootView.findViewById(R.id.recourceFrame);
        resourceSpinner = (Spinner) rootView.findViewById(R.id.resourceSpinner);
        actionOfferCheckBox = (CheckBox) rootView.findViewById(R.id.actionOffersCheckBox);
        courseButton = (LinearLayout) rootView.findViewById(R.id.courseButton);
        regionSpinner = (Spinner) rootView.findViewById(R.id.regionSpinner);
        nextStepButton = (Button) rootView.findViewById(R.id.showButton);
        resourceLabel = rootView.findViewById(R.id.resourceLabelTextView);
        dateButton = (TextView) rootView.findViewById(R.id.dateButton);
        stateSpinner = (StateSpinner) rootView.findViewById(R.id.stateSpinner);
        courseNameTextView = (TextView) rootView.findViewById(R.id.courseNameTextView);
        cgkCountTextView = (TextView) rootView.findViewById(R.id.cgkCountTextView);
        cgkCategoryTextView = (TextView) rootView.findViewById(R.id.cgkCategoryTextView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        nextStepButton.setText(Html.fromHtml(getString(R.string.show_tee_times)));
        // Stays disabled until a course's resources load in initResourceSpinner, or until a region
        // is chosen in action-offer mode.
        nextStepButton.setEnabled(false);
        if (new SettingManager(getActivity()).isCourseApp()) {
            // The App instance is obtained before its static tint helper builds the course-app
            // button background.
            App.getInstance(getActivity().getApplicationContext());
            nextStepButton.setBackgroundDrawable(App.getTintedButtonBackground(getActivity()));
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.reservation, menu);
        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                // mutate() gives this icon its own drawable state, so the color filter does not
                // reach other uses of the same icon resource.
                drawable.mutate();
                drawable.setColorFilter(App.getTintColor(getContext()), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.menu_prefs) {
            // The preferences dialog is shown as a dialog fragment; returning true marks the menu
            // item as handled.
            new ReservationPrefsFragment().show(getFragmentManager(), ReservationPrefsFragment.class.getSimpleName());
            return true;
        }
        return false;
    }

    @Override
    public void initData(boolean fromDateChange) {

        getActivity().setTitle(R.string.drawer_reservation);

        isCGKMember = new UserManager(getActivity().getApplicationContext()).isMemberCGK();

        settingManager = new SettingManager(getActivity().getApplicationContext());

        stateId = getActivity().getIntent().getIntExtra(STATE_ID_KEY, -1);
        courseId = getActivity().getIntent().getIntExtra(COURSE_ID_KEY, -1);

        // With no state in the intent, the last saved state is used; a state passed in the intent
        // marks the screen as opened from detail.
        if(stateId == -1) {
            stateId = settingManager.getResSelectedState();
        }
        else {
            wasDetailActivity = true;
        }

        initSpinners();

        // Selecting the state lets the state listener installed by initSpinners load the regions
        // and courses for that state.
        stateSpinner.setSelection(stateSpinner.getStatePosition(stateId));

        initDate = getInitDate();

        // Runs after the listeners are installed, so the fixed course can load its resources
        // through changeCourse.
        initForCourseApp();

        dateButton.setText(DateHelper.dateFormat(initDate));

        connectOnClickListeners();
    }

    /**
     * In course-app mode the fixed course id from the settings replaces any selection, and the
     * state and region area is hidden. A placeholder CourseSimple with only the id and an empty
     * name goes to changeCourse so the resources load at once.
     */
    private void initForCourseApp() {
        if (settingManager.isCourseApp()) {
            courseId = settingManager.getCourseAppCourseId();
            hideForCourseAppLayout.setVisibility(View.GONE);

            CourseSimple firstCourse = new CourseSimple();
            firstCourse.setId(courseId);
            firstCourse.setName("");
            changeCourse(firstCourse);
        }
    }

    /**
     * From 18:00 onward the default date moves to the next day. For example, 18:30 gives tomorrow
     * at 18:30, while 17:59 stays today. The time of day is kept either way.
     */
    private Date getInitDate() {
        Calendar calendar = Calendar.getInstance();
        if (calendar.get(Calendar.HOUR_OF_DAY) >= 18) {
            calendar.add(Calendar.DATE, 1);
            return calendar.getTime();
        }
        return calendar.getTime();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 is handled; both RESULT_OK and RESULT_CANCELED continue to the
        // flight screen, and other result codes do nothing.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                goToNextStep();
            }

            if (resultCode == Activity.RESULT_CANCELED) {
                goToNextStep();
            }
        }
    }

    /**
     * Linear search comparing int values so boxed Integers are not compared by identity. An id not
     * in the list, such as a saved region from another state, maps to position 0.
     */
    private Integer getRegionPosition(Integer id) {
        for (int i = 0; i < regionSpinnerData.size(); i++) {
            if (regionSpinnerData.get(i).getId().intValue() == id.intValue()) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Same lookup for resources; an unknown saved resource id falls back to the first resource.
     */
    private Integer getResourcePosition(Integer id) {
        for (int i = 0; i < resourceSpinnerData.size(); i++) {
            if (resourceSpinnerData.get(i).getId().intValue() == id.intValue()) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Builds the region list. It takes the state's regions from the local database, sorts them,
     * and puts sentinel entries first. A logged-in user in action-offer mode gets the favorites
     * entry (-2). Everyone else gets the all-regions entry (0), and CGK members also get the
     * CGK-only entry (-3) at index 1.
     */
    private void setRegionSpinner(Integer stateId) {
        RegionDataSource datasource = new RegionDataSource(getActivity().getApplicationContext());
        datasource.open();
        List<Region> values = datasource.getRegionsByStateId(stateId);
        datasource.close();

        // Sorting happens before the sentinels are inserted so they stay at the top, whatever
        // Region's natural order is.
        Collections.sort(values);

        if (actionOfferCheckBox.isChecked() && new UserManager(getActivity().getApplicationContext()).isUserLoged()) {
            values.add(0, getFavoriteRegion());
        } else {
            values.add(0, getAllRegion());

            if(new UserManager(getActivity().getApplicationContext()).isMemberCGK()) {
                values.add(1, getCGKCourses());
            }
        }

        // The list is cleared and refilled in place because regionAdapter is bound to this list
        // object.
        regionSpinnerData.clear();

        regionSpinnerData.addAll(values);
        regionAdapter.notifyDataSetChanged();

        if (values.size() > 0) {
            if(!isPrevRegion) {
                regionSpinner.setSelection(0);
            }
        }

        // -1 means no region is saved. After a detail screen, the saved region is not restored.
        if(settingManager.getResSelectedRegion() != -1 && !wasDetailActivity) {
            regionId = settingManager.getResSelectedRegion();
            regionSpinner.setSelection(getRegionPosition(settingManager.getResSelectedRegion()));

            // In action-offer mode a restored region is enough to allow the search.
            if(actionOfferCheckBox != null && actionOfferCheckBox.isChecked()) {
                nextStepButton.setEnabled(true);
            }
        }
    }

    /**
     * Loads the courses for the whole state. If the local data source has none,
     * InitCoursesSimpleForStateTask fills it and the list is shown when the task finishes.
     * Otherwise the cached courses are shown at once and the same task runs again in the
     * background. courseButton stays disabled until setCourseSpinner enables it.
     */
    private void setCourseData(Integer stateId, final boolean showOnlyCGK) {
        courseButton.setEnabled(false);
        courseSpinnerData.clear();
        // Region 0 reads by the stateId field rather than the stateId parameter; the shown callers
        // pass that field as the parameter.
        List<CourseSimple> spinnerData = getCousesSimple(0);

        if(spinnerData.size() == 0) {
            new InitCoursesSimpleForStateTask(getActivity(), getActivity().findViewById(R.id.courseProgressBar), !isCGKMember) {
                @Override
                protected void onPostExecute(Exception ex) {
                    super.onPostExecute(ex);

                    // The fragment may have been detached by the time the task completes, so UI
                    // updates are skipped when there is no activity.
                    if (CourseReservationFragment.this.getActivity() == null) {
                        return;
                    }

                    // On failure the course list stays empty and courseButton stays disabled.
                    if (ex == null) {
                        final List<CourseSimple> spinnerData = getCousesSimple(0);

                        setCourseSpinnerAddCGKIfNeeded(spinnerData, showOnlyCGK);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stateId);
        }
        else {
            setCourseSpinnerAddCGKIfNeeded(spinnerData, showOnlyCGK);

            // No completion handler is attached here, so the list shown is the one read above.
            new InitCoursesSimpleForStateTask(getActivity(), getActivity().findViewById(R.id.courseProgressBar), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stateId);
        }
    }

    /**
     * The parameter shadows the regionId field. A value of 0 selects every course of the current
     * state; any other value selects that region's courses.
     */
    private List<CourseSimple> getCousesSimple(Integer regionId)
    {
        CourseSimpleDataSource datasource = new CourseSimpleDataSource(getActivity().getApplicationContext());
        datasource.open();
        List<CourseSimple> spinnerData =  null;

        if(regionId != 0) {
            spinnerData = datasource.getCoursesByRegionID(regionId);
        }
        else {
            spinnerData = datasource.getCoursesByStateID(stateId);
        }
        datasource.close();

        return spinnerData;
    }

    /**
     * CGK members get summaries attached before the list is shown. Summaries are fetched once and
     * cached in cgkSummarySparseArray until dateSelected clears it. Non-members go straight to
     * setCourseSpinner with no summaries.
     */
    private void setCourseSpinnerAddCGKIfNeeded(final List<CourseSimple> spinnerData, final boolean showOnlyCGK) {
        if (new UserManager(getActivity().getApplicationContext()).isMemberCGK()) {
            if (cgkSummarySparseArray == null) {
                TeeTimeRestClientProxyAsynch proxyAsynch = new TeeTimeRestClientProxyAsynch();
                // The summary request is made for the date parsed from dateButton's text, so the
                // summaries match the date on screen.
                proxyAsynch.getCGKSummaryAsynch(new ServiceEventsListener() {
                    @Override
                    public void Starting() {
                        // Shows the shared course progress bar while the request runs.
                        getActivity().findViewById(R.id.courseProgressBar).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void Completed(OperationResult result) {
                        if (getActivity() == null) {
                            return;
                        }

                        getActivity().findViewById(R.id.courseProgressBar).setVisibility(View.GONE);

                        // The result is kept so later region changes on the same date reuse it
                        // without a new request.
                        cgkSummarySparseArray = (SparseArray<CGKSummary>) result.Result;
                        setCourseSpinner(spinnerData, (SparseArray<CGKSummary>) result.Result, showOnlyCGK);
                    }
                }, DateHelper.getDateFromString(dateButton.getText().toString()));
            } else {
                setCourseSpinner(spinnerData, cgkSummarySparseArray, showOnlyCGK);
            }
        } else {
            setCourseSpinner(spinnerData, null, showOnlyCGK);
        }
    }

    /**
     * Attaches summaries, filters and sorts the courses for the dialog, then restores the previous
     * course selection.
     */
    private void setCourseSpinner(List<CourseSimple> spinnerData, SparseArray<CGKSummary> cgkSummarySparseArray, boolean showOnlyCGK) {
        // Each course's summary is overwritten by lookup, so a course with no entry for this date
        // gets null and loses any earlier summary.
        if (cgkSummarySparseArray != null) {
            for (CourseSimple cs : spinnerData) {
                CGKSummary summary = cgkSummarySparseArray.get(cs.getId());
                cs.setCgkSummary(summary);
            }
        }

        courseButton.setEnabled(true);
        courseSpinnerData.clear();

        // Keeps only courses that have a summary entry. This filter is requested for the CGK-only
        // region (-3), which setRegionSpinner adds only for CGK members.
        if (showOnlyCGK) {
            for (CourseSimple course : spinnerData) {
                 if (cgkSummarySparseArray.get(course.getId()) != null) {
                     courseSpinnerData.add(course);
                 }
            }
        }
        else {
            // Otherwise keeps online courses plus courses with a CGK summary, so an offline course
            // appears only when it has a summary for this date.
            for (CourseSimple course : spinnerData) {
                if (course.isOnline() || course.getCgkSummary() != null) {
                    courseSpinnerData.add(course);
                }
            }
        }

        // Only the dialog list is sorted and filtered; the selection search below walks the
        // unfiltered spinnerData.
        Collections.sort(courseSpinnerData);

        // Resources from the previous course are dropped; changeCourse below reloads them for a
        // matched course.
        resourceSpinnerData.clear();
        resourceAdapter.notifyDataSetChanged();
        Integer selectedCourse = settingManager.getResSelectedCourse();
        boolean foundCourse = false;

        // Within each course, the current courseId (from the intent, course-app mode or an earlier
        // pick) is checked before the saved course. The saved course is ignored after a detail
        // screen. The first match stops the search.
        for (CourseSimple course : spinnerData) {
            if (course.getId() == courseId) {
                setCourseText(course);
                changeCourse(course);
                foundCourse = true;
                break;
            }

            if (course.getId() == selectedCourse && !wasDetailActivity) {
                setCourseText(course);
                changeCourse(course);
                foundCourse = true;
                break;
            }
        }

        // No match leaves the placeholder label, and courseButton's tag keeps its earlier value.
        if(!foundCourse) {
            setCourseText(getString(R.string.spinner_course));
        }
    }

    /**
     * The CGK category and count labels are shown only when the course has a summary for the
     * current date.
     */
    private void setCourseText(CourseSimple course) {

        if (course.getCgkSummary() == null) {
            cgkCategoryTextView.setVisibility(View.GONE);
            cgkCountTextView.setVisibility(View.GONE);
        } else {
            cgkCategoryTextView.setVisibility(View.VISIBLE);
            cgkCountTextView.setVisibility(View.VISIBLE);
            cgkCategoryTextView.setText(course.getCgkSummary().getCategory());
            cgkCountTextView.setText(String.valueOf(course.getCgkSummary().getCgkCount()));
        }

        courseNameTextView.setText(course.getName());
    }

    /**
     * Placeholder variant that always hides the CGK labels.
     */
    private void setCourseText(String text) {
        cgkCategoryTextView.setVisibility(View.GONE);
        cgkCountTextView.setVisibility(View.GONE);

        courseNameTextView.setText(text);
    }

    /**
     * Disables and empties the resource and game-type controls, then loads the course's resources
     * in the background. A course id of 0 leaves them disabled and empty.
     */
    private void setResources(final Integer myCourseId) {

        resourceSpinner.setEnabled(false);
        holesNumberSpinner.setEnabled(false);
        resourceSpinnerData.clear();
        resourceAdapter.notifyDataSetChanged();

        if (myCourseId != 0) {
            new InitCourseResourcesTask(getActivity()) {

                @Override
                protected void onPreExecute() {
                    // The search button stays disabled while the resources are loading.
                    nextStepButton.setEnabled(false);
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(Exception ex) {
                    super.onPostExecute(ex);

                    // Runs whether or not the task reported an exception, reading whatever the
                    // local resource data source now holds.
                    initResourceSpinner(myCourseId);

                    // Restores the saved resource. An id not among this course's resources selects
                    // the first one.
                    if(settingManager.getResSelectedResource() != -1) {
                        resourceSpinner.setSelection(getResourcePosition(settingManager.getResSelectedResource()));
                    }

                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, myCourseId);
        }
    }

    /**
     * Fills the resource spinner from the local data source. A null result returns early and
     * leaves the controls disabled. With exactly one resource the spinner is disabled because
     * there is nothing to choose. The search is enabled only when at least one resource exists.
     * Exceptions are printed and leave the controls as they were.
     */
    private void initResourceSpinner(Integer courseID) {
        try {
            ResourceDataSource datasource = new ResourceDataSource(getActivity());
            datasource.open();
            List<Resource> values = datasource.getResourcesByCourseId(courseID);
            datasource.close();

            if (values == null) {
                return;
            }

            resourceSpinnerData.clear();
            resourceSpinnerData.addAll(values);
            resourceAdapter.notifyDataSetChanged();

            if(values.size() == 1) {
                resourceSpinner.setEnabled(false);
            }
            else {
                resourceSpinner.setEnabled(true);
            }

            holesNumberSpinner.setEnabled(true);
            // The saved game value is a list position, not a game type; it is restored by index.
            if(settingManager.getResSelectedGame() != -1) {
                holesNumberSpinner.setSelection(settingManager.getResSelectedGame());
            }

            nextStepButton.setEnabled(values.size() > 0);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reloads regions and courses for a state and empties the resource list from the previous
     * state.
     */
    private void initRegionAndCourses(Integer state) {
        setRegionSpinner(state);
        setCourseData(state, false);

        resourceSpinnerData.clear();
        resourceAdapter.notifyDataSetChanged();
    }

    /**
     * Binds each adapter to its backing list. The code then mutates those lists in place and calls
     * notifyDataSetChanged, so the lists must never be replaced by new objects.
     */
    private void initSpinners() {

        stateSpinner.initSpinnersData(getActivity(), "reservation");

        regionAdapter = new LeftDrawableArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, regionSpinnerData, R.drawable.ic_compas);
        regionAdapter.setDropDownViewResource(R.layout.single_choice_row);
        regionSpinner.setAdapter(regionAdapter);

        setCourseText(getString(R.string.spinner_course));

        resourceAdapter = new LeftDrawableArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, resourceSpinnerData, R.drawable.ic_hole_flag);
        resourceAdapter.setDropDownViewResource(R.layout.single_choice_row);
        resourceSpinner.setAdapter(resourceAdapter);
        resourceSpinner.setEnabled(false);

        holeNumberAdapter = new GameTypeArrayAdapter(getActivity(), android.R.layout.simple_spinner_item,  holeNumberSpinnerData);
        holeNumberAdapter.setDropDownViewResource(R.layout.single_choice_row);
        holesNumberSpinner.setAdapter(holeNumberAdapter);
        holesNumberSpinner.setEnabled(false);

        setOnItemSelected();
    }

    /**
     * Installs the cascade: state, then region, then course list, then resource, then game type.
     */
    private void setOnItemSelected() {
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                stateId = ((State) stateSpinner.getData().get(position)).getId();

                // Switching to a different state clears the saved region, course and resource so
                // they are not restored into a state they don't belong to. The saved game position
                // is kept.
                if(stateId != settingManager.getResSelectedState()) {
                    settingManager.setResSelectedState(stateId);
                    settingManager.setResSelectedRegion(-1);
                    settingManager.setResSelectedCourse(-1);
                    settingManager.setResSelectedResource(-1);
                }

                nextStepButton.setEnabled(false);
                resourceSpinner.setEnabled(false);
                holesNumberSpinner.setEnabled(false);

                initRegionAndCourses(stateId);

                Log.i(TAG, "stateSpinner onItemSelected called");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                setCourseText(getString(R.string.spinner_course));
                courseButton.setTag(null);
                resourceSpinnerData.clear();
                resourceAdapter.notifyDataSetChanged();
                resourceSpinner.setEnabled(false);
                holesNumberSpinner.setEnabled(false);
                // In action-offer mode any region except the all-regions entry (0) allows the
                // search.
                nextStepButton.setEnabled(actionOfferCheckBox.isChecked() && regionSpinnerData.get(position).getId().intValue() != 0);

                regionId = regionSpinnerData.get(position).getId();

                // A new region clears the saved course and resource.
                if(regionId != settingManager.getResSelectedRegion()) {
                    settingManager.setResSelectedRegion(regionId);
                    settingManager.setResSelectedCourse(-1);
                    settingManager.setResSelectedResource(-1);
                }

                // Sentinel entries load the whole state's courses. -3 loads only the CGK courses,
                // and 0 or -2 load all courses, but only while the checkbox is unchecked. With the
                // checkbox checked, for example favorites (-2) in action-offer mode, no course
                // data is loaded because the course controls are hidden.
                if (regionId == 0 || regionId.intValue() == favoriteCoursesId || regionId == -3) {
                    if(regionId == -3 && !actionOfferCheckBox.isChecked()) {
                        setCourseData(stateId, true);
                    }
                    else if(!actionOfferCheckBox.isChecked()) {
                        setCourseData(stateId, false);
                    }

                } else {
                    // A real region reads its courses directly from the local data source, with no
                    // background refresh.
                    List<CourseSimple> spinnerData = getCousesSimple(regionId);

                    if (actionOfferCheckBox.isChecked()) {
                        nextStepButton.setEnabled(true);
                    }

                    setCourseSpinnerAddCGKIfNeeded(spinnerData, false);
                }

                Log.i(TAG, "regionSpinner onItemSelected called");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        resourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saves the resource id, then rebuilds the game-type list for that resource.
                Resource resource = resourceSpinnerData.get(position);
                if(resource.getId() != settingManager.getResSelectedResource()) {
                    settingManager.setResSelectedResource(resource.getId());
                }

                setHoleNumberSpinner(resource);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        holesNumberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Saves the selected position, which initResourceSpinner later restores.
                if(position != settingManager.getResSelectedGame()) {
                    settingManager.setResSelectedGame(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Moves the user's preferred game type to the front of the resource's list. For example, with
     * types 9 and 18 and a preference of 18, indexOf gives 1, the swap with 0 gives 18 then 9, and
     * 18 becomes the default. A preference of 0, or one the resource doesn't offer, keeps the
     * original order. Arrays.asList returns a fixed-size list backed by the array, which permits
     * the swap.
     */
    private void setHoleNumberSpinner(Resource resource) {
        String[] gameTypes = resource.getGameTypesArr();

        if (App.getInstance(getContext()).getReservationTypePref() != 0
                && Arrays.asList(gameTypes).contains(String.valueOf(App.getInstance(getContext()).getReservationTypePref()))) {
            List<String> gameTypeList = Arrays.asList(gameTypes);
            Collections.swap(gameTypeList, gameTypeList.indexOf(String.valueOf(App.getInstance(getContext()).getReservationTypePref())), 0);
            gameTypes = gameTypeList.toArray(new String[gameTypeList.size()]);
        }
        // "SIM" resources hide the game-type spinner, but its list is still filled below so
        // goToNextStep can read a selected item.
        if (resource.getGameType().equals("SIM"))
            holesNumberSpinner.setVisibility(View.GONE);
        else {
            holesNumberSpinner.setVisibility(View.VISIBLE);
        }
        holeNumberSpinnerData.clear();
        for (int i = 0; i < gameTypes.length; i++) {
            holeNumberSpinnerData.add(gameTypes[i]);
        }
        holeNumberAdapter.notifyDataSetChanged();
    }

    /**
     * The picker opens at the date currently on the button; the chosen date comes back through
     * dateSelected.
     */
    public void showDatePicker(View view) {
        DatePickerDialogFragment datePickerDialogFragment = DatePickerDialogFragment.newInstance(DateHelper.getDateFromString(dateButton.getText().toString()), null);
        datePickerDialogFragment.setDateSelectedListener(this);
        datePickerDialogFragment.setTargetFragment(this, 0);
        datePickerDialogFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    /**
     * The dialog gets the filtered, sorted course list and the current course id; the pick comes
     * back through changeCourse.
     */
    public void showCourseDialog(View v) {
        ReservationCoursesDialog dialog = new ReservationCoursesDialog(courseSpinnerData, courseId, this);
        dialog.show(getChildFragmentManager(), "showCourses");
        dialog.onAttach(getActivity());
    }

    @Override
    public void changeCourse(CourseSimple course) {
        courseId = course.getId();

        if(courseId != null) {
            setResources(courseId);

            Log.i(TAG, "courseSpinner onItemSelected called");

            setCourseText(course);

            courseButton.setTag(course);

            settingManager.setResSelectedCourse(courseId);
        }
        else {
            setCourseText(getString(R.string.spinner_course));
        }
    }

    public void showTeeTimes(View view) {
        goToNextStep();
    }

    /**
     * Clears the flight caches and builds a ReservationManager from the date text and the detail
     * flag. In action-offer mode with a real region, it sends that region with game type "18".
     * Otherwise, a selected resource with a non-zero id sends the resource, the course from
     * courseButton's tag, the number of resources and the game type. If neither case applies, only
     * the date and flag are sent.
     */
    private void goToNextStep() {

        Resource firstResource = (Resource) resourceSpinner.getSelectedItem();
        CourseSimple course = (CourseSimple) courseButton.getTag();

        FragmentActivity ctx = getActivity();

        //clear flight Cache
        FlightsCache.getInstance().clearFlights();
        HotDealsFlightCache.getInstance().clearFlights();

        ReservationManager rhm = new ReservationManager();
        rhm.setDate(DateHelper.getDateFromString(dateButton.getText().toString()));
        rhm.setWasFromDetail(wasDetailActivity);

        if (regionId != null && regionId != 0 && actionOfferCheckBox.isChecked()) {
            rhm.setRegionForActionOfferId(regionId);
            rhm.setGameType("18");

        } else if (firstResource != null && firstResource.getId() != 0) {
            rhm.setFirstResource(firstResource);
            rhm.setCourse(course);
            rhm.setNumberOfFirstResources(resourceSpinnerData.size());
            // Uses the selected game type when the spinner has one; otherwise it falls back to the
            // resource's own game type.
            if (holesNumberSpinner.getSelectedItem() != null)
                rhm.setGameType(holesNumberSpinner.getSelectedItem().toString());
            else
                rhm.setGameType(firstResource.getGameType());
        }
        Intent flightSearchIntent = new Intent(ctx, FlightReservationActivity.class);
        // The manager travels as an intent extra keyed by its class name, so ReservationManager
        // must be Serializable or Parcelable.
        flightSearchIntent.putExtra("cz.seltevex.teetimebase.model.ReservationManager", rhm);
        startActivity(flightSearchIntent);
    }

    public void onActionOffersCheckboxClicked(View view) {
        initByActionOfferChBox();
    }

    /**
     * Shows or hides the course, resource and game-type controls to match the checkbox, and hides
     * the game type again for a "SIM" resource. For logged-in users it swaps the favorites entry
     * in or out, then sets whether the search is allowed.
     */
    private void initByActionOfferChBox() {
        if (actionOfferCheckBox.isChecked()) {
            resourceFrame.setVisibility(View.GONE);
            holesNumberSpinner.setVisibility(View.GONE);
            courseButton.setVisibility(View.GONE);
            resourceLabel.setVisibility(View.GONE);
        } else {
            resourceFrame.setVisibility(View.VISIBLE);
            holesNumberSpinner.setVisibility(View.VISIBLE);
            courseButton.setVisibility(View.VISIBLE);
            resourceLabel.setVisibility(View.VISIBLE);
        }

        if (resourceSpinner != null && resourceSpinner.getSelectedItem() != null && ((Resource) resourceSpinner.getSelectedItem()).getGameType().equals("SIM"))
            holesNumberSpinner.setVisibility(View.GONE);

        if (new UserManager(getActivity().getApplicationContext()).isUserLoged()) addRemoveFavorites(actionOfferCheckBox.isChecked());

        // Unchecked with a selected resource, or checked with a real region, enables the search.
        // Every other combination disables it.
        if (resourceSpinner.getSelectedItem() != null && !actionOfferCheckBox.isChecked()) {
            nextStepButton.setEnabled(true);
        } else if (actionOfferCheckBox.isChecked() && regionId != null && regionId != 0) {
            nextStepButton.setEnabled(true);
        } else if (!actionOfferCheckBox.isChecked()) {
            nextStepButton.setEnabled(false);
        } else {
            nextStepButton.setEnabled(false);
        }
    }

    /**
     * Swaps the first region entry between all-regions (0) and favorites (-2). For example, adding
     * turns All, CGK, A, B into Favorites, CGK, A, B and sets regionId to -2. Removing drops
     * Favorites and inserts All, giving back All, CGK, A, B. An entry already in place is left
     * alone.
     */
    private void addRemoveFavorites(Boolean add) {
        int selected = regionSpinner.getSelectedItemPosition();

        if (regionSpinnerData != null && regionSpinnerData.size() > 0) {
            if (add) {
                if (regionSpinnerData.get(0).getId() != favoriteCoursesId) {
                    if (regionSpinnerData.get(0).getId() == 0)
                        regionSpinnerData.remove(0);

                    regionSpinnerData.add(0, getFavoriteRegion());
                    regionAdapter.notifyDataSetChanged();
                    regionId = regionSpinnerData.get(0).getId();
                }
            } else {
                if (regionSpinnerData.get(0).getId() != 0) {
                    if (regionSpinnerData.get(0).getId() == favoriteCoursesId) {
                        regionSpinnerData.remove(0);
                    }
                    regionSpinnerData.add(0, getAllRegion());
                    regionAdapter.notifyDataSetChanged();
                }
            }

            // If the first entry was selected before the swap, selection is set back to position 0
            // so the new sentinel stays selected.
            if(selected == 0)
                regionSpinner.setSelection(0);
        }
    }

    private Region getFavoriteRegion() {
        Region favorite = new Region();
        favorite.setId(favoriteCoursesId);
        favorite.setName(getString(R.string.favorite_courses));
        return favorite;
    }

    /**
     * The all-regions entry has id 0; its label changes with the action-offer checkbox.
     */
    private Region getAllRegion() {

        Region all = new Region();
        if (actionOfferCheckBox.isChecked()) {
            all.setName(getString(R.string.select_region));
        } else {
            all.setName(getString(R.string.spinner_region));
        }
        all.setId(0);
        return all;
    }

    /**
     * CGK-only entry; region id -3 makes the region listener and dateSelected filter courses to
     * those with a summary.
     */
    private Region getCGKCourses() {

        Region all = new Region();
        all.setName(getString(R.string.only_cgk));
        all.setId(-3);
        return all;
    }

    @Override
    public void onResume() {
        // Reapplies the checkbox-dependent visibility and button state each time the screen
        // returns to the foreground.
        super.onResume();
        initByActionOfferChBox();
    }

    /**
     * CGK summaries depend on the date, so the cache is dropped. For CGK members outside
     * course-app mode, summaries are then fetched again and applied to a copy of the shown
     * courses, with the CGK-only filter when region -3 is selected. A copy is passed because
     * setCourseSpinner clears courseSpinnerData before refilling it from the list it receives.
     */
    @Override
    public void dateSelected(Date date) {
        dateButton.setText(DateHelper.dateFormat(date));
        cgkSummarySparseArray = null;

        if (new UserManager(getActivity().getApplicationContext()).isMemberCGK() && !settingManager.isCourseApp()) {
            setCourseSpinnerAddCGKIfNeeded(new ArrayList<>(courseSpinnerData), ((Region) regionSpinner.getSelectedItem()).getId().intValue() == -3);
        }
    }

    /**
     * These views report to onClick, which dispatches by view id.
     */
    private void connectOnClickListeners() {
        actionOfferCheckBox.setOnClickListener(this);
        courseButton.setOnClickListener(this);
        dateButton.setOnClickListener(this);
    }

    /**
     * The superclass handles the click first; then each known view id maps to its action, and
     * unknown ids are ignored.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.actionOffersCheckBox) {
            onActionOffersCheckboxClicked(view);
        } else if (view.getId() == R.id.courseButton) {
            showCourseDialog(view);
        } else if (view.getId() == R.id.dateButton) {
            showDatePicker(view);
        } else if (view.getId() == R.id.showButton) {
            showTeeTimes(view);
        }
    }
}
