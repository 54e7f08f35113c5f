/*
 * Filter option pairing a tag name with an integer flag, which is boxed to Integer on
 * construction.
 */
package cz.seltevex.teetimebase.model.filter;

public class Equipment {
    private String tagName;
    private Integer flag;

    public Equipment(String tagName, int flag) {
        this.tagName = tagName;
        this.flag = flag;
    }

    public Integer getFlag() {
        return flag;
    }
}
