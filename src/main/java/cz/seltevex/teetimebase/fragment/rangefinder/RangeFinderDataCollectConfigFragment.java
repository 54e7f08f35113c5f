/*
 * Configures a range-finder data-collection session, in which the user picks a state, a course and
 * a course partition, then downloads that partition's hole definitions and entity types.
 * onActivityCreated loads the allowed course ids, and that task's completion calls initData, which
 * sets up the state spinner and in turn calls onStateSelected. onStateSelected resolves the course
 * and either fetches partitions with GetCoursePartitionsTask into the shared partitions field or
 * rebinds the spinner from it through initPartitions. Pressing the collect button runs
 * DownloadHolesConfigurationTask, which stores the results in the CourseHolesDataManager singleton
 * before it starts RangeFinderDataCollectActivity.
 */
package cz.seltevex.teetimebase.fragment.rangefinder;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import cz.seltevex.teetimebase.activity.RangeFinderDataCollectActivity;
import cz.seltevex.teetimebase.asynch.GetAllowedCoursesTask;
import cz.seltevex.teetimebase.fragment.CheckInternetConnectionFragment;
import cz.seltevex.teetimebase.model.CoursePartition;
import cz.seltevex.teetimebase.model.CourseSimple;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.rangefinder.CourseHolesDataManager;
import cz.seltevex.teetimebase.model.rangefinder.HoleData;
import cz.seltevex.teetimebase.util.SelectCourseButton;
import cz.seltevex.teetimebase.view.StateSpinner;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RangeFinderDataCollectConfigFragment extends CheckInternetConnectionFragment implements
		RadioGroup.OnCheckedChangeListener,
		SelectCourseButton.OnChengeCouseListener,
		AdapterView.OnItemSelectedListener {

	/**
	 * -1 means no course has been chosen yet, and onStateSelected and initData test for it.
	 */
	private Integer courseId = -1;
	private String courseName = null;

	private SelectCourseButton selectCourseButton;
	private StateSpinner stateSpinner;
	private Spinner partitionSpinner;
	private Button collectDataButton;
	private LinearLayout onLoadLinearLayout;
	private FrameLayout progressFrameLayout;

	private SettingManager settingManager;
	/**
	 * The last partition position picked in the round spinner; initPartitions restores it whenever
	 * it rebinds the adapter.
	 */
	private Integer selectedRoundPosition = 0;
	private List<Integer> ids;

	/**
	 * The fragment is retained, so this flag lasts across configuration changes and the location
	 * request is made only once per retained instance.
	 */
	private boolean askedThisSession;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps courseId, courseName, partitions and selectedRoundPosition
		// when the activity is recreated.
		setRetainInstance(true);
		getActivity().setTitle(R.string.range_finder);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_range_finder_data_collect_config,
				container, false);

		// Only the first time is this null; afterwards the retained name of the chosen course
		// labels the recreated button.
		if (courseName == null) {
			 courseName = getString(R.string.spinner_course);
		}

		settingManager = new SettingManager(getActivity().getApplicationContext());

		// In course-app mode the course is fixed by settings and the picker is hidden, so
		// selectCourseButton is not created.
		if (settingManager.isCourseApp()) {
			view.findViewById(R.id.courseButton).setVisibility(View.GONE);
			courseId = settingManager.getCourseAppCourseId();
		}
		else {
			selectCourseButton = new SelectCourseButton((TextView) view.findViewById(R.id.courseButton), courseName, this, false);
		}

		partitionSpinner = (Spinner) view.findViewById(R.id.roundSpinner);
		onLoadLinearLayout = (LinearLayout) view.findViewById(R.id.onLoadLinearLayout);
		progressFrameLayout = (FrameLayout) view.findViewById(R.id.progressFrameLayout);
		stateSpinner = (StateSpinner) view.findViewById(R.id.stateSpinner);
		collectDataButton = (Button) view.findViewById(R.id.dataCollectButton);
		// Clicks arrive in onClick, which passes them to the base class first.
		collectDataButton.setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Fetches the allowed course ids off the UI thread and only touches views when the
		// activity is still alive and not finishing.
		new GetAllowedCoursesTask(getActivity()) {
			@Override
			public void onPreExecute() {
				showProgressBar(true);
			}

			@Override
			public void onPostExecute(Exception exception) {
				super.onPostExecute(exception);
				if (getActivity() != null && !getActivity().isFinishing()) {
					showProgressBar(false);
					// Keeps the allowed ids in the fragment so initData and onStateSelected can
					// restrict the course picker to them.
					RangeFinderDataCollectConfigFragment.this.ids = ids;
					initData(true);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		// Request code 0; the result is not checked anywhere in this class.
		if (ActivityCompat.checkSelfPermission(getActivity(),
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// ask for location only once per session
			if (!askedThisSession) {
				ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
			}
			askedThisSession = true;
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void initData(boolean clearBackStack) {
		initStateSpiner();

		// Restores the last course saved in settings, but only when none is chosen and the allowed
		// ids have arrived.
		if (courseId == -1 && ids != null) {
			courseId = settingManager.getOwnGameSelectedCourse();
			if (courseId != -1) {
				selectCourseButton.setCourseId(courseId);
				selectCourseButton.setOnlyAllowedIds(ids);
				selectCourseButton.initCourseButtonData(getActivity(), getChildFragmentManager());
			}
		}

		// Listeners are attached only after 250 ms, once the setup above has set spinner
		// selections in code, so selection events fired before then never reach onItemSelected.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

					partitionSpinner.setOnItemSelectedListener(RangeFinderDataCollectConfigFragment.this);
				stateSpinner.setOnItemSelectedListener(RangeFinderDataCollectConfigFragment.this);
			}
		}, 250);
	}

	/**
	 * Applies the saved state to the course button and, outside course-app mode, drops the chosen
	 * course, since a new state invalidates it. It then falls back to the "courseIdKey" intent
	 * extra. For example, with no extra the course stays -1 and the partition spinner is emptied.
	 */
	private void onStateSelected() {
		if (!settingManager.isCourseApp()) {
			selectCourseButton.setStateId(settingManager.getOwnGameSelectedState());
		}

		if (!settingManager.isCourseApp()) {
			courseId = -1;
		}

		if (courseId == -1) {
			courseId = getActivity().getIntent().getIntExtra("courseIdKey", -1);
			selectCourseButton.setCourseId(courseId);
		}

		if (!settingManager.isCourseApp() && ids != null) {
			selectCourseButton.setOnlyAllowedIds(ids);
			selectCourseButton.initCourseButtonData(getActivity(), getChildFragmentManager());
		}

		if (courseId != -1) {
			showProgressBar(false);
			// Fetches the partitions when none are held yet; otherwise rebinds the spinner with
			// whatever partitions were last fetched into the field.
			if (partitions == null) {
				new GetCoursePartitionsTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else {
				initPartitions();
			}
		}
		else {
			// Binds an empty list so the partition spinner shows nothing for a state that has no
			// course.
			partitions = new ArrayList<>();
			partitionAdapter = new PartitionArrayAdapter(getActivity(), R.layout.color_spinner_item, partitions);
			partitionSpinner.setAdapter(partitionAdapter);
		}
	}

	/**
	 * In course-app mode onStateSelected runs at once and the spinner is hidden. If a state is
	 * also saved, onStateSelected runs a second time after that state is selected.
	 */
	private void initStateSpiner() {
		if (settingManager.isCourseApp()) {
			onStateSelected();
			stateSpinner.setVisibility(View.GONE);
		}

		stateSpinner.initSpinnersData(getActivity(), "owngame");

		// -1 means no state has been saved yet.
		if (settingManager.getOwnGameSelectedState() != -1) {
			int state = settingManager.getOwnGameSelectedState();
			stateSpinner.setSelection(stateSpinner.getStatePosition(state));
			onStateSelected();
		}
	}
	/**
	 * Written by GetCoursePartitionsTask on a background thread and read by initPartitions on the
	 * UI thread after the task finishes; null means nothing has been fetched yet.
	 */
	private List<CoursePartition> partitions = null;
	PartitionArrayAdapter partitionAdapter;
	/**
	 * Inflates a new round_spinner_item row on every call without reusing convertView, hides the
	 * icon and shows the partition name, both for the closed spinner and for its dropdown.
	 */
	class PartitionArrayAdapter extends ArrayAdapter<CoursePartition> {

		private List<CoursePartition> partitions;

		public PartitionArrayAdapter(Context context, int resource, List<CoursePartition> objects) {
			super(context, resource, objects);

			this.partitions = objects;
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
			View row = inflater.inflate(R.layout.round_spinner_item, parent, false);

			CoursePartition partition = partitions.get(position);

			TextView iconView = ((TextView) row.findViewById(R.id.iconView));
			TextView roundTextView = ((TextView) row.findViewById(R.id.roundTextView));

			iconView.setVisibility(View.GONE);

			roundTextView.setText(partition.getName());

			return row;
		}

	}

	/**
	 * Builds a new adapter over the current partitions list and reselects the remembered position.
	 */
	private void initPartitions() {
		partitionAdapter = new PartitionArrayAdapter(getActivity(), R.layout.color_spinner_item, partitions);
		partitionSpinner.setAdapter(partitionAdapter);
		partitionSpinner.setSelection(selectedRoundPosition);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		try {
			if (v == collectDataButton) {
				// With no partition selected, getSelectedItem returns null and the task's
				// partition lookup throws inside its try, so the failure dialog is shown.
				new DownloadHolesConfigurationTask(getActivity(), (CoursePartition) partitionSpinner.getSelectedItem()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches partitions for the courseId held when doInBackground runs. The activity is held
	 * weakly, and the task skips all UI work when the activity or the fragment's view is gone.
	 */
	public class GetCoursePartitionsTask extends AsyncTask<Void, Void, Exception> {

		private WeakReference<Activity> activity;

		public GetCoursePartitionsTask (Activity activity) {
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
				// Assigns straight to the fragment field, which onPostExecute then binds through
				// initPartitions.
				partitions = new TeeTimeRestClientProxy().getCoursePartitions(courseId);
			} catch (Exception e) {
				e.printStackTrace();
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Exception exception) {
			if (activity.get() == null || getView() == null) {
				return;
			}

			if (exception != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
				builder.setMessage(activity.get().getString(R.string.synchronization_failed));
				builder.setPositiveButton(android.R.string.ok, null);
				builder.show();
				showProgressBar(false);
			}
			else {
				showProgressBar(false);
				initPartitions();
			}
		}

	}

	/**
	 * Both REST calls must succeed; if either throws, nothing is stored and only the failure
	 * dialog is shown.
	 */
	public class DownloadHolesConfigurationTask extends AsyncTask<Void, Void, Exception> {

		private final CoursePartition partition;
		private List<HoleData> holesData;
		private WeakReference<Activity> activity;
        private List<HoleData.HoleLocationType> entityTypes;

        public DownloadHolesConfigurationTask (Activity activity, CoursePartition partition) {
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
			try {
				holesData = new TeeTimeRestClientProxy().getAllHolesDefinitionForCoursePartition(partition.getPartitionId());
                entityTypes = new TeeTimeRestClientProxy().getEntityTypesForCoursePartition(partition.getPartitionId());
            } catch (Exception e) {
				e.printStackTrace();
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Exception exception) {
			if (activity.get() == null || getView() == null) {
				return;
			}

			if (exception != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
				builder.setMessage(activity.get().getString(R.string.synchronization_failed));
				builder.setPositiveButton(android.R.string.ok, null);
				builder.show();
				showProgressBar(false);
			}
			else {
				showProgressBar(false);

				// The partition, holes and entity types go into the singleton before
				// startActivity, so the launched screen can read them.
				CourseHolesDataManager.getInstance().setPartition(partition);
				CourseHolesDataManager.getInstance().setAllHoles(holesData);
                CourseHolesDataManager.getInstance().setTeeTypes(entityTypes);

                Intent intent = new Intent(activity.get(), RangeFinderDataCollectActivity.class);
				startActivity(intent);
			}
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int i) {
		if (radioGroup == null || radioGroup.getId() != R.id.holeRadioGroup) {
			return;
		}
		radioGroup.indexOfChild(radioGroup.findViewById(i));
	}

	@Override
	public void changeCourse(CourseSimple courseSimple) {
		settingManager.setOwnGameSelectedCourse(courseSimple.getId());
		courseId = courseSimple.getId();
		courseName = courseSimple.getName();

		new GetCoursePartitionsTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Exactly one of the content layout and the progress frame is visible at a time.
	 */
	private void showProgressBar(Boolean show) {
		onLoadLinearLayout.setVisibility((show) ? View.GONE : View.VISIBLE);
		progressFrameLayout.setVisibility((show) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
		if (view != null) {
			View  root = (View) view.getParent();

			if(root.getId() == R.id.roundSpinner) {
				selectedRoundPosition = i;
				return;
			}

			if (root.getId() == R.id.stateSpinner) {
				// Reselecting the state the course button already holds, for example id 3 while
				// the button has 3, returns without reloading.
				if (selectCourseButton.getStateId() == stateSpinner.getData().get(i).getId()) {
					return;
				}

				settingManager.setOwnGameSelectedState(stateSpinner.getData().get(i).getId());
				onStateSelected();
				return;
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}

}
