/*
 * Shows one year's round statistics for a course: graphs per hole, per month and per par,
 * min/max/average texts, played counts and four hole ranking lists, all read from one RoundStat.
 * onCreateView binds the widgets. onActivityCreated then reads the course id, year and RoundStat
 * from the activity intent and fills the views through setDataToView, unless the arguments carry a
 * hole index, in which case only the year labels are set here. The protected fields and accessors
 * expose the widgets, the stats and a loading flag beyond this class. The playing-HCP button opens
 * PlayingHCPActivity for the same course.
 */
package cz.seltevex.teetimebase.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.echo.holographlibrary.BarGraph;
import com.echo.holographlibrary.LineGraph;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.PlayingHCPActivity;
import cz.seltevex.teetimebase.model.coursestat.CourseRanking;
import cz.seltevex.teetimebase.model.coursestat.HoleRanking;
import cz.seltevex.teetimebase.model.coursestat.MinMaxAvg;
import cz.seltevex.teetimebase.model.coursestat.RoundStat;
import cz.seltevex.teetimebase.util.ChartsHelper;

import java.util.Formatter;
import java.util.List;

public class CourseRoundStatsFragment extends Fragment implements View.OnClickListener{

    private FrameLayout progressFrameLayout;
    private LinearLayout onLoadLinearLayout;

    protected LinearLayout playedGamesCountLinearLayout;
    protected LinearLayout playedResultsCountLinearLayout;

    protected TextView allResultsLabel;
    protected TextView allResultsTextView;

    protected TextView bttoDevelopmentLabel;
    protected TextView stbDevelopmentLabel;
    protected TextView bttoAverageGraphLabel;
    private BarGraph holeStatsGraph;
    private LineGraph stbAvarangeGraph;
    private LineGraph bttoAverageGraph;

    private BarGraph stbStatsPerParGraph;
    private BarGraph bttoStatsPerParGraph;

    private TextView stbAvgTextView;
    private TextView stbAvgTextView1;
    private TextView stbMinTextView;
    private TextView stbMaxTextView;
    private TextView bttoAvgTextView;
    private TextView bttoAvgTextView2;
    private TextView bttoMinTextView;
    private TextView bttoMaxTextView;
    private TextView playedGamesCountTextView;
    private TextView playedResultsCountTextView;

    private Button playingHcpButton;

    private TextView stbStatsPerParLabel;
    private TextView bttoStatsPerParLabel;

    /**
     * Read from the "couse_id_key" intent extra, -1 when absent, and passed on when the
     * playing-HCP screen opens.
     */
    private Integer courseId;
    /**
     * Year from the "year_key" extra, -1 when absent; it is only put into the three label texts.
     */
    private int year;

    LinearLayout rankingLayout;
    protected TextView mostDifficultHolesHighRankLabel;
    private LinearLayout mostDifficultHolesHighRankLayout;
    private LinearLayout mostDifficultHolesLowRankLayout;

    protected TextView leastDifficultHolesHighRankLabel;
    private LinearLayout leastDifficultHolesHighRankLayout;
    private LinearLayout leastDifficultHolesLowRankLayout;

    /**
     * Read from the intent only while still null, so a value set earlier through setRoundStats is
     * kept.
     */
    private RoundStat roundStats;
    private Boolean isLoadingData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_course_stats_round, container, false);

        allResultsLabel = (TextView) view.findViewById(R.id.allResultsLabel);
        allResultsTextView = (TextView) view.findViewById(R.id.allResultsTextView);
        stbDevelopmentLabel = (TextView) view.findViewById(R.id.stbDevelopmentLabel);
        bttoDevelopmentLabel = (TextView) view.findViewById(R.id.bttoDevelopmentLabel);

        progressFrameLayout = (FrameLayout) view.findViewById(R.id.progressFrameLayout);
        onLoadLinearLayout = (LinearLayout) view.findViewById(R.id.onLoadLinearLayout);

        bttoAverageGraphLabel = (TextView) view.findViewById(R.id.bttoAverageGraphLabel);
        holeStatsGraph = (BarGraph) view.findViewById(R.id.holeStatsGraph);
        stbAvarangeGraph = (LineGraph) view.findViewById(R.id.stbAverageGraph);
        bttoAverageGraph = (LineGraph) view.findViewById(R.id.bttoAverageGraph);
        stbStatsPerParGraph = (BarGraph) view.findViewById(R.id.stbStatsPerParGraph);
        bttoStatsPerParGraph = (BarGraph) view.findViewById(R.id.bttoStatsPerParGraph);

        playedGamesCountTextView = (TextView) view.findViewById(R.id.playedGamesCountTextView);
        playedResultsCountTextView = (TextView) view.findViewById(R.id.playedResultsCountTextView);

        stbAvgTextView = (TextView) view.findViewById(R.id.stbAverageTextView);
        stbAvgTextView1 = (TextView) view.findViewById(R.id.stbAverageTextView1);
        stbMinTextView = (TextView) view.findViewById(R.id.stbMinTextView);
        stbMaxTextView = (TextView) view.findViewById(R.id.stbMaxTextView);
        bttoAvgTextView = (TextView) view.findViewById(R.id.bttoAverageTextView);
        bttoAvgTextView2 = (TextView) view.findViewById(R.id.bttoAverageTextView2);
        bttoMinTextView = (TextView) view.findViewById(R.id.bttoMinTextView);
        bttoMaxTextView = (TextView) view.findViewById(R.id.bttoMaxTextView);

        bttoStatsPerParLabel = (TextView) view.findViewById(R.id.bttoStatsPerParLabel);
        stbStatsPerParLabel = (TextView) view.findViewById(R.id.stbStatsPerParLabel);

        playingHcpButton = (Button) view.findViewById(R.id.playingHcpButton);

        playedGamesCountLinearLayout = (LinearLayout) view.findViewById(R.id.playedGamesCountLinearLayout);
        playedResultsCountLinearLayout = (LinearLayout) view.findViewById(R.id.playedResultsCountLinearLayout);

        rankingLayout = (LinearLayout) view.findViewById(R.id.holeRankingLayout);

        mostDifficultHolesHighRankLabel = (TextView) view.findViewById(R.id.mostDifficultHolesHighRankLabel);
        mostDifficultHolesHighRankLayout = (LinearLayout) view.findViewById(R.id.mostDifficultHolesHighRankLayout);
        mostDifficultHolesLowRankLayout = (LinearLayout) view.findViewById(R.id.mostDifficultHolesLowRankLayout);

        leastDifficultHolesHighRankLabel = (TextView) view.findViewById(R.id.leastDifficultHolesHighRankLabel);
        leastDifficultHolesHighRankLayout = (LinearLayout) view.findViewById(R.id.leastDifficultHolesHighRankLayout);
        leastDifficultHolesLowRankLayout = (LinearLayout) view.findViewById(R.id.leastDifficultHolesLowRankLayout);

        playingHcpButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The course id is read under "couse_id_key" here but sent to PlayingHCPActivity under
        // "courseIdKey".
        courseId = getActivity().getIntent().getIntExtra("couse_id_key",-1);
        year = getActivity().getIntent().getIntExtra("year_key", -1);

        // Round data is shown only when there are no arguments or the hole-index argument is
        // missing (-1); otherwise this method leaves the graphs and texts unfilled.
        if (getArguments() == null || getArguments().getInt(CourseHoleStatsFragment.HOLE_INDEX_KEY, -1) == -1) {
            if (roundStats == null) {
                roundStats = (RoundStat) getActivity().getIntent().getSerializableExtra("year_stats_key");
            }

            setDataToView();
        }

        // Runs in both cases; a missing year extra shows -1 in these labels.
        allResultsLabel.setText(getString(R.string.all_results_label, year));
        stbDevelopmentLabel.setText(getString(R.string.stb_development_label, year));
        bttoDevelopmentLabel.setText(getString(R.string.btto_development_label, year));
    }

    protected void setDataToView() {
        // Both line graphs are set to the month-string axis type before ChartsHelper fills them
        // with monthly Stableford and gross values.
        stbAvarangeGraph.setyAxisType(LineGraph.AxisType.MonthString);
        bttoAverageGraph.setyAxisType(LineGraph.AxisType.MonthString);

        holeStatsGraph.setValueFontSize(14);
        Typeface typeface1 = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        holeStatsGraph.setValueTypeface(typeface1);

        // nastavi statistiky jednotlivych jamek
        ChartsHelper.setHoleStatsGraph(roundStats.getRoundHoleStats(), holeStatsGraph, getResources());

        ChartsHelper.setLineGraph(roundStats.getRoundMonthStblStats(), stbAvarangeGraph);
        ChartsHelper.setLineGraph(roundStats.getRoundMonthBruttoStats(), bttoAverageGraph);

        // The per-par graphs are optional: when RoundStat has no data for one, that graph and its
        // label are hidden rather than drawn empty.
        if (roundStats.getRoundStblParStats() != null) {
            // nastavi stablefordovy graf
            ChartsHelper.setStablefordStatsGraph(roundStats.getRoundStblParStats(), stbStatsPerParGraph, getResources());
        } else {
            stbStatsPerParGraph.setVisibility(View.GONE);
            stbStatsPerParLabel.setVisibility(View.GONE);
        }

        if (roundStats.getRoundBruttoParStats() != null) {
            // nastavi grafy statistiky
            ChartsHelper.setStatsPerParGraph(roundStats.getRoundBruttoParStats(), bttoStatsPerParGraph, getResources());
        } else {
            bttoStatsPerParGraph.setVisibility(View.GONE);
            bttoStatsPerParLabel.setVisibility(View.GONE);
        }

        // nastavi textviews
        setTextViews(roundStats);
    }

    protected RoundStat getRoundStats() {
        return roundStats;
    }

    protected void setRoundStats(RoundStat finalYearStats) {
        this.roundStats = finalYearStats;
    }

    protected Boolean getIsLoadingData() {
        return isLoadingData;
    }

    protected void setIsLoadingData(Boolean isLoadingData) {
        this.isLoadingData = isLoadingData;
    }

    private void setTextViews(RoundStat roundStats) {
        new Formatter();

        // Either summary may be null; then its four texts keep whatever the layout gave them.
        MinMaxAvg stbStats = roundStats.getStbStats();
        MinMaxAvg bruttoStats = roundStats.getBruttoStats();

        if (stbStats != null) {
            // "%.1f" rounds half up in the default locale, so an average of 31.25 shows as "31.3",
            // or "31,3" where a comma is the decimal separator.
            stbAvgTextView.setText(String.format("%.1f", stbStats.getAvg()));
            stbAvgTextView1.setText(String.format("%.1f", stbStats.getAvg()));
            stbMinTextView.setText(String.format("%.1f", stbStats.getMin()));
            stbMaxTextView.setText(String.format("%.1f", stbStats.getMax()));
        }

        if (bruttoStats != null) {
            bttoAvgTextView.setText(String.format("%.1f", bruttoStats.getAvg()));
            bttoAvgTextView2.setText(String.format("%.1f", bruttoStats.getAvg()));
            bttoMinTextView.setText(String.format("%.1f", bruttoStats.getMin()));
            bttoMaxTextView.setText(String.format("%.1f", bruttoStats.getMax()));
        }

        // The four ranking lists each fill their own layout, with the high-rank or low-rank header
        // shown above the first row of each.
        setStatsBlogView(roundStats.getMostDifficultHolesHighRank(), mostDifficultHolesHighRankLayout, R.string.high_rank_label);
        setStatsBlogView(roundStats.getMostDifficultHolesLowRank(), mostDifficultHolesLowRankLayout, R.string.low_rank_label);
        setStatsBlogView(roundStats.getLeastDifficultHolesHighRank(), leastDifficultHolesHighRankLayout, R.string.high_rank_label);
        setStatsBlogView(roundStats.getLeastDifficultHolesLowRank(), leastDifficultHolesLowRankLayout, R.string.low_rank_label);

        // The two counts are shown as plain integers with no formatting.
        playedGamesCountTextView.setText(String.valueOf(roundStats.getPlayedRoundCount()));
        playedResultsCountTextView.setText(String.valueOf(roundStats.getPlayedResultsCount()));
    }

    /**
     * Clears the layout first, so calling it again replaces the rows instead of adding to them; an
     * empty list leaves the layout empty with no header.
     */
    private void setStatsBlogView(List<? extends CourseRanking> holeRankings, LinearLayout ranking, int header) {
        ranking.removeAllViews();

        for(int i=0; i<holeRankings.size(); i++) {
            CourseRanking holeRanking = holeRankings.get(i);

            // Each row is inflated without a parent and then added, one per ranking, in list
            // order.
            View row = getLayoutInflater(null).inflate(R.layout.course_stats_hole_row, null);
            // i == 0 puts the header only on the first row, so a list with 3 rankings shows one
            // header over 3 rows.
            setStatRowView(row, holeRanking, i == 0, header);
            ranking.addView(row);
        }
    }

    private void setStatRowView(View row, CourseRanking hole, boolean showHeader, int headerId) {
        TextView stablefordTextView = (TextView) row.findViewById(R.id.stablefordTextView);
        TextView holeTextView = (TextView) row.findViewById(R.id.holeTextView);
        TextView headerTextView = (TextView) row.findViewById(R.id.headerTextView);
        View headerDivider = (View) row.findViewById(R.id.headerDivider);

        // The average Stableford value gets two decimals after the ∅ sign, e.g. 2.456 becomes
        // "∅2.46 STB".
        stablefordTextView.setText(String.format("\u2205%.2f STB", hole.getAverageStableFords()));
        // The casts require every item to be a HoleRanking; any other CourseRanking throws
        // ClassCastException here.
        holeTextView.setText(getString(R.string.hole_number_title, ((HoleRanking) hole).getHoleIndex()));

        TextView valuesTextView = (TextView) row.findViewById(R.id.holeValuesTextView);
        // The HCP index is passed to the string resource as text, while the par is passed as it
        // stands.
        valuesTextView.setText(getString(R.string.hole_par_hc_value, ((HoleRanking) hole).getPar(),  String.valueOf(((HoleRanking) hole).getHcpIndex())));

        stablefordTextView.setVisibility(View.VISIBLE);

        // The header text is set on every row but stays visible only where showHeader is true.
        headerTextView.setText(headerId);
        headerTextView.setVisibility(showHeader ? View.VISIBLE : View.GONE);
        headerDivider.setVisibility(showHeader ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onClick(View v) {
        // Compared by identity; the playing-HCP button is the only view that registers this
        // listener.
        if (v == playingHcpButton) {
            Intent hcpActivity = new Intent(getActivity(), PlayingHCPActivity.class);
            // Sent as an Integer under "courseIdKey"; it is -1 when the activity intent had no
            // course id.
            hcpActivity.putExtra("courseIdKey",courseId);
            startActivity(hcpActivity);
        }
    }

}
