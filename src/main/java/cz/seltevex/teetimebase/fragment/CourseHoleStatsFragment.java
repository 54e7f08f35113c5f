/*
 * Shows one hole's statistics, reusing the round-stats views of CourseRoundStatsFragment inside
 * the pager of a CourseStatsViewPagerFragment. Data for every hole of the round lives in the
 * shared HoleStatsCache. The page that finds the cache empty downloads all holes on a worker
 * thread, stores them with the round's played counts and notifies the pager. Pages that find the
 * cache filled bind at once. The round's RoundStat, round id and year id come from the hosting
 * activity's intent, and the hole index comes from the fragment arguments.
 */
package cz.seltevex.teetimebase.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.View;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.model.HoleStatsCache;
import cz.seltevex.teetimebase.model.coursestat.RoundStat;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.lang.ref.WeakReference;

public class CourseHoleStatsFragment extends CourseRoundStatsFragment {

    /**
     * Argument key for the hole index, which selects this page's entry in the cache and appears in
     * the chart labels.
     */
    public static String HOLE_INDEX_KEY = "hole_index_key";
    private HoleStatsCache holeStatsCache;
    private int holeIndex;
    /**
     * Copied from the intent's RoundStat and stored into the cache together with the downloaded
     * holes.
     */
    private int playedRoundsCount = 0;
    private int playedResoultsCount = 0;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The round-wide played counts and the hardest and easiest hole labels are hidden on a
        // hole page.
        playedGamesCountLinearLayout.setVisibility(View.GONE);
        playedResultsCountLinearLayout.setVisibility(View.GONE);

        mostDifficultHolesHighRankLabel.setVisibility(View.GONE);
        leastDifficultHolesHighRankLabel.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        holeStatsCache = HoleStatsCache.getInstance();
        holeIndex = getArguments().getInt(HOLE_INDEX_KEY);

        // The intent must carry a RoundStat under year_stats_key; without one, tmp is null and the
        // next line throws.
        RoundStat tmp = (RoundStat) getActivity().getIntent().getSerializableExtra("year_stats_key");
        playedRoundsCount = tmp.getPlayedRoundCount();
        playedResoultsCount = tmp.getPlayedResultsCount();

        // Only a page that finds the cache empty downloads; the round and year ids fall back to -1
        // when the intent lacks them.
        if (holeStatsCache.getData() == null) {
            int roundId = getActivity().getIntent().getIntExtra("round_key", -1);
            int yearId = getActivity().getIntent().getIntExtra("year_key", -1);
            DownloadDataTask downloadCharts = new DownloadDataTask(getActivity());
            downloadCharts.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, roundId, yearId);
        } else {
            setRoundStats(holeStatsCache.getDataForHole(holeIndex));
            setDataToView();
        }

        super.onActivityCreated(savedInstanceState);

        allResultsLabel.setText(getString(R.string.all_results_label, ""));

        if (getRoundStats() != null) {
            // Shows par and handicap index; for example, par 4 with no index is formatted with 4
            // and "--".
            allResultsTextView.setText(getString(R.string.hole_par_hc_value, getRoundStats().getPar(),
                    getRoundStats().getHcpIndex() != null ? getRoundStats().getHcpIndex() : "--"));
        }


        // The hole title, for example the formatted string for hole 7, is upper-cased and placed
        // into both development labels.
        stbDevelopmentLabel.setText(getString(R.string.stb_development_label,
                getString(R.string.hole_number_title, holeIndex).toUpperCase()));

        bttoDevelopmentLabel.setText(getString(R.string.btto_development_label,
                getString(R.string.hole_number_title, holeIndex).toUpperCase()));

        bttoAverageGraphLabel.setText(getString(R.string.stb_average_graph_hole_label));
    }

    private void showLoader(int visibility) {
    }

    private class DownloadDataTask extends AsyncTask<Integer, Integer, Exception> {

        /**
         * Held weakly so the task does not keep a finished activity alive; onPostExecute checks it
         * together with getView before touching the UI.
         */
        private WeakReference<Activity> activity;
        /**
         * Written on the worker thread and read in onPostExecute only when no exception was
         * returned.
         */
        private SparseArray<RoundStat> holes;

        public DownloadDataTask(Activity activity) {
            this.activity = new WeakReference<Activity>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoader(View.VISIBLE);
            setIsLoadingData(true);
        }

        @Override
        protected Exception doInBackground(Integer... integers) {
            Integer roundId = integers[0];
            Integer yearId = integers[1];
            try {
                TeeTimeRestClientProxy teeTimeService = new TeeTimeRestClientProxy();
                holes = teeTimeService.getHoleStat(roundId, yearId);
            } catch (Exception e) {
                e.printStackTrace();
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception result) {
            if (activity.get() != null && getView() != null) {
                // After an error the dialog is shown and no hole data is cached or read.
                if (result != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
                    builder.setMessage(activity.get().getString(R.string.error_download_hcp_chart_data));
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.show();
                }

                // The loading state is cleared on both the success and the error path.
                setIsLoadingData(false);
                showLoader(View.INVISIBLE);
                if (result != null) {
                    return;
                }
                // Cached on the main thread with the pager told at once: its page count follows
                // the round's holes.
                holeStatsCache.setData(holes, playedRoundsCount, playedResoultsCount);
                ((CourseStatsViewPagerFragment) getParentFragment()).holesLoaded();
                // With the cache filled, this page binds its own hole just as pages that found a
                // filled cache do.
                setRoundStats(holeStatsCache.getDataForHole(holeIndex));
                setDataToView();

                allResultsTextView.setText(getString(R.string.hole_par_hc_value, getRoundStats().getPar(),
                        getRoundStats().getHcpIndex() != null ? getRoundStats().getHcpIndex() : "--"));
            }
        }
    }
}
