/*
 * Lightweight course record that is serializable and sortable. Instances sort by the search name,
 * or by the display name when that is unset. Equality and hashing use only the numeric id, so two
 * records with the same id but different names count as equal in sets and maps, yet may still sort
 * apart.
 */
package cz.seltevex.teetimebase.model;

import cz.seltevex.teetimebase.model.cds.CGKSummary;

import java.io.Serializable;

public class CourseSimple implements Serializable, Comparable<CourseSimple> {
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private String nameForSearch;
    private int regionId;
    private int stateId;
    private boolean online;
    private CGKSummary cgkSummary;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameForSearch() {
        return nameForSearch;
    }

    public void setNameForSearch(String nameForSearch) {
        this.nameForSearch = nameForSearch;
    }

    public int getRegionId() {
        return regionId;
    }

    public void setRegionId(int regionId) {
        this.regionId = regionId;
    }

    public int getStateId() {
        return stateId;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public CGKSummary getCgkSummary() {
        return cgkSummary;
    }

    public void setCgkSummary(CGKSummary cgkSummary) {
        this.cgkSummary = cgkSummary;
    }

    private String getSortName() {
        // Prefers nameForSearch when it is non-null; if both it and name are null, compareTo
        // throws a NullPointerException on either side of the comparison.
        return nameForSearch != null ? nameForSearch : name;
    }

    @Override
    public int compareTo(CourseSimple another) {
        return getSortName().compareTo(another.getSortName());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CourseSimple && ((CourseSimple) o).id == id;
    }

    @Override
    public int hashCode() {
        // The id itself serves as the hash, which agrees with equals comparing ids alone.
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
