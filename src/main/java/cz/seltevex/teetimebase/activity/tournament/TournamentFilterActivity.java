/*
 * Lets the user edit the shared tournament filter (state, region, picked courses, a
 * favourites-only switch and a date range) and writes it back to the TournamentFilter singleton on
 * confirm. initFilter seeds the screen from that singleton and SettingManager. Choosing a state
 * reloads its regions, and choosing a region reloads the course options that the course dialog
 * offers. Picks from that dialog collect in selectedCourses. Both dates live as Date objects in
 * the tags of the two date views, and the text is only a formatted copy. In course-app mode the
 * location part is hidden and the spinners are never built, so saving checks stateSpinner for
 * null.
 */
package cz.seltevex.teetimebase.activity.tournament;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.BaseFlurryActivity;
import cz.seltevex.teetimebase.activity.PersonalSettingsActivity;
import cz.seltevex.teetimebase.activity.reservation.ReservationCoursesDialog;
import cz.seltevex.teetimebase.adapter.FavoriteCoursesListAdapter;
import cz.seltevex.teetimebase.asynch.InitCoursesSimpleForStateTask;
import cz.seltevex.teetimebase.datasource.CourseDataSource;
import cz.seltevex.teetimebase.datasource.CourseSimpleDataSource;
import cz.seltevex.teetimebase.datasource.RegionDataSource;
import cz.seltevex.teetimebase.datasource.StateDataSource;
import cz.seltevex.teetimebase.model.Course;
import cz.seltevex.teetimebase.model.CourseSimple;
import cz.seltevex.teetimebase.model.Region;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.State;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.model.miniapps.App;
import cz.seltevex.teetimebase.model.tournament.TournamentFilter;
import cz.seltevex.teetimebase.util.DateHelper;
import cz.seltevex.teetimebase.util.DialogHelper;
import cz.seltevex.teetimebase.view.FavoriteListLinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Listens both for course picks from ReservationCoursesDialog (changeCourse) and for delete taps
 * in the selected-courses list (onDeleteClick).
 */
public class TournamentFilterActivity extends BaseFlurryActivity implements ReservationCoursesDialog.ChangeCoursesListener, FavoriteCoursesListAdapter.FavoriteCourseListener {

    private static final String TAG = "cz.seltevex.teetimebase.activity.TournamentFilterActivity";
    public static final String STATE_ID_KEY = "state_id_key";

    /**
     * Request code used when opening personal settings from the favourites description;
     * onActivityResult does not check it.
     */
    public static final int FILTER_REQUEST = 0;

    /**
     * Sentinel region id for a favourites pseudo-region: the region listener disables the course
     * button for it, and getCoursesSimple treats it like 0 (whole state) because it is not
     * positive.
     */
    public static final Integer favoriteCoursesId = -2;

    /**
     * Pattern for the text of both date views; the Date kept in each view's tag is what gets
     * saved.
     */
    private static final String DATE_FORMAT = "d. M. yyyy";
    private Spinner stateSpinner;
    private Spinner regionSpinner;
    private TournamentFilter tournamentFilter;

    private List<State> stateSpinnerData = new ArrayList<>();
    private List<Region> regionSpinnerData = new ArrayList<>();
    /**
     * Options shown by the course dialog: an "all courses" entry plus the courses of the current
     * region or state.
     */
    private List<CourseSimple> courseSpinnerData = new ArrayList<>();
    /**
     * Courses picked so far. In favourites-only mode it is replaced by the favourite projection,
     * and saving is refused if it is empty then.
     */
    private List<CourseSimple> selectedCourses = new ArrayList<>();
    private ArrayAdapter<State> stateAdapter;
    private ArrayAdapter<Region> regionAdapter;
    private TextView dateFromButton;
    private TextView dateToButton;
    /**
     * -1 means no state chosen yet; otherwise it is set by the state spinner and read by
     * getCoursesSimple for state-wide queries.
     */
    private int stateId = -1;
    /**
     * 0 stands for the whole state; values above 0 select the courses of one region.
     */
    private int regionId;
    /**
     * Id of the last course passed to changeCourse, handed back to the dialog as its current
     * choice.
     */
    private int courseId = -1;
    private TextView courseButton;
    /**
     * Id of the "all courses" entry in courseSpinnerData; changeCourse treats it, like any id of 0
     * or less, as clearing the choice.
     */
    private int allCoursesId = -1;
    private SwitchCompat favOnlySwitch;
    private View favOnlyDesc;
    private FavoriteListLinearLayout favoriteCoursesLinearLayout;
    private SettingManager settingManager;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        writeSelectedFavoriteCoursesDescription();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before initFilter, which reads course-app mode and the saved courses from it.
        settingManager = new SettingManager(getApplicationContext());


        setContentView(R.layout.activity_tournament_filter);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        favOnlyDesc = findViewById(R.id.favoriteOnlyDescription);
        favOnlySwitch = (SwitchCompat) findViewById(R.id.favoriteOnlySwitch);

        favoriteCoursesLinearLayout = (FavoriteListLinearLayout) findViewById(R.id.favoriteCoursesLinearLayout);

        // Tapping the favourites description opens personal settings on tab index 1 and waits for
        // a result, so the description is refreshed on return.
        favOnlyDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TournamentFilterActivity.this, PersonalSettingsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt(PersonalSettingsActivity.TARGET_TAB_EXTRA, 1);
                intent.putExtras(bundle);
                startActivityForResult(intent, FILTER_REQUEST);
            }
        });

        initFilter();
        // In course-app mode the book button gets the app's tinted background.
        if (settingManager.isCourseApp()) {
            Button bookButton = (Button) findViewById(R.id.bookButton);
            bookButton.setBackgroundDrawable(App.getInstance(getApplicationContext()).getTintedButtonBackground(this));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_filtr, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_clear) {
            // Resets the singleton and rebuilds the whole screen through initFilter, which fetches
            // the instance again with getInstance.
            tournamentFilter.resetInstance();
            initFilter();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initFilter() {
        // Runs on create and on clear. The state id and saved courses are read before any widget
        // is bound.
        tournamentFilter = TournamentFilter.getInstance();
        stateId = tournamentFilter.getStateId();
        selectedCourses = settingManager.getTournamentSelectedCourses();
        if (settingManager.isCourseApp()) {
            findViewById(R.id.hideForCourseAppLayout).setVisibility(View.GONE);
        } else {
            initSpinners();
            // Selecting the stored state makes the state listener load its regions and courses;
            // with -1 the spinner stays at position 0.
            if (tournamentFilter.getStateId() != -1) {
                stateSpinner.setSelection(getStatePosition(tournamentFilter.getStateId()));
            }

            UserManager userManager = new UserManager(this);
            // Only logged-in users get the favourites-only switch; for everyone else the switch
            // and its description are hidden.
            if (userManager.isUserLoged()) {
                // The listener is set before setChecked below, so restoring a stored "on" value
                // runs the checked branch and hides the location controls.
                favOnlySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        if (checked) {
                            //schovam prostor
                            stateSpinner.setVisibility(View.GONE);
                            regionSpinner.setVisibility(View.GONE);
                            favOnlyDesc.setVisibility(View.VISIBLE);
                            findViewById(R.id.courseFrame).setVisibility(View.GONE);

                            // Manual picks are dropped; writeSelectedFavoriteCoursesDescription
                            // then reloads selectedCourses with the favourite projection.
                            selectedCourses = new ArrayList<>();

                            assignSelectedCoursesAdapter();
                            writeSelectedFavoriteCoursesDescription();

                        } else {
                            //zobrazim prostor
                            stateSpinner.setVisibility(View.VISIBLE);
                            regionSpinner.setVisibility(View.VISIBLE);
                            favOnlyDesc.setVisibility(View.GONE);
                            findViewById(R.id.courseFrame).setVisibility(View.VISIBLE);

                            // Switching off restores the saved picks from settings without the
                            // favourite projection.
                            selectedCourses = settingManager.getTournamentSelectedCoursesWithProjection(false);

                            assignSelectedCoursesAdapter();

                        }
                    }
                });
                favOnlySwitch.setChecked(settingManager.getTournamentFavoriteOnly());
                // setChecked(false) on an unchecked switch fires no change, so the description is
                // hidden here directly.
                if (!favOnlySwitch.isChecked()) {
                    favOnlyDesc.setVisibility(View.GONE);
                }
            } else {
                favOnlySwitch.setVisibility(View.GONE);
                favOnlyDesc.setVisibility(View.GONE);
            }
        }
        initDateFromTo();

        // In favourites-only mode the list was already bound by the switch listener.
        if (!favOnlySwitch.isChecked()) {
            assignSelectedCoursesAdapter();
        }
    }

    /**
     * Reloads selectedCourses as the favourite projection and shows the names joined by ", ". For
     * courses A and B the loop builds "A, B, " and substring drops the last two characters to give
     * "A, B". An empty list shows a fixed message instead. The text goes through Html.fromHtml, so
     * markup in names is interpreted.
     */
    private void writeSelectedFavoriteCoursesDescription() {
        selectedCourses = settingManager.getTournamentSelectedCoursesWithProjection(true);
        String result = "";
        for (CourseSimple courseSimple : selectedCourses) {
            result += courseSimple.getName() + ", ";
        }
        if (!selectedCourses.isEmpty()) {
            result = result.substring(0, result.length() - 2);
        } else {
            result = getString(R.string.tourn_filter_no_favorite_course);
        }
        TextView filteredCourses = (TextView) findViewById(R.id.favoriteOnlyCourses);
        filteredCourses.setText(Html.fromHtml(result));
    }

    private void assignSelectedCoursesAdapter() {
        // Binds a new adapter over the current selectedCourses and routes its delete taps to
        // onDeleteClick; it is called again whenever the field is replaced.
        FavoriteCoursesListAdapter rla = new FavoriteCoursesListAdapter(getApplicationContext(), selectedCourses);
        rla.setOnRegistrationSelectedListener(this);
        favoriteCoursesLinearLayout.setAdapter(rla);
    }

    private void initSpinners() {
        // Must run before the adapter is built, because it replaces stateSpinnerData with a new
        // list and the adapter wraps whichever list the field holds at creation.
        initSpinnersData();

        stateSpinner = (Spinner) findViewById(R.id.stateSpinner);
        stateAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, stateSpinnerData);
        stateAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(stateAdapter);

        courseButton = (TextView) findViewById(R.id.courseButton);
        courseButton.setText(getString(R.string.all_courses));

        regionSpinner = (Spinner) findViewById(R.id.regionSpinner);
        // Region data starts empty and is refilled in place by setRegionSpinner, which keeps this
        // adapter bound to the same list.
        regionAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, regionSpinnerData);
        regionAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        regionSpinner.setAdapter(regionAdapter);

        // Listeners are attached last, once both spinners have adapters.
        setOnItemSelected();

    }

    private void initDateFromTo() {
        // setDateDialog, validate and saveFilterStateAndFinish read the Date from each view's tag,
        // never its text.
        dateFromButton = (TextView) findViewById(R.id.dateFromButton);
        dateToButton = (TextView) findViewById(R.id.dateToButton);
        dateToButton.setText(DateHelper.dateFormat(tournamentFilter.getDateTo(), DATE_FORMAT));
        dateToButton.setTag(tournamentFilter.getDateTo());
        dateFromButton.setText(DateHelper.dateFormat(tournamentFilter.getDateFrom(), DATE_FORMAT));
        dateFromButton.setTag(tournamentFilter.getDateFrom());
    }

    public void dateFromClick(View view) {
        setDateDialog(dateFromButton, DateType.DATEFROM);
    }

    public void dateToClick(View view) {
        setDateDialog(dateToButton, DateType.DATETO);
    }

    /**
     * Opens a picker on the date held in the view's tag. Calendar.MONTH is zero-based, as the
     * picker expects, so it passes through unchanged.
     */
    private void setDateDialog(TextView dateButton, final DateType dateType) {
        Date date = (Date) dateButton.getTag();

        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.setTime(date);

        int year = tempCalendar.get(Calendar.YEAR);
        int month = tempCalendar.get(Calendar.MONTH);
        int day = tempCalendar.get(Calendar.DAY_OF_MONTH);

        // Final copy so the anonymous listener can capture the view.
        final TextView dateButton2 = dateButton;
        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                Calendar tmpCal = Calendar.getInstance();
                // Hours, minutes and seconds are set to zero for the picked day.
                tmpCal.set(year, monthOfYear, dayOfMonth, 0, 0, 0);

                dateButton2.setText(DateHelper.dateFormat(tmpCal.getTime(), DATE_FORMAT));
                dateButton2.setTag(tmpCal.getTime());
                // Checks the range at once, telling validate which end the user just changed.
                validate(dateType);
            }
        };
        DatePickerDialog dialog = new DatePickerDialog(this, onDateSetListener, year, month, day);
        dialog.show();
    }

    /**
     * Keeps "from" no later than "to" by moving the other end onto the one just changed. Suppose
     * from is the 10th and to is the 5th of one month: after setting from, to becomes the 10th;
     * after setting to, from becomes the 5th.
     */
    private void validate(DateType dateType) {
        Date dateFromTag = (Date) dateFromButton.getTag();
        Date dateToTag = (Date) dateToButton.getTag();
        if (dateFromTag.getTime() > dateToTag.getTime()) {
            //zarovnam od, nebo do
            switch (dateType) {
                case DATEFROM:
                    dateToButton.setText(DateHelper.dateFormat(dateFromTag, DATE_FORMAT));
                    dateToButton.setTag(dateFromTag);
                    break;
                case DATETO:
                    dateFromButton.setText(DateHelper.dateFormat(dateToTag, DATE_FORMAT));
                    dateFromButton.setTag(dateToTag);
                    break;
            }


        }
    }

    private void initSpinnersData() {

        // Loads the states listed for tournaments and sorts them by State's natural order, opening
        // and closing the data source around the query.
        StateDataSource sds = new StateDataSource(getApplicationContext());
        sds.open();
        stateSpinnerData = sds.getStates("tournament");
        Collections.sort(stateSpinnerData);
        sds.close();
    }

    /**
     * Metoda pro nastaveni chovani spinneru
     */
    private void setOnItemSelected() {

        stateSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes stateSpinnerData directly, because the adapter was built
                // over that list.
                stateId = stateSpinnerData.get(position).getId();
                initRegionAndCourses(stateId);

                Log.i(TAG, "stateSpinner onItemSelected called");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                //nepouziva se
            }
        });

        regionSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Button text depends on whether anything is picked. The tag is cleared because it
                // no longer refers to a pick in the newly chosen region.
                if (selectedCourses.isEmpty()) {
                    courseButton.setText(getString(R.string.all_courses));
                } else {
                    courseButton.setText(getString(R.string.add_course));
                }
                courseButton.setTag(null);
                regionAdapter.notifyDataSetChanged();
                regionId = regionSpinnerData.get(position).getId();
                // Position 0 is the "all regions" entry with id 0, so it loads the whole state
                // through setCourseData, which fetches courses if none are stored. Other positions
                // only query one region locally.
                if (position != 0) {
                    List<CourseSimple> courses = getCoursesSimple(regionId);
                    setCourseSpinner(courses);
                } else {
                    setCourseData(0, stateId);
                }

                // The favourites pseudo-region disables the course picker.
                if (regionId == favoriteCoursesId) {
                    courseButton.setEnabled(false);

                } else {
                    courseButton.setEnabled(true);
                }

                Log.i(TAG, "regionSpinner onItemSelected called");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                //nepouziva se
            }
        });
    }

    private void initRegionAndCourses(Integer stateId) {
        // Regions are refilled first, because setRegionSpinner may update regionId from the stored
        // filter before the courses are loaded.
        setRegionSpinner(stateId);
        setCourseData(regionId, stateId);
    }

    private void setCourseData(final Integer regionId, final Integer stateId) {
        // The button stays disabled until setCourseSpinner fills the list. With no stored courses,
        // the task runs for the state with a progress bar, and the list is rebuilt only if it ends
        // without an exception. With stored courses, the list is shown at once and the task runs
        // in the background with no progress bar and no rebuild.
        courseButton.setEnabled(false);
        courseSpinnerData.clear();
        List<CourseSimple> courses = getCoursesSimple(regionId);
        if (courses.size() == 0) {
            View progressBar = findViewById(R.id.courseProgressBar);
            InitCoursesSimpleForStateTask icsfst = new InitCoursesSimpleForStateTask(this, progressBar, true) {
                @Override
                protected void onPostExecute(Exception e) {
                    super.onPostExecute(e);
                    if (e == null) {
                        List<CourseSimple> courses = getCoursesSimple(regionId);
                        setCourseSpinner(courses);
                    }
                }
            };
            // THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks instead of
            // queueing on the serial default.
            icsfst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stateId);
        } else {
            setCourseSpinner(courses);
            InitCoursesSimpleForStateTask icsfst = new InitCoursesSimpleForStateTask(this, null, true);
            icsfst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stateId);
        }

    }

    private List<CourseSimple> getCoursesSimple(Integer regionId) {
        CourseSimpleDataSource sds = new CourseSimpleDataSource(getApplicationContext());
        sds.open();
        List<CourseSimple> courses = null;
        // Ids above 0 query one region. 0 and negative ids, including the -2 favourites id, fall
        // back to the whole state and use the stateId field, not a parameter.
        if (regionId > 0) {
            courses = sds.getCoursesByRegionID(regionId);
        } else {
            courses = sds.getCoursesByStateID(stateId);
        }

        sds.close();
        return courses;

    }

    private void setCourseSpinner(List<CourseSimple> data) {
        // Rebuilds the dialog's options: an "all courses" entry with id -1 plus the data, sorted
        // by CourseSimple's natural order, so that entry's position follows the sort.
        courseButton.setEnabled(true);
        courseSpinnerData.clear();
        CourseSimple courseSimple = new CourseSimple();
        courseSimple.setName(getString(R.string.all_courses));
        courseSimple.setNameForSearch(getString(R.string.all_courses));
        courseSimple.setId(allCoursesId);
        courseSpinnerData.add(courseSimple);
        courseSpinnerData.addAll(data);
        Collections.sort(courseSpinnerData);
        if (selectedCourses.isEmpty()) {
            courseButton.setText(getString(R.string.all_courses));
        } else {
            courseButton.setText(getString(R.string.add_course));
        }
    }

    @Override
    public void changeCourse(CourseSimple course) {
        // Called by the course dialog. A positive id adds the course unless one with the same id
        // is already picked; in that case only courseId changes. The list is then sorted by name
        // and rebound. An id of 0 or less, such as the -1 "all courses" entry, only resets the
        // button and its tag and leaves selectedCourses as it is.
        courseId = course.getId();
        if (courseId > 0) {
            for (CourseSimple cs : selectedCourses) {
                if (cs.getId() == course.getId()) {
                    return;
                }
            }
            selectedCourses.add(course);
            Collections.sort(selectedCourses, new Comparator<CourseSimple>() {
                @Override
                public int compare(CourseSimple courseSimple1, CourseSimple courseSimple2) {
                    return courseSimple1.getName().compareTo(courseSimple2.getName());
                }
            });
            assignSelectedCoursesAdapter();
            if (selectedCourses.isEmpty()) {
                courseButton.setText(course.getName());
            } else {
                courseButton.setText(getString(R.string.add_course));
            }
            courseButton.setTag(course);
        } else {
            courseButton.setText(getString(R.string.all_courses));
            courseButton.setTag(null);
        }

    }

    /**
     * Metoda pro zkopirovani zakladnich informaci o hristich ze seznamu plnych kursu
     */
    private List<CourseSimple> tryToGetCoursesSimpleFromGuideData(Integer regionId) {
        // Uses the same region-or-state rule as getCoursesSimple, but reads full Course records.
        CourseDataSource cds = new CourseDataSource(getApplicationContext());
        cds.open();
        List<Course> courses = null;
        if (regionId > 0) {
            courses = cds.getCoursesByRegionId(regionId, null, true);
        } else {
            courses = cds.getCoursesByStateId(stateId, null, true);
        }
        cds.close();
        List<CourseSimple> results = new ArrayList<>();
        for (Course c : courses) {
            // Each Course is added as a CourseSimple without conversion; the assignment compiles
            // because Course is a CourseSimple.
            CourseSimple cs = c;
            results.add(cs);
        }
        return results;
    }

    private void setRegionSpinner(Integer stateId) {
        // Refills regionSpinnerData in place with the state's sorted regions, places an "all
        // regions" entry at position 0 and selects it. A stored region id of 0 or more that is
        // found past position 0 is selected and copied to regionId; if it is not found, regionId
        // becomes 0. With a stored id of -1, regionId keeps its previous value.
        RegionDataSource cds = new RegionDataSource(getApplicationContext());
        cds.open();
        List<Region> regions = cds.getRegionsByStateId(stateId);
        cds.close();
        Collections.sort(regions);
        regions.add(0, getAllRegion());
        regionSpinnerData.clear();
        regionSpinnerData.addAll(regions);
        regionAdapter.notifyDataSetChanged();
        regionSpinner.setSelection(0);

        if (tournamentFilter.getRegionId() > -1) {
            int regionPosition = getRegionPosition(tournamentFilter.getRegionId());
            if (regionPosition > 0) {
                regionSpinner.setSelection(regionPosition);
                regionId = tournamentFilter.getRegionId();
            } else {
                regionId = 0;
            }
        }
    }

    /**
     * Metoda pro vygenerovani prvku Vsechny oblasti
     */
    private Region getAllRegion() {
        // Id 0 is what getCoursesSimple reads as "whole state" and what the region listener
        // expects at position 0.
        Region result = new Region();
        result.setName(getString(R.string.spinner_region));
        result.setId(0);
        return result;
    }

    private Region getFavoritesCourses() {
        // Pseudo-region carrying the favoriteCoursesId sentinel; selecting it disables the course
        // button.
        Region result = new Region();
        result.setId(favoriteCoursesId);
        result.setName(getString(R.string.favorite_courses));
        return result;
    }

    public void showCourseDialog(View view) {
        // Opens the course picker over courseSpinnerData with courseId as the current choice;
        // picks come back through changeCourse.
        ReservationCoursesDialog dialog = new ReservationCoursesDialog(courseSpinnerData, courseId, this);
        dialog.show(getSupportFragmentManager(), "showCourses");
        dialog.onAttach(this);
    }

    private Integer getStatePosition(Integer stateId) {
        // Linear search by id that compares int values, because Integer == would compare
        // references outside the small cached range. It returns 0 when the id is absent, which is
        // also the first entry.
        int position = 0;

        for (int i = 0; i < stateSpinnerData.size(); i++) {
            if (stateSpinnerData.get(i).getId().intValue() == stateId.intValue()) {
                position = i;
                break;
            }
        }
        return position;
    }

    private int getRegionPosition(Integer regionId) {
        // Same search over regions. 0 means either absent or the "all regions" entry, and
        // setRegionSpinner treats both alike.
        int position = 0;

        for (int i = 0; i < regionSpinnerData.size(); i++) {
            if (regionSpinnerData.get(i).getId().intValue() == regionId.intValue()) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Metoda získání výsledku z filtru a uložení
     */
    private void saveFilterStateAndFinish() {
        // Favourites-only with an empty selectedCourses shows an error dialog and keeps the screen
        // open.
        if (favOnlySwitch.isChecked() && selectedCourses.isEmpty()) {
            DialogHelper.createDialog(this, getString(R.string.tourn_filter_failed_save), getString(R.string.tourn_filter_no_course_instruction));
            return;
        }
        // Location is copied from the spinners only when they exist and favourites-only is off. In
        // favourites-only mode state and region are saved as 0. In course-app mode with the switch
        // off, neither is changed.
        if (stateSpinner != null && regionSpinner != null && !favOnlySwitch.isChecked()) {
            if (stateSpinner.getSelectedItem() != null) {
                tournamentFilter.setStateId(((State) stateSpinner.getSelectedItem()).getId());
            }
            if (regionSpinner.getSelectedItem() != null) {
                tournamentFilter.setRegionId(((Region) regionSpinner.getSelectedItem()).getId());
            }
        } else if (favOnlySwitch.isChecked()) {
            tournamentFilter.setStateId(0);
            tournamentFilter.setRegionId(0);
        }
        tournamentFilter.setFavoriteOnly(favOnlySwitch.isChecked());
        // Manual picks are saved only outside favourites-only mode; null is stored otherwise.
        tournamentFilter.setTournamentSelectedCourses(favOnlySwitch.isChecked() ? null : selectedCourses);
        tournamentFilter.setDateFrom((Date) dateFromButton.getTag());
        tournamentFilter.setDateTo((Date) dateToButton.getTag());

        // RESULT_OK tells the caller that the filter was saved.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onDeleteClick(CourseSimple cs, int position) {
        // Removes the tapped course and updates the course button text; the list adapter is not
        // rebound here.
        selectedCourses.remove(cs);
        if (selectedCourses.isEmpty()) {
            courseButton.setText(getString(R.string.all_courses));
        } else {
            courseButton.setText(getString(R.string.add_course));
        }
    }

    public void filterButtonClick(View view) {
        // Confirm button handler; it may return without saving, as saveFilterStateAndFinish
        // explains.
        saveFilterStateAndFinish();
    }

    @Override
    protected String getScreenName() {
        // Name returned to BaseFlurryActivity for this screen.
        return "TournamentFilterActivity";
    }

    /**
     * Tells validate which end of the date range was just changed.
     */
    private enum DateType {
        DATEFROM, DATETO
    }


}
