/*
 * Shows golf courses in either a list or a map inside one child-fragment container, and keeps the
 * local course data in sync. onActivityCreated restores the last chosen view from preferences,
 * finds or creates the child fragments, and then checks whether any state has no stored courses.
 * With a network it always starts the background InitTask, and without one it asks for a
 * connection only when data is missing. The static states list is filled before the task starts
 * and is passed to it. When the task finishes it hides the spinner, notifies course observers and
 * redraws the map; a successful filter result also redraws the map.
 */
package cz.seltevex.teetimebase.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.courses.FiltrActivity;
import cz.seltevex.teetimebase.database.InitDatabase;
import cz.seltevex.teetimebase.datasource.CourseDataSource;
import cz.seltevex.teetimebase.datasource.StateDataSource;
import cz.seltevex.teetimebase.fragment.reservation.CourseReservationFragment;
import cz.seltevex.teetimebase.model.State;
import cz.seltevex.teetimebase.provider.CourseContentProvider;
import cz.seltevex.teetimebase.util.Network;

import java.util.Iterator;
import java.util.List;

/**
 * Slouzi pro zobrazovani seznamu a mapy
 */
public class GuideFragment extends Fragment implements CourseListFragment.OpenFilerListener{
	/**
	 * Id pozadavku na filtr
	 */
	public static final int FILTER_REQUEST = 0;
	/**
	 * Co se pozobrazuje
	 */
	private ViewType activeView = ViewType.List;
	/**
	 * Seznam regionu
	 */
	private static List<State> states;
	/**
	 * Prave aktivni download
	 */
	private InitTask initTask = null;
	/**
	 * Nastaveni
	 */
	public final static String PREFFILE = "teetime_pref";
	/**
	 * TAg pro mapu
	 */
	public static String MAP_MOVE_ID_KEY = "map_move_key";

	/**
	 * Parametr pro posunuti latitude
	 */
	public static String MAP_LATITUDE_KEY = "map_latitude_key";

	/**
	 * Parametr pro posunuti longitude
	 */
	public static String MAP_LONGITUDE_KEY = "map_longtitude_key";

	
	/**
	 * Fragment pro list-view
	 */
	private CourseListFragment listFragment;
	/**
	 * Fragment pro mapu
	 */
	private MapFragment mapFragment;
	/**
	 * Loading spinner
	 */
	private ProgressBar loadingSpinner;
	/**
	 * Main container fragmentu
	 */
	private FrameLayout mainFragmentContainer;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		// Keeps this instance, including initTask and the child fragment references, across
		// configuration changes; once initTask is set, startTaskIfNotRunnig does not start another
		// task for the life of this instance.
		setRetainInstance(true);
		// Without this, onCreateOptionsMenu and onPrepareOptionsMenu would not be called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guide, container, false);
		// The spinner and the container are always toggled opposite each other by showLoading and
		// hideLoading.
		loadingSpinner = (ProgressBar) view.findViewById(R.id.loadingSpinner);
		mainFragmentContainer = (FrameLayout) view.findViewById(R.id.mainFragmentContainer);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Asks for fine location with request code 1 every time the activity is created.
		requestPermission();
		
		getActivity().setTitle(null);
		
		try{
			// The saved value is a ViewType ordinal; 0, which is List, is used when nothing is
			// saved.
			int defaultView = getActivity().getSharedPreferences(PREFFILE, 0).getInt("fragment_view", 0);
			// An ordinal outside the enum throws ArrayIndexOutOfBoundsException, which is caught
			// below, so activeView keeps its previous value (List on first creation).
			activeView = ViewType.values()[defaultView];
		}catch(Exception e){
			Log.w("MainActivity", "Chyba při zjištování předchozího fragmentu.");
		}
		
		// Must run before onResume, because switchView dereferences both listFragment and
		// mapFragment.
		initFragments();
		
		initDataIfNeeded();
	}


	private void requestPermission() {
		String permission = Manifest.permission.ACCESS_FINE_LOCATION;
		int requestCode = 1;
		requestPermissions(new String[]{permission}, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Redraws the map only when the filter screen returns RESULT_OK; mapFragment has been set
		// by initFragments by then.
		if(requestCode == FILTER_REQUEST && Activity.RESULT_OK == resultCode){
			mapFragment.setUpMap();
		}
	}
	
	/**
	 * Pokud je treba, inicializuje data
	 */
	protected void initDataIfNeeded() {
		super.onStart();

		// Stored in the static field because isEmptyAnyForState and startTaskIfNotRunnig both read
		// it.
		states = getAllStates();
		
		boolean isEmpty = isEmptyAnyForState();
		
		initCourseData(isEmpty);
	}
	
	private List<State> getAllStates() {
		StateDataSource dataSource = new StateDataSource(getActivity().getApplicationContext());
		dataSource.open();
		// The data source is opened and closed around this single query.
		List<State> states = dataSource.getStates("reservation");

		dataSource.close();
		return states;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_filter) {
			openFilter();
			
		} else if (item.getItemId() == R.id.menu_switch_view) {
			switchView();
			
			// Saves the new ordinal so onActivityCreated can restore the same view later; commit()
			// writes synchronously.
			getActivity().getSharedPreferences(PREFFILE, 0).edit().putInt("fragment_view", activeView.ordinal()).commit();
			
		} else if (item.getItemId() == R.id.menu_search && (Build.VERSION.SDK_INT < 11)) {
			// On API levels below 11, the activity's own search request is triggered instead.
			getActivity().onSearchRequested();
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void initFragments() {
		FragmentManager fragmentManager = getChildFragmentManager();
		// Looks up the child fragment by tag first, so a retained or restored fragment is reused
		// and no duplicate is added.
		listFragment = (CourseListFragment) fragmentManager.findFragmentByTag("guideListFragment");
		
		if (listFragment == null) {
			listFragment = new CourseListFragment();
			
			listFragment.setOpenFilerListener(this);
			
			fragmentManager.beginTransaction().add(R.id.mainFragmentContainer, listFragment, "guideListFragment").commit();
		}
		
		mapFragment = (MapFragment) fragmentManager.findFragmentByTag("guideMapFragment");
		
		if (mapFragment == null) {
			// Only created here, not added; switchView adds it under the "guideMapFragment" tag
			// the first time the map is shown.
			mapFragment = new MapFragment();
			
		}
	}
	
	/**
	 * Zjistuje jestli nektery stat nema v databazi zadne hriste
	 * 
	 * @return true, pokud je nektery stat prazdny
	 */
	private boolean isEmptyAnyForState() {
		CourseDataSource dataSource = new CourseDataSource(getActivity().getApplicationContext());
		dataSource.open();
		
		boolean isEmpty = false;
		// Stops at the first state that has zero courses. For example, with three states where the
		// second has none, it returns true after two queries.
		for (State state : states) {
			
			// The selection is a raw where-clause built from the state id, for example
			// "co_state_id = 5".
			int count = dataSource.getCountCoursesByRegionStateId("co_state_id = " +  state.getId());
			if (count == 0) {
				isEmpty = true;
				break;
			}
		}
		
		dataSource.close();
		return isEmpty;
	}

	
	
	/**
	 * Inicializuje data: pri pripojeni spusti stahovani, jinak pri prazdne databazi pozada o pripojeni
	 * 
	 * @param isEmpty jestli nektery stat nema v databazi data
	 */
	private void initCourseData(boolean isEmpty) {
		// With no states there is nothing to sync, and no connection prompt is shown.
		if (states == null || states.size() == 0) {
			return;
		}
		
		if (Network.isNetworkAvailable(getActivity().getApplicationContext())) {
			// The sync runs whenever the network is up; isEmpty only decides whether the spinner
			// is shown and is passed on to InitDatabase.
			startTaskIfNotRunnig(isEmpty);
		}
		
		if (!Network.isNetworkAvailable(getActivity().getApplicationContext()) && isEmpty) {
			// Offline with existing data, nothing happens and the local data is used; the prompt
			// appears only when some state is empty.
			Network.askForInternetConnection(getActivity());
		}
	}
	
	/**
	 * Spusti task ktery stahuje data pokud neprobiha
	 * @param isEmpty je databaze prazdna
	 */
	public void startTaskIfNotRunnig(boolean isEmpty) {
		if (initTask == null) {
			initTask = new InitTask(isEmpty);
			// The thread-pool executor runs the task alongside other AsyncTasks rather than
			// queuing it on the serial default; states arrives as params[0].
			initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, states);
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reapplies the stored view on every resume; this relies on initFragments having set both
		// fragments.
		switchView(activeView);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.activity_main, menu);
		
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
		
	    SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
	    // Binds the SearchView to the searchable configuration of the hosting activity.
	    searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
	    
		searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
			@Override
			public boolean onSuggestionSelect(int position) {
				// Returning false from both callbacks leaves the SearchView's default suggestion
				// handling in place.
				return false;
			}
			
			@Override
			public boolean onSuggestionClick(int position) {
				return false;
			}
		});
		
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		MenuItem menuItem = menu.findItem(R.id.menu_switch_view);
		
		if (menuItem != null) {
			// The icon shows the view you would switch to: the map icon while the list is shown,
			// and the list icon while the map is shown.
			menuItem.setIcon(activeView == ViewType.Map ? R.drawable.ic_action_list_2 : R.drawable.ic_action_map);
		}
	}
	
	public void showTeeTimes(View v) {
		Intent i = new Intent(getActivity(), CourseReservationFragment.class);
		startActivity(i);
	}
	
	private void switchView() {
		switchView(activeView == ViewType.List ? ViewType.Map : ViewType.List);
	} 
	
	
	private void switchView(ViewType newView) {
		if (newView == ViewType.List) {
			getChildFragmentManager().beginTransaction().
				hide(mapFragment).
				show(listFragment).
				commit();
				
		} else { 
			// The map fragment is added lazily when it is first shown; after that only visibility
			// is swapped.
			if (!mapFragment.isAdded()) {
				getChildFragmentManager().beginTransaction().add(R.id.mainFragmentContainer, mapFragment, "guideMapFragment").
						hide(listFragment).
						show(mapFragment).
						commit();
				
			} else {
				getChildFragmentManager().beginTransaction().
					hide(listFragment).
					show(mapFragment).
					commit();				
			}
		} 
		
		activeView = newView;
		// Invalidates the menu so that onPrepareOptionsMenu updates the switch icon.
		getActivity().supportInvalidateOptionsMenu();
	}
	
	public MapFragment getMapFragment() {
		
		return mapFragment;
	}

	
	public static enum ViewType {
		List, Map;
	}

	@Override
	public void openFilter() {
		Intent i = new Intent(getActivity(), FiltrActivity.class);
		startActivityForResult(i, FILTER_REQUEST);
	}

	public ViewType getActiveView() {
		return activeView;
	}

	
	public void setActiveView(ViewType activeView) {
		this.activeView = activeView;
	}
	
	private void showLoading() {
		// AsyncTask marks itself RUNNING before calling onPreExecute, so this check passes when it
		// is called from there.
		if (initTask != null && initTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadingSpinner.setVisibility(View.VISIBLE);
			mainFragmentContainer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Skryje loading
	 * @param animated jestli skryt s animaci
	 *
	 * @return vzdy true
	 */
	private boolean hideLoading(boolean animated) {
		// getView() is null once the fragment's view is destroyed; the views are then left
		// untouched.
		if (getView() != null) {
			if (animated) {
				loadingSpinner.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
				mainFragmentContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
			}
			
			loadingSpinner.setVisibility(View.GONE);
			mainFragmentContainer.setVisibility(View.VISIBLE);
		}
		return true;
	}
	
	/**
	 * Task pro spusteni inicializace dat
	 */
	class InitTask extends AsyncTask<List<State>, Void, Exception> {
		/**
		 * Defaultne true
		 */
		boolean showLoading = true;
		/**
		 * Context aplikace
		 */
		Context context;
		/**
		 * 
		 * @param showLoading zobrazuj loading
		 */
		public InitTask(boolean showLoading) {
			// Receives the isEmpty result: the spinner is shown only when some state had no
			// courses, and otherwise the sync runs silently.
			this.showLoading = showLoading;
			// Taken at construction, on the UI thread, so that doInBackground and onPostExecute do
			// not call getActivity() for a context.
			this.context = getActivity().getApplicationContext();
		}
		
		@Override
		protected void onPreExecute() {
			if (showLoading) {
				showLoading();
			}
			
		}
		@SuppressWarnings("unchecked")
		@Override
		protected Exception doInBackground(List<State>... params) {
			try {
				InitDatabase.initGolfCourses(context, params[0], showLoading);
				
			} catch (Exception e) {
				e.printStackTrace();
				// Returns the exception as the result instead of throwing, so onPostExecute can
				// show the failure dialog.
				return e;
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Exception result) {
			if (showLoading) {
				hideLoading(true);
			}
			
			if (result != null) {
				// The failure dialog is shown only while the fragment is still attached to an
				// activity.
				if (getActivity() != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(getActivity().getString(R.string.synchronization_failed));
					builder.setPositiveButton(android.R.string.ok, null);
					builder.show();
				}
				
			}
			
			try {
				// Observers of the default course URI are notified after both success and failure,
				// so they re-query whatever data is stored.
				context.getContentResolver().notifyChange(CourseContentProvider.CONTENT_DEFAULT_URI, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (mapFragment != null) {
				// Redraws the map with the freshly synced data.
				getMapFragment().setUpMap();
			}
		}
		
	}
}
