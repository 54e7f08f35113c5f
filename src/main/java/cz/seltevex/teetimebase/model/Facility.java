/*
 * Records whether a facility, identified by its code, is present; a new instance has a null code
 * and present set to false.
 */
package cz.seltevex.teetimebase.model;

public class Facility {
    private String code;
    private boolean present;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isPresent() {
        return present;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }
}
