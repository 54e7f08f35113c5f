/*
 * Shows a manager's statistics for one course over a chosen day, month or year, comparing it with
 * earlier periods. A course change, a period-type change, a picked date or the refresh item each
 * turns the selection into an Interval via getInterval and calls loadData. loadData starts a
 * DownloadDataTask that fetches CourseManagerStats through TeeTimeRestClientProxy on a worker
 * thread and stores it in courseManagerStats on success. initDataViews then rebuilds four row
 * sections from that field. Because the instance is retained, the selection, the stats and
 * loadingInProgress outlive view recreation, and onActivityCreated rebuilds the screen from them.
 */
package cz.seltevex.teetimebase.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.adapter.LeftDrawableArrayAdapter;
import cz.seltevex.teetimebase.datasource.ManagerCoursesDataSource;
import cz.seltevex.teetimebase.model.CourseManagerStats;
import cz.seltevex.teetimebase.model.CourseSimple;
import cz.seltevex.teetimebase.model.Interval;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.util.DateHelper;
import cz.seltevex.teetimebase.util.StringHelper;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;
import cz.seltevex.teetimebase.ws.WebServiceException;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The fragment is its own listener for the radio group, the period picker layout, the course
 * spinner and both picker dialogs, so every user choice comes back into the methods below.
 */
public class ManagerOwnerFragment extends Fragment
        implements RadioGroup.OnCheckedChangeListener, View.OnClickListener,
        DatePickerDialogFragment.DateSelectedListener,
        AdapterView.OnItemSelectedListener, SelectMonthYearDialog.PeriodSelectListener {
    Spinner courseSpinner;
    TextView comparisonLabel;
    LinearLayout comparisonLayout, overallStatsLayout, nonStandartOperationsLayout, currentStatsLayout;
    RadioGroup mPeriodeTypeRadioGroup;
    LinearLayout dataLinearLayout;
    TextView currentStatsLabel, mTitlePeriodTextView, mSubTitlePeriodTextView;
    FrameLayout loadingSpinner;
    DecimalFormat decimalFormat;
    /**
     * Period granularity. It drives getInterval, the title and subtitle formats, whether the
     * refresh item shows and which comparison figures are used. It starts as DAY.
     */
    ComparisonType comparisonType = ComparisonType.DAY;
    /**
     * Last successfully downloaded stats. Only a task that finishes without an exception replaces
     * it, so a failed load leaves the previous figures in this field.
     */
    CourseManagerStats courseManagerStats;
    /**
     * Starts at -1, so the spinner's first selection of any real course id counts as a change and
     * triggers the first load.
     */
    int selectedCourseId = -1;
    /**
     * Filled once by getCourseList and given to the spinner adapter, so spinner positions index
     * into this same list in onItemSelected.
     */
    List<CourseSimple> courseSimplesList;
    /**
     * Written only by showLoading. Because the instance is retained, onActivityCreated can put the
     * new views back into the loading state and skip building data views while a task is still
     * running.
     */
    boolean loadingInProgress = false;
    /**
     * The most recent task, kept so the next loadData can cancel it.
     */
    private DownloadDataTask downloadDataTask;
    LinearLayout mSelectPeriodLayout;
    LeftDrawableArrayAdapter<CourseSimple> couseAdapter;
    /**
     * Null until onActivityCreated sets it to the current time. It is later replaced only by the
     * picker callbacks, and it survives recreation.
     */
    Date selectedDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields survive configuration changes while the views are inflated again. A running
        // DownloadDataTask therefore still writes into this same instance, and onCreateView
        // rebinds the view fields it touches.
        setRetainInstance(true);
        // Without this flag onCreateOptionsMenu is never called, so the refresh item would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_manager_owner, container,
                false);
        mPeriodeTypeRadioGroup = (RadioGroup) v.findViewById(R.id.periodeTypeRadioGroup);
        currentStatsLayout = (LinearLayout) v.findViewById(R.id.currentStatsLayout);
        currentStatsLabel = (TextView) v.findViewById(R.id.currentStatsLabel);
        overallStatsLayout = (LinearLayout) v.findViewById(R.id.overallStatsLayout);
        nonStandartOperationsLayout = (LinearLayout) v
                .findViewById(R.id.nonStandartOpsOperationsLayout);
        comparisonLayout = (LinearLayout) v.findViewById(R.id.comparisonLayout);
        comparisonLabel = (TextView) v.findViewById(R.id.comparisonLabel);
        courseSpinner = (Spinner) v.findViewById(R.id.courseSpinner);
        dataLinearLayout = (LinearLayout) v.findViewById(R.id.dataLinearLayout);
        loadingSpinner = (FrameLayout) v.findViewById(R.id.loadingSpinnerFrameLayout);
        mTitlePeriodTextView = (TextView) v.findViewById(R.id.titlePeriodTextView);
        mSubTitlePeriodTextView = (TextView) v.findViewById(R.id.subTitlePeriodTextView);
        mSelectPeriodLayout = (LinearLayout) v.findViewById(R.id.selectPeriodLayout);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.drawer_manager_owner);
        // Applies the retained loading state to the freshly inflated views, so a recreation during
        // a download still shows the spinner and disabled inputs.
        showLoading(loadingInProgress);
        // Set only on the first creation; after recreation the retained date is kept.
        if (selectedDate == null)
            selectedDate = new Date();
        List<CourseSimple> courseList = getCourseList();
        couseAdapter = new LeftDrawableArrayAdapter<CourseSimple>(getActivity(),
                android.R.layout.simple_spinner_item, courseList, R.drawable.course);
        couseAdapter.setDropDownViewResource(R.layout.dropdown_nav_item);
        courseSpinner.setAdapter(couseAdapter);
        // Once the listener is set, the spinner reports its selection. With the initial
        // selectedCourseId of -1 that report starts the first download; when the reported course
        // equals the retained selectedCourseId nothing is reloaded.
        courseSpinner.setOnItemSelectedListener(this);
        // With only one course there is nothing to choose, so the spinner is disabled here.
        if (courseList.size() == 1) {
            courseSpinner.setEnabled(false);
        }

        mSelectPeriodLayout.setOnClickListener(this);
        String initTitleText = comparisonType == ComparisonType.DAY ? DateHelper.dateFormat(
                selectedDate, 0) : DateHelper.dateFormat(selectedDate);
        selectPeriodSetText(initTitleText, null);
        mPeriodeTypeRadioGroup.setOnCheckedChangeListener(this);
        initFormatter();
        // Rebuilds the rows only when data is already present and no task is running. A running
        // task calls initDataViews itself when it completes successfully.
        if (courseManagerStats != null && !loadingInProgress)
            initDataViews();

    }

    /**
     * Sets the large period title with its first character upper-cased, for example "abc" becomes
     * "Abc". When more is null the subtitle is hidden, otherwise it is shown with that text. The
     * title must be non-empty, because charAt(0) throws on an empty string.
     */
    public void selectPeriodSetText(String title, String more) {
        if (more == null) {
            mSubTitlePeriodTextView.setVisibility(View.GONE);
        } else {
            mSubTitlePeriodTextView.setVisibility(View.VISIBLE);
            mSubTitlePeriodTextView.setText(more);
        }
        String firstChar = String.valueOf(title.charAt(0));
        firstChar = firstChar.toUpperCase();
        title = title.replaceFirst(String.valueOf(title.charAt(0)), firstChar);
        mTitlePeriodTextView.setText(title);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.refresh, menu);
        // Refresh is offered only in DAY mode. onCheckedChanged invalidates the menu, so this runs
        // again whenever the period type changes.
        if (comparisonType == ComparisonType.DAY)
            menu.findItem(R.id.menu_refresh).setVisible(true);
        else
            menu.findItem(R.id.menu_refresh).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so the fragment reports each menu selection as handled, not
        // only refresh.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.menu_refresh) {
            loadData(getInterval(selectedDate));
        }
        return true;
    }

    /**
     * Values are printed with at most one decimal and grouping, using the default locale's
     * separators. In an English locale, 1234.56 becomes "1,234.6" and 7.0 becomes "7".
     */
    private void initFormatter() {
        decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(1);
        decimalFormat.setMinimumFractionDigits(0);
        decimalFormat.setGroupingUsed(true);
    }

    /**
     * Each call cancels the load before it, so only the newest selection's stats are shown. The
     * base onPostExecute runs first and shows a dialog for WebServiceException; this override
     * then shows the data or hides it on any failure.
     */
    private void loadData(Interval interval) {
        // cancel(true) also interrupts the worker thread, and a cancelled task never reaches
        // onPostExecute, so a late result cannot overwrite a newer one.
        if (downloadDataTask != null) {
            downloadDataTask.cancel(true);
        }
        downloadDataTask = new DownloadDataTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Hides the data area and disables every input until the download ends.
                showLoading(true);
            }

            @Override
            protected void onPostExecute(Exception e) {
                // The base class stores the new stats first, so initDataViews below renders the
                // freshly downloaded data.
                super.onPostExecute(e);
                if (e == null) {
                    initDataViews();
                } else {
                    showLoading(false);
                    // showLoading(false) makes the data area visible again, so it is hidden
                    // explicitly to avoid showing stale figures after a failure.
                    dataLinearLayout.setVisibility(View.GONE);
                }
            }
        };
        // On the thread-pool executor a new task does not have to wait behind a cancelled one, as
        // it would on AsyncTask's default serial executor.
        downloadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                getParamsData(interval));
    }

    /**
     * Leaves the loading state, shows or hides the live section for the current date and type,
     * then rebuilds all four sections. When no stats exist yet, only the empty layouts become
     * visible.
     */
    private void initDataViews() {
        showLoading(false);
        hideInvalid();
        if (courseManagerStats != null) {
            createCurrentStatsSection();
            createOverallStatsSection();
            createNonStandartOperationsSection();
            createComparisonSection();
        }
    }

    /**
     * Stores the flag so recreation can restore it. While loading, it disables the period radios,
     * the period picker and the course spinner.
     */
    private void showLoading(boolean showLoading) {
        loadingInProgress = showLoading;
        dataLinearLayout.setVisibility(showLoading ? View.GONE : View.VISIBLE);
        loadingSpinner.setVisibility(showLoading ? View.VISIBLE : View.GONE);
        mPeriodeTypeRadioGroup.setClickable(!showLoading);
        for (int i = 0; i < mPeriodeTypeRadioGroup.getChildCount(); i++)
            mPeriodeTypeRadioGroup.getChildAt(i).setEnabled(!showLoading);
        mSelectPeriodLayout.setEnabled(!showLoading);
        courseSpinner.setEnabled(!showLoading);
    }

    /**
     * Live on-course counts only make sense for today in DAY mode. Both dates are stripped of
     * their time before comparing, so any moment of today matches.
     */
    private void hideInvalid() {
        boolean thisDay = DateHelper.removeTime(selectedDate).getTime() == DateHelper
                .removeTime(new Date()).getTime();
        if (thisDay && comparisonType == ComparisonType.DAY) {
            showCurrentStats(true);
        } else {
            showCurrentStats(false);
        }
    }

    private void showCurrentStats(boolean show) {
        currentStatsLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        currentStatsLabel.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Snapshots the current selection into a ParamsData so the background task does not read UI
     * state. The course comes from the spinner's selected item and the credentials from
     * UserManager, and includeActual is always true.
     */
    private ParamsData getParamsData(Interval interval) {
        ParamsData data = new ParamsData();
        data.setIdCourse(((CourseSimple) courseSpinner.getSelectedItem()).getId());
        data.setComparisonType(comparisonType);
        data.setDateFrom(interval.getDateFrom());
        data.setDateTo(interval.getDateTo());
        data.setIncludeActual(true);
        UserManager userManager = new UserManager(getActivity().getApplicationContext());
        data.setIdUser(userManager.getUserId());
        data.setPassword(userManager.getPassword());
        return data;
    }

    /**
     * Reads the managed courses from the local data source only on the first call and caches them
     * for all later calls, including calls after recreation.
     */
    private List<CourseSimple> getCourseList() {
        if (courseSimplesList == null) {
            ManagerCoursesDataSource dataSource = new ManagerCoursesDataSource(getActivity()
                    .getApplicationContext());
            dataSource.open();
            courseSimplesList = dataSource.getAllData();
            dataSource.close();
        }
        return courseSimplesList;
    }

    /**
     * Every section builder checks getActivity(), because getString and the layout inflater need
     * an attached fragment. If the fragment is detached, the section is left unchanged. Old rows
     * are removed first so repeated loads do not stack.
     */
    private void createCurrentStatsSection() {
        if (getActivity() != null) {
            currentStatsLayout.removeAllViews();
            currentStatsLayout.addView(getValueRow(
                    getString(R.string.current_stats_cnt_golfer_on_course),
                    courseManagerStats.getActualCntGolferOnCourse()));
            currentStatsLayout.addView(getValueRow(
                    getString(R.string.current_stats_cnt_buggy_on_course),
                    courseManagerStats.getActualCntBuggyOnCourse()));
            currentStatsLayout.addView(getValueRow(
                    getString(R.string.current_stats_cnt_golfer_with_coach),
                    courseManagerStats.getActualCntGolferWithCoach()));
            currentStatsLayout.addView(getValueRow(
                    getString(R.string.current_stats_cnt_golfer_on_academy),
                    courseManagerStats.getActualCntGolferOnAcademy()));
        }
    }

    private void createOverallStatsSection() {
        if (getActivity() != null) {
            overallStatsLayout.removeAllViews();
            overallStatsLayout.addView(getValueRow(
                    getString(R.string.overall_stats_dist_cnt_home_golfer),
                    courseManagerStats.getDisCntGpHomeGolfer()));
            overallStatsLayout
                    .addView(getValueRow(getString(R.string.overall_stats_dist_cnt_paid_golfer),
                            courseManagerStats.getDisCntGpPaidGolfer()));
            overallStatsLayout.addView(getValueRow(
                    getString(R.string.overall_stats_dist_sum_sales),
                    courseManagerStats.getDisSumGpSales()));
            overallStatsLayout.addView(getValueRow(getString(R.string.overall_stats_dist_cnt_buggy),
                    courseManagerStats.getDisCntBuggy()));
            overallStatsLayout.addView(getValueRow(
                    getString(R.string.overall_stats_dist_sum_buggy_sales),
                    courseManagerStats.getDisSumBuggySales()));
            overallStatsLayout.addView(getValueRow(
                    getString(R.string.overall_stats_dist_cnt_coach_lesson),
                    courseManagerStats.getDisCntCoachLesson()));
            overallStatsLayout.addView(getValueRow(
                    getString(R.string.overall_stats_dist_sum_coach_lesson),
                    courseManagerStats.getDisSumCoachSales()));
        }
    }

    private void createNonStandartOperationsSection() {
        if (getActivity() != null) {
            nonStandartOperationsLayout.removeAllViews();
            nonStandartOperationsLayout.addView(getValueRow(
                    getString(R.string.non_standart_ops_operations_res_item_deleted),
                    courseManagerStats.getResItemDelete()));
            // Three of these six rows are drawn in red through the extra color argument; the
            // others keep the default text color.
            nonStandartOperationsLayout.addView(getValueRow(
                    getString(R.string.non_standart_ops_operations_ns_res_item_deleted),
                    courseManagerStats.getNsResItemDelete(), R.color.red));
            nonStandartOperationsLayout.addView(getValueRow(
                    getString(R.string.non_standart_ops_operations_ns_dis_item_deleted),
                    courseManagerStats.getNsDisItemDelete()));
            nonStandartOperationsLayout.addView(getValueRow(
                    getString(R.string.non_standart_ops_operations_ns_dis_item_cancel),
                    courseManagerStats.getNsDisItemCancel(), R.color.red));
            nonStandartOperationsLayout.addView(getValueRow(
                    getString(R.string.non_standart_ops_operations_ns_dist_item_change_price),
                    courseManagerStats.getNsDisItemChangePrice(), R.color.red));
            nonStandartOperationsLayout.addView(getValueRow(
                    getString(R.string.non_standart_ops_operations_not_addived_count),
                    courseManagerStats.getNotArrivedCount()));
        }
    }

    /**
     * Each row passes three figures to getComparisonRow. value1 is the BeforeLast figure, value2
     * is the selected period's own total from the overall section, and value3 is the Interval
     * figure in YEAR mode and the LastInterval figure otherwise. The subtitle names the compared
     * periods in the order value1 / value3.
     */
    private void createComparisonSection() {
        if (getActivity() != null) {
            String subTitle = getComparisonSubTitle();
            comparisonLabel.setText(getComparisionTitle());
            comparisonLayout.removeAllViews();
            if (comparisonType == ComparisonType.YEAR) {
                comparisonLayout.addView(getComparisonRow(

                getString(R.string.comparison_for_home_players),
                        subTitle,
                        courseManagerStats.getComparisionHomeGolfersCountBeforeLastInterval(),
                        courseManagerStats
                                .getDisCntGpHomeGolfer(),
                        courseManagerStats.getComparisionHomeGolfersCountInterval()));

                comparisonLayout.addView(getComparisonRow(
                        getString(R.string.comparison_for_payed_fee),
                        subTitle,
                        courseManagerStats.getComparisionFeeCountBeforeLastInterval(),
                        courseManagerStats.getDisCntGpPaidGolfer(),
                        courseManagerStats.getComparisionFeeCountInterval()));

                comparisonLayout.addView(getComparisonRow(
                        getString(R.string.comparison_for_sum_payed_fee),
                        subTitle,
                        courseManagerStats.getComparisionFeeSumBeforeLastInterval(),
                        courseManagerStats.getDisSumGpSales(),
                        courseManagerStats.getComparisionFeeSumInterval()));

                comparisonLayout.addView(getComparisonRow(
                        getString(R.string.comparison_for_reception_sum),
                        subTitle,
                        courseManagerStats.getComparisionReceptionSumBeforeLastInterval(),
                        courseManagerStats.getDisSumSales(),
                        courseManagerStats.getComparisionReceptionSumInterval()));
            } else {
                comparisonLayout.addView(getComparisonRow(

                getString(R.string.comparison_for_home_players),
                        subTitle,
                        courseManagerStats.getComparisionHomeGolfersCountBeforeLastInterval(),
                        courseManagerStats.getDisCntGpHomeGolfer(),
                        courseManagerStats.getComparisionHomeGolfersCountLastInterval()));

                comparisonLayout.addView(getComparisonRow(
                        getString(R.string.comparison_for_payed_fee),
                        subTitle,
                        courseManagerStats.getComparisionFeeCountBeforeLastInterval(),
                        courseManagerStats.getDisCntGpPaidGolfer(),
                        courseManagerStats.getComparisionFeeCountLastInterval()));

                comparisonLayout.addView(getComparisonRow(
                        getString(R.string.comparison_for_sum_payed_fee),
                        subTitle,
                        courseManagerStats.getComparisionFeeSumBeforeLastInterval(),
                        courseManagerStats.getDisSumGpSales(),
                        courseManagerStats.getComparisionFeeSumLastInterval()));

                comparisonLayout.addView(getComparisonRow(
                        getString(R.string.comparison_for_reception_sum),
                        subTitle,
                        courseManagerStats.getComparisionReceptionSumBeforeLastInterval(),
                        courseManagerStats.getDisSumSales(),
                        courseManagerStats.getComparisionReceptionSumLastInterval()));
            }
        }
    }

    /**
     * Builds the upper-cased section heading for the selected date in the format of the current
     * type. The trailing empty string is returned only when no case matches.
     */
    private String getComparisionTitle() {
        switch (comparisonType) {
            case DAY:
                return getString(R.string.comparison_for, DateHelper.dateFormat(selectedDate, 0)
                        .toUpperCase());
            case MONTH:
                return getString(R.string.comparison_for,
                        DateHelper.dateFormat(selectedDate, "LLLL yyyy").toUpperCase());
            case YEAR:
                return getString(R.string.comparison_for,
                        getString(R.string.comparison_year_description,
                                DateHelper.dateFormat(selectedDate, "yyyy")).toUpperCase());
            default:
                break;
        }
        return "";
    }

    /**
     * Builds "first / second" labels naming the periods compared with the selected one. In DAY
     * mode both labels keep the same weekday: 52 weeks is exactly 364 days, and 28 days is four
     * whole weeks, so a Tuesday yields two earlier Tuesdays. In MONTH mode the labels are the same
     * month a year earlier and the previous month.
     */
    private String getComparisonSubTitle() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectedDate);
        switch (comparisonType) {
            case DAY:
                calendar.add(Calendar.WEEK_OF_YEAR, -52);
                String preViewsString = DateHelper.dateFormat(calendar.getTime(), "EEE d.M.yyyy");
                // Undo the 52-week shift before stepping 28 calendar days back from the
                // selected day itself.
                calendar.add(Calendar.WEEK_OF_YEAR, 52);
                calendar.add(Calendar.DATE, -28);
                String postViewsString = DateHelper.dateFormat(calendar.getTime(), "EEE d.M.yyyy");
                return preViewsString + " / " + postViewsString;
            case MONTH:
                calendar.add(Calendar.YEAR, -1);
                preViewsString = DateHelper.dateFormat(calendar.getTime(), "LLL yyyy");
                calendar.add(Calendar.YEAR, 1);
                calendar.add(Calendar.MONTH, -1);
                postViewsString = DateHelper.dateFormat(calendar.getTime(), "LLL yyyy");
                return preViewsString + " / " + postViewsString;
            case YEAR:
                // YEAR mode: the first label is the previous year. After +2 the calendar holds the
                // following year. If that year lies in the future, only the previous year is
                // named. If the selected year is the current one, the next year is in the future
                // and the single-year text is used; two years back gives both labels.
                calendar.add(Calendar.YEAR, -1);
                preViewsString = DateHelper.dateFormat(calendar.getTime(), "yyyy");
                calendar.add(Calendar.YEAR, 2);
                Calendar now = Calendar.getInstance();
                if (calendar.get(Calendar.YEAR) > now.get(Calendar.YEAR)) {
                    return getString(R.string.comparison_year_description, preViewsString);
                } else {
                    postViewsString = DateHelper.dateFormat(calendar.getTime(), "yyyy");
                    return getString(R.string.comparison_years_description, preViewsString,
                            postViewsString);
                }
        }
        return "";
    }

    /**
     * A color id of 0 means the default text color is kept.
     */
    private View getValueRow(String labelText, double value) {
        return getValueRow(labelText, value, 0);
    }

    private View getValueRow(String labelText, double value, int valueTextColorId) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.manager_value_row, null);
        TextView labelTextView = (TextView) v.findViewById(R.id.titleTextView);
        TextView valueTextView = (TextView) v.findViewById(R.id.valueTextView);
        labelTextView.setText(labelText);
        valueTextView.setText(decimalFormat.format(value));
        valueTextView.setText(getFormattedNumber(value));
        // Only positive ids are applied, because 0 is the no-color value passed by the
        // two-argument overload.
        if (valueTextColorId > 0)
            valueTextView.setTextColor(getResources().getColor(valueTextColorId));
        return v;
    }

    /**
     * Negative values are shown as "--" instead of a number; every row value passes through here.
     */
    private String getFormattedNumber(double value) {
        if (value < 0d)
            return "--";
        return decimalFormat.format(value);
    }

    /**
     * Shows value2 as the current figure, with value1 on one side and value3 on the other. Each
     * side gets an arrow from comparing it with value2. For value1, green means value2 is higher.
     * For value3 the colors swap between YEAR mode and the other modes. Example in MONTH mode with
     * 120, 100 and 90: value1 gets a red arrow (120 > 100) and value3 a green one (90 < 100).
     */
    private View getComparisonRow(String labelText, String subLabelText, double value1,
            double value2, double value3) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.manager_comparison_row, null);
        TextView titleTextView = (TextView) v.findViewById(R.id.titleTextView);
        TextView subTitleTextView = (TextView) v.findViewById(R.id.descriptionTextView);
        TextView actualValueTextView = (TextView) v.findViewById(R.id.currentTextView);
        TextView valueNextTextView = (TextView) v.findViewById(R.id.valueNextTextView);
        TextView valuePrevTextView = (TextView) v.findViewById(R.id.valuePrevTextView);
        TextView textViewSplit = (TextView) v.findViewById(R.id.valueSplitTextView);
        titleTextView.setText(labelText);
        subTitleTextView.setText(subLabelText);
        actualValueTextView.setText(getFormattedNumber(value2));
        valueNextTextView.setText(getFormattedNumber(value3));

        if (comparisonType == ComparisonType.YEAR) {
            if (value3 == value2) {
                valueNextTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_none, 0,
                        0, 0);
            } else {
                if (value3 > value2) {
                    valueNextTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_green,
                            0, 0, 0);
                } else {
                    valueNextTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_red,
                            0, 0, 0);
                }
            }
        } else {
            if (value3 == value2) {
                valueNextTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_none, 0,
                        0, 0);
            } else {
                if (value3 > value2) {
                    valueNextTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_red,
                            0, 0, 0);
                } else {
                    valueNextTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_green,
                            0, 0, 0);
                }
            }
        }

        // The row is freshly inflated, but the separator is set visible explicitly before the YEAR
        // check below may hide it.
        textViewSplit.setVisibility(View.VISIBLE);

        if (comparisonType == ComparisonType.YEAR) {
            Calendar calendar = Calendar.getInstance();
            int nowYear = calendar.get(Calendar.YEAR);
            calendar.setTime(selectedDate);
            int selectedYear = calendar.get(Calendar.YEAR);
            // For the current year there is no following year to compare with, so the separator
            // and the next value are hidden, and their text and arrow are cleared.
            if (nowYear == selectedYear) {
                textViewSplit.setVisibility(View.GONE);
                valueNextTextView.setVisibility(View.GONE);
                valueNextTextView.setText("");
                valueNextTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        valuePrevTextView.setText(getFormattedNumber(value1));
        if (value1 == value2) {
            valuePrevTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_none,
                    0);
        } else {
            if (value1 > value2) {
                valuePrevTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_red,
                        0);
            } else {
                valuePrevTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.arrow_green, 0);
            }
        }

        return v;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Maps by the checked button's position rather than its id: positions 0, 1 and 2 give DAY,
        // MONTH and YEAR. Any other index leaves the type unchanged and only refreshes the menu.
        int viewIndex = radioGroup.indexOfChild(radioGroup.findViewById(i));
        switch (viewIndex) {
            case 0:
                comparisonType = ComparisonType.DAY;
                String dateString = DateHelper.dateFormat(selectedDate, 0);
                selectPeriodSetText(dateString, null);
                loadData(getInterval(selectedDate));
                break;

            case 1:
                comparisonType = ComparisonType.MONTH;
                initForMonth(selectedDate);
                break;

            case 2:
                comparisonType = ComparisonType.YEAR;
                initForYear(selectedDate);
                break;
        }
        // Rebuilds the options menu so onCreateOptionsMenu shows refresh only in DAY mode.
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * For the current month, the subtitle states that the data runs until yesterday, computed as
     * today minus one day. Other months get no subtitle. The load starts in both cases.
     */
    private void initForMonth(Date selectedDate) {
        if (isThisMonth(selectedDate)) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -1);
            selectPeriodSetText(DateHelper.dateFormat(selectedDate, "LLLL yyyy"),
                    getString(R.string.until_date, DateHelper.dateFormat(calendar.getTime())));
        } else {
            selectPeriodSetText(DateHelper.dateFormat(selectedDate, "LLLL yyyy"), null);
        }
        loadData(getInterval(selectedDate));
    }

    /**
     * True only when both month and year match today's, so the same month in another year is
     * excluded.
     */
    private boolean isThisMonth(Date date) {
        Calendar nowCalendar = Calendar.getInstance();
        int nowMonth = nowCalendar.get(Calendar.MONTH);
        nowCalendar.setTime(date);
        return nowMonth == nowCalendar.get(Calendar.MONTH) && isThisYear(date);
    }

    private boolean isThisYear(Date date) {
        Calendar nowCalendar = Calendar.getInstance();
        int nowYear = nowCalendar.get(Calendar.YEAR);
        nowCalendar.setTime(date);
        return nowYear == nowCalendar.get(Calendar.YEAR);
    }

    /**
     * Same pattern as initForMonth, at year granularity: the current year gets the "until
     * yesterday" subtitle.
     */
    private void initForYear(Date selectedDate) {
        if (isThisYear(selectedDate)) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -1);
            selectPeriodSetText(
                    getString(R.string.comparison_year_description,
                            DateHelper.dateFormat(selectedDate, "yyyy")), getString(
                            R.string.until_date, DateHelper.dateFormat(calendar.getTime())));
        } else {
            selectPeriodSetText(
                    getString(R.string.comparison_year_description,
                            DateHelper.dateFormat(selectedDate, "yyyy")), null);
        }
        loadData(getInterval(selectedDate));
    }

    private enum ComparisonType {
        DAY, MONTH, YEAR
    }

    /**
     * Request parameters built on the UI thread and read by DownloadDataTask on the worker thread,
     * so later UI changes cannot alter a request in flight.
     */
    public class ParamsData {
        int idCourse;

        Date dateFrom;

        Date dateTo;

        Boolean includeActual;

        Integer idUser;

        String password;

        ComparisonType comparisonType;

        public int getIdCourse() {
            return idCourse;
        }

        public void setIdCourse(int idCourse) {
            this.idCourse = idCourse;
        }

        public Date getDateFrom() {
            return dateFrom;
        }

        public void setDateFrom(Date dateFrom) {
            this.dateFrom = dateFrom;
        }

        public Date getDateTo() {
            return dateTo;
        }

        public void setDateTo(Date dateTo) {
            this.dateTo = dateTo;
        }

        public Boolean getIncludeActual() {
            return includeActual;
        }

        public void setIncludeActual(Boolean includeActual) {
            this.includeActual = includeActual;
        }

        public Integer getIdUser() {
            return idUser;
        }

        public void setIdUser(Integer idUser) {
            this.idUser = idUser;
        }

        public String getPassword() {
            return password;
        }

        /**
         * The task sends this hash rather than the plain password.
         */
        public String getPasswordHashed() {
            return StringHelper.getPasswordHash(password);
        }

        public void setPassword(String password) {
            this.password = password;
        }

        /**
         * Converts the enum into the lowercase value passed to the web service; getParamsData
         * always sets comparisonType before this is read.
         */
        public String getComparisonType() {
            switch (comparisonType) {
                case DAY:
                    return "day";
                case MONTH:
                    return "month";
                case YEAR:
                    return "year";
            }
            return "day";
        }

        public void setComparisonType(ComparisonType comparisonType) {
            this.comparisonType = comparisonType;
        }
    }

    /**
     * Fetches stats off the UI thread. The result is held in the stats field until onPostExecute
     * copies it to the fragment on the UI thread.
     */
    private class DownloadDataTask extends AsyncTask<ParamsData, Integer, Exception> {

        private CourseManagerStats stats;

        public DownloadDataTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Keeps the result for onPostExecute, which a cancelled task never gets. Any failure is
         * returned instead of thrown, so onPostExecute can react on the UI thread.
         */
        @Override
        protected Exception doInBackground(ParamsData... params) {
            // Only the first ParamsData is used; getParamsData supplies exactly one.
            ParamsData paramsData = params[0];
            try {
                TeeTimeRestClientProxy proxy = new TeeTimeRestClientProxy();
                stats = proxy.getCourseManagerStats(paramsData.getIdCourse(),
                        paramsData.getDateFrom(), paramsData.getDateTo(),
                        paramsData.getIncludeActual(), paramsData.getComparisonType(),
                        paramsData.getIdUser(), paramsData.getPasswordHashed());
            } catch (Exception e) {
                e.printStackTrace();
                return e;
            }
            return null;
        }

        /**
         * Copies stats into the fragment only on success. A WebServiceException is shown in an
         * alert with its message, but only while the fragment is attached. Other exceptions
         * produce no dialog here.
         */
        @Override
        protected void onPostExecute(Exception e) {
            super.onPostExecute(e);
            if (e == null) {
                courseManagerStats = stats;
            }
            if (e instanceof WebServiceException && getActivity() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(e.getMessage());
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Opens the picker that matches the current type: a day picker, a month picker, or the
        // same dialog in year mode.
        if (view == mSelectPeriodLayout) {
            switch (comparisonType) {
                case DAY:
                    whowSelectDateDialog();
                    break;
                case MONTH:
                    showMonthDialog();
                    break;
                case YEAR:
                    showYearDialog();
                    break;
            }
        }

    }

    /**
     * Starts the picker at selectedDate. The picked date comes back through dateSelected, because
     * this fragment is both the listener and the target.
     */
    private void whowSelectDateDialog() {
        DatePickerDialogFragment datePickerDialogFragment = DatePickerDialogFragment.newInstance(
                selectedDate, DatePickerDialogFragment.DialogType.OWNER_MANAGER);
        datePickerDialogFragment.setDateSelectedListener(this);
        datePickerDialogFragment.setTargetFragment(this, 0);
        datePickerDialogFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    /**
     * Year selection reuses SelectMonthYearDialog with year mode on; the result arrives in
     * yearSelected.
     */
    private void showYearDialog() {
        DateHelper.getDateFromString(mTitlePeriodTextView.getText().toString());
        SelectMonthYearDialog selectMonthYearDialog = new SelectMonthYearDialog();
        selectMonthYearDialog.setPeriodSelectListener(this);
        selectMonthYearDialog.setTargetFragment(this, 0);
        selectMonthYearDialog.setInitDate(selectedDate);
        selectMonthYearDialog.setYearMode(true);
        selectMonthYearDialog.show(getActivity().getSupportFragmentManager(), "monthPicker");
    }

    /**
     * The result arrives in monthSelected. Both dialogs are shown with the same tag.
     */
    private void showMonthDialog() {
        DateHelper.getDateFromString(mTitlePeriodTextView.getText().toString());
        SelectMonthYearDialog selectMonthYearDialog = new SelectMonthYearDialog();
        selectMonthYearDialog.setPeriodSelectListener(this);
        selectMonthYearDialog.setTargetFragment(this, 0);
        selectMonthYearDialog.setInitDate(selectedDate);
        selectMonthYearDialog.show(getActivity().getSupportFragmentManager(), "monthPicker");
    }

    /**
     * Position i indexes courseSimplesList, the list backing the adapter. A load starts only when
     * the course id actually changes, so repeated reports for the same course cause no reload.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (selectedCourseId != courseSimplesList.get(i).getId()) {
            selectedCourseId = courseSimplesList.get(i).getId();
            loadData(getInterval(selectedDate));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Builds the request range for startDate at the current granularity. In DAY mode the range
     * runs from midnight to one millisecond before the next midnight. For a startDate exactly at
     * midnight, adding 1 ms keeps the same day, so from is that midnight and to is 23:59:59.999 of
     * that day. MONTH and YEAR take the first and last day of the period from DateHelper.
     */
    public Interval getInterval(Date startDate) {
        Interval interval = new Interval();
        switch (comparisonType) {
            case DAY:
                interval.setDateFrom(DateHelper.removeTime(new Date(startDate.getTime() + 1)));
                interval.setDateTo(new Date(DateHelper.removeTime(
                        new Date(startDate.getTime() + 24 * 60 * 60 * 1000)).getTime() - 1));
                break;

            case MONTH:
                interval.setDateFrom(DateHelper.getFirstDayOfMonth(startDate));
                interval.setDateTo(DateHelper.getLastDayOfMonth(startDate));
                break;

            case YEAR:
                interval.setDateFrom(DateHelper.getFirstDayOfYear(startDate));
                interval.setDateTo(DateHelper.getLastDayOfYear(startDate));
                break;
        }
        return interval;
    }

    @Override
    public void dateSelected(Date date) {
        selectedDate = date;
        String dateString = comparisonType == ComparisonType.DAY ? DateHelper.dateFormat(selectedDate,
                0) : DateHelper.dateFormat(selectedDate);
        selectPeriodSetText(dateString, null);
        loadData(getInterval(selectedDate));
    }

    @Override
    public void monthSelected(Date date) {
        selectedDate = date;
        initForMonth(date);
    }

    @Override
    public void yearSelected(Date date) {
        selectedDate = date;
        initForYear(date);
    }
}
