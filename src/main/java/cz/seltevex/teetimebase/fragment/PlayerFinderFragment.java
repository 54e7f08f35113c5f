/*
 * Lets the user pick a golfer, either from the playmates stored on the device or from a server
 * search on a typed query. The choice is then returned to the calling activity, or opens that
 * golfer's personal page. The mode comes from PLAYER_FINDER_TYPE_EXTRA, and PLAYMATES_FOR_PRICE
 * mode also takes a ReservationManager and a slot position from the activity intent. The players
 * list is shared with the adapter and is refilled in place by the local loader, by refresh() and
 * by SearchTask, each wrapped in showLoading() and hideLoading(). Only the latest SearchTask is
 * kept, and onDestroy cancels it.
 */
package cz.seltevex.teetimebase.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.PersonalPageActivity;
import cz.seltevex.teetimebase.adapter.FavoritePlayMatesListAdapter;
import cz.seltevex.teetimebase.asynch.LoginAndInitPlayMatesTask;
import cz.seltevex.teetimebase.asynch.task.OperationResult;
import cz.seltevex.teetimebase.asynch.task.ServiceEventsListener;
import cz.seltevex.teetimebase.datasource.PlayMateDataSource;
import cz.seltevex.teetimebase.model.PlayMate;
import cz.seltevex.teetimebase.model.ReservationManager;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.model.miniapps.App;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxyAsynch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayerFinderFragment extends ListFragment {


    /**
     * Key under which a picked PlayMate is returned when no ReservationManager was supplied.
     */
    public static final String PLAYER_TAG = "PLAYER_TAG";
    /**
     * Intent boolean; when true, onCreateOptionsMenu inflates R.menu.none instead of the refresh
     * menu.
     */
    public static String WITHOUT_REFRESH_KEY = "without_refresh_key";
    /**
     * This and the next two constants are the values finderType is compared against;
     * PLAYMATES_FOR_PRICE is the default mode.
     */
    public static String PLAYMATES_FOR_PRICE = "PLAYMATES_FOR_PRICE";
    public static String OTHER_GOLFERS = "OTHER_GOLFERS";
    public static String FAVORITE_PLAYMATES = "FAVORITE_PLAYMATES";
    public static String PLAYER_FINDER_TYPE_EXTRA = "PLAYER_FINDER_TYPE";


    /**
     * Result extra set by selectPlayer: true when the chosen PlayMate has a non-null id.
     */
    public static String WAS_GOLFER_WITH_ID = "WAS_GOLFER_WITH_ID";
    public static String PLAYER_POSITION_KEY = "player_position_key";
    /**
     * Static, so it is shared by every instance; the next onResume of any instance runs refresh()
     * once and then clears it.
     */
    public static boolean shouldRefresh;

    private List<PlayMate> players = new ArrayList<>();
    /**
     * Stays null until a "load more" row completes; list rows after the players section are read
     * from it.
     */
    private List<PlayMate> playersHavingYouInFavorite;

    private FavoritePlayMatesListAdapter listAdapter = null;

    private EditText editText;
    private View emptyView;

    private SearchTask searchTask;
    private ReservationManager reservationManager;
    private int playerPosition;
    /**
     * Empty while the list shows local playmates. It is set to the trimmed query when a search
     * starts and reset by getDefaultPlayMatesAndSetPM.
     */
    private String lastQuery = "";
    private Context context;
    private String finderType = PlayerFinderFragment.PLAYMATES_FOR_PRICE;
    private View progressView = null;
    private boolean wasLastLoadingStateShown;

    UserManager userManager;
    private Button findPlayerButton;
    private Button useNameButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Fields survive configuration changes, so lastQuery and search results persist when
        // onActivityCreated runs again, and a running SearchTask keeps its fragment.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_player_finder, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyView = view.findViewById(R.id.emptyView);
        progressView = view.findViewById(R.id.progressScrollView);
        editText = (EditText) view.findViewById(R.id.queryEditText);
        useNameButton = (Button) view.findViewById(R.id.useNameButton);
        findPlayerButton = (Button) view.findViewById(R.id.findPlayersButton);

        useNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard();
                useNameAsIs();
            }
        });

        findPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard();
                searchPlayer();
            }
        });

        // Course-app builds restyle both buttons with the tint from App; other builds keep the
        // layout's styling.
        if (new SettingManager(getActivity()).isCourseApp())
        {
            findPlayerButton.setBackgroundDrawable(App.getInstance(getActivity().getApplicationContext()).getTintedButtonBackground(getActivity()));
            useNameButton.setBackgroundDrawable(App.getInstance(getActivity().getApplicationContext()).getNeutralButtonBackground(getActivity()));
            useNameButton.setTextColor(App.getInstance(getActivity().getApplicationContext()).getTintColor(getActivity()));


        }
    }

    /**
     * Needs a focused view in the activity, because the keyboard is hidden through that view's
     * window token.
     */
    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        activity.setTitle(R.string.drawer_playing_search);
        userManager = new UserManager(activity.getApplicationContext());
        context = activity.getApplicationContext();

        // The mode is resolved in order: default, then fragment arguments, then the activity
        // intent extra, which wins if present.
        if (getArguments() != null && getArguments().containsKey(PLAYER_FINDER_TYPE_EXTRA))
            finderType = getArguments().getString(PLAYER_FINDER_TYPE_EXTRA);

        if (activity.getIntent().getStringExtra(PLAYER_FINDER_TYPE_EXTRA) != null)
            finderType = activity.getIntent().getStringExtra(PLAYER_FINDER_TYPE_EXTRA);

        // Only this mode reads the reservation and slot; playerPosition defaults to 0 when the
        // extra is missing.
        if (finderType.equals(PLAYMATES_FOR_PRICE)) {
            final Intent intent = activity.getIntent();
            reservationManager = (ReservationManager) intent.getSerializableExtra(ReservationManager.class.getCanonicalName());
            playerPosition = intent.getIntExtra(PLAYER_POSITION_KEY, 0);
        }
        getListView().setVisibility(View.VISIBLE);
        // The local playmates are loaded only when no search result is being kept (lastQuery
        // empty); in FAVORITE_PLAYMATES mode the list starts empty.
        if (TextUtils.isEmpty(lastQuery) && !finderType.equals(FAVORITE_PLAYMATES)) {
            players.clear();
            players.addAll(getDefaultPlayMatesAndSetPM());
            setListFooter();
        }

        if (finderType.equals(FAVORITE_PLAYMATES))
            getActivity().setTitle(getString(R.string.add_play_mate));


        // The adapter wraps the same players list object, so clearing or filling players and
        // calling notifyDataSetChanged updates the rows.
        listAdapter = new FavoritePlayMatesListAdapter(getActivity(), players);
        setListAdapter(listAdapter);
        setInputText();

    }

    private void setListFooter() {
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getActivity().getIntent().getBooleanExtra(WITHOUT_REFRESH_KEY, false)) {
            inflater.inflate(R.menu.none, menu);
        } else {
            inflater.inflate(R.menu.refresh, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        UserManager userManager = new UserManager(getActivity().getApplicationContext());

        switch (item.getItemId()) {
            // The case falls out of the switch, so super.onOptionsItemSelected still runs for
            // refresh.
            case R.id.menu_refresh: {
                refresh();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With an empty query field, this re-syncs playmates through a login task and reloads the
     * local list; otherwise it reruns the server search for the typed text.
     */
    private void refresh() {
        if (TextUtils.isEmpty(editText.getText().toString())) {
            if (playersHavingYouInFavorite != null) {
                playersHavingYouInFavorite.clear();
            }
            // Clears the "people who favourite you" section and its loaded flag so that it can be
            // requested again via the load-more row.
            listAdapter.setOtherPlayersAlreadyLoaded(false);
            LoginAndInitPlayMatesTask task = new LoginAndInitPlayMatesTask(getActivity(), userManager.getUserName(), userManager.getPassword()) {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showLoading();
                }

                @Override
                protected void onPostExecute(Exception e) {
                    super.onPostExecute(e);
                    // Runs after the sync whether or not it failed (e is not checked), and
                    // switches the adapter back to non-search mode.
                    players.clear();
                    players.addAll(getDefaultPlayMatesAndSetPM());
                    hideLoading();
                    if (TextUtils.isEmpty(lastQuery) && !finderType.equals(FAVORITE_PLAYMATES) && getView() != null && getListView().getFooterViewsCount() == 0) {
                        setListFooter();
                    }
                    listAdapter.setAdapterForSearch(false);
                    listAdapter.notifyDataSetChanged();
                }
            };
            // No progress dialog; the fragment's own progress view is shown instead through
            // showLoading().
            task.setWithDialog(false);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            searchPlayer();
        }
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Only view type 0 (a player row) and 3 (load more) react; types 1 and 2 are ignored.
        int viewType = listAdapter.getItemViewType(position);
        switch (viewType) {
            case 0: {
                onPlayerItemClick(position, v);
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                break;
            }
            case 3: {
                onLoadMoreFavoritesClick();
                break;
            }

        }
    }

    private void onPlayerItemClick(int position, View v) {
        PlayMate mate;
        // Positions below players.size() are local or search results. One row at position
        // players.size() belongs to neither list, hence the extra -1: with 5 players, position 7
        // maps to index 1 of playersHavingYouInFavorite.
        if (position < players.size())
            mate = players.get(position);
        else
            mate = playersHavingYouInFavorite.get(position - players.size() - 1);
        // OTHER_GOLFERS browses profiles; both other modes return the chosen player to the caller.
        if (finderType.equals(OTHER_GOLFERS))
            openPlayerPersonalPage(mate, v);
        else
            selectPlayer(mate);
    }

    private void onLoadMoreFavoritesClick() {
        // The adapter shows the section as loading until the server call for golfers who have this
        // user in favourites completes.
        listAdapter.setOtherPlayerSectionLoading(true);
        listAdapter.notifyDataSetChanged();


        TeeTimeRestClientProxyAsynch asynch = new TeeTimeRestClientProxyAsynch();
        asynch.getHasMeInFavoritesAsynch(new ServiceEventsListener() {
            @Override
            public void Starting() {

            }

            @Override
            public void Completed(OperationResult result) {
                // The result is kept here as well as in the adapter, because onPlayerItemClick
                // reads rows beyond players from this field.
                playersHavingYouInFavorite = (List<PlayMate>) result.Result;
                listAdapter.setPlayersHavingYouInFavorite(playersHavingYouInFavorite);
                listAdapter.setOtherPlayerSectionLoading(false);
                listAdapter.setOtherPlayersAlreadyLoaded(true);
                listAdapter.notifyDataSetChanged();
            }
        }, userManager.getGolferId());
    }

    /**
     * Hides both list and empty view so that only the progress view is visible; hideLoading
     * reverses this.
     */
    public void showLoading() {
        emptyView.setVisibility(View.GONE);
        getListView().setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);

    }

    public void hideLoading() {
        // Can be called from async callbacks after the fragment was removed, when its views and
        // list are no longer usable.
        if (!isAdded()) {
            return;
        }
        progressView.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
        getListView().startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        progressView.setVisibility(View.GONE);
        // The list is shown only when it has entries; an empty result shows emptyView instead.
        if (players.size() > 0) {
            getListView().setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * A null list means the server call failed before returning data: the list is left empty and a
     * no-connection toast is shown.
     */
    public void changeDataSet(List<PlayMate> players) {
        getListView().setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        this.players.clear();
        if (players != null) {
            this.players.addAll(players);
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
        }
        listAdapter.notifyDataSetChanged();
    }

    private void openPlayerPersonalPage(PlayMate playMate, View v) {
        final Intent intent = new Intent(getActivity(), PersonalPageActivity.class);
        intent.putExtra(PersonalPageFragment.GOLFER_ID_EXTRA, playMate.getId());
        intent.putExtra(PersonalPageFragment.GOLFER_MEMBER_ID_EXTRA, playMate.getMemberNumber());
        intent.putExtra(PersonalPageFragment.GOLFER_FRIENDSHIP_TYPE, playMate.getFriendshipType().name());
        intent.putExtra(PersonalPageFragment.GOLFER_HCP_EXTRA, playMate.getHcp());
        intent.putExtra(PersonalPageFragment.GOLFER_FIRST_NAME_EXTRA, playMate.getFirstName());
        intent.putExtra(PersonalPageFragment.GOLFER_LAST_NAME_EXTRA, playMate.getSecondName());
        if (playMate.getSex() != null)
            intent.putExtra(PersonalPageFragment.GOLFER_SEX_EXTRA, playMate.getSex().getSexString());

        // Check if we're running on Android 4.1 or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            FavoritePlayMatesListAdapter.PlayMateViewHolder mateViewHolder = (FavoritePlayMatesListAdapter.PlayMateViewHolder) v.getTag();

            // Apply activity transition
            ActivityOptionsCompat options = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(getActivity(), mateViewHolder.photoImageView, "photo");
            getActivity().startActivity(intent, options.toBundle());
        } else {
            // Swap without transition
            startActivity(intent);
        }
    }

    private void selectPlayer(PlayMate playMate) {
        Bundle bundle = new Bundle();
        // With a reservation, the mate is stored in the reservation's player map at the slot
        // position and the whole ReservationManager is returned. Otherwise only the PlayMate is
        // returned under PLAYER_TAG.
        if (reservationManager != null) {
            reservationManager.getPlayers().put(playerPosition, playMate);

            bundle.putSerializable(ReservationManager.class.getCanonicalName(), reservationManager);
            getActivity().getIntent().putExtra(WAS_GOLFER_WITH_ID, playMate.getId() != null);
            getActivity().getIntent().putExtra(PLAYER_POSITION_KEY, playerPosition);
        } else {
            bundle.putSerializable(PLAYER_TAG, playMate);

        }
        // The result extras are written into the activity's own launch intent, which is then
        // passed back as the RESULT_OK data before finishing.
        getActivity().getIntent().putExtras(bundle);
        getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
        getActivity().finish();
    }

    private void setInputText() {
        // Free-text names can only go into a reservation, so that button is hidden in the two
        // modes that do not fill a slot.
        if (finderType.equals(OTHER_GOLFERS) || finderType.equals(FAVORITE_PLAYMATES)) {
            useNameButton.setVisibility(View.GONE);
        }

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                hideKeyBoard();

                // A null event with IME_ACTION_SEARCH is the soft keyboard's search key. A
                // key-down event whose actionId equals KEYCODE_UNKNOWN also searches. The listener
                // always returns true, consuming the action.
                if ((event == null) && (actionId == EditorInfo.IME_ACTION_SEARCH)) {

                    searchPlayer();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                } else {
                    if ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        if (actionId == KeyEvent.KEYCODE_UNKNOWN) {
                            searchPlayer();
                        }
                    }
                }
                return true;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Clearing the field restores the local playmates (resetting lastQuery) and leaves
                // search mode.
                if (s.length() == 0) {
                    listAdapter.setAdapterForSearch(false);
                    changeDataSet(getDefaultPlayMatesAndSetPM());
                }

                // Both buttons need at least 3 characters. All-digit text such as "123" enables
                // only the search, while "Jan" enables both, so a number is never stored as a
                // name.
                if (s.length() < 3) {
                    findPlayerButton.setEnabled(false);
                    useNameButton.setEnabled(false);
                } else {
                    findPlayerButton.setEnabled(true);

                    if (android.text.TextUtils.isDigitsOnly(s)) {
                        useNameButton.setEnabled(false);
                    } else {
                        useNameButton.setEnabled(true);
                    }
                }
            }
        });
    }

    public void searchPlayer() {
        // Leading and trailing spaces are trimmed, so a query of only spaces shows the "must be
        // filled" toast instead of searching.
        String text = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(text))
            startTaskIfNotRunnig(text, true);
        else
            Toast.makeText(getActivity(), getString(R.string.playmate_must_be_filled), Toast.LENGTH_LONG).show();
    }

    /**
     * Stores the typed text as the first name of a new PlayMate with no id in the reservation
     * slot. This needs reservationManager, which is loaded only in PLAYMATES_FOR_PRICE mode, the
     * only mode that shows this button.
     */
    public void useNameAsIs() {
        String text = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {


            PlayMate playMate = new PlayMate();
            playMate.setFirstName(text);
            reservationManager.getPlayers().put(playerPosition, playMate);
            Bundle bundle = new Bundle();
            bundle.putSerializable(ReservationManager.class.getCanonicalName(), reservationManager);
            getActivity().getIntent().putExtras(bundle);
            getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
            getActivity().finish();
        } else
            Toast.makeText(getActivity(), getString(R.string.playmate_must_be_filled), Toast.LENGTH_LONG).show();
    }

    public void startTaskIfNotRunnig(String query, boolean wasLastLoadingStateShown) {


        // A running search is always cancelled and replaced, even for the same query, so only the
        // latest query's results reach the list.
        if (searchTask != null) {
            cancelTask();
        }
        this.wasLastLoadingStateShown = wasLastLoadingStateShown;
        searchTask = new SearchTask();
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
        lastQuery = query.trim();
    }

    private void cancelTask() {
        if (searchTask != null) {
            // A cancelled AsyncTask does not run onPostExecute, so its results never touch the
            // list or the loading state.
            searchTask.cancel(true);
            searchTask = null;
            Log.d("AsyncTaskFragment", "AsyncTask byl zrusen");
            wasLastLoadingStateShown = false;
        }
    }

    class SearchTask extends AsyncTask<String, Void, Exception> {
        List<PlayMate> foundPlayers;


        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected Exception doInBackground(String... params) {
            Exception result = null;
            try {
                TeeTimeRestClientProxy client = new TeeTimeRestClientProxy();
                // userManager is set in onActivityCreated, which runs before any search can be
                // started.
                foundPlayers = client.getPlayMates(params[0], userManager.getGolferId());
                // Sorted by PlayMate's natural ordering before being shown.
                Collections.sort(foundPlayers);
            } catch (Exception e) {
                e.printStackTrace();
                result = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Exception e) {
            listAdapter.setAdapterForSearch(true);
            // The list is filled before hideLoading, which decides between the list and the empty
            // view from players.size().
            changeDataSet(foundPlayers);
            hideLoading();
            wasLastLoadingStateShown = false;
            // If getPlayMates itself throws, foundPlayers stays null and changeDataSet shows the
            // no-connection toast. The dialog appears only when a list was returned but a later
            // step, such as the sort, failed.
            if (e != null && foundPlayers != null) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setMessage(getActivity().getString(R.string.synchronization_failed));
                dialog.setPositiveButton(android.R.string.ok, null);
                dialog.show();
            }
        }
    }

    /**
     * Reads the playmates stored on the device through PlayMateDataSource, closing the source
     * before returning. It also clears lastQuery to mark that the list no longer shows search
     * results.
     */
    public List<PlayMate> getDefaultPlayMatesAndSetPM() {
        PlayMateDataSource source = new PlayMateDataSource(context);
        source.open();
        List<PlayMate> playMates = source.getPlayMates();
        source.close();
        lastQuery = "";
        return playMates;

    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldRefresh) {
            refresh();
            shouldRefresh = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTask();
    }
}
