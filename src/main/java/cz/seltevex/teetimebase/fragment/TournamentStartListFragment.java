/*
 * Shows a tournament's start list, one round at a time, for the selected category.
 * downloadDataFromWS fills data with one StartListData per round, and setActualRadioButton checks
 * the round button that matches the round flagged as current. Checking a button leads, through the
 * listener set in initRoundRadioGroup, to showData, which puts that round's flights into
 * selectedRoundData. ResultListAdapter draws only selectedRoundData: each flight's start time,
 * start hole and up to four player names.
 */
package cz.seltevex.teetimebase.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.tournament.Category;
import cz.seltevex.teetimebase.model.tournament.StartListData;
import cz.seltevex.teetimebase.model.tournament.StartListFlight;
import cz.seltevex.teetimebase.util.DateHelper;
import cz.seltevex.teetimebase.util.TournamentHelper;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TournamentStartListFragment extends BaseTournamentCategoryFragment<StartListData> {

    private RadioGroup roundRadioGroup;
    /**
     * Flights of the round being shown; the adapter reads only this list, never data, so changing
     * the round swaps the whole list.
     */
    private List<StartListFlight> selectedRoundData;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The round selector is set up after the superclass because it needs the inflated view and
        // the tournament's round count.
        initRoundRadioGroup(view);
    }

    @Override
    public List<Category> getDefaultCategoriesBegin() {
        // Prepends one synthetic category with id 0 and the all-row label.
        List<Category> result = new ArrayList<>();
        Category cat = new Category();
        cat.setId(0);
        cat.setName(getString(R.string.all_row));
        result.add(cat);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_share) {
            TournamentHelper.share(tournament, getActivity(), "https://www.golfclub.example/TournamentStartList.aspx?id=" + tournament.getId());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.tournament_share, menu);
    }

    @Override
    public List<Category> getDefaultCategoriesEnd() {
        // The start list adds no categories after the downloaded ones.
        return new ArrayList<>();
    }

    @Override
    protected BaseAdapter getDataListAdapter() {
        return new ResultListAdapter();
    }

    @Override
    protected List<StartListData> downloadDataFromWS(Integer idTounament, Integer idCategories, TeeTimeRestClientProxy teeTimeRestClientProxy) {
        List<StartListData> result = null;
        try {
            result = teeTimeRestClientProxy.getTournamentStartList(idTounament, idCategories);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void setActualRadioButton() {
        boolean isCurrentSelected = false;
        RadioButton current = null;
        int actualRoud = 0;

        for (int i = 0; i < data.size(); i++) {
            StartListData row = data.get(i);
            if (row.getActualRound()) {
                isCurrentSelected = true;
                current = (RadioButton) roundRadioGroup.getChildAt(i);
                actualRoud = i;
                break;
            }
        }

        if (!isCurrentSelected && data.size() != 0) {
            current = (RadioButton) roundRadioGroup.getChildAt(0);
        }

        // No rounds to select
        if (current == null) {
            return;
        }

        // Checking a button that is already checked does not fire the change listener, so in that
        // case the round is shown directly; otherwise setChecked triggers onCheckedChanged, which
        // calls showData.
        if (current.isChecked()) {
            showData(data.get(actualRoud));
        } else {
            current.setChecked(true);
        }
    }

    /**
     * Expects the layout's radio group to have at least four children, one per possible round.
     * Example: with numRounds 3, children 1 and 2 are visible and child 3 is gone; with 1 or fewer
     * rounds the whole group is hidden.
     */
    private void initRoundRadioGroup(View view) {
        int numRounds = tournament.getNumRounds();

        roundRadioGroup = (RadioGroup) view.findViewById(R.id.roundRadioGroup);
        roundRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                View radioButton = radioGroup.findViewById(checkedId);
                // The position of the checked button among the group's children is used as the
                // round index; the size check skips buttons that have no downloaded round behind
                // them.
                int index = radioGroup.indexOfChild(radioButton);

                if (data != null && data.size() > index) {
                    StartListData roundData = data.get(index);
                    showData(roundData);
                }
            }
        });

        if (numRounds > 1) {
            roundRadioGroup.setVisibility(View.VISIBLE);

            View second = roundRadioGroup.getChildAt(1);
            View tree = roundRadioGroup.getChildAt(2);
            View four = roundRadioGroup.getChildAt(3);

            four.setVisibility(numRounds < 4 ? View.GONE : View.VISIBLE);
            tree.setVisibility(numRounds < 3 ? View.GONE : View.VISIBLE);
            second.setVisibility(numRounds < 2 ? View.GONE : View.VISIBLE);
        } else {
            roundRadioGroup.setVisibility(View.GONE);
        }

        SettingManager settingManager = new SettingManager(getActivity());
    }

    /**
     * Replaces the shown flights and redraws the list; a round with no flights shows the empty
     * view, otherwise the loading view is hidden so the list appears.
     */
    private void showData(StartListData roundData) {
        selectedRoundData = roundData.getStartListFlights();
        dataListAdapter.notifyDataSetChanged();
        if (selectedRoundData.size() == 0) {
            showEmptyView(false);
        } else {
            hideLoadingView();
        }
    }

    /**
     * Caches the six text views of one flight row so that recycled rows skip findViewById.
     */
    class ViewHolder {
        public TextView startTimeTextView;
        public TextView startNumberTextView;
        public TextView golfer1NameTextView;
        public TextView golfer2NameTextView;
        public TextView golfer3NameTextView;
        public TextView golfer4NameTextView;
    }

    class ResultListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ResultListAdapter() {
            inflater = LayoutInflater.from(getActivity().getApplicationContext());
        }

        @Override
        public int getCount() {
            // The count comes from the selected round only; it is 0 until a round has been shown.
            return selectedRoundData == null ? 0 : selectedRoundData.size();
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows are not enabled, so the start list cannot be tapped.
            return false;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return selectedRoundData.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tournament_startlist_row, parent, false);

                // Creates a ViewHolder and store references to the child views
                // we want to bind data to.
                holder = new ViewHolder();
                holder.startTimeTextView = (TextView) convertView.findViewById(R.id.startTimeTextView);
                holder.startNumberTextView = (TextView) convertView.findViewById(R.id.startNumberTextView);
                holder.golfer1NameTextView = (TextView) convertView.findViewById(R.id.golfer1NameTextView);
                holder.golfer2NameTextView = (TextView) convertView.findViewById(R.id.golfer2NameTextView);
                holder.golfer3NameTextView = (TextView) convertView.findViewById(R.id.golfer3NameTextView);
                holder.golfer4NameTextView = (TextView) convertView.findViewById(R.id.golfer4NameTextView);

                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (ViewHolder) convertView.getTag();
            }

            // Bind the data efficiently with the holder.
            StartListFlight flightData = selectedRoundData.get(position);

            String startTime = DateHelper.dateFormat(flightData.getStartTime(), "k:mm");
            holder.startTimeTextView.setText(startTime);
            // The start hole fills the hole_number format string.
            holder.startNumberTextView.setText(getString(R.string.hole_number, flightData.getStartHole()));
            setPlayerName(flightData.getGolfer1(), holder.golfer1NameTextView);
            setPlayerName(flightData.getGolfer2(), holder.golfer2NameTextView);
            setPlayerName(flightData.getGolfer3(), holder.golfer3NameTextView);
            setPlayerName(flightData.getGolfer4(), holder.golfer4NameTextView);
            return convertView;
        }

        /**
         * Empty or null names hide their view, so a flight of three hides the fourth slot; VISIBLE
         * is set again on the other branch because recycled rows may still be hidden from an
         * earlier flight.
         */
        private void setPlayerName(String playerName, TextView textView) {
            if (TextUtils.isEmpty(playerName)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(playerName);
            }
        }
    }

    @Override
    protected String getTextEmptyView() {
        // Message shown when the chosen round or category has no flights.
        return getActivity().getString(R.string.tournament_start_list_empty_tab);
    }
}
