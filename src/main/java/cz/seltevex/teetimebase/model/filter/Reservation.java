package cz.seltevex.teetimebase.model.filter;

/**
 * The type Reservation.
 */
public class Reservation {


    /**
     * The index is the key in FilterManager's reservation map. Offline uses 2 and online uses 1.
     */
    private String tagName;
    /**
     * Stored as a string ("0" or "1" in Reservations), not as a number.
     */
    private String dbValue;
    private Integer index;

    /**
     * Instantiates a new Reservation.
     *
     * @param index   the index
     * @param tagname the tagname
     * @param dbvalue the dbvalue
     */
    public Reservation(Integer index, String tagname, String dbvalue){
        this.tagName = tagname;
        this.dbValue = dbvalue;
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
     * Gets db value.
     *
     * @return the db value
     */
    public String getDbValue() {
        return dbValue;
    }

    /**
     * Sets db value.
     *
     * @param dbValue the db value
     */
    public void setDbValue(String dbValue) {
        this.dbValue = dbValue;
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
