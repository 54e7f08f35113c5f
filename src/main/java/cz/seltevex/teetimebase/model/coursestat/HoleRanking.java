/*
 * Extends CourseRanking with three nullable Integer fields: a hole index, hcpIndex and par. Each
 * is set and read through a plain getter and setter, with no checks or logic between them.
 */
package cz.seltevex.teetimebase.model.coursestat;

import java.io.Serializable;

public class HoleRanking extends CourseRanking implements Serializable {

    Integer holeIndex;
    Integer hcpIndex;
    Integer par;

    public Integer getHcpIndex() {
        return hcpIndex;
    }

    public void setHcpIndex(Integer hcpIndex) {
        this.hcpIndex = hcpIndex;
    }

    public Integer getHoleIndex() {
        return holeIndex;
    }

    public void setHoleIndex(Integer holeIndex) {
        this.holeIndex = holeIndex;
    }

    public Integer getPar() {
        return par;
    }

    public void setPar(Integer par) {
        this.par = par;
    }

}
