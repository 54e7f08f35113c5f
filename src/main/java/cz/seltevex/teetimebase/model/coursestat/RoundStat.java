/*
 * Collects the data shown for one named round: id, counts, hcpIndex and par, two RoundParStats, a
 * RoundHoleStats, two monthly chart lists, four HoleRanking lists and two MinMaxAvg values.
 * Setters fill it field by field, with no rules across fields. The lists start empty, while the
 * other references start null. toString yields the name, and compareTo orders instances by
 * playedRoundCount, largest first.
 */
package cz.seltevex.teetimebase.model.coursestat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RoundStat implements Serializable, Comparable<RoundStat> {
    /**
     * Public and static but not final; it holds the canonical class name, computed once when the
     * class loads.
     */
    public static String TAG = RoundStat.class.getCanonicalName();

    /**
     * Version id checked on deserialization; a stream written under another value is rejected.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Boxed Integers stay null until set, so unboxing them without a check throws
     * NullPointerException.
     */
    Integer id;
    String name;
    Integer playedRoundCount;
    Integer playedResultsCount;
    Integer hcpIndex;
    Integer par;

    /**
     * Two separate RoundParStats objects, both null until their setters run.
     */
    RoundParStats roundBruttoParStats;
    RoundParStats roundStblParStats;
    RoundHoleStats roundHoleStats;
    /**
     * List fields start as empty ArrayLists, so their getters return an empty list rather than
     * null until a setter stores something else, which may be null.
     */
    List<ChartMonthValueData> roundMonthBruttoStats = new ArrayList<ChartMonthValueData>();
    List<ChartMonthValueData> RoundMonthStblStats = new ArrayList<ChartMonthValueData>();


    List<HoleRanking> leastDifficultHolesHighRank = new ArrayList<HoleRanking>();
    List<HoleRanking> mostDifficultHolesHighRank = new ArrayList<HoleRanking>();
    List<HoleRanking> leastDifficultHolesLowRank = new ArrayList<HoleRanking>();
    List<HoleRanking> mostDifficultHolesLowRank = new ArrayList<HoleRanking>();

    MinMaxAvg stbStats;
    MinMaxAvg bruttoStats;

    /**
     * Creates an instance for setters to fill; name and the boxed counts stay null.
     */
    public RoundStat() {

    }

    public RoundStat(String name) {
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public Integer getPar() {
        return par;
    }

    public void setPar(Integer par) {
        this.par = par;
    }

    public Integer getHcpIndex() {
        return hcpIndex;
    }

    public void setHcpIndex(Integer hcpIndex) {
        this.hcpIndex = hcpIndex;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getPlayedRoundCount() {
        return playedRoundCount;
    }

    public void setPlayedRoundCount(Integer playedRoundCount) {
        this.playedRoundCount = playedRoundCount;
    }

    public Integer getPlayedResultsCount() {
        return playedResultsCount;
    }

    public void setPlayedResultsCount(Integer playedResultsCount) {
        this.playedResultsCount = playedResultsCount;
    }

    public RoundParStats getRoundBruttoParStats() {
        return roundBruttoParStats;
    }

    public void setRoundBruttoParStats(RoundParStats roundBruttoParStats) {
        this.roundBruttoParStats = roundBruttoParStats;
    }

    public RoundHoleStats getRoundHoleStats() {
        return roundHoleStats;
    }

    public void setRoundHoleStats(RoundHoleStats roundHoleStats) {
        this.roundHoleStats = roundHoleStats;
    }

    /**
     * Returns the stored list itself, so a caller adding to it changes this object.
     */
    public List<ChartMonthValueData> getRoundMonthBruttoStats() {
        return roundMonthBruttoStats;
    }

    public void setRoundMonthBruttoStats(List<ChartMonthValueData> roundMonthBruttoStats) {
        this.roundMonthBruttoStats = roundMonthBruttoStats;
    }

    public List<ChartMonthValueData> getRoundMonthStblStats() {
        return RoundMonthStblStats;
    }

    public void setRoundMonthStblStats(List<ChartMonthValueData> roundMonthStblStats) {
        // No "this." is needed because the field RoundMonthStblStats differs in case from the
        // parameter, so the parameter does not shadow it.
        RoundMonthStblStats = roundMonthStblStats;
    }

    public RoundParStats getRoundStblParStats() {
        return roundStblParStats;
    }

    public void setRoundStblParStats(RoundParStats roundStblParStats) {
        this.roundStblParStats = roundStblParStats;
    }

    public MinMaxAvg getStbStats() {
        return stbStats;
    }

    public void setStbStats(MinMaxAvg stbStats) {
        this.stbStats = stbStats;
    }

    public MinMaxAvg getBruttoStats() {
        return bruttoStats;
    }

    public void setBruttoStats(MinMaxAvg bruttoStats) {
        this.bruttoStats = bruttoStats;
    }

    /**
     * Returns name unchanged, which is null after the no-argument constructor until setName runs.
     */
    @Override
    public String toString() {
        return this.name;
    }

    public List<HoleRanking> getLeastDifficultHolesHighRank() {
        return leastDifficultHolesHighRank;
    }

    public void setLeastDifficultHolesHighRank(List<HoleRanking> leastDifficultHolesHighRank) {
        this.leastDifficultHolesHighRank = leastDifficultHolesHighRank;
    }

    public List<HoleRanking> getMostDifficultHolesHighRank() {
        return mostDifficultHolesHighRank;
    }

    public void setMostDifficultHolesHighRank(List<HoleRanking> mostDifficultHolesHighRank) {
        this.mostDifficultHolesHighRank = mostDifficultHolesHighRank;
    }

    public List<HoleRanking> getLeastDifficultHolesLowRank() {
        return leastDifficultHolesLowRank;
    }

    public void setLeastDifficultHolesLowRank(List<HoleRanking> leastDifficultHolesLowRank) {
        this.leastDifficultHolesLowRank = leastDifficultHolesLowRank;
    }

    public List<HoleRanking> getMostDifficultHolesLowRank() {
        return mostDifficultHolesLowRank;
    }

    public void setMostDifficultHolesLowRank(List<HoleRanking> mostDifficultHolesLowRank) {
        this.mostDifficultHolesLowRank = mostDifficultHolesLowRank;
    }

    /**
     * Sorts by playedRoundCount descending: the argument's count is compared to this one's, which
     * reverses the natural order. A null argument throws NullPointerException at the field read.
     */
    @Override
    public int compareTo(RoundStat another) {
        // If either count is null, the pair is reported as equal.
        if (another.playedRoundCount != null && playedRoundCount != null) {
            // For example, this with 3 rounds and another with 7 gives 7.compareTo(3), a positive
            // value. This then sorts after the other, so the 7-round entry comes first.
            return another.playedRoundCount.compareTo(playedRoundCount);
        }
        return 0;
    }
}
