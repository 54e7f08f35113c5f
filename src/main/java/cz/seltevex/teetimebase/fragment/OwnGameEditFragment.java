/*
 * Shows the hole-by-hole scorecard of one played game so the golfer can enter strokes, then keeps
 * them on the device or sends them to the server. The game comes from the launching intent, from
 * the running own game kept in settingManager, or is a blank PlayedGame. downloadDataFromWS loads
 * the course's round parameters (and, for a game with an id, the golfer's stored scores) and
 * derives per-hole handicap strokes; setListData then builds one editable row per hole. Typed
 * values go into the shared scores array and set isScoreEdited, and saving either writes them to
 * settings or creates the game on the server before posting the scores.
 */
package cz.seltevex.teetimebase.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.asynch.task.OperationResult;
import cz.seltevex.teetimebase.asynch.task.ServiceEventsListener;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.model.filter.PlayedGame;
import cz.seltevex.teetimebase.model.playinghcp.Hole;
import cz.seltevex.teetimebase.model.playinghcp.StipRound;
import cz.seltevex.teetimebase.model.playinghcp.StipRoundParam;
import cz.seltevex.teetimebase.model.playinghcp.StipRoundParamKey;
import cz.seltevex.teetimebase.model.tabledata.HoleResult;
import cz.seltevex.teetimebase.model.tournament.GolferResult;
import cz.seltevex.teetimebase.model.tournament.RoundResults;
import cz.seltevex.teetimebase.util.DateHelper;
import cz.seltevex.teetimebase.util.PlayingHCPHelper;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxyAsynch;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OwnGameEditFragment extends BaseLoadingListFragment<HoleResult> {
    public static final String SCORE_PREF = "SCORE_PREF";
    public static final String PREFERENCE_OWN_GAME = "PREFERENCE_OWN_GAME";
    private TextView nameTextView, dateTextView, courseTextView;
    private LinearLayout containerLayout;
    private PlayedGame game;
    /**
     * Strokes keyed by zero-based hole position; a missing key means no score entered for that
     * hole.
     */
    private SparseIntArray scores = new SparseIntArray();
    private int golferId;
    private Button deleteButton;
    private View contentView;
    private EditText noteEditText;
    private double golferHcp;
    /**
     * Set by any score change made while the fragment is resumed; canGoBack uses it to decide
     * whether to ask before discarding an existing game's changes.
     */
    private boolean isScoreEdited = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps game, scores and isScoreEdited across configuration
        // changes, which the isScoreEdited check in onActivityCreated relies on.
        setHasOptionsMenu(true);
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_own_game_edit, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        containerLayout = (LinearLayout) view.findViewById(R.id.resultContainer);

        nameTextView = (TextView) view.findViewById(R.id.nameTextView);
        dateTextView = (TextView) view.findViewById(R.id.dateTextView);
        courseTextView = (TextView) view.findViewById(R.id.courseNameTextView);
        deleteButton = (Button) view.findViewById(R.id.deleteButton);
        contentView = view.findViewById(R.id.contentView);
        noteEditText = (EditText) view.findViewById(R.id.noteEditText);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteGame();
            }
        });
        // The delete button and note stay hidden until setListData finds at least one hole row.
        deleteButton.setVisibility(View.GONE);
        noteEditText.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Everything downloadDataFromWS reads (game, golferId, golferHcp) is set here before the
        // superclass call.
        Intent intent = getActivity().getIntent();
        UserManager manager = new UserManager(getContext());
        golferId = manager.getGolferId();
        golferHcp = manager.getHcpDouble();

        // A game passed as the GameExtra extra wins over any running own game stored in settings.
        if (intent != null && intent.hasExtra("GameExtra")) {
            game = (PlayedGame) intent.getSerializableExtra("GameExtra");
            nameTextView.setText(game.getName());
            courseTextView.setText(game.getCourseName());
            noteEditText.setText(game.getNote());
        } else {
            if (settingManager.isRunningOwnGame()) {
                // Rebuilds the running own game from settings; it has no id, so it is treated as
                // not yet on the server.
                game = new PlayedGame();
                game.setOwnGame(true);
                game.setName(settingManager.getOwnGameName());
                game.setTeeColor(settingManager.getOwnGameTee());
                game.setStipRoundId(settingManager.getOwnGameRoundId());
                game.setCourseId(settingManager.getOwnGameSelectedCourse());
                game.setNorm(settingManager.getOwnGameNorm());
                game.setDateTime(new Date(settingManager.getOwnGameDateTimestamp()));
                game.setNote(settingManager.getOwnGameNote());
                // Restores the locally saved scores of the running game unless the retained ones
                // were edited; they stay in settings until the game is sent or deleted.
                if (!isScoreEdited) {
                    scores = settingManager.getOwnGameScore();
                }
                nameTextView.setText(game.getName());
                courseTextView.setText(settingManager.getOwnCourseName());
                noteEditText.setText(settingManager.getOwnGameNote());
            } else {
                // Neither source is present: an empty game with no id.
                game = new PlayedGame();
            }

        }
        super.onActivityCreated(savedInstanceState);

        dateTextView.setText(DateHelper.dateFormat(game.getDateTime()));

        // A null id means the game exists only locally, which also selects the save dialog in
        // saveGame and local saving in canGoBack.
        if (game.getId() == null) {
            getActivity().setTitle(R.string.running_game);
        } else {
            getActivity().setTitle(R.string.edit_game);

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.own_game_edit, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save_game) {
            saveGame();
        } else if (item.getItemId() == R.id.action_delete_game) {
            deleteGame();
        }

        // The superclass result is returned even when one of the two actions was handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected BaseAdapter getDataListAdapter() {
        // No adapter is used; the rows are inflated by hand into containerLayout in
        // initResultViews.
        return null;
    }

    @Override
    protected List<HoleResult> downloadDataFromWS(TeeTimeRestClientProxy client) throws Exception {
        // Round parameters for the game's course are needed in every case to compute the per-hole
        // table.
        List<StipRound> stipRounds = client.getGetStipRoundParams(game.getCourseId());

        // Only a game already on the server has stored scores; they replace whatever is in scores,
        // using the hole results of the first round only.
        if (game.getId() != null) {

            GolferResult result = client.getTournamentGolferResult(game.getId(), golferId, false);

            if (result != null && result.getRoundResults() != null) {

                for (int i = 0; i < result.getRoundResults().get(0).getHoleResults().size(); i++) {
                    scores.put(i, result.getRoundResults().get(0).getHoleResults().get(i).getBtto());
                }
            }
        }

        for (StipRound round : stipRounds) {
            // Picks the round whose id matches the game; if none matches, the method returns null
            // and no hole rows are built.
            if (round.getRoundId() == game.getStipRoundId()) {
                // Parameters are looked up by the string form of the norm and tee colour key.
                StipRoundParamKey paramKey = new StipRoundParamKey(game.getNorm(), game.getTeeColor());
                StipRoundParam params = round.getParamsMapAll().get(paramKey.toString());
                // The playing handicap comes from course rating, slope, par, the golfer's handicap
                // and the round type, and drives the extra strokes per hole.
                int teeHcp = PlayingHCPHelper.getPlayingHcp(params.getCourseRating(), params.getSlopeRating(), params.getPar(), golferHcp, round.getType());

                return calculateDataForTable(teeHcp, round, params.getTeeColor());

            }
        }

        return null;
    }

    @Override
    protected void setListData() {
        hideLoadingView();
        initResultViews();

        boolean isVisible = data != null && data.size() > 0;
        deleteButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        noteEditText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        contentView.setVisibility(View.VISIBLE);

    }

    /**
     * Splits the playing handicap into a whole number of strokes for every hole plus a remainder
     * given out by stroke index. Example with round type 18 and teeHcp 22: 22 / 18 = 1.22, so each
     * hole gets 1 stroke and round(0.22 × 18) = 4 holes get one more. With teeHcp -3: the integer
     * part truncates to 0 and the remainder is -3, so the second loop takes one stroke from each
     * of the last three holes in the stroke-index order.
     */
    private List<HoleResult> calculateDataForTable(int teeHcp, StipRound round, String teeColor) {
        Double dTeeHcp = (double) teeHcp;
        Double teeHcpDividedByType = dTeeHcp / (double) round.getType();
        int teeSubtractHole = teeHcpDividedByType.intValue();
        // The fractional part times the type recovers the leftover strokes; Math.round absorbs
        // floating-point error such as 3.9999 becoming 4, and the value is negative for a negative
        // handicap.
        long teeRemainHcp = Math.round(((teeHcpDividedByType - (double) teeHcpDividedByType.intValue()) * (double) round.getType()));

        List<Hole> teeHoles = round.getTeeHoles().get(teeColor);

        List<HoleResult> resultList = new ArrayList<>();

        for (int i = 0; i < teeHoles.size(); i++) {
            // Each row is created with the triple-bogey colour passed to its constructor.
            HoleResult row = new HoleResult(ContextCompat.getColor(getContext(), R.color.t_bogey));

            if (round.getTeeHoles().get(teeColor).size() > i) {

                // Appends, in order, hole length, stroke index, par, par plus the base strokes,
                // the base strokes and the hole id.
                row.addColumnData(teeHoles.get(i).getLength());
                row.addColumnData(round.getStipRoundIndex().get(i));
                row.addColumnData(teeHoles.get(i).getPar());
                row.addColumnData(teeHoles.get(i).getPar() + teeSubtractHole);
                row.addColumnData(teeSubtractHole);
                row.addColumnData(teeHoles.get(i).getId());
            }
            resultList.add(row);
        }

        // Spread the remaining handicap strokes over the holes in stroke index order
        for (int i = 0; i < teeRemainHcp; i++) {
            resultList.get(round.getStipRoundHoles().get(i)).sumInIndex(HoleResult.MY_PAR_COLUMN, 1);
            resultList.get(round.getStipRoundHoles().get(i)).sumInIndex(HoleResult.STROKES_COLUMN, 1);

        }

        // Runs only when teeRemainHcp is negative: it starts at the last entry and walks back one
        // entry per stroke to remove, e.g. three times for -3.
        for (int i = round.getType() - 1; i > ((round.getType() - 1) + teeRemainHcp); i--) {
            resultList.get(round.getStipRoundHoles().get(i)).sumInIndex(HoleResult.MY_PAR_COLUMN, -1);
            resultList.get(round.getStipRoundHoles().get(i)).sumInIndex(HoleResult.STROKES_COLUMN, -1);
        }

        return resultList;

    }

    private void initResultViews() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Clearing first keeps repeated calls from stacking duplicate rows.
        containerLayout.removeAllViews();


        for (int i = 0; i < data.size(); i++) {
            final HoleResult item = data.get(i);
            View view = inflater.inflate(R.layout.list_item_own_game, containerLayout, false);
            TextView holeTextView = (TextView) view.findViewById(R.id.holeTextView);
            TextView parTextView = (TextView) view.findViewById(R.id.parTextView);
            TextView myParTextView = (TextView) view.findViewById(R.id.myParTextView);
            TextView lengthTextView = (TextView) view.findViewById(R.id.lengthTextView);
            TextView hcpTextView = (TextView) view.findViewById(R.id.hcpTextView);
            final EditText resultEditText = (EditText) view.findViewById(R.id.resultEditText);
            // Gives every score field a distinct view id, counting up from a fixed base by row
            // position.
            resultEditText.setId(459977223 + i);

            holeTextView.setText(String.valueOf(i+ 1));
            hcpTextView.setText(String.valueOf(item.get(HoleResult.INDEX_COLUMN)));
            lengthTextView.setText(String.valueOf(item.get(HoleResult.DISTANCE_COLUMN)));
            myParTextView.setText(String.valueOf(item.get(HoleResult.MY_PAR_COLUMN)));
            parTextView.setText(String.valueOf(item.get(HoleResult.PAR_COLUMN)));

            // A score is shown only when one is stored; the default of -1 leaves the field empty.
            if (scores.get(i, -1) >= 0) {
                resultEditText.setText(String.valueOf(scores.get(i)));
            }
            // The tag carries the row position so onEditTextValueChanged can find the matching
            // scores entry and row.
            resultEditText.setTag(i);

            // An absent score reads as 0 here, which gets the neutral background.
            resultEditText.setBackgroundColor(getColorForScore(scores.get(i), item.get(HoleResult.PAR_COLUMN)));

            // The listener is attached after the initial setText, so filling in stored scores does
            // not count as an edit.
            resultEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Changes that arrive while the fragment is not resumed are ignored and do not
                    // set isScoreEdited.
                    if(isResumed()) {
                        onEditTextValueChanged(resultEditText);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            containerLayout.addView(view);


        }
    }

    private void onEditTextValueChanged(EditText editText){

        // Empty or non-numeric text stores 0, which later shows the neutral background.
        int newValue = 0;
        try {
            newValue = Integer.parseInt(editText.getText().toString());
        } catch (NumberFormatException nfe){

        }

        Integer position = (Integer) editText.getTag();
        HoleResult item = data.get(position);

        scores.put(position, newValue);
        editText.setBackgroundColor(getColorForScore(scores.get(position), item.get(HoleResult.PAR_COLUMN)));
        isScoreEdited = true;
    }

    /**
     * Scores 0 and -1 mean no entry and use the neutral colour, and 1 is always a hole in one
     * whatever the par. Otherwise the colour follows the score minus par: for example 3 on a par 5
     * gives -2, eagle, and anything beyond three either side of par gets the other colour.
     */
    private int getColorForScore(int score, int par) {
        int backgroundColor = ContextCompat.getColor(getContext(), R.color.score_background);
        switch (score) {
            case 0:
            case -1:
                backgroundColor = ContextCompat.getColor(getContext(), R.color.score_background);
                break;
            case 1:
                backgroundColor = ContextCompat.getColor(getContext(), R.color.hole_in_one);
                break;

            default:
                switch (score - par) {
                    case -3:
                        backgroundColor = ContextCompat.getColor(getContext(), R.color.albatros);
                        break;
                    case -2:
                        backgroundColor = ContextCompat.getColor(getContext(), R.color.eagle);
                        break;
                    case -1:
                        backgroundColor = ContextCompat.getColor(getContext(), R.color.birdie);
                        break;
                    case 0:
                        backgroundColor = ContextCompat.getColor(getContext(), R.color.par);
                        break;
                    case 1:
                        backgroundColor = ContextCompat.getColor(getContext(), R.color.bogey);
                        break;
                    case 2:
                        backgroundColor = ContextCompat.getColor(getContext(), R.color.d_bogey);
                        break;
                    case 3:
                        backgroundColor = ContextCompat.getColor(getContext(), R.color.t_bogey);
                        break;
                    default:
                        backgroundColor = ContextCompat.getColor(getContext(), R.color.other);
                        break;
                }
                break;
        }
        return backgroundColor;
    }


    @Override
    protected String getTextEmptyView() {
        // No text is shown for an empty list.
        return "";
    }

    /**
     * The positive button only closes the dialog; the negative one finishes the activity without
     * saving the edits.
     */
    public void showDiscardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setMessage(R.string.discard_changes)
                .setPositiveButton(android.R.string.no, null)
                .setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getActivity().finish();
                    }
                });

        AlertDialog alert = builder.create();

        alert.show();
    }

    private void saveGame() {

        // A game with no id offers two choices: keep the scores in settings, or create the game on
        // the server and then send the scores. A game that already has an id sends at once.
        if (game.getId() == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
            builder.setTitle(R.string.save_game)
                    .setMessage(R.string.save_game_descrition)
                    .setPositiveButton(R.string.just_save, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            saveRunningGame();
                        }
                    })
                    .setNegativeButton(R.string.finish_and_send, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            createNewGame();
                        }
                    });

            AlertDialog alert = builder.create();

            alert.show();
        } else {
            sendToServer();
        }
    }

    /**
     * Returns whether the caller may leave now: a local game is always saved to settings first,
     * and an edited server game instead opens the discard dialog and blocks leaving.
     */
    public boolean canGoBack() {

        if(game.getId() == null) {
            saveRunningGame();
            return true;
        } else if(isScoreEdited){
            showDiscardDialog();
            return false;
        } else {
            return true;
        }
    }

    private void saveRunningGame() {
        // Writes only the note and scores; the other running game fields are read from settings in
        // onActivityCreated.
        settingManager.setOwnGameNote(noteEditText.getText().toString());
        settingManager.setOwnGameScore(scores);
        Toast.makeText(getContext(), R.string.game_saved, Toast.LENGTH_SHORT).show();
    }

    private void createNewGame() {
        TeeTimeRestClientProxyAsynch proxyAsynch = new TeeTimeRestClientProxyAsynch();

        proxyAsynch.createOwnGame(new ServiceEventsListener() {
            @Override
            public void Starting() {
                contentView.setVisibility(View.GONE);
                showLoadingView();
            }

            @Override
            public void Completed(OperationResult result) {
                // hasView guards the callback, which can arrive after the view is gone; in that
                // case the result is dropped.
                if (hasView) {
                    if (result.Exception == null) {

                        try {
                            // The result is expected to be the new game id; if the cast fails, the
                            // id stays null and nothing is sent.
                            game.setId((Integer) result.Result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (game.getId() != null) {
                            // Scores can be posted only once the game has a server id.
                            sendToServer();
                        }
                    } else {
                        hideLoadingView();
                        contentView.setVisibility(View.VISIBLE);
                        result.Exception.printStackTrace();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
                        builder.setMessage(result.Exception.getMessage())
                                .setPositiveButton(android.R.string.ok, null);
                        AlertDialog alert = builder.create();

                        alert.show();
                    }
                }
            }
        }, game, golferId);
    }

    private void sendToServer() {
        try {
            JSONArray arrayScores = new JSONArray();

            // Every row whose score is not negative is sent; a hole with no stored score reads as
            // 0 here and is sent with value 0.
            for (int i = 0; i < data.size(); i++) {

                if (scores.get(i, 0) >= 0) {
                    JSONObject jsonObject = new JSONObject();
                    // Each entry pairs the hole id from the table with the typed strokes.
                    jsonObject.put("hole", data.get(i).get(HoleResult.HOLE_ID_COLUMN));
                    jsonObject.put("value", scores.get(i));
                    arrayScores.put(jsonObject);
                }
            }

            String resultString = arrayScores.toString();

            TeeTimeRestClientProxyAsynch proxyAsynch = new TeeTimeRestClientProxyAsynch();

            proxyAsynch.postOwnGame(new ServiceEventsListener() {
                @Override
                public void Starting() {
                    contentView.setVisibility(View.GONE);
                    showLoadingView();
                }

                @Override
                public void Completed(OperationResult result) {
                    if (hasView) {
                        if (result.Exception == null) {

                            // Local settings are cleared only for an own game, so a running game
                            // is forgotten only after the server accepts its scores.
                            if (game.isOwnGame()) {
                                settingManager.clearOwnGame();
                            }
                            getActivity().finish();
                        } else {
                            hideLoadingView();
                            contentView.setVisibility(View.VISIBLE);
                            result.Exception.printStackTrace();
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
                            builder.setMessage(result.Exception.getMessage())
                                    .setPositiveButton(android.R.string.ok, null);
                            AlertDialog alert = builder.create();

                            alert.show();
                        }
                    }
                }
            }, resultString, game.getId(), golferId, noteEditText.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void deleteGame() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        // Cancel sits on the positive button and Delete on the negative one.
        builder.setTitle(R.string.delete_game_question)
                .setPositiveButton(android.R.string.cancel, null)
                .setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A game with no server id only needs its settings cleared.
                        if (game.getId() == null) {
                            settingManager.clearOwnGame();
                            getActivity().finish();
                        } else {
                            TeeTimeRestClientProxyAsynch proxyAsynch = new TeeTimeRestClientProxyAsynch();

                            proxyAsynch.deleteOwnGame(new ServiceEventsListener() {
                                @Override
                                public void Starting() {

                                }

                                @Override
                                public void Completed(OperationResult result) {
                                    // Only an explicit true result counts as deleted; any other
                                    // result leaves the screen open and shows nothing.
                                    boolean isSuccess = Boolean.TRUE.equals(result.Result);
                                    if (hasView && isSuccess) {
                                        Toast.makeText(getContext(), getString(R.string.own_game_deleted), Toast.LENGTH_LONG).show();
                                        getActivity().finish();
                                    }
                                }
                            }, game.getId());
                        }
                    }
                });

        AlertDialog alert = builder.create();

        alert.show();
    }

    public boolean isScoreEdited() {
        return isScoreEdited;
    }
}
