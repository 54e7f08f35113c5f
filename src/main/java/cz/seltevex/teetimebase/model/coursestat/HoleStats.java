/*
 * Bundles five double statistics for one hole with a RoundHoleStats reference, all filled and read
 * through plain accessors. Unlike RoundHoleStats, this class does not implement Serializable, so
 * default Java serialization of an instance fails.
 */
package cz.seltevex.teetimebase.model.coursestat;

public class HoleStats {
    /**
     * The setter stores the caller's object itself, so later changes to that object show through
     * here.
     */
    RoundHoleStats holeParStats;

    double btto;
    double stbl;
    double minBtto;
    double maxBtto;
    double ntto;

    public double getBtto() {
        return btto;
    }

    public void setBtto(double btto) {
        this.btto = btto;
    }

    public double getMaxBtto() {
        return maxBtto;
    }

    public void setMaxBtto(double maxBtto) {
        this.maxBtto = maxBtto;
    }

    public double getMinBtto() {
        return minBtto;
    }

    public void setMinBtto(double minBtto) {
        this.minBtto = minBtto;
    }

    public double getNtto() {
        return ntto;
    }

    public void setNtto(double ntto) {
        this.ntto = ntto;
    }

    public double getStbl() {
        return stbl;
    }

    public void setStbl(double stbl) {
        this.stbl = stbl;
    }

    public RoundHoleStats getHoleParStats() {
        return holeParStats;
    }

    public void setHoleParStats(RoundHoleStats holeParStats) {
        this.holeParStats = holeParStats;
    }
}
