/*
 * Lets the user set up a range-finder session by choosing a state, course, round and tee colour;
 * the Create button saves these choices and downloads the round's hole data, then opens
 * RangeFinderActivity. initData fills the state spinner, and its handling runs through
 * onStateSelected, which works out the course id and either starts InitPlayingHCPTask to fetch the
 * rounds or reuses the stipRoundList already held. Choosing a round rebuilds the tee list in
 * initColors. onClick reads selectedRoundPosition and selectedColorIndex, the same fields the
 * spinner listeners write. Both background tasks write fragment fields and switch the same
 * progress views, and these fields outlive configuration changes because the instance is retained.
 */
package cz.seltevex.teetimebase.fragment.rangefinder;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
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
import cz.seltevex.teetimebase.activity.RangeFinderActivity;
import cz.seltevex.teetimebase.fragment.CheckInternetConnectionFragment;
import cz.seltevex.teetimebase.model.CourseSimple;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.State;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.model.playinghcp.StipRound;
import cz.seltevex.teetimebase.model.playinghcp.StipRoundParams;
import cz.seltevex.teetimebase.model.rangefinder.CourseHolesDataManager;
import cz.seltevex.teetimebase.model.rangefinder.HoleData;
import cz.seltevex.teetimebase.util.SelectCourseButton;
import cz.seltevex.teetimebase.view.StateSpinner;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * onClick overrides a handler inherited from the superclass, which is what lets createButton
 * register this fragment as its click listener even though OnClickListener is not in this
 * implements list.
 */
public class RangeFinderConfigFragment
        extends
        CheckInternetConnectionFragment
        implements
        RadioGroup.OnCheckedChangeListener,
        SelectCourseButton.OnChengeCouseListener,
        AdapterView.OnItemSelectedListener {

    private UserManager userManager;
    private SettingManager settingManager;

    private Button createButton;

    private SelectCourseButton selectCourseButton;

    private Spinner roundSpinner;
    private Spinner colorSpinner;
    RoundArrayAdapter roundAdapter;
    ArrayAdapter<String> colorAdapter;

    private LinearLayout onLoadLinearLayout;
    private FrameLayout progressFrameLayout;

    private StateSpinner stateSpinner;

    /**
     * Keeps the location permission from being requested again while this retained instance lives;
     * the outcome of the request is not handled in this class.
     */
    private boolean askedThisSession;

    // data
    private Integer courseId = -1;
    /**
     * Stays null until a course is picked, and onCreateView then swaps in the placeholder label
     * text for the course button.
     */
    private String courseName = null;

    /**
     * A value of -1 means no tee is chosen yet; initColors then picks the first "YELLOW" tee of
     * the current round.
     */
    private Integer selectedColorIndex = -1;
    /**
     * Index into stipRoundList, kept in step by the round spinner. InitPlayingHCPTask sets it back
     * to 0 after each download.
     */
    private Integer selectedRoundPosition = 0;
    /**
     * Null means the rounds for the current courseId are not loaded. onStateSelected sets it to
     * null when the course id changes, which forces a new download.
     */
    private List<StipRound> stipRoundList = null;

    /**
     * Holds only the most recently started round download. An earlier task is not cancelled when a
     * new one starts.
     */
    private InitPlayingHCPTask task = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the selections, the round list and any running task across
        // rotation, while onCreateView runs again and binds the fresh views to the same fields.
        this.setRetainInstance(true);

        getActivity().setTitle(R.string.range_finder);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_range_finder, container, false);

        if (courseName == null) {
            courseName = getString(R.string.spinner_course);
        }
        settingManager = new SettingManager(getActivity().getApplicationContext());
        // In the course app the course is fixed by the settings and the course button is hidden,
        // so selectCourseButton is never created in that mode.
        if (settingManager.isCourseApp()) {
            v.findViewById(R.id.courseButton).setVisibility(View.GONE);

            courseId = settingManager.getCourseAppCourseId();
        } else {
            selectCourseButton = new SelectCourseButton((TextView) v.findViewById(R.id.courseButton), courseName, this, false);
        }
        roundSpinner = (Spinner) v.findViewById(R.id.roundSpinner);
        colorSpinner = (Spinner) v.findViewById(R.id.colorSpinner);
        onLoadLinearLayout = (LinearLayout) v.findViewById(R.id.onLoadLinearLayout);
        progressFrameLayout = (FrameLayout) v.findViewById(R.id.progressFrameLayout);
        stateSpinner = (StateSpinner) v.findViewById(R.id.stateSpinner);

        createButton = (Button) v.findViewById(R.id.createButton);
        createButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fine location is requested at most once per instance; askedThisSession is set even if
        // the request was skipped.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!askedThisSession) {
                // ask for permission
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            }
            askedThisSession = true;
        }
    }
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
    }

    @Override
    public void initData(boolean isRefresh) {
        // load user data
        userManager = new UserManager(getActivity().getApplicationContext());

        initStateSpiner();

        // Only when no course is known yet is the saved own-game course restored and its rounds
        // fetched, so a retained fragment that already has a course does not download them again.
        if (courseId == -1) {
            courseId = settingManager.getOwnGameSelectedCourse();

            if (courseId != -1) {
                selectCourseButton.setCourseId(courseId);
                selectCourseButton.initCourseButtonData(getActivity(), getChildFragmentManager());
                task = new InitPlayingHCPTask(getActivity());
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        // The listeners are attached 250 ms later, so selections that the spinners report for the
        // setSelection calls made during setup are less likely to reach onItemSelected and start
        // the state or round handling again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                roundSpinner.setOnItemSelectedListener(RangeFinderConfigFragment.this);
                colorSpinner.setOnItemSelectedListener(RangeFinderConfigFragment.this);
                stateSpinner.setOnItemSelectedListener(RangeFinderConfigFragment.this);
            }
        }, 250);
    }
    /**
     * Works out the course for the current state. Outside the course app the course id is taken
     * from the launching Intent's "courseIdKey" extra, with -1 if it is absent. The method then
     * downloads rounds, reuses the cached list, or shows an empty round list.
     */
    private void onStateSelected() {

        if (!settingManager.isCourseApp())
            selectCourseButton.setStateId(settingManager.getOwnGameSelectedState());

        // The earlier id is kept so a change can be detected after courseId is reset. For example,
        // previous 12 and Intent 12 keeps the list and reuses it, while Intent absent gives -1,
        // clears the list and falls to the empty branch.
        Integer previousCourseId = courseId;
        if (!settingManager.isCourseApp())
            courseId = -1;
        if (courseId == -1) {
            courseId = getActivity().getIntent().getIntExtra("courseIdKey", -1);
            selectCourseButton.setCourseId(courseId);
        }
        if (!courseId.equals(previousCourseId))
            stipRoundList = null;

        if (!settingManager.isCourseApp()) {
            selectCourseButton.initCourseButtonData(getActivity(), getChildFragmentManager());
        }

        // A known course with no rounds loaded starts the download. A known course with rounds
        // cached rebuilds both spinners straight away without going to the network.
        if (courseId != -1 && stipRoundList == null) {
            task = new InitPlayingHCPTask(getActivity());
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (courseId != -1) {
            showProgressBar(false);
            initRounds();
            initColors();
        } else {
            // With no course, an empty list gives an empty round spinner, so no round left from an
            // earlier course can be shown.
            stipRoundList = new ArrayList<StipRound>();
            roundAdapter = new RoundArrayAdapter(getActivity(), R.layout.color_spinner_item, stipRoundList);
            roundSpinner.setAdapter(roundAdapter);
        }
    }
    /**
     * In the course app, onStateSelected runs before the spinner is even filled and the spinner is
     * hidden. If a state was also saved, it runs a second time after that state is selected.
     */
    private void initStateSpiner() {

        if (settingManager.isCourseApp()) {

            onStateSelected();

            stateSpinner.setVisibility(View.GONE);
        }
        stateSpinner.initSpinnersData(getActivity(), "owngame");

        if (settingManager.getOwnGameSelectedState() != -1) {
            int pos = stateSpinner.getStatePosition(settingManager.getOwnGameSelectedState());
            stateSpinner.setSelection(pos);

            onStateSelected();
        }
    }

    /**
     * The adapter is rebuilt over the current stipRoundList object because the task may have
     * replaced the list. Restoring selectedRoundPosition leads, once the listener is attached, to
     * onItemSelected and from there to initColors.
     */
    private void initRounds() {

        roundAdapter = new RoundArrayAdapter(getActivity(), R.layout.color_spinner_item, stipRoundList);
        roundSpinner.setAdapter(roundAdapter);

        roundSpinner.setSelection(selectedRoundPosition);
    }
    /**
     * Builds the tee list for the selected round. Any exception, such as an empty round list, is
     * swallowed and leaves the colour spinner as it was. Example: colours [WHITE, YELLOW, RED]
     * with index -1 gives 1, and index 4 is past the end of three tees, so it is reset and then
     * becomes 1.
     */
    private void initColors() {

        try {

            StipRoundParams params = stipRoundList.get(selectedRoundPosition).getParamsMapM();

            colorAdapter = new ColorArrayAdapter(getActivity(), R.layout.color_spinner_item, params.getColors());
            colorSpinner.setAdapter(colorAdapter);

            // When no tee has been chosen yet, or the chosen index is past this round's tees, the
            // default is the first "YELLOW" entry. If the round has no yellow tee, the index stays -1.
            if (selectedColorIndex >= params.getColors().size())
                selectedColorIndex = -1;
            if (selectedColorIndex == -1) {
                int index = 0;
                for (String color : params.getColors()) {
                    if (color.equals("YELLOW")) {
                        selectedColorIndex = index;
                        break;
                    }
                    index++;
                }
            }

            colorSpinner.setSelection(selectedColorIndex);

        } catch (Exception ex) {
        }
    }
    /**
     * Any failure while reading the three selections happens before the settings are written, so
     * an incomplete choice leaves the saved own-game settings unchanged and starts no download.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        try {
            // Create button clicked
            if (v == createButton) {

                Integer roundId = stipRoundList.get(selectedRoundPosition).getRoundId();
                // The colour is read back from the adapter by index, so the name stored in the
                // settings is the raw server value such as "YELLOW" and not the translated label.
                String color = colorAdapter.getItem(selectedColorIndex);
                Integer stateId = ((State) stateSpinner.getData().get(stateSpinner.getSelectedItemPosition())).getId();

                settingManager.setOwnGameSelectedCourse(courseId);
                settingManager.setOwnCourseName(courseName);
                settingManager.setOwnGameRoundId(roundId);
                settingManager.setOwnGameTee(color);
                settingManager.setOwnGameNote("");
                // The state comes from the spinner's live selection, not from the settings, so the
                // value saved is the one shown on screen at the moment of the click.
                settingManager.setOwnGameSelectedState(stateId);

                DownloadHolesConfigurationTask task = new DownloadHolesConfigurationTask(getActivity(), stipRoundList.get(selectedRoundPosition));
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * The three spinners are told apart by the id of the row view's parent, and a null row view is
     * ignored. A change of state is acted on only when it differs from the course button's state,
     * which stops onStateSelected from being repeated for the same state.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        if (view != null)
            if (((View) view.getParent()).getId() == R.id.roundSpinner) {
                // selectedColorIndex is kept across rounds, so the same tee position stays chosen
                // if the new round has that many tees; otherwise initColors falls back to yellow.
                selectedRoundPosition = position;
                initColors();
            } else if (((View) view.getParent()).getId() == R.id.colorSpinner) {
                selectedColorIndex = position;
            } else if (((View) view.getParent()).getId() == R.id.stateSpinner) {
                if (selectCourseButton.getStateId() != ((State) stateSpinner.getData().get(position)).getId().intValue()) {
                    settingManager.setOwnGameSelectedState(((State) stateSpinner.getData().get(position)).getId());
                    onStateSelected();
                }
            }
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        if (group != null && group.getId() == R.id.holeRadioGroup) {
            int checkedRadioButtonSelection = group.indexOfChild(group.findViewById(checkedId));
        }
    }
    /**
     * The new course is saved and its rounds are fetched. selectedRoundPosition is set back to 0
     * only after the download succeeds, in InitPlayingHCPTask.
     */
    @Override
    public void changeCourse(CourseSimple course) {
        settingManager.setOwnGameSelectedCourse(course.getId());
        courseId = course.getId();
        courseName = course.getName();

        task = new InitPlayingHCPTask(getActivity());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Passing true hides the form and shows the progress frame; passing false does the opposite.
     * The two views are always switched together.
     */
    private void showProgressBar(Boolean show) {
        onLoadLinearLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        progressFrameLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // ======= INNER CLASSES =======

    class ColorArrayAdapter extends ArrayAdapter<String> {

        public ColorArrayAdapter(Context context, int resource, List<String> colors) {
            super(context, resource, colors);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * A new row is inflated on each call because convertView is ignored. The server colour
         * code maps to a swatch and a localised label. Codes it does not know keep the layout's
         * defaults, and a position past the end shows "--".
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View rowView = inflater.inflate(R.layout.color_spinner_item, parent, false);

            String color = "--";
            if (getCount() > position) {
                color = getItem(position);
            }

            View colorView = rowView.findViewById(R.id.colorView);
            TextView colorTextView = (TextView) rowView.findViewById(R.id.colorTextView);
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
                // WHITE is the one colour that uses the platform constant instead of a colour
                // resource.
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

            return rowView;
        }
    }
    class RoundArrayAdapter extends ArrayAdapter<StipRound> {

        /**
         * Keeps its own reference to the list passed in, so rows read whatever list was current
         * when the adapter was built, even after stipRoundList is replaced.
         */
        private List<StipRound> rounds;

        public RoundArrayAdapter(Context context, int resource, List<StipRound> rounds) {
            super(context, resource, rounds);
            this.rounds = rounds;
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
            View rowView = inflater.inflate(R.layout.round_spinner_item, parent, false);

            StipRound stipRound = rounds.get(position);

            TextView nineTextView = (TextView) rowView.findViewById(R.id.iconView);
            TextView roundTextView = (TextView) rowView.findViewById(R.id.roundTextView);

            roundTextView.setText(stipRound.getName());
            // Type 18 gives a blue "18" badge and type 9 a green "9" badge. Any other type leaves
            // the badge as the layout sets it.
            if (stipRound.getType() == 18) {
                nineTextView.setBackgroundResource(R.color.blue);
                nineTextView.setText("18");
            } else if (stipRound.getType() == 9) {
                nineTextView.setBackgroundResource(R.color.green);
                nineTextView.setText("9");
            }

            return rowView;
        }
    }

    // ======= TASKS =======

    public class DownloadHolesConfigurationTask extends AsyncTask<Void, Void, Exception> {

        /**
         * A weak reference lets the activity be collected while the download runs, and
         * onPostExecute checks for that before it touches the UI.
         */
        private WeakReference<Activity> activity;
        private List<HoleData> holesData;
        /**
         * The round is fixed when Create is clicked, so a later spinner change cannot alter which
         * holes are downloaded.
         */
        private final StipRound partition;

        public DownloadHolesConfigurationTask(Activity activity, StipRound partition) {
            this.activity = new WeakReference<>(activity);
            this.partition = partition;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar(true);
        }
        @Override
        protected Exception doInBackground(Void... params) {
            // Runs on a worker thread. Errors are returned rather than thrown so that
            // onPostExecute, on the UI thread, can report them in a dialog.
            try {

                TeeTimeRestClientProxy client = new TeeTimeRestClientProxy();
                // get hole definitions of the round
                holesData = client.getAllHolesDefinitionForStipulatedRound(partition.getRoundId());

            } catch (Exception ex) {
                ex.printStackTrace();
                return ex;
            }
            return null;
        }
        @Override
        protected void onPostExecute(Exception ex) {
            // If the activity is gone or the fragment's view has been destroyed, the result is
            // dropped and the progress views are left as they are.
            if (activity.get() == null || getView() == null) {
                return;
            }

            if (ex != null) {
                showProgressBar(false);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
                builder.setMessage(activity.get().getString(R.string.synchronization_failed));
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
            } else {

                showProgressBar(false);
                // The holes are handed over through the CourseHolesDataManager singleton, because
                // the Intent that starts RangeFinderActivity carries no extras.
                CourseHolesDataManager.getInstance().setAllHoles(holesData);

                Intent intent = new Intent(getContext(), RangeFinderActivity.class);
                startActivity(intent);
            }
        }
    }
    public class InitPlayingHCPTask extends AsyncTask<Void, Void, Exception> {

        /**
         * Same lifetime check as in the hole download, so a finished round download does not touch
         * a destroyed screen.
         */
        private WeakReference<Activity> activity;

        public InitPlayingHCPTask(Activity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar(true);
        }
        @Override
        protected Exception doInBackground(Void... params) {
            try {

                TeeTimeRestClientProxy client = new TeeTimeRestClientProxy();
                // Uses the courseId current when the worker runs and assigns the fragment's list
                // from the background thread. If the call throws, stipRoundList keeps its previous
                // value.
                stipRoundList = client.getGetStipRoundParams(courseId);

            } catch (Exception ex) {
                ex.printStackTrace();
                return ex;
            }
            return null;
        }
        @Override
        protected void onPostExecute(Exception ex) {
            if (activity.get() == null || getView() == null) {
                return;
            }

            // On failure the old round list and spinners are left as they were, and only a
            // synchronization error dialog is shown.
            if (ex != null) {
                showProgressBar(false);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
                builder.setMessage(activity.get().getString(R.string.synchronization_failed));
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
            } else {

                showProgressBar(false);
                // Every successful download starts again at the first round, and initRounds then
                // selects it.
                selectedRoundPosition = 0;
                initRounds();
            }
        }
    }
}
