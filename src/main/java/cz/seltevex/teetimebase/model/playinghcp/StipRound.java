/*
 * Holds one stipulated round: its name, type and id, three parameter sets (all, M and F), a sparse
 * hole mapping, an index list and per-tee hole lists. Every member is a plain getter or setter.
 * The collections start out empty, so callers can fill them without null checks, and each setter
 * replaces the held instance outright. Rounds sort by type in descending order and print as their
 * name.
 */
package cz.seltevex.teetimebase.model.playinghcp;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StipRound implements Comparable<StipRound>{

    String name;
    Integer type;
    Integer roundId;
    StipRoundParams paramsMapAll = new StipRoundParams();
    StipRoundParams paramsMapM = new StipRoundParams();
    StipRoundParams paramsMapF = new StipRoundParams();
    /**
     * SparseIntArray maps int keys to int values without boxing, and get(key) on a missing key
     * reads back 0.
     */
    SparseIntArray stipRoundHoles = new SparseIntArray();
    List<Integer> stipRoundIndex = new ArrayList<>();
    Map<String, List<Hole>> teeHoles = new HashMap<>();

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public Integer getType() {
        return type;
    }
    public void setType(Integer type) {
        this.type = type;
    }
    public SparseIntArray getStipRoundHoles() {
        return stipRoundHoles;
    }
    public void setStipRoundHoles(SparseIntArray stipRoundHoles) {
        this.stipRoundHoles = stipRoundHoles;
    }
    public StipRoundParams getParamsMapAll() {
        return paramsMapAll ;
    }
    public void setParamsMapAll(StipRoundParams paramsMapAll) {
        this.paramsMapAll = paramsMapAll;
    }
    public StipRoundParams getParamsMapM() {
        return paramsMapM ;
    }
    public void setParamsMapM(StipRoundParams paramsMapM) {
        this.paramsMapM = paramsMapM;
    }
    public StipRoundParams getParamsMapF() {
        return paramsMapF ;
    }
    public void setParamsMapF(StipRoundParams paramsMapF) {
        this.paramsMapF = paramsMapF;
    }
    public Map<String, List<Hole>> getTeeHoles() {
        return teeHoles;
    }
    public void setTeeHoles(Map<String, List<Hole>> teeHoles) {
        this.teeHoles = teeHoles;
    }
    public List<Integer> getStipRoundIndex() {
        return stipRoundIndex;
    }
    public void setStipRoundIndex(List<Integer> stipRoundIndex) {
        this.stipRoundIndex = stipRoundIndex;
    }
    public void setRoundId(Integer roundId) {
        this.roundId = roundId;
    }
    public Integer getRoundId() {
        return roundId;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int compareTo(StipRound another) {
        // Compares the other round's type against this one, which reverses the natural order:
        // types 1 and 3 sort as 3, 1. Both types must be non-null, or the comparison throws.
        return another.getType().compareTo(type);
    }

}
