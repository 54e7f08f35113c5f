/*
 * Shows one golfer's result in one tournament, taking a PlayedGame from the activity's intent and
 * downloading the matching GolferResult on a background task through TeeTimeRestClientProxy. When
 * the download finishes, the selected round's brutto and Stableford totals and its hole table are
 * filled in. The fragment instance is retained, so after rotation a result already in golferResult
 * is shown again and nothing is downloaded. A round spinner and a nine-hole radio group switch
 * what the score table shows. One button opens either the tournament's full results or the
 * golfer's personal page, depending on where the screen was opened from.
 */
package cz.seltevex.teetimebase.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.ScoreTableViewGolferResult;
import cz.seltevex.teetimebase.activity.PersonalPageActivity;
import cz.seltevex.teetimebase.activity.tournament.TournamentDetailActivity;
import cz.seltevex.teetimebase.activity.tournament.TournamentResultDetailActivity;
import cz.seltevex.teetimebase.model.Region;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.model.filter.PlayedGame;
import cz.seltevex.teetimebase.model.miniapps.App;
import cz.seltevex.teetimebase.model.tournament.GolferResult;
import cz.seltevex.teetimebase.model.tournament.RoundResults;
import cz.seltevex.teetimebase.util.TournamentHelper;
import cz.seltevex.teetimebase.ws.TeeTimeRestClient;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Fragment zobrazující informace o výsledku golfisty na turnaji - přebírá data z intentu aktivity
 *
 */
public class TournamentResultDetailFragment extends Fragment {

    /**
     * When true, the screen was opened from a tournament result list, and the main button leads to
     * the golfer's personal page instead of all results.
     */
    public static final String FROM_RESULT_LIST_EXTRA = "FROM_RESULT_LIST_EXTRA";

    /**
     * Despite its name, this key carries a whole serialized PlayedGame, read in onActivityCreated.
     */
    public static final String TOURNAMENT_ID_EXTRA = "tournamentIdExtra";
    public static final String GOLFER_ID_EXTRA = "golferIdExtra";
    public static final String GOLFER_NAME_EXTRA = "golferNameExtra";
    public static final String HCP_BEFORE_EXTRA = "HCP_BEFORE_EXTRA";
    public static final String HCP_AFTER_EXTRA = "HCP_AFTER_EXTRA";
    public static final String SCORE_TOTAL_EXTRA = "SCORE_TOTAL_EXTRA";

    private ScoreTableViewGolferResult scoreTableView;

    private TextView stablefordTextView;
    private TextView bruttoTextView;
    private TextView tournamentNameTextView;
    private TextView roundNameTextView;
    private TextView courseNameTextView;
    private TextView hcpBeforeTextView;
    private TextView hcpAfterTextView;
    private Spinner roundSpinner;
    private RadioGroup holeRadioGroup;

    /**
     * The game read from the intent; setViews, initControls, loadGolferPhoto and the share action
     * all read it, so it must be set before they run.
     */
    private PlayedGame tournament;
    private GolferResultTask resultTask;

    private boolean fromResultList = false;
    private Button allResultButton;

    /**
     * Passed to the proxy with the download; it is false only when the intent says the screen came
     * from the user's played games.
     */
    private Boolean isFederationId = true;
    private Boolean fromMyOwnGame = false;

    /**
     * Written by GolferResultTask on a worker thread; null means no result is loaded yet, which
     * onActivityCreated uses to decide whether to download.
     */
    private GolferResult golferResult;
    private ImageView photoImageView;
    private TextView noteTextView;

    UserManager userManager;


    public TournamentResultDetailFragment(){
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps fields such as golferResult and tournament across configuration changes, which
        // lets onActivityCreated skip the download after rotation.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tournament_result_detail, container, false);
        scoreTableView = (ScoreTableViewGolferResult) rootView.findViewById(R.id.scoreTableView);
        tournamentNameTextView = (TextView) rootView.findViewById(R.id.tournamentNameTextView);
        roundNameTextView = (TextView) rootView.findViewById(R.id.roundNameTextView);
        courseNameTextView = (TextView) rootView.findViewById(R.id.courseNameTextView);
        hcpBeforeTextView = (TextView) rootView.findViewById(R.id.hcpBeforeTextView);
        hcpAfterTextView = (TextView) rootView.findViewById(R.id.hcpAfterTextView);
        bruttoTextView = (TextView) rootView.findViewById(R.id.bruttoTextView);
        stablefordTextView = (TextView) rootView.findViewById(R.id.stablefordTextView);
        roundSpinner = (Spinner) rootView.findViewById(R.id.roundSpinner);
        holeRadioGroup = (RadioGroup) rootView.findViewById(R.id.holeRadioGroup);
        allResultButton = (Button) rootView.findViewById(R.id.allResutsButton);
        photoImageView = (ImageView) rootView.findViewById(R.id.profilePhotoImageView);
        noteTextView = (TextView) rootView.findViewById(R.id.noteLabel);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Course apps restyle the button with the app's neutral background and tint color.
        if (new SettingManager(getActivity()).isCourseApp()) {
            allResultButton.setBackgroundDrawable(App.getNeutralButtonBackground(getActivity()));
            allResultButton.setTextColor(App.getTintColor(getActivity()));
        }

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        fromResultList = getActivity().getIntent().getBooleanExtra(FROM_RESULT_LIST_EXTRA, false);

        // Null on first creation or when no download has completed yet, so the game is read from
        // the intent and a new download starts.
        if(golferResult == null) {
            tournament = (PlayedGame) getActivity().getIntent().getSerializableExtra(TOURNAMENT_ID_EXTRA);
            userManager= new UserManager(getActivity());
            // A game without a golfer is treated as the logged-in user's own game; the name is
            // built as last name then first name, the order showPersonalPage later splits on.
            if(tournament.getGolferId() == null) {
                tournament.setGolferId(userManager.getGolferId());
                tournament.setGolferName(userManager.getLastName() + " " + userManager.getFirstName());
            }
            isFederationId = !getActivity().getIntent().getBooleanExtra(TournamentResultDetailActivity.FROM_MY_PLAYED_GAMES_EXTRA, false);
            resultTask = new GolferResultTask(getActivity());
            // The thread pool executor runs the task in parallel rather than on AsyncTask's serial
            // queue; the parameter order (tournament id, golfer id) matches doInBackground.
            resultTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tournament.getId(), tournament.getGolferId());
        } else {
            // Retained result path: fewer than 10 holes (for example a 9-hole round) leaves
            // nothing to switch between, so the nine selector is hidden. The first round is shown
            // here.
            if(this.golferResult.getRoundResults().get(0).getHoleResults().size() < 10) {
                holeRadioGroup.setVisibility(View.INVISIBLE);
            }
            setResults(this.golferResult.getRoundResults().get(0));
        }


        // Own games hide the button and show the game's note instead.
        this.fromMyOwnGame = getActivity().getIntent().getBooleanExtra(TournamentResultDetailActivity.FROM_MY_OWN_GAMES_EXTRA, false);

        if(fromMyOwnGame) {
            // u vlastní hry tlačítko nebude viditelné
            allResultButton.setVisibility(View.GONE);
            noteTextView.setVisibility(View.VISIBLE);
        } else {
            noteTextView.setVisibility(View.GONE);
        }

        // Both paths reach here, so the static texts and controls are set up at once, even while
        // the download is still running.
        setViews();
        initControls();

        loadGolferPhoto();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_share) {
            // incializovaní členské proměné tournament se řeší v onActivityCreated
            if (golferResult != null) {
                // Sharing waits for a loaded result because the link needs the result's golfer id.
                TournamentHelper.share(tournament, getActivity(), "https://www.teetime.cz/TournResultGolfer.aspx?id=" + tournament.getId() + "&IDGolfer=" + golferResult.getTtGolferId());
            }

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.tournament_share, menu);

    }

    /**
     * Naplní view sumou bruttou a stabelford bodů.
     *
     * @param roundResults
     */
    private void setResults(RoundResults roundResults) {
        // A missing round becomes -1, which is then shown as "-". A getSum result of -1 is shown
        // the same way.
        Integer sumBrutto = roundResults == null ? -1 : roundResults.getSum(RoundResults.ScoreType.BTTO, RoundResults.Part.ALL);
        String bruttoStr = String.valueOf(sumBrutto);
        if(sumBrutto == -1) {
            bruttoStr = "-";
        }
        // Stableford has no -1 check; only a null round gives "-".
        String stableford = roundResults != null ? String.valueOf(roundResults.getSum(RoundResults.ScoreType.STABLEFORD, RoundResults.Part.ALL)) : "-";

        stablefordTextView.setText(stableford);
        bruttoTextView.setText(bruttoStr);
        // The table receives the round even when it is null.
        scoreTableView.setResults(roundResults);

    }

    /**
     * Naplní view názvem tournamentu, stésy ve kterém byl výsledek se szemě.
     */
    private void setViews() {
        getActivity().setTitle(tournament.getGolferName());
        noteTextView.setText(tournament.getNote());
        tournamentNameTextView.setText(tournament.getName());
        roundNameTextView.setText(tournament.getRoundName());
        courseNameTextView.setText(tournament.getCourseName());
        hcpBeforeTextView.setText(tournament.getHcpBefore());
        hcpAfterTextView.setText(tournament.getHcpAfter());

        // Label and click action are both chosen by fromResultList: from a result list the button
        // opens the personal page, otherwise all results of the tournament.
        allResultButton.setText(getString(fromResultList ? R.string.drawer_personal_page : R.string.all_results_of_turnament));
        allResultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(fromResultList) {
                    showPersonalPage();
                } else {
                    showAllResults();
                }
            }
        });
    }

    /**
     * Otevře list výsledků na turnaj v TournamentDetailActivity.
     */

    private void showAllResults() {
        // Hands the whole PlayedGame to TournamentDetailActivity under the "tournamentExtra" key.
        Intent intent = new Intent(getActivity(), TournamentDetailActivity.class);
        intent.putExtra("tournamentExtra", tournament);
        startActivity(intent);
    }

    /**
     * otevře personal page golfisty
     */
    private void showPersonalPage() {
        // The federation-id flag is always true here, whatever isFederationId holds.
        Intent intent = new Intent(getActivity(), PersonalPageActivity.class);
        intent.putExtra(PersonalPageFragment.GOLFER_ID_EXTRA, tournament.getGolferId());
        intent.putExtra(PersonalPageFragment.IS_FEDERATION_ID_EXTRA, true);
        intent.putExtra(PersonalPageFragment.GOLFER_FIRST_NAME_EXTRA, tournament.getGolferName());
        // The name is split on spaces: "Last First" gives last name "Last" and first name "Last
        // First" overwritten by "First". A one-word name becomes the last name and stays as the
        // first name. Words after the second are ignored.
        String [] segmentedName = tournament.getGolferName().split(" ");
        if(segmentedName.length > 0 && segmentedName[0] != null) {
            intent.putExtra(PersonalPageFragment.GOLFER_LAST_NAME_EXTRA, segmentedName[0]);
        }
        if(segmentedName.length > 1 && segmentedName[1] != null) {
            intent.putExtra(PersonalPageFragment.GOLFER_FIRST_NAME_EXTRA, segmentedName[1]);
        }
        startActivity(intent);
    }

    /**
     * Inicializace controlů. Naplnění spinnerů kola a devítek.
     */
    private void initControls() {
        // Builds the spinner only for multi-round games. The array is sized by the round count,
        // but labels are filled for indexes 0 to 3 only.
        int numberOfRounds = tournament.getNumRounds();
        if(numberOfRounds > 1) {
            String[] rounds = new String[numberOfRounds];

            rounds[0] = getString(R.string.round_one);
            rounds[1] = getString(R.string.round_two);

            if(numberOfRounds > 2) {
                rounds[2] = getString(R.string.round_three);
            }

            if(numberOfRounds > 3) {
                rounds[3] = getString(R.string.round_four);
            }

            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, rounds);
            adapter.setDropDownViewResource(R.layout.simple_spinner_item);
            roundSpinner.setAdapter(adapter);
            roundSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Spinner position maps straight to the round index. Before the download
                    // finishes, golferResult is null and a selection does nothing. Positions
                    // beyond the downloaded rounds are ignored.
                    if(golferResult != null && position < golferResult.getRoundResults().size()) {
                        RoundResults roundResults = golferResult.getRoundResults().get(position);
                        setResults(roundResults);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        } else {
            // Single-round games hide the spinner but still get the selection below.
            roundSpinner.setVisibility(View.INVISIBLE);
        }

        // Rounds are 1-based in PlayedGame and 0-based in the spinner, so round 1 selects position
        // 0.
        roundSpinner.setSelection((tournament.getRound() - 1));

        holeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's position among the group's children becomes the nine index,
                // so the first button gives 0 and the second gives 1.
                View radioButton = group.findViewById(checkedId);
                int index = group.indexOfChild(radioButton);
                scoreTableView.setNineIndex(index);

            }
        });
    }

    /**
     * An inner, non-static task, so it writes the fragment's golferResult directly; it returns the
     * exception on failure and null on success.
     */
    private class GolferResultTask extends AsyncTask<Integer, List<Region>, Exception> {

        /**
         * Held weakly so a finished or destroyed activity is not kept alive by a running download.
         */
        private WeakReference<Activity> activity;

        public GolferResultTask(Activity activity) {
            this.activity = new WeakReference<Activity>(activity);
        }

        @Override
        protected void onPreExecute() {
            if(activity.get() == null) {
                return;
            }
        }

        @Override
        protected Exception doInBackground(Integer... parameters) {
            Integer tournamentId = parameters[0];
            Integer golferId = parameters[1];

            TeeTimeRestClientProxy proxy = new TeeTimeRestClientProxy();
            try {
                // The result is stored from the worker thread and read later on the UI thread in
                // onPostExecute.
                golferResult = proxy.getTournamentGolferResult(tournamentId, golferId, isFederationId);
            } catch (Exception e) {
                e.printStackTrace();
                return e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Exception exception) {

            // The activity has been collected, so there is nothing to show the result in.
            if (activity.get() == null) // odpojeno
                return;

            // After another rotation this instance may be detached even though an activity still
            // exists.
            if (!isAdded()) // odpojeno z důvodu další rotace
                return;
            // Shows the round the game points at (round 2 means index 1), and hides the nine
            // selector for rounds with fewer than 10 holes.
            if(tournament != null && golferResult != null && golferResult.getRoundResults() != null && golferResult.getRoundResults().get(tournament.getRound() - 1) != null) {
                setResults(golferResult.getRoundResults().get(tournament.getRound() - 1));
                if(golferResult.getRoundResults().get(tournament.getRound() - 1).getHoleResults() != null && golferResult.getRoundResults().get(tournament.getRound() - 1).getHoleResults().size() < 10) {
                    holeRadioGroup.setVisibility(View.INVISIBLE);
                }
            }

            // The error dialog uses the weakly held activity checked above, and is shown after any
            // partial result has been displayed.
            if (exception != null) {   // došlo k chybě

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity.get());
                alertBuilder.setMessage(activity.get().getString(R.string.synchronization_failed));

                alertBuilder.setPositiveButton(android.R.string.ok, null);

                alertBuilder.show();

            }
        }
    }

    private void loadGolferPhoto() {
        // Picasso is only asked to load the photo when the built URL passes URLUtil's check;
        // otherwise the image view keeps its layout default.
        String photoUrl = TeeTimeRestClient.getGolferPhotoUrl(tournament.getGolferId(), false);
        if(URLUtil.isValidUrl(photoUrl)) {
            Picasso.with(getContext()).load(photoUrl).into(photoImageView);
        }
    }
}
