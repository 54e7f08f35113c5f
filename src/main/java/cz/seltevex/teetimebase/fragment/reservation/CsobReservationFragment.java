/*
 * Lets the user choose a discounted course from a club-card list fetched for card type "CSOB",
 * then one of its resources, a game type and a date, and finally starts FlightReservationActivity
 * with a ReservationManager in CSOB mode. onViewCreated starts
 * InitCoursesSimpleClubcardForStateTask, and its result goes to setCourseSpinner, which picks a
 * course and calls changeCourse. changeCourse calls setResources, which loads resources for that
 * course and fills the resource spinner; selecting a resource fills the game-type spinner.
 * initData must have built settingManager and the adapters before the course task finishes,
 * because setCourseSpinner uses both. The last course, resource and game position are persisted
 * through SettingManager and restored on the next load.
 */
package cz.seltevex.teetimebase.fragment.reservation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.TeeTimeApplication;
import cz.seltevex.teetimebase.activity.reservation.FlightReservationActivity;
import cz.seltevex.teetimebase.activity.reservation.ReservationCoursesClubcardDialog;
import cz.seltevex.teetimebase.adapter.GameTypeArrayAdapter;
import cz.seltevex.teetimebase.adapter.LeftDrawableArrayAdapter;
import cz.seltevex.teetimebase.asynch.InitCourseResourcesTask;
import cz.seltevex.teetimebase.datasource.ResourceDataSource;
import cz.seltevex.teetimebase.fragment.CheckInternetConnectionFragment;
import cz.seltevex.teetimebase.fragment.DatePickerDialogFragment;
import cz.seltevex.teetimebase.model.CourseSimple;
import cz.seltevex.teetimebase.model.CourseSimpleDiscounted;
import cz.seltevex.teetimebase.model.FlightsCache;
import cz.seltevex.teetimebase.model.HotDealsFlightCache;
import cz.seltevex.teetimebase.model.ReservationManager;
import cz.seltevex.teetimebase.model.Resource;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.model.miniapps.App;
import cz.seltevex.teetimebase.util.DateHelper;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Fragment used to select the course to be booked.
 */
public class CsobReservationFragment extends CheckInternetConnectionFragment implements
        ReservationCoursesClubcardDialog.ChangeCoursesListener, DatePickerDialogFragment.DateSelectedListener {

    /**
     * Log tag used by changeCourse.
     */
    private static final String TAG = "cz.seltevex.teetimebase.activity.reservation.CourseReservationActivity";

    public static final String COURSE_ID_KEY = "couse_id_key";

    public static final Integer favoriteCoursesId = -2;

    /**
     * Backing list handed to ReservationCoursesClubcardDialog; setCourseSpinner refills it and
     * sorts it.
     */
    private List<CourseSimpleDiscounted> courseSpinnerData = new ArrayList<>();

    /**
     * Shared by reference with resourceAdapter, so every change to it is followed by
     * notifyDataSetChanged to keep the spinner in step.
     */
    private List<Resource> resourceSpinnerData = new ArrayList<>();

    /**
     * Game-type codes for the selected resource, backing holeNumberAdapter; rebuilt by
     * setHoleNumberSpinner.
     */
    private List<String> holeNumberSpinnerData = new ArrayList<>();

    Spinner resourceSpinner;

    Spinner holesNumberSpinner;

    /**
     * Opens the course dialog; its tag holds the chosen course, which goToNextStep reads back.
     */
    LinearLayout courseButton;

    ArrayAdapter<Resource> resourceAdapter;

    ArrayAdapter<String> holeNumberAdapter;

    Date initDate = null;

    /**
     * -1 until changeCourse stores a real id; setCourseSpinner first looks for a course with this
     * id.
     */
    private Integer courseId = -1;

    /**
     * While false, setCourseSpinner may fall back to the last saved course; the value is also
     * passed on to the ReservationManager.
     */
    private Boolean wasDetailActivity = false;

    private Boolean isPrevRegion = wasDetailActivity;

    Integer regionId;

    Button nextStepButton;

    /**
     * Created in initData; holds the saved course, resource and game position.
     */
    private SettingManager settingManager;

    private static boolean syncedThisSession = false;

    View resourceFrame;

    LinearLayout hideForCourseAppLayout;

    View resourceLabel;

    TextView dateButton;

    TextView courseNameTextView;

    private TextView saleTextView;

    /**
     * setRetainInstance keeps this instance and its fields, such as courseId and the data lists,
     * across configuration changes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_csob_reservation, container, false);

        // The show button gets this fragment as its listener at once; the course and date buttons
        // are wired later, in connectOnClickListeners.
        rootView.findViewById(R.id.showButton).setOnClickListener(this);
        hideForCourseAppLayout = (LinearLayout) rootView.findViewById(R.id.HideForCourseAppLayout);
        holesNumberSpinner = (Spinner) rootView.findViewById(R.id.holeNumberSpinner);
        resourceFrame = rootView.findViewById(R.id.recourceFrame);
        resourceSpinner = (Spinner) rootView.findViewById(R.id.resourceSpinner);
        courseButton = (LinearLayout) rootView.findViewById(R.id.courseButton);
        nextStepButton = (Button) rootView.findViewById(R.id.showButton);
        resourceLabel = rootView.findViewById(R.id.resourceLabelTextView);
        dateButton = (TextView) rootView.findViewById(R.id.dateButton);
        courseNameTextView = (TextView) rootView.findViewById(R.id.courseNameTextView);
        saleTextView = (TextView) rootView.findViewById(R.id.saleTextView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        nextStepButton.setText(Html.fromHtml(getString(R.string.show_tee_times)));
        // Stays disabled until a resource list loads.
        nextStepButton.setEnabled(false);
        if (new SettingManager(getActivity()).isCourseApp()) {
            App.getInstance(getActivity().getApplicationContext());
            nextStepButton.setBackgroundDrawable(App.getTintedButtonBackground(getActivity()));
        }
        super.onViewCreated(view, savedInstanceState);
        // Starts the course download; setCourseSpinner continues when it finishes.
        setCourseData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.reservation, menu);
        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                // mutate gives the icon its own drawable state, so the tint does not spread to
                // other users of the same drawable.
                drawable.mutate();
                drawable.setColorFilter(App.getTintColor(getContext()), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the preferences item is handled here; returning false leaves every other item to
        // other handlers.
        switch (item.getItemId()) {
            case R.id.menu_prefs:
                new ReservationPrefsFragment().show(getFragmentManager(), "ReservationPrefsFragment");
                return true;

            default:
                return false;
        }
    }

    /**
     * loadFromWs is not used. settingManager is created before initSpinners, because the spinner
     * listeners and setCourseSpinner read it.
     */
    @Override
    public void initData(boolean loadFromWs) {
        getActivity().setTitle(R.string.drawer_reservation_csob);

        settingManager = new SettingManager(getActivity().getApplicationContext());
        initSpinners();
        initDate = getInitDate();
        dateButton.setText(DateHelper.dateFormat(initDate));

        connectOnClickListeners();
    }

    /**
     * Keeps the current time of day. For example, 18:30 gives tomorrow at 18:30, while 17:59 gives
     * today.
     */
    private Date getInitDate() {
        Calendar calendar = Calendar.getInstance();
        int hours = calendar.get(Calendar.HOUR_OF_DAY);

        // hours validation - for hours after 6PM show tomorrow date
        if (hours >= 18) {
            calendar.add(Calendar.DATE, 1);
            return calendar.getTime();
        } else {
            return calendar.getTime();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 is handled, and both OK and CANCELED lead to goToNextStep; other
        // result codes are ignored.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK)
                goToNextStep();

            if (resultCode == Activity.RESULT_CANCELED)
                goToNextStep();

        }
    }

    /**
     * Linear search that falls back to position 0. For example, with ids [5, 7], an id of 7 gives
     * 1 and an id of 9 gives 0.
     */
    private Integer getResourcePosition(Integer resourceId) {
        for (int i = 0; i < resourceSpinnerData.size(); i++) {
            Resource resource = resourceSpinnerData.get(i);
            if (resource.getId().intValue() == resourceId.intValue())
                return i;
        }
        return 0;
    }

    private void setCourseData() {
        // The course button stays disabled and the list stays empty until the task returns
        // courses.
        courseButton.setEnabled(false);
        courseSpinnerData.clear();

        new InitCoursesSimpleClubcardForStateTask(getActivity(), getActivity().findViewById(R.id.courseProgressBar),
                "CSOB") {
            @Override
            protected void onPostExecute(Exception e) {
                super.onPostExecute(e);
                // The fragment is detached, so its views must not be touched.
                if (getActivity() == null)
                    return;

                // On failure nothing changes here and the course button stays disabled; the task
                // itself shows the error dialog.
                if (e == null) {
                    List<CourseSimpleDiscounted> courses = getCourses();
                    setCourseSpinner(courses);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Copies the courses and sorts them by their natural order for the dialog. The selection loop
     * then walks the unsorted input and tests both conditions on each course, so an earlier course
     * matching the saved id is chosen before a later one matching courseId. The loop stops at the
     * first match.
     */
    private void setCourseSpinner(List<CourseSimpleDiscounted> courses) {
        courseButton.setEnabled(true);
        courseSpinnerData.clear();
        for (CourseSimpleDiscounted course : courses) {
            courseSpinnerData.add(course);
        }
        Collections.sort(courseSpinnerData);

        resourceSpinnerData.clear();
        // Clears the old course's resources before a new course loads them.
        resourceAdapter.notifyDataSetChanged();
        boolean courseFound = false;
        Integer lastCourseId = settingManager.getResSelectedCourse();

        for (CourseSimpleDiscounted course : courses) {
            if (course.getId() == courseId) {
                courseFound = true;
                setCourseText(course);
                changeCourse(course);
                break;
            } else if (course.getId() == lastCourseId && !wasDetailActivity) {
                courseFound = true;
                setCourseText(course);
                changeCourse(course);
                break;
            }
        }

        // set default text when course is not found
        if (!courseFound)
            setCourseText(getString(R.string.spinner_course));
    }

    /**
     * Shows the name and a discount badge: 30 gives "-30%" on a green circle, and 50 or more uses
     * the blue circle.
     */
    private void setCourseText(CourseSimpleDiscounted course) {
        courseNameTextView.setText(course.getName());
        // %% in the pattern produces the literal percent sign.
        saleTextView.setText(String.format("-%s%%", String.valueOf(course.getDiscountPctg())));
        saleTextView.setBackground(ContextCompat.getDrawable(getContext(), course.getDiscountPctg() < 50 ? R.drawable
                .circle_green : R.drawable.circle_blue));
        saleTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Placeholder variant; it leaves the discount badge as it is.
     */
    private void setCourseText(String text) {
        courseNameTextView.setText(text);
    }

    /**
     * Both spinners are disabled and emptied first. A courseId of 0 loads nothing, so they stay
     * empty and disabled.
     */
    private void setResources(final Integer courseId) {

        resourceSpinner.setEnabled(false);
        holesNumberSpinner.setEnabled(false);

        resourceSpinnerData.clear();
        resourceAdapter.notifyDataSetChanged();

        if (courseId != 0) {
            // The task receives courseId as its parameter; the resource spinner then reads from
            // the local data source.
            new InitCourseResourcesTask(getActivity()) {
                @Override
                protected void onPreExecute() {
                    // Blocks the next step while resources are loading.
                    nextStepButton.setEnabled(false);
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(Exception e) {
                    super.onPostExecute(e);
                    // Runs whether or not e is null, reading whatever the local data source holds.
                    initResourceSpinner(courseId);
                    // -1 means no resource is saved; an id no longer present selects position 0.
                    if (settingManager.getResSelectedResource() != -1)
                        resourceSpinner.setSelection(getResourcePosition(settingManager.getResSelectedResource()));
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, courseId);
        }
    }

    /**
     * Reads the course's resources from the local data source. Any exception is printed and
     * swallowed, which leaves the spinners disabled.
     */
    private void initResourceSpinner(Integer courseId) {
        ResourceDataSource resourceDS;
        try {
            resourceDS = new ResourceDataSource(getActivity());
            resourceDS.open();
            List<Resource> resources = resourceDS.getResourcesByCourseId(courseId);
            resourceDS.close();

            if (resources != null) {
                resourceSpinnerData.clear();
                resourceSpinnerData.addAll(resources);
                resourceAdapter.notifyDataSetChanged();
                // A single resource locks the spinner, since there is nothing to choose.
                if (resources.size() == 1) {
                    resourceSpinner.setEnabled(false);
                } else {
                    resourceSpinner.setEnabled(true);
                }
                holesNumberSpinner.setEnabled(true);

                // Restores the saved game-type position; -1 means none is saved.
                if (settingManager.getResSelectedGame() != -1)
                    holesNumberSpinner.setSelection(settingManager.getResSelectedGame());

                // The next step is enabled only when the course has at least one resource.
                nextStepButton.setEnabled(resources.size() > 0 ? true : false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initSpinners() {
        setCourseText(getString(R.string.spinner_course));

        // resource spinner
        resourceAdapter = new LeftDrawableArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,
                resourceSpinnerData, R.drawable.ic_hole_flag);
        resourceAdapter.setDropDownViewResource(R.layout.single_choice_row);
        resourceSpinner.setAdapter(resourceAdapter);
        resourceSpinner.setEnabled(false);

        // hole number spinner
        holeNumberAdapter = new GameTypeArrayAdapter(getActivity(), android.R.layout.simple_spinner_item,
                holeNumberSpinnerData);
        holeNumberAdapter.setDropDownViewResource(R.layout.single_choice_row);
        holesNumberSpinner.setAdapter(holeNumberAdapter);
        // Both spinners wait disabled until a course's resources load.
        holesNumberSpinner.setEnabled(false);

        setOnItemSelected();
    }

    /**
     * Both listeners persist the new selection; choosing a resource also rebuilds its game types.
     */
    private void setOnItemSelected() {
        resourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Resource resource = resourceSpinnerData.get(position);
                if (resource.getId() != settingManager.getResSelectedResource()) {
                    settingManager.setResSelectedResource(resource.getId());
                }

                // Runs on every resource selection, including the automatic one made by
                // setSelection.
                setHoleNumberSpinner(resource);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                return;
            }
        });

        holesNumberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the position, not the game code, so it refers to the order
                // setHoleNumberSpinner produced.
                Integer resourceSelectedGame = position;
                if (resourceSelectedGame != settingManager.getResSelectedGame())
                    settingManager.setResSelectedGame(resourceSelectedGame);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setHoleNumberSpinner(Resource resource) {
        // If the App reservation-type preference is non-zero and is among these codes, it is
        // swapped to the front. For example, ["9","18","27"] with preference 18 becomes
        // ["18","9","27"].
        String[] gameTypes = resource.getGameTypesArr();

        // gametype from pref for sorting
        if (App.getInstance(getContext()).getReservationTypePref() != 0
                && Arrays.asList(gameTypes).contains(String.valueOf(
                        App.getInstance(getContext()).getReservationTypePref()))) {
            // Arrays.asList writes through to gameTypes, so the swap reorders the array itself.
            List<String> gameTypesList = Arrays.asList(gameTypes);
            int prefGameTypeIndex = gameTypesList.indexOf(String.valueOf(
                    App.getInstance(getContext()).getReservationTypePref()));
            Collections.swap(gameTypesList, prefGameTypeIndex, 0);
            gameTypes = gameTypesList.toArray(new String[gameTypesList.size()]);
        }

        // SIM resources hide the game-type spinner, but its data is still filled below.
        if (resource.getGameType().equals("SIM")) {
            holesNumberSpinner.setVisibility(View.GONE);
        } else {
            holesNumberSpinner.setVisibility(View.VISIBLE);
        }

        holeNumberSpinnerData.clear();
        for (int i = 0; i < gameTypes.length; i++) {
            holeNumberSpinnerData.add(gameTypes[i]);
        }

        holeNumberAdapter.notifyDataSetChanged();
    }

    public void showDatePicker(View view) {
        DatePickerDialogFragment newFragment = DatePickerDialogFragment.newInstance(
                DateHelper.getDateFromString(
                        dateButton.getText().toString()), null);
        newFragment.setDateSelectedListener(this);
        newFragment.setTargetFragment(this, 0);
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    public void showCourseDialog(View view) {
        // The dialog gets the sorted list and the current courseId; the user's pick comes back
        // through changeCourse.
        ReservationCoursesClubcardDialog reservationCoursesDialog = new ReservationCoursesClubcardDialog(
                courseSpinnerData, courseId, this);
        reservationCoursesDialog.show(getChildFragmentManager(), "showCourses");
        reservationCoursesDialog.onAttach(getActivity());
    }

    @Override
    public void changeCourse(CourseSimpleDiscounted course) {
        // courseId is assigned before the null check, so a null id is stored too.
        courseId = course.getId();
        if (courseId != null) {
            setResources(courseId);
            Log.i(TAG, "courseSpinner onItemSelected called");
            setCourseText(course);
            // The tag is what goToNextStep reads as the chosen course.
            courseButton.setTag(course);
            settingManager.setResSelectedCourse(courseId);
        } else {
            setCourseText(getString(R.string.spinner_course));
        }
    }

    public void showTeeTimes(View view) {
        goToNextStep();
    }

    /**
     * Builds a new ReservationManager from the current screen state and hands it to
     * FlightReservationActivity.
     */
    private void goToNextStep() {
        Resource resource = (Resource) resourceSpinner.getSelectedItem();
        CourseSimple course = (CourseSimple) courseButton.getTag();

        FragmentActivity activity = getActivity();

        // reset the times cache (since now we are creating new reservation manager)
        FlightsCache.getInstance().clearFlights();
        HotDealsFlightCache.getInstance().clearFlights();

        ReservationManager reservationManager = new ReservationManager();
        reservationManager.setDate(DateHelper.getDateFromString(dateButton.getText().toString()));

        reservationManager.setWasFromDetail(wasDetailActivity);
        reservationManager.setCsobMode(true);

        // Course, resource and game type are set only when a resource with a non-zero id is
        // selected; otherwise the manager carries just the date, the detail flag and CSOB mode.
        if (resource != null && resource.getId().intValue() != 0) {
            reservationManager.setFirstResource(resource);
            reservationManager.setCourse(course);
            reservationManager.setNumberOfFirstResources(resourceSpinnerData.size());

            // Uses the selected game type, falling back to the resource's own type when the
            // spinner has no selection.
            if (holesNumberSpinner.getSelectedItem() != null)
                reservationManager.setGameType(holesNumberSpinner.getSelectedItem().toString());
            else
                reservationManager.setGameType(resource.getGameType());
        }

        Intent i = new Intent(activity, FlightReservationActivity.class);
        // The extra key is the manager's class name.
        i.putExtra("cz.seltevex.teetimebase.model.ReservationManager", reservationManager);
        startActivity(i);
    }

    public void onActionOffersCheckboxClicked(View view) {
        initByActionOfferChBox();
    }

    /**
     * Shows every selector again, then hides the game-type spinner when the selected resource is
     * SIM; the next step is enabled only while a resource is selected.
     */
    private void initByActionOfferChBox() {
        {
            resourceFrame.setVisibility(View.VISIBLE);
            holesNumberSpinner.setVisibility(View.VISIBLE);
            courseButton.setVisibility(View.VISIBLE);
            resourceLabel.setVisibility(View.VISIBLE);
            if (resourceSpinner != null && resourceSpinner.getSelectedItem() != null
                    && ((Resource) resourceSpinner.getSelectedItem()).getGameType().equals("SIM")) {
                holesNumberSpinner.setVisibility(View.GONE);
            }
        }
        if (resourceSpinner.getSelectedItem() != null) {
            nextStepButton.setEnabled(true);
        } else {
            nextStepButton.setEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies visibility and button state after returning to the screen.
        initByActionOfferChBox();
    }

    /**
     * Background fetch of club-card courses for a card type and the current golfer id. The
     * activity and progress bar are held weakly. Errors are returned as the result instead of
     * thrown, and courses is set only on success.
     */
    public class InitCoursesSimpleClubcardForStateTask extends AsyncTask<Integer, Void, Exception> {

        private WeakReference<Activity> activity;

        private WeakReference<View> progressBar;

        private final String cardType;

        private List<CourseSimpleDiscounted> courses;

        public InitCoursesSimpleClubcardForStateTask(Activity activity, View progressBar, final String cardType) {
            this.activity = new WeakReference<Activity>(activity);
            this.cardType = cardType;
            // A null progress bar leaves the field null, and both UI callbacks check for that.
            if (progressBar != null)
                this.progressBar = new WeakReference<View>(progressBar);
        }

        public List<CourseSimpleDiscounted> getCourses() {
            return courses;
        }

        @Override
        protected void onPreExecute() {
            if (progressBar != null)
                progressBar.get().setVisibility(View.VISIBLE);

            super.onPreExecute();
        }

        @Override
        protected Exception doInBackground(Integer... params) {
            try {
                TeeTimeRestClientProxy teeTimeRestClientProxy = new TeeTimeRestClientProxy();
                UserManager userManager = new UserManager(activity.get());
                courses = teeTimeRestClientProxy.getCoursesForClubcard(
                        cardType,
                        userManager.getGolferId());
            } catch (Exception e) {
                e.printStackTrace();
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception e) {
            // Hides the progress bar only if its view is still reachable.
            if (progressBar != null && progressBar.get() != null) {
                View view = progressBar.get().findViewById(R.id.courseProgressBar);
                if (view != null)
                    view.setVisibility(View.GONE);
            }

            // The error dialog is shown only while the activity still exists and is not finishing.
            if (e != null && activity != null && activity.get() != null && !activity.get().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
                builder.setMessage(TeeTimeApplication.getContext().getString(R.string.synchronization_failed));
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
            }

        }
    }

    @Override
    public void dateSelected(Date date) {
        // Do something with the date chosen by the user
        dateButton.setText(DateHelper.dateFormat(date));
    }

    private void connectOnClickListeners() {
        courseButton.setOnClickListener(this);
        dateButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Dispatches by view id after the superclass handles the click.
        if (v.getId() == R.id.courseButton) {
            showCourseDialog(v);
        }
        else if (v.getId() == R.id.dateButton) {
            showDatePicker(v);
        }
        else if (v.getId() == R.id.showButton) {
            showTeeTimes(v);
        }
    }
}
