/*
 * Lists the results of one tournament category, using BaseTournamentCategoryFragment for the
 * shared state (tournament, data, attachmentsActive) and for loading, which calls
 * downloadDataFromWS and renders rows through ResultListAdapter. Tapping a row opens
 * TournamentResultDetailActivity with a PlayedGame that carries that row's golfer, score and
 * handicaps. The options menu refreshes, shares a results link, or adds or removes the tournament
 * in the favorites list kept by the TournamentFilter singleton. The favorite flag decides which of
 * the first two menu items is visible.
 */
package cz.seltevex.teetimebase.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.tournament.TournamentResultDetailActivity;
import cz.seltevex.teetimebase.model.filter.PlayedGame;
import cz.seltevex.teetimebase.model.tournament.Category;
import cz.seltevex.teetimebase.model.tournament.Result;
import cz.seltevex.teetimebase.model.tournament.TournamentFilter;
import cz.seltevex.teetimebase.util.TournamentHelper;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment, který obsahuje seznam výsledků z daného turnaje.
 *
 */
public class TournamentResultsFragment extends BaseTournamentCategoryFragment<Result> {

    public TournamentResultsFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Row taps are ignored while attachments are shown.
        if (attachmentsActive) return;

        Result result = data.get(position);
        // Only rows with a golfer id open a detail; other rows do nothing.
        if (result.getGolferId() != null) {
            Intent intent = new Intent(getActivity(), TournamentResultDetailActivity.class);


            // Builds a new PlayedGame from the list's tournament and puts the tapped row's golfer
            // data on it for the detail screen.
            PlayedGame oneResultTournament = new PlayedGame(tournament);
            oneResultTournament.setBttoScore(result.getScore());
            oneResultTournament.setGolferId(result.getGolferId());
            oneResultTournament.setGolferName(result.getGolferName());
            oneResultTournament.setHcpBefore(result.getHcpBefore());
            oneResultTournament.setHcpAfter(result.getHcpAfter());
            // Round 1 makes the detail screen show the first round (index 0) and preselect it in
            // its spinner.
            oneResultTournament.setRound(1);
            intent.putExtra(TournamentResultDetailFragment.TOURNAMENT_ID_EXTRA, oneResultTournament);
            // Tells the detail screen it came from a result list, so its button opens the golfer's
            // personal page.
            intent.putExtra(TournamentResultDetailFragment.FROM_RESULT_LIST_EXTRA, true);

            startActivity(intent);
        }
    }

    /**
     * No extra categories are placed before or after the downloaded ones.
     */
    @Override
    public List<Category> getDefaultCategoriesBegin() {
        return new ArrayList<>();
    }

    @Override
    public List<Category> getDefaultCategoriesEnd() {
        return new ArrayList<>();
    }

    @Override
    protected BaseAdapter getDataListAdapter() {
        return new ResultListAdapter();
    }

    @Override
    protected List<Result> downloadDataFromWS(Integer ttTournamentId, Integer ttCategoryId, TeeTimeRestClientProxy proxy) {
        try {
            // Results are fetched by category id alone; on an IOException the trace is printed and
            // null is returned.
            return proxy.getTournamentResults(ttCategoryId);

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    protected String getTextEmptyView() {
        return getActivity().getString(R.string.tournament_results_empty_tab);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_refresh) {
            refreshData();

        } else if(item.getItemId() == R.id.menu_share) {

            TournamentHelper.share(tournament, getActivity(), "https://www.teetime.cz/TournamentResult.aspx?id=" + tournament.getId());

        } else if (item.getItemId() == R.id.menu_fav) {
            List<String> ids = TournamentFilter.getInstance().getFavorites();
            // The id is added only when absent, so adding the same favorite twice keeps one entry.
            if (!ids.contains(tournament.getId().toString())) {
                ids.add(tournament.getId().toString());
            }
            TournamentFilter.getInstance().setFavorites(ids);
            // Recomputes the tournament's flag from the stored list and rebuilds the menu so the
            // other favorite item becomes visible.
            assignFavorite();
        } else if (item.getItemId() == R.id.menu_unfav) {
            List<String> ids = TournamentFilter.getInstance().getFavorites();
            ids.remove(tournament.getId().toString());
            TournamentFilter.getInstance().setFavorites(ids);
            assignFavorite();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.tournament_results, menu);
        // Item 0 is shown when the tournament is not a favorite and item 1 when it is; without a
        // tournament both keep their menu defaults.
        if (tournament != null) {
            if (menu.getItem(0) != null) {
                menu.getItem(0).setVisible(!tournament.isFavorite());
            }
            if (menu.getItem(1) != null) {
                menu.getItem(1).setVisible(tournament.isFavorite());
            }
        }
    }

    private void assignFavorite() {
        // Invalidating the menu makes onCreateOptionsMenu run again with the updated flag.
        tournament.setFavorite(TournamentFilter.getInstance().getFavorites().contains(tournament.getId().toString()));
        ActivityCompat.invalidateOptionsMenu(getActivity());
    }

    class ResultListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public ResultListAdapter() {
            inflater = (LayoutInflater) LayoutInflater.from(getActivity()
                    .getApplicationContext());
        }

        @Override
        public int getCount() {

            // A null list counts as empty so the list view can render before data arrive.
            return (data == null) ? 0 : data.size();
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

            ViewHolder viewHolder;
            // A new row is inflated only when none is recycled; its TextViews are cached in the
            // tag so reused rows skip findViewById.
            if (convertView == null) {

                convertView = inflater.inflate(
                        R.layout.tournament_result_row, parent,
                        false);

                viewHolder = new ViewHolder();

                viewHolder.golferNameTextView = (TextView) convertView
                        .findViewById(R.id.golferNameTextView);
                viewHolder.orderTextView = (TextView) convertView
                        .findViewById(R.id.orderTextView);
                viewHolder.scoreTextView = (TextView) convertView
                        .findViewById(R.id.scoreTextView);
                viewHolder.scoreTotalTextView = (TextView) convertView
                        .findViewById(R.id.scoreTotalTextView);

                convertView.setTag(viewHolder);
            } else {

                viewHolder = (ViewHolder) convertView.getTag();
            }


            Result result = data.get(position);

            viewHolder.golferNameTextView.setText(result.getGolferName());

            viewHolder.orderTextView.setText(result.getOrderStr());

            viewHolder.scoreTotalTextView.setText(result.getScore());

            // Round scores are joined with four spaces, skipping nulls and the literal text
            // "null". For example "72", "null", "75" gives "72    75", and a missing first score
            // gives "    75".
            String score = (result.getScore1() != null && !result.getScore1().equals("null")) ? result.getScore1() : "";

            if(result.getScore2() != null && !result.getScore2().equals("null")) {
                score+="    " + result.getScore2();
            }

            if(result.getScore3() != null && !result.getScore3().equals("null")) {
                score+="    " + result.getScore3();
            }

            if(result.getScore4() != null && !result.getScore4().equals("null")) {
                score+="    " + result.getScore4();
            }

            viewHolder.scoreTextView.setText(score);




            return convertView;
        }
    }

    /**
     * Holds one row's TextViews, stored as the row view's tag.
     */
    class ViewHolder {

        public TextView golferNameTextView;
        public TextView orderTextView;
        public TextView scoreTextView;
        public TextView scoreTotalTextView;

    }

}
