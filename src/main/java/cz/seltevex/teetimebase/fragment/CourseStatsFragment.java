/*
 * Lets the user pick a course, then a year, then one played round, and opens that round's
 * statistics or the summary statistics. Setup runs through initData, which picks the state (or the
 * fixed course of a course app) and then sets up the course, year and round spinners. Choosing a
 * course starts a years download and a rounds download, and choosing a different year restarts the
 * rounds download. Both background tasks write their results into lists the fragment keeps and the
 * spinner adapters wrap. They refresh the views only if the fragment still has an activity and a
 * view.
 */
package cz.seltevex.teetimebase.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.courses.CourseStatsViewPagerActivity;
import cz.seltevex.teetimebase.activity.courses.CourseSummaryStatsActivity;
import cz.seltevex.teetimebase.adapter.LeftDrawableArrayAdapter;
import cz.seltevex.teetimebase.model.CourseSimple;
import cz.seltevex.teetimebase.model.HoleStatsCache;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.coursestat.RoundStat;
import cz.seltevex.teetimebase.model.miniapps.App;
import cz.seltevex.teetimebase.util.DateHelper;
import cz.seltevex.teetimebase.util.SelectCourseButton;
import cz.seltevex.teetimebase.view.StateSpinner;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CourseStatsFragment extends CourseSummaryStatsSpinnersBaseFragment implements SelectCourseButton.OnChengeCouseListener {

    /**
     * Intent extra keys for the round statistics screen; the pager fragment reads the chosen
     * RoundStat under ROUND_STATS_KEY.
     */
    public static final String COURSE_ID_KEY = "couse_id_key";
    public static final String ROUND_STATS_KEY = "year_stats_key";
    public static final String YEAR_KEY = "year_key";
    public static final String ROUND_ID_KEY = "round_key";

    /**
     * Running downloads are kept so a new selection can cancel them before starting another, and
     * so onStart can restore the round task's progress bar.
     */
    private DownloadRoundTask downloadRoundTask;
    private DownloadYearTask downloadYearsTask;

    /**
     * Both lists are changed in place and never replaced, because the adapters built in
     * initYearSpinner and initRoundSpinner hold these same list objects and only need
     * notifyDataSetChanged.
     */
    private List<Integer> yearsForSelectedCourse = new ArrayList<>();
    private List<RoundStat> roundsForSelectedYear = new ArrayList<>();


    private Button showDataButton;

    private ProgressBar roundProgressBar;
    private LinearLayout yearStatsLinearLayout;
    private Spinner yearSpinner;
    private Spinner roundSpinner;
    private Integer selectedCourseId;
    private FrameLayout courseFrame;
    private Button showSummaryStatsButton;

    /**
     * Year whose rounds were last requested; it stays 0 until downloadRounds runs, so the year
     * spinner starts at its first entry.
     */
    private int selectedYear;
    private ArrayAdapter<Integer> yearAdapter = null;
    private ArrayAdapter<RoundStat> roundAdapter = null;

    private SelectCourseButton selectCourseButton;
    private SettingManager settingManager;
    private StateSpinner stateCourseStatsSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance, with its lists, tasks and selected course, survives a configuration change
        // while its views are rebuilt, so every view field is looked up again in onViewCreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course_stats, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView courseButton = (TextView) view.findViewById(R.id.courseButton);
        yearSpinner = (Spinner) view.findViewById(R.id.yearHoleStatsSpinner);
        roundSpinner = (Spinner) view.findViewById(R.id.roundSpinner);
        roundProgressBar = (ProgressBar) view.findViewById(R.id.roundProgressBar);
        showDataButton = (Button) view.findViewById(R.id.showDataButton);
        showSummaryStatsButton = (Button) view.findViewById(R.id.showSummaryStatsButton);
        courseFrame = (FrameLayout) view.findViewById(R.id.courseFrame);

        // The course button reports the chosen course through changeCourse.
        selectCourseButton = new SelectCourseButton(courseButton, getString(R.string.spinner_course), this,
                false);
        selectCourseButton.setOnChengeCouseListener(this);


        showDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStatistics();
            }
        });

        showSummaryStatsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSummaryStats();
            }
        });

        yearStatsLinearLayout = (LinearLayout) view.findViewById(R.id.yearStatsLinearLayout);
        stateCourseStatsSpinner = (StateSpinner) view.findViewById(R.id.stateCourseStatsSpinner);
        // Only in the course app is the show button given the tinted background.
        if (new SettingManager(getActivity()).isCourseApp()) {
            App.getInstance(getActivity().getApplicationContext());
            showDataButton.setBackgroundDrawable(App.getTintedButtonBackground(getActivity()));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.drawer_course_stats);
    }

    @Override
    public void initData(boolean onTop) {
        // Runs after the views exist, since initStateSpiner and the methods it triggers touch the
        // spinners and buttons.
        settingManager = new SettingManager(getActivity().getApplicationContext());
        initStateSpiner();
    }

    private void initStateSpiner() {
        // A course app has a fixed course, so the state filter is hidden and the rest of the setup
        // runs at once; otherwise it runs from the state listener.
        if (settingManager.isCourseApp()) {
            onStateChanged();
            stateCourseStatsSpinner.setVisibility(View.GONE);
        } else {
            stateCourseStatsSpinner.initSpinnersData(getActivity(), "reservation");
            // -1 means no state was saved, so the spinner keeps its default selection.
            if (settingManager.getCourseStatsSelectedState() != -1) {
                stateCourseStatsSpinner.setSelection(stateCourseStatsSpinner.getStatePosition(settingManager.getCourseStatsSelectedState()));
            }
            stateCourseStatsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The chosen state id is saved before onStateChanged runs, because it reads
                    // the state back from the settings.
                    settingManager.setCourseStatsSelectedState(stateCourseStatsSpinner.getData().get(position).getId());
                    onStateChanged();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });
        }
    }

    private void onStateChanged() {
        selectCourseButton.setStateId(settingManager.getCourseStatsSelectedState());
        // In the course app the course comes from the settings and the course picker and year
        // stats area are hidden; otherwise initCourseButton resolves the course.
        if (settingManager.isCourseApp()) {
            selectedCourseId = settingManager.getCourseAppCourseId();
            selectCourseButton.setCourseId(selectedCourseId);
            courseFrame.setVisibility(View.GONE);
        } else {
            initCourseButton();
        }
        if (settingManager.isCourseApp()) {
            yearStatsLinearLayout.setVisibility(View.GONE);
        }
        // The year spinner falls back to a generated list of years if none were downloaded, the
        // round spinner is left as it is until rounds exist, and the views are enabled only for a
        // real round.
        initYearSpinner();
        initRoundSpinner();
        setEnableForViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // With a retained instance a rounds download may outlive the old views, so its progress
        // bar and disabled round spinner are restored on the new ones.
        if (downloadRoundTask != null && downloadRoundTask.getStatus() == AsyncTask.Status.RUNNING) {
            setRoundLoudingVisibility(View.VISIBLE);
        }
    }


    public void onStop() {
        super.onStop();
    }

    protected void reloadData() {

    }

    @Override
    public void changeCourse(CourseSimple course) {
        try {
            // Picking the same course again returns at once, so no download is restarted.
            if (course.getId() == selectedCourseId) {
                return;
            }
            selectedCourseId = course.getId();
            // An id of 0 skips the years download but still saves the id and restarts the rounds
            // download below. Exceptions from cancelling or starting the years task are printed
            // and not rethrown.
            if (selectedCourseId != 0) {
                // uzavru kanal pro stahovani
                if (downloadYearsTask != null) {
                    downloadYearsTask.cancel(true);
                }
                downloadYears();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        settingManager.setCourseStatsSelectedCourse(course.getId());
        // The rounds download starts with the current year spinner position, before the new
        // course's years arrive; when they do, the years task may call selectYear and start
        // another.
        if (downloadRoundTask != null) {
            downloadRoundTask.cancel(true);
        }
        downloadRounds();
    }

    private void initCourseButton() {

        // A non-null id means this retained instance already had a course, so it is reused.
        // Otherwise the launching intent's course id wins and is saved; without one (-1) the last
        // saved course is used.
        if (selectedCourseId != null) {
            selectCourseButton.setCourseId(selectedCourseId);
        } else {
            selectedCourseId = getActivity().getIntent().getIntExtra("courseIdKey", -1);
            if (selectedCourseId == -1) {
                selectedCourseId = settingManager.getCourseStatsSelectedCourse();
            } else {
                settingManager.setCourseStatsSelectedCourse(selectedCourseId);
            }
            selectCourseButton.setCourseId(selectedCourseId);
        }


        selectCourseButton.initCourseButtonData(getActivity(), getChildFragmentManager());
    }

    private void initYearSpinner() {
        // With no downloaded years the list is filled from the current year down to 2002; for a
        // current year Y that is Y, Y-1, and so on to 2002.
        if (yearsForSelectedCourse == null || yearsForSelectedCourse.size() == 0) {
            // nahradni roky, kdyz nejsou stazene zadne
            int nowStartYear = DateHelper.getYear(new Date());

            yearsForSelectedCourse.clear();

            for (int i = nowStartYear; i > 2001; i--) {
                yearsForSelectedCourse.add(i);
            }
        }

        initYearSpinner(yearsForSelectedCourse);
    }

    private void initYearSpinner(List<Integer> data) {
        // Position 0 is kept when selectedYear is not in the list, for example while it is still 0
        // before any rounds download.
        int selectedPosition = 0;

        // ziskam pozici podle roku
        for (int i = 0; i < data.size(); i++) {
            int y = data.get(i);
            if (selectedYear == y) {
                selectedPosition = i;
                break;
            }
        }

        // The new adapter wraps the given list object itself, which the years task later refills
        // in place.
        yearAdapter = new LeftDrawableArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, data, R.drawable.calendar);
        yearAdapter.setDropDownViewResource(R.layout.dropdown_nav_item);
        yearSpinner.setAdapter(yearAdapter);
        yearSpinner.setSelection(selectedPosition);

        // listener na spinner roku
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View fragmentView,
                                       int position, long l) {
                selectYear(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void initRoundSpinner() {
        // With no rounds the spinner keeps its old adapter; a successful rounds download always
        // leaves at least a placeholder entry, so the adapter is rebuilt after it.
        if (roundsForSelectedYear == null || roundsForSelectedYear.size() <= 0) {
            return;
        }

        roundAdapter = new ArrayAdapter<>(getActivity(), R.layout.stats_round_spinner_item,
                roundsForSelectedYear);
        roundSpinner.setAdapter(roundAdapter);


    }

    // zobrazi statisticky
    private void showStatistics() {

        // Nothing opens until a round is selected. The course, round id, year and the RoundStat
        // itself go to the pager activity.
        RoundStat yearStat = (RoundStat) roundSpinner.getSelectedItem();

        if (yearStat == null) {
            return;
        }
        // The pager sizes its pages from this shared cache, so it is cleared before the new
        // round's screen opens.
        HoleStatsCache.getInstance().clear();
        Intent i = new Intent(getActivity(),
                CourseStatsViewPagerActivity.class);
        i.putExtra(COURSE_ID_KEY, selectedCourseId.intValue());
        i.putExtra(ROUND_ID_KEY, yearStat.getId().intValue());
        i.putExtra(YEAR_KEY, selectedYear);
        i.putExtra(ROUND_STATS_KEY, yearStat);
        startActivity(i);
    }

    private void showSummaryStats() {
        Intent i = new Intent(getActivity(),
                CourseSummaryStatsActivity.class);
        // Country position and year come from the inherited getters, not from this fragment's year
        // spinner.
        i.putExtra("country_position_key", getSelectedCountryPosition());
        i.putExtra("cs_year_key", getSelectedYear());
        startActivity(i);
    }

    private void selectYear(int position) {
        try {
            // A negative position means no selection and is ignored.
            if (position < 0) {
                return;
            }
            // testuju jestli se nezmenil rok
            // uzavru kanal pro stahovani kol
            if (yearsForSelectedCourse.size() > 0 && yearsForSelectedCourse.get(position) != selectedYear) {
                if (downloadRoundTask != null) {
                    downloadRoundTask.cancel(true);
                }
                downloadRounds();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void downloadYears() {
        downloadYearsTask = new DownloadYearTask();
        // The course id is taken from the course button, not from selectedCourseId.
        downloadYearsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{selectCourseButton.getCourseId()});
    }

    private void downloadRounds() {
        int yearPosition;
        // Nothing is requested when there are no years or no selection. The position is clamped to
        // the list: with 3 years and spinner position 5 it uses index 2. The chosen year is stored
        // before the task starts, so selectYear and showStatistics see it.
        if (yearsForSelectedCourse.size() > 0 && yearSpinner.getSelectedItemPosition() > -1) {
            yearPosition = Math.min(yearsForSelectedCourse.size() - 1,
                    yearSpinner.getSelectedItemPosition());
            selectedYear = yearsForSelectedCourse.get(yearPosition);
            downloadRoundTask = new DownloadRoundTask();
            downloadRoundTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{selectCourseButton.getCourseId(), selectedYear});
        }
    }

    private void setRoundLoudingVisibility(int state) {
        roundProgressBar.setVisibility(state);
        // While loading, the round spinner is disabled and its list emptied so no round from the
        // previous request can be picked; the list is cleared only once an adapter wraps it.
        if (state == View.VISIBLE) {
            roundSpinner.setEnabled(false);
            // vymazu data
            if (roundAdapter != null) {
                roundsForSelectedYear.clear();
                roundAdapter.notifyDataSetChanged();
            }

        } else {
            // Hiding the progress bar always re-enables the round spinner.
            roundSpinner.setEnabled(true);
        }
    }

    private void setEnableForViews() {
        boolean enable = false;
        // mozna neni zadne kolo vhodne
        if (roundsForSelectedYear.size() > 0 && roundsForSelectedYear.get(0).getId() != null) {
            enable = true;
        }
        roundSpinner.setEnabled(enable);
        showDataButton.setEnabled(enable);
    }

    /**
     * Downloads the years in which the course was played; it runs on the thread pool executor, so
     * it can run alongside a rounds download.
     */
    class DownloadYearTask extends AsyncTask<Integer, Integer, Exception> {
        private List<Integer> years;

        @Override
        protected Exception doInBackground(Integer... params) {
            int courseId = params[0];
            try {
                TeeTimeRestClientProxy tmp = new TeeTimeRestClientProxy();

                // The list is replaced in place on the UI thread in onPostExecute; the year
                // adapter built on it shows the change after notifyDataSetChanged.
                years = new ArrayList<>(tmp.getCoursePlayedYears(courseId));


            } catch (Exception e) {
                e.printStackTrace();

                // The exception is returned as the result so onPostExecute can tell failure from
                // success.
                return e;

            }

            return null;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            // The shared list is updated before the view check, so a retained fragment keeps the
            // years even if its views are gone; a failed download leaves the old years untouched
            // and shows nothing.
            if (exception == null) {
                yearsForSelectedCourse.clear();
                yearsForSelectedCourse.addAll(years);
            }
            if (getActivity() == null || getView() == null) {
                return;
            }

            if (exception != null) {
                return;
            }
            yearAdapter.notifyDataSetChanged();

            // If the last requested year is among the new years the spinner moves to it; otherwise
            // selectYear(0) checks the first year against it and reloads rounds if they differ.
            int yearPosition = -1;
            try {
                // hledani pozice roku
                for (int i = 0; i < yearsForSelectedCourse.size(); i++) {
                    if (yearsForSelectedCourse.get(i) == selectedYear) {
                        yearPosition = i;
                        break;
                    }
                }

                // neni to v seznamu
                if (yearPosition < 0) {
                    selectYear(0);
                    return;
                }

                yearSpinner.setSelection(yearPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the round statistics of one course and year. onPreExecute and onPostExecute run on
     * the UI thread, and doInBackground runs on a worker, where it fills only its own field.
     */
    class DownloadRoundTask extends AsyncTask<Integer, Integer, Exception> {
        private List<RoundStat> downloadedRounds;

        @Override
        protected void onPreExecute() {
            setRoundLoudingVisibility(View.VISIBLE);
        }

        @Override
        protected Exception doInBackground(Integer... params) {
            int courseId = params[0];
            int year = params[1];
            try {
                TeeTimeRestClientProxy tmp = new TeeTimeRestClientProxy();

                List<RoundStat> rounds = new ArrayList<>(tmp.getCourseStat(courseId, year));

                // Rounds are shown in RoundStat's natural order.
                Collections.sort(rounds);
                downloadedRounds = rounds;


            } catch (Exception e) {
                e.printStackTrace();

                return e;

            }

            return null;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            // As with years, the shared list is replaced before the view check. On failure it
            // keeps whatever setRoundLoudingVisibility left, which is empty if an adapter existed
            // when loading began.
            if (exception == null) {
                roundsForSelectedYear.clear();
                roundsForSelectedYear.addAll(downloadedRounds);
            }
            if (getActivity() == null || getView() == null) {
                return;
            }

            if (exception != null) {
                // A failure shows an alert with the download error string and an OK button.
                AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                builder1.setMessage(getString(R.string.error_download_hcp_chart_data));
                builder1.setPositiveButton(android.R.string.ok, null);
                builder1.show();
            } else {
                // An empty year gets one entry named by the no-rounds string, so the spinner shows
                // a message instead of nothing.
                if (roundsForSelectedYear.size() <= 0) {
                    RoundStat no_rounds = new RoundStat(getString(R.string.no_rounds_spinner_title));
                    roundsForSelectedYear.add(no_rounds);
                }
                initRoundSpinner();
                setEnableForViews();

            }

            // Runs on both success and failure, hiding the progress bar and re-enabling the round
            // spinner.
            setRoundLoudingVisibility(View.INVISIBLE);
        }
    }

}
