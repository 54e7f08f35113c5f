/*
 * Hole of a course with an id, index, length and par, all nullable Integers so unknown values stay
 * null; the index has a setter but no getter.
 */
package cz.seltevex.teetimebase.model.playinghcp;

public class Hole {

    Integer id;
    Integer holeIndex;
    Integer length;
    Integer par;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setHoleIndex(Integer holeIndex) {
        this.holeIndex = holeIndex;
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public Integer getPar() {
        return par;
    }

    public void setPar(Integer par) {
        this.par = par;
    }
}
