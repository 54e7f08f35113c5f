/*
 * Manages the user's favorite courses and favorite regions. It loads both lists from local data
 * sources and lets the user pick a state, which filters the region spinner and the course picker.
 * A region pick, a course pick or a trash click each becomes an AddRemoveItemTask. Each task first
 * updates the server on a pool thread, and only if that succeeds does it update the local database
 * and the on-screen list; a failure shows an alert instead. serverCourseIds holds the course ids
 * last sent to the server and is guarded by its own monitor, because course tasks run in parallel
 * and each sends the whole id list.
 */
package cz.seltevex.teetimebase.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import cz.seltevex.teetimebase.AppController;
import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.adapter.CountryArrayAdapter;
import cz.seltevex.teetimebase.adapter.FavoriteCoursesListAdapter;
import cz.seltevex.teetimebase.adapter.FavoriteRegionListAdapter;
import cz.seltevex.teetimebase.adapter.LeftDrawableArrayAdapter;
import cz.seltevex.teetimebase.datasource.FavoriteCourseDataSource;
import cz.seltevex.teetimebase.datasource.FavoriteRegionDataSource;
import cz.seltevex.teetimebase.datasource.RegionDataSource;
import cz.seltevex.teetimebase.datasource.StateDataSource;
import cz.seltevex.teetimebase.model.CourseSimple;
import cz.seltevex.teetimebase.model.Region;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.State;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.util.SelectCourseButton;
import cz.seltevex.teetimebase.view.FavoriteListLinearLayout;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;
import cz.seltevex.teetimebase.ws.WebServiceException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PersonalSettingsFavoriteCoursesFragment extends FixedFragment implements SelectCourseButton.OnChengeCouseListener, FavoriteCoursesListAdapter.FavoriteCourseListener, FavoriteRegionListAdapter.FavoriteRegionListener, AdapterView.OnItemSelectedListener{
	/**
	 * Id given to the placeholder region at position 0 of the region spinner; onItemSelected
	 * checks only the spinner position, not this id, to ignore it.
	 */
	public static final Integer favoriteCoursesId = -2;
	
	SettingManager settingsManager;	
	SelectCourseButton selectCourseButton;
	FavoriteListLinearLayout favoriteCoursesLinearLayout;
	FavoriteListLinearLayout favoriteRegionsLinearLayout;	
	Spinner regionSpinner;
	Spinner stateSpinner;	

	/**
	 * Backing list handed to regionAdapter; setRegionSpinnerData refills it in place rather than
	 * reassigning the field.
	 */
	private List<Region> regionSpinnerData = new ArrayList<Region>();
	private List<State> stateSpinnerData = new ArrayList<State>();
	ArrayAdapter<Region> regionAdapter;
	ArrayAdapter<State> stateAdapter;
	/**
	 * Selected state, overwritten from the saved global setting in initStateSpinnerData and on
	 * each state-spinner pick; it filters the regions and the course picker.
	 */
	Integer stateId = AppController.defaultState;
	
	UserManager userManager;
	List<CourseSimple> favoriteCourses;
	/**
	 * Course ids as last sent to the server. Every read and write holds this list's monitor, so
	 * each concurrent course task builds its new id list from the previous task's committed
	 * result.
	 */
	private final List<Integer> serverCourseIds = new ArrayList<Integer>();
	List<Region> favoriteRegions;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_personal_settings_favorite_course,
				container, false);

		// This fragment is passed as the listener, so a picked course arrives in changeCourse.
		selectCourseButton = new SelectCourseButton((TextView) view.findViewById(R.id.courseButton),getString(R.string.spinner_course), this, false);
		
		favoriteCoursesLinearLayout = (FavoriteListLinearLayout) view.findViewById(R.id.favoriteCoursesLinearLayout);
		favoriteRegionsLinearLayout = (FavoriteListLinearLayout) view.findViewById(R.id.favoriteRegionLinearLayout);
		regionSpinner = (Spinner) view.findViewById(R.id.regionSpinner);
		stateSpinner = (Spinner) view.findViewById(R.id.stateSpinner);
		
		// Supplies the user id that every AddRemoveItemTask receives as its first parameter.
		userManager = new UserManager(getActivity().getApplicationContext());
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		regionSpinner = (Spinner)view.findViewById(R.id.regionSpinner);
		stateSpinner = (Spinner)view.findViewById(R.id.stateSpinner);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// settingsManager must exist before initStateSpinner, which reads the saved state from it.
		// The state spinner must be set up before the region spinner, because regions are loaded
		// for stateId.
		settingsManager = new SettingManager(getActivity().getApplicationContext());

		initStateSpinner();
		initRegionSpinner();		
		initFavoriteCoursesList();
		initFavoriteRegion();
	}

	// Spinners
	private void initRegionSpinner(){
		regionAdapter  = new LeftDrawableArrayAdapter<Region>(
				getActivity(),
				android.R.layout.simple_spinner_item,
				regionSpinnerData,
				R.drawable.ic_compas);

		regionAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
		regionSpinner.setAdapter(regionAdapter);		
		regionSpinner.setOnItemSelectedListener(this);
		setRegionSpinnerData();
	}
	
	/**
	 * Sorts the regions before prepending the placeholder, so the placeholder always ends up at
	 * position 0, which onItemSelected treats as "nothing picked".
	 */
	private void setRegionSpinnerData(){
		RegionDataSource regionDS = new RegionDataSource(getActivity().getApplicationContext());
		regionDS.open();
		List<Region> regions = regionDS.getRegionsByStateId(stateId);
		regionDS.close();
		Collections.sort(regions);
		regions.add(0, getPreferedRegion());
		regionSpinnerData.clear();
		regionSpinnerData.addAll(regions);
		regionAdapter.notifyDataSetChanged();
		regionSpinner.setSelection(0);
	}
	
	private void initFavoriteCoursesList(){
		FavoriteCourseDataSource coursesDS = new FavoriteCourseDataSource(getActivity().getApplicationContext());
		coursesDS.open();
		favoriteCourses = coursesDS.getAllData();
		coursesDS.close();
		// Seeds the server id mirror from the local favorites under the same lock the tasks use.
		synchronized(serverCourseIds){
			serverCourseIds.clear();
			for(CourseSimple course : favoriteCourses){
				serverCourseIds.add(course.getId());
			}
		}
		FavoriteCoursesListAdapter listAdapter = new FavoriteCoursesListAdapter(getActivity().getApplicationContext(),favoriteCourses);
		favoriteCoursesLinearLayout.setAdapter(listAdapter);
		listAdapter.setOnRegistrationSelectedListener(this);
	}
	
	private void initFavoriteRegion(){
		FavoriteRegionDataSource favoriteRegionDS = new FavoriteRegionDataSource(getActivity().getApplicationContext()); 
		favoriteRegionDS.open();
		favoriteRegions = favoriteRegionDS.getAllData();
		favoriteRegionDS.close();
		FavoriteRegionListAdapter listAdapter = new FavoriteRegionListAdapter(getActivity().getApplicationContext(),favoriteRegions);
		favoriteRegionsLinearLayout.setAdapter(listAdapter);
		listAdapter.setListener(this);
	}
	
	// Placeholder entry shown first in the region spinner
	private Region getPreferedRegion(){
		Region region = new Region();
		region.setId(favoriteCoursesId);
		region.setName(getString(R.string.select_region));
		return region;
	}
	
	private void initStateSpinner(){		
		initStateSpinnerData();
		
		stateAdapter  = new CountryArrayAdapter(
				getActivity(),
				android.R.layout.simple_spinner_item,
				stateSpinnerData); 

		stateAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
		stateSpinner.setAdapter(stateAdapter);		
		initStateSpinnerData();
		stateSpinner.setOnItemSelectedListener(this);
		// Selects the saved state's position, or the first state when the saved id is not listed.
		stateSpinner.setSelection(getStatePosition(stateId));
	}
	
	/**
	 * Compares int values, because == on two Integer objects compares references. Example: ids [3,
	 * 5, 8] with stateId 5 give 1; stateId 9 gives 0.
	 */
	private Integer getStatePosition(Integer stateId) {
		for(int i = 0;i < stateSpinnerData.size();i++){
			if(stateSpinnerData.get(i).getId().intValue() == stateId.intValue()){
				return i;
			}
		}
		return 0;
	}

	private void initStateSpinnerData(){
		stateId = settingsManager.getGlobalSelectedState();
		StateDataSource stateDS = new StateDataSource(getActivity().getApplicationContext());
		stateDS.open();
		// Only states returned for the "reservation" argument are offered, sorted by their natural
		// order.
		List<State> states = stateDS.getStates("reservation");
		Collections.sort(states);
		stateSpinnerData = states;
		stateDS.close();
	}
	
	@Override
	public void changeCourse(CourseSimple courseSimple) {
		// doInBackground reads only params[0], the user id; the course itself travels in the task.
		// The button is reset right away, without waiting for the server result.
		new AddRemoveItemTask(getActivity(), Type.INSERT, courseSimple).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,userManager.getUserId(),courseSimple.getId());
		selectCourseButton.setDefaultText();
	}
	
	@Override
	public void onDeleteClick(CourseSimple course, int position) {
		// Only the user id is passed; the course to remove is held by the task.
		new AddRemoveItemTask(getActivity(), Type.DELETE, course).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,userManager.getUserId());		
	}
	
	
	public enum Type{DELETE,INSERT}
	/**
	 * Performs one server update for either a single course or a single region, chosen by which
	 * constructor was used; the other field stays null. The activity is weakly held so a pending
	 * task does not keep a closed screen alive. Local lists and the database change only after the
	 * server call succeeds.
	 */
	public class AddRemoveItemTask extends AsyncTask<Integer,Void, Exception>{
		private WeakReference<Activity> activity;
		private CourseSimple courseSimple;
		private Region region;
		private Type type;
		
		public AddRemoveItemTask(Activity activiy,Type type, CourseSimple courseSimple){
			this.activity = new WeakReference<Activity>(activiy);
			this.type = type;
			this.courseSimple=courseSimple;
		}

		public AddRemoveItemTask(Activity activiy,Type type, Region region){
			this.activity = new WeakReference<Activity>(activiy);
			this.type = type;
			this.region=region;
		}

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }
	    @Override
	    protected Exception doInBackground(Integer... params) {
	    	Integer userId = params[0];
	    	try {
	    		if(courseSimple != null){
	    			// Holding the lock across the network call serialises course tasks.
	    			// serverCourseIds is replaced only after the server call returns, so a failed
	    			// call leaves it unchanged.
	    			synchronized(serverCourseIds){
		    			List<Integer> coursesId = getCourseIDsList();
		    			new TeeTimeRestClientProxy().setPersonalFavoriteCourses(userId,coursesId);
		    			serverCourseIds.clear();
		    			serverCourseIds.addAll(coursesId);
	    			}
	    		} 
	    		else if(region != null){
	    			if(type == Type.DELETE){
	    				new TeeTimeRestClientProxy().removePersonalFavoriteRegion(userId, region.getId());
	    			}else{
	    				new TeeTimeRestClientProxy().setPersonalFavoriteRegion(userId, region.getId());
	    			}
	    		}
			} catch (Exception e) {
				e.printStackTrace();
				return e;
			}
	    	return null;
	    }
	    @Override
	    protected void onPostExecute(Exception exception) {
	    	// The activity is gone, so neither a dialog nor any local list or database change
	    	// happens.
	    	if(activity.get() == null){
	    		return;
	    	}
	    	if (exception != null) {
	    		AlertDialog.Builder errorDialog = new AlertDialog.Builder(activity.get());
			   // WebServiceException messages are shown as they are; other failures get the
			   // generic favorite-course error string, for region tasks too.
			   if(exception instanceof WebServiceException){
		    		errorDialog.setMessage(exception.getMessage());
			   }else{
				   errorDialog.setMessage(activity.get().getString(R.string.error_set_favorit_course) );
			   }
			   errorDialog.setPositiveButton(android.R.string.ok, null);
			   errorDialog.show();
	    	} else if(courseSimple != null){
    			addRemoveCourse();
    		} else if (region != null){
    			addRemoveRegion();
    		}
	    }
	    
	    /**
	     * Copies serverCourseIds and applies this task's change to the copy; the caller must hold
	     * the serverCourseIds lock. Example: ids [4, 7]; an INSERT of 9 gives [4, 7, 9], and a
	     * DELETE of 7 gives [4].
	     */
	    private List<Integer> getCourseIDsList(){
			List<Integer> coureIds = new ArrayList<Integer>();
			for(Integer courseId : serverCourseIds){
		    	coureIds.add(courseId);
		    }
			if(type == Type.INSERT){
		    	coureIds.add(courseSimple.getId());
			}
			else{
				// indexOf yields an int, so remove(int) drops the first matching entry by
				// position.
				coureIds.remove(coureIds.indexOf(courseSimple.getId()));
			}
			return coureIds;
		}
	    	
	    /**
	     * Applies the change to favoriteCourses, then writes the whole list to the local database,
	     * so the stored rows follow the in-memory list.
	     */
	    public void addRemoveCourse(){
			if(type == Type.DELETE){
	    		favoriteCourses.remove(courseSimple);
	    	}
	    	else if(type == Type.INSERT){
	    		favoriteCourses.add(courseSimple);
	    	}
			FavoriteCourseDataSource favoriteCourseDS = new FavoriteCourseDataSource(activity.get().getApplicationContext());
			favoriteCourseDS.open();
			favoriteCourseDS.createAfterDeleteTransactional(favoriteCourses);
			favoriteCourseDS.close();
	    	favoriteCoursesLinearLayout.getAdapter().notifyDataSetChanged();
	    }
	    
    	/**
    	 * The region list is rebuilt from the database through initFavoriteRegion while attached,
    	 * rather than by editing the in-memory list.
    	 */
    	public void addRemoveRegion(){
    		FavoriteRegionDataSource favoriteRegionDS = new FavoriteRegionDataSource(activity.get().getApplicationContext());
	    	favoriteRegionDS.open();
    		if(type == Type.DELETE){
    			favoriteRegionDS.deleteRegionById(region.getId());
    		}else if(type == Type.INSERT){
	    		favoriteRegionDS.createSingle(region);
	    	}
    		favoriteRegionDS.close();
    		// This is the fragment's getActivity. The database change above happens even when the
    		// fragment is detached, but the list is rebuilt only while it is attached.
    		if(getActivity() != null)
	    		initFavoriteRegion();
	    }
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDeleteClick(Region region, int position) {
		// Only the user id is passed; the region to remove is held by the task.
		new AddRemoveItemTask(getActivity(), Type.DELETE, region).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,userManager.getUserId());
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
		if(view != null){	
			// Both spinners share this listener, so the selected view's parent tells which one
			// fired.
			if(view.getParent() == regionSpinner){
				// Position 0 is the placeholder. Resetting to 0 after starting an insert fires
				// this listener again with position 0, which does nothing, so the spinner acts as
				// a one-shot action list.
				if (position != 0){
	        		Region region = regionSpinnerData.get(position);			        		
	        		new AddRemoveItemTask(getActivity(), Type.INSERT, region).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,userManager.getUserId());
					regionSpinner.setSelection(0);
	        	}
			}
			if(view.getParent() == stateSpinner) {
				// A state pick is saved globally, then the region spinner and the course picker
				// are reloaded for that state.
				stateId = stateSpinnerData.get(position).getId();
				settingsManager.setGlobalSelectedState(stateId);
				setRegionSpinnerData();
				selectCourseButton.setStateId(stateId);
				selectCourseButton.initCourseButtonData(getActivity(), getView(), getChildFragmentManager());
			}
		}
		else{
			// When no item view is passed, only the course picker is reconfigured for the current
			// stateId.
			selectCourseButton.setStateId(stateId);
			selectCourseButton.initCourseButtonData(getActivity(), getView(), getChildFragmentManager());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
