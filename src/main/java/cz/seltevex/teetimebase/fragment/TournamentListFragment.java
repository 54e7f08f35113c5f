/*
 * Shows tournaments from the web service in a list with sticky day headers, and repeats the user's
 * favorite tournaments at the top under their own header. The shared TournamentFilter singleton
 * supplies the query. The options menu opens the filter screen; when it returns OK, the filter is
 * read again, the data is downloaded again and the filter indicator is refreshed.
 * downloadDataFromWS builds the list that the inner adapter reads from the base class's data
 * field, so both rows and headers depend on the favorites it prepends. When the local state table
 * is empty and the network is up, a background task fills states and regions.
 */
package cz.seltevex.teetimebase.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.tournament.TournamentDetailActivity;
import cz.seltevex.teetimebase.activity.tournament.TournamentFilterActivity;
import cz.seltevex.teetimebase.asynch.InitStatesRegionsTask;
import cz.seltevex.teetimebase.datasource.StateDataSource;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.model.tournament.Tournament;
import cz.seltevex.teetimebase.model.tournament.TournamentFilter;
import cz.seltevex.teetimebase.util.DateHelper;
import cz.seltevex.teetimebase.util.Network;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Fragment for displaying list of tournaments.
 */
public class TournamentListFragment extends BaseLoadingListFragment<Tournament> implements AdapterView.OnItemClickListener{

	/**
	 * Reference to the TournamentFilter singleton, read again after the filter screen returns OK
	 * so the next download uses the current criteria.
	 */
	protected TournamentFilter tournamentFilter;
	StickyListHeadersListView stickyList;
	/**
	 * Count of locally stored states of type "reservation"; zero triggers the states-and-regions
	 * task in onActivityCreated.
	 */
	int numberOfStates=0;
	
	/**
	 * Clones of downloaded tournaments whose ids are among the filter's favorites, each flagged
	 * favorite; cleared and rebuilt on every download.
	 */
	private List<Tournament> favorites = new ArrayList<Tournament>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tournamentFilter = TournamentFilter.getInstance();
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.tournament_list, container, false);

		this.loadingProgressBar = (ProgressBar) view.findViewById(R.id.loadingSpinner);
		this.emptyTextView = (TextView)view.findViewById(android.R.id.empty);
		this.noConnectionView = view.findViewById(R.id.noConnectionView);
		this.tryConnectAgainButton = (Button)view.findViewById(R.id.tryAgainButton);

		this.emptyTextView.setText(getTextEmptyView());
		this.listView = view.findViewById(android.R.id.list);
		// The layout's android.R.id.list view must be a StickyListHeadersListView, or this cast
		// throws.
		stickyList = (StickyListHeadersListView) listView;
		stickyList.setOnItemClickListener(this);
		setFilterNotification(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle(R.string.tournaments);
		
		TournamentListAdapter tla=new TournamentListAdapter();
		stickyList.setAdapter(tla);
		StateDataSource  stateDataSource = new StateDataSource(getActivity());
	    stateDataSource.open();
	    // The data source is opened just before the query and closed right after it, so the count
	    // is read once each time the activity is created.
	    numberOfStates =stateDataSource.getStates("reservation").size();
		stateDataSource.close();
		// naplneni tabulky stavu a oblasti
		if (numberOfStates==0) {
			// Without a network nothing starts, the table stays empty, and the check runs again
			// the next time the activity is created.
			if (Network.isNetworkAvailable(getActivity().getApplicationContext())) {
				InitStatesRegionsTask task = new InitStatesRegionsTask(getActivity());
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
	
	@Override
	protected void setListData() {
		super.setListData();
		// Attaches the adapter held by the base class; the cast holds because getDataListAdapter
		// below creates a TournamentListAdapter.
		stickyList.setAdapter((TournamentListAdapter)dataListAdapter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == TournamentFilterActivity.FILTER_REQUEST && resultCode == Activity.RESULT_OK) {
			tournamentFilter = TournamentFilter.getInstance();
			executeDownloadDataTask();
			setFilterNotification(getView());
		}
		// Checked on every result, including the detail screen opened with request code 35, so any
		// screen that sets needsReload causes a reload here; the flag is cleared first so it acts
		// once.
		if (TournamentFilter.getInstance().isNeedsReload()) {
			TournamentFilter.getInstance().setNeedsReload(false);
			executeDownloadDataTask();
		}
		
	}

	private void setFilterNotification(View view) {
		String filterNotification = tournamentFilter.describeYourself(getContext());

		final TextView filterIndicator = (TextView) view.findViewById(R.id.filterIndicator);
		// An empty description hides the indicator; the text is set either way.
		filterIndicator.setVisibility(TextUtils.isEmpty(filterNotification) ? View.GONE : View.VISIBLE);
		filterIndicator.setText(filterNotification);
	}

	@Override
	protected String getTextEmptyView() {
		return getString(R.string.tournaments_empty_view);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.tournaments, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.action_filter){
			startActivityForResult(new Intent(getActivity(), TournamentFilterActivity.class), TournamentFilterActivity.FILTER_REQUEST);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected List<Tournament> downloadDataFromWS(TeeTimeRestClientProxy proxy) throws Exception {
		// Golfer id read through UserManager, sent to the web service together with the filter.
		Integer golferId = new UserManager(getActivity().getApplicationContext()).getGolferId();
		List<Tournament> downloadedData = proxy.getTournaments(tournamentFilter, golferId, getActivity().getApplicationContext());
		if (downloadedData!=null) {
			Date today = new Date();
			// Stores the index of the first tournament dated after now; for yesterday, today at
			// 18:00 and tomorrow, checked at noon today, it stores 1. If none is later,
			// todayPositition keeps its previous value. The index refers to the list before the
			// favorites are prepended.
			for (int i = 0; i < downloadedData.size(); i++) {
				if (downloadedData.get(i).getDateTime().after(today)) {
					todayPositition = i;
					break;
				}
			}
			List<String> favInFilter = TournamentFilter.getInstance().getFavorites();
			favorites.clear();
			for (Tournament tournament : downloadedData) {
				// Favorites are matched by the string form of the tournament id against the
				// filter's stored ids. Each match is cloned, so the original stays in its date
				// section and only the copy carries the favorite flag.
				if (favInFilter.contains(tournament.getId().toString())) {
					Tournament clone=tournament.getClone();
					clone.setFavorite(true);
					favorites.add(clone);
				}
			}
			// Prepends the clones in download order, so each favorite appears twice: once at the
			// top and once under its date. For example, 10 tournaments with 2 favorites give 12
			// rows.
			downloadedData.addAll(0, favorites);
		}
		return downloadedData;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View selectedView, int position, long id) {
		Intent intent = new Intent(getActivity(), TournamentDetailActivity.class);
		// position indexes data directly, including the favorite clones at the top; request code
		// 35 reaches only the needsReload check in onActivityResult.
		intent.putExtra("tournamentExtra", data.get(position));
		startActivityForResult(intent, 35);
	}

	@Override
	protected BaseAdapter getDataListAdapter() {
		return new TournamentListAdapter();
	}

	class TournamentListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

		/**
		 * Day and month on the first line and time on the second, e.g. "5. 07." above "14:30".
		 */
		private static final String DATE_FORMAT = "d. MM.\nHH:mm";
		private static final String HEADER_DATE_FORMAT = "EE, d. MMMM yyyy";

		/**
		 * Captured when the adapter is created; lock icons compare against this moment, not
		 * against the time a row is drawn.
		 */
		private Date now = new Date();
		private LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());
		private SimpleDateFormat headerDateFormat = new SimpleDateFormat(HEADER_DATE_FORMAT, Locale.getDefault());
		private SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());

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
				convertView = inflater.inflate(R.layout.tournament_row, parent, false);
				holder = new ViewHolder();
				holder.dateTimeTextView = (TextView) convertView.findViewById(R.id.dateTimeTextView);
				holder.courseTextView = (TextView) convertView.findViewById(R.id.courseNameTextView);
				holder.nameTextView = (TextView) convertView.findViewById(R.id.tournamentNameTextView);
				holder.lockImageView = (ImageView) convertView.findViewById(R.id.lockImageView);
				holder.favoriteImageView = (ImageView) convertView.findViewById(R.id.favImageView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Tournament tournament = data.get(position);
			holder.dateTimeTextView.setText(dateFormat.format(tournament.getDateTime()));
			holder.nameTextView.setText(tournament.getName());
			holder.courseTextView.setText(tournament.getCourseName());

			// The lock shows only for tournaments that have not started and whose registration is
			// not open, so started tournaments never show it. The null checks let row layouts
			// leave out these icons.
			boolean tournamentStarted = tournament.getDateTime().before(now);
			if (holder.lockImageView != null) {
				holder.lockImageView.setVisibility(!tournament.getOpenedReg() && !tournamentStarted ? View.VISIBLE : View.GONE);
			}
			if (holder.favoriteImageView != null) {
				holder.favoriteImageView.setVisibility(tournament.isFavorite() ? View.VISIBLE : View.GONE);
			}

			return convertView;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.tournament_list_header, parent, false);
			}

			
			Tournament tournament = data.get(position);
						
			// The header layout's root view must be a TextView.
			final TextView textView = (TextView) convertView;
			if(tournament.isFavorite()){
				textView.setText(R.string.favorite_tournament);
			}	
			else {
				textView.setText(getDayString(tournament.getDateTime()));
			}
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			Tournament t = data.get(position);
			
			// All favorites share header id -1, so they group under one header. Other rows group
			// by the hash of their formatted date, so tournaments on the same day share a header.
			if (t.isFavorite()) return -1;
			else return headerDateFormat.format(t.getDateTime()).hashCode();
		}

		/**
		 * Returns the today, yesterday or tomorrow string for those days, otherwise the full
		 * formatted date. calToday moves one day forward for tomorrow, then two days back for
		 * yesterday: from the 10th it reaches the 11th, then the 9th. Each date passes through
		 * DateHelper.removeTime, and the results are compared by millisecond value.
		 */
		private String getDayString(Date tournamentDate) {
			Calendar calTournamentDate = Calendar.getInstance();
			calTournamentDate.setTime(tournamentDate);

			Date tournamentDateStart = DateHelper.removeTime(calTournamentDate.getTime());

			Calendar calToday = Calendar.getInstance();
			Date todayDate = DateHelper.removeTime(calToday.getTime());

			calToday.add(Calendar.DATE, 1);
			Date tomorrowDate = DateHelper.removeTime(calToday.getTime());

			calToday.add(Calendar.DATE, -2);
			Date yesterdayDate = DateHelper.removeTime(calToday.getTime());

			if (tournamentDateStart.getTime() == todayDate.getTime()) {
				return getString(R.string.today);
			} else {
				if (tournamentDateStart.getTime() == yesterdayDate.getTime()) {
					return getString(R.string.yesteday);
				} else if (tournamentDateStart.getTime() == tomorrowDate.getTime()) {

					return getString(R.string.tomorrow);
				} else {
					return headerDateFormat.format(tournamentDate);
				}
			}
		}
	}

    /**
     * Index set by downloadDataFromWS.
     */
    private int todayPositition;

	/**
	 * Keeps a row's subviews in its tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView dateTimeTextView;
		TextView courseTextView;
		TextView nameTextView;
		ImageView lockImageView;
		public ImageView favoriteImageView;
	}
}
