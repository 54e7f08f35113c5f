/*
 * Cash-back course with a code and a name; the code has a setter but no getter.
 */
package cz.seltevex.teetimebase.model.cashback;

public class CashBackCourse {
    private String code;
    private String name;

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
