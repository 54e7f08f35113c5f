/*
 * Shows yearly summary rankings of the hardest and easiest holes and rounds for the country and
 * year picked in the inherited spinners. The base class calls reloadData, which starts a
 * DownloadCourseSummaryStatsTask on the thread pool. The task fetches a SummaryRanking through
 * TeeTimeRestClientProxy, stores it in summaryRanking and fills eight ranking layouts through
 * initDataToView. setLoadingVisibility switches between the progress, content and no-games views
 * around that request. The instance is retained, so the task and the last ranking survive activity
 * recreation and are reattached to the new views in onStart and onActivityCreated.
 */
package cz.seltevex.teetimebase.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.model.coursestat.CourseRanking;
import cz.seltevex.teetimebase.model.coursestat.HoleRanking;
import cz.seltevex.teetimebase.model.coursestat.SummaryRanking;
import cz.seltevex.teetimebase.util.Network;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.util.List;

public class CourseSummaryStatsFragment extends CourseSummaryStatsSpinnersBaseFragment {

    /**
     * The only download tracked; reloadData cancels it before replacing it, and onStart checks
     * whether it is still running.
     */
    DownloadCourseSummaryStatsTask downloadCourseSummaryStatsTask;
    FrameLayout progressFrameLayout;
    FrameLayout noGamesFrameLayout;
    LinearLayout onLoadLinearLayout;
    TextView mostDifficultHolesHighRankLabel, leastDifficultHolesHighRankLabel;
    TextView mostDifficultRoundsHighRankLabel, leastDifficultRoundsHighRankLabel;
    LinearLayout mostDifficultRoundsHighRankLayout, leastDifficultRoundsHighRankLayout;
    LinearLayout mostDifficultHolesHighRankLayout, leastDifficultHolesHighRankLayout;
    LinearLayout mostDifficultHolesLowRankLayout, leastDifficultHolesLowRankLayout;
    LinearLayout mostDifficultRoundsLowRankLayout, leastDifficultRoundsLowRankLayout;

    /**
     * Last successfully loaded ranking, null until a download succeeds; it outlives the views
     * because the instance is retained.
     */
    private SummaryRanking summaryRanking;

    @Override
    public void onStart() {
        super.onStart();

        // restore loading view
        if (downloadCourseSummaryStatsTask != null && downloadCourseSummaryStatsTask.getStatus() == AsyncTask.Status.RUNNING) {
            // A task still running after recreation ran onPreExecute against the old views, so the
            // new progress view has to be shown here.
            setLoadingVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps fields, including the running task and summaryRanking, when the activity is
        // recreated; only the views are rebuilt in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_course_summary_stats, container, false);

        onLoadLinearLayout = (LinearLayout) view.findViewById(R.id.contentLayout);
        progressFrameLayout = (FrameLayout) view.findViewById(R.id.progressFrameLayout);
        noGamesFrameLayout = (FrameLayout) view.findViewById(R.id.noGamesFrameLayout);

        mostDifficultHolesHighRankLabel = (TextView) view.findViewById(R.id.mostDifficultHolesHighRankLabel);
        mostDifficultHolesHighRankLayout = (LinearLayout) view.findViewById(R.id.mostDifficultHolesHighRankLayout);
        leastDifficultHolesHighRankLabel = (TextView) view.findViewById(R.id.leastDifficultHolesHighRankLabel);
        leastDifficultHolesHighRankLayout = (LinearLayout) view.findViewById(R.id.leastDifficultHolesHighRankLayout);
        mostDifficultRoundsHighRankLabel = (TextView) view.findViewById(R.id.mostDifficultRoundsHighRankLabel);
        mostDifficultRoundsHighRankLayout = (LinearLayout) view.findViewById(R.id.mostDifficultRoundsHighRankLayout);
        leastDifficultRoundsHighRankLabel = (TextView) view.findViewById(R.id.leastDifficultRoundsHighRankLabel);
        leastDifficultRoundsHighRankLayout = (LinearLayout) view.findViewById(R.id.leastDifficultRoundsHighRankLayout);

        mostDifficultHolesLowRankLayout = (LinearLayout) view.findViewById(R.id.mostDifficultHolesLowRankLayout);
        leastDifficultHolesLowRankLayout = (LinearLayout) view.findViewById(R.id.leastDifficultHolesLowRankLayout);
        mostDifficultRoundsLowRankLayout = (LinearLayout) view.findViewById(R.id.mostDifficultRoundsLowRankLayout);
        leastDifficultRoundsLowRankLayout = (LinearLayout) view.findViewById(R.id.leastDifficultRoundsLowRankLayout);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after the base class has built the spinners and possibly started a download; a
        // ranking cached earlier is redrawn into the fresh views without a new request.
        if (summaryRanking != null) {
            setLoadingVisibility(View.GONE);
            initDataToView(summaryRanking);
        }
    }

    @Override
    public void initData(boolean shouldReloadData) {
        // With false the current views and ranking are left as they are.
        if (shouldReloadData) {
            reloadData();
        }

    }

    /**
     * Three outcomes: GONE with a non-empty ranking shows the content; VISIBLE hides both content
     * and no-games while progress shows; anything else, e.g. GONE with a null or empty ranking,
     * shows the no-games view.
     */
    private void setLoadingVisibility(int visibility) {
        progressFrameLayout.setVisibility(visibility);
        if (visibility == View.GONE && summaryRanking != null && !summaryRanking.isEmpty()) {
            onLoadLinearLayout.setVisibility(View.VISIBLE);
            noGamesFrameLayout.setVisibility(View.GONE);
        } else if (visibility == View.VISIBLE){
            onLoadLinearLayout.setVisibility(View.GONE);
            noGamesFrameLayout.setVisibility(View.GONE);
        } else {
            onLoadLinearLayout.setVisibility(View.GONE);
            noGamesFrameLayout.setVisibility(View.VISIBLE);
        }

        // if network is not available -> hide no games view
        if (!Network.isNetworkAvailable(getActivity().getApplicationContext())){
            noGamesFrameLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void reloadData() {
        // Cancelling with interrupt stops an older, slower response from overwriting the ranking
        // for the new selection, since a cancelled task never reaches onPostExecute.
        if (downloadCourseSummaryStatsTask != null) {
            downloadCourseSummaryStatsTask.cancel(true);
        }
        downloadCourseSummaryStatsTask = new DownloadCourseSummaryStatsTask();
        // Parameters travel as strings, year first and then the country id, which doInBackground
        // parses back to an Integer; e.g. 2015 with the first country passes "2015" and the text
        // of State.CR's value.
        downloadCourseSummaryStatsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                String.valueOf(getSelectedYear()), String.valueOf(getSelectedCountryId()));
    }

    /**
     * High-rank lists get the high_rank_label header and low-rank lists the low_rank_label header;
     * the Courses getters fill the layouts named for rounds.
     */
    private void initDataToView(SummaryRanking summaryRanking) {
        setStatsBlogView(summaryRanking.getMostDifficultHolesHighRank(), mostDifficultHolesHighRankLayout, R.string.high_rank_label);
        setStatsBlogView(summaryRanking.getLeastDifficultHolesHighRank(), leastDifficultHolesHighRankLayout, R.string.high_rank_label);

        setStatsBlogView(summaryRanking.getMostDifficultCoursesHighRank(), mostDifficultRoundsHighRankLayout, R.string.high_rank_label);
        setStatsBlogView(summaryRanking.getLeastDifficultCoursesHighRank(), leastDifficultRoundsHighRankLayout, R.string.high_rank_label);

        setStatsBlogView(summaryRanking.getMostDifficultHolesLowRank(), mostDifficultHolesLowRankLayout, R.string.low_rank_label);
        setStatsBlogView(summaryRanking.getLeastDifficultHolesLowRank(), leastDifficultHolesLowRankLayout, R.string.low_rank_label);

        setStatsBlogView(summaryRanking.getMostDifficultCoursesLowRank(), mostDifficultRoundsLowRankLayout, R.string.low_rank_label);
        setStatsBlogView(summaryRanking.getLeastDifficultCoursesLowRank(), leastDifficultRoundsLowRankLayout, R.string.low_rank_label);
    }

    private void setStatsBlogView(List<? extends CourseRanking> rankingList, LinearLayout rankingLayout, int rankingLabel) {
        // Clearing first lets a reload replace the rows instead of appending to them; an empty
        // list leaves the block with no rows.
        rankingLayout.removeAllViews();

        for (int i = 0; i < rankingList.size(); i++) {
            CourseRanking item = rankingList.get(i);
            View statsRow = getLayoutInflater(null).inflate(R.layout.stats_summary_row, null);
            // Only the first row (i == 0) shows the header label and divider, so each block gets a
            // single heading above its rows.
            setStatRowView(statsRow, item, (i == 0), rankingLabel);
            rankingLayout.addView(statsRow);
        }
    }

    /**
     * HoleRanking items show hole number, par and handicap index with the hole-style stableford
     * view; any other ranking hides the hole block and uses the round-style stableford view.
     */
    private void setStatRowView(View statsRow, CourseRanking item, boolean isVisibleHighRankText, int rankingLabel) {
        TextView stablefordTextView = (TextView)statsRow.findViewById(R.id.stablefordTextView);
        TextView roundStablefordTextView = (TextView)statsRow.findViewById(R.id.roundStablefordTextView);
        TextView courseTextView = (TextView)statsRow.findViewById(R.id.courseTextView);
        TextView roundTextView = (TextView)statsRow.findViewById(R.id.roundTextView);
        TextView holeTextView = (TextView)statsRow.findViewById(R.id.holeTextView);
        TextView highRankTextView = (TextView) statsRow.findViewById(R.id.headerTextView);
        View headerDivider = statsRow.findViewById(R.id.headerDivider);

        courseTextView.setText(item.getCourseName());
        roundTextView.setText(item.getStripRoundName());
        // Both views get the same average with two decimals in the default locale, e.g. 1.5
        // becomes "∅1.50 STB"; the branch below makes only one of them visible.
        stablefordTextView.setText(String.format("∅%.2f STB", item.getAverageStableFords()));
        roundStablefordTextView.setText(String.format("∅%.2f STB", item.getAverageStableFords()));

        if (item instanceof HoleRanking){
            HoleRanking holeItem = (HoleRanking)item;
            holeTextView.setText(getString(R.string.hole_number_title, holeItem.getHoleIndex()));
            TextView holeValuesTextView = (TextView)statsRow.findViewById(R.id.holeValuesTextView);
            holeValuesTextView.setText(getString(R.string.hole_par_hc_value, holeItem.getPar(), String.valueOf(holeItem.getHcpIndex())));
            stablefordTextView.setVisibility(View.VISIBLE);
            roundStablefordTextView.setVisibility(View.GONE);
        } else {
            // hole values
            statsRow.findViewById(R.id.holeLayout).setVisibility(View.GONE);
            stablefordTextView.setVisibility(View.GONE);
            roundStablefordTextView.setVisibility(View.VISIBLE);
        }

        // Every row carries the label text; the flag only decides whether it and its divider
        // appear.
        highRankTextView.setText(rankingLabel);
        highRankTextView.setVisibility(isVisibleHighRankText ? View.VISIBLE : View.GONE);
        headerDivider.setVisibility(isVisibleHighRankText ? View.VISIBLE : View.GONE);

    }

    /**
     * Runs one summary request off the main thread and returns any exception as its result instead
     * of throwing, so success and failure are both handled on the main thread.
     */
    private class DownloadCourseSummaryStatsTask extends AsyncTask<String, Integer, Exception> {

        /**
         * Carries the downloaded ranking from the background step to onPostExecute.
         */
        private SummaryRanking ranking;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Hides both content and no-games views so an older ranking isn't shown while the new
            // one loads.
            setLoadingVisibility(View.VISIBLE);
        }

        @Override
        protected Exception doInBackground(String... params) {
            Exception result = null;
            String year = params[0];
            // Parsed outside the try block; reloadData builds it from an int, so it is numeric.
            Integer countryId = Integer.parseInt(params[1]);

            TeeTimeRestClientProxy ttr;
            try {
                // init teeTimeRestClient
                ttr = new TeeTimeRestClientProxy();

                // Handed to summaryRanking in onPostExecute, which a cancelled task never gets.
                ranking = ttr.getCourseSummaryStat(year, countryId);
            } catch (Exception e) {
                // Any exception from the proxy becomes the task result, and ranking stays null.
                result = e;
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            // Left unchanged when the request threw.
            if (exception == null) {
                summaryRanking = ranking;
            }
            // The ranking is stored before this check so that a fragment whose view is gone can
            // still show it when onActivityCreated runs again.
            if (getActivity() == null || getView() == null) {
                return;
            }

            // Must follow the assignment above, because the view chosen depends on whether
            // summaryRanking is non-empty.
            setLoadingVisibility(View.GONE);

            if (exception == null) {
                // An empty ranking still clears and refills the layouts, which stay hidden behind
                // the no-games view.
                initDataToView(summaryRanking);
            } else {
                // On failure summaryRanking keeps its previous value, so the call above shows the
                // old content if there was any, otherwise the no-games view, and this dialog
                // reports the error.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setMessage(getString(R.string.error_loading_summary_stats));
                alertDialog.setPositiveButton(android.R.string.ok, null);
                alertDialog.show();
            }
        }

    }

}
