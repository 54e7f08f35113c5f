/*
 * Pairs a course name with an integer counter; this class only stores the count and never changes
 * it itself.
 */
package cz.seltevex.teetimebase.model;

public class FrequentCourse {
    private String name;
    private int counter;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }
}
