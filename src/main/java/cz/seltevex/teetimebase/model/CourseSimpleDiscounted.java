/*
 * Adds a whole-number discount percentage, defaulting to 0, to what CourseSimple holds.
 */
package cz.seltevex.teetimebase.model;

public class CourseSimpleDiscounted extends CourseSimple {
    private int discountPctg;

    public int getDiscountPctg() {
        return discountPctg;
    }

    public void setDiscountPctg(int discountPctg) {
        this.discountPctg = discountPctg;
    }
}
