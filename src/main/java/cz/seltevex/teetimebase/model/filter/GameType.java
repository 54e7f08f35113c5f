package cz.seltevex.teetimebase.model.filter;

/**
 * The type Game type.
 */
public class GameType {
    /**
     * The index is used as the key in FilterManager's game type map.
     */
    private String tagName;
    private Integer index;
    /**
     * Holds an Integer despite the name. Every type built in GameTypes has the same number for
     * index and dbName.
     */
    private Integer dbName;

    /**
     * Instantiates a new Game type.
     *
     * @param index   the index
     * @param tagname the tagname
     * @param dbvalue the dbvalue
     */
    public GameType(Integer index, String tagname, Integer dbvalue){
        this.tagName = tagname;
        this.dbName = dbvalue;
        this.index = index;

    }

    /**
     * Gets tag name.
     *
     * @return the tag name
     */
    public String getTagName() {
        return tagName;
    }

    /**
     * Sets tag name.
     *
     * @param tagName the tag name
     */
    public void setTagName(String tagName) {
        this.tagName = tagName;
    }


    /**
     * Gets db name.
     *
     * @return the db name
     */
    public Integer getDbName() {
        return dbName;
    }

    /**
     * Sets db name.
     *
     * @param dbName the db name
     */
    public void setDbName(Integer dbName) {
        this.dbName = dbName;
    }

    /**
     * Gets index.
     *
     * @return the index
     */
    public Integer getIndex() {
        return index;
    }

    /**
     * Sets index.
     *
     * @param index the index
     */
    public void setIndex(Integer index) {
        this.index = index;
    }
}
