/*
 * Shows one tournament's details and lets a logged-in golfer register for it or unregister from
 * it. onCreate reads the Tournament from the arguments and starts TournamentDetailTask. That
 * task's result goes to initData, which fills the text views, builds the category and tee rows,
 * and hides empty fields. Because the instance is retained, the loaded detail is replayed into
 * each recreated view from onViewCreated. The register path goes from the button to LoginActivity
 * if needed, then IsRegistredTask, then the confirmation dialog, then RegisterUnregisterTask. The
 * two tasks share the button state and the tournament's registered flag, and favorites are kept in
 * TournamentFilter's shared list and reflected in the options menu.
 */
package cz.seltevex.teetimebase.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.LoginActivity;
import cz.seltevex.teetimebase.model.MyReservationDataCache;
import cz.seltevex.teetimebase.model.Region;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.model.miniapps.App;
import cz.seltevex.teetimebase.model.tournament.CategoryDetail;
import cz.seltevex.teetimebase.model.tournament.TeeDetail;
import cz.seltevex.teetimebase.model.tournament.TeeRoundDetail;
import cz.seltevex.teetimebase.model.tournament.Tournament;
import cz.seltevex.teetimebase.model.tournament.TournamentDetail;
import cz.seltevex.teetimebase.model.tournament.TournamentFilter;
import cz.seltevex.teetimebase.util.DateHelper;
import cz.seltevex.teetimebase.util.TournamentHelper;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;
import cz.seltevex.teetimebase.ws.WebServiceException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;

public class TournamentDetailFragment extends Fragment {

    /**
     * Argument key for the serialized Tournament. onCreate reads it with getSerializable and calls
     * getId() on the result right away, so the fragment cannot start without it.
     */
    public static final String TOURNAMENT_EXTRA = "tournamentExtra";

    private TextView startTextView;

    private TextView daysNumTextView;

    private TextView organizerTextView;

    private TextView courseNameTextView;

    private TextView tournamentConditionsTextView;

    private TextView descriptionTextView;

    private TextView signInTextView;

    private TextView startTypeTextView;

    private TextView priceTextView;

    private TextView victoryTextView;

    private TextView expensesTextView;

    private TextView cateringTextView;

    private TextView feesTextView;

    private TextView regDatesTextView;

    private Button registerButton;

    private Button unregisterButton;

    private LinearLayout categoriesList;

    private LinearLayout teesList;

    private LinearLayout categoriesSection;

    private LinearLayout teesSection;

    /**
     * Summary passed in the arguments. The fragment updates its favorite and registered flags in
     * place, and its getOpenedReg and getRegistered flags decide the button state before the
     * detail arrives.
     */
    private Tournament tournament;

    /**
     * Null until the first initData call stores it. While it is null, showRegisterDialog does
     * nothing and onViewCreated has nothing to replay.
     */
    private TournamentDetail tournamentDetail;

    private UserManager userManager;

    private TournamentDetailTask tournamentDetailTask;

    /**
     * With setRetainInstance(true), the fragment survives configuration changes, so onCreate runs
     * once and the detail is fetched once per fragment. Only the views are rebuilt, in
     * onCreateView and onViewCreated. The thread pool executor lets the fetch run in parallel
     * instead of waiting behind other AsyncTasks on the default serial executor.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userManager = new UserManager(getActivity().getApplicationContext());
        setRetainInstance(true);
        tournament = (Tournament) getArguments().getSerializable(TOURNAMENT_EXTRA);
        tournamentDetailTask = new TournamentDetailTask();
        tournamentDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tournament.getId());

        this.setHasOptionsMenu(true);
        // Syncs the tournament's favorite flag with the shared list and invalidates the menu, so
        // the first menu build shows the right add or remove item.
        assignFavorite();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if( requestCode == LoginActivity.LOGIN_REQUEST ) {
            if( resultCode == Activity.RESULT_OK ) {
                Toast.makeText(getActivity(), R.string.you_are_logged_in, Toast.LENGTH_LONG).show();
                new IsRegistredTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,tournament.getId(), userManager.getGolferId());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tournament_detail,
                container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Replays a detail loaded earlier into the freshly inflated views, for example after a
        // rotation, since the retained fragment does not fetch it again.
        if (tournamentDetail != null && isAdded()) {
            initData(tournamentDetail);
        }

        SettingManager settingManager = new SettingManager(getActivity());
        // In the course app variant, the register button gets the app's tinted background; the
        // unregister button keeps its default look.
        if( settingManager.isCourseApp() ) {
            registerButton.setBackgroundDrawable(App.getInstance(getActivity().getApplicationContext()).getTintedButtonBackground(getActivity()));
        }
    }

    /**
     * Binds every view field from the inflated layout; initData and the tasks assume these fields
     * are set. The button state chosen here comes from the summary only, and initData or the tasks
     * may change it later.
     */
    private void initView(View view) {
        startTextView = (TextView) view.findViewById(R.id.startTextView);
        daysNumTextView = (TextView) view.findViewById(R.id.daysNumTextView);
        organizerTextView = (TextView) view.findViewById(R.id.organizerTextView);
        courseNameTextView = (TextView) view.findViewById(R.id.courseNameTextView);
        tournamentConditionsTextView = (TextView) view.findViewById(R.id.tournamentConditionsTextView);
        descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
        signInTextView=(TextView) view.findViewById(R.id.signInTextView);
        startTypeTextView=(TextView) view.findViewById(R.id.startTypeTextView);
        victoryTextView=(TextView) view.findViewById(R.id.victorytextView);
        priceTextView=(TextView) view.findViewById(R.id.priceTextView);
        expensesTextView=(TextView) view.findViewById(R.id.expensesTextView);
        cateringTextView=(TextView) view.findViewById(R.id.cateringTextView);
        feesTextView=(TextView) view.findViewById(R.id.feesTextView);
        regDatesTextView=(TextView) view.findViewById(R.id.regDatesTextView);
        registerButton=(Button)view.findViewById(R.id.tournamentRegisterButton);
        unregisterButton = (Button) view.findViewById(R.id.tournamentUnregisterButton);
        categoriesList = (LinearLayout) view.findViewById(R.id.categoriesHeader);
        teesList=(LinearLayout)view.findViewById(R.id.teesHeader);
        categoriesSection = (LinearLayout) view.findViewById(R.id.categoriesSection);
        teesSection = (LinearLayout) view.findViewById(R.id.teesSection);

        // If registration is closed, both buttons stay hidden, and no click listeners are
        // attached.
        if(tournament.getOpenedReg()) {
            registerButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // A logged-out user is sent to LoginActivity for a result instead of seeing
                    // the dialog; onActivityResult picks up from there.
                    if( userManager.isUserLoged() ) {
                        showRegisterDialog();
                    }
                    else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivityForResult(intent, LoginActivity.LOGIN_REQUEST);
                    }
                }
            });

            unregisterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showUnregisterDialog();
                }
            });

            if (tournament.getRegistered()) {
                registerButton.setVisibility(View.GONE);
                unregisterButton.setVisibility(View.VISIBLE);
            }
        }
        else {
            registerButton.setVisibility(View.GONE);
            unregisterButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if( item.getItemId() == R.id.menu_share ) {
            // Shares the tournament with a web link built from its id, for example id 42 gives a
            // link ending in TournamentDetail.aspx?id=42.
            TournamentHelper.share(tournament, getActivity(), "https://www.golfportal.example/TournamentDetail.aspx?id=" + tournament.getId());
        }
        else if ( item.getItemId() == R.id.menu_fav ) {
            // Favorites are stored as id strings. The id is added only when absent, so repeated
            // taps never create duplicates, and the whole list is written back through
            // setFavorites.
            List<String> favorites = TournamentFilter.getInstance().getFavorites();
            if( !favorites.contains(tournament.getId().toString()) ) {
                favorites.add(tournament.getId().toString());
            }

            TournamentFilter.getInstance().setFavorites(favorites);
            assignFavorite();
        }
        else if ( item.getItemId() == R.id.menu_unfav ) {
            List<String> favorites = TournamentFilter.getInstance().getFavorites();
            // remove(Object) drops the first matching string and does nothing if the id is not
            // present.
            favorites.remove(tournament.getId().toString());
            TournamentFilter.getInstance().setFavorites(favorites);
            assignFavorite();
        }
        return super.onOptionsItemSelected(item);
    }

    private void assignFavorite() {
        // The favorite flag is always derived from the shared list, never toggled directly.
        // invalidateOptionsMenu then makes onCreateOptionsMenu run again and read the new flag.
        tournament.setFavorite(TournamentFilter.getInstance().getFavorites().contains(tournament.getId().toString()));
        ActivityCompat.invalidateOptionsMenu(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Relies on the order of items in the menu resource: item 0 (add favorite) shows only when
        // the tournament is not a favorite, and item 1 (remove) only when it is, so exactly one of
        // them is visible.
        inflater.inflate(R.menu.tournament_share, menu);

        if( tournament != null ) {

            if ( menu.getItem(0) != null ) {
                menu.getItem(0).setVisible(!tournament.isFavorite());
            }

            if( menu.getItem(1) != null ) {
                menu.getItem(1).setVisible( tournament.isFavorite());
            }

        }

    }

    /**
     * Fills every detail view from the loaded detail. It also appends category and tee rows to the
     * two lists, so each call is meant for a freshly inflated view, which is the case for both
     * callers.
     */
    private void initData(TournamentDetail tournamentDetail) {
        if (tournamentDetail == null) return;
        String startString = DateHelper.dateFormat(tournament.getDateTime(), getString(R.string.date_time_format_long));
        String organizer = tournamentDetail.getOrganizer();
        startTextView.setText(startString);
        // The count is converted to a String first because setText(int) would treat a bare int as
        // a string resource id.
        daysNumTextView.setText(String.valueOf(tournamentDetail.getDaysCount()));
        organizerTextView.setText(organizer == null ? "" : organizer);
        courseNameTextView.setText(tournament.getCourseName());
        // Jsoup.parse(...).text() strips the HTML markup and keeps only the text, for example
        // "<p>Stableford <b>18</b></p>" becomes "Stableford 18". A null value becomes an empty
        // string instead.
        tournamentConditionsTextView.setText(tournamentDetail.getConditions() == null ? "" : Jsoup.parse(tournamentDetail.getConditions()).text());
        descriptionTextView.setText(tournamentDetail.getDescription() == null ? "" : Jsoup.parse(tournamentDetail.getDescription()).text());
        signInTextView.setText(tournamentDetail.getFormOfRegistration());
        startTypeTextView.setText(tournamentDetail.getStartMethod());
        priceTextView.setText(tournamentDetail.getPrize());
        victoryTextView.setText(tournamentDetail.getWinConditions());
        expensesTextView.setText(tournamentDetail.getRefundCost());
        cateringTextView.setText(tournamentDetail.getCattering());
        feesTextView.setText(tournamentDetail.getFees());
        regDatesTextView.setText(tournamentDetail.getFormatedRegDates());

        // A null category list hides the whole section. Otherwise, a header row is inflated from
        // the same row layout, keeping the layout's own texts in black, and then one row is added
        // per category. An empty list therefore shows just the header.
        if (tournamentDetail.getCategories() == null) {
            categoriesSection.setVisibility(View.GONE);
        } else {
            //add categories header
            View headerView = LayoutInflater.from(getContext()).inflate(R.layout.tournament_categorydetail_row, null);
            ((TextView) headerView.findViewById(R.id.catNameTextView)).setTextColor(Color.BLACK);
            ((TextView) headerView.findViewById(R.id.catSystemTextView)).setTextColor(Color.BLACK);
            ((TextView) headerView.findViewById(R.id.catHcpTextView)).setTextColor(Color.BLACK);
            ((TextView) headerView.findViewById(R.id.catCorrectionTextView)).setTextColor(Color.BLACK);
            categoriesList.addView(headerView);

            for (CategoryDetail categoryDetail : tournamentDetail.getCategories()) {
                View categoryRow = LayoutInflater.from(getContext()).inflate(R.layout.tournament_categorydetail_row, null);
                ((TextView) categoryRow.findViewById(R.id.catNameTextView)).setText(categoryDetail.getName());
                ((TextView) categoryRow.findViewById(R.id.catSystemTextView)).setText(categoryDetail.getSystem());
                ((TextView) categoryRow.findViewById(R.id.catHcpTextView)).setText(categoryDetail.isHcp() ? R.string.yes : R.string.no);
                ((TextView) categoryRow.findViewById(R.id.catCorrectionTextView)).setText(categoryDetail.isCorrection() ? R.string.yes : R.string.no);
                categoriesList.addView(categoryRow);
            }
        }


        // Tees are grouped by round. Each round gets an accent-colored row reading "Round N" with
        // its other columns blanked, followed by one row per tee. For example, two rounds of three
        // tees give one header, two round rows and six tee rows.
        if (tournamentDetail.getTees() == null) {
            teesSection.setVisibility(View.GONE);
        } else {
            //add header
            View headerView = LayoutInflater.from(getContext()).inflate(R.layout.tournament_teedetail_row, null);
            ((TextView) headerView.findViewById(R.id.teedNameTextView)).setTextColor(Color.BLACK);
            ((TextView) headerView.findViewById(R.id.teeHcpTextView)).setTextColor(Color.BLACK);
            ((TextView) headerView.findViewById(R.id.teeAgeTextView)).setTextColor(Color.BLACK);
            ((TextView) headerView.findViewById(R.id.teeSexTextView)).setTextColor(Color.BLACK);
            teesList.addView(headerView);

            for (TeeRoundDetail teeRoundDetail : tournamentDetail.getTees()) {
                View teeRow = LayoutInflater.from(getContext()).inflate(R.layout.tournament_teedetail_row, null);
                ((TextView) teeRow.findViewById(R.id.teedNameTextView)).setText(getResources().getString(R.string.round) + " " + teeRoundDetail.getNumber());
                ((TextView) teeRow.findViewById(R.id.teeHcpTextView)).setText("");
                ((TextView) teeRow.findViewById(R.id.teeAgeTextView)).setText("");
                ((TextView) teeRow.findViewById(R.id.teeSexTextView)).setText("");
                ((TextView) teeRow.findViewById(R.id.teedNameTextView)).setTextColor(getResources().getColor(R.color.accent));
                teesList.addView(teeRow);
                for (TeeDetail teeDetail : teeRoundDetail.getTees()) {
                    teeRow = LayoutInflater.from(getContext()).inflate(R.layout.tournament_teedetail_row, null);
                    ((TextView) teeRow.findViewById(R.id.teedNameTextView)).setText(teeDetail.getName());
                    ((TextView) teeRow.findViewById(R.id.teeHcpTextView)).setText(teeDetail.getHcpFormated());
                    ((TextView) teeRow.findViewById(R.id.teeAgeTextView)).setText(teeDetail.getAgeFormated());
                    ((TextView) teeRow.findViewById(R.id.teeSexTextView)).setText(teeDetail.getSex());
                    teesList.addView(teeRow);
                }
            }
        }

        // A tournament whose start time is already past loses the register button. The unregister
        // button is not touched by this check.
        if (tournament.getDateTime().getTime() < new Date().getTime()) {
            registerButton.setVisibility(View.GONE);
        }

        // The detail's registered flag overrides the initial button state that initView took from
        // the summary.
        if( tournamentDetail.getRegistered() ) {
            registerButton.setVisibility(View.GONE);
            unregisterButton.setVisibility(View.VISIBLE);
        }

        // Each value and its label are shown or hidden together, so a missing value leaves no
        // orphan label.
        setVisibilityForText(descriptionTextView, tournamentDetail.getDescription());
        setVisibilityForText(R.id.descriptionLabel, tournamentDetail.getDescription());

        setVisibilityForText(signInTextView, tournamentDetail.getFormOfRegistration());
        setVisibilityForText(R.id.signInLAbel, tournamentDetail.getFormOfRegistration());

        setVisibilityForText(startTypeTextView, tournamentDetail.getStartMethod());
        setVisibilityForText(R.id.startTypeLabel, tournamentDetail.getStartMethod());

        setVisibilityForText(priceTextView, tournamentDetail.getPrize());
        setVisibilityForText(R.id.priceLabel, tournamentDetail.getPrize());

        setVisibilityForText(victoryTextView, tournamentDetail.getWinConditions());
        setVisibilityForText(R.id.vistoryLabel, tournamentDetail.getWinConditions());

        setVisibilityForText(expensesTextView, tournamentDetail.getRefundCost());
        setVisibilityForText(R.id.expensesLabel, tournamentDetail.getRefundCost());

        setVisibilityForText(cateringTextView, tournamentDetail.getCattering());
        setVisibilityForText(R.id.cateringLabel, tournamentDetail.getCattering());

        setVisibilityForText(feesTextView, tournamentDetail.getFees());
        setVisibilityForText(R.id.feesLabel, tournamentDetail.getFees());

        setVisibilityForText(regDatesTextView, tournamentDetail.getFormatedRegDates());
        setVisibilityForText(R.id.regDatesLabel, tournamentDetail.getFormatedRegDates());

        setVisibilityForText(tournamentConditionsTextView, tournamentDetail.getConditions());
        setVisibilityForText(R.id.tournamentContitionsLabel, tournamentDetail.getConditions());

        // For the organizer, the whole table row is hidden rather than a separate label and value.
        setVisibilityForText(R.id.organizerTableRow, tournamentDetail.getOrganizer());

        // Only the first detail is kept. A replay from onViewCreated passes this same object back
        // in.
        if(this.tournamentDetail == null) {
            this.tournamentDetail = tournamentDetail;
        }
    }

    /**
     * Shows the view only for non-empty text. A null view, such as an id missing from the layout,
     * is ignored.
     */
    private void setVisibilityForText(View view, String text) {
        if (view != null) {
            view.setVisibility(text != null && !TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
        }
    }

    private void setVisibilityForText(int id, String text) {
        // Looks the label up in the fragment's root view; this does nothing until onCreateView has
        // returned a view.
        if (getView() != null) {
            setVisibilityForText(getView().findViewById(id), text);
        }
    }

    /**
     * Both tasks disable the buttons while they run and re-enable them afterwards, so a second tap
     * cannot start an overlapping request.
     */
    private void setRegButtonsEnabled(Boolean enable) {
        registerButton.setEnabled(enable);
        unregisterButton.setEnabled(enable);
    }

    public void register() {
        // The task's operation defaults to REGISTER, so no setOperation call is needed here.
        RegisterUnregisterTask task = new RegisterUnregisterTask(getActivity());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tournament.getId(), userManager.getGolferId());
    }

    public void showRegisterDialog() {
        // The dialog waits for the loaded detail because the federation check below needs it, so
        // taps before the load finishes are ignored.
        if(tournamentDetail == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getActivity().getString(R.string.sign_in_for_tournament_dialog));
        // For the "CGF" federation, a neutral button opens a second dialog with the GDPR text. As
        // with any AlertDialog button, tapping it dismisses the confirmation dialog, so the user
        // has to tap register again to confirm.
        if(tournamentDetail.getFederation() != null && tournamentDetail.getFederation().equals("CGF")) {
            builder.setNeutralButton(R.string.tourn_gdpr_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    android.app.AlertDialog.Builder gdprBuilder = new android.app.AlertDialog.Builder(getActivity());
                    gdprBuilder.setTitle(R.string.tourn_gdpr_title);
                    gdprBuilder.setMessage(R.string.gdpr_text);

                    gdprBuilder.show();
                }
            });
        }
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                register();
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.show();
    }

    public void showUnregisterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getActivity().getString(R.string.sign_out_for_tournament_dialog));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                unregister();
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.show();
    }

    public void unregister() {
        RegisterUnregisterTask task = new RegisterUnregisterTask(getActivity());
        // The operation must be set before executeOnExecutor, because doInBackground reads it on
        // the worker thread and onPostExecute reads it again afterwards.
        task.setOperation(RegOperation.UNREGISTRER);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tournament.getId(), userManager.getGolferId());
    }

    /**
     * This is an inner class, so it calls the fragment's initData directly. On an IOException it
     * returns null, which leaves the views empty with no retry.
     */
    class TournamentDetailTask extends AsyncTask<Integer, Void, TournamentDetail> {

        @Override
        protected TournamentDetail doInBackground(Integer... params) {
            TeeTimeRestClientProxy proxy = new TeeTimeRestClientProxy();
            TournamentDetail tournamentDetail = null;
            try {
                tournamentDetail = proxy.getTournamentDetail(params[0]);
            } catch (IOException e) {
                Log.e("TournamentListTask", "Problem with getting tournament list!");
                e.printStackTrace();
            }
            return tournamentDetail;
        }

        @Override
        protected void onPostExecute(TournamentDetail tournamentDetail) {
            // If the fragment is no longer added when the result arrives, the result is dropped,
            // because only initData stores it into the field.
            if (tournamentDetail != null && isAdded()) {
                initData(tournamentDetail);
            }
        }
    }

    /**
     * Selects the call RegisterUnregisterTask makes and the button state it applies on success.
     */
    public enum RegOperation { REGISTER, UNREGISTRER };

    /**
     * Checks with the server whether the golfer is already registered after a login. The activity
     * is held weakly, and a cleared reference makes both UI callbacks return without touching any
     * views.
     */
    private class IsRegistredTask extends AsyncTask<Integer, List<Region>, Boolean>{

        private WeakReference<Activity> activity;

        public IsRegistredTask(Activity activity) {
            this.activity = new WeakReference<Activity>(activity);
        }

        @Override
        protected void onPreExecute() {
            if(activity.get() == null) {
                return;
            }

            setRegButtonsEnabled(false);
        }

        @Override
        protected Boolean doInBackground(Integer... params) {

            Integer idTournament = params[0];
            Integer idGolfer = params[1];

            TeeTimeRestClientProxy proxy = new TeeTimeRestClientProxy();
            // This call has no exception handling here, unlike RegisterUnregisterTask.
            return proxy.isRegistred(idTournament, idGolfer);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(activity.get() == null) {
                return;
            }

            setRegButtonsEnabled(true);

            // If the golfer is already registered, only the buttons and flag change. Otherwise the
            // register dialog opens immediately, so the login started from the register button
            // continues straight into registration.
            if( result ) {
                registerButton.setVisibility(View.GONE);
                unregisterButton.setVisibility(View.VISIBLE);
                tournament.setRegistered(true);
            }
            else {
                registerButton.setVisibility(View.VISIBLE);
                unregisterButton.setVisibility(View.GONE);
                tournament.setRegistered(false);
                showRegisterDialog();
            }
        }
    }

    /**
     * Performs the register or unregister call. Failures are returned as the result instead of
     * thrown, so onPostExecute can report them on the UI thread, and a null result means success.
     */
    private class RegisterUnregisterTask extends AsyncTask<Integer, List<Region>, Exception>{

        private WeakReference<Activity> activity;

        private RegOperation operation = RegOperation.REGISTER;

        public RegisterUnregisterTask(Activity activity) {
            this.activity = new WeakReference<Activity>(activity);
        }

        public void setOperation(RegOperation operation) {
            this.operation = operation;
        }

        @Override
        protected void onPreExecute() {
            if(activity.get() == null) {
                return;
            }

            setRegButtonsEnabled(false);
        }

        @Override
        protected Exception doInBackground(Integer... params) {

            Integer idTournament = params[0];
            Integer idGolfer = params[1];

            TeeTimeRestClientProxy proxy = new TeeTimeRestClientProxy();

            try {

                // On success the tournament list is flagged to reload and the cached own
                // registrations are dropped, so both show the new registration state. A failure
                // skips both.
                switch( operation ) {
                    case REGISTER:
                        proxy.getTournamentGolferRegister(idTournament, idGolfer);
                        break;
                    case UNREGISTRER:
                        proxy.getTournamentGolferUnregister(idTournament, idGolfer);
                        break;
                }
                TournamentFilter.getInstance().setNeedsReload(true);
                MyReservationDataCache.getInstance().clear();
            } catch (Exception e) {
                e.printStackTrace();
                return e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Exception error) {
            if(activity.get() == null) {
                return;
            }

            // On success, the buttons are swapped, the summary's registered flag is updated, and a
            // confirmation toast is shown for the operation that ran.
            if( error == null ) {
                switch( operation ) {
                    case REGISTER:
                        registerButton.setVisibility(View.GONE);
                        unregisterButton.setVisibility(View.VISIBLE);
                        tournament.setRegistered(true);
                        Toast.makeText(activity.get(), R.string.registration_successful, Toast.LENGTH_LONG).show();
                        break;
                    case UNREGISTRER:
                        registerButton.setVisibility(View.VISIBLE);
                        unregisterButton.setVisibility(View.GONE);
                        tournament.setRegistered(false);
                        Toast.makeText(activity.get(), R.string.unregister_successful, Toast.LENGTH_LONG).show();
                        break;
                }
                // The registered players tab reloads its counts and list.
                if (tournament.getRegistrationCallback() != null) {
                    // The callback receives true after a registration and false after an
                    // unregistration.
                    tournament.getRegistrationCallback().apply(operation == RegOperation.REGISTER);
                }
            }

            // The buttons are re-enabled whether the call succeeded or failed.
            setRegButtonsEnabled(true);

            // Only a WebServiceException has its message shown in a dialog. Any other failure is
            // just printed to the stack trace and gives the user no feedback beyond the re-enabled
            // buttons.
            if( error != null && error instanceof WebServiceException ) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
                builder.setMessage(error.getMessage());
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
            }
        }
    }
}
