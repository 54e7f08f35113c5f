/*
 * Fills HoloGraph bar and line graphs from course statistics. Hole results become seven
 * fixed-colour bars, and monthly values become one line whose Y range is padded around the data.
 * Per-par averages and Stableford points become three bars each, coloured by private helpers that
 * rank a value from eagle down to other.
 */
package cz.seltevex.teetimebase.util;

import android.content.res.Resources;
import android.graphics.Color;

import com.echo.holographlibrary.Bar;
import com.echo.holographlibrary.BarGraph;
import com.echo.holographlibrary.Line;
import com.echo.holographlibrary.LineGraph;
import com.echo.holographlibrary.LinePoint;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.model.coursestat.ChartMonthValueData;
import cz.seltevex.teetimebase.model.coursestat.RoundHoleStats;
import cz.seltevex.teetimebase.model.coursestat.RoundParStats;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Utils
 *
 */
public class ChartsHelper {

    /**
     * Bars appear in the order they are added, from eagle to other, each coloured from resources
     * and sized by the matching count.
     */
    public static void setHoleStatsGraph(RoundHoleStats holeStats, BarGraph barGraph, Resources resources) {
        ArrayList<Bar> points = new ArrayList<Bar>();
        Bar d = new Bar(resources.getColor(R.color.eagle), "Eagle", holeStats.getEagle());
        Bar d1 = new Bar(resources.getColor(R.color.birdie), "Birdie", holeStats.getBirdie());
        Bar d2 = new Bar(resources.getColor(R.color.par), "Par", holeStats.getPar());
        Bar d3 = new Bar(resources.getColor(R.color.bogey), "Bogey", holeStats.getBogey());
        Bar d4 = new Bar(resources.getColor(R.color.d_bogey), "Double", holeStats.getDbogey());
        Bar d5 = new Bar(resources.getColor(R.color.t_bogey), "Triple", holeStats.getTbogey());
        Bar d6 = new Bar(resources.getColor(R.color.other), "Other", holeStats.getOther());
        points.add(d);
        points.add(d1);
        points.add(d2);

        points.add(d3);
        points.add(d4);
        points.add(d5);
        points.add(d6);

        barGraph.setBars(points);
        barGraph.setNotUseValue(true);
    }

    /**
     * Each entry's month becomes X and its value Y; min and max are tracked in the same pass for
     * the Y range.
     */
    public static void setLineGraph(List<ChartMonthValueData> data, LineGraph graph) {
        // These start values let the first entry set both; if data is empty they stay unchanged
        // and the range is set from them.
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;

        Line l = new Line();
        for (ChartMonthValueData entry : data) {
            float value = (float) entry.getValue();
            LinePoint p = new LinePoint();
            p.setX(entry.getMonth());
            p.setY(value);
            l.addPoint(p);
            if (value < min) {
                min = value;
            }
            if (value > max) {
                max = value;
            }
        }
        l.setColor(Color.parseColor("#026dc8"));

        graph.setShouldShowDates(true);
        // Earlier lines are removed, so repeated calls show only this data.
        graph.removeAllLines();
        graph.addLine(l);
        // Half a unit on each side keeps the extreme points off the edges, e.g. values 3 to 7 give
        // a range of 2.5 to 7.5.
        float padding = 0.5F;
        graph.setRangeY(min - padding, max + padding);

        graph.setLineToFill(0);
    }

    /**
     * A null stats object leaves the graph unchanged.
     */
    public static void setStatsPerParGraph(RoundParStats roundStats, BarGraph countryPlayedGraph, Resources resources) {
        if (roundStats == null) return;

        ArrayList<Bar> points = new ArrayList<Bar>();

        // Rounds ten times the value and divides by ten: 4.46 gives round(44.6) = 45, so 4.5,
        // labelled "+0.5" and coloured par.
        float value = Math.round(roundStats.getPar3() * 10.0) / 10.0F;
        Bar d2 = new Bar(getColorForPar(3, value, resources), "Par 3", value, getParDiffString(3, value));
        value = Math.round(roundStats.getPar4() * 10.0) / 10.0F;
        Bar d3 = new Bar(getColorForPar(4, value, resources), "Par 4", value, getParDiffString(4, value));
        value = Math.round(roundStats.getPar5() * 10.0) / 10.0F;
        Bar d4 = new Bar(getColorForPar(5, value, resources), "Par 5", value, getParDiffString(5, value));

        points.add(d2);
        points.add(d3);
        points.add(d4);

        countryPlayedGraph.setShouldDrawYLabels(true);
        countryPlayedGraph.setBars(points);
    }

    /**
     * Values are Stableford points shown unrounded, with the plain number as label; null stats
     * leave the graph unchanged.
     */
    public static void setStablefordStatsGraph(RoundParStats roundStats, BarGraph countryPlayedGraph, Resources resources) {
        if (roundStats == null) return;

        ArrayList<Bar> points = new ArrayList<Bar>();
        float value = (float) roundStats.getPar3();
        Bar d2 = new Bar(getColorForStablefordPar(3, value, resources), "Par 3", value, String.valueOf(value));
        value = (float) roundStats.getPar4();
        Bar d3 = new Bar(getColorForStablefordPar(4, value, resources), "Par 4", value, String.valueOf(value));
        value = (float) roundStats.getPar5();
        Bar d4 = new Bar(getColorForStablefordPar(5, value, resources), "Par 5", value, String.valueOf(value));

        points.add(d2);
        points.add(d3);
        points.add(d4);

        countryPlayedGraph.setShouldDrawYLabels(true);
        countryPlayedGraph.setNotUseValue(true);
        countryPlayedGraph.setBars(points);
    }

    /**
     * Higher points rank better. Exactly 0 gives other, below 1 double bogey, below 2 bogey, below
     * 3 par, below 4 birdie and 4 or more eagle, so 2.5 gives par. Negative values fall into
     * double bogey.
     */
    private static int getColorForStablefordPar(int par, float value, Resources resources) {
        if (value == 0)
            return resources.getColor(R.color.other);
        if (value < 1)
            return resources.getColor(R.color.d_bogey);
        if (value < 2)
            return resources.getColor(R.color.bogey);
        if (value < 3)
            return resources.getColor(R.color.par);
        if (value < 4)
            return resources.getColor(R.color.birdie);
        return resources.getColor(R.color.eagle);
    }

    /**
     * Positive differences get an explicit plus; negatives carry their minus from the format, and
     * zero prints without a sign. For example par 3 with 2.7 gives "-0.3". The default locale
     * decides the decimal separator.
     */
    private static String getParDiffString(int par, float value) {
        float diff = value - par;
        return String.format(Locale.getDefault(),
                "%s%.1f",
                (diff > 0 ? "+" : ""),
                diff);
    }

    /**
     * The difference is floored before matching, so any fraction counts toward the lower bucket:
     * par 4 with 3.9 gives floor(-0.1) = -1, birdie, while 4.9 gives 0, par. A difference of -3 or
     * less, or 3 or more, gives other.
     */
    private static int getColorForPar(int par, float value, Resources resources) {
        int diff = (int) Math.floor(value - par);

        switch (diff) {
            case -2:
                return resources.getColor(R.color.eagle);
            case -1:
                return resources.getColor(R.color.birdie);
            case 0:
                return resources.getColor(R.color.par);
            case 1:
                return resources.getColor(R.color.bogey);
            case 2:
                return resources.getColor(R.color.d_bogey);
            default:
                return resources.getColor(R.color.other);
        }
    }
}
