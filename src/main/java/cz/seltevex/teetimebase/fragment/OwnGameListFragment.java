/*
 * Shows the signed-in golfer's own played games for the current calendar year, with a header row
 * above the list. The header shows either a create button or the details of the game in progress,
 * based on the running-game flag in the setting manager. downloadDataFromWS fetches a map of game
 * lists and keeps the list for the type key. PlayedGamesListAdapter then draws each row from the
 * inherited data list. Because the header sits at list position 0, row taps subtract one, while
 * edit-button taps use the adapter position stored in the button's tag. Every return from the
 * create or edit screen under EDIT_GAME_REQUEST reloads the list and redraws the header.
 */
package cz.seltevex.teetimebase.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.OwnGameCreateActivity;
import cz.seltevex.teetimebase.activity.OwnGameEditActivity;
import cz.seltevex.teetimebase.activity.tournament.TournamentResultDetailActivity;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.model.filter.PlayedGame;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OwnGameListFragment extends BaseLoadingListFragment<PlayedGame> implements View.OnClickListener {
    /**
     * Request code used for the create screen, the running-game editor and the edit screen alike.
     * onActivityResult reacts only to this code.
     */
    public static final int EDIT_GAME_REQUEST = 5;
    public static final String GOLFER_ID_EXTRA = "GOLFER_ID_EXTRA";
    public static final String TURNAMENT_TYPE_EXTRA = "tournament_type_extra";

    /**
     * Key used to pick one list out of the map returned by the web service. Only "R" is ever
     * assigned here.
     */
    private String type = "R";
    private boolean askedThisSession = false;
    /**
     * Formats dates in two lines: day and month without zero padding on the first, the four-digit
     * year on the second. The same formatter serves the header and every row.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("d. M.\nyyyy", Locale.getDefault());

    private Integer golferId;
    private TextView runningGameLabel;
    private View runningGameRow;
    private Button createGameButton;
    private View headerView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showEmptyView = false;
        setHasOptionsMenu(true);
        setRetainInstance(false);
        // May yield null. downloadDataFromWS retries the lookup before each download.
        golferId = new UserManager(getContext()).getGolferId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_base_narrow_dividers, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LayoutInflater headerLayoutInflater = LayoutInflater.from(getContext());
        // The header is inflated against the list so it gets list layout params, but it is not
        // attached yet. Adding it before setAdapter keeps it working on older platform versions
        // that reject headers added after an adapter.
        headerView = headerLayoutInflater.inflate(R.layout.header_own_game_list, (ListView) listView, false);
        ((ListView) listView).addHeaderView(headerView);
        ((ListView) listView).setAdapter(getDataListAdapter());

        // These lookups go through the fragment root, which also reaches views inside the header
        // now attached to the list.
        createGameButton = (Button) view.findViewById(R.id.createButton);
        runningGameLabel = (TextView) view.findViewById(R.id.runningGameLabel);
        runningGameRow = view.findViewById(R.id.runningGameRow);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(R.string.drawer_own_game);

        // updateHeader relies on the views found in onViewCreated, which has already run by this
        // callback.
        updateHeader();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so a cancelled create or edit still triggers a reload
        // and a header refresh.
        if (requestCode == EDIT_GAME_REQUEST) {
            executeDownloadDataTask();
            updateHeader();
        }
    }

    public String getType() {
        return type;
    }

    @Override
    protected String getTextEmptyView() {
        return getString(R.string.tournament_empty_tab);
    }

    @Override
    public void onListItemClick(AbsListView l, View v, int position, long id) {
        // Position 0 is the header. It only reacts while a game is running; otherwise the create
        // button inside it handles taps.
        if (position == 0) {
            if (settingManager.isRunningOwnGame()) {
                // Asks for fine location at most once per fragment instance. Once askedThisSession
                // is set, later taps open the editor whether or not the permission was granted.
                if (!askedThisSession && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                    askedThisSession = true;
                } else {
                    startActivityForResult(new Intent(getActivity(), OwnGameEditActivity.class), EDIT_GAME_REQUEST);
                }
            }
        } else {
            // Subtracts the header offset from the list position, so list position 3 maps to data
            // index 2.
            final PlayedGame playedGame = data.get(position - 1);
            Intent playedGameIntent = new Intent(getActivity(), TournamentResultDetailActivity.class);
            playedGameIntent.putExtra(TournamentResultDetailActivity.FROM_MY_PLAYED_GAMES_EXTRA, true);
            playedGameIntent.putExtra(TournamentResultDetailActivity.FROM_MY_OWN_GAMES_EXTRA, true);
            playedGameIntent.putExtra(TournamentResultDetailActivity.PREVIOUS_ACTIVITY_EXTRA, getActivity().getClass().getName());
            // The whole PlayedGame is passed under this literal key, which the detail screen reads
            // back.
            playedGameIntent.putExtra("tournamentIdExtra", playedGame);
            startActivity(playedGameIntent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Opens the running-game editor whatever the request code or grant results, so a denial
        // still leads to the editor.
        startActivityForResult(new Intent(getActivity(), OwnGameEditActivity.class), EDIT_GAME_REQUEST);
    }

    @Override
    protected List<PlayedGame> downloadDataFromWS(TeeTimeRestClientProxy client) throws Exception {
        // reload golfer ID if it is not set yet
        if (golferId == null)
            golferId = new UserManager(getActivity().getApplicationContext()).getGolferId();

        // Only games from the current year in the default time zone are requested.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        Map<String, List<PlayedGame>> map = client.getTournamentPlayedGames(golferId, year);
        // Returns null when the map has no entry for the type key.
        return map.get(type);
    }

    @NonNull
    @Override
    protected BaseAdapter getDataListAdapter() {
        return new PlayedGamesListAdapter();
    }

    private void updateHeader() {

        // The two branches set all three header views each time, so a refresh after a game ends or
        // starts fully switches the header's state.
        if (settingManager.isRunningOwnGame()) {
            createGameButton.setVisibility(View.GONE);
            runningGameRow.setVisibility(View.VISIBLE);
            runningGameLabel.setVisibility(View.VISIBLE);

            ((TextView) headerView.findViewById(R.id.courseNameTextView)).setText(settingManager.getOwnCourseName());
            ((TextView) headerView.findViewById(R.id.tournamentNameTextView)).setText(settingManager.getOwnGameName());
            ((TextView) headerView.findViewById(R.id.dateTimeTextView)).setText(dateFormat.format(new Date(settingManager.getOwnGameDateTimestamp())));

            // The selectable background gives touch feedback, because the header is tappable only
            // in this state.
            headerView.setBackgroundResource(R.drawable.selectable_background_teetime);
        } else {
            createGameButton.setVisibility(View.VISIBLE);
            runningGameRow.setVisibility(View.GONE);
            runningGameLabel.setVisibility(View.GONE);

            headerView.setBackgroundResource(android.R.color.transparent);

            // The listener is replaced on every refresh; each one opens the create screen under
            // the shared request code.
            createGameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), OwnGameCreateActivity.class);
                    startActivityForResult(intent, EDIT_GAME_REQUEST);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Only the row edit buttons register this fragment as their listener. Their tag holds the
        // adapter position, which indexes data directly without the header offset that
        // onListItemClick subtracts.
        if (view instanceof ImageButton) {
            // edit clicked
            int position = (int) view.getTag();

            PlayedGame gameToEdit = data.get(position);

            Intent intent = new Intent(getContext(), OwnGameEditActivity.class);
            intent.putExtra("GameExtra", gameToEdit);
            startActivityForResult(intent, EDIT_GAME_REQUEST);
        }
    }

    /**
     * Caches the row's child views in the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    class ViewHolder {
        public TextView courseTextView;
        public TextView nameTextView;
        public TextView timeTextView;
        public TextView gameTypeTextView;
        public TextView scoreTextView;
        public TextView hcpTextView;
        public TextView hcpLabel;
        public ImageButton editButton;
    }

    class PlayedGamesListAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;

        public PlayedGamesListAdapter() {
            inflater = LayoutInflater.from(getActivity().getApplicationContext());
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the adapter works before the first download
            // completes.
            return (data == null ? 0 : data.size());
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
        public View getView(int position, View row, ViewGroup parent) {
            ViewHolder holder = null;

            // A row is inflated and wired only when no recycled row is offered. The edit listener
            // is therefore attached once per row view.
            if (row == null) {
                row = inflater.inflate(R.layout.tournament_played_games_row, parent, false);

                holder = new ViewHolder();
                holder.timeTextView = (TextView) row.findViewById(R.id.dateTimeTextView);
                holder.courseTextView = (TextView) row.findViewById(R.id.courseNameTextView);
                holder.nameTextView = (TextView) row.findViewById(R.id.tournamentNameTextView);
                holder.gameTypeTextView = (TextView) row.findViewById(R.id.gameTypeTextView);
                holder.scoreTextView = (TextView) row.findViewById(R.id.scoreTextView);
                holder.hcpTextView = (TextView) row.findViewById(R.id.hcpTextView);
                holder.hcpTextView = (TextView) row.findViewById(R.id.hcpTextView);
                holder.hcpLabel = (TextView) row.findViewById(R.id.hcpLabel);
                holder.editButton = (ImageButton) row.findViewById(R.id.editImageButton);
                holder.editButton.setOnClickListener(OwnGameListFragment.this);

                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            PlayedGame playedGame = data.get(position);

            // Builds a score like "85 / 36". A btto value of "999" is shown as "--", giving "-- /
            // 36".
            String scoreText = String.format("%s / %d",
                    playedGame.getBttoScore().equals("999") ? "--" : playedGame.getBttoScore(),
                    playedGame.getStablefordScore());

            holder.nameTextView.setText(playedGame.getName());
            holder.courseTextView.setText(playedGame.getCourseName());
            holder.timeTextView.setText(dateFormat.format(playedGame.getDateTime()));
            holder.scoreTextView.setText(scoreText);
            // The tag is rewritten on every bind because a recycled row may now show a different
            // position.
            holder.editButton.setTag(position);
            holder.editButton.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the handicap views' space in the layout, while GONE collapses the
            // game type view entirely.
            holder.hcpTextView.setVisibility(View.INVISIBLE);
            holder.hcpLabel.setVisibility(View.INVISIBLE);
            holder.gameTypeTextView.setVisibility(View.GONE);

            return row;
        }

    }
}
