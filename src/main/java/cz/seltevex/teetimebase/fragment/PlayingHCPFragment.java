/*
 * Computes and shows a golfer's playing handicap for a chosen course, round and tee, and fills a
 * per-hole table with the strokes received. Choosing a state or a course leads InitPlayingHCPTask
 * to fetch that course's rounds into stipRoundList on a background thread. When the fetch returns,
 * the sex and round spinners are rebuilt, a round change rebuilds the tee-color spinner, and a tee
 * selection runs calculateAndShowPlayingHCP, which feeds initTableData. The fragment is retained,
 * so the course, round, tee, sex and handicap fields outlive view re-creation and let
 * onStateSelected reuse cached rounds. onStateSelected needs userManager, set in initData, and
 * settingManager, set in onCreateView.
 */
package cz.seltevex.teetimebase.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.ScoreTableViewPlayingHCP;
import cz.seltevex.teetimebase.Sex;
import cz.seltevex.teetimebase.activity.SelectHcpDialog;
import cz.seltevex.teetimebase.activity.courses.CourseStatsActivity;
import cz.seltevex.teetimebase.model.CourseSimple;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.State;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.model.miniapps.App;
import cz.seltevex.teetimebase.model.playinghcp.Hole;
import cz.seltevex.teetimebase.model.playinghcp.StipRound;
import cz.seltevex.teetimebase.model.playinghcp.StipRoundParam;
import cz.seltevex.teetimebase.model.playinghcp.StipRoundParamKey;
import cz.seltevex.teetimebase.model.playinghcp.StipRoundParams;
import cz.seltevex.teetimebase.model.tabledata.HoleResult;
import cz.seltevex.teetimebase.model.tabledata.TableAdapter;
import cz.seltevex.teetimebase.util.Network;
import cz.seltevex.teetimebase.util.PlayingHCPHelper;
import cz.seltevex.teetimebase.util.SelectCourseButton;
import cz.seltevex.teetimebase.view.StateSpinner;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own spinners, the hole radio group, the course picker and the handicap dialog.
 * Every callback funnels into the shared fields below, so the spinners and these fields must be
 * kept in step.
 */
public class PlayingHCPFragment
    extends CheckInternetConnectionFragment
    implements RadioGroup.OnCheckedChangeListener, SelectCourseButton.OnChengeCouseListener,
        AdapterView.OnItemSelectedListener, SelectHcpDialog.SelectHcpListener
{

    private TextView courseParTextView;
    private TextView myParTextView;
    private TextView totalDistanceTextView;
    private ScoreTableViewPlayingHCP scoreTableView;
    private Spinner colorSpinner;
    private TextView setHcpButton;
    private Spinner roundSpinner;
    private RadioGroup holeRadioGroup;
    private SelectCourseButton selectCourseButton;
    private LinearLayout resultContainer;
    /**
     * -1 means no course is chosen. onStateSelected then falls back to the launching intent's
     * "courseIdKey" extra, and if that is also -1 it hides the result.
     */
    private Integer courseId = -1;
    private String courseName = null;
    /**
     * -1 means no tee is chosen yet, so initColors preselects YELLOW for men or RED for women.
     * Once set, the index is kept across round and sex changes.
     */
    private Integer selectedColorIndex = -1;
    /**
     * Index into stipRoundList, shared by the round spinner and initColors; changeCourse resets it
     * to 0.
     */
    private Integer selectedRoundPosition = 0;
    /**
     * Null until onStateSelected reads the user's stored handicap. After that only onHcpChange
     * replaces it, so a value picked in the dialog survives state changes.
     */
    private Double hcp;
    /**
     * Null means the current course's rounds are not loaded, and onStateSelected fetches only in
     * that case. The task writes it on its background thread; the UI reads it after onPostExecute.
     */
    private List<StipRound> stipRoundList = null;
    private UserManager userManager;
    private LinearLayout onLoadLinearLayout;
    private FrameLayout progressFrameLayout;
    private InitPlayingHCPTask task = null;
    private Spinner sexSpinner;
    private Button statsButton;
    private StateSpinner stateSpinner;
    private SettingManager settingManager;
    private Sex sex = Sex.MALE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance, and with it the loaded rounds, selections and handicap, across
        // activity re-creation; only the views are rebuilt in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_playinghcp, container, false);

        // A retained instance keeps the last chosen course name, so the placeholder text is used
        // only before any course is picked.
        if (courseName == null) {
            courseName = getString(R.string.spinner_course);
        }

        settingManager = new SettingManager(getActivity().getApplicationContext());

        // In a course app the course is fixed by settings and the picker is hidden, so
        // selectCourseButton is not created.
        if (settingManager.isCourseApp()) {
            v.findViewById(R.id.courseButton).setVisibility(View.GONE);
            courseId = settingManager.getCourseAppCourseId();
        } else {
            selectCourseButton = new SelectCourseButton((TextView) v.findViewById(R.id.courseButton),
                    courseName, this, false);
        }

        resultContainer = (LinearLayout) v.findViewById(R.id.resultContainer);
        roundSpinner = (Spinner) v.findViewById(R.id.roundSpinner);
        colorSpinner = (Spinner) v.findViewById(R.id.colorSpinner);
        sexSpinner = (Spinner) v.findViewById(R.id.sexSpinner);
        courseParTextView = (TextView) v.findViewById(R.id.courseParTextView);
        myParTextView = (TextView) v.findViewById(R.id.myParTextView);
        totalDistanceTextView = (TextView) v.findViewById(R.id.totalDistanceTextView);
        setHcpButton = (TextView) v.findViewById(R.id.setHcpButton);
        scoreTableView = (ScoreTableViewPlayingHCP) v.findViewById(R.id.scoreTableView);
        holeRadioGroup = (RadioGroup) v.findViewById(R.id.holeRadioGroup);
        onLoadLinearLayout = (LinearLayout) v.findViewById(R.id.onLoadLinearLayout);
        progressFrameLayout = (FrameLayout) v.findViewById(R.id.progressFrameLayout);
        statsButton = (Button) v.findViewById(R.id.statsButton);
        stateSpinner = (StateSpinner) v.findViewById(R.id.stateSpinner);


        // All four spinners share one listener; onItemSelected tells them apart by the id of the
        // row's parent view.
        roundSpinner.setOnItemSelectedListener(this);
        colorSpinner.setOnItemSelectedListener(this);
        sexSpinner.setOnItemSelectedListener(this);
        stateSpinner.setOnItemSelectedListener(this);
        holeRadioGroup.setOnCheckedChangeListener(this);
        // Clicks reach onClick, which passes the view to the base class first and then compares it
        // with these two buttons.
        setHcpButton.setOnClickListener(this);
        statsButton.setOnClickListener(this);


        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SettingManager settingManager = new SettingManager(getActivity());

        // Restyles the stats button with the app's neutral background and tint color, only when
        // running as a course app.
        if (settingManager.isCourseApp()) {
            statsButton.setBackgroundDrawable(App.getNeutralButtonBackground(getActivity()));
            statsButton.setTextColor(App.getTintColor(getActivity()));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.drawer_playing_hcp);
    }


    @Override
    public void initData(boolean isFirstRun) {
        // Created here because onStateSelected, reached through initStateSpiner, reads sex and
        // handicap from it. isFirstRun is not used.
        userManager = new UserManager(getActivity().getApplicationContext());
        initStateSpiner();

    }

    private void onStateSelected() {
        // Remembers the course shown before this call so the cache check below can compare against
        // it.
        Integer shownCourseId = courseId;
        if (!settingManager.isCourseApp()){
            selectCourseButton.setStateId(settingManager.getPlayingHCPSelectedState());
        }
        // Outside a course app the course is cleared and then taken from the launching intent, so
        // a state change returns to the intent's course or to none.
        if (!settingManager.isCourseApp()) {
            courseId = -1;
        }
        sex = userManager.getSex();
        // Only the first call loads the stored handicap; later calls keep the one set through
        // onHcpChange.
        if (hcp == null){
            hcp = userManager.getHcpDouble();
        }
        if (courseId == -1) {
            courseId = getActivity().getIntent().getIntExtra("courseIdKey", -1);
            selectCourseButton.setCourseId(courseId);
        }
        // The cached rounds belong to the course shown before; another course fetches its own.
        if (!courseId.equals(shownCourseId)) {
            stipRoundList = null;
        }

        setHcpButtonText(hcp);

        if (!settingManager.isCourseApp()){
            selectCourseButton.initCourseButtonData(getActivity(), getChildFragmentManager());

        }
        // There are three outcomes. A course without cached rounds starts a fetch. A course with
        // cached rounds rebuilds rounds, sex, tees and the result at once. No course leaves an
        // empty round list and hides the result.
        if (courseId != -1 && stipRoundList == null) {
            task = new InitPlayingHCPTask(getActivity());
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (courseId != -1) {
            showProgressBar(false);
            initRounds();
            initSexSpinner();
            initColors();
            calculateAndShowPlayingHCP();
        } else {
            // An empty list rather than null, so initColors, reached from spinner callbacks,
            // returns early on its size check.
            stipRoundList = new ArrayList<>();

            roundAdapter = new RoundArrayAdapter(getActivity(),
                    R.layout.color_spinner_item, stipRoundList);

            roundSpinner.setAdapter(roundAdapter);


            resultContainer.setVisibility(View.GONE);
        }


    }

    private void initStateSpiner() {
        // In a course app the course is fixed, so the data is set up directly and the state filter
        // is hidden; the spinner is still filled with all states.
        if (settingManager.isCourseApp()){
            onStateSelected();
            stateSpinner.setVisibility(View.GONE);
        }
        stateSpinner.initSpinnersData(getActivity(), "all");

        // Restoring the saved state moves the spinner. Its selection callback then saves the id
        // and runs onStateSelected.
        if (settingManager.getPlayingHCPSelectedState() != -1){
            stateSpinner.setSelection(stateSpinner.getStatePosition(settingManager.getPlayingHCPSelectedState()));
        }

    }


    RoundArrayAdapter roundAdapter;
    ArrayAdapter<String> colorAdapter;
    SexArrayAdapter sexAdapter;

    private void initSexSpinner() {

        // SexArrayAdapter draws rows by position only, so these two values just give the spinner
        // two items.
        sexAdapter = new SexArrayAdapter(getActivity(),
                R.layout.color_spinner_item, new Integer[]{1, 5});
        sexSpinner.setAdapter(sexAdapter);
        sexSpinner.setSelection(selectedRoundPosition);
        // Position 0 is male and 1 is female, the same mapping onItemSelected uses when the user
        // changes it.
        sexSpinner.setSelection(sex  == Sex.MALE ? 0 : 1);

    }

    /**
     * Negative handicaps are shown with a plus sign and the magnitude through %f, e.g. -2.5
     * becomes "+ 2.500000"; 12.3 is shown as "12.3".
     */
    private void setHcpButtonText(double value){
        if (value < 0){
            setHcpButton.setText(String.format("+ %f", -value));
        } else {
            setHcpButton.setText(String.valueOf(value));
        }
    }

    private void initRounds() {
        // With no rounds, a single placeholder round named from norm_not_available is shown and
        // both spinners are disabled. The tee spinner is also emptied, so no result can be
        // computed for this course.
        if (stipRoundList.size() == 0) {
            roundAdapter = new RoundArrayAdapter(getActivity(),
                    R.layout.color_spinner_item, new ArrayList<StipRound>() {{
                StipRound stipRound = new StipRound();
                stipRound.setName(getString(R.string.norm_not_available));
                add(stipRound);
            }});

            roundSpinner.setEnabled(false);
            colorSpinner.setEnabled(false);

            roundSpinner.setAdapter(roundAdapter);
            // Returns at once here, since the empty stipRoundList fails initColors' size check.
            initColors();
            // No rounds: neither the previous course's tees nor its result stay.
            colorAdapter = null;
            colorSpinner.setAdapter(null);
            resultContainer.setVisibility(View.GONE);

        } else {
            roundSpinner.setEnabled(true);
            colorSpinner.setEnabled(true);
            // The adapter wraps stipRoundList itself, so spinner positions are indexes into that
            // list.
            roundAdapter = new RoundArrayAdapter(getActivity(),
                    R.layout.color_spinner_item, stipRoundList);
            roundSpinner.setAdapter(roundAdapter);
        }

        // Restores the kept round; the spinner's selection callback then rebuilds the tees for it.
        roundSpinner.setSelection(selectedRoundPosition);
    }

    private void initColors() {
        // Guards a stale position, e.g. position 2 with a two-round list, as well as an empty
        // list.
        if (stipRoundList.size() <= selectedRoundPosition) {
            return;
        }
        StipRoundParams stipRoundParams;
        // Men and women have separate tee sets per round, chosen here by the current sex.
        if (sex == Sex.MALE){
            stipRoundParams = stipRoundList.get(selectedRoundPosition).getParamsMapM();
        } else {
            stipRoundParams = stipRoundList.get(selectedRoundPosition).getParamsMapF();
        }
        colorAdapter = new ColorArrayAdapter(getActivity(),
                R.layout.color_spinner_item, stipRoundParams.getColors());
        colorSpinner.setAdapter(colorAdapter);

        // Default tee is the first YELLOW for a man or the first RED for a woman; if neither
        // exists, the index stays -1.
        if (selectedColorIndex == -1) {
            int itemIndex = 0;
            for (String color : stipRoundParams.getColors()) {
                if (sex == Sex.MALE && color.equals("YELLOW")) {
                    selectedColorIndex = itemIndex;
                    break;
                }
                else if (sex == Sex.FEMALE && color.equals("RED")) {
                    selectedColorIndex = itemIndex;
                    break;
                }
                itemIndex++;
            }
        }

        // Selecting a tee fires onItemSelected for the color spinner, which stores the index and
        // calls calculateAndShowPlayingHCP.
        colorSpinner.setSelection(selectedColorIndex);
    }

    private void showProgressBar(Boolean show) {
        onLoadLinearLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        progressFrameLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void calculateAndShowPlayingHCP() {
        // Without network nothing is recalculated, and the shown result stays as it was.
        if (!Network.isNetworkAvailableToast(getActivity())) {
            return;
        }

        // Runs only when a tee list exists and its selected position lies within it. After
        // initRounds empties the tee spinner, this check stops the calculation.
        if (colorSpinner != null && colorAdapter != null
                && colorAdapter.getCount() > colorSpinner.getSelectedItemPosition()
                && colorSpinner.getSelectedItem() != null) {
            // Each new result starts on the first nine holes.
            holeRadioGroup.check(R.id.round1radio);
            StipRoundParamKey stipRoundParamKey = new StipRoundParamKey();
            // Rating data is keyed by the sex's norm string plus the tee color; the key's string
            // form indexes the round's combined map.
            stipRoundParamKey.setNorm(sex.getSexString());
            stipRoundParamKey.setTeeColor(colorSpinner.getSelectedItem().toString());
            StipRound stipRound = stipRoundList.get(roundSpinner.getSelectedItemPosition());
            // A 9-hole round has only one nine, so the front/back selector is hidden.
            if (stipRound.getType() == 9) {
                holeRadioGroup.setVisibility(View.GONE);
            } else {
                holeRadioGroup.setVisibility(View.VISIBLE);
            }
            StipRoundParam stripRoundParam = stipRound.getParamsMapAll().getParamsMap().get(stipRoundParamKey.toString());
            int par = (int)stripRoundParam.getPar();
            // PlayingHCPHelper turns course rating, slope, par, handicap and the round's hole
            // count into the strokes received.
            int stroke = PlayingHCPHelper.getPlayingHcp(stripRoundParam.getCourseRating(),
                    stripRoundParam.getSlopeRating(), stripRoundParam.getPar(), hcp,
                    ((StipRound)roundSpinner.getSelectedItem()).getType());
            // Personal par is course par plus strokes, e.g. par 72 and 14 strokes give 86, shown
            // as "+14". A negative stroke count keeps its own minus sign, e.g. -2.
            int myPar = par + stroke;
            courseParTextView.setText(String.valueOf(par));
            String strokeString = stroke > 0 ? String.format("+%d", stroke) : String.valueOf(stroke);
            myParTextView.setText(Html.fromHtml(getString(R.string.personal_par_value,
                    strokeString, myPar)));

            // The tee color from the rating data selects the matching hole list in getTeeHoles.
            initTableData(stroke, stipRound, stripRoundParam.getTeeColor());

            resultContainer.setVisibility(View.VISIBLE);
        }
    }

    private void initTableData(Integer stroke, StipRound stipRound, String color) {

        // Whole strokes go to every hole; the remaining strokes are spread by hole index
        double strokeCoeff = (double)stroke / (double)stipRound.getType();
        int strokeCoeffInt = (int)strokeCoeff;
        long extraStrokes = Math.round((strokeCoeff - strokeCoeffInt) * stipRound.getType());

        // Builds one HoleResult per table column. Holes past the tee's list, e.g. columns 10 to 18
        // for a 9-hole round, get an empty result.
        TableAdapter tableAdapter = new TableAdapter(1, 18);
        List<HoleResult> holeResultList = new ArrayList<>();

        for (int i = 0; i < tableAdapter.getNumberOfColumns(); i++) {
            HoleResult holeResult = new HoleResult(getActivity().getApplicationContext().getResources().getColor(R.color.t_bogey));
            if (stipRound.getTeeHoles().get(color).size() > i) {
                // Column order is length, stroke index, par, par plus the whole strokes, and the
                // whole strokes; the adjustments below change the last two.
                holeResult.addColumnData(stipRound.getTeeHoles().get(color).get(i).getLength());
                holeResult.addColumnData(stipRound.getStipRoundIndex().get(i));
                holeResult.addColumnData(stipRound.getTeeHoles().get(color).get(i).getPar());
                holeResult.addColumnData(stipRound.getTeeHoles().get(color).get(i).getPar() + strokeCoeffInt);
                holeResult.addColumnData(strokeCoeffInt);
            }
            holeResultList.add(holeResult);
        }

        // Positive extras add one stroke to the first extraStrokes holes named by
        // getStipRoundHoles, e.g. 4 extras go to its first four entries.
        for (int i = 0; i < extraStrokes; i++) {
            holeResultList.get(stipRound.getStipRoundHoles().get(i)).sumInIndex(HoleResult.MY_PAR_COLUMN, 1);
            holeResultList.get(stipRound.getStipRoundHoles().get(i)).sumInIndex(HoleResult.STROKES_COLUMN, 1);
        }

        // Negative extras take a stroke back from the end of getStipRoundHoles: for -3 on 18
        // holes, i runs 17, 16, 15. For zero or positive extras this loop does not run.
        for (int i = stipRound.getType() - 1; i > stipRound.getType() - 1 + extraStrokes; i--) {
            holeResultList.get(stipRound.getStipRoundHoles().get(i)).sumInIndex(HoleResult.MY_PAR_COLUMN, -1);
            holeResultList.get(stipRound.getStipRoundHoles().get(i)).sumInIndex(HoleResult.STROKES_COLUMN, -1);
        }

        tableAdapter.setData(holeResultList);
        scoreTableView.setResults(tableAdapter);

        // Column 0 holds each hole's length, so its total is shown as the round's distance in
        // metres.
        totalDistanceTextView.setText(String.format("%d m", tableAdapter.getAllCount(0)));
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A null view, meaning no row was drawn, is ignored; otherwise the row's parent is the
        // spinner that fired.
        if (view != null) {
            final View parentView = (View) view.getParent();
            if (view != null) {

                if (parentView.getId() == R.id.roundSpinner) {
                    // A new round needs its own tee list; the result follows once a tee is
                    // selected.
                    selectedRoundPosition = position;
                    initColors();
                } else if (parentView.getId() == R.id.colorSpinner) {
                    selectedColorIndex = position;

                    calculateAndShowPlayingHCP();
                } else if (parentView.getId() == R.id.sexSpinner) {
                    // Position 0 is male, matching initSexSpinner.
                    sex = position == 0 ? Sex.MALE :  Sex.FEMALE;
                    initColors();
                } else if (parentView.getId() == R.id.stateSpinner) {
                    // The chosen state is saved before onStateSelected, which reads it back from
                    // settings.
                    settingManager.setPlayingHCPSelectedState(((State)stateSpinner.getData().get(position)).getId());
                    onStateSelected();

                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group != null) {
            if (group.getId() == R.id.holeRadioGroup) {
                // The checked button's position in the group, e.g. 0 for the first, picks which
                // nine the table shows.
                int selectedIndex = group.indexOfChild(group.findViewById(checkedId));
                scoreTableView.setNineIndex(selectedIndex);
            }
        }
    }

    /**
     * The course is stored in settings and its rounds are always refetched, even if the same
     * course is chosen again. The new course's rounds are shown from the first.
     */
    @Override
    public void changeCourse(CourseSimple course) {
        settingManager.setPlayingHcpSelectedCourse(course.getId());
        courseId = course.getId();
        courseName = course.getName();
        selectedRoundPosition = 0;

        // onPostExecute rebuilds the sex and round spinners from the newly fetched rounds.
        task = new InitPlayingHCPTask(getActivity());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == setHcpButton) {

            // The dialog starts from the current handicap and reports the choice back to
            // onHcpChange.
            SelectHcpDialog  selectHcpDialog = new SelectHcpDialog();
            selectHcpDialog.setUserHcp(hcp);
            selectHcpDialog.setHcpListener(this);
            selectHcpDialog.show(getChildFragmentManager(),"showSelectHcp");
        }
        if (v == statsButton) {
            // Passes the course under the same "courseIdKey" extra that onStateSelected reads from
            // its own intent.
            Intent intent = new Intent(getActivity(), CourseStatsActivity.class);
            intent.putExtra("courseIdKey", courseId);
            startActivity(intent);
        }
    }

    @Override
    public void onHcpChange(double hcpValue) {
        setHcpButtonText(hcpValue);
        // The field must hold the new value before recalculating, since calculateAndShowPlayingHCP
        // reads hcp.
        hcp = hcpValue;
        calculateAndShowPlayingHCP();
    }


    /**
     * Builds round spinner rows: the name plus a badge with the hole count, blue for 18 and green
     * for 9, blank when the type is null. Other types leave the badge as inflated.
     */
    class RoundArrayAdapter extends ArrayAdapter<StipRound> {

        /**
         * This is the same list passed to the superclass, so get(position) agrees with the
         * adapter's count.
         */
        private List<StipRound> rounds;

        public RoundArrayAdapter(Context context, int textViewResourceId, List<StipRound> objects) {
            super(context, textViewResourceId, objects);
            rounds = objects;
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
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // A new row is inflated for each call; convertView is not reused.
            View row = inflater.inflate(R.layout.round_spinner_item, parent, false);

            StipRound round = rounds.get(position);
            TextView iconTextView = (TextView) row.findViewById(R.id.iconView);
            TextView roundTextView = (TextView) row.findViewById(R.id.roundTextView);

            roundTextView.setText(round.getName());

            if (round.getType() == null) {
                iconTextView.setBackgroundResource(R.color.transparent);
                iconTextView.setText("");
            } else if (round.getType() == 18) {
                iconTextView.setBackgroundResource(R.color.blue);
                iconTextView.setText("18");
            } else if (round.getType() == 9) {
                iconTextView.setBackgroundResource(R.color.green);
                iconTextView.setText("9");
            }
            return row;
        }
    }

    /**
     * Maps tee color codes such as BLUE or GOLD to a swatch and a localized label; an unknown code
     * leaves the row as inflated.
     */
    class ColorArrayAdapter extends ArrayAdapter<String> {

        public ColorArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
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
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View row = inflater.inflate(R.layout.color_spinner_item, parent, false);

            String color;
            if (getCount() > position) {
                color = getItem(position);
            } else {
                // A position past the list falls back to "--", which matches no branch below.
                color = "--";
            }
            View colorView = (View) row.findViewById(R.id.colorView);
            TextView colorTextView = (TextView) row.findViewById(R.id.colorTextView);
            if (color.equals("BLUE")) {
                colorView.setBackgroundResource(R.color.blue);
                colorTextView.setText(R.string.blue);
            } else if (color.equals("YELLOW")) {
                colorView.setBackgroundResource(R.color.yellow);
                colorTextView.setText(R.string.yellow);
            } else if (color.equals("RED")) {
                colorView.setBackgroundResource(R.color.red);
                colorTextView.setText(R.string.red);
            } else if (color.equals("WHITE")) {
                // White uses the platform color directly rather than a resource.
                colorView.setBackgroundColor(Color.WHITE);
                colorTextView.setText(R.string.white);
            } else if (color.equals("BLACK")) {
                colorView.setBackgroundResource(R.color.black);
                colorTextView.setText(R.string.black);
            } else if (color.equals("ORANGE")) {
                colorView.setBackgroundResource(R.color.orange);
                colorTextView.setText(R.string.orange);
            } else if (color.equals("GOLD")) {
                colorView.setBackgroundResource(R.color.gold);
                colorTextView.setText(R.string.gold);
            } else if (color.equals("SILVER")) {
                colorView.setBackgroundResource(R.color.silver);
                colorTextView.setText(R.string.silver);
            } else if (color.equals("GREEN")) {
                colorView.setBackgroundResource(R.color.green);
                colorTextView.setText(R.string.green);
            }
            return row;
        }
    }

    /**
     * The Integer values are never read; rows are drawn from the position alone, 0 as male and any
     * other as female.
     */
    class SexArrayAdapter extends ArrayAdapter<Integer> {

        public SexArrayAdapter(Context context, int textViewResourceId, Integer[] values) {
            super(context, textViewResourceId, values);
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
            LayoutInflater inflater = getActivity().getLayoutInflater();
            TextView row = (TextView)inflater.inflate(R.layout.sex_spinner_item, parent, false);

            if (position == 0){
                row.setText(R.string.male);
                row.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hcp_male, 0, 0, 0);
            } else {
                row.setText(R.string.female);
                row.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hcp_female, 0, 0, 0);
            }
            return row;
        }
    }


    /**
     * Loads the course's rounds off the UI thread, then hands them to the spinners on it.
     */
    public class InitPlayingHCPTask extends AsyncTask<Void, Void, Exception> {

        /**
         * Held weakly so the task does not keep a finished activity alive while the request runs.
         */
        private WeakReference<Activity> activityReference;

        public InitPlayingHCPTask(Activity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the form and shows the progress bar until onPostExecute.
            showProgressBar(true);
        }

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                // Reads courseId when run and replaces stipRoundList directly from the background
                // thread.
                stipRoundList = new TeeTimeRestClientProxy().getGetStipRoundParams(courseId);
            } catch (Exception e) {
                e.printStackTrace();
                // Returned rather than thrown, so onPostExecute on the UI thread can report it.
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception result) {
            // Skips all UI work when the activity is gone or the fragment has no view, e.g. after
            // leaving the screen.
            if (!(activityReference.get() == null || getView() == null)) {
                showProgressBar(false);
                if (result != null) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityReference.get());
                    alertDialog.setMessage(activityReference.get().getString(R.string.synchronization_failed));
                    alertDialog.setPositiveButton(android.R.string.ok, null);
                    alertDialog.show();
                } else {
                    // The sex spinner is built before the rounds; the round selection then leads
                    // on to the tees and the result.
                    initSexSpinner();
                    initRounds();

                }
            }
        }
    }
}
