/*
 * Region within a state, identified by id and code and linked to its state through stateId;
 * regions sort and print by name.
 */
package cz.seltevex.teetimebase.model;

public class Region implements Comparable<Region> {
    private Integer id;
    private String code;
    private String name;
    private Integer stateId;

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

    public Integer getStateId() {
        return stateId;
    }

    public void setStateId(Integer stateId) {
        this.stateId = stateId;
    }

    @Override
    public int compareTo(Region another) {
        // Compares names in case-sensitive order; a null name on either side throws a
        // NullPointerException, so names must be set before sorting.
        return name.compareTo(another.getName());
    }

    @Override
    public String toString() {
        return name;
    }
}
