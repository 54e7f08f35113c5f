/*
 * Holds seven int fields named after results against par, each with a plain getter and setter.
 * Nothing ties them together, so any sum or ratio is left to callers.
 */
package cz.seltevex.teetimebase.model.coursestat;

import java.io.Serializable;

public class RoundHoleStats implements Serializable {
    /**
     * Changing this id makes objects serialized under the old one fail to read back, with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 12L;

    /**
     * Ints start at 0, so an object that was never filled in reads as all zeros rather than as
     * missing values.
     */
    int par;
    int birdie;
    int eagle;
    int bogey;
    int dbogey;
    int tbogey;
    int other;


    public int getBirdie() {
        return birdie;
    }

    public void setBirdie(int birdie) {
        this.birdie = birdie;
    }

    public int getBogey() {
        return bogey;
    }

    public void setBogey(int bogey) {
        this.bogey = bogey;
    }

    public int getDbogey() {
        return dbogey;
    }

    public void setDbogey(int dbogey) {
        this.dbogey = dbogey;
    }

    public int getEagle() {
        return eagle;
    }

    public void setEagle(int eagle) {
        this.eagle = eagle;
    }

    public int getOther() {
        return other;
    }

    public void setOther(int other) {
        this.other = other;
    }

    public int getPar() {
        return par;
    }

    public void setPar(int par) {
        this.par = par;
    }

    public int getTbogey() {
        return tbogey;
    }

    public void setTbogey(int tbogey) {
        this.tbogey = tbogey;
    }

}
