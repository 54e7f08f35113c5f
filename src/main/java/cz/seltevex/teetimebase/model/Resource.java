/*
 * Serializable resource of a course. It holds an id, a name, a current game type, a
 * comma-separated list of game types, a flag for the second nine, the owning course id and a sort
 * order. toString gives the name.
 */
package cz.seltevex.teetimebase.model;

import java.io.Serializable;

public class Resource implements Serializable {
    private static final long serialVersionUID = 1L;
    private Integer id;
    private String name;
    private String gameType;
    private String gameTypes;
    private boolean mustUseSecond9;
    private Integer courseId;
    private int order;

    public Integer getId() {
        return id;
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

    public String getGameType() {
        return gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public String getGameTypes() {
        return gameTypes;
    }

    public void setGameTypes(String gameTypes) {
        this.gameTypes = gameTypes;
    }

    public String[] getGameTypesArr() {
        // Splits on every comma without trimming, so "A, B" gives "A" and " B"; String.split drops
        // trailing empty items, and a null gameTypes throws a NullPointerException.
        return gameTypes.split(",");
    }

    public boolean getMustUseSecond9() {
        return mustUseSecond9;
    }

    public void setMustUseSecond9(boolean mustUseSecond9) {
        this.mustUseSecond9 = mustUseSecond9;
    }

    public Integer getCourseId() {
        return courseId;
    }

    public void setCourseId(Integer courseId) {
        this.courseId = courseId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public String toString() {
        return name;
    }
}
