/*
 * Lists played games, both tournaments and training rounds, which a pager fragment pushes in
 * through onDataChanged; this fragment downloads nothing itself. Its arguments choose the game
 * type and, optionally, another golfer. A golfer id other than -1 marks a friend's results, which
 * hides the personal page footer and writes that golfer's id and name onto a game before its
 * detail opens. While the view exists, the loading view shows when downloading starts and hides
 * when data arrives.
 */
package cz.seltevex.teetimebase.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.DrawerActivity;
import cz.seltevex.teetimebase.activity.tournament.TournamentResultDetailActivity;
import cz.seltevex.teetimebase.model.DrawerMenu;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.filter.PlayedGame;
import cz.seltevex.teetimebase.model.miniapps.App;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * List of played games by signed user.
 */
public class TournamentPlayedGamesFragment extends BaseListFragment<PlayedGame> implements TournamentPlayedGamesPagerFragment.OnDataChangedListener,View.OnClickListener{

    /**
     * Argument keys; the golfer id reads as -1 when the key is absent.
     */
    public static final String TURNAMENT_TYPE_EXTRA = "tournament_type_extra";
    public static final String GOLFER_ID_EXTRA = "GOLFER_ID_EXTRA";
    public static final String GOLFER_NAME_EXTRA = "GOLFER_NAME_EXTRA";

    private String type = "O";
    private Integer golferId;
    private String golferName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setRetainInstance(false);

        // Arguments must be set before onCreate runs; if the type key is missing, the default "O"
        // is replaced with null.
        this.type = getArguments().getString(TURNAMENT_TYPE_EXTRA);
        this.golferId = getArguments().getInt(GOLFER_ID_EXTRA, -1);
        this.golferName = getArguments().getString(GOLFER_NAME_EXTRA);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    	onStartDownloading();
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The footer with the personal page button is added only for the user's own results.
		if (!resultsOfFriend()) { // zvolime personal page pokud nezobrazujeme
									// vysledky zaskuzebnika 
			View footer = inflater.inflate(R.layout.played_games_footer, null, false);
			
			Button personalPageButton = (Button) footer.findViewById(R.id.personalPageButton);
			personalPageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToPersonalPage();
				}
			});

			SettingManager settingManager = new SettingManager(getActivity());
			if (settingManager.isCourseApp()) {
				App.getInstance(getActivity().getApplicationContext());
				personalPageButton.setBackgroundDrawable(App.getNeutralButtonBackground(getActivity()));
				App.getInstance(getActivity().getApplicationContext());
				personalPageButton.setTextColor(App.getTintColor(getActivity()));
			}
			((ListView) listView).addFooterView(footer);
			// Replaces the listener set above, since a view keeps a single click listener; taps go
			// to onClick, which opens the account item when the host is a DrawerActivity.
			footer.findViewById(R.id.personalPageButton).setOnClickListener(this);
		}

		setListData();
    }

    @Override
    public void onDataChanged(List<PlayedGame> data) {
        // The list is stored even without a view; the list and loading state update only when
        // hasView is true.
        this.data = data;

        if(hasView){
            hideLoadingView();
            reloadListData();
        }
    }

    @Override
    public void onStartDownloading() {
        if(hasView){
            showLoadingView();
        }
    }
    
    public String getType() {
        return type;
    }

    @Override
    public void onListItemClick(AbsListView l, View v, int position, long id) {
        // The footer row's position equals data.size(), so this ignores footer taps and any tap
        // before data arrives.
        if (data == null || position >= data.size()) return;
        PlayedGame tournament = data.get(position);
        Intent intent = new Intent(getActivity(), TournamentResultDetailActivity.class);
    	if (resultsOfFriend()) {
    		// Changes the list item itself so the detail screen shows the friend's game.
    		tournament.setGolferId(golferId);
    		tournament.setGolferName(golferName);
    	}
    	// Game type "R" also marks the detail as one of the user's own games; a null type throws
    	// here.
    	if (tournament.getGameType().equals("R"))
    		intent.putExtra(TournamentResultDetailActivity.FROM_MY_OWN_GAMES_EXTRA, true);            
        intent.putExtra(TournamentResultDetailActivity.FROM_MY_PLAYED_GAMES_EXTRA, true);
        intent.putExtra(TournamentResultDetailActivity.PREVIOUS_ACTIVITY_EXTRA, getActivity().getClass().getName());
    	intent.putExtra("tournamentIdExtra", tournament);
        startActivity(intent);
    }

    private boolean resultsOfFriend() {
    	// golferId is never null after onCreate because getInt returns a primitive; -1 is the
    	// default that means the user's own results.
    	return (golferId != null && golferId != -1);
    }

	@Override
	protected String getTextEmptyView() {
		return getString(R.string.tournament_empty_tab);
	}

	@Override
	protected BaseAdapter getDataListAdapter() {
		return new PlayedGamesListAdapter(); 
	}

	class PlayedGamesListAdapter extends BaseAdapter {

		/**
		 * Day and month only, e.g. "5. 7.".
		 */
		private SimpleDateFormat dateFormat = new SimpleDateFormat("d. M.", Locale.getDefault());
		private LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.tournament_played_games_row, parent, false);
				holder = new ViewHolder();
				holder.timeTextView = (TextView) convertView.findViewById(R.id.dateTimeTextView);
				holder.courseTextView = (TextView) convertView.findViewById(R.id.courseNameTextView);
				holder.nameTextView = (TextView) convertView.findViewById(R.id.tournamentNameTextView);
				holder.gameTypeTextView = (TextView) convertView.findViewById(R.id.gameTypeTextView);
				holder.scoreTextView = (TextView) convertView.findViewById(R.id.scoreTextView);
				holder.hcpTextView = (TextView) convertView.findViewById(R.id.hcpTextView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			PlayedGame game = data.get(position);

			// Handicap before 12.4 and after 11.9 gives "12.4 / <b>11.9</b>", which Html.fromHtml
			// renders with the new handicap in bold.
			String hcpStr = String.format("%s / <b>%s</b>", game.getHcpBefore(), game.getHcpAfter());
			// A brutto score of "999" shows as "--", so "999" with stableford 30 gives "-- / 30".
			// %d needs an integer stableford value.
			String scoreStr = String.format("%s / %d", 
										game.getBttoScore().equals("999") ? "--" : game.getBttoScore(), 
										game.getStablefordScore());
		
			
			holder.nameTextView.setText(game.getName());
			holder.courseTextView.setText(game.getCourseName());
			holder.timeTextView.setText(dateFormat.format(game.getDateTime()));
			
			holder.scoreTextView.setText(scoreStr);
			holder.hcpTextView.setText(Html.fromHtml(hcpStr));
			
			// "O" shows the official label, "N" the no-contest label, and any other type the
			// training label.
			if (game.getGameType().equals("O"))
				holder.gameTypeTextView.setText(R.string.oficial_tournament);
			else if (game.getGameType().equals("N"))
				holder.gameTypeTextView.setText(R.string.nocontest_tournament);
			else
				holder.gameTypeTextView.setText(R.string.trenink_game);
			
			return convertView;
		}
	}

	class ViewHolder{
		public TextView timeTextView;
		public TextView courseTextView;
		public TextView nameTextView;
		public TextView hcpTextView;
		public TextView scoreTextView;
		public TextView gameTypeTextView;
	}

	@Override
	public void onClick(View v) {
		if(getActivity() instanceof DrawerActivity){
			((DrawerActivity)getActivity()).selectItem(DrawerMenu.TYPE.MY_ACCOUNT);
		}
	}

	private void goToPersonalPage() {
	}

}
