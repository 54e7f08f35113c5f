/*
 * Builds the form for starting an own game, where the user picks state, course, round, tee colour,
 * gender norm, date and title, and writes the choices to SettingManager before opening
 * OwnGameEditActivity. initData sets up the state spinner and date button. onStateSelected
 * resolves the course id and then either starts InitPlayingHCPTask or reuses the cached round
 * list, and the task's result fills the round, sex and colour spinners. The cached StipRound list,
 * round position, colour index and sex are shared fields read by the spinner callback, initColors
 * and the create click. A colour index therefore only has meaning against the colour list built
 * for the current round and sex.
 */
package cz.seltevex.teetimebase.fragment;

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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.Sex;
import cz.seltevex.teetimebase.activity.OwnGameEditActivity;
import cz.seltevex.teetimebase.model.CourseSimple;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.State;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.model.playinghcp.StipRound;
import cz.seltevex.teetimebase.model.playinghcp.StipRoundParams;
import cz.seltevex.teetimebase.util.DateHelper;
import cz.seltevex.teetimebase.util.SelectCourseButton;
import cz.seltevex.teetimebase.view.StateSpinner;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The instance is retained across configuration changes (see onCreate), so every field below, the
 * cached round list and running task included, outlives activity recreation, while the views are
 * found again in onCreateView.
 */
public class OwnGameCreateFragment extends CheckInternetConnectionFragment implements RadioGroup.OnCheckedChangeListener, 
		SelectCourseButton.OnChengeCouseListener, AdapterView.OnItemSelectedListener, DatePickerDialogFragment.DateSelectedListener{
	
	private EditText titleEditText;
	private SelectCourseButton selectCourseButton;
	
	private SettingManager settingManager;
	
	/**
	 * -1 marks that no course is chosen; initData and onStateSelected test for it before restoring
	 * a course or fetching rounds.
	 */
	private Integer courseId = -1;
	private String courseName = null;
	
	private Button createButton;

    RoundArrayAdapter roundAdapter;
    ArrayAdapter<String> colorAdapter;
    SexArrayAdapter sexAdapter;
	
	/**
	 * Index into the colour list of the current round and sex; -1 means nothing is chosen and
	 * makes initColors pick the default tee.
	 */
	private Integer selectedColorIndex = -1;
	private Integer selectedRoundPosition = 0;
	    
    private StateSpinner stateSpinner;
    
    private TextView dateButton;
    
    private Spinner roundSpinner;
    private Spinner colorSpinner;
    private Spinner sexSpinner;
    
    private LinearLayout onLoadLinearLayout;
    private FrameLayout progressFrameLayout;

    /**
     * null means the rounds for courseId are not loaded, which makes onStateSelected start
     * InitPlayingHCPTask; an empty list means no rounds are available.
     */
    private List<StipRound> stipRoundList = null;
    
    private InitPlayingHCPTask task = null;
    
    private UserManager userManager;

    /**
     * Replaced by the user's stored sex in onStateSelected and by the sex spinner; it chooses
     * which params map and default tee initColors uses.
     */
    private Sex sex = Sex.MALE;
    
    Date initDate = null;
    
    //pomocna promenna pro to, aby aplikace neptala stale dokola na povoleni pouzita geolokace
    //v prubehu jednoho spusteni
    private boolean askedThisSession;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_own_game, container, false);
		if (courseName == null)
			courseName = getString(R.string.spinner_course);
		settingManager = new SettingManager(getActivity().getApplicationContext());
		// In course-app mode the course button is hidden, selectCourseButton stays null and
		// courseId is fixed to the configured course.
		if (settingManager.isCourseApp()) {
			view.findViewById(R.id.courseButton).setVisibility(View.GONE);
			this.courseId =settingManager.getCourseAppCourseId();
		} else
			selectCourseButton = new SelectCourseButton((TextView)view.findViewById(R.id.courseButton), courseName, this, false);
		roundSpinner = (Spinner)(view.findViewById(R.id.roundSpinner));
		colorSpinner = (Spinner)(view.findViewById(R.id.colorSpinner));
		sexSpinner = (Spinner)(view.findViewById(R.id.sexSpinner));
		onLoadLinearLayout = (LinearLayout)view.findViewById(R.id.onLoadLinearLayout);
		progressFrameLayout = (FrameLayout)view.findViewById(R.id.progressFrameLayout);
		stateSpinner = (StateSpinner)view.findViewById(R.id.stateSpinner);
		createButton = (Button)view.findViewById(R.id.createButton);
		// Clicks on the create button reach this fragment's onClick, which checks and saves the
		// form.
		createButton.setOnClickListener(this);
		dateButton = (TextView)view.findViewById(R.id.dateButton);
		titleEditText = (EditText)view.findViewById(R.id.titleEditText);
        return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The request is made at most once per fragment instance, and because the instance is
		// retained, recreating the activity does not ask again.
		if (ActivityCompat.checkSelfPermission(getActivity(),android.Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
			if (!askedThisSession)
				ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},0);
			askedThisSession = true;
		}
	}

    private void initDateButton() {
        // The date starts at the current moment. After this the button text is the only place the
        // chosen date is kept, and showDatePicker and onClick parse it back.
        this.initDate = getInitDate();
        dateButton.setText(DateHelper.dateFormat(initDate));
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

    @Override
    public void initData(boolean onCreate){
        // Setup order matters: the state spinner may already resolve the course and fetch rounds,
        // then the date button is set, then a saved course is restored if none is known.
        userManager = new UserManager(getActivity().getApplicationContext());
        initStateSpiner();
        initDateButton();
		// Only when no course is known yet is the last saved own-game course restored and shown on
		// the course button.
		if(courseId == -1){
			courseId = settingManager.getOwnGameSelectedCourse();
			if (courseId != -1) {
				selectCourseButton.setCourseId(courseId);
				selectCourseButton.initCourseButtonData(getActivity(), getChildFragmentManager());
			}
		}
		
	    // Listeners are attached only after 250 ms, so selection events the spinners deliver in
	    // that window after the adapters and selections set above reach no listener.
	    new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				roundSpinner.setOnItemSelectedListener(OwnGameCreateFragment.this);
				colorSpinner.setOnItemSelectedListener(OwnGameCreateFragment.this);
				sexSpinner.setOnItemSelectedListener(OwnGameCreateFragment.this);
				stateSpinner.setOnItemSelectedListener(OwnGameCreateFragment.this);
			}
		}, 250);
	}

	/**
	 * Works out the course for the current state and makes the round, sex and colour spinners
	 * match it, by fetching rounds, reusing the cached list or emptying the round spinner.
	 */
	private void onStateSelected() {
		if (!settingManager.isCourseApp())
			selectCourseButton.setStateId(settingManager.getOwnGameSelectedState());
		sex = userManager.getSex();
		Integer previousCourseId = courseId;
		if (!settingManager.isCourseApp())
			courseId = -1;
		// In course-app mode courseId keeps the configured course; otherwise it is read from the
		// launching intent's courseIdKey extra, falling back to -1. Example: previous course 42
		// and no extra give -1, which differs from 42, so the cached rounds and round position are
		// cleared.
		if (courseId == -1) {
			courseId = getActivity().getIntent().getIntExtra("courseIdKey", -1);
			selectCourseButton.setCourseId(courseId);
		}
		if (!courseId.equals(previousCourseId)) {
			stipRoundList = null;
			selectedRoundPosition = 0;
		}
		if (!settingManager.isCourseApp())
			selectCourseButton.initCourseButtonData(getActivity(), getChildFragmentManager());
		// Three cases: a course with no cached rounds starts the fetch, which shows progress and
		// fills the spinners when done; a course with cached rounds rebuilds the spinners at once;
		// no course leaves the round spinner empty.
		if(courseId != -1 && stipRoundList == null){
	    	task = new InitPlayingHCPTask(getActivity());
	    	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    } else if(courseId != -1){
	    	showProgressBar(false);
	    	initRounds();
	    	initSexSpinner();
	    	initColors();
	    } else {
	    	stipRoundList = new ArrayList<>();
	    	roundAdapter = new RoundArrayAdapter(getActivity(), R.layout.color_spinner_item, stipRoundList);
	    	roundSpinner.setAdapter(roundAdapter);
	    }
	}

    private void initStateSpiner() {
		// In course-app mode the rounds are requested before the state spinner is filled, and with
		// a saved state onStateSelected runs a second time below.
		if (settingManager.isCourseApp()) {
			onStateSelected();
			this.stateSpinner.setVisibility(View.GONE);
		}
    	stateSpinner.initSpinnersData(getActivity(), "owngame");
    	// A saved state other than -1 is selected in the spinner and the form is rebuilt for it.
    	if(settingManager.getOwnGameSelectedState() != -1){
    		int selectedStateId = settingManager.getOwnGameSelectedState();
    		stateSpinner.setSelection(stateSpinner.getStatePosition(selectedStateId));
    		onStateSelected();
    	}
    }
    
    private void initSexSpinner() {
    	// The two Integer values are never shown; SexArrayAdapter labels its rows by position, 0
    	// male and 1 female.
    	sexAdapter = new SexArrayAdapter(getActivity(), R.layout.color_spinner_item, new Integer[]{1, 5});
    	sexSpinner.setAdapter(sexAdapter);
    	sexSpinner.setSelection(selectedRoundPosition);
    	// This second call sets the final selection from the current sex, replacing the one just
    	// made.
    	sexSpinner.setSelection(sex == Sex.MALE ? 0 : 1);
    }
    
    private void initRounds() {
    	// An empty round list is shown as one placeholder row named norm_not_available with no
    	// type, so its icon is blank, and round and colour choice are disabled. initColors then
    	// cannot read a round from the empty list; its catch absorbs this and the colour spinner
    	// is left as it was.
    	if(stipRoundList.size() == 0){
    		roundAdapter = new RoundArrayAdapter(getActivity(), R.layout.color_spinner_item, new ArrayList<StipRound>(){
                {
                    StipRound stipRound = new StipRound();
                    stipRound.setName(getString(R.string.norm_not_available));
                    add(stipRound);
                }
            });
            roundSpinner.setEnabled(false);
            colorSpinner.setEnabled(false);
            roundSpinner.setAdapter(roundAdapter);
            initColors();
        } else {
            roundSpinner.setEnabled(true);
            colorSpinner.setEnabled(true);
            roundAdapter = new RoundArrayAdapter(getActivity(), R.layout.color_spinner_item, stipRoundList);
            roundSpinner.setAdapter(roundAdapter);
        }
    	// After a course change selectedRoundPosition is 0, so the first round is selected.
    	roundSpinner.setSelection(selectedRoundPosition);
    }
    
    private void initColors(){
    	// Any exception, such as a null round list or a round position past its end, is swallowed,
    	// and the rest of this method is skipped.
    	try{
			StipRoundParams stipRoundParams;
			if (sex == Sex.MALE)
				stipRoundParams = stipRoundList.get(selectedRoundPosition).getParamsMapM();
			else
				stipRoundParams = stipRoundList.get(selectedRoundPosition).getParamsMapF();
			colorAdapter = new ColorArrayAdapter(getActivity(), R.layout.color_spinner_item, stipRoundParams.getColors());
			colorSpinner.setAdapter(colorAdapter);
			// The default tee is YELLOW for men and RED for women, applied only when no colour was
			// picked or the picked index is past the new colour list. An index already picked is
			// otherwise reused as-is against the new colour list.
			if (selectedColorIndex >= stipRoundParams.getColors().size())
				selectedColorIndex = -1;
			// Example: colours [BLUE, YELLOW, RED] give index 1 for a man and 2 for a woman; if no
			// colour matches, the index stays -1.
			if (selectedColorIndex == -1) {
				int i = 0;
				for (String color : stipRoundParams.getColors()) {
					if (sex == Sex.MALE && color.equals("YELLOW")) {
						selectedColorIndex = i;
						break;
					} else if (sex == Sex.FEMALE && color.equals("RED")) {
						selectedColorIndex = i;
						break;
					}
					i++;
				}
			}
			colorSpinner.setSelection(selectedColorIndex);
    	} catch(Exception e){}
    }

	@Override
	public void dateSelected(Date date) {
		// Only the text changes; the Date is parsed back from this text when the picker reopens
		// and when the game is created.
		dateButton.setText(DateHelper.dateFormat(date));
	}

    @Override
    public void onClick(View v) {
    	super.onClick(v);
        try {
            // Only the title is checked here. If another piece is missing, such as an empty round
            // list, no colour adapter or a colour index of -1, a lookup below throws, the
            // exception is printed and the form stays open.
            if (!TextUtils.isEmpty(titleEditText.getText())) {
                Integer roundId = stipRoundList.get(selectedRoundPosition).getRoundId();
                String color = colorAdapter.getItem(selectedColorIndex);
                String sexString = sex.getSexString();
                Integer stateId = ((State) stateSpinner.getData().get(stateSpinner.getSelectedItemPosition())).getId();
                // All choices are saved to SettingManager with an empty note. OwnGameEditActivity
                // is started without extras, and this activity is finished, so going back does not
                // return to the form.
                settingManager.setOwnGameSelectedCourse(courseId);
                settingManager.setOwnCourseName(courseName);
                settingManager.setOwnGameName(String.valueOf(titleEditText.getText()));
                settingManager.setOwnGameRoundId(roundId);
                settingManager.setOwnGameTee(color);
                settingManager.setOwnGameNorm(sexString);
                settingManager.setOwnGameNote("");
                settingManager.setOwnGameSelectedState(stateId);
                settingManager.setOwnGameDateTimestamp(DateHelper.getDateFromString(dateButton.getText().toString()).getTime());
                startActivity(new Intent(getContext(), OwnGameEditActivity.class));
                getActivity().finish();
            } else {
                titleEditText.setError(getString(R.string.error_empty_field));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
							   long id) {
		// Spinners are told apart by the id of the selected row's parent, which is the spinner
		// itself; a null view has no parent and is ignored.
		if(view != null){
			View parentView = (View)view.getParent();
			if(parentView.getId() == R.id.roundSpinner){
				// A new round can carry a different colour list, so the colours are rebuilt.
				selectedRoundPosition = position;
				initColors();
			} else if(parentView.getId() == R.id.colorSpinner){
				selectedColorIndex = position;
			} else if(parentView.getId() == R.id.sexSpinner){
				// Position 0 is male, matching SexArrayAdapter; colours depend on sex, so they are
				// rebuilt.
				sex = (position == 0 ? Sex.MALE : Sex.FEMALE);
				initColors();
			} else if(parentView.getId() == R.id.stateSpinner && 
					selectCourseButton.getStateId() != ((State) stateSpinner.getData().get(position)).getId().intValue()){
				// Reached only when the chosen state differs from the course button's state. It is
				// saved first because onStateSelected reads it back from settings.
				settingManager.setOwnGameSelectedState(((State) stateSpinner.getData().get(position)).getId());
				onStateSelected();
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(group != null && group.getId() == R.id.holeRadioGroup){
			View radioButton = group.findViewById(checkedId);
			int radioId = group.indexOfChild(radioButton);
		}
	}
	
	@Override
	public void changeCourse(CourseSimple courseSimple) {
		// Always refetches rounds for the new course, even when a list is already cached, and
		// shows them from the first.
		settingManager.setOwnGameSelectedCourse(courseSimple.getId());
		courseId = courseSimple.getId();
		// courseName is kept so onClick can save it with the game.
		courseName = courseSimple.getName();
		selectedRoundPosition = 0;
		// stipRoundList is not cleared here; the task replaces it only when the fetch succeeds.
		task = new InitPlayingHCPTask(getActivity());
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private Date getInitDate(){
		// Returns the current date and time.
		Calendar cal = Calendar.getInstance();
		return cal.getTime();
	}
    
	public void showDatePicker() {
        // The picker opens on the date parsed from the button text and reports back through
        // dateSelected; it is shown on the activity's fragment manager with this fragment as
        // target.
        DatePickerDialogFragment datePickerDialog = DatePickerDialogFragment.newInstance(DateHelper.getDateFromString(dateButton.getText().toString()), DatePickerDialogFragment.DialogType.OWNER_MANAGER);
        datePickerDialog.setDateSelectedListener(this);
        datePickerDialog.setTargetFragment(this, 0);
        datePickerDialog.show(getActivity().getSupportFragmentManager(), "datePicker");
    }
    
    private void showProgressBar(Boolean visible){
    	// Exactly one of the form and the progress frame is visible: true shows progress, false
    	// shows the form.
    	onLoadLinearLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
    	progressFrameLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

	class RoundArrayAdapter extends ArrayAdapter<StipRound> {

        /**
         * Held so getCustomView can read rounds by position; it is the same list passed to super.
         */
        private List<StipRound> listRounds;

        public RoundArrayAdapter(Context context, int textViewResourceId, List<StipRound> listRounds) {
            super(context, textViewResourceId, listRounds);
            this.listRounds =listRounds;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getActivity().getLayoutInflater();
            // A new row is inflated on every call; convertView is not reused.
            View row = inflater.inflate(R.layout.round_spinner_item, parent, false);
            StipRound round = listRounds.get(position);
            TextView iconView = (TextView) row.findViewById(R.id.iconView);
            TextView roundTextView = (TextView) row.findViewById(R.id.roundTextView);
            roundTextView.setText(round.getName());
            // Type null, the placeholder row, gets a blank transparent icon; 18 gets a blue "18"
            // badge and 9 a green "9". Any other type leaves the icon as the layout defines it.
            if (round.getType() == null) {
                iconView.setBackgroundResource(R.color.transparent);
                iconView.setText("");
            }
            else if(round.getType()== 18){
                iconView.setBackgroundResource(R.color.blue);
                iconView.setText("18");
            } else if(round.getType() == 9){
                iconView.setBackgroundResource(R.color.green);
                iconView.setText("9");
            }
            return row;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

	class ColorArrayAdapter extends ArrayAdapter<String> {

		public ColorArrayAdapter(Context context, int textViewResourceId, List<String> listRounds) {
			super(context, textViewResourceId, listRounds);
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
			String color = null;
			// A position past the end falls back to "--". That value matches no colour below, like
			// any unknown name, so such rows keep the layout's default look.
			if (getCount() > position)
				color = getItem(position);
			else
				color = "--";
			View colorView = row.findViewById(R.id.colorView);
			TextView colorTextView = (TextView) row.findViewById(R.id.colorTextView);
			if(color.equals("BLUE")){
				colorView.setBackgroundResource(R.color.blue);
				colorTextView.setText(R.string.blue);
			} else if(color.equals("YELLOW")){
				colorView.setBackgroundResource(R.color.yellow);
				colorTextView.setText(R.string.yellow);
			} else if(color.equals("RED")){
				colorView.setBackgroundResource(R.color.red);
				colorTextView.setText(R.string.red);
			} else if(color.equals("WHITE")){
				// WHITE is set with Color.WHITE directly, while the other colours use colour
				// resources.
				colorView.setBackgroundColor(Color.WHITE);
				colorTextView.setText(R.string.white);
			} else if(color.equals("BLACK")){
				colorView.setBackgroundResource(R.color.black);
				colorTextView.setText(R.string.black);
			} else if(color.equals("ORANGE")){
				colorView.setBackgroundResource(R.color.orange);
				colorTextView.setText(R.string.orange);
			} else if(color.equals("GOLD")){
				colorView.setBackgroundResource(R.color.gold);
				colorTextView.setText(R.string.gold);
			} else if(color.equals("SILVER")){
				colorView.setBackgroundResource(R.color.silver);
				colorTextView.setText(R.string.silver);
			} else if(color.equals("GREEN")) {
				colorView.setBackgroundResource(R.color.green);
				colorTextView.setText(R.string.green);
			}
			return row;
		}
	}

	class SexArrayAdapter extends ArrayAdapter<Integer> {

		public SexArrayAdapter(Context context, int textViewResourceId, Integer[] genders) {
			super(context, textViewResourceId, genders);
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
			TextView genderTextView = (TextView) inflater.inflate(R.layout.sex_spinner_item, parent, false);
			// Only the position counts: 0 is male and any other position female; the adapter's
			// Integer values are not read.
			if(position == 0){
				genderTextView.setText(R.string.male);
				genderTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hcp_male, 0, 0, 0);
			} else {
				genderTextView.setText(R.string.female);
				genderTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hcp_female, 0, 0, 0);
			}
			return genderTextView;
		}
	}

	public class InitPlayingHCPTask extends AsyncTask<Void, Void, Exception>{
		
		/**
		 * Held weakly so the task has no strong reference to the activity; onPostExecute checks it
		 * before touching the UI.
		 */
		private WeakReference<Activity> activity;
		
		public InitPlayingHCPTask(Activity activity) {
			this.activity = new WeakReference<Activity>(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides the form behind the progress frame until onPostExecute.
			showProgressBar(true);
		}
		
		@Override
		protected Exception doInBackground(Void... params) {
			Exception result = null;
			try{
                TeeTimeRestClientProxy restClientProxy = new TeeTimeRestClientProxy();
                // The fetched list for the current courseId is written straight into the
                // fragment's field from the worker thread. On failure the field keeps its earlier
                // value, and the exception goes to onPostExecute.
                stipRoundList = restClientProxy.getGetStipRoundParams(courseId);
			} catch (Exception e) {
                result = e;
                e.printStackTrace();
	        }
			return result;
		}

		@Override
		protected void onPostExecute(Exception result) {
			// Results are dropped if the activity is gone or the view was destroyed. On failure
			// a dialog is shown and the form is shown again.
			if(activity.get() != null && getView() != null){
				if (result != null) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(activity.get());
					dialog.setMessage(activity.get().getString(R.string.synchronization_failed));
	                dialog.setPositiveButton(android.R.string.ok, null);
	                dialog.show();
	                showProgressBar(false);
				} else {
					showProgressBar(false);
					// The sex spinner is rebuilt before the rounds; initRounds also handles an
					// empty result with its placeholder row.
					initSexSpinner();
					initRounds();			
				}	
			}		     	 
		}
	}
}
