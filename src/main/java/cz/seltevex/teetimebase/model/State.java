/*
 * State that owns its list of regions, along with an id, code, name, a targets string and a filter
 * flag; states sort and print by name.
 */
package cz.seltevex.teetimebase.model;

import java.util.ArrayList;
import java.util.List;

public class State implements Comparable<State> {
    private Integer id;
    private String code;
    private String name;
    private String targets;
    private boolean isActiveFiltered;
    /**
     * Starts empty and has no setter, so regions are added one at a time through addRegion, and
     * the getter returns the live list.
     */
    private List<Region> regions = new ArrayList<Region>();

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTargets() {
        return targets;
    }

    public void setTargets(String targets) {
        this.targets = targets;
    }

    public boolean getIsActiveFiltered() {
        return isActiveFiltered;
    }

    public void setIsActiveFiltered(boolean isActiveFiltered) {
        this.isActiveFiltered = isActiveFiltered;
    }

    public List<Region> getRegions() {
        return regions;
    }

    public void addRegion(Region region) {
        // Duplicates are not checked, so adding the same region twice lists it twice.
        regions.add(region);
    }

    @Override
    public int compareTo(State another) {
        // Case-sensitive name order; a null name on either side throws a NullPointerException.
        return name.compareTo(another.getName());
    }

    @Override
    public String toString() {
        return name;
    }
}
