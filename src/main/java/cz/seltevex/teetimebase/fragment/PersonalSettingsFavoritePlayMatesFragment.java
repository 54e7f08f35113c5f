/*
 * Shows the user's favorite play mates from the local database and keeps them in step with the
 * server. Adding starts a player finder whose result arrives in onActivityResult; deleting comes
 * from the list's trash click. Both run an AddRemoveItemTask that calls the server and, on
 * success, rewrites the local table and reloads the list from it. A refresh menu item reruns
 * LoginAndInitPlayMatesTask and reloads the same list object in place. Every change to
 * favoritePlayers is followed by notifyDataSetChanged and a visibility update of the list, empty
 * and loading views.
 */
package cz.seltevex.teetimebase.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.PlayerFinderActivity;
import cz.seltevex.teetimebase.adapter.FavoritePlayMatesListAdapter;
import cz.seltevex.teetimebase.asynch.LoginAndInitPlayMatesTask;
import cz.seltevex.teetimebase.datasource.PlayMateDataSource;
import cz.seltevex.teetimebase.model.PlayMate;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.util.SelectCourseButton;
import cz.seltevex.teetimebase.view.FavoriteListLinearLayout;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;
import cz.seltevex.teetimebase.ws.WebServiceException;

import java.lang.ref.WeakReference;
import java.util.List;

public class PersonalSettingsFavoritePlayMatesFragment extends Fragment implements FavoritePlayMatesListAdapter.FavoritePlayMatesListener, View.OnClickListener{
	/**
	 * Request code used to start the player finder and matched in onActivityResult.
	 */
	public static final int PLAYER_REQUEST = 0;
	
	FavoriteListLinearLayout favoritePlayersLinearLayout;
	SelectCourseButton selectCourseButton;
	FrameLayout emptyView;
	FrameLayout loadingFrameLayout;
	TextView addPlayerButton;
	UserManager userManager;
	
	List<PlayMate> favoritePlayers;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for the refresh item to reach onOptionsItemSelected.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_personal_settings_favorite_playmates, container, false);
		
		favoritePlayersLinearLayout = (FavoriteListLinearLayout) view.findViewById(R.id.favoritePlayersLinearLayout);
		emptyView = (FrameLayout) view.findViewById(R.id.emptyView);
		loadingFrameLayout = (FrameLayout) view.findViewById(R.id.loadingFrameLayout);
		
		addPlayerButton = (TextView)view.findViewById(R.id.addPlayerButton);
		addPlayerButton.setOnClickListener(this);
		userManager = new UserManager(getActivity().getApplicationContext());
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initFavoritePlayersList();
		// Rebuilds the options menu now that the fragment is attached to its activity.
		getActivity().supportInvalidateOptionsMenu();
	}
	

	private void initFavoritePlayersList(){
		PlayMateDataSource playerDS = new PlayMateDataSource(getActivity().getApplicationContext());
		playerDS.open();
		favoritePlayers = playerDS.getPlayMates();
		playerDS.close();
		FavoritePlayMatesListAdapter playersListAdapter = new FavoritePlayMatesListAdapter(getActivity().getApplicationContext(),favoritePlayers);
		playersListAdapter.setHideLoadHasYouInPlayMates(true);
		playersListAdapter.setShowTrash(true);
		favoritePlayersLinearLayout.setAdapter(playersListAdapter);
		
		playersListAdapter.setOnRegistrationSelectedListener(this);
		showEmptyView(favoritePlayers);
	}

	// A null list means loading is in progress
	private void showEmptyView(List<PlayMate> players) {
		// The size checks read the favoritePlayers field, not the argument, so the field must
		// already hold a list even when called with null. The null case then overrides everything
		// to show only the loading frame. Example: an empty list shows only emptyView.
		favoritePlayersLinearLayout.setVisibility(favoritePlayers.size() == 0 ? View.GONE : View.VISIBLE);
		emptyView.setVisibility(favoritePlayers.size() == 0 ? View.VISIBLE : View.GONE);
		loadingFrameLayout.setVisibility(View.GONE);
		if(players == null){
			loadingFrameLayout.setVisibility(View.VISIBLE);
			favoritePlayersLinearLayout.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public void onDeleteClick(PlayMate playMate, int position) {
		new AddRemoveItemTask(getActivity(),Type.DELETE,playMate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,userManager.getUserId());
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		   case (PLAYER_REQUEST) : {
			   if (resultCode == Activity.RESULT_OK) {
				   // The chosen player is read as a Serializable extra under "PLAYER_TAG"; any
				   // other result code adds nothing.
				   PlayMate playMate = (PlayMate)data.getSerializableExtra("PLAYER_TAG");
				   new AddRemoveItemTask(getActivity(),Type.INSERT,playMate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,userManager.getUserId());
			   }
		      break;
		   }
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(),PlayerFinderActivity.class);
		intent.putExtra( PlayerFinderFragment.PLAYER_FINDER_TYPE_EXTRA, PlayerFinderFragment.FAVORITE_PLAYMATES);
		intent.putExtra(PlayerFinderFragment.WITHOUT_REFRESH_KEY,true);
		// Started through the parent fragment, so a parent fragment is required; this fragment
		// adds the player only when onActivityResult sees PLAYER_REQUEST with RESULT_OK.
		getParentFragment().startActivityForResult(intent, PLAYER_REQUEST);
	}

	
	/* Refresh action*/
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_refresh:
        	// Refreshes with the stored user name and password.
        	LoginAndInitPlayMatesTask refreshMatesDataTask = new LoginAndInitPlayMatesTask(getActivity(), userManager.getUserName(), userManager.getPassword()){
        		@Override
        		protected void onPreExecute() {
        			super.onPreExecute();
       				loadingFrameLayout.setVisibility(View.VISIBLE);
       				showEmptyView(null);
        		}
        		
		    	@Override
		    	protected void onPostExecute(Exception exception) {
		    		super.onPostExecute(exception);
		       		// Checks this fragment's attachment before touching its views or opening the
		       		// data source.
		       		if(PersonalSettingsFavoritePlayMatesFragment.this.getActivity() == null){
		       			return;
		       		}
		       		loadingFrameLayout.setVisibility(View.GONE);
		       		
		    		PlayMateDataSource playMateDS = new PlayMateDataSource(PersonalSettingsFavoritePlayMatesFragment.this.getActivity().getApplicationContext());
		    		playMateDS.open();
    				// Refilled in place so the list object given to the adapter is kept.
    				favoritePlayers.clear();
    				favoritePlayers.addAll(playMateDS.getPlayMates());
		    		playMateDS.close();
		    		favoritePlayersLinearLayout.getAdapter().notifyDataSetChanged();	    			
		    		showEmptyView(favoritePlayers);
		    	}
	    	};
	    	refreshMatesDataTask.setWithDialog(false);
	    	refreshMatesDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            break;
        default:
            break;
        }
        // super's result is returned for every item, the refresh item included.
        return super.onOptionsItemSelected(item);
	}
	
	public enum Type{DELETE,INSERT}
	/**
	 * Runs one server insert or delete of a single play mate. Before the call, the player is taken
	 * out of the list; on failure it is restored, and on success the local table is rewritten.
	 */
	public class AddRemoveItemTask extends AsyncTask<Integer,Void, Exception>{
		private WeakReference<Activity> activity;
		private PlayMate playMate;
		private Type type;
		private boolean removed;
		
		public AddRemoveItemTask(Activity activiy,Type type, PlayMate playMate){
			this.activity = new WeakReference<Activity>(activiy);
			this.type = type;
			this.playMate=playMate;
		}
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        // Runs for both types. removed records whether the player was listed, so a failure can
	        // put it back; an INSERT of an already listed player also hides it until the task
	        // finishes.
	        removed = favoritePlayers.remove(playMate);
	        favoritePlayersLinearLayout.getAdapter().notifyDataSetChanged();
	    }
	    @Override
	    protected Exception doInBackground(Integer... params) {
	    	Integer userId = params[0];
	    	try {
	    		if(type == Type.INSERT){
	    			new TeeTimeRestClientProxy().setPersonalFavoritePlayMate(userId, playMate.getId());
	    		}
	    		else if(type == Type.DELETE){
	    			new TeeTimeRestClientProxy().removePersonalFavoritePlayMate(userId, playMate.getId());
	    		}
			} catch (Exception e) {
				e.printStackTrace();
				return e;
			}
	    	return null;
	    }
	    @Override
	    protected void onPostExecute(Exception exception) {
	    	if(activity.get() == null){
	    		return;
	    	}
	    	if (exception != null) {
	    		AlertDialog.Builder errorDialog = new AlertDialog.Builder(activity.get());
			   if(exception instanceof WebServiceException){
		    		errorDialog.setMessage(exception.getMessage());
			   }else{
				   errorDialog.setMessage(activity.get().getString(R.string.error_set_favorit_course) );
			   }
			   errorDialog.setPositiveButton(android.R.string.ok, null);
			   errorDialog.show();
			   // The player is re-added only if onPreExecute removed it, and it goes to the end of
			   // the list, not to its old position.
			   if(removed){
				   favoritePlayers.add(playMate);
			   }
			   favoritePlayersLinearLayout.getAdapter().notifyDataSetChanged();
	    	} else if(getActivity() != null){
    				addRemovePlayMate();
    		}
	    }
	    
	    public void addRemovePlayMate(){
			if(type == Type.DELETE){
	    		favoritePlayers.remove(playMate);
	    	}
	    	else if(type == Type.INSERT && !favoritePlayers.contains(playMate)){
	    		favoritePlayers.add(playMate);
	    	}
			PlayMateDataSource playmateDS = new PlayMateDataSource(getActivity().getApplicationContext());
			playmateDS.open();
			
			// The whole list is written and then read back, so the in-memory contents and order
			// follow what the data source returns.
			playmateDS.createAfterDeleteTransactional(favoritePlayers);
			favoritePlayers.clear();
			favoritePlayers.addAll(playmateDS.getPlayMates());
	    	playmateDS.close();
	    	favoritePlayersLinearLayout.getAdapter().notifyDataSetChanged();
	    	showEmptyView(favoritePlayers);
	    }
	}
	
}
